/*
 * Keeps app-wide helpers in one shared instance: the stored list of replacement native library
 * paths, the folder name they are copied into, data cleaning and crash-log delivery. The library
 * path lives in the Cocos2dx preferences file under its own key, so the activity's loadCLib and
 * updateCLib read and write the same value. sendLog tries to POST a log and, when the upload gets
 * no response line, appends the log to a file on external storage instead.
 */
package utils.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import utils.DataCleanManager;

public class AppHelper{
	private static final String PREFS_NAME = "Cocos2dxPrefsFile";
	private static final String TAG = "AppHelper";
	private static final String CLIB_ADDDIR = "/mylib/";
	private static final String CLIB_KEY = "clibpath";
	private static final AppHelper _instance = new AppHelper();
	
	/**
	 * Formats the timestamp on the separator line written before each locally saved log.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	public static AppHelper getInstance(){
		return _instance;
	}
	
	/**
	 * Returns an empty string when nothing has been stored, which the activity treats as a signal
	 * to use the bundled libraries.
	 */
	public String getClibPath(Context sContext){
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(CLIB_KEY, "");
	}
	
	public void setClibPath(Context sContext, String path){
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CLIB_KEY, path);
		// commit writes synchronously, so the new path is on disk before restartApp kills the
		// process.
		editor.commit();
	}
	
	public void cleanAllData(Context sContext){
        DataCleanManager.cleanApplicationData(sContext);
	}
	
	public String getClibAdddir(){
		return CLIB_ADDDIR;
	}
	
	/**
	 * The upload counts as delivered only when the server answers with at least one line. No
	 * network, an I/O error or an empty response leaves needwrite true, so the finally block saves
	 * the log locally. The log type is joined with "&", so uploadUrl must already contain a query
	 * string.
	 */
	public void sendLog(Context sContext, String uploadUrl, String logText, String logType){
        boolean needwrite = true;
		HttpURLConnection urlConn = null;
        try {
			if(ApkUtils.isNetConnecting(sContext)){
				String urlstr = uploadUrl + "&crashType=" + logType;
				URL url = new URL(urlstr);
				Log.d(TAG, "sendLog " + urlstr);
				Log.d(TAG, "log:" + logText);
				urlConn = (HttpURLConnection) url.openConnection();  
				// Only the connect phase is bounded to three seconds; no read timeout is set here.
				urlConn.setConnectTimeout(3000); 
				urlConn.setDoOutput(true); 
	            urlConn.setDoInput(true);
	            urlConn.setRequestMethod("POST");
	            urlConn.setUseCaches(false); 
	            urlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	            urlConn.connect();
	            DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
	            out.writeBytes(logText);
	            out.flush();
	            out.close();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
	            String resultData = reader.readLine();
	            reader.close();
	            if(resultData != null){
	            	needwrite = false;
	            }
			}
			// Returning here still runs finally, which then only disconnects.
			if (!needwrite)
				return;
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(urlConn != null)
				urlConn.disconnect();
			// Upload did not succeed: keep the log on external storage instead
			if(needwrite)
			try {
				String time = format.format(new Date());  
	            // Uses one file per log type, opened in append mode so entries accumulate; for
	            // example, type native gives ddtankCrash_native.log.
	            String fileName = "ddtankCrash_" + logType + ".log";
	            // When external storage is not mounted, nothing is written and the log is dropped.
	            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {    
	                String path = Environment.getExternalStorageDirectory().getAbsolutePath() ;  
	                File dir = new File(path);
	                Log.i("CrashHandler", dir.toString());
	                if(!dir.exists()) {   
	                    dir.mkdir();    
	                }    
	                StringBuffer buff = new StringBuffer();
	                buff.append("==========================").append(time).append("=========================\n");      
	                buff.append(logText); 
	                FileWriter writer = new FileWriter(new File(dir,fileName), true);  
	                // The inner finally closes the writer even when the write throws.
	                try {
	                	writer.write(buff.toString());  
	                } finally {
	                	writer.close();  
	                }
	            }      
			} catch (IOException e) {
				e.printStackTrace();
			}  
		}
        
	}
	
}

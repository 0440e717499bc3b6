/*
 * Hosts the Cocos2d-x game as an Android activity and acts as the IApp that native code reaches
 * through AppJniHelper. At creation it loads the native libraries, registers itself with
 * AppJniHelper and the crash handler, then starts the game surface and the push service. Requests
 * from native code come back through the IApp methods. Replacing libraries copies new .so files
 * into the writable folder, records their paths in preferences and restarts the process, so that
 * loadCLib picks them up. Exiting is posted to the main-thread handler, which shows a confirmation
 * dialog.
 */
package com.peldenia.ddtank.uc;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import cn.uc.gamesdk.jni.UCGameSdk;

import com.baidu.android.pushservice.PushManager;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

import utils.baidu.push.Utils;
import utils.common.ApkUtils;
import utils.common.AppHelper;
import utils.common.AppJniHelper;
import utils.common.CrashActivity;
import utils.common.FileUtils;
import utils.common.IApp;
import utils.common.JavaCrashHandler;

public class ddtank_uc extends Cocos2dxActivity implements IApp{
	
	public Cocos2dxGLSurfaceView mGLView;
	private static final String TAG = ddtank_uc.class.getName();
	private static final int MSG_EXIT_GAME = 999;
	/**
	 * Created with the activity on the main thread, so messages sent here are handled on the UI
	 * thread whichever thread sent them.
	 */
	private final Handler handler = new Handler(){
        @Override public void handleMessage(Message msg) {
            if (msg.what == MSG_EXIT_GAME) {
                    ConfirmExit();
            }
            super.handleMessage(msg);
        }
    };
    
    @Override 
	protected void onCreate(Bundle savedInstanceState) {
    	
    	// Native code is loaded first, ahead of the JNI bridge setup and super.onCreate.
    	loadCLib();
    	// Registers this activity as the IApp that every static AppJniHelper forwarder calls into.
    	AppJniHelper.init(this);
    	
    	JavaCrashHandler.getInstance().init(this);
		
      	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	mGLView = Cocos2dxGLSurfaceView.getInstance();
  	    super.onCreate(savedInstanceState);
  		UCGameSdk.setCurrentActivity(this);
  		// Push work is started only when Utils reports no existing binding for the application
  		// context.
  		if(!Utils.hasBind(getApplicationContext())){
			Log.d("YYY", "before start work at " + Calendar.getInstance().getTimeInMillis());
        	PushManager.startWork(getApplicationContext(), 0, 
        			Utils.getMetaValue(this, "api_key"));
        	Log.d("YYY", "after start work at " + Calendar.getInstance().getTimeInMillis());
        	Log.d("YYY", "api_key is " + Utils.getMetaValue(this, "api_key"));
        	
        	PushManager.enableLbs(getApplicationContext());
        	Log.d("YYY", "after enableLbs at " + Calendar.getInstance().getTimeInMillis());
        }
	}
	
	@Override
	public void onStart() {  
		super.onStart();  
		PushManager.activityStarted(this);
	}
	
	@Override 
	protected void onDestroy() {
	   getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	   System.out.println("============onDestroy=============");
       UCGameSdk.destroyFloatButton();
	   UCGameSdk.exitSDK();
	   super.onDestroy();
	   System.exit(0);
	   Log.d(TAG, "onDestroy");
	}
	/**
	 * A non-empty stored clib path is a semicolon-separated list of .so files, each loaded by
	 * absolute path in order. For example, "a.so;b.so" loads a.so and then b.so. An empty value,
	 * which is the default when nothing was stored, falls back to the packaged libddtank and
	 * libgame.
	 */
	private void loadCLib(){
		AppHelper helper = AppHelper.getInstance();
	    String libpath = helper.getClibPath(this);
	    if(!libpath.equals("")){
			String[] paths = libpath.split(";");
			for (String path : paths) {
				System.load(path);
			}
		}else{
			System.loadLibrary("ddtank");
			System.loadLibrary("game");
		}
	}
	/**
	 * The positive button shuts down the SDK and closes the activity; the negative button only
	 * dismisses the dialog.
	 */
	public void  ConfirmExit(){
        AlertDialog.Builder ad=new AlertDialog.Builder(this);
        ad.setTitle("\u5f39\u5f39\u5802\u53e3\u888b\u7248");
        ad.setMessage("\u786e\u5b9a\u9000\u51fa\u6e38\u620f?");
        
        ad.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int i) {
                 UCGameSdk.exitSDK();
                 ddtank_uc.this.finish();
                 ddtank_uc.this.onDestroy();
             }
        });
        
        ad.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int i) {
             }
        });
        
        ad.show();
  	}
	
	/**
	 * Each path in the list that is an existing file is copied into the writable path plus
	 * /mylib/, with the version inserted before .so, and the source file is deleted. For example,
	 * libgame.so with version 12 becomes .../mylib/libgame12.so. Missing paths are skipped. An
	 * IOException stops the loop and leaves the stored path unchanged.
	 */
	@Override
    public void updateCLib(String paths,String version){
		try {
			String[] pathArray = paths.split(";");
	        StringBuffer buff = new StringBuffer();
			for (String libpath : pathArray) {
		        File lfile = new File(libpath);
				if(lfile.exists() && lfile.isFile()){
					
		            String addDir = AppHelper.getInstance().getClibAdddir();
		        	String newPath = Cocos2dxHelper.getCocos2dxWritablePath() + addDir;
		        	
		            File file=new File(newPath);  
		            file.mkdirs(); 
		        	
		        	String name = lfile.getName().replace(".so", "");
		        	String targetPath = newPath + name + version + ".so";
		        	FileUtils.copyFile(lfile, targetPath);
		        	lfile.delete();
		        	
		        	buff.append(targetPath).append(";");
				}
			}

		// Only when at least one file was moved is the path saved and the app restarted; otherwise
		// nothing changes.
		if(buff.length() > 0){
			String newPaths = buff.toString();
			// Drops the separator appended after the last path.
			newPaths = newPaths.substring(0, newPaths.length()-1);
			AppHelper.getInstance().setClibPath(this, newPaths);
			Log.d(TAG, "update clib " + newPaths);
			restartApp();
		}
		} catch (IOException e) {
			Log.e(TAG, "update clib copy file fail", e);
		}

	}
	
	/**
	 * Schedules a relaunch of this activity one second from now, then kills the process. Loaded
	 * native libraries stay mapped until the process ends, so only a fresh start lets loadCLib
	 * load the new files.
	 */
	public void restartApp(){
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, PendingIntent.getActivity(this, 0, 
				new Intent(this, getClass()), 0));
		UCGameSdk.exitSDK();
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void installApk(String path){
		ApkUtils.install(path, this);
	}
	
	/**
	 * Hands the request to the main-thread handler so the dialog is built on the UI thread
	 * whatever thread calls this.
	 */
	@Override
	public void exitGame() {
		Message msg = new Message();
        msg.what = MSG_EXIT_GAME;
        handler.sendMessage(msg);
	}
	
	/**
	 * Prints a Java stack for context, then opens CrashActivity with the URL set through
	 * AppJniHelper.setLogUploadUrl, which is null if it was never set.
	 */
	@Override
	public void onNativeCrashed(){
		new RuntimeException(
			"crashed here (native trace should follow after the Java trace)").printStackTrace();
		Intent i = new Intent(this, CrashActivity.class);
		i.putExtra("url", AppJniHelper.getLogUploadUrl());
		startActivity(i);
	}
}

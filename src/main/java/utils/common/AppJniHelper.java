/*
 * Provides static entry points for native and Lua code, forwarding each call to the IApp
 * registered by init or to ApkUtils. Methods that need a Context cast the registered app to
 * Activity, so init must receive an Activity before they run. Only callLua and onNativeCrashed
 * check for a missing app; the others require init to have happened.
 */
package utils.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppJniHelper {
	private static final String TAG = "AppJniHelper";
	/**
	 * Set from the activity's onCreate and read by every forwarder below.
	 */
	private static IApp mApp; 
	private static String logUploadUrl;
	public static void init(IApp app){
		mApp = app;
	}
	public static void updateCLib(String libpaths,String version){
		mApp.updateCLib(libpaths, version);
	}
	public static void installApk(String path){
		mApp.installApk(path);
	}
	public static void exitGame(){
		mApp.exitGame();
	}
	
	public static long downloadApk(String url){
		Activity act = (Activity) mApp;
        Context context = act.getApplicationContext();
		return ApkUtils.downloadApk(context,url);
	}
	
	/**
	 * Uninstalls only when downloadApk returns a positive value.
	 */
	public static void downloadAndUninstall(String url){
		Activity act = (Activity) mApp;
        Context context = act.getApplicationContext();
		if(AppJniHelper.downloadApk(url) > 0){
			ApkUtils.unInstall(context);
		}
	}
	
	public static void call(int luaFunctionId){
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "test javaluabridge");
	}
	
	public static void callLua(String callFunc,String parameter){
		if(mApp != null)
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(callFunc, parameter);
	}
	
	public static String getMacID(){
		Activity act = (Activity) mApp;
		return ApkUtils.getDeviceId(act.getApplicationContext());
	}
	
	public static void viewWebPage(String url){
		Activity act = (Activity) mApp;
        Context context = act.getApplicationContext();
        ApkUtils.viewWebPage(url, context);
	}
	
	/**
	 * Stored for the crash screen; it stays null until this is called.
	 */
	public static void setLogUploadUrl(String url){
		Log.i(TAG, url);
		logUploadUrl = url;
	}
	public static String getLogUploadUrl(){
		return logUploadUrl;
	}
	public static void onNativeCrashed() {
		if(mApp != null)
			mApp.onNativeCrashed();
	}
}

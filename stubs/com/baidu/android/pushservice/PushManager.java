// Stand-in for the Baidu push service: each call is logged.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d(TAG, "startWork " + loginType + " " + apiKey);
	}

	public static void enableLbs(Context context) {
		Log.d(TAG, "enableLbs");
	}

	public static void activityStarted(Context context) {
		Log.d(TAG, "activityStarted");
	}
}

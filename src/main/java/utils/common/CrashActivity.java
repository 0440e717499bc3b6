/*
 * Runs after a native crash. It takes the upload url from the starting intent and dumps the device
 * log with logcat on a background thread. It posts that log through AppHelper.sendLog with type
 * "native", then finishes itself.
 */
package utils.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CrashActivity extends Activity {
	private static final String TAG = "CrashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String url = getIntent().getStringExtra("url");
		// Both the logcat read and the upload block, so they run off the main thread.
		new Thread() {
			@Override
			public void run() {
				AppHelper.getInstance().sendLog(CrashActivity.this, url, readLog(), "native");
				finish();
			}
		}.start();
	}

	// the device log holds the Java trace of onNativeCrashed and the native trace after it
	private static String readLog() {
		StringBuilder log = new StringBuilder();
		try {
			// "-d" makes logcat print the current buffer and exit, which lets the read loop reach
			// end of stream.
			Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d" });
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line; (line = reader.readLine()) != null;) {
				log.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			// The lines read before the failure, possibly none, are still returned.
			Log.e(TAG, "read log fail", e);
		}
		return log.toString();
	}
}

/*
 * Process-wide handler for uncaught Java exceptions. init installs the single instance as the
 * default handler and remembers whichever handler was there before. On a crash, the stack trace is
 * posted with type "java" on a helper thread. The crash is then passed to the remembered handler.
 */
package utils.common;

import android.content.Context;
import android.util.Log;

public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final JavaCrashHandler _instance = new JavaCrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static JavaCrashHandler getInstance() {
		return _instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// a second start in the same process must not hand on to itself
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		final String trace = Log.getStackTraceString(ex);
		// a device refuses network on the main thread
		Thread sender = new Thread() {
			@Override
			public void run() {
				AppHelper.getInstance().sendLog(mContext, AppJniHelper.getLogUploadUrl(), trace, "java");
			}
		};
		sender.start();
		try {
			// Waits at most 10 seconds, so an unreachable server cannot hold the crashing thread
			// indefinitely. The crash is handed on whether or not the post finished.
			sender.join(10000);
		} catch (InterruptedException e) {
			Log.e("JavaCrashHandler", "send interrupted", e);
		}
		// Null when no handler was set before init; in that case nothing runs after the post.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

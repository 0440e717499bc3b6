/*
 * Robolectric tests that start the game activity and drive it through AppJniHelper's static entry
 * points. Effects are checked through shadows of system services, entries the SDK classes write to
 * the log, and requests reaching a local HTTP server. Most tests call start() first, since entry
 * points called before the activity exists do not reach the Lua bridge. The received queue is
 * filled by the server's thread and polled by the test with a timeout.
 */
package com.peldenia.ddtank.uc;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import utils.common.AppHelper;
import utils.common.AppJniHelper;
import utils.common.CrashActivity;
import utils.common.JavaCrashHandler;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Activities started through the application context are recorded here and read back with
	 * getNextStartedActivity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	/**
	 * Only an exact match of the whole message counts.
	 */
	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(text));
	}

	/**
	 * setup runs the activity through create, start and resume, so its startup work has finished
	 * on return.
	 */
	private static ddtank_uc start() {
		return Robolectric.buildActivity(ddtank_uc.class).setup().get();
	}

	/**
	 * Runs what is queued on the main looper, so work posted there by the code under test has
	 * happened before the asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog exitDialog() {
		AppJniHelper.exitGame();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// a log server on this machine that records "<uri> <body>"
	private String server() throws Exception {
		// Port 0 lets the system pick a free port, which getAddress reports afterwards.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes()));
			// 3 is the byte length of "ok\n".
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("ok\n".getBytes());
			exchange.close();
		});
		server.start();
		// The URL already carries a query, so tests can see that sendLog appends its parameter
		// with "&".
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/log?game=1";
	}

	@Test
	public void startSetsUpTheGame() {
		ddtank_uc game = start();
		// Only the keep-screen-on bit of the window flags is tested.
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertSame(JavaCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(logged("PushManager", "startWork 0 YOUR_PUSH_API_KEY"));
		assertTrue(logged("PushManager", "activityStarted"));
		AppJniHelper.installApk("/sdcard/game.apk");
		Intent installer = shadowOf(game).getNextStartedActivity();
		assertEquals("file:///sdcard/game.apk", installer.getDataString());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void exitAsksFirst() {
		ddtank_uc game = start();
		exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(game.isFinishing());
		AlertDialog dialog = exitDialog();
		// checkPermission allows everything else, while checkExit turns System.exit into an
		// exception carrying the status, so the JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// Reached only if the positive button did not lead to System.exit.
			fail("the process did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(game.isFinishing());
		assertTrue(logged("UCGameSdk", "destroyFloatButton"));
	}

	@Test
	public void luaCallsReachTheBridge() {
		// Before the activity exists, callLua leaves no bridge log entry; after start, both calls
		// are expected to reach the bridge.
		AppJniHelper.init(null);
		AppJniHelper.callLua("onPay", "1");
		assertFalse(logged("Cocos2dxLuaJavaBridge", "callLuaGlobalFunctionWithString onPay 1"));
		start();
		AppJniHelper.call(7);
		AppJniHelper.callLua("onPay", "1");
		assertTrue(logged("Cocos2dxLuaJavaBridge", "callLuaFunctionWithString 7 test javaluabridge"));
		assertTrue(logged("Cocos2dxLuaJavaBridge", "callLuaGlobalFunctionWithString onPay 1"));
	}

	@Test
	public void updateCLibCopiesTheLibrariesAndRestarts() throws Exception {
		ddtank_uc game = start();
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		File missing = new File(game.getCacheDir(), "libmissing.so");
		// A missing library must leave the stored path empty and schedule no restart alarm.
		AppJniHelper.updateCLib(missing.getPath(), "2");
		assertEquals("", AppHelper.getInstance().getClibPath(game));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		File lib = new File(game.getCacheDir(), "libgame.so");
		// Needs a built library at target/native, relative to the working directory.
		Files.copy(new File("target/native/libgame.so").toPath(), lib.toPath());
		// The list is split on ";". With version "2", libgame.so is expected as
		// files/mylib/libgame2.so, the source deleted and a restart alarm scheduled, despite the
		// missing second entry.
		AppJniHelper.updateCLib(lib.getPath() + ";" + missing.getPath(), "2");
		String copy = game.getFilesDir() + "/mylib/libgame2.so";
		assertTrue(new File(copy).isFile());
		assertFalse(lib.exists());
		assertEquals(copy, AppHelper.getInstance().getClibPath(game));
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		// A second start with the stored library path set must not throw.
		start();
	}

	@Test
	public void downloads() {
		start();
		// With no download queued yet, no uninstall screen may open.
		AppJniHelper.downloadAndUninstall("http://example.com/old.apk");
		assertNull(shadowOf(app).getNextStartedActivity());
		long id = AppJniHelper.downloadApk("http://example.com/files/game.apk");
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The inner shadowOf gives the queued request, the outer one its URI.
		assertEquals(Uri.parse("http://example.com/files/game.apk"), shadowOf(shadowOf(dm).getRequest(id)).getUri());
		AppJniHelper.downloadAndUninstall("http://example.com/old.apk");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals("package:com.peldenia.ddtank.uc", intent.getDataString());
	}

	@Test
	public void macIDAndWebPage() {
		start();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("12:34:56:78:9a:bc");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("12:34:56:78:9a:bc", AppJniHelper.getMacID());
		AppJniHelper.viewWebPage("http://example.com/news");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/news", intent.getDataString());
	}

	@Test
	public void cleanAllData() throws Exception {
		// Fills each kind of data that cleanAllData must empty: the library path, a database, a
		// directory under files and a cache file.
		AppHelper.getInstance().setClibPath(app, "/data/lib.so");
		app.openOrCreateDatabase("game.db", Context.MODE_PRIVATE, null).close();
		new File(app.getFilesDir(), "save").mkdirs();
		new File(app.getCacheDir(), "tmp").createNewFile();
		AppHelper.getInstance().cleanAllData(app);
		assertEquals("", AppHelper.getInstance().getClibPath(app));
		// The lengths are never negative, so a sum of 0 means all three lists are empty.
		assertEquals(0, app.databaseList().length + app.getFilesDir().list().length + app.getCacheDir().list().length);
	}

	@Test
	public void sendLogPostsOrKeepsTheText() throws Exception {
		String url = server();
		AppHelper.getInstance().sendLog(app, url, "trace", "java");
		// Expected shape: the URL with "&crashType=java" appended, a space, then the posted body
		// "trace".
		assertEquals("/log?game=1&crashType=java trace", received.poll(5, SECONDS));

		// With no URL, the text is expected in external storage as ddtankCrash_native.log, ending
		// with a newline and the text.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHelper.getInstance().sendLog(app, null, "no url", "native");
		File kept = new File(Environment.getExternalStorageDirectory(), "ddtankCrash_native.log");
		assertTrue(new String(Files.readAllBytes(kept.toPath())).endsWith("\nno url"));
	}

	@Test
	public void javaCrashIsSentThenHandedOn() throws Exception {
		Throwable[] handedOn = new Throwable[1];
		// Set before start, so the crash handler's init picks this lambda up as the handler to
		// pass crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
		start();
		AppJniHelper.setLogUploadUrl(server());
		RuntimeException crash = new RuntimeException("boom");
		// Calls the installed handler directly, instead of letting a real exception end the test
		// thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		// The body begins with the stack trace string of the exception.
		assertTrue(received.poll(5, SECONDS).startsWith("/log?game=1&crashType=java java.lang.RuntimeException: boom"));
		assertSame(crash, handedOn[0]);
	}

	@Test
	public void nativeCrashStartsCrashActivity() throws Exception {
		ddtank_uc game = start();
		AppJniHelper.setLogUploadUrl(server());
		AppJniHelper.onNativeCrashed();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(CrashActivity.class.getName(), intent.getComponent().getClassName());
		// Building CrashActivity from the recorded intent runs its upload, which carries the url
		// extra set by onNativeCrashed.
		Robolectric.buildActivity(CrashActivity.class, intent).setup();
		assertTrue(received.poll(5, SECONDS).startsWith("/log?game=1&crashType=native"));
	}
}

/*
 * Static helpers that hand work to the system: installing or uninstalling this package, queuing a
 * download, opening a web page, reading the Wi-Fi MAC address and checking connectivity. Every
 * activity launch here goes through start.
 */
package utils.common;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;

public class ApkUtils {
	public static void install(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		start(context, intent);
	}

	public static long downloadApk(Context context, String url) {
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// The saved file takes the URL's last path segment as its name, so ".../files/game.apk"
		// lands as game.apk in the public Downloads folder.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
		// The returned id is the DownloadManager's handle for this request.
		return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}

	public static void unInstall(Context context) {
		start(context, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName())));
	}

	public static String getDeviceId(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static void viewWebPage(String url, Context context) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean isNetConnecting(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network at all also gives false.
		return info != null && info.isConnected();
	}

	private static void start(Context context, Intent intent) {
		// Starting an activity needs this flag when the context is not an Activity, such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

/*
 * Reads the push-binding flag from the default shared preferences, and string values from the
 * app's own manifest meta-data.
 */
package utils.baidu.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class Utils {
	public static boolean hasBind(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bind_flag", false);
	}

	public static String getMetaValue(Context context, String metaKey) {
		try {
			// Gives null if the key is absent, and also if the package lookup fails.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}

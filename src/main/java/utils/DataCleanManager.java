/*
 * Wipes the app's local data. Each shared-preferences file is cleared, and every database is
 * deleted. Then the contents of the shared_prefs, files and cache directories are removed, while
 * the directories themselves are kept.
 */
package utils;

import android.content.Context;

import java.io.File;

public class DataCleanManager {
	public static void cleanApplicationData(Context context) {
		File prefs = new File(context.getFilesDir().getParentFile(), "shared_prefs");
		String[] names = prefs.list();
		if (names != null) {
			for (String name : names) {
				// Clearing through the editor also empties any copy already loaded in this
				// process; a file "game.xml" is opened under the name "game".
				context.getSharedPreferences(name.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
			}
		}
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
		deleteChildren(prefs);
		deleteChildren(context.getFilesDir());
		deleteChildren(context.getCacheDir());
	}

	private static void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Children go first, since a directory can only be deleted once empty; listFiles
				// returns null for a plain file, which ends the recursion.
				deleteChildren(file);
				file.delete();
			}
		}
	}
}

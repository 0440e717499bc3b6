/*
 * Callbacks the activity implements for requests arriving through AppJniHelper.
 */
package utils.common;

public interface IApp {
	void updateCLib(String libpaths, String version);

	void installApk(String path);

	void exitGame();

	void onNativeCrashed();

}

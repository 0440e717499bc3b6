package utils.common;

public interface IApp {
	public abstract void updateCLib(String libpaths, String version);

	public abstract void installApk(String path);

	public abstract void exitGame();

	public abstract void onNativeCrashed();

}

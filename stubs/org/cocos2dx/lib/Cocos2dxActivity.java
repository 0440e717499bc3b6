// Stand-in for the Cocos2d-x engine's activity: records the writable path and shows the engine's view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.sWritablePath = getFilesDir().getAbsolutePath();
		setContentView(new Cocos2dxGLSurfaceView(this));
	}
}

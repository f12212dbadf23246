// Stand-in for the Cocos2d-x engine's activity, which no registry serves: it shows a plain
// FrameLayout as its content (no renderer, no game) and hands out itself and that layout.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static Cocos2dxActivity sActivity;
	private static FrameLayout sFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		sFrameLayout = new FrameLayout(this);
		setContentView(sFrameLayout);
	}

	public static Cocos2dxActivity getActivity() {
		return sActivity;
	}

	public static FrameLayout getCocos2dxActivityFrameLayout() {
		return sFrameLayout;
	}
}

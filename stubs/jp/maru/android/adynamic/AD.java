// Stand-in for the aDynamic ad SDK, which no registry serves: an empty ad view that fetches
// nothing and keeps what it was told.
package jp.maru.android.adynamic;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class AD {
	public static String ADPROVIDER_URL;
	public boolean inactive;
	public boolean destroyed;
	private final FrameLayout adView;

	public AD(Activity activity) {
		adView = new FrameLayout(activity);
	}

	public View getADView() {
		return adView;
	}

	public void onInactivate() {
		inactive = true;
	}

	public void destroy() {
		destroyed = true;
	}
}

// Stand-in for Google Analytics' EasyTracker, which no registry serves: it sends nothing and
// keeps the activity whose tracking stopped.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static EasyTracker sInstance;
	public Activity stopped;

	public static EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public void activityStop(Activity activity) {
		stopped = activity;
	}
}

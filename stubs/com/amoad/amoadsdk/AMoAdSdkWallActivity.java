// Stand-in for the AMoAd ad SDK's app wall, which no registry serves: an empty activity.
package com.amoad.amoadsdk;

import android.app.Activity;

public class AMoAdSdkWallActivity extends Activity {
}

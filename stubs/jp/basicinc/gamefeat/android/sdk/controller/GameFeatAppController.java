// Stand-in for the GameFeat ad SDK, which no registry serves: it shows no wall and keeps what it
// was told.
package jp.basicinc.gamefeat.android.sdk.controller;

import android.content.Context;

public class GameFeatAppController {
	public boolean activated;
	public boolean shown;

	public void activateGF(Context context, boolean a, boolean b, boolean c) {
		activated = true;
	}

	public void show(Context context) {
		shown = true;
	}
}

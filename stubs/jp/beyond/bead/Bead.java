// Stand-in for the Bead ad SDK, which no registry serves: it shows no ad and keeps what it was
// told; the finish listener is what the exit ad's own finish button would call.
package jp.beyond.bead;

import android.app.Activity;
import android.view.View;

public class Bead {
	public enum ContentsOrientation { Portrait }

	public boolean requested;
	public boolean shown;
	public boolean ended;
	public View.OnClickListener finishListener;

	public static Bead createExitInstance(String sid, ContentsOrientation orientation) {
		return new Bead();
	}

	public static Bead createOptionalInstance(String sid, int index, ContentsOrientation orientation) {
		return new Bead();
	}

	public void requestAd(Activity activity) {
		requested = true;
	}

	public void showAd(Activity activity) {
		shown = true;
	}

	public void endAd() {
		ended = true;
	}

	public void setOnFinishClickListener(View.OnClickListener listener) {
		finishListener = listener;
	}
}

/*
 * Drives NativeCodeAD's static entry points in the order a game would call them, on a 720x1280
 * portrait screen, and prints the resulting panel, loader and ad state after each step. The engine
 * activity is built first, because its onCreate sets the static activity and frame layout the
 * manager reads. Icon arrivals and taps are simulated by calling the loader's registered handlers
 * and clicking slot images. The flags set on the ad objects are read after each step and reset
 * where later steps would otherwise show them again.
 */
package jp.zalleno.android.tsuminin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import jp.maru.mrd.IconContent;
import jp.maru.mrd.IconLoader;

/**
 * The start: does the engine's part and no more. Starts the engine's activity on a 720x1280
 * portrait screen and calls NativeCodeAD's static methods as the game's C++ side does, printing
 * what each step left on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class NativeCodeADExample {
	/**
	 * Titles by slot key 0 to 3. In NativeCodeADTest, the first three route a tap to the GameFeat
	 * wall, the AMoAd wall activity and the optional Bead, and the fourth falls through to
	 * processTouch.
	 */
	private static final String[] TITLES = {
		"\u304a\u3059\u3059\u3081\u30b2\u30fc\u30e0", "\u304a\u3059\u3059\u3081\u30a2\u30d7\u30ea",
		"\u30a4\u30c1\u30aa\u30b7\u30a2\u30d7\u30ea", "Puzzle Quest" };
	/**
	 * Slot view ids by key. The loops are bounded by TITLES.length, so this array must stay at
	 * least as long as TITLES.
	 */
	private static final int[] SLOTS = { R.id.icon_ad0, R.id.icon_ad1, R.id.icon_ad2, R.id.icon_ad3 };

	@Test
	public void run() {
		Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		NativeCodeAD.initADynamic();
		NativeCodeAD.initAst();
		NativeCodeAD.initBead();
		NativeCodeAD sm = NativeCodeAD.sharedManager();
		View container = (View) sm.getADView().getParent();
		print("launch", "container " + container.getLayoutParams().width + "x" + container.getLayoutParams().height
				+ ", marginW " + sm.get_marginW() + ", marginH " + sm.get_marginH()
				+ ", ad view height " + sm.getADView().getLayoutParams().height + ", " + panels(sm));

		NativeCodeAD.displayAst();
		print("displayAst", panels(sm));

		// Calling handlers.get(key) directly stands in for the network delivering content; a key
		// with no registered handler would throw a NullPointerException here.
		IconLoader<Integer> loader = sm.getIconLoader();
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		StringBuilder slots = new StringBuilder();
		for (int key = 0; key < TITLES.length; key++) {
			loader.handlers.get(key).iconLoaderDidReceiveContent(loader, key, new IconContent(icon, TITLES[key]));
			slots.append(" icon_ad").append(key).append('=').append(slotTitle(sm, key));
		}
		print("icons arrive", "title slots:" + slots);

		StringBuilder taps = new StringBuilder();
		for (int key = 0; key < TITLES.length; key++) {
			slot(sm, key).findViewById(R.id.icon_image).performClick();
			// getNextStartedActivity removes the intent from the shadow's queue, so each tap sees
			// only the activity it started.
			Intent started = shadowOf(activity).getNextStartedActivity();
			taps.append(" icon_ad").append(key).append("->")
					.append(sm.getGameFeatAppController().shown ? "GameFeat wall" : "")
					.append(started != null ? started.getComponent().getShortClassName() : "")
					.append(sm.getOptBead().shown ? "optional Bead" : "")
					.append(loader.touched != null ? "processTouch(" + loader.touched + ")" : "");
			// Clearing both flags keeps one tap's wall from showing on the next. loader.touched is
			// never cleared, but only the last key sets it.
			sm.getGameFeatAppController().shown = false;
			sm.getOptBead().shown = false;
		}
		print("taps", taps.toString().trim());

		NativeCodeAD.displayAstForResult();
		print("displayAstForResult", panels(sm));
		NativeCodeAD.pauseAst();
		print("pauseAst", panels(sm));
		NativeCodeAD.resumeAst();
		print("resumeAst", panels(sm));
		NativeCodeAD.nonDisplayAst();
		print("nonDisplayAst", panels(sm));

		NativeCodeAD.displayBead();
		print("displayBead", "exit ad shown " + sm.getBead().shown);
		// Calls the captured finish listener with a null view, as the exit ad's finish button
		// would.
		sm.getBead().finishListener.onClick(null);
		// panels() is not called from here on, because it dereferences both loaders and the
		// manager has nulled them.
		print("finish exit ad", "exit ad ended " + sm.getBead().ended + ", ad destroyed " + sm.getAD().destroyed
				+ ", loaders cleared " + (sm.getIconLoader() == null && sm.getIconLoaderForResult() == null)
				+ ", process killed " + ShadowProcess.wasKilled(Process.myPid()));
	}

	private static View slot(NativeCodeAD sm, int key) {
		return sm.getIconLayout().findViewById(SLOTS[key]);
	}

	private static String slotTitle(NativeCodeAD sm, int key) {
		return ((TextView) slot(sm, key).findViewById(R.id.icon_text)).getText().toString();
	}

	/**
	 * Reads each panel's visibility together with its loader's loading flag; both loaders must be
	 * non-null.
	 */
	private static String panels(NativeCodeAD sm) {
		return "title panel " + visible(sm.getIconLayout()) + " (loading " + sm.getIconLoader().loading + ")"
				+ ", game-over panel " + visible(sm.getIconLayoutForResult())
				+ " (loading " + sm.getIconLoaderForResult().loading + ")";
	}

	private static String visible(View v) {
		return v.getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}

	private static void print(String step, String state) {
		System.out.println(step + ": " + state);
	}
}

/*
 * Checks NativeCodeAD's layout, panel switching, icon handling and shutdown against the recording
 * ad objects under Robolectric. Each test first resets the manager's statics by reflection and
 * builds a fresh engine activity, so no instance, container or panel state carries over. Most
 * tests then call the three init methods in the game's order and read back what the manager did to
 * views, loaders and ads. Screen sizes come from the class and method qualifiers.
 */
package jp.zalleno.android.tsuminin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.lang.reflect.Field;

import jp.beyond.bead.Bead;
import jp.maru.android.adynamic.AD;
import jp.maru.mrd.IconContent;
import jp.maru.mrd.IconLoader;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class NativeCodeADTest {
	private static final String GAME = "\u304a\u3059\u3059\u3081\u30b2\u30fc\u30e0";
	private static final String APP = "\u304a\u3059\u3059\u3081\u30a2\u30d7\u30ea";
	private static final String PICK = "\u30a4\u30c1\u30aa\u30b7\u30a2\u30d7\u30ea";
	/**
	 * One small bitmap shared by every delivery; tests check only that a drawable was set, not its
	 * pixels.
	 */
	private static final Bitmap ICON = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	private Cocos2dxActivity activity;

	/** NativeCodeAD keeps its instance, container and panel state in statics that outlive a test. */
	@Before
	public void freshState() throws Exception {
		// The reset runs before the activity is built, so each test starts with no shared instance
		// or container. astStatus goes back to 0, and the other two fields go to null.
		for (String name : new String[] { "_instance", "_viewContainer", "astStatus" }) {
			Field f = NativeCodeAD.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.equals("astStatus") ? (Object) 0 : null);
		}
		activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
	}

	/**
	 * Same init order as the game: the ad view first, then both icon panels, then the Bead ads.
	 */
	private NativeCodeAD initAll() {
		NativeCodeAD.initADynamic();
		NativeCodeAD.initAst();
		NativeCodeAD.initBead();
		return NativeCodeAD.sharedManager();
	}

	private static void deliver(IconLoader<Integer> loader, int key, String title) {
		loader.handlers.get(key).iconLoaderDidReceiveContent(loader, key, new IconContent(ICON, title));
	}

	/**
	 * The container is read as child 0 of the engine's frame layout, so nothing may be added to
	 * that layout ahead of it.
	 */
	private static void assertCentred(int marginW, int marginH, int width, int height) {
		NativeCodeAD sm = NativeCodeAD.sharedManager();
		assertEquals(marginW, sm.get_marginW());
		assertEquals(marginH, sm.get_marginH());
		View container = Cocos2dxActivity.getCocos2dxActivityFrameLayout().getChildAt(0);
		assertEquals(width, container.getLayoutParams().width);
		assertEquals(height, container.getLayoutParams().height);
	}

	@Test
	public void portraitCentresContainerVertically() {
		// 720x1280 portrait: the height left over is 1280 - 1152 = 128, split as 64 above and 64
		// below, and there is no side margin.
		assertCentred(0, 64, 720, 1152);
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
	public void landscapeCentresContainerHorizontallyAndClampsHeight() {
		// 1280x720 landscape: 1280 - 1152 = 128 gives 64 on each side. The container height is
		// expected to equal the full 720.
		assertCentred(64, 0, 1152, 720);
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
	public void initADynamicAddsAdViewAndActivatesGameFeat() {
		NativeCodeAD.initADynamic();
		NativeCodeAD sm = NativeCodeAD.sharedManager();
		FrameLayout adView = sm.getADView();
		assertSame(Cocos2dxActivity.getCocos2dxActivityFrameLayout().getChildAt(0), adView.getParent());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
		// Expects the ad view to sit at the same 64 left inset the container uses in landscape.
		assertEquals(64, params.leftMargin);
		// Integer division, so the expected height is 341.
		assertEquals(1024 / 3, params.height);
		// ADPROVIDER_URL is a public static, so this reads the value initADynamic assigned.
		assertEquals("http://adynamic.maru.jp/tsuminin_android.txt", AD.ADPROVIDER_URL);
		assertTrue(sm.getGameFeatAppController().activated);
	}

	@Test
	public void panelCallsShowOnePanelAndDriveItsLoader() {
		NativeCodeAD sm = initAll();
		ViewGroup top = sm.getIconLayout(), result = sm.getIconLayoutForResult();
		View container = Cocos2dxActivity.getCocos2dxActivityFrameLayout().getChildAt(0);
		assertSame(container, top.getParent());
		assertSame(container, result.getParent());
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, result.getVisibility());
		assertEquals("tsuminin_a_title", sm.getIconLoader().mediaCode);
		assertEquals(4, sm.getIconLoader().handlers.size());
		assertEquals("tsuminin_a_gameover", sm.getIconLoaderForResult().mediaCode);
		// Two handlers for the game-over loader against four for the title loader, matching the
		// slot counts each panel is expected to have.
		assertEquals(2, sm.getIconLoaderForResult().handlers.size());

		NativeCodeAD.displayAst();
		assertEquals(View.VISIBLE, top.getVisibility());
		assertTrue(sm.getIconLoader().loading);
		// Showing one panel hides the other, and the second displayAst switches back.
		// nonDisplayAst then leaves both panels hidden and both loaders stopped.
		NativeCodeAD.displayAstForResult();
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.VISIBLE, result.getVisibility());
		assertTrue(sm.getIconLoaderForResult().loading);
		NativeCodeAD.displayAst();
		assertEquals(View.GONE, result.getVisibility());
		NativeCodeAD.nonDisplayAst();
		assertEquals(View.GONE, top.getVisibility());
		assertFalse(sm.getIconLoader().loading);
		assertFalse(sm.getIconLoaderForResult().loading);
	}

	@Test
	public void pauseHidesShownPanelAndResumeBringsItBack() {
		NativeCodeAD sm = initAll();
		// Pausing and resuming with nothing shown must leave both panels hidden and both loaders
		// stopped, so resume restores only a panel that was visible before the pause.
		NativeCodeAD.pauseAst();
		NativeCodeAD.resumeAst();
		assertEquals(View.GONE, sm.getIconLayout().getVisibility());
		assertEquals(View.GONE, sm.getIconLayoutForResult().getVisibility());
		assertFalse(sm.getIconLoader().loading || sm.getIconLoaderForResult().loading);

		NativeCodeAD.displayAst();
		NativeCodeAD.pauseAst();
		assertEquals(View.GONE, sm.getIconLayout().getVisibility());
		assertFalse(sm.getIconLoader().loading);
		NativeCodeAD.resumeAst();
		assertEquals(View.VISIBLE, sm.getIconLayout().getVisibility());
		assertTrue(sm.getIconLoader().loading);

		// After the game-over panel is shown, resume must bring back that panel and not the title
		// panel.
		NativeCodeAD.displayAstForResult();
		NativeCodeAD.pauseAst();
		assertEquals(View.GONE, sm.getIconLayoutForResult().getVisibility());
		assertFalse(sm.getIconLoaderForResult().loading);
		NativeCodeAD.resumeAst();
		assertEquals(View.VISIBLE, sm.getIconLayoutForResult().getVisibility());
		assertEquals(View.GONE, sm.getIconLayout().getVisibility());
		assertTrue(sm.getIconLoaderForResult().loading);
	}

	@Test
	public void iconContentLandsInItsSlotWithPanelColours() {
		NativeCodeAD sm = initAll();
		deliver(sm.getIconLoader(), 2, "Quest");
		deliver(sm.getIconLoaderForResult(), 1, "Runner");
		View titleSlot = sm.getIconLayout().findViewById(R.id.icon_ad2);
		TextView text = titleSlot.findViewById(R.id.icon_text);
		assertEquals("Quest", text.getText().toString());
		// The title panel draws black text with a white shadow; the game-over panel below uses the
		// reverse.
		assertEquals(Color.BLACK, text.getCurrentTextColor());
		assertEquals(Color.WHITE, text.getShadowColor());
		assertNotNull(((ImageView) titleSlot.findViewById(R.id.icon_image)).getDrawable());
		text = sm.getIconLayoutForResult().findViewById(R.id.icon_ad1).findViewById(R.id.icon_text);
		assertEquals("Runner", text.getText().toString());
		assertEquals(Color.WHITE, text.getCurrentTextColor());
		assertEquals(Color.BLACK, text.getShadowColor());

		// The game-over panel has no icon_ad2, and a foreign loader matches no panel.
		sm.iconLoaderDidReceiveContent(sm.getIconLoaderForResult(), 2, new IconContent(ICON, "Lost"));
		// A loader the manager did not create has to be ignored, even with a key that both panels
		// have.
		sm.iconLoaderDidReceiveContent(new IconLoader<Integer>("other", activity), 0, new IconContent(ICON, "Lost"));
		TextView topText = sm.getIconLayout().findViewById(R.id.icon_ad0).findViewById(R.id.icon_text);
		TextView resultText = sm.getIconLayoutForResult().findViewById(R.id.icon_ad0).findViewById(R.id.icon_text);
		// Concatenating both texts checks in one assert that neither slot 0 was written.
		assertEquals("", topText.getText().toString() + resultText.getText());
	}

	@Test
	public void iconDarkensWhilePressed() {
		NativeCodeAD sm = initAll();
		deliver(sm.getIconLoader(), 0, "Quest");
		ImageView image = sm.getIconLayout().findViewById(R.id.icon_ad0).findViewById(R.id.icon_image);
		// ACTION_DOWN at (1, 1) should set a darkening colour filter, and ACTION_UP should clear
		// it.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNotNull(image.getColorFilter());
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertNull(image.getColorFilter());
	}

	@Test
	public void tapsGoToTheAdTheirTitleNames() {
		NativeCodeAD sm = initAll();
		IconLoader<Integer> loader = sm.getIconLoader();
		String[] titles = { GAME, APP, PICK, "Quest" };
		int[] slots = { R.id.icon_ad0, R.id.icon_ad1, R.id.icon_ad2, R.id.icon_ad3 };
		// Each key gets its title before its image is clicked, since routing depends on the title
		// text in the slot.
		for (int key = 0; key < 4; key++) {
			deliver(loader, key, titles[key]);
			sm.getIconLayout().findViewById(slots[key]).findViewById(R.id.icon_image).performClick();
		}
		assertTrue(sm.getGameFeatAppController().shown);
		assertEquals(AMoAdSdkWallActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(sm.getOptBead().shown);
		assertFalse(sm.getBead().shown);
		// Only the plainly titled slot reaches processTouch, with its key 3; the exit Bead stays
		// unshown.
		assertEquals(Integer.valueOf(3), loader.touched);
	}

	@Test
	public void finishingExitAdReleasesEverythingAndKillsProcess() {
		NativeCodeAD sm = initAll();
		Bead bead = sm.getBead();
		// initBead has to request both Bead ads up front; displayBead then shows only the exit
		// one.
		assertTrue(bead.requested && sm.getOptBead().requested);
		NativeCodeAD.displayBead();
		assertTrue(bead.shown);
		assertFalse(sm.getOptBead().shown);

		IconLoader<Integer> loader = sm.getIconLoader();
		// The title panel is shown first, so the assertion that loading stops proves shutdown
		// stops a live loader.
		NativeCodeAD.displayAst();
		bead.finishListener.onClick(null);
		assertTrue(bead.ended);
		assertSame(activity, EasyTracker.getInstance(activity).stopped);
		assertTrue(sm.getAD().inactive && sm.getAD().destroyed);
		assertFalse(loader.loading);
		assertNull(sm.getIconLoader());
		assertNull(sm.getIconLoaderForResult());
		// Robolectric's ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}

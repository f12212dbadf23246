/*
 * Overlays third-party ads on a Cocos2d-x game activity through one shared manager: a centred
 * container frame sized to the design resolution holds a banner-style ad view, two icon-ad layouts
 * (title and game-over) and their icon loaders, plus exit and optional Bead interstitials. Most
 * static entry points post their work to the UI thread and reach shared state through
 * sharedManager(). initADynamic, initAst and initBead create the objects that the display, pause
 * and release methods dereference, so they must run first. astStatus records which icon layout is
 * showing, so pauseAst and resumeAst stop and restart the right loader. The class also acts as the
 * icon-loader callback: it fills the view matching each loaded key and wires its click action.
 */
package jp.zalleno.android.tsuminin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import com.google.analytics.tracking.android.EasyTracker;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.beyond.bead.Bead;
import jp.maru.android.adynamic.AD;
import jp.maru.mrd.IconContent;
import jp.maru.mrd.IconHandler;
import jp.maru.mrd.IconLoader;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NativeCodeAD implements IconHandler<Integer>  {
	private static final String PROJECT_ADPROVIDER_URL = "http://adynamic.maru.jp/tsuminin_android.txt";
	private static final String BEAD_SID = "YOUR_BEAD_SID";
	private static int DESIGN_RESOLUTION_SIZE_WIDTH = 640;
	private static int DESIGN_RESOLUTION_SIZE_HEIGHT = 1024;
	/**
	 * Pressed-icon tint: half-transparent dark grey drawn with SRC_ATOP, so it darkens only the
	 * opaque pixels of the icon.
	 */
	private static final PorterDuffColorFilter COLOR_FILTER_TOUCH = new PorterDuffColorFilter(0x88444444, PorterDuff.Mode.SRC_ATOP);
	/**
	 * Created lazily by sharedManager() and reset to null by releaseSharedManager().
	 */
	private static NativeCodeAD _instance = null;
	/**
	 * Static and built once; releaseSharedManager leaves it and its child views in place.
	 */
	private static FrameLayout _viewContainer = null;	
	private AD _ad;
	private FrameLayout _adView;
	
	private GameFeatAppController _gfAppController;

	private ViewGroup _iconLayout;
	private ViewGroup _iconLayoutForResult;
	private IconLoader<Integer> _iconLoader;
	private IconLoader<Integer> _iconLoaderForResult;
	private static String AST_ICON_MEDIA_CODE = "tsuminin_a_title";
	private static String AST_ICON_MEDIA_CODE_RESULT = "tsuminin_a_gameover";
	/**
	 * 0 means no icon layout is showing, 1 the title layout and 2 the game-over layout. The
	 * display methods write it on the UI thread, and pauseAst and resumeAst read it.
	 */
	private static int astStatus = 0;
	
	// 横方向の余白
	private int _marginW = 0;
	// 縦方向の余白
	private int _marginH = 0;
	
	private Bead _optBead = null;
	private Bead _bead = null;
	
	/**
	 * Margins centre the design area on screen. Portrait 720x1280: wRatio is 1.125, so 1024 *
	 * 1.125 = 1152 and marginH = (1280 - 1152) / 2 = 64. Landscape 1280x720: with width and height
	 * swapped, hRatio is 720 / 640 = 1.125, so 1024 * 1.125 = 1152 and marginW = (1280 - 1152) / 2
	 * = 64.
	 */
	private NativeCodeAD() {
		Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
		float width = activity.getResources().getDisplayMetrics().widthPixels;
		float height = activity.getResources().getDisplayMetrics().heightPixels;
		float wRatio = width / DESIGN_RESOLUTION_SIZE_WIDTH;
		float hRatio = height / DESIGN_RESOLUTION_SIZE_HEIGHT;
		int designWidth = DESIGN_RESOLUTION_SIZE_WIDTH;
		int designHeight = DESIGN_RESOLUTION_SIZE_HEIGHT;
    	if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		designWidth = DESIGN_RESOLUTION_SIZE_HEIGHT;
    		designHeight = DESIGN_RESOLUTION_SIZE_WIDTH;
    		hRatio = height / designHeight;
    	}
    	if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		set_marginW((int)(((width - designWidth * hRatio) * 0.5f)));
    		set_marginH(0);        
    	}else{
    		set_marginW(0);
    		set_marginH((int)(((height - designHeight * wRatio) * 0.5f)));            
    	}
		// Attaches the shared container to the Cocos2d-x frame layout, so every view later added
		// to it is drawn over the game view.
		Cocos2dxActivity.getCocos2dxActivityFrameLayout().addView(NativeCodeAD.getViewContainer());
	}
	
	public void setOptBead(Bead b){
		_optBead = b;
	}
	public Bead getOptBead(){
		return _optBead;
	}
	
	/**
	 * The first call runs the constructor, which measures the screen and attaches the container,
	 * so the Cocos2dxActivity must already exist. There is no locking, so creation relies on
	 * callers using one thread.
	 */
	public static NativeCodeAD sharedManager(){
		if (_instance == null) {
			_instance = new NativeCodeAD();
        }				
		return _instance;
	}
	
	/**
	 * Stops the ad, then both icon loaders, then ends the exit Bead. Every getter here is
	 * dereferenced, so initADynamic, initAst and initBead must all have completed first.
	 */
	public static void releaseSharedManager(){
		if (_instance != null){
			_instance.getAD().onInactivate();
			_instance.getAD().destroy();
			_instance.getIconLoader().stopLoading();
			_instance.setIconLoader(null);
			_instance.getIconLoaderForResult().stopLoading();
			_instance.setIconLoaderForResult(null);
			_instance.getBead().endAd();			
		}
        _instance = null;		
	}
	
	public void setGameFeatAppController(GameFeatAppController controller){
		_gfAppController = controller;
	}
	
	public GameFeatAppController getGameFeatAppController(){
		return _gfAppController;
	}
	
	/**
	 * The container keeps the design aspect ratio and is clamped to the screen. Portrait 720x1280:
	 * hRatio 1.125 and vRatio 1.25, so w = 720 - (int)(720 - 800) = 800, clamped to 720, and h =
	 * 1280 - (int)(1280 - 1152) = 1152. That gives 720x1152 centred, matching the 64-pixel marginH
	 * the constructor computes.
	 */
	static private FrameLayout getViewContainer(){
		if (_viewContainer == null) {
			Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
			_viewContainer = new FrameLayout(activity.getApplicationContext());
			float width = activity.getResources().getDisplayMetrics().widthPixels;
			float height = activity.getResources().getDisplayMetrics().heightPixels;
			int designWidth = DESIGN_RESOLUTION_SIZE_WIDTH;
			int designHeight = DESIGN_RESOLUTION_SIZE_HEIGHT;
	    	if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    		designWidth = DESIGN_RESOLUTION_SIZE_HEIGHT;
	    		designHeight = DESIGN_RESOLUTION_SIZE_WIDTH;
	    	}
			float hRatio = width / designWidth;
			float vRatio = height / designHeight;
			// Apart from truncation this equals designWidth * vRatio; the clamp below stops it
			// from exceeding the screen width.
			int w = (int)width-(int)(width - designWidth * vRatio);
			if (w > width) {
				w = (int)width;
			}
			int h = (int)height-(int)(height - designHeight * hRatio);
			if (h > height) {
				h = (int)height;
			}
			LayoutParams framelayoutParam = new FrameLayout.LayoutParams(
					w, h);  
			framelayoutParam.gravity=Gravity.CENTER;
			_viewContainer.setLayoutParams(framelayoutParam);
		}
		return _viewContainer;
	}
	
	public void setAD(AD ad){
		_ad = ad;
	}
	
	public AD getAD(){
		return _ad;
	}
	
	public void setADView(FrameLayout adView){
		_adView = adView;
	}
	
	public FrameLayout getADView(){
		return _adView;
	}

	
	public void setIconLoader(IconLoader<Integer> iconloader){
		_iconLoader = iconloader;
	}
	public IconLoader<Integer> getIconLoader(){
		return _iconLoader;
	}
	
	public void setIconLoaderForResult(IconLoader<Integer> iconloader){
		_iconLoaderForResult = iconloader;
	}
	public IconLoader<Integer> getIconLoaderForResult(){
		return _iconLoaderForResult;
	}
	public void setIconLayout(ViewGroup layout){
		_iconLayout = layout;
	}
	public ViewGroup getIconLayout(){
		return _iconLayout;
	}
	public void setIconLayoutForResult(ViewGroup layout){
		_iconLayoutForResult = layout;
	}
	public ViewGroup getIconLayoutForResult(){
		return _iconLayoutForResult;
	}
	public void setBead(Bead b){
		_bead = b;
	}
	public Bead getBead(){
		return _bead;
	}

	public static void initADynamic(){
		// Set on the AD class before any AD instance is constructed in the posted runnable.
		AD.ADPROVIDER_URL = PROJECT_ADPROVIDER_URL;
		final Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
		
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
				NativeCodeAD sm = NativeCodeAD.sharedManager();
				AD ad = new AD(activity);
				sm.setAD(ad);
				float width = activity.getResources().getDisplayMetrics().widthPixels;
				float height = activity.getResources().getDisplayMetrics().heightPixels;
				FrameLayout adView = (FrameLayout) ad.getADView();
				// The minimum size is half the screen width and a quarter of the screen height, in
				// raw pixels.
				adView.setMinimumWidth((int)width/2);
				adView.setMinimumHeight((int)height/4);

				FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, DESIGN_RESOLUTION_SIZE_HEIGHT / 3);
				frameLayoutParam.leftMargin = sm.get_marginW();
				adView.setLayoutParams(frameLayoutParam);
				sm.setADView(adView);
				// Added to the centred container, so the margin is measured from the container's
				// edge, not the screen's.
				NativeCodeAD.getViewContainer().addView(adView);
				//GameFeatを初期化
				GameFeatAppController gfAppController = new GameFeatAppController();
				// Stored so that the icon click matching the first special title can open this
				// controller's wall.
				gfAppController.activateGF(activity, false, false, false);
				sm.setGameFeatAppController(gfAppController);				
			}
		});		
	}
	
	public static void displayADynamic(boolean isDisplay){
		// 何もしない
		return;
	}
		
	public static void initAst(){
		Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
				NativeCodeAD smClass = NativeCodeAD.sharedManager();
				Context con = activity.getApplicationContext();
				FrameLayout viewContainer = getViewContainer();
				int orientation = activity.getResources().getConfiguration().orientation;

				//タイトル画面用
				// Handler keys 0 to 3 must match the icon_ad0 to icon_ad3 view ids in the title
				// layout. iconLoaderDidReceiveContent finds each view by building that id from the
				// key.
				IconLoader<Integer> iconLoader = new IconLoader<Integer>(AST_ICON_MEDIA_CODE, con);
				smClass.setIconLoader(iconLoader);
				int layoutId = R.layout.ast_layout_top;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					layoutId = R.layout.ast_layout_top;
				}
				// The container is passed only so the layout's params are resolved; attachToRoot
				// is false, so the layout is added explicitly on the next lines. It starts GONE
				// until displayAst makes it visible.
				ViewGroup iconLayout = (ViewGroup) activity.getLayoutInflater().inflate(layoutId, viewContainer, false); 
				iconLayout.setVisibility(View.GONE);
				viewContainer.addView(iconLayout);
				smClass.setIconLayout(iconLayout);
				// The manager registers itself for each key before any startLoading call, so every
				// received icon reaches iconLoaderDidReceiveContent.
				iconLoader.putIconHandler(0, smClass);
				iconLoader.putIconHandler(1, smClass);
				iconLoader.putIconHandler(2, smClass);
				iconLoader.putIconHandler(3, smClass);
				
				//ゲームオーバー画面用
				// Keys 0 and 1 must match icon_ad0 and icon_ad1 in the game-over layout.
				IconLoader<Integer> iconLoaderForResult = new IconLoader<Integer>(AST_ICON_MEDIA_CODE_RESULT, con);
				smClass.setIconLoaderForResult(iconLoaderForResult);
				layoutId = R.layout.ast_layout_result;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					layoutId = R.layout.ast_layout_result;
				}
				ViewGroup iconLayoutForResult = (ViewGroup) activity.getLayoutInflater().inflate(layoutId, viewContainer, false);
				iconLayoutForResult.setVisibility(View.GONE);
				viewContainer.addView(iconLayoutForResult);
				smClass.setIconLayoutForResult(iconLayoutForResult);
				iconLoaderForResult.putIconHandler(0, smClass);
				iconLoaderForResult.putIconHandler(1, smClass);
			}
		});
	}
	
	/**
	 * Shows the title layout, hides the game-over layout and starts the title loader. It needs
	 * initAst to have run, or the getters return null.
	 */
	public static void displayAst(){
		Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				NativeCodeAD smClass = NativeCodeAD.sharedManager();
				smClass.getIconLayout().setVisibility(View.VISIBLE);
				smClass.getIconLayoutForResult().setVisibility(View.GONE);
				smClass.getIconLoader().startLoading();
				astStatus = 1;
			}
		});
	}
	
	// ゲームオーバー画面用のASTを表示。
	public static void displayAstForResult(){
		Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				NativeCodeAD smClass = NativeCodeAD.sharedManager();
				smClass.getIconLayout().setVisibility(View.GONE);
				smClass.getIconLayoutForResult().setVisibility(View.VISIBLE);
				smClass.getIconLoaderForResult().startLoading();	
				astStatus = 2;
			}
		});		
	}
	
	/**
	 * Resets astStatus first, so a later resumeAst leaves both layouts hidden.
	 */
	public static void nonDisplayAst(){
		Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				astStatus = 0;
				NativeCodeAD smClass = NativeCodeAD.sharedManager();
				smClass.getIconLoader().stopLoading();
				smClass.getIconLoaderForResult().stopLoading();
				smClass.getIconLayout().setVisibility(View.GONE);
				smClass.getIconLayoutForResult().setVisibility(View.GONE);
			}
		});		
	}
	
	/**
	 * Unlike the other methods, this runs on the caller's thread rather than posting, and it
	 * changes view visibility directly. It leaves astStatus unchanged so resumeAst can restore the
	 * same screen.
	 */
	public static void pauseAst(){
		if (astStatus == 1){
			sharedManager().getIconLoader().stopLoading();
			sharedManager().getIconLayout().setVisibility(View.GONE);
		} else if (astStatus == 2){
			sharedManager().getIconLoaderForResult().stopLoading();	
			sharedManager().getIconLayoutForResult().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Restores the paused screen through the display methods, which post to the UI thread and set
	 * astStatus again.
	 */
	public static void resumeAst(){
		if (astStatus == 1){
			displayAst();
		} else if (astStatus == 2){
			displayAstForResult();
		}
	}
	
	public static void notificationConversionAst(){
	}
	
	//bead
	public static void initBead(){
		Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
				// Both Beads request their ads at once, so content can load before displayBead or
				// the icon click shows them.
				Bead bead = Bead.createExitInstance(BEAD_SID, Bead.ContentsOrientation.Portrait);
				bead.requestAd(activity);
				NativeCodeAD smClass = NativeCodeAD.sharedManager();
				smClass.setBead(bead);
				
				//イチオシアプリ用(bead)
				Bead optBead = Bead.createOptionalInstance(BEAD_SID,
						0, Bead.ContentsOrientation.Portrait);
				optBead.requestAd(activity);
				smClass.setOptBead(optBead);
				
				// Tapping the exit ad's finish button ends the ad, stops analytics tracking for
				// the activity, releases the manager and then kills the process. The release has
				// to come before the kill, because nothing runs after it.
				bead.setOnFinishClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NativeCodeAD smclass = NativeCodeAD.sharedManager();
						Bead bead = smclass.getBead();
						bead.endAd();
						Cocos2dxActivity myActivity = Cocos2dxActivity.getActivity();
				 		EasyTracker.getInstance(myActivity).activityStop(myActivity);
				 		releaseSharedManager();
				 		android.os.Process.killProcess(android.os.Process.myPid());
					}						
				});			
			}
		});
	}
	
	public static void displayBead(){
		Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
				NativeCodeAD smclass = NativeCodeAD.sharedManager();
				// Needs initBead to have set the exit Bead, or getBead() returns null.
				smclass.getBead().showAd(activity);
			}
		});
	}

	/**
	 * Does nothing, so an icon view that fails to load keeps whatever it showed before.
	 */
	@Override
	public void iconLoaderDidFailToLoad(IconLoader<Integer> iconLoader,
			Integer touchId) {
		return;		
	}

	@Override
	public void iconLoaderClearContent(IconLoader<Integer> iconLoader,
			Integer touchId) {
		return;
	}

	/**
	 * Posts to the UI thread because the loader may call back on another thread, and all view work
	 * below must run on the UI thread.
	 */
	@Override
	public void iconLoaderDidReceiveContent(
			final IconLoader<Integer> iconLoader, final Integer touchId,
			final IconContent iconContent) {
		Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {  
				final Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
				final Context con = activity.getApplicationContext();				
				NativeCodeAD smClass = NativeCodeAD.sharedManager();
				ViewGroup iconLayout = null;
				int txtCol = Color.BLACK;
				int txtShadowCol = Color.BLACK;
				// The loader is matched by reference to choose its layout and text colours: black
				// text with a white shadow on the title layout, and white text with a black shadow
				// on the game-over layout.
				if (iconLoader == smClass.getIconLoader()) {					
					iconLayout = smClass.getIconLayout();
					txtCol = Color.BLACK;
					txtShadowCol = Color.WHITE;
				} else if (iconLoader == smClass.getIconLoaderForResult()) {
					iconLayout = smClass.getIconLayoutForResult();
					txtCol = Color.WHITE;
					txtShadowCol = Color.BLACK;
				}
				
				// A loader that is neither stored loader, for example after releaseSharedManager,
				// is ignored.
				if (iconLayout == null) {
					return;
				}
					
				// The key picks the view: key 2 builds "icon_ad2". If the layout has no view with
				// that id, the method returns without changing anything.
				int iconResourceId = con.getResources().getIdentifier(
						String.format("icon_ad%d", touchId), "id", con.getPackageName());
				View iconView = iconLayout.findViewById(iconResourceId);
				
				if (iconView == null) {
					return;
				}
				ImageView imageView = iconView.findViewById(R.id.icon_image);
				TextView textView = iconView.findViewById(R.id.icon_text);
				//別のテクスチャが残っていれば削除
				Drawable currentDrawable = imageView.getBackground();
				if (currentDrawable != null && currentDrawable instanceof BitmapDrawable) {
					Bitmap oldBmp = ((BitmapDrawable) currentDrawable).getBitmap();
					if (oldBmp != null && !oldBmp.isRecycled()) {
						oldBmp.recycle();
					}
				}
				textView.setTextColor(txtCol);
				textView.setShadowLayer(1.0f, 1.0f, 1.0f, txtShadowCol);

				// Tints the icon while it is pressed and clears the tint on release; no other
				// action clears it.
				imageView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							//押下
							((ImageView) v).setColorFilter(COLOR_FILTER_TOUCH);
							break;
						case MotionEvent.ACTION_UP:
							//離した
							((ImageView) v).clearColorFilter();
						}
						//クリック処理に渡すため、falseを返す
						return false;
					}
					
				});
				
				imageView.setImageBitmap(iconContent.getIcon());
				textView.setText(iconContent.getTitle());
				//タイトルに応じた独自処理
				if (iconContent.getTitle().equals("\u304a\u3059\u3059\u3081\u30b2\u30fc\u30e0")) {
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {												
							Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
							NativeCodeAD.sharedManager().getGameFeatAppController().show(activity);
						}
					});
				} else if (iconContent.getTitle().equals("\u304a\u3059\u3059\u3081\u30a2\u30d7\u30ea")) {
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
							Intent i = new Intent(activity, AMoAdSdkWallActivity.class);
							activity.startActivity(i);
						}
					});
				} else if (iconContent.getTitle().equals("\u30a4\u30c1\u30aa\u30b7\u30a2\u30d7\u30ea")) {
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
							NativeCodeAD.sharedManager().getOptBead().showAd(activity);
						}
					});	
				} else {
					//タッチ判定用
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {												
							// Reports the tap with the same key the content arrived under, so the
							// loader can match it to that icon.
							iconLoader.processTouch(touchId);								
						}
					});
				}
			}
		});		
	}	
	
	/**
	 * Read by initADynamic to offset the banner ad view in landscape.
	 */
	public int get_marginW() {
		return _marginW;
	}
	public void set_marginW(int _marginW) {
		this._marginW = _marginW;
	}
	public int get_marginH() {
		return _marginH;
	}
	public void set_marginH(int _marginH) {
		this._marginH = _marginH;
	}
}

/*
 * Shows one AdMob banner inside a Unity activity, driven by static entry points that Unity calls
 * by name. The callback setter must run first, because it creates the shared instance that every
 * other method reads. Configure builds a full-screen container once, replaces any earlier banner,
 * forwards ad events to the named Unity object, and positions the banner after its first sized
 * layout. Request, hide and show each post work to the UI thread and hold the shared lock while
 * they touch the banner view.
 */
package com.zenvalio.androidadmob;

import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class AdMobBanner {

	private static final String LTAG = "AndroidAdMobBanner";

	/**
	 * The only instance, created by the callback setter. Configure uses it without a null check,
	 * so the setter has to run before configure.
	 */
	static AdMobBanner m_instance;
	/**
	 * Full-screen container added to the activity once; each configure empties it and adds the new
	 * banner view.
	 */
	static LinearLayout m_layout;
	
	String m_adMobAppId = null;
	String m_adMobCallbackName = null;
	
	AdView m_adMobBannerView = null;
	
	private Point m_adOrigin = new Point();
	private Point m_anchor = new Point();
	
	private boolean m_visible = false;
	
	static Object m_lock = new Object();
	
	// Flag to only initialize once to keep things simple
	static boolean m_initialized = false;

	public static void _ANDRDAdMobSetBannerCallback(String cbName)
	{
		// Only the first call has any effect; a later call with another name leaves the existing
		// callback name unchanged.
		if(m_instance == null)
		{
			m_instance = new AdMobBanner();
			m_instance.m_adMobCallbackName = cbName;
		}
	}
	
	public static void _ANDRDAdMobConfigureBanner(final String appId, final String adBannerSize, 
			final float originX, final float originY, final float anchorX, final float anchorY)
	{
		Log.d(LTAG, "Initializing AdMob");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				synchronized(m_lock)
				{
					// The container is added to the activity content only on the first configure,
					// so repeated configures do not stack containers.
					if(!m_initialized)
					{
						m_layout = new LinearLayout(UnityPlayer.currentActivity);
						UnityPlayer.currentActivity.addContentView(m_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
						m_initialized =true;
					}
					
					// Clear any previous views
					if(m_instance.m_adMobBannerView != null)
					{
						m_instance.m_adMobBannerView.removeAllViews();
						m_instance.m_adMobBannerView.destroy();
						m_layout.removeAllViews();
					}
									
					Log.d(LTAG, "Initializing AdMob");
					Log.d(LTAG, "appId: " + appId);
					Log.d(LTAG, "adBannerSize: " + adBannerSize);
					Log.d(LTAG, "originX: " + originX);
					Log.d(LTAG, "originY: " + originY);
					Log.d(LTAG, "anchorX: " + anchorX);
					Log.d(LTAG, "anchorY: " + anchorY);
	
					// The adBannerSize argument is only logged; the view always gets the smart
					// banner size, and appId becomes its ad unit id.
					AdSize bannerSize = AdSize.SMART_BANNER;
					
					m_instance.m_adMobAppId = appId;
	
					m_instance.m_adMobBannerView = new AdView(UnityPlayer.currentActivity);
					m_instance.m_adMobBannerView.setAdUnitId(m_instance.m_adMobAppId);
					m_instance.m_adMobBannerView.setAdSize(bannerSize);
					
					m_layout.removeAllViews();
					m_layout.addView(m_instance.m_adMobBannerView);
					
					if(m_instance.m_adMobBannerView != null)
					{
						m_instance.m_adMobBannerView.setAdListener(new AdListener()
						{	
				                @Override
								public void onAdClosed() {
									Log.d(LTAG, "onDismissScreen");
									 UnityPlayer.UnitySendMessage(m_instance.m_adMobCallbackName, "AdViewDidDismissScreen", "");
								}

								@Override
								public void onAdFailedToLoad(int errorcode) {
									Log.d(LTAG, "onFailedToReceiveAd");
									UnityPlayer.UnitySendMessage(m_instance.m_adMobCallbackName, "AdViewDidFailToReceiveAd", Integer.toString(errorcode));
								}
								
								@Override
								public void onAdLeftApplication() {
									Log.d(LTAG, "onLeaveApplication");
									UnityPlayer.UnitySendMessage(m_instance.m_adMobCallbackName, "AdViewWillLeaveApplication", "");
								}

								@Override
								public void onAdOpened() {
									Log.d(LTAG, "onPresentScreen");
									UnityPlayer.UnitySendMessage(m_instance.m_adMobCallbackName, "AdViewWillPresentScreen", "");
								}

								@Override
								public void onAdLoaded() {
									// The loaded event is not forwarded to Unity here; Unity
									// learns of the ad from the layout listener's
									// AdViewDidReceiveAd message.
									super.onAdLoaded();

									UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											m_layout.requestLayout();
											m_instance.m_adMobBannerView.setBackgroundColor(Color.BLACK);	
										}
									});

									Log.d(LTAG, "onReceiveAd");
								}
							});
						
							m_instance.m_adMobBannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
		
								@Override
								public void onGlobalLayout() {
									
									float width = m_instance.m_adMobBannerView.getWidth();
									float height = m_instance.m_adMobBannerView.getHeight();
									
									// Layout passes made before the view has a size are ignored,
									// and the listener stays registered until width and height are
									// both positive.
									if(width > 0 && height > 0)
									{
										Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
										float screenwidth = display.getWidth();
										float screenheight = display.getHeight();
									
										// Origin is a fraction of the screen and anchor a fraction
										// of the banner, so the banner's anchor point lands on the
										// origin. Example: a 1080x1920 screen, a 1080x150 banner,
										// origin (0.5, 1.0) and anchor (0.5, 1.0) give offsets of
										// 540 and 150, so x = 540 - 540 = 0 and y = 1920 - 150 =
										// 1770, which puts the banner flush with the bottom edge.
										float offsetx = width * anchorX;
										float offsety = height * anchorY;
			
										Log.d(LTAG, "Initializing AdMob4");
		
										int xpos = (int)((screenwidth * originX) - offsetx);
										int ypos = (int)((screenheight * originY) - offsety);
										
										m_instance.m_adMobBannerView.setTranslationX(xpos);
										m_instance.m_adMobBannerView.setTranslationY(ypos);
										
										// Removing the listener means the positioning and the size
										// message happen once for each banner view.
										m_instance.m_adMobBannerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
										
										if(m_instance.m_adMobCallbackName != null)
										{
											// The view is finally sized for the given resolution width and height
											String wh = String.format(Locale.US, "%f|%f", (width/screenwidth), (height/screenheight));
											// Locale.US keeps '.' as the decimal mark; a 1080x150
											// banner on a 1080x1920 screen sends
											// "1.000000|0.078125".
											UnityPlayer.UnitySendMessage(m_instance.m_adMobCallbackName, "AdViewDidReceiveAd", wh);
										}
									}
								}
							});
					}
				}
			}
		});	
	}
	
	public static void _ANDRDAdMobRequestBanner(String notimportant)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized(m_lock)
				{
					Log.d(LTAG, "Request ad banner");
					if(m_instance != null && m_instance.m_adMobBannerView != null)
					{
						AdRequest adRequest = new AdRequest.Builder().build();
						m_instance.m_adMobBannerView.loadAd(adRequest);
					}
				}
			}
		});
	}
	
	public static void _ANDRDAdMobHideBanner(String notimportant)
	{	
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized(m_lock)
				{
					Log.d(LTAG, "Hide ad banner");
					if(m_instance != null && m_instance.m_adMobBannerView != null)
					{
						m_instance.m_visible = false;
				        Log.d(LTAG, "Change view visibility to INVISIBLE!!!!");
						// INVISIBLE hides the banner but keeps its space in the layout.
						m_instance.m_adMobBannerView.setEnabled(false);
				        m_instance.m_adMobBannerView.setVisibility(AdView.INVISIBLE);
					}
				}
			}
		});
	}
	
	public static void _ANDRDAdMobShowBanner(String notimportant)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized(m_lock)
				{
					Log.d(LTAG, "Show ad banner");
					if(m_instance != null && m_instance.m_adMobBannerView != null)
					{
						m_instance.m_visible = true;
				        Log.d(LTAG, "Change view visibility to VISIBLE!!!!");
						m_instance.m_adMobBannerView.setEnabled(true);
				        m_instance.m_adMobBannerView.setVisibility(AdView.VISIBLE);
						// Each show also starts a new ad load.
						AdRequest adRequest = new AdRequest.Builder().build();
		                m_instance.m_adMobBannerView.loadAd(adRequest);
					}
				}
			}
		});
	}
}

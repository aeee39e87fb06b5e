/*
 * Wraps one AdMob interstitial ad for Unity and forwards its lifecycle events to a Unity object by
 * name. Static fields hold the ad unit id, the callback name and the current ad, and one shared
 * listener instance relays each event through UnitySendMessage. The methods expect this order:
 * configure the id, set the callback, request (which creates the ad), load, check loaded, then
 * show. All ad work is posted to the UI thread, and the loaded check blocks its caller until the
 * UI thread answers.
 */
package com.zenvalio.unityAdMob;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CountDownLatch;

public class UnityAdMobInterstitial extends AdListener 
{
	private static final String LTAG = "DROIDInterstitial";
	
	/**
	 * This one listener is attached to every ad that request creates.
	 */
	private static UnityAdMobInterstitial m_instance = new UnityAdMobInterstitial();
	private static String m_appId;
	private static String m_callbackName;
	private static InterstitialAd m_interstitial;
	/**
	 * The UI-thread runnable writes this, and the caller reads it after the latch releases.
	 */
	private static boolean loaded;
	
	@Override
	public void onAdClosed() 
	{
		if(m_callbackName != null)
			UnityPlayer.UnitySendMessage(m_callbackName, "InterstitialDidDismissScreen", "");				
	}

	@Override
	public void onAdFailedToLoad(int errorCode) 
	{
		if(m_callbackName != null)
			UnityPlayer.UnitySendMessage(m_callbackName, "InterstitialDidFailToReceiveAdWithError", Integer.toString(errorCode));
	}

	@Override
	public void onAdLeftApplication() 
	{
		if(m_callbackName != null)
			UnityPlayer.UnitySendMessage(m_callbackName, "InterstitialWillLeaveApplication", "");	
	}

	@Override
	public void onAdOpened() 
	{
		if(m_callbackName != null)
			UnityPlayer.UnitySendMessage(m_callbackName, "InterstitialWillPresentScreen", "");	
	}

	@Override
	public void onAdLoaded() 
	{
		if(m_callbackName != null)
			UnityPlayer.UnitySendMessage(m_callbackName, "InterstitialDidReceiveAd", "");	
	}

	
	private static void _ANDRDAdMobConfigureInterstitial(String appId)
	{
		Log.d(LTAG, "Configure with app id "+appId);
		// The id is only stored here and is read when the next request builds the ad, so configure
		// must come before request.
		m_appId = appId;
	}
	

	private static void _ANDRDAdMobSetInterstitialCallback(String callbackName)
	{
		Log.d(LTAG, "Set callback name "+callbackName);
		m_callbackName = callbackName;
	}
	
	private static void _ANDRDAdMobRequestInterstitial(int notimportant)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Log.d(LTAG, "Request interstital");
				// Each request replaces any earlier ad with a new, unloaded one, so load must be
				// called again.
				m_interstitial = new InterstitialAd(UnityPlayer.currentActivity);
				m_interstitial.setAdUnitId(m_appId);
				m_interstitial.setAdListener(m_instance);
				Log.d(LTAG, "m_interstital != null"+(m_interstitial != null));
			}
		});
	}
	
	private static void _ANDRDAdMobLoadInterstitial(int notimportant)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Log.d(LTAG, "Load the mf ad "+(m_interstitial != null));
				// A load before any request does nothing, because no ad exists yet.
				if(m_interstitial != null)
				{
					AdRequest r = new AdRequest.Builder().build();
					m_interstitial.loadAd(r);
				}
			}
		});
	}

	private static boolean _ANDRDAdMobIsInterstitialLoaded(int notimportant)
	{
		// The reset means the result is false when no ad has been created.
		loaded = false;
		// The runnable counts down only after writing the result, so await both waits for the
		// answer and makes the write visible to this thread.
		final CountDownLatch read = new CountDownLatch(1);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Log.d(LTAG, "m_interstitial != null: "+(m_interstitial != null));	
				if(m_interstitial != null)
					loaded = m_interstitial.isLoaded();
				
				Log.d(LTAG, "Is ad mob loaded? "+loaded);	
				read.countDown();
			}
		});
		// If the wait is interrupted, this returns whatever the field holds at that moment,
		// possibly the reset false.
		try { read.await(); } catch (InterruptedException e) { e.printStackTrace(); }
		return loaded;	
	}
	
	private static void _ANDRDAdMobShowInterstitial(int notimportant)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Log.d(LTAG, "Show interstitial");
					
				// Show does not check whether the ad has loaded; it only skips the call when no ad
				// exists.
				if(m_interstitial != null)
					m_interstitial.show();
			}
		});		
	}
}

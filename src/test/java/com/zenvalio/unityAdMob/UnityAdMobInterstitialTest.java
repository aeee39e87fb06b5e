/*
 * Tests the interstitial plug-in in the game's activity: load results and isLoaded queries from a
 * second thread. It also checks the event sequence of showing, tapping and closing the ad. load()
 * calls configure, callback, request and load in order, then idles so the ad's answer arrives.
 * That answer is a "did receive" message, or a failure code for an empty ad unit id.
 */
package com.zenvalio.unityAdMob;

import static com.zenvalio.Host.call;
import static com.zenvalio.Host.idle;
import static com.zenvalio.Host.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.zenvalio.Host;
import com.zenvalio.inapps.InAppsActivity;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnityAdMobInterstitialTest
{
	@Before
	public void startGame() throws Exception
	{
		// Resets the ad unit id, callback name and interstitial, so no test sees an ad loaded by
		// another.
		Host.reset(UnityAdMobInterstitial.class, "m_appId", "m_callbackName", "m_interstitial");
		Robolectric.buildActivity(InAppsActivity.class).setup();
	}

	private static void load(String appId) throws Exception
	{
		call(UnityAdMobInterstitial.class, "_ANDRDAdMobConfigureInterstitial", appId);
		call(UnityAdMobInterstitial.class, "_ANDRDAdMobSetInterstitialCallback", "Interstitial");
		call(UnityAdMobInterstitial.class, "_ANDRDAdMobRequestInterstitial", 0);
		call(UnityAdMobInterstitial.class, "_ANDRDAdMobLoadInterstitial", 0);
		// Without this idle the load would not answer before the assertions.
		idle();
	}

	/** Asks as Unity does, from its own thread, while the UI thread goes on. */
	private static boolean isLoadedAskedFromUnity() throws Exception
	{
		// Carries the answer back from the other thread.
		final AtomicBoolean loaded = new AtomicBoolean();
		Thread unity = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					loaded.set((Boolean) call(UnityAdMobInterstitial.class, "_ANDRDAdMobIsInterstitialLoaded", 0));
				}
				catch (Exception e) {
					// The exception is wrapped because run() cannot throw a checked one.
					throw new IllegalStateException(e);
				}
			}
		});
		unity.start();
		// The UI thread's queue keeps running while waiting, so a call that waits on UI-thread
		// work can still finish. join(10) bounds each wait so the loop keeps cycling.
		while(unity.isAlive())
		{
			idle();
			unity.join(10);
		}
		return loaded.get();
	}

	@Test
	public void aLoadSendsDidReceiveAd() throws Exception
	{
		load("ca-app-pub-1/interstitial");
		assertEquals(Arrays.asList("Interstitial.InterstitialDidReceiveAd()"), messages());
	}

	@Test
	public void aFailedLoadSendsItsCode() throws Exception
	{
		load("");
		assertEquals(Arrays.asList("Interstitial.InterstitialDidFailToReceiveAdWithError(1)"), messages());
	}

	@Test
	public void isLoadedAnswersTheAdsStateFromAnotherThread() throws Exception
	{
		// False before any load, true once loaded, and false again after showing, because showing
		// spends the ad.
		assertFalse(isLoadedAskedFromUnity());
		load("ca-app-pub-1/interstitial");
		assertTrue(isLoadedAskedFromUnity());
		call(UnityAdMobInterstitial.class, "_ANDRDAdMobShowInterstitial", 0);
		assertFalse(isLoadedAskedFromUnity());
	}

	@Test
	public void showingPresentsTheAdThatATapLeavesAndClosingDismisses() throws Exception
	{
		load("ca-app-pub-1/interstitial");
		call(UnityAdMobInterstitial.class, "_ANDRDAdMobShowInterstitial", 0);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		ad.dismiss();
		idle();
		assertEquals(Arrays.asList("Interstitial.InterstitialDidReceiveAd()", "Interstitial.InterstitialWillPresentScreen()",
				"Interstitial.InterstitialWillLeaveApplication()", "Interstitial.InterstitialDidDismissScreen()"), messages());
	}
}

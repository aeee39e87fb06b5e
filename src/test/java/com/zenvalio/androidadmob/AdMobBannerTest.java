/*
 * Checks the banner plug-in in the game's activity: its placement, its replacement on a second
 * configure, loading, tap events, failure codes, and hiding. Each test starts from cleared static
 * fields. The callback object is set first, so every banner event reaches Unity as a "Banner."
 * message.
 */
package com.zenvalio.androidadmob;

import static com.zenvalio.Host.call;
import static com.zenvalio.Host.idle;
import static com.zenvalio.Host.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.zenvalio.Host;
import com.zenvalio.inapps.InAppsActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobBannerTest
{
	@Before
	public void startGame() throws Exception
	{
		// These static fields outlive a single test, so clearing them makes each test start like a
		// fresh game.
		Host.reset(AdMobBanner.class, "m_instance", "m_layout", "m_initialized");
		Robolectric.buildActivity(InAppsActivity.class).setup();
		call(AdMobBanner.class, "_ANDRDAdMobSetBannerCallback", "Banner");
	}

	private static AdView configure(String appId) throws Exception
	{
		call(AdMobBanner.class, "_ANDRDAdMobConfigureBanner", appId, "SMART_BANNER", 0.5f, 1.0f, 0.5f, 1.0f);
		idle();
		// The configured AdView is the only child of the plug-in's layout.
		return (AdView) AdMobBanner.m_layout.getChildAt(0);
	}

	private static boolean hasAd(AdView banner)
	{
		// A black ColorDrawable background is taken as the sign that an ad is showing.
		return banner.getBackground() instanceof ColorDrawable && ((ColorDrawable) banner.getBackground()).getColor() == Color.BLACK;
	}

	@Test
	public void theBannerStandsAtItsOriginLessItsAnchor() throws Exception
	{
		AdView banner = configure("ca-app-pub-1/banner");
		assertEquals(320, banner.getWidth());
		assertEquals(50, banner.getHeight());
		assertEquals(0f, banner.getTranslationX(), 0f);
		// Placement is origin less anchor: x = 0.5·320 − 0.5·320 = 0 and y = 1.0·470 − 1.0·50 =
		// 420. The message gives the banner's size as fractions of that area: 320/320 and 50/470 =
		// 0.106383.
		assertEquals(420f, banner.getTranslationY(), 0f);
		assertEquals(Arrays.asList("Banner.AdViewDidReceiveAd(1.000000|0.106383)"), messages());
	}

	@Test
	public void configuringAgainReplacesTheBanner() throws Exception
	{
		AdView first = configure("ca-app-pub-1/banner");
		AdView second = configure("ca-app-pub-1/banner");
		assertNotSame(first, second);
		assertNull(first.getParent());
		assertEquals(1, AdMobBanner.m_layout.getChildCount());
		// Each configure sends its own message, so two configures give two.
		assertEquals(2, messages().size());
	}

	@Test
	public void aRequestLoadsAnAdThatATapOpens() throws Exception
	{
		AdView banner = configure("ca-app-pub-1/banner");
		call(AdMobBanner.class, "_ANDRDAdMobRequestBanner", "");
		// The load answers on the main looper after the call returns, so nothing shows until idle
		// runs.
		assertFalse(hasAd(banner));
		idle();
		assertTrue(hasAd(banner));
		banner.performClick();
		// subList(1, 4) skips the configure message; one tap opens the ad, leaves the app and
		// dismisses, in that order.
		assertEquals(Arrays.asList("Banner.AdViewWillPresentScreen()", "Banner.AdViewWillLeaveApplication()", "Banner.AdViewDidDismissScreen()"),
				messages().subList(1, 4));
	}

	@Test
	public void aFailedLoadSendsItsCode() throws Exception
	{
		// An empty ad unit id fails the load with code 1, and no ad is shown.
		AdView banner = configure("");
		call(AdMobBanner.class, "_ANDRDAdMobRequestBanner", "");
		idle();
		assertFalse(hasAd(banner));
		assertEquals("Banner.AdViewDidFailToReceiveAd(1)", messages().get(1));
	}

	@Test
	public void hideDisablesTheBannerAndShowLoadsANewAd() throws Exception
	{
		AdView banner = configure("ca-app-pub-1/banner");
		call(AdMobBanner.class, "_ANDRDAdMobHideBanner", "");
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertFalse(banner.isEnabled());
		call(AdMobBanner.class, "_ANDRDAdMobShowBanner", "");
		// Show makes the banner visible and enabled again, and the idle lets the new ad load.
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.isEnabled());
		assertTrue(hasAd(banner));
	}
}

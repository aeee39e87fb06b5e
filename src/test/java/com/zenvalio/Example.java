/*
 * Runs all four plug-ins inside the game's activity on one walk-through, printing the Unity
 * messages each action produces. Plug-in entry points are called by name through Host.call, as
 * Unity would call them. Dialogs and views are then tapped through Robolectric's shadows. step()
 * runs the UI thread's pending work before it prints, so messages posted from callbacks appear
 * under the step that caused them. A step therefore has to follow every action whose outcome
 * should show.
 */
package com.zenvalio;

import static com.zenvalio.Host.call;
import static com.zenvalio.Host.idle;
import static com.zenvalio.Host.messages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;
import com.zenvalio.androidadmob.AdMobBanner;
import com.zenvalio.inapps.InApps;
import com.zenvalio.inapps.InAppsActivity;
import com.zenvalio.nativealert.NativeAlert;
import com.zenvalio.unityAdMob.UnityAdMobInterstitial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: plays Unity's part for the four plug-ins in the game's activity, taps
 * what a player would tap, and prints every message Unity gets.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	/**
	 * Count of log messages already printed, so each step prints only the messages added since the
	 * previous step.
	 */
	private int m_printed = 0;

	private void step(String what)
	{
		// Idling comes first because ad loads and dialog callbacks answer on the main looper;
		// without it their messages would show one step late.
		idle();
		System.out.println("> " + what);
		List<String> messages = messages();
		// messages() returns the whole log each time, for example 3 entries after the alert steps,
		// so the subList from m_printed skips what was already shown.
		for(String message : messages.subList(m_printed, messages.size()))
			System.out.println("    Unity gets " + message);
		m_printed = messages.size();
	}

	@Test
	public void play() throws Exception
	{
		Map<String, String> catalogue = new HashMap<String, String>();
		catalogue.put("coins_100", "$0.99");
		catalogue.put("no_ads", "$2.99");
		// The store is built and installed before the activity, because billing configure later
		// binds to it and the purchase screen sells its catalogue.
		Host.installStore(new InAppBillingService(RuntimeEnvironment.getApplication(), catalogue));
		InAppsActivity activity = Robolectric.buildActivity(InAppsActivity.class).setup().get();

		call(NativeAlert.class, "_ANDRDAlertConfigure", "AlertHandler");
		call(NativeAlert.class, "_ANDRDAlertShow", "Quit?", "Progress is saved.", "No", "Yes");
		// The positive button is the second one, "Yes", so Unity gets button index 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step("alert Quit? with No and Yes: tap Yes");
		call(NativeAlert.class, "_ANDRDAlertShow", "Saved", "Your game is saved.", "OK", "");
		// Only the key-up of back dismisses the alert, and it reports index 0.
		ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		step("alert Saved with OK only: press back");

		call(AdMobBanner.class, "_ANDRDAdMobSetBannerCallback", "BannerHandler");
		// The four floats are origin x, origin y, anchor x and anchor y; 1.0 for y puts the
		// banner's bottom edge at the bottom of its area.
		call(AdMobBanner.class, "_ANDRDAdMobConfigureBanner", "ca-app-pub-1/banner", "SMART_BANNER", 0.5f, 1.0f, 0.5f, 1.0f);
		step("banner callback, configure at origin (0.5, 1.0), anchor (0.5, 1.0)");
		call(AdMobBanner.class, "_ANDRDAdMobRequestBanner", "");
		step("banner request");
		// Reaches the banner as the first child of the content view's first child.
		View ad = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		System.out.println("    banner " + ad.getWidth() + "x" + ad.getHeight() + " at (" + ad.getTranslationX() + ", " + ad.getTranslationY() + ")");
		ad.performClick();
		step("banner tap");
		call(AdMobBanner.class, "_ANDRDAdMobHideBanner", "");
		step("banner hide: visible " + (ad.getVisibility() == View.VISIBLE));
		call(AdMobBanner.class, "_ANDRDAdMobShowBanner", "");
		step("banner show: visible " + (ad.getVisibility() == View.VISIBLE));

		call(UnityAdMobInterstitial.class, "_ANDRDAdMobConfigureInterstitial", "ca-app-pub-1/interstitial");
		call(UnityAdMobInterstitial.class, "_ANDRDAdMobSetInterstitialCallback", "InterstitialHandler");
		call(UnityAdMobInterstitial.class, "_ANDRDAdMobRequestInterstitial", 0);
		call(UnityAdMobInterstitial.class, "_ANDRDAdMobLoadInterstitial", 0);
		step("interstitial configure, callback, request, load");
		// This argument is evaluated before step idles; the ad already loaded during the previous
		// step's idle.
		step("interstitial is loaded: " + call(UnityAdMobInterstitial.class, "_ANDRDAdMobIsInterstitialLoaded", 0));
		call(UnityAdMobInterstitial.class, "_ANDRDAdMobShowInterstitial", 0);
		step("interstitial show");
		Dialog interstitial = ShadowDialog.getLatestDialog();
		((ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0).performClick();
		step("interstitial tap");
		// Dismissing the dialog is what sends the close message.
		interstitial.dismiss();
		step("interstitial close");

		call(InApps.class, "_ANDRDIAPConfigure", "StoreHandler");
		step("billing configure");
		// Product ids are joined with "|"; bogus_id is not in the catalogue, so it comes back as
		// unknown and its price reads "N/A".
		call(InApps.class, "_ANDRDIAPValidate", "coins_100|no_ads|bogus_id");
		step("billing validate coins_100|no_ads|bogus_id");
		for(String productId : new String[] { "coins_100", "no_ads", "bogus_id" })
			step("billing price of " + productId + ": " + call(InApps.class, "_ANDRDIAPFormattedPriceForProduct", productId));
		call(InApps.class, "_ANDRDIAPBuyProduct", "coins_100", true);
		// The store was never set paid, so the purchase screen ends canceled.
		Host.runPurchaseScreen(activity);
		step("billing buy coins_100, consumable, through the store's purchase screen");
		call(InApps.class, "_ANDRDIAPRestorePurchases", 0);
		step("billing restore");
	}
}

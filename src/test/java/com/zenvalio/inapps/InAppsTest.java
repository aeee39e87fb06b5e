/*
 * Drives the billing plug-in in the game's activity against an in-process store selling two
 * products. It covers binding, price lookup, purchases paid or not, error results, and restoring
 * owned products. Setup clears the plug-in's static fields and installs a fresh store before the
 * activity exists. It then configures the plug-in and idles, so the binding is in place before any
 * test calls in. Message indices below count from the first message after setup.
 */
package com.zenvalio.inapps;

import static com.zenvalio.Host.call;
import static com.zenvalio.Host.idle;
import static com.zenvalio.Host.messages;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.zenvalio.Host;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppsTest
{
	private InAppsActivity m_activity;
	private InAppBillingService m_store;

	@Before
	public void startGame() throws Exception
	{
		// Five static fields hold the callback, the bound service and product state; without
		// clearing them, one test's purchases would leak into the next.
		Host.reset(InApps.class, "m_callbackName", "m_service", "m_consumable", "m_pricesForProducts", "m_ownedProducts");
		Map<String, String> catalogue = new HashMap<String, String>();
		catalogue.put("coins_100", "$0.99");
		catalogue.put("no_ads", "$2.99");
		m_store = new InAppBillingService(RuntimeEnvironment.getApplication(), catalogue);
		Host.installStore(m_store);
		m_activity = Robolectric.buildActivity(InAppsActivity.class).setup().get();
		call(InApps.class, "_ANDRDIAPConfigure", "Shop");
		// Idling lets the service binding finish before a test uses the plug-in.
		idle();
	}

	private void buy(String productId, boolean consumable) throws Exception
	{
		call(InApps.class, "_ANDRDIAPBuyProduct", productId, consumable);
		// The purchase screen runs and its result goes back to the activity, which hands it to the
		// plug-in.
		Host.runPurchaseScreen(m_activity);
	}

	private int ownedInStore()
	{
		// Asks the store itself which products it still holds, leaving out the plug-in's own
		// record.
		return m_store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
	}

	@Test
	public void configureBindsThePlayStore() throws Exception
	{
		Intent bound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.android.vending", bound.getPackage());
		call(InApps.class, "_ANDRDIAPValidate", "no_ads");
		// no_ads is known, so the response lists no unknown ids.
		assertEquals(Arrays.asList("Shop._ProductRequestDidRecieveResponse()"), messages());
	}

	@Test
	public void validateKeepsPricesAndReportsUnknownIds() throws Exception
	{
		// Before validate, no price is known, even for a product in the catalogue.
		assertEquals("N/A", call(InApps.class, "_ANDRDIAPFormattedPriceForProduct", "coins_100"));
		call(InApps.class, "_ANDRDIAPValidate", "Coins_100|no_ads|bogus_id");
		assertEquals(Arrays.asList("Shop._ProductRequestDidRecieveResponse(bogus_id|)"), messages());
		assertEquals("$0.99", call(InApps.class, "_ANDRDIAPFormattedPriceForProduct", "COINS_100"));
		assertEquals("$2.99", call(InApps.class, "_ANDRDIAPFormattedPriceForProduct", "no_ads"));
		assertEquals("N/A", call(InApps.class, "_ANDRDIAPFormattedPriceForProduct", "bogus_id"));
	}

	@Test
	public void anUnpaidPurchaseIsCanceled() throws Exception
	{
		call(InApps.class, "_ANDRDIAPValidate", "coins_100");
		buy("coins_100", true);
		// Index 1 comes right after the validate response; unpaid means canceled, and the store
		// keeps nothing.
		assertEquals("Shop._CanceledTransaction()", messages().get(1));
		assertEquals(0, ownedInStore());
	}

	@Test
	public void aPaidPurchaseCompletesAndOnlyAConsumableIsConsumed() throws Exception
	{
		call(InApps.class, "_ANDRDIAPValidate", "coins_100|no_ads");
		m_store.setPaid(true);
		buy("coins_100", true);
		assertEquals("Shop._CompleteTransaction(coins_100)", messages().get(1));
		assertEquals(0, ownedInStore());
		buy("no_ads", false);
		assertEquals("Shop._CompleteTransaction(no_ads)", messages().get(2));
		assertEquals(1, ownedInStore());
	}

	@Test
	public void anErrorResultFails() throws Exception
	{
		call(InApps.class, "_ANDRDIAPBuyProduct", "coins_100", true);
		Intent started = shadowOf(m_activity).getNextStartedActivity();
		// A canceled result carrying response code 6 is reported as a failure, not a cancellation.
		shadowOf(m_activity).receiveResult(started, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 6));
		assertEquals(Arrays.asList("Shop._FailedTransaction()"), messages());
	}

	@Test
	public void anOwnedProductIsRestoredInsteadOfBought() throws Exception
	{
		call(InApps.class, "_ANDRDIAPValidate", "no_ads");
		m_store.setPaid(true);
		buy("no_ads", false);
		call(InApps.class, "_ANDRDIAPValidate", "coins_100|no_ads");
		call(InApps.class, "_ANDRDIAPBuyProduct", "no_ads", false);
		// An owned product starts no purchase screen.
		assertEquals(null, shadowOf(m_activity).getNextStartedActivity());
		call(InApps.class, "_ANDRDIAPRestorePurchases", 0);
		// Messages 0 to 2 are the validate response, the completed purchase and the second
		// validate response. Message 3 comes from buying the owned product, and message 4 from the
		// restore.
		assertEquals(Arrays.asList("Shop._RestoreTransaction(no_ads)", "Shop._RestoreTransaction(no_ads)"), messages().subList(3, 5));
	}
}

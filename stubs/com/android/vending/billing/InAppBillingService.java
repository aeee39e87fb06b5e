package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service (no store is reached): it sells the catalogue it
 * is made with, and its purchase screen ends unpaid unless a test's own setPaid(true) says
 * otherwise.
 */
public class InAppBillingService extends IInAppBillingService.Stub
{
	/** The store whose purchase screen runs: the last one made. */
	private static InAppBillingService s_current;

	private final Context m_context;
	private final Map<String, String> m_pricesForProducts;
	private final Map<String, String> m_tokensForOwnedProducts = new LinkedHashMap<String, String>();
	private boolean m_paid = false;

	public InAppBillingService(Context context, Map<String, String> pricesForProducts)
	{
		m_context = context;
		m_pricesForProducts = pricesForProducts;
		s_current = this;
	}

	/** For tests only: whether the purchase screen ends paid. */
	public void setPaid(boolean paid)
	{
		m_paid = paid;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		try {
			for(String productId : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			{
				if(m_pricesForProducts.containsKey(productId))
					details.add(new JSONObject().put("productId", productId).put("price", m_pricesForProducts.get(productId)).toString());
			}
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = answer(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if(!m_pricesForProducts.containsKey(sku))
			return answer(4); // item unavailable
		if(m_tokensForOwnedProducts.containsKey(sku))
			return answer(7); // item already owned
		Intent screen = new Intent(m_context, PurchaseScreen.class).putExtra("productId", sku);
		Bundle answer = answer(0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle answer = answer(0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(m_tokensForOwnedProducts.keySet()));
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return m_tokensForOwnedProducts.values().remove(purchaseToken) ? 0 : 8; // 8: item not owned
	}

	private static Bundle answer(int responseCode)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}

	/** The store's purchase screen: it ends at once, paid or, as a player who pays nothing, canceled. */
	public static class PurchaseScreen extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			String productId = getIntent().getStringExtra("productId");
			Intent data = new Intent();
			if(s_current.m_paid)
			{
				String token = productId + "." + System.nanoTime();
				s_current.m_tokensForOwnedProducts.put(productId, token);
				try {
					data.putExtra("INAPP_PURCHASE_DATA", new JSONObject().put("productId", productId).put("purchaseToken", token).toString());
				}
				catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				setResult(RESULT_OK, data.putExtra("RESPONSE_CODE", 0));
			}
			else
				setResult(RESULT_CANCELED, data.putExtra("RESPONSE_CODE", 1)); // user canceled
			finish();
		}
	}
}

/*
 * Connects Unity to the Play in-app billing service (API version 3) through static entry points
 * and reports each result as a message to a named Unity object. Configure stores that name and
 * starts binding the service; the binder arrives later in the connection callback, and the other
 * calls use it. Validate fetches prices for the requested ids, reports the unknown ones and caches
 * the owned item ids that buy and restore check. Buy opens the Play purchase screen and stores
 * whether the item is consumable; onActivityResult later consumes the item if needed and reports
 * the outcome.
 */
package com.zenvalio.inapps;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InApps {

	private static final String LTAG = "DROIDInApps";
	
    public static final int REQUEST_CODE = 1001;
	
	private static String m_callbackName;
	/**
	 * Set when the binding connects and cleared on disconnect; it stays null until the bind
	 * started in configure completes.
	 */
	private static IInAppBillingService m_service;

	/**
	 * Set by buy and read by the next activity result, which resets it on every path.
	 */
	private static boolean m_consumable = false;
	
	/**
	 * Filled by the last successful validate; its keys are ids as the service returned them.
	 */
	private static HashMap<String, String> m_pricesForProducts = null;
	private static ArrayList<String> m_ownedProducts = null;

	/**
	 * split takes a regex, so the pipe is escaped for reading, while joining uses the plain
	 * character.
	 */
	private static final String m_delimRead  = "\\|";
	private static final String m_delimWrite = "|";
	
	private static ServiceConnection m_serviceConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			Log.d(LTAG, "onServiceDisconnected");
			m_service = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(LTAG, "onServiceConnected");
			m_service = IInAppBillingService.Stub.asInterface(service);
		}
	};
	
	public static void onActivityResult(int resultCode, Intent data)
	{
		 // When these extras are missing, the response code is 0 and purchase data is null, which
		 // leaves productId null.
		 int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
         String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
         Log.d(LTAG, "Purchase data: " + purchaseData);
         
         String productId = null;
         String token = null;
         
         if(purchaseData != null)
         {
           try {
               JSONObject jo = new JSONObject(purchaseData);
               productId = jo.getString("productId");
               token = jo.getString("purchaseToken");

           }
           catch (JSONException e) {
		     e.printStackTrace();
	       }
	       catch (Exception e) {
	    	 e.printStackTrace();
	       }
         }

         // A purchase counts as complete only with RESULT_OK and a parsed product id. A consumable
         // is consumed with its purchase token before Unity is told.
         if(resultCode == Activity.RESULT_OK && productId != null)
         {
        	 if(m_consumable)
        	 {
        	     try {
	                 int response = m_service.consumePurchase(3, UnityPlayer.currentActivity.getPackageName(), token);
	                 Log.d(LTAG, "response: " + response);
        	     }
        	     catch (RemoteException e) {
			         e.printStackTrace();
		         }
		         catch (Exception e) {
		        	 e.printStackTrace();
		         }
		         finally {
		        	 m_consumable = false;
		         }
        	 }
        	 
        	 if(m_callbackName != null)
        	 {
	           UnityPlayer.UnitySendMessage(m_callbackName, "_CompleteTransaction", productId != null ? productId : "");
        	 }
         }
         else if( (resultCode == Activity.RESULT_CANCELED || productId == null) && m_callbackName != null)
         {
           // Response code 1 is the billing user-cancelled code and is reported as a cancel. Any
           // other code is reported as a failure, including 0 on an OK result that had no purchase
           // data. A result code other than OK or cancelled, with a parsed id, sends nothing.
           if(responseCode != 1)
           {
              UnityPlayer.UnitySendMessage(m_callbackName, "_FailedTransaction", productId != null ? productId : "");
           }
           else
           {
              UnityPlayer.UnitySendMessage(m_callbackName, "_CanceledTransaction", productId != null ? productId : "");
           }
         }
         
         // Resetting here keeps the consumable flag of one purchase from carrying into the next.
         m_consumable = false;
	}
	
	// Expects a callback name
	public static void _ANDRDIAPConfigure(String callbackName)
	{
		Log.d(LTAG, "InApp Configure. Bind service on current unity activity");
		m_callbackName = callbackName;
		UnityPlayer.currentActivity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), m_serviceConn, Context.BIND_AUTO_CREATE);
	}

	// Expects a pipe separated list of product ids
	public static void _ANDRDIAPValidate(String productIdsList)
	{
		Log.d(LTAG, "InApp validating product ids");	
		Log.d(LTAG, "List of product ids sent to native plugin: " + productIdsList);
		
		// Ids are lowercased before the query; for example "Coins|NoAds" becomes [coins, noads].
		ArrayList<String> productIds = new ArrayList<String>(Arrays.asList(productIdsList.toLowerCase().split(m_delimRead)));
		
		Log.d(LTAG, "List extracted from splitting sent string");
		
		for(String pid : productIds)
		{
			Log.d(LTAG, pid);
		}
		
		Log.d(LTAG, "Creating bundle with product ids");
		
		// Get the available in-apps and determine if product can be bought
	    // Query in apps for availability	
		Bundle idBundle = new Bundle();
		idBundle.putStringArrayList("ITEM_ID_LIST", productIds);

		Bundle detailsBundle = null;
		
		Log.d(LTAG, "Getting sku detail bundle");
		
		try
		{
			// Any failure here, including a service that is not bound yet, leaves detailsBundle
			// null, so only the error message is sent and nothing after it runs.
			detailsBundle = m_service.getSkuDetails(3, UnityPlayer.currentActivity.getPackageName(), "inapp", idBundle);
		}
	    catch (RemoteException e) 
	    {
	    	Log.w(LTAG, e.getCause());
	    	Log.w(LTAG, e.getStackTrace().toString());	    	
	    	e.printStackTrace();
	    	if(m_callbackName != null)
	    	{
			    UnityPlayer.UnitySendMessage(m_callbackName, "_RequestDidFailWithError", String.valueOf(e.getCause()));
	    	}
	    }
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    	if(m_callbackName != null)
	    	{
			    UnityPlayer.UnitySendMessage(m_callbackName, "_RequestDidFailWithError", String.valueOf(e.getCause()));
	    	}
	    }
	    
	    Log.d(LTAG, "Checking if skuDetails != null");
	    
	    if(detailsBundle != null)
	    {
	    	Log.d(LTAG, "Checking response code");
	    	// With a non-zero response code the price map keeps its old contents and no id is
	    	// removed, so every requested id is reported invalid below.
	    	if(detailsBundle.getInt("RESPONSE_CODE")  == 0)
	 	    {
	 	    	Log.d(LTAG, "Response correct, checking details");
	 	    	ArrayList<String> responseList = detailsBundle.getStringArrayList("DETAILS_LIST");
	 	    	
	 	    	m_pricesForProducts = new HashMap<String, String>();
	 	    	JSONObject job;
	 	    	
	 	    	for(String thisResponse : responseList)
	 	    	{
	 	    	   job = null;
		 	    	try {
		 	    		job = new JSONObject(thisResponse);
					   } 
		 	    	catch (JSONException e) 
		 	    	{
						e.printStackTrace();
						if(m_callbackName != null)
				    	{
				    	   UnityPlayer.UnitySendMessage(m_callbackName, "_RequestDidFailWithError", String.valueOf(e.getCause()));
				    	}
					}
	 	    	   
		 	    	if(job != null)
		 	    	{
			 	    	try {
							String productId = job.getString("productId");
							String price = job.getString("price");
							m_pricesForProducts.put(productId, price);
							
							// The product id was sucesfully found
							// So it's a valid product id, remove it from the list
							productIds.remove(productId);
							
							Log.d(LTAG, "Found inapp: " + productId + " " + price);
						} 
			 	    	catch (JSONException e) 
			 	    	{
			 	    		e.printStackTrace();
			 	    		if(m_callbackName != null)
					    	{
					    	   UnityPlayer.UnitySendMessage(m_callbackName, "_RequestDidFailWithError", String.valueOf(e.getCause()));
					    	}
						}
		 	    	}
	 	    	}	
	 	    }
	    	
	    	// At this point all bad product ids are left in the list, notify
	    	if(m_callbackName != null)
	  	    {
	  	    	// Each leftover id is followed by a pipe, so if only noads goes unmatched the
	  	    	// message is "noads|"; an empty string means every id was found.
	  	    	String invalids = "";
	  	    	for(String pid : productIds)
	  	    	{
	  	    		invalids += pid + m_delimWrite;
	  	    	}
              UnityPlayer.UnitySendMessage(m_callbackName, "_ProductRequestDidRecieveResponse", invalids);
	  	    }
	    	
	    	// Continues even if not OK
	    	// Call getPurchases to check if non-consumable has been purchased
	    	String continueToken = null;
		    try {
		       // The owned list is rebuilt on each validate, so buy and restore see the result of
		       // the latest one.
		       m_ownedProducts = new ArrayList<String>();
			   do
			   {
			     // Fetches purchases page by page until the service returns no continuation token,
			     // appending the item ids from each successful page.
			     Bundle purchasedBundle = m_service.getPurchases(3, UnityPlayer.currentActivity.getPackageName(), "inapp", continueToken);
			  
			     if(purchasedBundle.getInt("RESPONSE_CODE") == 0)
			     {
			       ArrayList<String> pids = purchasedBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			       m_ownedProducts.addAll(pids);
			       continueToken = purchasedBundle.getString("INAPP_CONTINUATION_TOKEN");
			     }
			   }
			   while(continueToken != null);
		    } 
		    catch (RemoteException e) {
			  e.printStackTrace();
		    }
		    catch (Exception e) {
			  e.printStackTrace();
		    }
	    }
	}
	
	// Returns formatted price for given product id
	public static String _ANDRDIAPFormattedPriceForProduct(String productId)
	{
		String value = "N/A";
		productId = productId.toLowerCase();
		// The lookup key is lowercased. "N/A" is returned before any successful validate or for an
		// id with no price.
		if(m_pricesForProducts != null && m_pricesForProducts.containsKey(productId))
		{
			value = m_pricesForProducts.get(productId);
		}
		return value;
	}
	
	// Expects the product id to purchase
	public static void _ANDRDIAPBuyProduct(String itemId, boolean consumable)
	{
		// An owned item is reported as restored instead of bought, and the message carries the
		// caller's original spelling of the id.
		if(m_ownedProducts != null && m_ownedProducts.contains(itemId.toLowerCase()))
		{
			if(m_callbackName != null)
        	{
			    UnityPlayer.UnitySendMessage(m_callbackName, "_RestoreTransaction", itemId);
        	}
			return;
		}
	
		// Kept for onActivityResult, which consumes the purchase when this is true.
		m_consumable = consumable;
		// Attempt to buy the requested product
	    Bundle buyIntentBundle;
		try {
			// The developer payload is null. A non-zero response code opens no purchase screen and
			// sends no message.
			buyIntentBundle = m_service.getBuyIntent(3, UnityPlayer.currentActivity.getPackageName(), itemId.toLowerCase(), "inapp",null);
	
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
	
	        if (response == 0)
	        {
	          // Start purchase flow (this brings up the Google Play UI).
	          // Result will be delivered through onActivityResult().
	          PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	          // The purchase result returns to the activity's onActivityResult under REQUEST_CODE.
	          UnityPlayer.currentActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
	        }
		}
        catch (RemoteException e) 
	    {
        	e.printStackTrace();
        	if(m_callbackName != null)
        	{
			   UnityPlayer.UnitySendMessage(m_callbackName, "_FailedTransaction", itemId);
			   m_consumable = false;
        	}
	    }
	    catch (IntentSender.SendIntentException e)
	    {
	    	e.printStackTrace();
	    	if(m_callbackName != null)
        	{
			   UnityPlayer.UnitySendMessage(m_callbackName, "_FailedTransaction", itemId);
			   m_consumable = false;
        	}
	    }	
	}
	
	// If previous purchase found, reissue those again
	// The parameter is not important
	public static void _ANDRDIAPRestorePurchases(int param)
	{
	    // Replays the owned ids cached by the last validate; nothing is sent if validate has not
	    // run.
	    if(m_ownedProducts != null && m_callbackName != null)
	    {
	       for(String pid : m_ownedProducts)
	       {
	    	 UnityPlayer.UnitySendMessage(m_callbackName, "_RestoreTransaction", pid);   
	       }
	    }
	}
}

/*
 * Bridges the game's native code to the Play in-app billing service through one static instance
 * bound to the Play Store's billing service. setActivity must be called before Initialise, because
 * the constructor binds through the stored activity. The binding callback fills m_service later,
 * so a call made before the connection arrives finds it null and fails. InitiatePurchase first
 * consumes any items the user already owns, on background threads that call InitiatePurchase again
 * for the same SKU, and then launches the buy intent; onActivityResult parses what comes back and
 * reports it through PurchaseResult. GetDisplayCost looks up the price on a background thread and
 * answers through GotDisplayCost, and both callbacks reach native code while holding
 * NativeGameLib's sync object.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.taltatia.mortar.NativeGameLib;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingService
{
	/**
	 * Request code given to startIntentSenderForResult; onActivityResult acts only on results with
	 * this code, so it must not clash with other request codes the hosting activity routes here.
	 */
	public static final int PURCHASE_REQUEST_CODE = 3055;
	
	/**
	 * Codes returned by the billing service: 7 sends InitiatePurchase down the consume-first path,
	 * and 8 counts as a finished consume in ConsumePurchaseThenBuy.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK                    = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED	  = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED        = 8;
	
	public static final String ITEM_TYPE_INAPP               = "inapp";
	
	/**
	 * Keys for the request and response bundles exchanged with the billing service.
	 */
	public static final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
	public static final String GET_SKU_DETAILS_ITEM_LIST      = "ITEM_ID_LIST";
	public static final String INAPP_CONTINUATION_TOKEN       = "INAPP_CONTINUATION_TOKEN";

	public static final String RESPONSE_INAPP_ITEM_LIST       = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA   = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE       = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST  = "INAPP_DATA_SIGNATURE_LIST";
	public static final String RESPONSE_CODE                  = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST  = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT            = "BUY_INTENT";
	
	public static final int API_VERSION = 3;
	
    // Tag for logging
    private static final String TAG = "com.taltatia.bricknet.GooglePlayBillingService";
	   
    /**
     * Kept so that Destroy unbinds the same connection object that was bound.
     */
    private ServiceConnection m_serviceConnection;
	/**
	 * Remote billing interface; it is null until onServiceConnected runs and again after a
	 * disconnect, so callers either check it or catch the failure.
	 */
	private IInAppBillingService m_service;
	/**
	 * Singleton created by Initialise and cleared by Destroy; the static entry points act on it.
	 */
	private static GooglePlayBillingService s_instance = null;
	/**
	 * Used to bind the service, to read the package name and to launch the purchase UI.
	 */
	private static Activity s_activity;
	
	/**
	 * SKU of the purchase in progress; onActivityResult falls back to it when the returned data
	 * gives no productId. Only one purchase is tracked, so a second InitiatePurchase overwrites
	 * it.
	 */
	private static String s_skuId;
	
    /**
     * Without an activity nothing is bound and m_serviceConnection stays null, which Destroy
     * checks before unbinding.
     */
    public GooglePlayBillingService()
    {
        Log.d(TAG, "Constructing billing service");
        
        if(s_activity == null)
        {
        	Log.e(TAG,"Activity is null");
        }
        else
        {
	        m_serviceConnection = new ServiceConnection()
	        {
		        @Override
		        public void onServiceDisconnected(ComponentName name)
		        {
		        	m_service = null;
		        }
		
		        @Override
		        public void onServiceConnected(ComponentName name, IBinder service)
		        {
		        	m_service = IInAppBillingService.Stub.asInterface(service);
		        }
	        };
	        
	        // The bind intent is limited to the Play Store package, and BIND_AUTO_CREATE starts
	        // the service if it is not running.
	        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	        serviceIntent.setPackage("com.android.vending");
	        s_activity.bindService(serviceIntent, m_serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
    /**
     * A second call keeps the existing instance and binding.
     */
    public static void Initialise()
    {
    	if(s_instance == null)
    	{
    		s_instance = new GooglePlayBillingService(); 
    	}
    }
    
    /**
     * With no activity it only logs and leaves s_instance in place; otherwise it unbinds if a
     * binding exists and clears the singleton so Initialise can bind again.
     */
    public static void Destroy()
    {
        if(s_activity == null)
        {
        	Log.e(TAG,"Activity is null");
        }
        else
        {
	    	if(s_instance != null && s_instance.m_serviceConnection != null)
	    	{
	    		s_activity.unbindService(s_instance.m_serviceConnection);
	    	}
	    	s_instance = null;
        }
    }
    
    public static void setActivity(Activity activity)
    {
    	s_activity = activity;
    }
    
    /**
     * Asks whether version 3 in-app items are supported for this package; any exception, including
     * one from a service that has not connected yet, gives false.
     */
    public static boolean IsBillingSupported()
    {
        if(s_instance == null)
        {
        	Log.e(TAG, "Instance is null");
        	return false;
        }
        else if(s_activity == null)
        {
        	Log.e(TAG, "Activity is null");
        	return false;
        }
        
		try
		{		    
            // check for in-app billing v3 support
            int response = s_instance.m_service.isBillingSupported(3, s_activity.getPackageName(), ITEM_TYPE_INAPP);
            
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                Log.e(TAG, "Could not get display cost - billing api version not supported");
                return false;
            }
		}
		catch (Exception e)
		{
			Log.e(TAG, "Could not check billing service availability. Error: " + e);
			return false;
		}
		
		return true;
    }
    
    /**
     * Returns false when the instance, service or activity is missing (no callback is sent) or
     * when an exception is caught (failure is then reported). Returns true when the purchase UI
     * was launched, a consume-then-buy retry was started, or failure was already reported through
     * PurchaseResult.
     */
    public static boolean InitiatePurchase(String sku, String nonce)
    {
        if(s_instance == null || s_instance.m_service == null)
        {
        	Log.e(TAG, "Instance or Service is null");
        	return false;
        }
        else if(s_activity == null)
        {
        	Log.e(TAG, "Activity is null");
        	return false;
        }
        
        // remember the sku for when the purchase UI returns
        s_skuId = sku;
        
        try
        {
            // try to make the purchase with a buy intent
        	Bundle buyIntentBundle = s_instance.m_service.getBuyIntent(3, s_activity.getPackageName(), sku, "inapp", nonce);
            
            // if we don't get a bundle, create a result
            if(buyIntentBundle == null)
            {
            	// A missing buy bundle is reported to the game as a failed purchase, but the
            	// method still returns true.
            	PurchaseResult(s_skuId, false, null, null);
            	
            	return true;
            }

            // see if there are any unfulfilled purchases
            Bundle ownedItems = s_instance.m_service.getPurchases(3, s_activity.getPackageName(), ITEM_TYPE_INAPP, null);

            int response = ownedItems.getInt(RESPONSE_CODE);
            boolean haveValidUnfulfilledPurchase = false;
            ArrayList<String> purchasedDataList = null;
            
            // check if we found any unfulfilled purchases
            if (response == BILLING_RESPONSE_RESULT_OK) 
            {
                purchasedDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                
                if(purchasedDataList.size() > 0)
                {
                	haveValidUnfulfilledPurchase = true;
                }
            }
        	
            // get the response code
            response = buyIntentBundle.getInt("RESPONSE_CODE", -1);
            
            // see if we have any unfulfilled purchases or the response indicates we do
            if(response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED || haveValidUnfulfilledPurchase)
            {
                // we have unfulfilled purchases, so send those to get consumed first
                // then when that callback happens, we'll redo the getBuyIntent() code
                Boolean successfulUnfulfilledPurchase = false;
            	
                // Example: owned items are the requested SKU and another SKU X. X is consumed in
                // the background, and the requested SKU goes through ConsumePurchaseThenBuy, which
                // retries this method after consuming it, so no buy intent is launched now. If no
                // owned entry matches, the buy intent from this call is launched at once.
                for(String purchaseData : (ArrayList<String>)purchasedDataList)
                {
                	try
                	{
	                	JSONObject jo = new JSONObject(purchaseData);
	                	String productId = jo.getString("productId");
	                	// The value kept as developerPayload is the purchase token, which is what
	                	// consumePurchase takes.
	                	String developerPayload = jo.getString("purchaseToken");
	                	
	                	if(productId.equals(sku))
	                	{
	                        // Runs on a new thread and calls InitiatePurchase again, so the
	                        // purchase UI comes from that later call.
	                        ConsumePurchaseThenBuy(developerPayload, sku, nonce);
	                		successfulUnfulfilledPurchase = true;
	                	}
	                	else
	                	{
	                		ConsumePurchase(developerPayload);
	                	}
                	}
                	catch(Exception e)
                	{
                		Log.e(TAG, "Exception thrown trying to parse purchase data");
                    	
                        // A malformed entry is skipped so the remaining entries are still
                        // consumed.
                        continue;
                	}
                }
                
                if(!successfulUnfulfilledPurchase)
                {
                	// none of them was this product, so it can be bought now
                	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                	// With no PendingIntent in the bundle there is nothing to launch, so failure
                	// is reported instead.
                	if(pendingIntent == null)
                	{
                		PurchaseResult(s_skuId, false, null, null);
                	}
                	else
                	{
                		// The result comes back through the activity's onActivityResult with
                		// PURCHASE_REQUEST_CODE.
                		s_activity.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
                	}
                }
            }
            else
            {
	            // ok, we didn't have unfulfilled purchases, so handle the display buy intent
	            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	            // Reached when nothing is owned and the response code is not 7; the UI result
	            // arrives with PURCHASE_REQUEST_CODE.
	            s_activity.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
            }
        }
        catch(Exception e)
        {
        	Log.e(TAG, "Exception thrown: " + e.toString());
        	
        	PurchaseResult(s_skuId, false, null, null);
        	
        	return false;
        }
           
        return true;
    }
    
    /**
     * Consumes the token passed as sku. On OK or ITEM_NOT_OWNED it retries InitiatePurchase for
     * itemId; any other code or an exception reports failure for itemId. If the preconditions
     * fail, nothing is reported.
     */
    private static void ConsumePurchaseThenBuy(final String sku, final String itemId, final String nonce)
    {
        if(s_instance == null || s_instance.m_service == null || s_activity == null)
        {
        	Log.e(TAG,"Instance or service or activity is null");
        }
        else
        {
	    	// The remote consume and the retry run on a new thread, not the caller's.
	    	new Thread(new Runnable()
	    	{
	        	public void run()
	        	{
	        		// there was an existing purchase, consume it
	        		try
	        		{
	        			int response = s_instance.m_service.consumePurchase(3, s_activity.getPackageName(), sku);
	        			
	        			// see if we were able to consume the purchase or if the error was that it was already consumed
	        			if(response == BILLING_RESPONSE_RESULT_OK || response == BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED)
	        			{
	        				// so now we can go ahead and make the purchase
	        				InitiatePurchase(itemId, nonce);
	        			}
	        			else
	        			{
	        				PurchaseResult(itemId, false, null, null);
	        			}
	        		}
	        		catch(Exception e)
	        		{
	        			Log.e(TAG,"Exception thrown trying to consume: " + e.toString());
	        			PurchaseResult(itemId, false, null, null);
	        		}
	        	}
	    	}).start();
        }
    }
	
    /**
     * Consumes the given token without waiting for a result; the response code is ignored and
     * exceptions are only logged, so nothing reaches the game.
     */
    private static void ConsumePurchase(final String sku)
    {
        if(s_instance == null || s_instance.m_service == null || s_activity == null)
        {
        	Log.e(TAG,"Instance or service or activity is null");
        }
        else
        {
        	new Thread(new Runnable()
	    	{
	    		public void run()
	    		{
    	    		try
	    			{
	    				s_instance.m_service.consumePurchase(3, s_activity.getPackageName(), sku);
	    			}
	    			catch(Exception e)
	    			{
	    				Log.d(TAG,"Exception thrown trying to consume: " + e.toString());
	    			}
	    		}
    		}).start();
        }
    }
    
    /*
     * Called when the Google Payments system is finished with their UI and the
     * view is returned to the game
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// Results for other request codes are ignored, so the activity can forward every result
		// here.
		if(requestCode == PURCHASE_REQUEST_CODE)
		{
			String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
			
			// Starts as the remembered SKU and is replaced by the productId from the purchase data
			// once that parses.
			String sku = s_skuId;
			
			if(purchaseData == null)
			{
				PurchaseResult(sku, false, null, null);
			}
			else
			{
				int state;
				String developerPayload;
				
				try
				{
					JSONObject jo = new JSONObject(purchaseData);
					sku = jo.getString("productId");
					state = jo.getInt("purchaseState");
					developerPayload = jo.getString("purchaseToken");
				}
				catch(Exception e)
				{
					Log.e(TAG, "Exception thrown and handled trying to parse data: " + e.toString());
					
					// If parsing failed on a later field, sku may already hold the parsed
					// productId.
					PurchaseResult(sku, false, null, null);
					
					return;
				}
	            
	            // purchase state 1 means the purchase was cancelled
	            if(resultCode == Activity.RESULT_OK && state != 1)
	    		{
	                // Success needs both RESULT_OK and a purchaseState other than 1. The token is
	                // passed to the game as developerPayload and then consumed, so the item can be
	                // bought again.
	                PurchaseResult(sku, true, dataSignature, developerPayload);
	                
					ConsumePurchase(developerPayload);
	    		}
	            else
	            {
	            	PurchaseResult(sku, false, null, null);
	            }
			}
		}
    }
    
    public static void PurchaseResult(String sku, boolean success, String signature, String developerPayload)
    {
    	// forward package string back to game code
    	synchronized(NativeGameLib.GetSyncObj())
		{
			// Holding the lock shared with native game code keeps callbacks from the UI thread and
			// from background threads from running at the same time.
			PurchaseResultNative(sku, success, signature, developerPayload);
		}
    }

	private static native void PurchaseResultNative(String sku, boolean success, String signature, String developerPayload);
	
    public static void GetDisplayCost(final String providerSku)
    {
    	// A null SKU or a missing instance gets an empty price at once, on the caller's thread;
    	// otherwise the query and its answer happen on a new thread.
    	if(providerSku == null || s_instance == null)
    	{
    		GotDisplayCost(providerSku, "");
    		return;
    	}
    	
    	new Thread(new Runnable ()
    	{
    		public void run()
    		{
    			s_instance.RequestDisplayCostFromGoogle(providerSku);
    		}
    	}).start();
    }
    
    /**
     * Each failure path answers with an empty price for the requested SKU.
     */
    private void RequestDisplayCostFromGoogle(String providerSku)
    {
        if(m_service == null)
        {
        	Log.e(TAG,"Billing service is null");
        	
        	GotDisplayCost(providerSku, "");
        	return;
        }
        else if(s_activity == null)
        {
        	Log.e(TAG,"Activity is null");
        	
        	GotDisplayCost(providerSku, "");
        	return;
        }
        else if(!IsBillingSupported())
        {
         	GotDisplayCost(providerSku, "");
        	return;
        }
        
        try
        {
	    	ArrayList<String> skuList = new ArrayList<String>();
	    	skuList.add(providerSku);
	    	
			Bundle querySkus = new Bundle();
		    querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		    Bundle skuDetails = m_service.getSkuDetails(3, s_activity.getPackageName(), ITEM_TYPE_INAPP, querySkus);

		    // A bundle without the details list counts as failure, whether or not its response
		    // code is OK.
		    if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST))
		    {
		        int response = skuDetails.getInt("RESPONSE_CODE", -1);
		        
		        if (response != BILLING_RESPONSE_RESULT_OK)
		        {
		            Log.e(TAG,"getSkuDetails() failed. Response code:" + response);
		            GotDisplayCost(providerSku, "");
		            return;
		        }
		        else
		        {
		            Log.e(TAG,"getSkuDetails() returned a bundle with neither an error nor a detail list.");
		            GotDisplayCost(providerSku, "");
		            return;
		        }
		    }
		    
			ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
		    // Only the first entry is reported, with the productId and price from its JSON; an
		    // empty list falls through to the empty-price answer below.
		    for (String thisResponse : responseList)
		    {
				JSONObject object = new JSONObject(thisResponse);
				
	            GotDisplayCost(object.getString("productId"), object.getString("price"));
	            return;
		    }
		    
		    GotDisplayCost(providerSku, "");
		    return;
        }
	    catch (RemoteException e)
	    {
	        Log.e(TAG,"Remote exception while refreshing inventory: " + e);
	    }
	    catch (JSONException e)
	    {
	        Log.e(TAG,"Error parsing JSON response while refreshing inventory: " + e);
	    }
	    catch (Exception e)
	    {
		    Log.e(TAG,"Some exception was thrown (and has been handled): " + e);
	    }
    
	    // Reached after any caught exception.
	    GotDisplayCost(providerSku, "");
	    return;
    }
    
    /**
     * Uses the same lock as PurchaseResult.
     */
    public static void GotDisplayCost(String sku, String price)
    {
    	// forward package string back to game code
    	synchronized(NativeGameLib.GetSyncObj())
		{
			GotDisplayCostNative(sku, price);
		}
    }

	private static native void GotDisplayCostNative(String sku, String price);
}

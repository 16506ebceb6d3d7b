// Stand-in for the Google Play store's billing service (never takes payment): sells from the product list it is given.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String EXTRA_SKU = "com.android.vending.billing.SKU";

    private final Map<String, String> m_prices = new LinkedHashMap<String, String>();
    // purchase token -> purchase data
    private final Map<String, String> m_owned = new LinkedHashMap<String, String>();
    private int m_orders = 0;

    private final IInAppBillingService.Stub m_binder = new IInAppBillingService.Stub()
    {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type)
        {
            // Only API version 3 with in-app items is accepted here; Google Play also answers OK
            // for the subs type.
            if (apiVersion == 3 && ITEM_TYPE_INAPP.equals(type))
            {
                return BILLING_RESPONSE_RESULT_OK;
            }
            return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
        {
            Bundle result = new Bundle();
            ArrayList<String> asked = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (apiVersion != 3 || !ITEM_TYPE_INAPP.equals(type) || asked == null)
            {
                result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
                return result;
            }
            ArrayList<String> details = new ArrayList<String>();
            synchronized (InAppBillingService.this)
            {
                for (String sku : asked)
                {
                    String price = m_prices.get(sku);
                    if (price == null)
                    {
                        continue;
                    }
                    try
                    {
                        JSONObject item = new JSONObject();
                        item.put("productId", sku);
                        item.put("type", ITEM_TYPE_INAPP);
                        item.put("price", price);
                        // The title is just the sku here, with no description; Google Play returns
                        // the product's own title and description.
                        item.put("title", sku);
                        details.add(item.toString());
                    }
                    catch (JSONException e)
                    {
                        throw new IllegalStateException(e);
                    }
                }
            }
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
        {
            Bundle result = new Bundle();
            if (apiVersion != 3 || !ITEM_TYPE_INAPP.equals(type))
            {
                result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
                return result;
            }
            synchronized (InAppBillingService.this)
            {
                if (!m_prices.containsKey(sku))
                {
                    result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
                    return result;
                }
                if (ownedTokenFor(sku) != null)
                {
                    result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
                    return result;
                }
            }
            // The package name and developer payload are ignored here, so the purchase data never
            // carries the payload as Google Play's does.
            Intent screen = new Intent(InAppBillingService.this, PurchaseActivity.class);
            screen.putExtra(EXTRA_SKU, sku);
            PendingIntent buyIntent = PendingIntent.getActivity(InAppBillingService.this, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            result.putParcelable("BUY_INTENT", buyIntent);
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
        {
            Bundle result = new Bundle();
            if (apiVersion != 3 || !ITEM_TYPE_INAPP.equals(type))
            {
                result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
                return result;
            }
            synchronized (InAppBillingService.this)
            {
                // Only the data list is returned, and the continuation token argument is ignored;
                // Google Play also returns INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST.
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(m_owned.values()));
            }
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
        {
            if (apiVersion != 3)
            {
                return BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
            }
            synchronized (InAppBillingService.this)
            {
                return m_owned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
            }
        }
    };

    public synchronized void setProduct(String sku, String price)
    {
        m_prices.put(sku, price);
    }

    public synchronized void setProducts(Map<String, String> skuToPrice)
    {
        m_prices.putAll(skuToPrice);
    }

    /** Makes sku owned, as a purchase made elsewhere would; returns its purchase token. */
    public synchronized String grantPurchase(String sku)
    {
        if (!m_prices.containsKey(sku))
        {
            throw new IllegalArgumentException("not a product: " + sku);
        }
        String token = UUID.randomUUID().toString();
        try
        {
            JSONObject data = new JSONObject();
            data.put("orderId", "order." + (++m_orders));
            data.put("productId", sku);
            data.put("purchaseToken", token);
            data.put("purchaseState", 0);
            m_owned.put(token, data.toString());
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        return token;
    }

    private String ownedTokenFor(String sku)
    {
        for (Map.Entry<String, String> entry : m_owned.entrySet())
        {
            try
            {
                if (sku.equals(new JSONObject(entry.getValue()).getString("productId")))
                {
                    return entry.getKey();
                }
            }
            catch (JSONException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return m_binder;
    }
}

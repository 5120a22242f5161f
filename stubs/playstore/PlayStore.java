// Stand-in for the Play Store app's in-app billing service (package com.android.vending), which this device lacks: the
// Binder that the Play Billing library binds to (action com.android.vending.billing.InAppBillingService.BIND),
// answering the calls that billing 4.0.0 makes for the app: billing supported (inapp, subs), product details from the
// store's catalog, the user's owned purchases, a buy and an acknowledgement. The user doesn't pay: every buy ends
// canceled by the user. Owned purchases come only from a test's own call (addPurchase); the catalog is filled as the
// store's console would (addProduct). Transaction codes, arguments and Bundle keys are those of the library's service proxy.
package playstore;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStore extends Binder {
    public static final String PACKAGE = "com.android.vending";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    private static final int IS_BILLING_SUPPORTED = 1;
    private static final int GET_BUY_INTENT_EXTRA_PARAMS = 8;
    private static final int GET_PURCHASES_EXTRA_PARAMS = 11;
    private static final int GET_SKU_DETAILS_EXTRA_PARAMS = 901;
    private static final int ACKNOWLEDGE_PURCHASE = 902;

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    /** Product id -> its details, as the library reads them (JSON). */
    private final Map<String, Map<String, Object>> catalog = new LinkedHashMap<>();
    /** Purchase token -> the purchase, as the library reads it (JSON). */
    private final Map<String, Map<String, Object>> purchases = new LinkedHashMap<>();

    /** A product of the store's catalog; PRICE is a decimal amount in CURRENCY (ISO 4217). */
    public synchronized void addProduct(String id, String type, String price, String currency, String title, String description) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currency));
        BigDecimal amount = new BigDecimal(price);
        catalog.put(id, Map.of("productId", id, "type", type, "price", format.format(amount),
                "price_amount_micros", amount.movePointRight(6).longValueExact(), "price_currency_code", currency,
                "title", title, "description", description));
    }

    /** The user owns the catalog's product ID in the app PACKAGENAME, not acknowledged yet. */
    public synchronized void addPurchase(String packageName, String id) {
        if (!catalog.containsKey(id)) throw new IllegalArgumentException("not in the catalog: " + id);
        String token = UUID.randomUUID().toString();
        purchases.put(token, new HashMap<>(Map.of("orderId", "GPA." + token, "packageName", packageName, "productId", id,
                "purchaseTime", System.currentTimeMillis(), "purchaseState", 0, "purchaseToken", token, "acknowledged", false)));
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != IS_BILLING_SUPPORTED && code != GET_SKU_DETAILS_EXTRA_PARAMS && code != GET_PURCHASES_EXTRA_PARAMS
                && code != GET_BUY_INTENT_EXTRA_PARAMS && code != ACKNOWLEDGE_PURCHASE) return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // the API version the library asks for
        String packageName = data.readString();
        reply.writeNoException();
        Bundle answer = new Bundle();
        switch (code) {
            case IS_BILLING_SUPPORTED:
                String type = data.readString();
                reply.writeInt("inapp".equals(type) || "subs".equals(type) ? OK : BILLING_UNAVAILABLE);
                return true;
            case GET_SKU_DETAILS_EXTRA_PARAMS:
                answer.putStringArrayList("DETAILS_LIST", details(data.readString(), data.readTypedObject(Bundle.CREATOR)));
                answer.putInt("RESPONSE_CODE", OK);
                break;
            case GET_PURCHASES_EXTRA_PARAMS:
                owned(packageName, data.readString(), answer);
                answer.putInt("RESPONSE_CODE", OK);
                break;
            case GET_BUY_INTENT_EXTRA_PARAMS:
                answer.putInt("RESPONSE_CODE", USER_CANCELED);
                answer.putString("DEBUG_MESSAGE", "The user canceled the purchase of " + data.readString() + ".");
                break;
            case ACKNOWLEDGE_PURCHASE:
                Map<String, Object> purchase = purchases.get(data.readString());
                boolean known = purchase != null && packageName.equals(purchase.get("packageName"));
                if (known) purchase.put("acknowledged", true);
                answer.putInt("RESPONSE_CODE", known ? OK : ITEM_NOT_OWNED);
                break;
        }
        reply.writeTypedObject(answer, 0);
        return true;
    }

    /** The details of the asked products of this type that are in the catalog. */
    private ArrayList<String> details(String type, Bundle asked) {
        ArrayList<String> found = new ArrayList<>();
        for (String id : asked.getStringArrayList("ITEM_ID_LIST")) {
            Map<String, Object> product = catalog.get(id);
            if (product != null && type.equals(product.get("type"))) found.add(new JSONObject(product).toString());
        }
        return found;
    }

    /** The purchases of this type that the user owns in the app. */
    private void owned(String packageName, String type, Bundle answer) {
        ArrayList<String> ids = new ArrayList<>(), json = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map<String, Object> purchase : purchases.values()) {
            String id = (String) purchase.get("productId");
            if (!packageName.equals(purchase.get("packageName")) || !type.equals(catalog.get(id).get("type"))) continue;
            ids.add(id);
            json.add(new JSONObject(purchase).toString());
            signatures.add("");
        }
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ids);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", json);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
    }
}

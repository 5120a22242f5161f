/*
 * Connects to the Play Billing service when an observed lifecycle is created, and ends the
 * connection when that lifecycle is destroyed. Once setup reports OK, it requests details for the
 * "pro" in-app SKU and queries owned purchases of both SKU types. Purchase lists come from those
 * queries or from onPurchasesUpdated. Each list is grouped by SKU type and passed through
 * processPurchases, which acknowledges unacknowledged purchases, hands the list to PurchaseHandler
 * and posts it to purchases and purchaseUpdates. SKU detail responses are posted on skuDetails as
 * a map keyed by SKU. create must run before any query, acknowledge or launchBillingFlow call,
 * because billingClient is only assigned there.
 */
package com.calrilia.eartraining.inappbilling;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import app.analytics.Analytics;
import app.billing.LiveEvent;
import app.billing.SkuNormalizer;
import app.settings.PremiumPrefs;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the billing client, sets the listeners and delegates the processing of purchases
 * to {@link PurchaseHandler}. Offers the purchase and SKU details queries and publishes the results.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, SkuDetailsResponseListener,
                                               BillingClientStateListener {

    /**
     * Log tag shared by every message in this class, including those logged from the anonymous
     * listeners.
     */
    private static final String TAG = "BillingLifecycle";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile BillingClientLifecycle instance;
    /**
     * Context for building the billing client, and the context passed to PurchaseHandler for
     * preferences and database access.
     */
    private Application application;

    /**
     * Null until create runs; a new client replaces it on every ON_CREATE of an observed
     * lifecycle.
     */
    private BillingClient billingClient;
    /**
     * The purchase event is observable.
     */
    public LiveEvent purchases = new LiveEvent();
    /**
     * Receives the same purchase lists as purchases.
     */
    public MutableLiveData<List<Purchase>> purchaseUpdates = new MutableLiveData<>();
    /**
     * SKU details keyed by SKU string; a null list from the library is posted as an empty map.
     */
    public MutableLiveData<Map<String, SkuDetails>> skuDetails = new MutableLiveData<>();

    /**
     * Only getInstance calls this, so at most one instance exists per process.
     */
    private BillingClientLifecycle(Application application) {
        this.application = application;
        // Hier wird das Query nicht gestartet

    }

    /**
     * Static bridge used by the anonymous query listeners in queryPurchases; the list may be null,
     * which processPurchases accepts.
     */
    static void forwardPurchases(BillingClientLifecycle billingClientLifecycle, List<Purchase> purchases, String skuType) {
        billingClientLifecycle.processPurchases(purchases, skuType);
    }

    /**
     * Issues one asynchronous acknowledgement per unacknowledged purchase; already acknowledged
     * purchases are skipped, so repeated queries do not re-acknowledge them.
     */
    private void acknowledgeNewPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (!purchase.isAcknowledged()) {
                String purchaseToken = purchase.getPurchaseToken();
                acknowledgePurchase(purchaseToken);
            }
        }
    }

    /**
     * Double-checked locking: the application argument is used only by the first call, and later
     * calls return the existing instance whatever they pass.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle(application);
                }
            }
        }
        return instance;
    }

    /**
     * Always returns false, so every purchase list gets processed.
     */
    private boolean hasChanged(List<Purchase> purchaseList) {
        return false;
    }

    /**
     * Acknowledges, stores and publishes the given purchases.
     */
    private void processPurchases(List<Purchase> purchaseList, String skuType) {
        if (null != purchaseList) {
            Log.d(TAG, "processPurchases [skuType=" + skuType + "]: " + purchaseList.size() + " purchase(s)");
        } else {
            Log.d(TAG, "processPurchases[skuType=" + skuType + "]: with no purchases");
        }

        if (hasChanged(purchaseList)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed");
            return;
        }
        // A null list skips acknowledging and local processing, but null is still posted to both
        // observers below.
        if (null != purchaseList) {
            acknowledgeNewPurchases(purchaseList);
            // updateLocalState writes the premium flags synchronously on this thread before the
            // post below, so observers that read PremiumPrefs see the new state; the database sync
            // is only queued.
            PurchaseHandler.updateLocalState(application, purchaseList, skuType);
            PurchaseHandler.processPurchasesAsync(application, purchaseList, skuType);
        }

        // postValue hands delivery to the main thread, so this method can run on a billing
        // callback thread.
        purchases.postValue(purchaseList);
        purchaseUpdates.postValue(purchaseList);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        // enablePendingPurchases is set before build; the library rejects building a client
        // without it.
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // A freshly built client is not ready, so a connection normally starts; setup continues in
        // onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            // onBillingSetup.. callback starts already querySkuDetails
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // Ends the connection only if it is ready; a client that never finished setup is left as
        // it is.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // If BillingClient was unable to be properly set up, it's possible that
            // developer has already ended the connection, so call billingClient.endConnection()
            // only if the connection is successful.
            billingClient.endConnection();
        }
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // With no result there is no code to act on, so the purchase list is ignored.
        if (null == billingResult) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        Integer responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        Log.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (null == list) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    break;
                }
                // Purchases are grouped by the type of their first SKU. For example, a purchase
                // whose first SKU SkuNormalizer maps to "subs" goes to purchasesSubs and is
                // processed under "subs". A purchase with no SKUs is dropped, and an unknown type
                // is reported to analytics.
                List<Purchase> purchasesInapp = new ArrayList<>();
                List<Purchase> purchasesSubs = new ArrayList<>();
                for (Purchase purchase : list) {
                    if (purchase.getSkus().size() > 0) {
                        if (SkuNormalizer.getSkuType(purchase.getSkus().get(0)).equals("inapp")) {
                            purchasesInapp.add(purchase);
                        } else if (SkuNormalizer.getSkuType(purchase.getSkus().get(0)).equals("subs")) {
                            purchasesSubs.add(purchase);
                        } else {
                            Analytics.getInstance(application.getApplicationContext()).logException(
                                    new Exception("onPurchasesUpdated unknown purchase"));
                        }
                    }
                }

                // Empty groups are not processed, so an update that holds only in-app purchases
                // leaves the subscription flags as they were.
                if (purchasesInapp.size() > 0) processPurchases(purchasesInapp, "inapp");
                if (purchasesSubs.size() > 0) processPurchases(purchasesSubs, "subs");
                break;
            // Canceled, owned-item and configuration results only log; no state is changed.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.d(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.d(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.d(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys.");
                break;
            default:
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // Queries are issued only after a successful setup; other codes just log.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            querySkuDetails();
            queryPurchases();
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult,
                                     List<SkuDetails> list) {
        if (null == billingResult) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            // If two details share a SKU, the later one replaces the earlier one in the map.
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (list == null) {
                    Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list");
                    // An empty map instead of null, so observers can look up keys without a null
                    // check on the map.
                    skuDetails.postValue(Collections.emptyMap());  // statt null map.
                } else {
                    Map<String, SkuDetails> newSkuDetailsListLD = new HashMap<>();
                    for (SkuDetails skuDetails1 : list) {
                        String sku = skuDetails1.getSku();
                        newSkuDetailsListLD.put(sku, skuDetails1);
                    }
                    skuDetails.postValue(newSkuDetailsListLD);
                    Log.i(TAG, "onSkuDetailsResponse: count " + newSkuDetailsListLD.size());
                }
                break;
            // Error codes are logged but nothing is posted, so observers keep the last value they
            // received.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /**
     * Needs billingClient from create. The response is only logged, and a failed acknowledgement
     * is not retried here.
     */
    public void acknowledgePurchase(String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase");

        AcknowledgePurchaseParams params = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(TAG, "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Returns the library's response code. Purchase results arrive later through
     * onPurchasesUpdated, and sku is used only in the log.
     */
    public int launchBillingFlow(Activity activity, String sku, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow: sku: " + sku);
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);  // hier wird geöffnet
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // The start time is recorded whatever the response code; PurchaseHandler uses it to mark
        // entries inserted within the following hour as local.
        PremiumPrefs.setPurchaseFlowStarted(activity, System.currentTimeMillis());
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        return responseCode;
    }

    /**
     * Query Google Play Billing für INAPP and SUBSCRIPTIONS und verteilt die Resultate
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, "queryPurchases");

        // The in-app and subscription queries run independently, and their callbacks may arrive in
        // either order. Each forwards its list with its type even when the code is not OK.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "onQueryPurchasesResponse nok responseCode " + billingResult.getResponseCode());
                }
                forwardPurchases(BillingClientLifecycle.this, list, "inapp");
            }
        });

        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "onQueryPurchasesResponse nok responseCode " + billingResult.getResponseCode());
                }
                forwardPurchases(BillingClientLifecycle.this, list, "subs");
            }
        });
    }

    /**
     * Query Google Play Billing for the details of the available in-app SKUs.
     */
    public void querySkuDetails() {
        Log.d(TAG, "querySkuDetails");

        // Only the "pro" SKU is requested, so skuDetails never holds subscription details from
        // this query.
        List<String> skuList = new ArrayList<>();
        skuList.add("pro");

        SkuDetailsParams params = SkuDetailsParams
                .newBuilder()
                .setType("inapp")
                .setSkusList(skuList)
                .build();

        Log.i(TAG, "querySkuDetailsAsync");
        // Results arrive in onSkuDetailsResponse, since this object is the listener.
        billingClient.querySkuDetailsAsync(params, this);
    }
}

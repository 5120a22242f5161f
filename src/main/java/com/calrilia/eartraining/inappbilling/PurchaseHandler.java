/*
 * Keeps local premium flags and a stored table of purchase entries in step with the purchase lists
 * coming from the billing lifecycle. updateLocalState runs on the caller's thread and sets one
 * preference flag per known SKU for the given type. processPurchasesAsync queues a sync on a
 * single worker thread. The sync reactivates or inserts entries for reported purchase tokens and
 * deactivates stored entries of the same type whose tokens were not reported. The single worker
 * plus the class lock keep syncs from overlapping.
 */
package com.calrilia.eartraining.inappbilling;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import app.analytics.Analytics;
import app.purchase.PurchaseEntry;
import app.settings.PremiumPrefs;

import com.android.billingclient.api.Purchase;
import com.calrilia.eartraining.inappbilling.billingdb.BillingDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Die Klasse verwendet den BillingDatabase Layer für alle Zugriffe auf den Billing State
 */

public abstract class PurchaseHandler {
    /**
     * One worker thread, so queued syncs run one at a time in submission order.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Syncs the stored purchase entries with the purchases reported for the given sku type.
     */
    private static void processPurchaseAsync(Context context, String skuLabel, List<Purchase> purchasesList) {
        synchronized (PurchaseHandler.class) {

            // Read once per run; entries inserted below are not added to this snapshot, while
            // reactivations change its objects in place, so the deactivation pass sees them as
            // active.
            List<PurchaseEntry> purchaseEntriesFromDatabase = BillingDatabase.getInstance(context).purchaseDao().getPurchaseEntries();
            Log.d("BillingClientMyHandler", "processPurchaseAsync START skuType=" + skuLabel +
                    " originalDBPurchaseEntries.size=" + purchaseEntriesFromDatabase.size());

            // Reactivate known purchases and add new purchase entries
            for (Purchase p : purchasesList) {
                String purchaseToken = p.getPurchaseToken();
                ArrayList<String> skus = p.getSkus();
                for (String sku : skus) {
                    // Matching is by token, not SKU, so every SKU of a purchase whose token is
                    // stored counts as already present. A new token with two SKUs reaches
                    // insertOrUpdate once per SKU, because the snapshot does not see the first
                    // insert.
                    boolean alreadyInDB = false;
                    int logReactivatedPurchaseEntryCount = 0;

                    for (PurchaseEntry pea : purchaseEntriesFromDatabase) {
                        if (pea.purchaseToken.equals(purchaseToken)) {
                            if (!pea.isActive) {
                                pea.isActive = true;
                                BillingDatabase.getInstance(context).purchaseDao().insertOrUpdate(pea);  // update record
                                logReactivatedPurchaseEntryCount++;
                            }
                            alreadyInDB = true;
                        }
                    }
                    if (!alreadyInDB) {
                        PurchaseEntry purchaseEntry = new PurchaseEntry();
                        purchaseEntry.purchaseToken = purchaseToken;
                        purchaseEntry.isActive = true;
                        purchaseEntry.orderId = p.getOrderId();
                        purchaseEntry.purchaseTime = p.getPurchaseTime();
                        purchaseEntry.sku = sku;
                        Log.d("BillingClientMyHandler", "Inserting new PurchaseEntry");
                        // A stored value of zero means no purchase flow was recorded. For example,
                        // a flow started 20 minutes ago gives 1,200,000 ms, which is under
                        // 3,600,000, so the entry is marked local.
                        if (PremiumPrefs.getPurchaseFlowStarted(context) > 0) {
                            long purchaseFlowStartedMillisBeforeNow = System.currentTimeMillis() - PremiumPrefs.getPurchaseFlowStarted(context);
                            // a purchase flow started within the last hour marks the entry as local
                            if (purchaseFlowStartedMillisBeforeNow < DateUtils.HOUR_IN_MILLIS) {
                                purchaseEntry.isLocal = true;
                            }
                            Log.d("BillingClientMyHandler", "purchaseFlowStartedMillisBeforeNow=" + purchaseFlowStartedMillisBeforeNow + " purchaseEntry.isLocal=" + purchaseEntry.isLocal);
                        }
                        BillingDatabase.getInstance(context).purchaseDao().insertOrUpdate(purchaseEntry);
                    }
                    Log.d("BillingClientMyHandler", "sku=" + sku +
                            " alreadyInDB=" + alreadyInDB +
                            " logReactivatedPurchaseEntryCount=" + logReactivatedPurchaseEntryCount +
                            " orderId=" + p.getOrderId() + " token=" + purchaseToken);
                }
            }

            // Deactivate the purchase entries that has NOT been passed
            for (PurchaseEntry pea : purchaseEntriesFromDatabase) {
                // Only entries whose label matches this run's type are considered, so an in-app
                // list never deactivates subscription entries.
                if (!pea.getSkuLabel().equals(skuLabel))
                    continue;
                boolean deactivate = true;
                // iterate over the newly passed purchases of the same google skuLabel
                for (Purchase pp : purchasesList) {
                    if (pea.purchaseToken.equals(pp.getPurchaseToken()))
                        deactivate = false;
                }

                // Writes only when the state actually changes, so repeated identical lists cause
                // no updates here.
                if (deactivate && pea.isActive) { // only if db purchase isActive
                    pea.isActive = false;
                    BillingDatabase.getInstance(context).purchaseDao().insertOrUpdate(pea);  // update record
                    Log.d("BillingClientMyHandler", "deactivated purchase in DB");
                }
            }

            Log.d("BillingClientMyHandler", "processPurchaseAsync END");

            // The count comes from the snapshot taken before inserts. More than two stored entries
            // sends an analytics report of sku,orderId pairs, cut to 100 characters.
            if (purchaseEntriesFromDatabase.size() > 2) {
                String changes = "";
                for (PurchaseEntry pea : purchaseEntriesFromDatabase) {
                    changes += pea.sku + "," + pea.orderId + "|";
                }
                // Limit max text size
                if (changes.length() > 100)
                    changes = changes.substring(0, 100);
                Analytics.getInstance(context).logException(new Exception("Billing - purchaseEntries.size=" +
                        purchaseEntriesFromDatabase.size() + " : " + changes));
            }
        }
    }

    /**
     * The list is captured as passed, and the work runs later on the worker thread.
     */
    static void processPurchasesAsync(Context context, List<Purchase> purchases, String skuType) {
        executor.execute(() -> processPurchaseAsync(context, skuType, purchases));
    }

    /**
     * The list must not be null. Only the flags for the given type are written, each true if any
     * purchase carries that SKU and false otherwise. For example, a "subs" list holding only
     * "premium_monthly_2_49" sets monthly to true, both yearly flags to false, and leaves the
     * in-app flag alone. Unknown SKUs are ignored.
     */
    static void updateLocalState(Context context, List<Purchase> purchases, String skuType) {
        logState(context, "updateLocalState START purchasesList.size=" + purchases.size() + " skuType=" + skuType);

        boolean proFlag = false;
        boolean premiumYearlyFlag = false;
        boolean premiumYearlyFlagEuro10 = false;
        boolean premiumMonthlyFlag = false;
        for (Purchase purchase : purchases) {
            for (String sku : purchase.getSkus()) {
                switch (sku) {
                    case "pro":
                        proFlag = true;
                        break;
                    case "premium_yearly_17_00":
                        premiumYearlyFlag = true;
                        break;
                    case "premium_yearly_10_00":
                        premiumYearlyFlagEuro10 = true;
                        break;
                    case "premium_monthly_2_49":
                        premiumMonthlyFlag = true;
                }
            }
        }
        if ("inapp".equals(skuType)) {
            PremiumPrefs.setStoredFlag(context, "KEY_PREMIUM_UPGRADE_STATUS", proFlag);
        } else if ("subs".equals(skuType)) {
            PremiumPrefs.setStoredFlag(context, "KEY_PREMIUM_UPGRADE_STATUS_YEARLY", premiumYearlyFlag);
            PremiumPrefs.setStoredFlag(context, "KEY_PREMIUM_UPGRADE_STATUS_YEARLY_10_00", premiumYearlyFlagEuro10);
            PremiumPrefs.setStoredFlag(context, "KEY_PREMIUM_UPGRADE_STATUS_MONTHLY", premiumMonthlyFlag);
        }
        logState(context, "updateLocalState END");
    }

    private static void logState(Context context, String msg) {
    }
}

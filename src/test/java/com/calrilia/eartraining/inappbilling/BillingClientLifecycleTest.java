package com.calrilia.eartraining.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.calrilia.eartraining.TestApp;
import com.calrilia.eartraining.inappbilling.billingdb.BillingDatabase;
import com.calrilia.eartrainingpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.purchase.PurchaseEntry;
import app.settings.PremiumPrefs;

/**
 * Each test starts from fresh singletons and closes the database on PurchaseHandler's executor, so
 * no state or open connection carries over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingClientLifecycleTest {

    private Application app;
    private BillingClientLifecycle billing;

    @Before
    public void setUp() throws Exception {
        // Cleared before getInstance, or a lifecycle and database left by an earlier test in the
        // same JVM would be reused.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        billing = BillingClientLifecycle.getInstance(app);
        billing.create(); // ON_CREATE: real Play Billing client, which finds no store here
        // Runs whatever create() posted to the main thread before any test step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // Closed on the thread that writes the log, and awaited, so closing cannot overlap a
        // pending write; the reset then lets the next test reopen it.
        PurchaseHandler.executor.submit(() -> BillingDatabase.getInstance(app).close()).get();
        resetSingletons();
    }

    @Test
    public void purchaseDeliveredThroughLifecycleSetsPremiumAndIsLogged() throws Exception {
        assertFalse(PremiumPrefs.isPremium(app));
        // The upgrade banner must show while the user is free, so the GONE check below proves a
        // change.
        assertEquals(View.VISIBLE, TestApp.start().findViewById(R.id.upgradeLayout).getVisibility());

        deliver(purchase("pro", "token-1"));

        assertTrue(PremiumPrefs.isPremium(app));
        List<PurchaseEntry> log = purchaseLog(app);
        assertEquals(1, log.size());
        assertEquals("pro", log.get(0).sku);
        assertEquals("token-1", log.get(0).purchaseToken);
        assertEquals("GPA.token-1", log.get(0).orderId);
        assertTrue(log.get(0).isActive);
        assertEquals(View.GONE, TestApp.start().findViewById(R.id.upgradeLayout).getVisibility());
    }

    @Test
    public void purchaseNoLongerReportedIsDeactivatedInLog() throws Exception {
        // The second delivery reports only token-2, so token-1 is no longer among the reported
        // purchases.
        deliver(purchase("pro", "token-1"));
        deliver(purchase("pro", "token-2"));

        Map<String, Boolean> activeByToken = new HashMap<>();
        for (PurchaseEntry entry : purchaseLog(app)) activeByToken.put(entry.purchaseToken, entry.isActive);
        assertEquals(Boolean.FALSE, activeByToken.get("token-1"));
        assertEquals(Boolean.TRUE, activeByToken.get("token-2"));
    }

    private void deliver(Purchase purchase) throws Exception {
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        // Waiting on a no-op task relies on the executor running tasks in order, so work queued by
        // onPurchasesUpdated finishes first; the idle then runs what it posted back.
        PurchaseHandler.executor.submit(() -> { }).get(); // purchase log written
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The purchase log as PurchaseHandler's thread has written it so far. */
    static List<PurchaseEntry> purchaseLog(Application app) {
        try {
            // Read through the same executor, so the query sees every write queued before it and
            // stays off the main thread.
            return PurchaseHandler.executor.submit(
                    () -> BillingDatabase.getInstance(app).purchaseDao().getPurchaseEntries()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Purchase purchase(String sku, String token) throws Exception {
        // The order id is "GPA." plus the token, which the log check on orderId depends on.
        String json = "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.calrilia.eartrainingpro\","
                + "\"productId\":\"" + sku + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}";
        return new Purchase(json, "");
    }

    static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {BillingClientLifecycle.class, BillingDatabase.class}) {
            // Reflection on a private static field named "instance"; renaming that field in either
            // class breaks every test using this.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}

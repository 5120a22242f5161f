package com.calrilia.eartraining.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilia.eartraining.MainActivity;
import com.calrilia.eartraining.TestApp;
import com.calrilia.eartraining.inappbilling.billingdb.BillingDatabase;
import com.calrilia.eartrainingpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.learn.LearnLessonsListFragment;
import app.settings.PremiumPrefs;
import playstore.PlayStore;
import training.Microphone;

/** The Upgrade screen and the purchases, with the device's Play Store (the stand-in) in place. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    private Application app;
    private PlayStore store;

    @Before
    public void setUp() throws Exception {
        // A fresh lifecycle and database, so the billing client is built against the store
        // installed below.
        BillingClientLifecycleTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Installed before any screen starts, so the billing client created later connects to this
        // store.
        store = TestApp.installPlayStore();
        // The price 4.99 set here is what the buy button text must contain.
        store.addProduct("pro", "inapp", "4.99", "EUR", "Premium", "All exercises and lessons");
    }

    @After
    public void tearDown() throws Exception {
        PurchaseHandler.executor.submit(() -> BillingDatabase.getInstance(app).close()).get();
        BillingClientLifecycleTest.resetSingletons();
    }

    @Test
    public void upgradeShowsTheStorePriceAndACanceledBuyLeavesTheUserFree() throws Exception {
        MainActivity home = TestApp.start();
        TestApp.click(home, R.id.upgradeBtn);
        Activity upgrade = follow(home);
        Button buy = upgrade.findViewById(R.id.btnBuy);
        // The store answers asynchronously, so this waits until the button shows instead of idling
        // once.
        Microphone.runUntil(() -> buy.getVisibility() == View.VISIBLE);

        assertEquals(upgrade.getString(R.string.upgrade_screen_caption), ((TextView) upgrade.findViewById(R.id.caption)).getText().toString());
        assertTrue(buy.getText().toString(), buy.getText().toString().contains("4.99"));

        buy.performClick();
        TestApp.idle();
        // A canceled buy reaches the app only through onPurchasesUpdated, so its log line is the
        // check.
        assertTrue(logged("onPurchasesUpdated: User canceled the purchase"));
        assertFalse(PremiumPrefs.isPremium(app));
        // The button stays visible after a cancel so the user can buy again.
        assertEquals(View.VISIBLE, buy.getVisibility());
    }

    @Test
    public void ownedProIsAcknowledgedMakesTheUserPremiumAndOpensAdvancedLessons() throws Exception {
        // Added before the app starts, so the first purchase query already finds it.
        store.addPurchase(app.getPackageName(), "pro");
        MainActivity home = TestApp.start();
        Microphone.runUntil(() -> PremiumPrefs.isPremium(app));

        // acknowledged (the store answers OK) and in the purchase log
        Microphone.runUntil(() -> logged("acknowledgePurchase: 0 "));
        // the billing library answers the query on its own thread: the log is written once PurchaseHandler gets the purchase
        Microphone.runUntil(() -> BillingClientLifecycleTest.purchaseLog(app).size() == 1);
        assertEquals("pro", BillingClientLifecycleTest.purchaseLog(app).get(0).sku);

        // a premium gate: the advanced intervals topic opens its lessons, not the Upgrade screen
        TestApp.click(home, R.id.buttonCourses);
        ((LinearLayout) home.findViewById(R.id.topicsCardsLayout)).getChildAt(1).performClick();
        TestApp.idle();
        // No started activity means the premium gate did not redirect to the Upgrade screen.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof LearnLessonsListFragment);
    }

    /** The screen the app started, as the device starts it. */
    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent, so anything the home screen put in it reaches
        // UpgradeActivity.
        Activity started = Robolectric.buildActivity(UpgradeActivity.class, next).setup().get();
        TestApp.idle();
        return started;
    }

    /** What the app's billing logged (the store's answers reach the app only through the library's callbacks). */
    private static boolean logged(String message) {
        // Exact match on tag and message: rewording a billing log line breaks these checks.
        return ShadowLog.getLogsForTag("BillingLifecycle").stream().anyMatch(log -> log.msg.equals(message));
    }
}

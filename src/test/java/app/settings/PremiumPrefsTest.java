package app.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PremiumPrefsTest {

    @Test
    public void premiumStaysOffWithoutStoredPurchase() {
        // With fresh preferences nothing is stored, so both checks must come out false.
        Context context = RuntimeEnvironment.getApplication();

        // This build sells through an in-app store, so "unavailable" does not make anyone premium.
        assertFalse(PremiumPrefs.isPremiumOrUnavailable(context));
        assertFalse(PremiumPrefs.isPremium(context));
    }

    @Test
    public void storedPurchaseTurnsPremiumOn() {
        Context context = RuntimeEnvironment.getApplication();

        // The flag PurchaseHandler.updateLocalState stores for the one-time "pro" purchase.
        PremiumPrefs.setStoredFlag(context, "KEY_PREMIUM_UPGRADE_STATUS", true);

        // Only the stored purchase flag turns the check on.
        assertTrue(PremiumPrefs.isPremiumOrUnavailable(context));
    }
}

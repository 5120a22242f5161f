package com.calrilia.eartraining.inappbilling;

import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.android.billingclient.api.SkuDetails;
import com.calrilia.eartraining.inappbilling.billingdb.BillingDatabase;
import com.calrilia.eartrainingpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {BillingClientLifecycle.class, BillingDatabase.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void buyButtonShowsThePriceWhenKnown() throws Exception {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        SkuDetails pro = new SkuDetails("{\"productId\":\"pro\",\"type\":\"inapp\",\"price\":\"€1.99\","
                + "\"price_amount_micros\":1990000,\"price_currency_code\":\"EUR\"}");

        BillingClientLifecycle.getInstance(RuntimeEnvironment.getApplication()).skuDetails
                .setValue(Collections.singletonMap("pro", pro));

        String text = ((Button) activity.findViewById(R.id.btnBuy)).getText().toString();
        assertTrue(text, text.contains("1.99"));
    }
}

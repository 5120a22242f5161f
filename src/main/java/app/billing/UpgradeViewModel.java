package app.billing;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.SkuDetails;
import com.calrilia.eartraining.inappbilling.BillingClientLifecycle;

import java.util.Map;

/**
 * Gives the Upgrade screen the SKU details the billing client publishes.
 */
public class UpgradeViewModel extends AndroidViewModel {

    private final LiveData<Map<String, SkuDetails>> skuDetailsLiveData;

    public UpgradeViewModel(@NonNull Application application) {
        super(application);
        // Shares the billing client's live data; this model loads no details itself.
        skuDetailsLiveData = BillingClientLifecycle.getInstance(application).skuDetails;
    }

    public LiveData<Map<String, SkuDetails>> getSkuDetailsLiveData() {
        return skuDetailsLiveData;
    }

    /**
     * The details of the "pro" upgrade, or null while they are unknown.
     */
    public SkuDetails getProSkuDetails() {
        // null until the billing client posts its first map.
        Map<String, SkuDetails> skuDetails = skuDetailsLiveData.getValue();
        // Also null when the map has no "pro" entry.
        return skuDetails == null ? null : skuDetails.get("pro");
    }
}

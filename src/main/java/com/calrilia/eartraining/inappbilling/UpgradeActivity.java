/*
 * Upgrade screen for the one-time "pro" purchase. It registers the shared billing lifecycle as an
 * observer of its own lifecycle, so creating the screen connects to billing and runs the queries,
 * and destroying it ends the connection. SKU details arriving through UpgradeViewModel and
 * purchase events from the lifecycle's purchases both lead to updateUi. updateUi shows either the
 * premium caption or a buy button priced from the available details. Buying builds flow params
 * from the view model's pro SKU details and launches them through the application's billing
 * lifecycle.
 */
package com.calrilia.eartraining.inappbilling;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.analytics.Analytics;
import app.billing.UpgradeCallback;
import app.billing.UpgradeViewModel;
import app.compat.ThemeUtils;
import app.math.Lists;
import app.settings.PremiumPrefs;
import app.util.AppUtils;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.calrilia.eartraining.AboutActivity;
import com.calrilia.eartraining.EarTrainingApplication;
import com.calrilia.eartrainingpro.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class UpgradeActivity extends AppCompatActivity {

    /**
     * The view fields below are assigned in onCreate; the other methods assume onCreate has
     * already run.
     */
    Button buyButton;
    ProgressBar progressBar;
    TextView captionView;
    TextView subcaptionView;
    private UpgradeViewModel viewModel;
    private BillingClientLifecycle billingLifecycle;

    /**
     * Refreshes the UI when the SKU details change.
     */
    private void onSkuDetailsChanged(Map<String, SkuDetails> skuDetailsList) {
        updateUi();
    }

    private void openPrivacy(View v) {
        showPrivacy();
    }

    private void openTerms(View v) {
        showTerms();
    }

    private void onBuyClicked(View v) {
        buy();
    }

    /**
     * Refreshes the UI when purchases arrive and the premium state is set.
     */
    private void onPurchasesChanged(List<Purchase> purchases) {
        // Refreshes only when PremiumPrefs already reports premium; updateLocalState writes that
        // flag before the list is posted.
        if (null != purchases) {
            if (PremiumPrefs.isPremium(this))
                updateUi();
        }
    }

    private void buy() {
        // When the application's initialized flag is set, nothing happens on a tap.
        if (EarTrainingApplication.initialized) return;
        // Without pro details and without Play services, the theme reset runs instead of a
        // purchase.
        if (null == viewModel.getProSkuDetails() && !Lists.isPlayServicesAvailable(this)) {
            ThemeUtils.resetTheme(this);
        } else {
            SkuDetails skuDetails = viewModel.getProSkuDetails();
            Analytics.getInstance(this).logCustom("Upgrade", "onBuy", skuDetails.getSku());
            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            EarTrainingApplication application = (EarTrainingApplication) getApplication();
            BillingClientLifecycle billing = application.getBillingLifecycle();
            // The outcome arrives asynchronously through the lifecycle's purchases event, which
            // onPurchasesChanged observes.
            billing.launchBillingFlow(this, "pro", billingFlowParams);
        }
    }

    private void showPrivacy() {
        AboutActivity.openPrivacyPolicyLink(this);
    }

    private void showTerms() {
        AboutActivity.openTermsPage(this);
    }

    private void showPriceButton(Context context) {
        String priceAsStr;
        SkuDetails skuDetails = viewModel.getProSkuDetails();
        // Prices come in micros. For example, 2490000 in EUR becomes 2.49 and is formatted with
        // two fraction digits, while a currency with zero default digits would show no decimals.
        long priceMicros = skuDetails.getPriceAmountMicros();
        String priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        // The currency format follows the device's default locale; only the currency and digit
        // count are taken from the details.
        NumberFormat currencyInstance = NumberFormat.getCurrencyInstance();
        Currency currency = Currency.getInstance(priceCurrencyCode);
        currencyInstance.setCurrency(currency);
        currencyInstance.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        double priceDouble = priceMicros / 1000000.0;
        priceAsStr = currencyInstance.format(priceDouble);
        buyButton.setText(context.getResources().getString(R.string.upgrade_btn_premium, priceAsStr));
    }

    private void showDefaultPriceButton(Context context) {
        // Used when no details are available, so the button shows the placeholder value instead of
        // a price.
        String priceAsStr = ThemeUtils.getUnknownValue();
        buyButton.setText(context.getResources().getString(R.string.upgrade_btn_premium, priceAsStr));
    }

    /**
     * The buy button and the progress bar are toggled opposite to each other.
     */
    private void setLoading(boolean loading) {
        buyButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateUi() {
        if (PremiumPrefs.isPremiumOrUnavailable(this)) {
            captionView.setText(R.string.upgrade_screen_premium_caption);
            subcaptionView.setText(R.string.upgrade_screen_premium_subcaption);
            // setLoading(true) hides the buy button and shows progress, then progress is hidden,
            // so premium users see neither.
            setLoading(true); // hide button, show progress
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            captionView.setText(R.string.upgrade_screen_caption);
            subcaptionView.setText(R.string.upgrade_screen_subcaption);
            // When there are no details and no support from ThemeUtils, neither branch runs and
            // the screen stays in loading.
            if (null != viewModel.getProSkuDetails()) {
                showPriceButton(this);
                setLoading(false);
            } else if (ThemeUtils.isSupported()){
                showDefaultPriceButton(this);
                setLoading(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The screen closes only when ThemeUtils reports that it handled the result.
        if (ThemeUtils.handleActivityResult(this, requestCode, resultCode, intent)) {
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_activity);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // On screens under 500 dp tall, the action bar is hidden to save room.
        if (AppUtils.getScreenHeightDp(this) < 500) {
            getSupportActionBar().hide();
        }

        viewModel = ViewModelProviders.of(this).get(UpgradeViewModel.class);
        // Get the billing lifecycle object from the custom Application object
        EarTrainingApplication application = (EarTrainingApplication) getApplication();
        billingLifecycle = application.getBillingLifecycle();
        // Add Billing lifecycle object as a lifecycle observer: Hierüber erfolgt das Connect und Query
        getLifecycle().addObserver(billingLifecycle);

        buyButton = findViewById(R.id.btnBuy);
        progressBar = findViewById(R.id.upgradeProgress);
        captionView = findViewById(R.id.caption);
        subcaptionView = findViewById(R.id.subcaption);
        // Shows progress until the SKU details, or the premium state, let updateUi choose a
        // button.
        setLoading(true);  // show progress

        // Observe the SKU details and update the UI.
        Observer<Map<String, SkuDetails>> skuDetailsObserver;
        skuDetailsObserver = value -> onSkuDetailsChanged(value);
        // Bound to this activity's lifecycle, so updates reach updateUi only while the screen is
        // started.
        viewModel.getSkuDetailsLiveData().observe(this, skuDetailsObserver);

        View viewById = findViewById(R.id.privacy);
        viewById.setOnClickListener(v -> openPrivacy(v));
        viewById = findViewById(R.id.terms);
        viewById.setOnClickListener(v -> openTerms(v));
        Button buyButton1 = findViewById(R.id.btnBuy);
        buyButton1.setOnClickListener(v -> onBuyClicked(v));

        // Observe purchase events and update the UI.
        billingLifecycle.purchases.observe(this, value -> onPurchasesChanged((List<Purchase>) value));

        ThemeUtils.detachListener(this, new UpgradeCallback(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears any inflated items so the toolbar shows no menu on this screen.
        menu.clear();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance(this).logScreen("UpgradeActivity");
    }

}

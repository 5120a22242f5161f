/*
 * Hosts the training screens in one fragment container and decides what Back, key presses and menu
 * items do, based on which tagged fragment is present. On creation it prepares app data, ties the
 * billing lifecycle to this activity, and adds the home fragment only on a fresh start. Purchase
 * updates and every resume refresh the ad container, which is hidden for premium or
 * billing-unavailable users. Permission results are stored when they arrive and handed to
 * PermissionHelper on the next onResume.
 */
package com.calrilia.eartraining;

import training.TrainingFragment;
import training.TrainingIdentFragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calrilia.eartraining.inappbilling.BillingClientLifecycle;
import com.calrilia.eartrainingpro.R;

import app.analytics.HomeScreenFragment;
import app.analytics.PermissionCallback;
import app.analytics.PermissionHelper;

import app.compat.ThemeUtils;
import app.util.AppUtils;

import java.util.List;

import app.settings.PremiumPrefs;
import settings.TrainingResultActions;
import settings.StartupActions;

public class MainActivity extends AppCompatActivity {
	
	/**
	 * True only when the banner factory returned a banner; hideAdBanner clears it.
	 */
	private boolean adShown;
	/**
	 * Non-null means a permission result is waiting for onResume. It is cleared after delivery;
	 * the granted flag beside it is left as is and is read only while this code is set.
	 */
	private Integer pendingRequestCode = null;
	private Boolean pendingPermissionGranted = null;

	/**
	 * Set in onCreate and registered as an observer of this activity's lifecycle.
	 */
	private BillingClientLifecycle billingLifecycle;


    /**
     * True only for users who are neither premium nor without billing.
     */
    private static boolean shouldShowAds(Activity activity) {
        return PremiumPrefs.isPremiumOrUnavailable(activity) == false;
    }

    /**
     * A null list is ignored. The contents of a non-null list, even an empty one, are not
     * inspected; the banner decision is read again from PremiumPrefs.
     */
    private void onPurchasesChanged(List purchases) {
        if (purchases == null) {
            return;
        }
        updateAdBanner();
    }
	
	public void hideAdBanner() {
		
		View layout = findViewById(R.id.ad_view_container);
        // GONE rather than INVISIBLE, so the container takes no space.
        layout.setVisibility(View.GONE);
		adShown = false;
	}
	
	public int getAdHeight() {
		if (adShown) {
			throw new NullPointerException();
		} else {

            return 0;
		}
	}
	
	/**
	 * Called from onResume and on purchase changes. It either builds a banner into the container
	 * or hides it, and records the outcome in adShown.
	 */
	public void updateAdBanner() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.ad_view_container);

        if (shouldShowAds(this)) {
            layout.getChildCount();
            adShown = AdBannerHelper.createAdBanner(this, layout) != null;
        } else {
            hideAdBanner();
        }

	}

	@Override
	public void onBackPressed() {
		
		Fragment trainingFragment = getSupportFragmentManager().findFragmentByTag("TrainingFragment");
		Fragment trainingResultFragment = getSupportFragmentManager().findFragmentByTag("TrainingResultFragment");
		
		// During training, Back ends the session instead of leaving: ident fragments show their
		// results and other fragments finish. On the results screen, the default pop runs first
		// and then the result-closed action; in every other case Back behaves normally.
		if (trainingFragment != null && trainingFragment.isVisible()) {
			if (trainingFragment instanceof TrainingIdentFragment) {
				((TrainingIdentFragment) trainingFragment).showResults();
			} else {
				((TrainingFragment) trainingFragment).finish();
			}
        } else if (trainingResultFragment != null && trainingResultFragment.isVisible()) {
            // super runs first, so the result screen is already popped when onResultClosed runs.
            super.onBackPressed();
			TrainingResultActions.INSTANCE.onResultClosed(this);
		} else {
			super.onBackPressed();
		}
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

		((EarTrainingApplication) getApplication()).initAppData();
		
		setContentView(R.layout.main_layout);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        billingLifecycle = ((EarTrainingApplication) getApplication()).getBillingLifecycle();
        // As an observer, the billing object follows this activity's lifecycle events. The
        // purchases observer below is bound to this activity as owner, so it stops when the
        // activity is destroyed.
        getLifecycle().addObserver(billingLifecycle);
        billingLifecycle.purchases.observe(this, purchases -> onPurchasesChanged(purchases));

		ThemeUtils.applyTheme(this);
		ThemeUtils.attachListener(this, new PermissionCallback(this));
		StartupActions.INSTANCE.onMainActivityCreated(this);

        // On recreation the fragment manager restores the earlier fragments, so the home fragment
        // is added only on a fresh start; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            HomeScreenFragment fragment = new HomeScreenFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commit();
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.general_menu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Key events are forwarded to ident training fragments. The event is then still passed to
		// the superclass, so the default key handling also runs.
		Fragment trainingFragment = getSupportFragmentManager().findFragmentByTag("TrainingFragment");
		if (trainingFragment != null) {
			if (trainingFragment instanceof TrainingIdentFragment) {
				TrainingIdentFragment _activeFragment = (TrainingIdentFragment) trainingFragment;
				_activeFragment.onVolumeKey(keyCode, event);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// While a training fragment exists, the shared AppUtils menu handling is skipped and only
		// the superclass sees the item.
		Fragment trainingFragment = getSupportFragmentManager().findFragmentByTag("TrainingFragment");
		if (trainingFragment == null) {
		    if (AppUtils.onMenuItemSelected(item, this)) {
		        return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
		} else {
			return super.onOptionsItemSelected(item);
		}
		

    }
	
	@Override 
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only stores the result; delivery is left to onResume. With an empty grantResults, as for
		// a cancelled request, granted is false.
		pendingRequestCode = requestCode;
		pendingPermissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
        updateAdBanner();

		// deliver a pending permission result
		 if (pendingRequestCode != null) {
			 PermissionHelper.onPermissionResult(this, pendingRequestCode, pendingPermissionGranted);
			 // Cleared after delivery so a later resume does not replay the same result.
			 pendingRequestCode = null;
		 }

	}

}

/*
 * Shows the About screen: a version line with a Pro or Premium tag, a credits note, and links out
 * to social pages, two store listings, the privacy policy and the terms page. Each static open*
 * helper starts an ACTION_VIEW intent for the activity it is given. The social helpers try a
 * native app first and return "app" or "web", so the onClick* handlers can log which path was
 * opened. The track* methods log an analytics event first and then call the matching helper, and
 * onResume logs a screen view each time the screen returns to the front.
 */
package com.calrilia.eartraining;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calrilia.eartrainingpro.R;

import app.analytics.Analytics;
import app.settings.PremiumPrefs;
import app.util.AppUtils;

public class AboutActivity extends AppCompatActivity {

    /**
     * Tries the fb: scheme first. If no installed app handles it, startActivity throws
     * ActivityNotFoundException and the https page is opened by whatever handles web links. The
     * returned string names the path that was taken.
     */
    public static String openFacebook(Activity activity) {
        try {
            Uri uri = Uri.parse("fb://page/000000000000000");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return "app";
        } catch (ActivityNotFoundException ex) {
            Uri uri = Uri.parse("https://www.facebook.com/sampleapp");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return "web";
        }
    }

    public static String openGooglePlus(Activity activity) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://plus.google.com/000000000000000000000/"));
            // Pinning the package makes the intent fail with ActivityNotFoundException when that
            // app is absent, instead of letting a browser take the https link. That failure is
            // what routes the call to the web branch in the catch.
            i.setPackage("com.google.android.apps.plus");
            i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            activity.startActivity(i);
            return "app";
        } catch (ActivityNotFoundException ex) {

            Uri uri = Uri.parse("https://plus.google.com/000000000000000000000");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return "web";
        }

    }

    /**
     * Unlike the other social helpers, this one decides before starting anything. getPackageInfo
     * throws when the package is not installed, so the flag picks either the twitter: deep link or
     * the https profile.
     */
    public static String openTwitter(Activity activity) {
        String result;
        Intent i;
        boolean devicePackInstalled = true;
        try {
            activity.getPackageManager().getPackageInfo("com.twitter.android", 0);

        } catch (Exception e) {
            // Any exception, not only a missing-package one, counts as not installed.
            devicePackInstalled = false;
        }
        if (devicePackInstalled == false) {
            result = "web";
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sampleapp"));
        } else {
            result = "app";
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + "0000000000"));
            i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        }
        // No catch wraps this call, so an ActivityNotFoundException here reaches the caller.
        activity.startActivity(i);
        return result;
    }

    /**
     * Opens the store listing through the market: scheme. If nothing handles it, the user sees a
     * toast and the exception is sent to analytics instead of escaping to the caller.
     */
    public static void openGuitarTunerInStore(Activity activity) {
        String appPackageName = "com.example.guitartuner";
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(activity, "Failed to open Google Play Store", Toast.LENGTH_SHORT).show();
            Analytics.getInstance(activity).logException(anfe);
        }
    }

    /**
     * Same pattern as openGuitarTunerInStore, for a different package.
     */
    public static void openMusicTheoryInStore(Activity activity) {
        String appPackageName = "com.example.musictheory";
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(activity, "Failed to open Google Play Store", Toast.LENGTH_SHORT).show();
            Analytics.getInstance(activity).logException(anfe);
        }
    }

    /**
     * The privacy address comes from string resources, while the terms address below is fixed in
     * code; neither helper catches a missing handler.
     */
    public static void openPrivacyPolicyLink(Activity activity) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.privacy_policy_link)));
        activity.startActivity(browserIntent);
    }

    public static void openTermsPage(Activity activity) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sampleapp.example/terms.html"));
        activity.startActivity(browserIntent);
    }

    /**
     * Fills the version label and the credits note. When no version name is available, the label
     * is hidden with INVISIBLE, which still keeps its layout space.
     */
    private void updateAboutText() {
        TextView versionView = (TextView) findViewById(R.id.about_activity_txt_version);
        String version = AppUtils.getVersionName(this);
        if (version == null) {
            versionView.setVisibility(View.INVISIBLE);
        } else {
            version = "v" + version;
            // Billing-unavailable is checked before premium, so it wins when both hold. For
            // example, version "2.3" gives "v2.3 (Pro)" in that case, "v2.3 (Premium)" for a
            // premium user with billing, and plain "v2.3" otherwise.
            if (PremiumPrefs.isBillingUnavailable()) {
                version = version + " (Pro)";
            } else if (PremiumPrefs.isPremium(this)) {
                version = version + " (Premium)";
            }
            versionView.setText(version);
        }

        TextView thanksNodeView = (TextView) findViewById(R.id.about_activity_thanks_note);
        // Html.fromHtml turns the markup into styled text, so names show in bold and entries break
        // onto separate lines.
        thanksNodeView.setText(Html.fromHtml(
                "<center><b>Dr. Jane Roe</b><br/>(University of performing Arts Munich Germany)<br/>" +
                        "Ear training and music theory expertise<br/><br/>" +
                        "<b>Alex Sample</b><br/>exercise ideas and design for:<br>" +
                        "- Tonal melodies<br/><br/><b>Chris Doe</b><br/>French translation</center>"));
    }

    /**
     * The layout must be set before the toolbar lookup and updateAboutText, since both look up
     * views in it. The toolbar becomes the action bar that onCreateOptionsMenu inflates the about
     * menu into.
     */
    @Override public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        updateAboutText();

        // Only the two store tiles get listeners here; each click logs first and then opens the
        // listing.
        findViewById(R.id.about_other_apps_view_musictheory).setOnClickListener(view -> onMusicTheoryAppClicked(view));
        findViewById(R.id.about_other_apps_view_guitartuner).setOnClickListener(view -> onGuitarTunerAppClicked(view));
    }

    private void onMusicTheoryAppClicked(View view) {
        trackMusicTheoryAppClick();
    }

    private void onGuitarTunerAppClicked(View view) {
        trackGuitarTunerAppClick();
    }

    public void trackGuitarTunerAppClick() {
        Analytics.getInstance(this).logCustom("AboutActivity", "Clicked GuitarTunerApp", "");
        openGuitarTunerInStore(this);
    }

    public void trackMusicTheoryAppClick() {
        Analytics.getInstance(this).logCustom("AboutActivity", "Clicked MusicTheoryApp", "");
        openMusicTheoryInStore(this);
    }

    public void trackPrivacyPolicyClick() {
        Analytics.getInstance(this).logCustom("AboutActivity", "Clicked privacyPolicy", "");
        openPrivacyPolicyLink(this);
    }

    public void trackTermsClick() {
        Analytics.getInstance(this).logCustom("AboutActivity", "Clicked terms", "");
        openTermsPage(this);
    }


    /**
     * Opens first and logs afterwards, so the event carries the returned "app" or "web" value; the
     * two handlers below follow the same order.
     */
    public void onClickFacebook(View view) {
        String appOrWeb = openFacebook(this);
        Analytics.getInstance(this).logCustom("AboutActivity", "Clicked facebook", appOrWeb);
    }

    public void onClickGooglePlus(View view) {
        String appOrWeb = openGooglePlus(this);
        Analytics.getInstance(this).logCustom("AboutActivity", "Clicked googlePlus", appOrWeb);
    }

    public void onClickTwitter(View view) {
        String appOrWeb = openTwitter(this);
        Analytics.getInstance(this).logCustom("AboutActivity", "Clicked twitter", appOrWeb);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.about_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The privacy and terms items are consumed here; any other item falls through to the
        // superclass.
        if (item.getItemId() == R.id.menuitem_privacyPolicy) {
            trackPrivacyPolicyClick();
            return true;
        } else if (item.getItemId() == R.id.menuitem_terms) {
            trackTermsClick();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged in onResume rather than onCreate, so coming back from a store or browser counts
        // as a new screen view.
        Analytics.getInstance(this).logScreen("AboutActivity");
    }

}

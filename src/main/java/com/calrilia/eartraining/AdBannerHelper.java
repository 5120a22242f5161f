/*
 * Declares an empty banner type and a factory that returns null for any activity and layout.
 */
package com.calrilia.eartraining;

import android.app.Activity;
import android.widget.LinearLayout;

public abstract class AdBannerHelper {

    public abstract static class AdBanner {

    }

    public static AdBanner createAdBanner(Activity activity, LinearLayout layout) {
        return null;
    }
}

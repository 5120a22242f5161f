package com.calrilia.eartraining.utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.compat.ThemeUtils;

/**
 * Setup shared by the activities that are started from the settings and course screens.
 */
public abstract class ActivityHelper {

    /**
     * The app keeps no language of its own (the system's per-app language applies), so the base
     * context is used as it is.
     */
    public static Context wrapContext(Context context) {
        return context;
    }

    /**
     * The single place that themes these activities, so they all take the same theme the same way.
     */
    public static void setupActivity(AppCompatActivity activity) {
        ThemeUtils.applyTheme(activity);
    }
}

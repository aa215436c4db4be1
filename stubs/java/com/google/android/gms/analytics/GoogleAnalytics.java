package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (the service can't be had here): its trackers send nothing and
 * log each hit instead.
 */
public class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}

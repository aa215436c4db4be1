package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Play services' InterstitialAd (the ad service can't be had here). Loading
 * fetches nothing: the ad counts as loaded at once, and showing it only logs what would show.
 */
public class InterstitialAd {

    private static final String LOG_TAG = "InterstitialAd";
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i(LOG_TAG, "load " + adUnitId + " for test devices " + request.getTestDevices());
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i(LOG_TAG, "show " + adUnitId);
    }
}

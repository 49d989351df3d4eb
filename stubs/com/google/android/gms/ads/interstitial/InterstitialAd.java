/*
 * Stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served here): load never delivers
 * an ad, so onAdLoaded is never called and nothing is shown.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        Log.i("InterstitialAd", "stand-in: no ad delivered for " + adUnitId);
    }

    public abstract void show(Activity activity);
}

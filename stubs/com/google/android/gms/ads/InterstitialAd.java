/*
 * Stand-in for the Google Mobile Ads SDK's full-screen ad: it serves no ad. loadAd never calls
 * the listener back (the app reloads on every failure) and show does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}

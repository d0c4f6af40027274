/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: none of these
 * classes serves an ad. Listeners are never called back.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}

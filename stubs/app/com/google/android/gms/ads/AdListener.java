// Stands in for com.google.android.gms.ads.AdListener (Google Mobile Ads): the callbacks a banner
// or interstitial reports its load to. The defaults do nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

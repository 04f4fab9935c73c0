// Stand-in for the AdMob SDK (ads are a service not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

/** Ad listener: the load failed with a code, the ad closed; the others are further events. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}

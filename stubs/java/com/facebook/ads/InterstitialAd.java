// Stand-in for the Facebook Audience Network SDK (ads are a service not rebuilt here): only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Interstitial ad. With a placement id it loads at once; shown, it is dismissed at once. Without
 * one, or offline, the load fails with onError.
 */
public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        loaded = placementId != null && !placementId.isEmpty()
                && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
        if (listener != null) {
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError());
            }
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        loaded = false;
    }
}

// Stand-in for the StartApp SDK (ads are a service not rebuilt here): only the members this app calls.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.net.ConnectivityManager;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/** Interstitial ad. It loads at once, or offline fails to; shown, it is hidden at once. */
public class StartAppAd extends Ad {
    public enum AdMode { AUTOMATIC }

    private final Context context;
    private boolean ready;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public static void disableAutoInterstitial() {
    }

    public static void enableAutoInterstitial() {
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ready = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
        if (ready) {
            listener.onReceiveAd(this);
        } else {
            listener.onFailedToReceiveAd(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd(AdDisplayListener listener) {
        if (!ready) {
            return false;
        }
        ready = false;
        listener.adDisplayed(this);
        listener.adHidden(this);
        return true;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}

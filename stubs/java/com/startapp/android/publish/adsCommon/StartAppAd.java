// Stand-in for the StartApp SDK (ads are a service not rebuilt here): only the members this app calls.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Interstitial ad. It loads at once; shown, it is hidden at once. Offline the load fails: the
 * listener hears onFailedToReceiveAd on the main thread.
 */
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

    public void loadAd(AdMode mode, final AdEventListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ready = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
        if (ready) {
            listener.onReceiveAd(this);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            });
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

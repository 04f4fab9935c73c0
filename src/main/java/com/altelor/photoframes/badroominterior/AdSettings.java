/*
 * Holds seven on/off ad switches. For each of AdMob, Facebook and StartApp there is one switch for
 * the network and one for its interstitial, plus one for StartApp's automatic interstitial. The
 * no-argument constructor leaves every switch false, and Global uses that as its default until App
 * replaces it with settings read from the boolean resources.
 */
package com.altelor.photoframes.badroominterior;

import android.content.res.Resources;

/** The ad switches: each network, its interstitial, and StartApp's automatic interstitial. */
public class AdSettings {
    private boolean admob, admobInterstitial, facebook, facebookInterstitial;
    private boolean startApp, startAppInterstitial, startAppAutoInterstitial;

    /** Every switch off. */
    public AdSettings() {
    }

    /** The switches as the app's resources set them. */
    public AdSettings(Resources res) {
        admob = res.getBoolean(R.bool.admob_enabled);
        admobInterstitial = res.getBoolean(R.bool.admob_interstitial_enabled);
        facebook = res.getBoolean(R.bool.facebook_enabled);
        facebookInterstitial = res.getBoolean(R.bool.facebook_interstitial_enabled);
        startApp = res.getBoolean(R.bool.startapp_enabled);
        startAppInterstitial = res.getBoolean(R.bool.startapp_interstitial_enabled);
        startAppAutoInterstitial = res.getBoolean(R.bool.startapp_auto_interstitial_enabled);
    }

    /**
     * The getters are not final, so AdStepTest subclasses this class and overrides single network
     * switches after the resources are read.
     */
    public boolean isAdmobEnabled() { return admob; }

    public boolean isAdmobInterstitialEnabled() { return admobInterstitial; }

    public boolean isFacebookEnabled() { return facebook; }

    public boolean isFacebookInterstitialEnabled() { return facebookInterstitial; }

    public boolean isStartAppEnabled() { return startApp; }

    public boolean isStartAppInterstitialEnabled() { return startAppInterstitial; }

    public boolean isStartAppAutoInterstitialEnabled() { return startAppAutoInterstitial; }
}

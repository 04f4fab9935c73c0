package com.altelor.photoframes.badroominterior;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * App-wide state shared by the screens: the album folders, the last saved image, the ad settings,
 * the ad units and the ad network whose interstitial comes next (1 AdMob, 2 Facebook, 3 StartApp).
 * App fills it at start; its defaults (every network off, no units) leave the editors working
 * without ads.
 */
public class Global {
    private static final Global instance = new Global();

    public static String backgroundPath, overlayPath, framePath;
    public static String savedImagePath;

    public static AdSettings adSettings = new AdSettings();
    public static AdUnitList adUnits = new AdUnitList();
    public static boolean useNetworkExtras = false;

    /** Set by verifyPackage: whether the package it was last given is this app's own. */
    public static boolean packageVerified = false;

    public int adNetwork = 1;

    public static Global getInstance() {
        return instance;
    }

    /** The AdMob network extras: ask for non-personalised ads. */
    public static Bundle getAdExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    public static boolean verifyPackage(String packageName) {
        packageVerified = Global.class.getPackage().getName().equals(packageName);
        return packageVerified;
    }

    public static class AdUnitList extends ArrayList<ImageUtils.AdUnitInfo> {
        /** The unit with that name, or null. */
        public ImageUtils.AdUnitInfo find(String name) {
            for (ImageUtils.AdUnitInfo unit : this) {
                if (unit.name.equals(name)) {
                    return unit;
                }
            }
            return null;
        }
    }
}

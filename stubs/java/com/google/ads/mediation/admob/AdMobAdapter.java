// Stand-in for the AdMob SDK's mediation adapter class (ads are a service not rebuilt here).
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

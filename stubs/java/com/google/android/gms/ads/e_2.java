// Stand-in for the AdMob SDK (ads are a service not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

/** Banner view: a() resume, b() pause, c() destroy. */
public class e_2 {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}

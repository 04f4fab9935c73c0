// Stand-in for the AdMob SDK (ads are a service not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

/** Ad listener: a(int) load failed with a code, d() ad closed; the others are further events. */
public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}

// Stand-in for the AdMob SDK (ads are a service not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

import android.os.Bundle;

/** Ad request. */
public class c_2 {

    /** Request builder: a(adapter, extras) adds network extras, b(id) a test device, a() builds. */
    public static class a_2 {
        public a_2 a(Class<?> adapter, Bundle extras) {
            return this;
        }

        public a_2 b(String testDevice) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}

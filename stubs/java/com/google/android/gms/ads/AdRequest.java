// Stand-in for the AdMob SDK (ads are a service not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

import android.os.Bundle;

/** Ad request. */
public class AdRequest {

    /** Request builder. */
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

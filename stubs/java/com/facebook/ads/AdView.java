// Stand-in for the Facebook Audience Network SDK (ads are a service not rebuilt here): only the members this app calls.
package com.facebook.ads;

/** Banner view. */
public class AdView {
    public void destroy() {
    }
}

// Stand-in for the StartApp SDK (ads are a service not rebuilt here): only the members this app calls.
package com.startapp.android.publish.ads.banner;

/** Banner view. */
public class Banner {
}

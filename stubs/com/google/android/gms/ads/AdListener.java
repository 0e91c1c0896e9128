/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): no network, an ad is ready as soon as it is loaded. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}

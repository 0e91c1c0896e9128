/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): no network, an ad is ready as soon as it is loaded. */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): no network, an ad is ready as soon as it is loaded. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}

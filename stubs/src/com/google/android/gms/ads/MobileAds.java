// Stand-in for Google Mobile Ads (not served): the ad service this one stands for never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.d("Ads", "MobileAds initialized for " + applicationCode);
    }
}

// Stand-in for the ad helper library (outside code that can't be had here): no ad is ever loaded,
// and showing does nothing.
package com.ads.helper;

import android.app.Application;

public class AdManager {
    public static boolean isAdLoaded(Application application) {
        return false;
    }

    public static void showAd() {
    }
}

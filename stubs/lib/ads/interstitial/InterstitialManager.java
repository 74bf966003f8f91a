// Stand-in for the ad network's interstitial manager (outside code that can't be had here): no ad
// is ever ready, and showing does nothing.
package lib.ads.interstitial;

import android.app.Application;

public class InterstitialManager {
    public static boolean isReady(Application application) {
        return false;
    }

    public static void show() {
    }
}

// Stand-in for the ad SDK's manager (outside code that can't be had here): ads are never enabled,
// and showing does nothing.
package ads.sdk.core;

import android.app.Application;

public class AdManager {
    public static boolean isAdsEnabled(Application application) {
        return false;
    }

    public static void showInterstitialAd() {
    }
}

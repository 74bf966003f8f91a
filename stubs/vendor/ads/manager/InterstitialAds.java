// Stand-in for the ad network's interstitial service (outside code that can't be had here):
// no ad is ever loaded, so nothing is ever shown.
package vendor.ads.manager;

import android.app.Activity;
import android.app.Application;

public class InterstitialAds {
    public static void init(Application application) {
    }

    public static boolean isLoaded(Application application) {
        return false;
    }

    public static void show(Activity activity) {
    }
}

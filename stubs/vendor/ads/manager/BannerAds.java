// Stand-in for the ad network's banner service (outside code that can't be had here): the banner
// container stays empty.
package vendor.ads.manager;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerAds {
    public static void attach(Activity activity, FrameLayout container) {
    }
}

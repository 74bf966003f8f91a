// Stand-in for the ad SDK's banner loader (outside code that can't be had here): the banner
// container stays empty.
package ads.sdk.core;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerAds {
    public static void loadUnityBannerAds(FrameLayout container, Activity activity) {
    }
}

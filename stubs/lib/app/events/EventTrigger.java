// Stand-in for the ad network's event-triggered interstitial (outside code that can't be had
// here): it is never ready, and triggering does nothing.
package lib.app.events;

import android.app.Application;

public class EventTrigger {
    public static boolean isReady(Application application) {
        return false;
    }

    public static void trigger() {
    }
}

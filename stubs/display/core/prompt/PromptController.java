// Stand-in for the ad network's full-screen prompt (outside code that can't be had here): no
// prompt is ever ready, and showing does nothing.
package display.core.prompt;

import android.app.Application;

public class PromptController {
    public static boolean isReady(Application application) {
        return false;
    }

    public static void show() {
    }
}

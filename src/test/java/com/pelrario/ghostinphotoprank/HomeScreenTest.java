/*
 * Checks HomeScreen as first shown and through its drawer: the feature buttons and menu items,
 * Back closing an open drawer before finishing, the share and privacy-policy intents, and the
 * snackbar shown when storage permission is refused. collectTexts is package-visible so AppLaunch
 * can reuse it to list what a screen shows.
 */
package com.pelrario.ghostinphotoprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * setup() creates, starts, resumes and shows the activity, so isShown() in collectTexts
     * reflects real visibility.
     */
    private HomeScreen start() {
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    /**
     * Walks the tree depth-first in child order, adding the text of each shown TextView; buttons
     * are TextViews, so their labels count. Children of hidden groups are still visited, but
     * isShown() is false for them too.
     */
    static void collectTexts(View view, ArrayList<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void startsWithFeatureButtonsAndDrawerItems() {
        HomeScreen home = start();
        ArrayList<String> texts = new ArrayList<>();
        collectTexts(home.findViewById(R.id.LinearLayout1), texts);
        int buttons = 0;
        for (String label : new String[]{"ghost_photos", "ghost_camera", "spooky_camera", "ghost_frame",
                "halloween_frames", "ufo_alien_photo", "bigfoot_photo", "santa_in_photo"}) {
            // Looks each label up by name; a missing name yields 0, and getString(0) then throws,
            // failing the test.
            int id = home.getResources().getIdentifier(label, "string", home.getPackageName());
            assertTrue(label, texts.contains(home.getString(id)));
            buttons++;
        }
        assertEquals(8, buttons);
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[]{R.id.itghostphotos, R.id.itghostcamera, R.id.itspookycamera, R.id.itghostframes,
                R.id.itufophoto, R.id.itbigfootphoto, R.id.itsantainphoto, R.id.nav_share, R.id.nav_privacy_policy}) {
            // A missing id makes findItem return null, and the test fails on the isVisible call.
            assertTrue(menu.findItem(id).isVisible());
        }
    }

    @Test
    public void drawerShareAndPolicyAndBackClosesDrawer() {
        HomeScreen home = start();
        NavigationView nav = home.findViewById(R.id.nav_view);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opens without animation, so the drawer is open at once.
        drawer.openDrawer(nav, false);
        home.onBackPressed();
        // Twenty 50 ms steps advance the clock one second; computeScroll is called by hand each
        // step to move the closing drawer, since nothing draws the view.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        // The first Back only closes the drawer; the second, with it closed, finishes the
        // activity.
        assertTrue(!drawer.isDrawerOpen(nav) && !home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must end with the package name, the share_mid_string resource and
        // genericshare.
        assertTrue(text, text.endsWith(home.getPackageName() + home.getString(R.string.share_mid_string) + "genericshare"));

        nav.getMenu().performIdentifierAction(R.id.nav_privacy_policy, 0);
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // Only the link's scheme is checked.
        assertEquals("https", policy.getData().getScheme());
    }

    @Test
    public void refusedStoragePermissionShowsSnackbarThatOpensSettings() {
        HomeScreen home = start();
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // -1 equals PackageManager.PERMISSION_DENIED; 126 is the request code answered here with
        // the storage message.
        home.onRequestPermissionsResult(126, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idle();
        // A refusal must open no screen.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        TextView message = home.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(home.getString(R.string.all_permissions_not_granted), message.getText().toString());
        Button action = home.findViewById(com.google.android.material.R.id.snackbar_action);
        action.performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(home).getNextStartedActivity().getAction());
    }
}

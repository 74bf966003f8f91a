/*
 * Checks SharingActivity against a JPEG written to the app's pictures directory. The screen must
 * display the file and show only the share rows whose target package is installed. It must send
 * the file through the app's FileProvider either to that package or through a system chooser. On
 * back it must either reopen the camera or just finish, depending on an intent flag.
 */
package com.pelrario.ghostinphotoprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingActivityTest {

    /**
     * Writes a 200x100 red JPEG named saved.jpg into the external pictures directory, creating the
     * directory first because a fresh environment may lack it. Both tests pass its absolute path
     * as the imageUrl extra.
     */
    static File savedJpeg() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "saved.jpg");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Test
    public void showsPictureAndSharesItToInstalledAppsAndChooser() throws Exception {
        File file = savedJpeg();
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Installs exactly one target package and gives it an activity that accepts ACTION_SEND
        // for image/jpeg, so exactly one share row should turn visible.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        packages.installPackage(whatsapp);
        ComponentName sender = new ComponentName("com.whatsapp", "com.whatsapp.Send");
        packages.addActivityIfNotPresent(sender);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/jpeg");
        packages.addIntentFilterForActivity(sender, filter);

        SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class,
                new Intent().putExtra("imageUrl", file.getAbsolutePath())).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) sharing.findViewById(R.id.drawingView)).getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // JPEG encoding shifts the red slightly, so the centre pixel is checked against thresholds
        // instead of an exact value.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.layout_whatsapp).getVisibility());
        // The other four rows stay hidden because their packages are not installed.
        for (int id : new int[]{R.id.layout_facebook, R.id.layout_instagram, R.id.layout_snapchat, R.id.layout_twitter}) {
            assertEquals(View.GONE, sharing.findViewById(id).getVisibility());
        }

        sharing.findViewById(R.id.imgView_whatsapp).performClick();
        Intent sent = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The direct share is pinned to the installed package instead of being left to the system
        // to resolve.
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream must be a content URI under the app's package name plus ".FileProvider".
        // Opening it through the content resolver shows that the provider actually serves the
        // file.
        assertEquals(sharing.getPackageName() + ".FileProvider", stream.getAuthority());
        assertNotNull(sharing.getContentResolver().openInputStream(stream));

        sharing.findViewById(R.id.imgView_share).performClick();
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent carrying the same stream URI as the direct share.
        assertEquals(stream, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void leavingReopensTheCameraOnlyWhenItCameFromIt() throws Exception {
        File file = savedJpeg();
        SharingActivity fromCamera = Robolectric.buildActivity(SharingActivity.class, new Intent()
                .putExtra("imageUrl", file.getAbsolutePath()).putExtra("isCameraActivity", true)).setup().get();
        fromCamera.onBackPressed();
        // Back from a picture flagged as coming from the camera starts CameraActivity and
        // finishes. Without the flag, back starts nothing and only finishes.
        assertEquals(CameraActivity.class.getName(), shadowOf(fromCamera).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromCamera.isFinishing());

        SharingActivity fromEditor = Robolectric.buildActivity(SharingActivity.class,
                new Intent().putExtra("imageUrl", file.getAbsolutePath())).setup().get();
        fromEditor.onBackPressed();
        assertEquals(null, shadowOf(fromEditor).getNextStartedActivity());
        assertTrue(fromEditor.isFinishing());
    }
}

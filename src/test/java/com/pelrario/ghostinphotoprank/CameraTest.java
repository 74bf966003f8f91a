/*
 * Drives the camera feature end to end under Robolectric. HomeScreen opens CameraActivity, a
 * shadow camera delivers a hand-built NV21 preview frame, a sticker is added from the grid, and
 * the JPEG passed to SharingActivity is checked for rotation and sticker pixels. Other tests
 * exercise YuvDecoder directly, a second camera that fails to open together with a camera that
 * refuses use after release, and the snackbar shown when camera permission is refused.
 */
package com.pelrario.ghostinphotoprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelrario.ghostinphotoprank.utils.StickerItem;
import com.pelrario.ghostinphotoprank.utils.YuvDecoder;
import com.pelrario.ghostinphotoprank.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /**
     * Runs every task already posted to the main looper, which otherwise stays queued until the
     * test idles it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Averages the three channels, so light or dark can be tested without caring about small JPEG
     * colour shifts; e.g. rgb(240, 236, 232) gives 236.
     */
    private static int grey(int pixel) {
        return (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
    }

    @Test
    public void ghostCameraSavesPreviewFrameWithStickerAndShares() throws Exception {
        // Granting CAMERA first lets onClickCamera start CameraActivity instead of asking for the
        // permission, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera mounted at 90 degrees is what turns the saved picture a quarter turn,
        // checked at the end.
        back.orientation = 90;
        // Only one camera is registered, and the switch button is expected to be hidden.
        ShadowCamera.addCameraInfo(0, back);

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.onClickCamera(null);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        idle();
        assertEquals(cam.getString(R.string.ghost_photos), cam.getSupportActionBar().getTitle().toString());
        TabLayout tabs = cam.findViewById(R.id.tablayout_sticker_category);
        assertEquals(cam.getString(R.string.scary_ghosts), tabs.getTabAt(0).getText().toString());
        assertEquals(View.GONE, cam.findViewById(R.id.button_camera_switch).getVisibility());

        SurfaceView surface = cam.findViewById(R.id.camerapreview);
        // Robolectric creates no real surface, so both surface callbacks are called by hand; after
        // them the camera must be previewing.
        cam.surfaceCreated(surface.getHolder());
        cam.surfaceChanged(surface.getHolder(), 0, surface.getWidth(), surface.getHeight());
        // Reads the activity's private camera field by reflection to reach its shadow and preview
        // size.
        Camera camera = ReflectionHelpers.getField(cam, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Sensor frame: top half light, bottom half dark, no colour.
        int pixels = size.width * size.height;
        // NV21 has one luma byte per pixel, then V/U pairs at quarter resolution, so e.g. a
        // 640x480 frame needs 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[pixels * 3 / 2];
        // Filling everything with 128 first leaves the chroma bytes neutral; only the luma range
        // is overwritten next.
        Arrays.fill(frame, (byte) 128);
        // The first half of the luma bytes is rows at the top; 235 and 16 are the light and dark
        // ends of video-range luma.
        Arrays.fill(frame, 0, pixels / 2, (byte) 235);
        Arrays.fill(frame, pixels / 2, pixels, (byte) 16);
        // Hands the frame to the preview callback the activity registered, making it the picture
        // that is saved.
        shadowOf(camera).invokePreviewCallback(frame);

        // With no sticker yet, Done must refuse with a toast instead of saving.
        cam.onDone(null);
        assertEquals(cam.getString(R.string.please_add_some_sticker), ShadowToast.getTextOfLatestToast());

        RecyclerView grid = cam.findViewById(R.id.rv_stickers);
        ((ViewGroup) grid.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        idle();
        StickerView stickerView = cam.findViewById(R.id.stickerView);
        assertEquals(1, stickerView.getImages().size());
        StickerItem sticker = (StickerItem) stickerView.getImages().get(0);

        // Done now shows the preview layout and saves on another thread. The loop polls up to 200
        // times at 10 ms, about two seconds, idling the looper each round so the posted result can
        // start SharingActivity.
        cam.onDone(null);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.layout_preview).getVisibility());
        Intent share = null;
        for (int i = 0; i < 200 && share == null; i++) {
            idle();
            share = shadowOf(cam).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(SharingActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("isCameraActivity", false));
        // imageUrl is a file path, so the written JPEG is read back and decoded.
        byte[] jpeg = Files.readAllBytes(Paths.get(share.getStringExtra("imageUrl")));
        Bitmap out = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The saved width equals the sticker view's, so the frame was scaled to the editing area.
        assertEquals(stickerView.getWidth(), out.getWidth());
        // Turned a quarter clockwise: the sensor's top half is now on the right.
        assertTrue(grey(out.getPixel(4, out.getHeight() / 2)) < 30);
        assertTrue(grey(out.getPixel(out.getWidth() - 4, out.getHeight() / 2)) > 225);
        // Compares ghost1's pixel at (60, 60) with the saved pixel under the sticker's centre; a
        // summed channel difference under 60 allows for scaling and JPEG loss.
        int ghost = BitmapFactory.decodeResource(cam.getResources(), R.drawable.ghost1).getPixel(60, 60);
        int shown = out.getPixel((int) sticker.getCenterX(), (int) sticker.getCenterY());
        assertTrue(Math.abs(Color.red(ghost) - Color.red(shown)) + Math.abs(Color.green(ghost) - Color.green(shown))
                + Math.abs(Color.blue(ghost) - Color.blue(shown)) < 60);
    }

    @Test
    public void nv21FramesDecodeToArgbColours() {
        // 2x2 frames: four luma bytes, then one V/U pair for all four pixels.
        int[] argb = new int[4];
        // Luma 16 is expected as black, 235 as rgb(254, 254, 254) and 126 as mid grey 128, all
        // with neutral chroma 128.
        YuvDecoder.decodeToPixels(argb, new byte[]{16, (byte) 235, 126, 126, (byte) 128, (byte) 128}, 2, 2);
        assertEquals(Color.BLACK, argb[0]);
        assertEquals(Color.rgb(254, 254, 254), argb[1]);
        assertEquals(Color.rgb(128, 128, 128), argb[2]);
        // V 240 with U 90 gives pure red from luma 81: rgb(254, 0, 0) in every pixel, checked at
        // index 3.
        YuvDecoder.decodeToPixels(argb, new byte[]{81, 81, 81, 81, (byte) 240, 90}, 2, 2);
        assertEquals(Color.rgb(254, 0, 0), argb[3]);
        // U 240 gives blue from luma 41. createBitmap must lay the array out row by row, so index
        // 3 of a 2x2 frame is pixel (1, 1).
        YuvDecoder.decodeToPixels(argb, new byte[]{41, 41, 41, 41, 110, (byte) 240}, 2, 2);
        Bitmap bitmap = YuvDecoder.createBitmap(argb, 2, 2);
        assertEquals(Color.rgb(0, 0, 255), bitmap.getPixel(1, 1));
    }


    /** A phone whose second camera is busy, and whose cameras refuse use after release. */
    @Implements(Camera.class)
    public static class BusySecondCamera extends ShadowCamera {
        /**
         * Opening camera 1 throws as a busy camera service does; every other id opens normally.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            if (cameraId == 1) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void stopPreview() {
            // Stopping a released camera throws, so the test fails if the activity stops a preview
            // after releasing it.
            if (isReleased()) throw new RuntimeException("Camera is being used after Camera.release() was called");
            super.stopPreview();
        }
    }

    @Test
    @Config(shadows = BusySecondCamera.class)
    public void aBusySecondCameraLeavesTheScreenClosable() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Two cameras make the switch available, and switching tries to open the busy camera 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity cam = controller.get();
        SurfaceView surface = cam.findViewById(R.id.camerapreview);
        cam.surfaceCreated(surface.getHolder());
        // No asserts follow: the test passes if the failed switch, surface destruction and the
        // activity's teardown throw nothing.
        cam.findViewById(R.id.button_camera_switch).performClick();
        cam.surfaceDestroyed(surface.getHolder());
        controller.pause().stop().destroy();
    }

    @Test
    public void refusedCameraPermissionOffersTheSettings() {
        // No permission is granted, so onClickCamera has to ask for CAMERA, with request code 125.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.onClickCamera(null);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(125, request.requestCode);
        // Robolectric records the permission dialog as a started activity; taking it off empties
        // the queue for the null check.
        shadowOf(home).getNextStartedActivity(); // the system's permission dialog
        home.onRequestPermissionsResult(125, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // A refusal must not open the camera screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        View root = home.getWindow().getDecorView();
        TextView text = root.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(home.getString(R.string.camera_permissions_not_granted), text.getText().toString());
        // The snackbar's action must open the app's page in system settings.
        root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }
}

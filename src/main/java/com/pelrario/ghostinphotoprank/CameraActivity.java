/*
 * Shows a live camera preview under a sticker canvas and turns the current frame plus the placed
 * stickers into one bitmap for saving and sharing. The SurfaceHolder callbacks own the camera:
 * surfaceCreated opens it, surfaceChanged sizes the SurfaceView and starts the preview, and
 * surfaceDestroyed or onDestroy release it, while switchCamera toggles cameraId and reopens.
 * onPreviewFrame keeps a reference to each delivered frame. When onDone runs, the latest frame is
 * decoded, rotated, mirrored for camera 1, scaled to the surface and overlaid with each
 * StickerItem. A SaveStickerTask then receives the composite, and openSharing starts
 * SharingActivity with the saved path.
 */
package com.pelrario.ghostinphotoprank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pelrario.ghostinphotoprank.data.ThemeCatalog;
import com.pelrario.ghostinphotoprank.utils.CameraSettings;
import com.pelrario.ghostinphotoprank.utils.GalleryUtils;
import com.pelrario.ghostinphotoprank.utils.SaveStickerTask;
import com.pelrario.ghostinphotoprank.utils.StickerFragment;
import com.pelrario.ghostinphotoprank.utils.StickerGesture;
import com.pelrario.ghostinphotoprank.utils.StickerItem;
import com.pelrario.ghostinphotoprank.utils.YuvDecoder;
import com.pelrario.ghostinphotoprank.view.StickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.ads.interstitial.InterstitialManager;

public class CameraActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, Camera.PreviewCallback, SaveStickerTask.SaveCallback,
        StickerFragment.OnStickerSelectedListener {

    // ==================== Camera Core ====================
    private Camera camera;
    /**
     * Parameters last read in surfaceCreated or by the zoom methods; surfaceChanged and
     * switchCamera work on their own local copies instead.
     */
    private Camera.Parameters cameraParameters;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Holds 0 or 1 only, since switchCamera toggles between those two; buildCapturedBitmap mirrors
     * frames from 1 and turns frames from 0 by a fixed 90 degrees.
     */
    private int cameraId = 0;
    /**
     * Degrees last passed to setDisplayOrientation; buildCapturedBitmap reuses it to rotate
     * captured frames from camera 1.
     */
    private int displayOrientation;
    /**
     * Preview size as read back from the parameters after setting it, so the decoder and
     * previewPixels use the size the camera reports rather than the requested one.
     */
    private Camera.Size previewSize;
    private int viewWidth;
    private int viewHeight;

    // ==================== Frame Capture ====================
    private byte[] previewData;
    /**
     * Decoder output buffer, reallocated to width times height whenever a preview size is applied;
     * for example, 1920x1080 gives 2,073,600 ints.
     */
    private int[] previewPixels;

    // ==================== Views ====================
    private ImageView previewImage;
    private LinearLayout getStartedLayout;
    private FrameLayout stickerSelectionContainer;
    private StickerView stickerView;
    private RelativeLayout mainLayout;
    private RelativeLayout previewLayout;

    // ==================== Sticker & Selection ====================
    private Object selectedSticker;
    /**
     * Sticker the opacity panel is editing; the panel's listeners read this field, so they always
     * act on the most recently opened item.
     */
    private StickerItem selectedItem;

    // ==================== Opacity & Result ====================
    private int savedOpacity = 255;
    /**
     * Holds the decoded frame while it is rotated, mirrored and scaled, then the final composite
     * that onDone shows and startSaveTask hands to the save task.
     */
    private Bitmap previewBitmap;

    // ==================== Panels ====================
    private BottomSheetBehavior<View> bottomSheet;

    /* ======================================================================================== */
    /*                                   CAMERA INITIALIZATION                                  */
    /* ======================================================================================== */

    private void initPreview() {
        // Clears the stored camera-error flag on each setup; surfaceCreated and
        // buildCapturedBitmap set it back to true when the camera fails.
        CameraSettings.setCameraError(getApplicationContext(), false);

        surfaceView = findViewById(R.id.camerapreview);
        surfaceHolder = surfaceView.getHolder();
        // Frames are pushed to this surface by the camera, so the holder is set to push-buffer
        // type before callbacks are registered.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // From here on the surface lifecycle drives the camera: opening on create, sizing and
        // starting on change, releasing on destroy.
        surfaceHolder.addCallback(this);
    }

    private void switchCamera() {
        // The current camera is detached from the preview callback, stopped and released before
        // Camera.open is called for the other id, so the device is freed first.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

        // Only ids 0 and 1 are reachable; initViews shows the switch button only when the device
        // reports more than one camera.
        cameraId = (cameraId == 0) ? 1 : 0;

        // Any failure while opening or configuring is only logged and may leave camera null; the
        // zoom methods and surface callbacks check for null before using it.
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewCallback(this);
            setCameraDisplayOrientation(this, cameraId, camera);

            Camera.Parameters parameters = camera.getParameters();
            parameters.isZoomSupported();

            Camera.Size bestSize = findLargestPreviewSize(viewWidth, viewHeight, parameters);
            if (bestSize != null) {
                parameters.setPreviewSize(bestSize.width, bestSize.height);
                previewSize = parameters.getPreviewSize();
                // The buffer is resized together with the preview size, so the decoder always has
                // exactly width*height slots.
                previewPixels = new int[previewSize.width * previewSize.height];
                camera.setParameters(parameters);
            }

            camera.startPreview();
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Combines the sensor's mount angle with the screen rotation. For a front camera with a sensor
     * at 270 and a screen at 90: (270+90)%360=0, then (360-0)%360=0, where subtracting from 360
     * reverses the direction for the mirrored front preview. For a back camera with a sensor at 90
     * and a screen at 0, the result is (90-0+360)%360=90.
     */
    private void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (info.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            // Adding 360 keeps the result non-negative when the screen angle exceeds the sensor
            // angle; for example, 90-270+360 gives 180.
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * Only the two known category arrays set a title, and any other array leaves the toolbar title
     * unchanged. Arrays.equals compares contents, so an equal array read from the intent still
     * matches.
     */
    private void setTitleForCategories(String[] categories) {
        if (Arrays.equals(categories, ThemeCatalog.ghostCategories)) {
            getSupportActionBar().setTitle(R.string.ghost_photos);
        } else if (Arrays.equals(categories, ThemeCatalog.mysteryCategories)) {
            getSupportActionBar().setTitle(R.string.spooky_camera);
        }
    }

    /**
     * Picks the supported size with the largest pixel area. Between 1280x720 and 1920x1080, the
     * latter wins with 2,073,600 pixels. When two areas are equal, the earlier entry is kept
     * because the comparison is strictly greater. The list must be non-empty, since the first
     * entry is read before the loop.
     */
    private Camera.Size findLargestPreviewSize(int viewWidth, int viewHeight, Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = sizes.get(0);
        for (int i = 1; i < sizes.size(); i++) {
            if ((sizes.get(i).width * sizes.get(i).height) > (best.width * best.height)) {
                best = sizes.get(i);
            }
        }
        return best;
    }

    /* ======================================================================================== */
    /*                                     CAMERA CALLBACKS                                     */
    /* ======================================================================================== */

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened only when none is held, so a camera already opened by switchCamera
        // is reused.
        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
            } catch (Exception e) {
                // A camera that failed to open is handled by the block below
            }
            // If the open failed, camera is null and setPreviewCallback throws a
            // NullPointerException. This block therefore handles both a failed open and a failed
            // setup: any camera is released and the error flag is set.
            try {
                camera.setPreviewCallback(this);
                cameraParameters = camera.getParameters();
                cameraParameters.isZoomSupported();
            } catch (Exception ex) {
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                CameraSettings.setCameraError(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing is configured when the camera failed to open in surfaceCreated.
        if (camera == null) return;

        try {
            setCameraDisplayOrientation(this, cameraId, camera);
            // The surface is attached and the size chosen before the parameters are applied and
            // the preview is started.
            camera.setPreviewDisplay(surfaceHolder);

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size bestSize = findLargestPreviewSize(width, height, parameters);
            if (bestSize != null) {
                parameters.setPreviewSize(bestSize.width, bestSize.height);
                previewSize = parameters.getPreviewSize();
                previewPixels = new int[previewSize.width * previewSize.height];

                // Resizes the SurfaceView to the preview's aspect ratio at the full surface width
                // and centres it vertically with equal top and bottom margins. For a 1920x1080
                // preview on a 1080x2000 surface, the height becomes 1080*(1920/1080)=1920 and
                // each margin 2000/2-1920/2=40.
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                // Taking the longer and shorter sides makes the ratio independent of whether the
                // size is reported in landscape or portrait order.
                int longer = previewSize.width > previewSize.height
                        ? previewSize.width : previewSize.height;
                int shorter = previewSize.width > previewSize.height
                        ? previewSize.height : previewSize.width;

                int previewHeight = (int) (width * ((float) longer / shorter));
                layoutParams.height = previewHeight;
                layoutParams.topMargin = height / 2 - previewHeight / 2;
                layoutParams.bottomMargin = height / 2 - previewHeight / 2;
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                surfaceView.setLayoutParams(layoutParams);

                // Parameters are set before startPreview, so the preview starts at the chosen
                // size.
                camera.setParameters(parameters);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is removed before stopping and releasing, so onPreviewFrame is not fed
            // by a camera being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Keeps only a reference to the latest frame with no copy made; the field stays null until
        // the first frame arrives.
        previewData = data;
    }

    /* ======================================================================================== */
    /*                                    BITMAP CAPTURE                                        */
    /* ======================================================================================== */

    private void buildCapturedBitmap() {
        try {
            // Decodes the latest stored frame into previewPixels using the current preview size,
            // then builds a bitmap of that size, so previewData and previewSize must describe the
            // same frame.
            YuvDecoder.decodeToPixels(previewPixels, previewData, previewSize.width, previewSize.height);
            previewBitmap = YuvDecoder.createBitmap(previewPixels, previewSize.width, previewSize.height);

            // Fix orientation
            Matrix matrix = new Matrix();
            // Camera 0 is always turned a fixed 90 degrees, while camera 1 is turned by the
            // inverse of displayOrientation; for example, 90 gives 270.
            if (cameraId == 0) {
                matrix.postRotate(90);
            } else {
                matrix.postRotate(360 - displayOrientation);
            }
            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0,
                    previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the camera is released and the error flag is set, so later surface
            // callbacks and zoom calls see a null camera.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            CameraSettings.setCameraError(getApplicationContext(), true);
        }

        if (previewBitmap != null) {
            // The composite is a new ARGB_8888 bitmap sized to stickerView, so it has the
            // dimensions of the canvas the user placed stickers on.
            Bitmap composed = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
            ArrayList<Object> stickerItems = stickerView.getImages();
            Canvas canvas = new Canvas(composed);

            // Mirror if front camera
            if (cameraId == 1) {
                previewBitmap = mirrorBitmap(previewBitmap);
            }

            // The frame is scaled to the SurfaceView's current size with filtering off and drawn
            // at the composite's top-left corner, under the stickers.
            previewBitmap = Bitmap.createScaledBitmap(previewBitmap,
                    surfaceView.getWidth(), surfaceView.getHeight(), false);
            canvas.drawBitmap(previewBitmap, 0f, 0f, null);

            // Only StickerItem entries are drawn, in list order, so later items cover earlier
            // ones.
            for (int i = 0, n = stickerItems.size(); i < n; i++) {
                if (stickerItems.get(i) instanceof StickerItem) {
                    StickerItem item = (StickerItem) stickerItems.get(i);
                    item.drawSticker(canvas);
                }
            }
            // From here the field holds the composite rather than the camera frame.
            previewBitmap = composed;
        }
    }

    private Bitmap mirrorBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // A horizontal scale of -1 flips left to right; createBitmap with this matrix returns a
        // bitmap of the same width and height.
        matrix.preScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /* ======================================================================================== */
    /*                                      SAVE                                                */
    /* ======================================================================================== */

    private void startSaveTask() {
        // This activity is passed twice, as the first argument and as the SaveCallback that
        // receives the result.
        SaveStickerTask task = new SaveStickerTask(this, previewBitmap, this);
        task.execute();
    }

    @Override
    public void openSharing(Uri uri, String filePath) {
        // The saved path goes under imageUrl and isCameraActivity marks the source; the URI is set
        // as intent data only when it is non-null.
        Intent imageIntent = new Intent(this, SharingActivity.class);
        imageIntent.putExtra("imageUrl", filePath);
        imageIntent.putExtra("isCameraActivity", true);
        if (uri != null) {
            imageIntent.setData(uri);
        }
        startActivity(imageIntent);
    }

    /* ======================================================================================== */
    /*                               STICKER INTERACTION                                        */
    /* ======================================================================================== */

    public void refreshStickerSelection() {
        // Every StickerItem border is cleared first, then the selected one is re-enabled, so at
        // most one border shows; with no selection, all borders end up off.
        if (selectedSticker != null) {
            for (int i = 0, n = stickerView.getImages().size(); i < n; i++) {
                if (stickerView.getImages().get(i) instanceof StickerItem) {
                    ((StickerItem) stickerView.getImages().get(i)).setShowBorder(false);
                    stickerView.invalidate();
                }
            }
            if (selectedSticker instanceof StickerItem) {
                ((StickerItem) selectedSticker).setShowBorder(true);
                stickerView.invalidate();
            }
        } else {
            for (int i = 0, n = stickerView.getImages().size(); i < n; i++) {
                if (stickerView.getImages().get(i) instanceof StickerItem) {
                    ((StickerItem) stickerView.getImages().get(i)).setShowBorder(false);
                    stickerView.invalidate();
                }
            }
        }
    }

    /* ======================================================================================== */
    /*                                   ZOOM CONTROLS                                          */
    /* ======================================================================================== */

    private void zoomIn() {
        // Guards against a camera that failed to open or has been released.
        if (camera == null) {
            return;
        }
        // Parameters are re-read each time, so the step starts from the camera's actual zoom
        // value.
        cameraParameters = camera.getParameters();
        if (cameraParameters.isZoomSupported()) {
            int maxZoom = cameraParameters.getMaxZoom();
            // One zoom step per call, capped at getMaxZoom: at zoom 30 with a maximum of 30, the
            // target 31 is rejected and nothing changes.
            int targetZoom = cameraParameters.getZoom() + 1;
            if (targetZoom <= maxZoom && camera != null) {
                cameraParameters.setZoom(targetZoom);
                camera.setParameters(cameraParameters);
            }
        }
    }

    private void zoomOut() {
        if (camera == null) {
            return;
        }
        cameraParameters = camera.getParameters();
        if (cameraParameters.isZoomSupported()) {
            cameraParameters.getMaxZoom(); // just query
            // The floor is 0: from zoom 0 the target -1 is rejected.
            int targetZoom = cameraParameters.getZoom() - 1;
            if (targetZoom >= 0 && camera != null) {
                cameraParameters.setZoom(targetZoom);
                camera.setParameters(cameraParameters);
            }
        }
    }

    /* ======================================================================================== */
    /*                                 OPACITY ADJUSTMENT                                       */
    /* ======================================================================================== */

    private void showOpacityPanel(Object item) {
        // Only StickerItem entries open the panel; any other object is ignored.
        if (item instanceof StickerItem) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            selectedItem = (StickerItem) item;
            // The original alpha is saved so Cancel can restore it after the seek bar has changed
            // the sticker live.
            savedOpacity = selectedItem.getAlpha();
            SeekBar seekBar = findViewById(R.id.seekbar_adjust_opacity);
            // Progress is set before the new listener is attached, so an earlier listener may fire
            // here. It acts on selectedItem, which already points at this item, and sets the same
            // value.
            seekBar.setProgress(savedOpacity);
            // Each call replaces the previous listeners, and every progress change is applied to
            // the sticker at once with a redraw.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    selectedItem.setAlpha(progress);
                    stickerView.invalidate();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            Button cancel = findViewById(R.id.btnOpacityCancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel restores the saved alpha. Apply only hides the sheet, because the
                    // changes were already applied while sliding.
                    selectedItem.setAlpha(savedOpacity);
                    stickerView.invalidate();
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });

            Button apply = findViewById(R.id.btnOpacityApply);
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });
        }
    }

    /* ======================================================================================== */
    /*                                    FRAGMENT OPS                                          */
    /* ======================================================================================== */

    private void replaceFragment(int containerId, Fragment fragment, Boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fragments cross-fade. A back-stack entry is added only on request, so the initial
        // sticker picker is not popped by Back.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void initViews() {
        // Loads the sticker picker into its container without a back-stack entry.
        replaceFragment(R.id.fragment_container, new StickerFragment(), false);

        // This only registers the surface callback; the camera opens later, when the surface is
        // created.
        initPreview();

        // Show camera switch button when more than one camera exists
        if (Camera.getNumberOfCameras() > 1) {
            findViewById(R.id.button_camera_switch).setVisibility(View.VISIBLE);
        }

        getStartedLayout = findViewById(R.id.layout_getstarted);
        getStartedLayout.setVisibility(View.INVISIBLE);

        stickerSelectionContainer = findViewById(R.id.layout_sticker_selection_container);
        previewImage = findViewById(R.id.imageview_preview);
        previewLayout = findViewById(R.id.layout_preview);
        mainLayout = findViewById(R.id.layout_main);
        stickerView = findViewById(R.id.stickerView);
        // Routes touches on the sticker canvas. A tap on no item clears every border and the
        // selection. A tap on a sticker selects it. A double tap on the left icon opens the
        // opacity panel, and a double tap on the right icon removes the sticker.
        stickerView.setStickerTouchListener(new StickerView.StickerTouchListener() {
            @Override
            public void onImageSelected(Object item, StickerGesture.Info event) {
                if (item == null) {
                    for (int i = 0; i < stickerView.getImages().size(); i++) {
                        if (stickerView.getImages().get(i) instanceof StickerItem) {
                            ((StickerItem) stickerView.getImages().get(i)).setShowBorder(false);
                            stickerView.invalidate();
                        }
                    }
                    selectedSticker = null;
                } else if (item instanceof StickerItem) {
                    selectedSticker = item;
                    refreshStickerSelection();
                }
            }

            @Override
            public void onTouchEnded() {
                // Any touch that ends on the canvas hides the sticker picker if it is showing.
                if (stickerSelectionContainer.isShown()) {
                    stickerSelectionContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onLeftIconClicked(Object item, StickerGesture.Info event, boolean double_tap) {
                if (double_tap) {
                    if (item != null) {
                        showOpacityPanel(item);
                    }
                }
            }

            @Override
            public void onImageMoved(Object item, StickerGesture.Info event) {
            }

            @Override
            public void onRightIconClicked(Object item, StickerGesture.Info event, boolean double_tap) {
                if (double_tap) {
                    if (item != null && item instanceof StickerItem) {
                        StickerItem stickerItem = (StickerItem) item;
                        stickerView.removeImage(stickerItem);
                    }
                }
            }
        });

        // The sheet holding the opacity controls; showOpacityPanel expands it and both of its
        // buttons hide it.
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.opacitySheetLayout));
    }

    private void addStickerResource(Integer resId) {
        // Decodes the chosen drawable and sets up the sticker with a white colour, a visible
        // border, the delete icon on the right and the edit icon on the left, matching the
        // listener's right-removes and left-opens-opacity actions.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        StickerItem sticker = new StickerItem(bitmap, getResources());
        stickerView.addImage(sticker);
        sticker.setColor(Color.parseColor("#ffffff"));
        sticker.setShowBorder(true);
        sticker.setRightIcon(BitmapFactory.decodeResource(getResources(), R.drawable.delete_ic));
        sticker.setLeftIcon(BitmapFactory.decodeResource(getResources(), R.drawable.edit_ic));
        // Centres the sticker: a 400x300 bitmap on a 1080x1500 canvas starts at (340, 600). The
        // canvas must already be laid out, otherwise its size reads as zero.
        final int x = (stickerView.getWidth() / 2) - (bitmap.getWidth() / 2);
        final int y = (stickerView.getHeight() / 2) - (bitmap.getHeight() / 2);
        int pos[] = {x, y};
        stickerView.placeImage(this, true, pos);
        stickerView.invalidate();
    }

    /* ======================================================================================== */
    /*                                   LIFECYCLE                                              */
    /* ======================================================================================== */

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_camera);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        // Categories passed by the caller decide the screen title
        String[] categories = getIntent().getStringArrayExtra("categories");
        // Without the extra, the ghost categories are used, which sets the ghost title.
        if (categories == null) {
            categories = ThemeCatalog.ghostCategories; // default
        }

        // Set screen label based on categories
        setTitleForCategories(categories);

        // Views are set up before the interstitial check, so the camera surface is registered even
        // while an ad is shown.
        initViews();

        if (InterstitialManager.isReady(getApplication())) {
            InterstitialManager.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Performs the same release as surfaceDestroyed; the null check turns a second release
        // into a no-op.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }

    /* ======================================================================================== */
    /*                                   CLICK HANDLERS                                         */
    /* ======================================================================================== */

    public void onClickGhostSticker(View view) {
        // Toggles the sticker picker between visible and invisible.
        if (stickerSelectionContainer.isShown()) {
            stickerSelectionContainer.setVisibility(View.INVISIBLE);
        } else {
            stickerSelectionContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onClickGetStarted(View view) {
        // Records that the get-started prompt should not appear again, then toggles the picker the
        // same way the ghost button does.
        GalleryUtils.setShowGetStarted(this, false);
        getStartedLayout.setVisibility(View.INVISIBLE);
        if (stickerSelectionContainer.isShown()) {
            stickerSelectionContainer.setVisibility(View.INVISIBLE);
        } else {
            stickerSelectionContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onDone(View view) {
        // Capturing requires at least one item on the canvas; otherwise a toast asks for a
        // sticker.
        if (stickerView.getImages().size() > 0) {
            // Deselecting before capture turns every border off, so no border is drawn into the
            // composite.
            selectedSticker = null;

            refreshStickerSelection();

            buildCapturedBitmap();

            // On success the main layout is replaced by the preview layout showing the composite,
            // and saving starts.
            if (previewBitmap != null) {
                previewImage.setImageBitmap(previewBitmap);
                mainLayout.setVisibility(View.GONE);
                previewLayout.setVisibility(View.VISIBLE);
                startSaveTask();
            } else {
                Toast.makeText(this, getString(R.string.unable_to_show_preview), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.please_add_some_sticker, Toast.LENGTH_SHORT).show();
        }
    }

    public void onCameraSwitch(View view) {
        switchCamera();
    }

    public void onZoomIn(View view) {
        zoomIn();
    }

    public void onZoomOut(View view) {
        zoomOut();
    }

    /* ======================================================================================== */
    /*                                   STICKER FRAGMENT CALLBACK                              */
    /* ======================================================================================== */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStickerSelected(int stickerId) {
        addStickerResource(stickerId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow shows an interstitial if one is ready, then finishes; the method returns
        // false for every item.
        if (item.getItemId() == android.R.id.home) {
            if (InterstitialManager.isReady(getApplication())) {
                InterstitialManager.show();
            }
            finish();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sticker picker; only a press with the picker hidden leaves,
        // showing an interstitial if one is ready.
        if (stickerSelectionContainer.isShown()) {
            stickerSelectionContainer.setVisibility(View.INVISIBLE);
        } else {
            if (InterstitialManager.isReady(getApplication())) {
                InterstitialManager.show();
            }
            super.onBackPressed();
        }
    }
}

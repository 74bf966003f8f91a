/*
 * Builds a ghost sticker editor over a frame background. Once the sticker view has been laid out,
 * the frame resource from the launching intent is scaled into it, and an image path from the
 * intent or the cut-images fragment is turned into a ghost sticker. GhostRenderTask loads the
 * image in the background and passes it through makeGhostBitmap, ImageDecoder and fadeEdges, then
 * either adds the result as a new sticker or replaces the bitmap of the sticker being edited. The
 * shared fields opacityProgress and glowScale carry the seek bar value into the render, and
 * selectedSticker holds the sticker that the opacity panel is editing. Saving hides every border,
 * captures the final bitmap and hands it to SaveStickerTask, which calls back into openSharing.
 */
package com.pelrario.ghostinphotoprank;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pelrario.ghostinphotoprank.data.PhotoFrameConfig;
import com.pelrario.ghostinphotoprank.fragment.CutImagesFragment;
import com.pelrario.ghostinphotoprank.utils.BitmapLoader;
import com.pelrario.ghostinphotoprank.utils.BitmapScaler;
import com.pelrario.ghostinphotoprank.utils.ImageDecoder;
import com.pelrario.ghostinphotoprank.utils.SaveStickerTask;
import com.pelrario.ghostinphotoprank.utils.StickerGesture;
import com.pelrario.ghostinphotoprank.utils.StickerItem;
import com.pelrario.ghostinphotoprank.view.StickerView;

import display.core.prompt.PromptController;

public class MakeMeGhostStickerActivity extends AppCompatActivity implements SaveStickerTask.SaveCallback, CutImagesFragment.PasteSelectedListener {


    /**
     * Read from the default display in onCreate; every BitmapLoader built here is bounded by it,
     * so it must be set before any paste or render runs.
     */
    private Point screenSize;
    private Intent intent;
    private int frameResId;
    /**
     * Path of an image passed by the launching intent; when present, it is pasted as a ghost once
     * the frame has loaded.
     */
    private String croppedBmpPath;
    private StickerView stickerView;
    private Bitmap sourceBitmap;
    private CutImagesFragment stickerToolsFragment;
    /**
     * The sticker last touched in the view, or null when the touch hit no image;
     * updateStickerSelection draws a border only around this one.
     */
    private Object iconSelected;
    private BottomSheetBehavior<View> opacitySheet;
    /**
     * The sticker whose opacity panel is open; the seek bar listener and the in-place render both
     * read this field rather than capturing a value, so reopening the panel on another sticker
     * redirects them.
     */
    private StickerItem selectedSticker;
    /**
     * Last seek bar value, shared with GhostRenderTask; it starts at 10, so a first paste renders
     * with glowScale 10 / 50 + 1 = 1.2.
     */
    float opacityProgress = 10;


    /**
     * Scale applied to the back glow layer in makeGhostBitmap; it is rewritten before each render,
     * from the seek bar or from opacityProgress.
     */
    private float glowScale = 1.0f;

    // Shown while a ghost effect is being rendered.
    public ProgressDialog progressDialog;


    /**
     * Decodes a drawable as RGB_565, which has no alpha channel, with dithering; downSample only
     * switches density scaling. Any exception during decoding is swallowed and yields null, which
     * the caller treats as a failed load.
     */
    private Bitmap loadResourceBitmap(int resourceId, boolean downSample) {
        Bitmap retBmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (downSample) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }
            retBmp = BitmapFactory.decodeResource(getResources(), resourceId, options);
        } catch (Exception e) {
        }
        return retBmp;
    }


    /**
     * Display.getSize may be missing on old platforms; the NoSuchMethodError fallback reads the
     * older width and height getters instead.
     */
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * The frame can only be scaled once the view has a measured size, so loading is deferred to
     * the first global layout pass.
     */
    private void setupStickerView() {

        stickerView = findViewById(R.id.stickerViewMakeMeGhost);

        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the frame is loaded once and not again on every later layout
                // pass.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if (intent != null) {
                    // Without a "frame" extra the first configured background is used.
                    frameResId = intent.getIntExtra("frame", PhotoFrameConfig.backgroundResIds[0]);
                    croppedBmpPath = intent.getStringExtra("croppedBmpPath");
                    try {
                        sourceBitmap = loadResourceBitmap(frameResId, true);
                        if (sourceBitmap != null) {
                            // FIT scaling needs the real view size, which is known only inside
                            // this callback.
                            sourceBitmap = BitmapScaler.scaleBitmap(sourceBitmap, stickerView.getWidth(),
                                    stickerView.getHeight(), BitmapScaler.ScaleMode.FIT);
                            stickerView.setBitmap(sourceBitmap);
                            stickerView.invalidate();

                            // The tools fragment is attached only if it isn't already; it is shown
                            // after the frame, so a paste never happens before a background
                            // exists.
                            if (!stickerToolsFragment.isAdded()) {
                                showFragment(R.id.fragment_container, stickerToolsFragment, Boolean.FALSE);
                            }
                            if (croppedBmpPath != null) {
                                onPasteSelected(croppedBmpPath);
                            }
                        }

                    } catch (OutOfMemoryError error) {
                        if (sourceBitmap != null) {
                            stickerView.setBitmap(null);
                            sourceBitmap.recycle();
                            sourceBitmap = null;
                            System.gc();
                        }
                        Toast.makeText(MakeMeGhostStickerActivity.this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        stickerView.setStickerTouchListener(new StickerView.StickerTouchListener() {
            @Override
            public void onImageSelected(Object image, StickerGesture.Info info) {
                // A null image means the touch hit empty space, so every border is hidden and the
                // selection cleared.
                if (image == null) {
                    for (int i = 0; i < stickerView.getImages().size(); i++) {
                        if (stickerView.getImages().get(i) instanceof StickerItem) {
                            ((StickerItem) stickerView.getImages().get(i)).setShowBorder(false);
                            stickerView.invalidate();
                        }
                    }
                    iconSelected = null;
                } else {
                    if (image instanceof StickerItem) {
                        iconSelected = image;
                        updateStickerSelection();
                    }
                }
            }

            @Override
            public void onImageMoved(Object image, StickerGesture.Info info) {

            }

            @Override
            public void onTouchEnded() {

            }

            @Override
            public void onLeftIconClicked(Object image, StickerGesture.Info info, boolean borderShown) {
                if (borderShown) {
                    if (image != null) {
                        showOpacityPanel(image);
                    }
                }
            }

            @Override
            public void onRightIconClicked(Object image, StickerGesture.Info info, boolean borderShown) {
                if (borderShown) {
                    if (image != null) {
                        if (image instanceof StickerItem) {
                            StickerItem sticker = (StickerItem) image;
                            stickerView.removeImage(sticker);
                        }
                    }
                }

            }
        });

        opacitySheet = BottomSheetBehavior.from(findViewById(R.id.opacitySheetLayout));
    }

    /**
     * Replaces whatever the container holds, using fade animations; with addToBackStack the change
     * can be undone with Back.
     */
    private void showFragment(int containerId, Fragment fragment, Boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Each call registers fresh listeners on the same seek bar and buttons, replacing those from
     * the previous sticker.
     */
    private void showOpacityPanel(Object image) {

        if (image instanceof StickerItem) {

            opacitySheet.setState(BottomSheetBehavior.STATE_EXPANDED);

            selectedSticker = (StickerItem) image;

            TextView title = findViewById(R.id.seekbar_title);
            title.setText(R.string.ghost_effect);

            SeekBar seekBar = findViewById(R.id.seekbar_adjust_opacity);

            // The sticker's corner radius is where the last effect value is stored (see
            // onStopTrackingTouch), so the bar reopens at that value.
            seekBar.setProgress((int) selectedSticker.getCornerRadius());
            seekBar.setMax(20);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // The work happens only when the finger lifts, so a drag triggers one render
                    // instead of one per step.
                    selectedSticker.setCornerRadius(opacityProgress);

                    // The bar runs from 0 to 20, so glowScale runs from 1.0 to 1.2; a value of 15
                    // gives 15 / 100 + 1 = 1.15.
                    glowScale = (opacityProgress / 100) + 1;


                    // Zero removes the effect: the original image is reloaded from the path kept
                    // in the sticker's text and drawn without any glow.
                    if (opacityProgress == 0) {
                        BitmapLoader bitmapLoader = new BitmapLoader(MakeMeGhostStickerActivity.this, screenSize.x, screenSize.y);
                        Bitmap bitmap = bitmapLoader.loadBitmap(selectedSticker.getText(), true);
                        selectedSticker.setBitmap(bitmap);
                        stickerView.invalidate();
                    } else {
                        // Rendering with addAsSticker false makes onPostExecute replace the
                        // selected sticker's bitmap instead of adding a new sticker.
                        new GhostRenderTask(selectedSticker.getText(), false).execute();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    opacityProgress = progress;
                }
            });

            Button cancel = findViewById(R.id.btnOpacityCancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerView.invalidate();
                    opacitySheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });

            Button apply = findViewById(R.id.btnOpacityApply);
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    opacitySheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });


        }

    }

    @Override
    public void onPasteSelected(String imagePath) {
        BitmapLoader bitmapLoader = new BitmapLoader(this, screenSize.x, screenSize.y);
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = bitmapLoader.loadBitmap(imagePath, true);
            if (bitmap != null) {
                new GhostRenderTask(imagePath, true).execute();
            }
        }
    }


    /**
     * Every border is hidden first, so at most one sticker, the one in iconSelected, ends up
     * bordered.
     */
    public void updateStickerSelection() {

        if (iconSelected != null) {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof StickerItem) {
                    ((StickerItem) stickerView.getImages().get(i)).setShowBorder(false);
                    stickerView.invalidate();
                }
            }

            if (iconSelected instanceof StickerItem) {
                StickerItem image = (StickerItem) iconSelected;
                image.setShowBorder(true);
                stickerView.invalidate();
            }
        } else {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof StickerItem) {
                    ((StickerItem) stickerView.getImages().get(i)).setShowBorder(false);
                    stickerView.invalidate();
                }
            }
        }
    }

    /**
     * Runs the ghost pipeline off the UI thread. addAsSticker picks between adding a new sticker
     * and replacing the bitmap of selectedSticker, and imagePath is stored on a new sticker so the
     * effect can be rebuilt later.
     */
    class GhostRenderTask extends AsyncTask<Void, Void, Bitmap> {

        boolean addAsSticker;
        String imagePath;

        public GhostRenderTask(String path, boolean addAsSticker) {
            this.addAsSticker = addAsSticker;
            imagePath = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            // A new sticker takes its glow from opacityProgress / 50, so the default of 10 gives
            // 1.2; edits rely on the glowScale the seek bar has already set.
            if (addAsSticker) {
                glowScale = (opacityProgress / 50) + 1;
            }

            BitmapLoader bitmapLoader = new BitmapLoader(MakeMeGhostStickerActivity.this, screenSize.x, screenSize.y);
            Bitmap decodedImage = bitmapLoader.loadBitmap(imagePath, true);
            Bitmap ghost = makeGhostBitmap(decodedImage);
            Bitmap decodedGhost = null;
            // Each step runs only if the one before produced a bitmap; if decoding yields nothing,
            // the raw ghost is faded instead, and if both are null, null is returned and
            // onPostExecute does nothing.
            if (ghost != null) {
                decodedGhost = ImageDecoder.decode(ghost);
            }
            Bitmap fadedBitmap = null;
            if (decodedGhost != null) {
                fadedBitmap = fadeEdges(decodedGhost);
            } else if (ghost != null) {
                fadedBitmap = fadeEdges(ghost);
            }
            // fadeEdges copies into a new bitmap, so both intermediates can be recycled; the
            // isRecycled checks keep the same bitmap from being recycled twice.
            if (ghost != null && !ghost.isRecycled()) {
                ghost.recycle();
            }
            if (decodedGhost != null && !decodedGhost.isRecycled()) {
                decodedGhost.recycle();
            }
            return fadedBitmap;
        }

        @Override
        protected void onPreExecute() {
            // A dialog is only created if none is showing, so overlapping renders share one
            // dialog, and the first to finish dismisses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(MakeMeGhostStickerActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setTitle(getString(R.string.msg_loading));
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Bitmap ghost) {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (ghost != null) {
                if (addAsSticker) {
                    StickerItem stickerItem = new StickerItem(ghost, getResources());
                    stickerItem.setText(imagePath);
                    stickerView.addImage(stickerItem);
                    stickerItem.setColor(Color.parseColor("#ffffff"));
                    stickerItem.setShowBorder(true);
                    stickerItem.setRightIcon(BitmapFactory.decodeResource(getResources(), R.drawable.delete_ic));
                    stickerItem.setLeftIcon(BitmapFactory.decodeResource(getResources(), R.drawable.edit_ic));
                    // Centres the result in the view: for a 1400-pixel square result in a 1080 x
                    // 1400 view the position is {540 - 700, 700 - 700} = {-160, 0}.
                    int position[] = {(stickerView.getWidth()) / 2 - (ghost.getWidth()) / 2, (stickerView.getHeight()) / 2
                            - (ghost.getHeight()) / 2};
                    stickerView.placeImage(MakeMeGhostStickerActivity.this, true, position);
                    stickerView.invalidate();
                } else {
                    selectedSticker.setBitmap(ghost);
                    stickerView.invalidate();
                }
            }
        }
    }

    // Draws a scaled translucent glow behind the image and a translucent overlay on top of it.
    public Bitmap makeGhostBitmap(Bitmap src) {

        // The canvas is a square as large as the longer side of the sticker view, and each layer
        // is centred in it by offsetting half the size difference.
        Bitmap mask = createRadialMask(src);

        int size = stickerView.getWidth() > stickerView.getHeight() ? stickerView.getWidth() :
                stickerView.getHeight();

        Bitmap ghost = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ghost);

        // Only the first mask draw falls inside save/restore, so only the back glow is scaled
        // around the centre by glowScale; the image and the top mask stay at their own size.
        canvas.save();
        canvas.scale(glowScale, glowScale, size / 2, size / 2);

        Paint glowPaint = new Paint();
        // The same paint with alpha 100 of 255 is used for both mask layers, so each is drawn at
        // about 39% opacity.
        glowPaint.setAlpha(100);
        canvas.drawBitmap(mask, (size - mask.getWidth()) / 2, (size - mask.getHeight()) / 2, glowPaint);
        canvas.restore();

        canvas.drawBitmap(src, (size - src.getWidth()) / 2, (size - src.getHeight()) / 2, new Paint());
        canvas.drawBitmap(mask, (size - mask.getWidth()) / 2, (size - mask.getHeight()) / 2, glowPaint);

        return ghost;
    }

    // Ramps the alpha of visible pixels up from each of the four edges inwards.
    public Bitmap fadeEdges(Bitmap bitmap) {
        // Works on a new ARGB_8888 copy, so the input is left as it is and can be recycled by the
        // caller.
        Bitmap fade = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fade);
        Paint paint = new Paint();
        paint.setAlpha(255);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        int imageWidth = fade.getWidth();
        int imageHeight = fade.getHeight();

        // Each column is walked from top to bottom. alphalevel rises only on non-transparent
        // pixels: by 1 up to 16, then by 15, so the ramp writes 0..15 and then 16, 31, ... 241
        // over 32 visible pixels, after which 256 ends it. A pixel is lowered to alphalevel only
        // if it is more opaque than that level, or is fully opaque.
        for (int x = 0; x < imageWidth; x++) {
            int alphalevel = 0;

            for (int y = 0; y < imageHeight; y++) {
                if (alphalevel <= 255) {
                    int pixel = fade.getPixel(x, y);
                    float alpha = Color.alpha(pixel);

                    if (alpha != 0) {
                        if (alpha > alphalevel || alpha == 255) {
                            fade.setPixel(x, y, Color.argb(alphalevel, Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
                        }

                        if (alphalevel > 15) {
                            alphalevel = alphalevel + 15;
                        } else {
                            alphalevel++;
                        }
                    }

                }
            }

        }

        // The same ramp from the bottom edge upwards; because lower alphas are kept, it can only
        // make pixels more transparent than the first pass did.
        for (int x = 0; x < imageWidth; x++) {
            int alphalevel = 0;

            for (int y = imageHeight - 1; y >= 0; y--) {
                if (alphalevel <= 255) {
                    int pixel = fade.getPixel(x, y);
                    float alpha = Color.alpha(pixel);

                    if (alpha != 0) {
                        if (alpha > alphalevel || alpha == 255) {
                            fade.setPixel(x, y, Color.argb(alphalevel, Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
                        }

                        if (alphalevel > 15) {
                            alphalevel = alphalevel + 15;
                        } else {
                            alphalevel++;
                        }
                    }


                }
            }


        }


        // The same ramp along each row from the left edge.
        for (int y = 0; y < imageHeight; y++) {
            int alphalevel = 0;
            for (int x = 0; x < imageWidth; x++) {
                if (alphalevel <= 255) {
                    int pixel = fade.getPixel(x, y);
                    float alpha = Color.alpha(pixel);
                    if (alpha != 0) {
                        if (alpha > alphalevel || alpha == 255) {
                            fade.setPixel(x, y, Color.argb(alphalevel, Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
                        }

                        if (alphalevel > 15) {
                            alphalevel = alphalevel + 15;
                        } else {
                            alphalevel++;
                        }
                    }
                }
            }

        }

        // The same ramp along each row from the right edge, so all four sides fade in.
        for (int y = 0; y < imageHeight; y++) {
            int alphalevel = 0;
            for (int x = imageWidth - 1; x >= 0; x--) {
                if (alphalevel <= 255) {
                    int pixel = fade.getPixel(x, y);
                    float alpha = Color.alpha(pixel);
                    if (alpha != 0) {
                        if (alpha > alphalevel || alpha == 255) {
                            fade.setPixel(x, y, Color.argb(alphalevel, Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
                        }

                        if (alphalevel > 15) {
                            alphalevel = alphalevel + 15;
                        } else {
                            alphalevel++;
                        }
                    }


                }
            }

        }

        return fade;

    }


    @Override
    public void openSharing(Uri uri, String filePath) {
        Intent sharingIntent = new Intent(this, SharingActivity.class);
        // The file path is passed on as "imageUrl"; the uri is set as data only when present.
        sharingIntent.putExtra("imageUrl", filePath);
        if (uri != null) {
            sharingIntent.setData(uri);
        }
        startActivity(sharingIntent);
    }

    /**
     * Fills a bitmap the size of the input with a pale cyan, then draws the input with DST_IN,
     * which keeps that colour only where, and as strongly as, the drawn source has alpha. The
     * shader set on the paint is a white radial gradient, opaque out to 80% of half the longer
     * side and transparent at its rim.
     */
    public Bitmap createRadialMask(Bitmap bitmap) {

        int maskSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
        RadialGradient gradient = new RadialGradient(maskSize / 2, maskSize / 2, maskSize / 2,
                new int[]{0xFFFFFFFF, 0xFFFFFFFF, 0x00FFFFFF}, new float[]{0, 0.8f, 1.0f}, Shader.TileMode.CLAMP);
        Bitmap alphaGradient = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(alphaGradient);
        canvas.drawColor(Color.parseColor("#ccfeff"));
        Paint paint = new Paint();
        paint.setShader(gradient);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return alphaGradient;
    }

    @Override
    public void onBackPressed() {
        if (PromptController.isReady(getApplication())) {
            PromptController.show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is stored before setupStickerView because the layout callback reads it.
        intent = getIntent();
        setContentView(R.layout.activity_makemeghoststicker);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // screenSize and the fragment must be set before setupStickerView, since the layout
        // callback may paste an image and checks whether the fragment has been added.
        screenSize = getScreenSize(windowManager.getDefaultDisplay());
        stickerToolsFragment = CutImagesFragment.newInstance();
        setupStickerView();
        if (PromptController.isReady(getApplication())) {
            PromptController.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sticker_activity, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Frees the background frame bitmap; the stickers' bitmaps are not released here.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuId = menuItem.getItemId();
        if (menuId == R.id.action_save) {
            // Saving needs at least one sticker; otherwise the user is asked to add one.
            if (stickerView.getImages().size() > 0) {
                // Clearing the selection first makes updateStickerSelection hide every border before
                // the final bitmap is taken.
                iconSelected = null;
                updateStickerSelection();
                Bitmap saveBmp = stickerView.getFinalBitmap();
                new SaveStickerTask(this, saveBmp, this).execute();
            } else {
                Toast.makeText(this, R.string.please_add_some_sticker, Toast.LENGTH_SHORT).show();
            }
        } else if (menuId == android.R.id.home) {
            if (PromptController.isReady(getApplication())) {
                PromptController.show();
            }
            finish();
        }
        // false is returned in every case, including the ones handled above.
        return false;
    }
}

/*
 * Lets the user fill the slots of a photo frame with pictures, then add stickers and text images
 * on top, all drawn by a StickerViewPath. Tapping a slot button stores the slot in stickerIndex
 * and opens an image picker. The result comes back to onActivityResult, which decodes the image
 * off the UI thread and clips it to the slot's polygon. mapFrameRect must run first in that path,
 * because it writes the scaleX/scaleY factors that the polygon and hit-test code read. Saving is
 * allowed only once every slot is marked placed, and SaveStickerTask then calls back into
 * openSharing.
 */
package com.pelrario.ghostinphotoprank;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ads.helper.AdManager;
import com.apps.helper.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrario.gallery.sticker.StickerCategoryActivity;
import com.pelrario.ghostinphotoprank.data.PhotoFrameConfig;
import com.pelrario.ghostinphotoprank.path.BitmapSticker;
import com.pelrario.ghostinphotoprank.path.FrameSticker;
import com.pelrario.ghostinphotoprank.path.GestureHandler;
import com.pelrario.ghostinphotoprank.path.StickerItem;
import com.pelrario.ghostinphotoprank.path.StickerViewPath;
import com.pelrario.ghostinphotoprank.utils.GalleryUtils;
import com.pelrario.ghostinphotoprank.utils.ImageDecoder;
import com.pelrario.ghostinphotoprank.utils.SaveStickerTask;
import com.pelrario.textart.TextArtExtras;
import com.pelrario.textart.TextArtLibActivity;

import java.util.ArrayList;

public class StickerActivityPath extends AppCompatActivity implements StickerViewPath.OnTapListener, StickerViewPath.OnButtonClickListener, StickerViewPath.StickerEventListener, SaveStickerTask.SaveCallback {

    /**
     * Screen size in pixels, set once in onCreate; it bounds image decoding and is the base for
     * the frame-to-view scale.
     */
    private Point screenSize;
    private StickerViewPath stickerView;
    /**
     * The sticker the last drag reported; refreshStickerSelection highlights only this item.
     */
    private Object selectedSticker;
    /**
     * Drawable resource id of the frame from the "frame" extra, also the key for PhotoFrameConfig
     * lookups; 0 means no frame bitmap is set.
     */
    private int frameId;
    /**
     * Frame-bitmap-to-view factors written by mapFrameRect and read when polygon points and slot
     * centres are placed in view space.
     */
    private float scaleX, scaleY;

    /**
     * Decodes a drawable as RGB_565, with no alpha and half the bytes of ARGB_8888. scaled chooses
     * density scaling. Returns null if decoding throws.
     */
    private Bitmap loadBitmap(int resId, boolean scaled) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scaled) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Uses Display.getSize, and falls back to getWidth/getHeight when the runtime lacks getSize
     * and throws NoSuchMethodError.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }
    /**
     * When set, the next text image from request 300 replaces this item and takes over its
     * transform.
     */
    private StickerItem pendingSticker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_path);

        Bundle extras = getIntent().getExtras();
        frameId = 0;
        if (extras != null && extras.containsKey("frame")) {
            frameId = extras.getInt("frame");
        }

        stickerView = findViewById(R.id.sticker);
        stickerView.setOnTapListener(this);
        stickerView.setOnButtonClickListener(this);

        // Falls back to a fixed default colour when the "color_1" preference has never been
        // stored.
        int drawColor = PreferenceManager.getDefaultSharedPreferences(this).getInt("color_1", -845543);

        stickerView.setDrawColor(drawColor);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = getDisplaySize(display);

        // Unscaled, so the add-button bitmap keeps its raw pixel size rather than being scaled by
        // screen density.
        Bitmap addImageBitmap = loadBitmap(R.drawable.add_normal, false);

        // With no frame id there is no base bitmap, so only the page info is set.
        if (frameId != 0) {
            Bitmap frameBitmap = loadBitmap(frameId, true);
            stickerView.setBitmap(frameBitmap);

            stickerView.invalidate();
        }
        stickerView.setPageInfo(frameId, addImageBitmap, screenSize);

        stickerView.invalidate();
        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }

    }

    /**
     * 1-based slot chosen by the last button click; 0 means none, and loadFrameImage then does
     * nothing.
     */
    private int stickerIndex;

    /**
     * Frees the slot whose centre falls inside a removed frame sticker's outline, so onSaveClick
     * will again need that slot filled; touchPoint is not used.
     */
    private void selectStickerInPath(GestureHandler.TouchPoint touchPoint, Path path) {

        float[][] fSize = PhotoFrameConfig.getFrameSize(frameId);

        Region fullRegion = new Region();
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);

        // Region.setPath needs a clip region; the path's own integer bounds keep the whole
        // outline.
        fullRegion.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

        // Only the first slot whose scaled centre lies inside the region is cleared, e.g. a centre
        // of (100,80) with scale 2 and bounds left/top (40,200) is tested at (240,360).
        for (int i = 0; i < fSize.length; i++) {

            if (fullRegion.contains((int) ((fSize[i][0] * scaleX) + stickerView.imageBounds.left), (int) ((fSize[i][1] * scaleY) + stickerView.imageBounds.top))) {
                stickerView.clearPlaced(i);
                break;
            }
        }
    }

    /**
     * Runs on the AsyncTask worker thread: decodes the picked image, builds the slot outline,
     * sizes the image to cover it and posts the view changes to the UI thread. Any exception is
     * only printed, leaving the slot unfilled.
     */
    private void loadFrameImage(Uri uri) {
        try {

            float[][] fSize = PhotoFrameConfig.getFrameSize(frameId);

            float[][][] paths = PhotoFrameConfig.getFramePolygons(frameId);

            Path path = new Path();

            // Guards against no slot chosen and an index past the frame's slot table.
            if (stickerIndex != 0 && fSize != null && (stickerIndex - 1) < fSize.length) {

                float x = fSize[stickerIndex - 1][0];
                float y = fSize[stickerIndex - 1][1];
                float w = fSize[stickerIndex - 1][2];
                float h = fSize[stickerIndex - 1][3];
                // Slot entries hold centre x, y, width and height; centre (100,80) with size 40x20
                // gives the rect 80,70 to 120,90 in frame pixels.
                RectF rectf = new RectF(x - w / 2f, y - h / 2f, x + w / 2f, y + h / 2f);

                Bitmap bitmap = ImageDecoder.decodeUri(this, uri, screenSize.x, screenSize.y);

                // Called before the outline is built, since it sets the scaleX/scaleY used just
                // below.
                RectF scaledRect = mapFrameRect(screenSize, rectf);

                float[][] currentPath = paths[stickerIndex - 1];

                boolean move = true;

                // The first point starts the outline, the following points extend it.
                for (int i = 0; i < currentPath.length; i++) {
                    if (move) {
                        move = !move;
                        path.moveTo((currentPath[i][0] * scaleX) + stickerView.imageBounds.left, (currentPath[i][1] * scaleY) + stickerView.imageBounds.top);
                    } else {
                        path.lineTo((currentPath[i][0] * scaleX) + stickerView.imageBounds.left, (currentPath[i][1] * scaleY) + stickerView.imageBounds.top);
                    }
                }

                FrameSticker sticker = new FrameSticker(bitmap, getResources());

                RectF pathBounds = new RectF();
                path.computeBounds(pathBounds, true);

                // Cover scale: the larger of width and height ratios wins. For a 300x400 outline
                // and a 600x600 image, 0.5 gives height 300, too short, so the scale becomes
                // 400/600 ≈ 0.667 and the image is 400x400.
                float scale = pathBounds.width() / bitmap.getWidth();
                if (bitmap.getHeight() * scale < pathBounds.height()) {
                    scale = pathBounds.height() / bitmap.getHeight();
                }

                sticker.setScaleX(scale);
                sticker.setScaleY(scale);

                sticker.setFrameRect(rectf);
                sticker.setMappedRect(scaledRect);
                sticker.setImageUri(uri);
                // Slot images stay fixed in place; only stickers added later are draggable.
                sticker.setDraggable(false);

                // View changes must happen on the UI thread; markPlaced takes the 0-based index,
                // hence the minus one.
                runOnUiThread(() -> {
                    stickerView.addItem(sticker);

                    stickerView.updateLastItem(getBaseContext(), pathBounds, path);
                    stickerView.markPlaced(stickerIndex-1);
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Request codes: 100 is a picked slot image, 300 a text image replacing pendingSticker, 1001
     * chosen stickers and 1100 a new text image. Any non-OK result sets this activity's own result
     * to cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == 100) {

                    if (resultCode == RESULT_OK) {
                        if (intent != null) {
                            Uri uri = intent.getData();

                            if (uri != null) {
                                // The progress dialog is shown in onPreExecute and dismissed in
                                // onPostExecute, which also redraws the view; it cannot be
                                // cancelled by the user.
                                new AsyncTask<Uri, Integer, Bitmap>() {

                                    ProgressDialog pd;

                                    @Override
                                    protected Bitmap doInBackground(Uri... uris) {

                                        // The decoding runs off the UI thread; the view is changed
                                        // and redrawn on the UI thread.
                                        loadFrameImage(uris[0]);

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Bitmap bitmap) {
                                        pd.dismiss();
                                        stickerView.invalidate();
                                    }


                                    @Override
                                    protected void onPreExecute() {
                                        pd = new ProgressDialog(StickerActivityPath.this);
                                        pd.setMessage(getString(R.string.loading_picture_in_frame));
                                        pd.setCancelable(false);
                                        pd.show();
                                    }

                                }.execute(uri);
                            }
                        }
                    }

                } else if (requestCode == 300) {
                    if (resultCode == RESULT_OK) {
                        if (intent != null) {
                            String webviewUrl = intent.getStringExtra("textimgurl");
                            if (webviewUrl != null) {
                                // The old item is removed before addImageFromFile, which still
                                // reads its transform; only after that is the reference cleared.
                                if(pendingSticker != null){
                                    stickerView.removeItem(pendingSticker);
                                }
                                addImageFromFile(webviewUrl);
                                pendingSticker = null;
                            }
                        }
                    }
                } else if (requestCode == 1001) {
                    // Each sticker bitmap is loaded synchronously on the UI thread; paths that
                    // fail to load are skipped.
                    ArrayList<String> stickerpathList = intent.getStringArrayListExtra("StickerpathList");

                    if (stickerpathList != null) {
                        for (int i = 0; i < stickerpathList.size(); i++) {
                            Bitmap stickerBitmap = ImageLoader.getInstance().loadImageSync(stickerpathList.get(i));
                            if (stickerBitmap != null) {
                                BitmapSticker sticker = new BitmapSticker(stickerBitmap, getResources());
                                sticker.setDraggable(true);
                                stickerView.addItem(sticker);
                                // Centres the sticker: a 1000px-wide view and a 200px bitmap give
                                // x = 500 - 100 = 400.
                                int[] position = new int[]{stickerView.getWidth() / 2 - stickerBitmap.getWidth() / 2, stickerView.getHeight() / 2 - stickerBitmap.getHeight() / 2};
                                stickerView.placeSticker(this, true, position);
                            }
                        }
                        stickerView.invalidate();
                    }
                } else if (requestCode == 1100) {
                    if (resultCode == RESULT_OK) {
                        if (intent != null) {
                            String webviewUrl = intent.getStringExtra("textimgurl");
                            if (webviewUrl != null) {
                                addImageFromFile(webviewUrl);
                                // Reapplies the current highlight so only the selected sticker
                                // stays marked after the new one is added.
                                refreshStickerSelection();
                            }
                        }
                    }
                }
            } else {
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Results arrive in onActivityResult under request code 1001 as the "StickerpathList" extra.
     */
    public void onAddStickerClick(View view) {
        Intent intent = new Intent(StickerActivityPath.this, StickerCategoryActivity.class);
        intent.putExtra("back_button", R.drawable.ic_arrow_back_black_24dp);
        intent.putExtra("done_button", R.drawable.ic_done);
        intent.putExtra("top_bar", R.drawable.bg_tab);
        startActivityForResult(intent, 1001);
    }

    /**
     * Configures the text-art screen's look; its result arrives under request code 1100 as a file
     * path in "textimgurl".
     */
    public void onAddTextClick(View view) {
        Intent intent = new Intent(this, TextArtLibActivity.class);
        intent.putExtra(TextArtExtras.TITLE_BACKGROUND, R.drawable.bg_tab);
        intent.putExtra(TextArtExtras.TOGGLE_SECONDARY, false);
        intent.putExtra(TextArtExtras.BACK_BUTTON_IMAGE, R.drawable.ic_arrow_back_black_24dp);
        intent.putExtra(TextArtExtras.SAVE_BUTTON_IMAGE, R.drawable.ic_done);
        intent.putExtra(TextArtExtras.TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
        intent.putExtra(TextArtExtras.SUB_TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
        intent.putExtra(TextArtExtras.TOGGLE_PRIMARY, false);
        intent.putExtra(TextArtExtras.TOGGLE_EXTRA, false);

        intent.putExtra(TextArtExtras.SEEKBAR_THUMB, R.drawable.thumb_txtart);
        intent.putExtra(TextArtExtras.SEEKBAR_PROGRESS, R.drawable.bg_seekbar1);
        intent.putExtra(TextArtExtras.COLOR, R.color.black);
        intent.putExtra(TextArtExtras.FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
        intent.putExtra(TextArtExtras.INPUT_BACKGROUND, R.drawable.inputtextfield);
        startActivityForResult(intent, 1100);
    }

    /**
     * Decodes a file into a draggable, unlocked sticker centred in the view; a file that cannot be
     * decoded adds nothing.
     */
    private void addImageFromFile(String path) {
        Bitmap stickerBitmap = BitmapFactory.decodeFile(path);
        if (stickerBitmap != null) {
            BitmapSticker sticker = new BitmapSticker(stickerBitmap, getResources());
            if (pendingSticker != null) {
                // Carries over the replaced item's position, scale and rotation so the new text
                // image appears where the old one was.
                sticker.setTransform(pendingSticker.getTransform());
            }
            stickerView.addItem(sticker);
            sticker.setLocked(false);
            sticker.setDraggable(true);
            stickerView.placeSticker(this, true, new int[]{(stickerView.getWidth() / 2) - (stickerBitmap.getWidth() / 2), (stickerView.getHeight() / 2) - (stickerBitmap.getHeight() / 2)});
            stickerView.invalidate();
        }
    }

    /**
     * Asks for confirmation before removing the tapped item; type is not used, and the dialog
     * cannot be dismissed without a button.
     */
    @Override
    public void onTap(final Object item, final GestureHandler.TouchPoint touchPoint, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(R.string.title_dialog);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.label_apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                stickerView.removeItem(item);
                // Removing a frame image also frees its slot, found by hit-testing slot centres
                // against the image's outline.
                if (item instanceof FrameSticker) {
                    selectStickerInPath(touchPoint, ((FrameSticker) item).getPath());
                }
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void openSharing(Uri uri, String filePath) {
        Intent intent = new Intent(StickerActivityPath.this, SharingActivity.class);
        intent.putExtra("imageUrl", filePath);
        if (uri != null) {
            intent.setData(uri);
        }
        startActivity(intent);
    }

    @Override
    public void onStickerDown(Object item, GestureHandler.TouchPoint touchPoint, boolean stickerTouched) {

    }

    @Override
    public void onStickerUp(Object item, GestureHandler.TouchPoint touchPoint, boolean stickerTouched) {
    }

    /**
     * A null item means the drag hit nothing: every highlight is cleared and the selection
     * dropped. Items that are not StickerItem leave the selection unchanged.
     */
    @Override
    public void onStickerDrag(Object item, GestureHandler.TouchPoint touchPoint) {

        if (item == null) {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof StickerItem) {
                    ((StickerItem) stickerView.getImages().get(i)).setHighlighted(false);
                    stickerView.invalidate();
                }
            }
            selectedSticker = null;
        } else {
            if (item instanceof StickerItem) {
                selectedSticker = item;
                refreshStickerSelection();
            }
        }
    }

    /**
     * Clears every StickerItem's highlight, then highlights the selected one if any.
     */
    public void refreshStickerSelection() {
        if (selectedSticker != null) {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof StickerItem) {
                    ((StickerItem) stickerView.getImages().get(i)).setHighlighted(false);
                    stickerView.invalidate();
                }
            }
            if (selectedSticker instanceof StickerItem) {
                ((StickerItem) selectedSticker).setHighlighted(true);
                stickerView.invalidate();
            }
        } else {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof StickerItem) {
                    ((StickerItem) stickerView.getImages().get(i)).setHighlighted(false);
                    stickerView.invalidate();
                }
            }
        }
    }

    @Override
    public void onButtonClick(int pageIndex, int slot) {
        // slot is stored as the 1-based slot index that loadFrameImage reads once the picked image
        // returns. pageIndex is not used.
        stickerIndex = slot;

        pickImage();
    }

    private void pickImage() {
        if (AppUtils.isAppInstalled(getApplicationContext(), "com.google.android.apps.photos") && !GalleryUtils.preferSystemPicker(this)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setPackage("com.google.android.apps.photos");
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 100);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 100);
            }
        }
    }

    public void onSaveClick(View view) {
        // Saving needs at least one slot, and every slot must hold an image.
        boolean areAllFilled = false;

        // Breaks at the first empty slot; with zero slots the flag stays false.
        for (int i = 0; i < stickerView.getNumberOfRectInFrame(); i++) {
            if (!stickerView.isPlaced(i)) {
                areAllFilled = false;
                break;
            }
            areAllFilled = true;
        }

        if (areAllFilled) {
            // locked is true only while the final bitmap is captured and reset right after.
            stickerView.locked = true;

            SaveStickerTask stickerTask;

            // Highlights are cleared before capture so no sticker is drawn highlighted in the
            // saved image.
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof StickerItem) {
                    ((StickerItem) stickerView.getImages().get(i)).setHighlighted(false);
                }
            }
            stickerView.invalidate();

            Bitmap stickerBitmap = stickerView.getFinalBitmap();
            stickerView.locked = false;
            // Only an exception while creating or starting the task shows the failure toast; when
            // a slot is empty, nothing happens.
            try {
                stickerTask = new SaveStickerTask(this, stickerBitmap, StickerActivityPath.this);
                stickerTask.execute();
            } catch (Exception unused) {
                Toast.makeText(StickerActivityPath.this, R.string.saving_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * Maps a frame-pixel rect into view coordinates and stores the scale factors in the fields.
     * Usable size is the screen minus the left/top padding on both sides: a 1080x1920 screen,
     * bounds left 40 and top 200, and a 500x760 frame give 1000x1520 and scales 2 and 2, so a left
     * of 10 maps to 10*2+40 = 60.
     */
    public RectF mapFrameRect(Point point, RectF rectF) {

        RectF mappedRectF = new RectF();

        // Requires a frame bitmap on the view; getWidth throws if none was set.
        Bitmap finalBitmap = stickerView.getBitmap();

        float pixelWidth = point.x;
        float pixelHeight = point.y;
        int orgBitmapWidth = finalBitmap.getWidth();
        int orgBitmapHeight = finalBitmap.getHeight();

        float paddingLeft = stickerView.imageBounds.left;
        float paddingTop = stickerView.imageBounds.top;
        float paddingRight = stickerView.imageBounds.right;
        float paddingBottom = stickerView.imageBounds.bottom;

        pixelHeight -= paddingTop * 2;
        pixelWidth -= paddingLeft * 2;

        // The cast truncates only the available size before division, so the scale stays
        // fractional.
        float scaleY = (int) pixelHeight * 1f / orgBitmapHeight * 1f;
        float scaleX = (int) pixelWidth * 1f / orgBitmapWidth * 1f;

        StickerActivityPath.this.scaleX = scaleX;
        StickerActivityPath.this.scaleY = scaleY;

        float newLeft = rectF.left * scaleX + paddingLeft;
        float newTop = rectF.top * scaleY + paddingTop;
        float newRight = rectF.right * scaleX + paddingRight;
        float newBottom = rectF.bottom * scaleY + paddingBottom;

        mappedRectF.set(newLeft, newTop, newRight, newBottom);

        return mappedRectF;
    }

}

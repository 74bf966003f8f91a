/*
 * Exercises the photo-prank flow under Robolectric with native graphics. The first test follows a
 * picked gallery photo from HomeScreen into StickerActivity, where two stickers are added and one
 * is dragged, and on to a saved JPEG that SharingActivity then shows. The second test drives
 * StickerView directly with synthetic touches to check fitting, placement, icon hit tests,
 * dragging and two-finger scale and rotation. The third checks BitmapScaler's fit mode and
 * ImageDecoder's sampling. The static helpers build solid-colour JPEG files and multi-pointer
 * MotionEvents, compare colours loosely, and drain the main looper so that posted work runs before
 * the assertions.
 */
package com.pelrario.ghostinphotoprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelrario.ghostinphotoprank.utils.BitmapScaler;
import com.pelrario.ghostinphotoprank.utils.ImageDecoder;
import com.pelrario.ghostinphotoprank.utils.StickerItem;
import com.pelrario.ghostinphotoprank.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    /**
     * Writes a solid-colour JPEG of the given size into the app cache and returns it. The file
     * name carries only the width, so two calls with the same width overwrite one file. JPEG
     * encoding still shifts pixel values slightly, which is why callers compare with near instead
     * of equality.
     */
    private static File photo(int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + w + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Builds one pointer per (x, y) pair, with pointer ids 0 to n-1 in order, so
     * touch(ACTION_MOVE, 160, 120, 160, 160) yields two pointers. An odd trailing value is dropped
     * by the integer division. The action is passed through as given, so a pointer-down event must
     * already carry its pointer index bits.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /**
     * In Robolectric's paused looper mode, posted layout and adapter work does not run until the
     * main looper is idled, so views read without this call could still be stale.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Treats two colours as close when the summed absolute RGB differences are under 60, ignoring
     * alpha. For example, pure blue against (10, 10, 240) gives 10 + 10 + 15 = 35, which passes.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }

    /**
     * Fixing the screen at 400x800 dp makes the sticker view's size, and so the offsets computed
     * further down, the same on every run.
     */
    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void pickedPhotoGetsStickersAndIsSavedAndShared() throws Exception {
        var app = RuntimeEnvironment.getApplication();
        // Granting these permissions up front keeps any permission request out of the way of the
        // picker launch.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity that answers ACTION_GET_CONTENT for images, so the pick intent has
        // a target to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.onClickPickImage(null);
        var pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Returns a 400x300 blue photo as the picker's result through a file URI. The test then
        // expects the home screen to start StickerActivity.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo(400, 300, Color.BLUE))));
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), edit.getComponent().getClassName());

        // Builds the editor from the exact intent the home screen started, so whatever extras it
        // carried reach StickerActivity unchanged.
        StickerActivity editor = Robolectric.buildActivity(StickerActivity.class, edit).setup().get();
        idle();
        TabLayout tabs = editor.findViewById(R.id.tablayout_sticker_category);
        assertEquals(2, tabs.getTabCount());
        // Joins the title and both tab labels into one string, so a single comparison checks all
        // three texts.
        assertEquals(editor.getString(R.string.ghost_photos) + editor.getString(R.string.scary_ghosts) + editor.getString(R.string.cartoon),
                ((TextView) editor.findViewById(R.id.text_view_title)).getText() + "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText());

        // Done with no sticker saves nothing.
        File pictures = editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        editor.findViewById(R.id.text_view_done).performClick();
        assertEquals(editor.getString(R.string.please_add_some_sticker), ShadowToast.getTextOfLatestToast());
        // The pictures directory may not exist yet, in which case list() returns null. Both null
        // and an empty list count as nothing saved.
        assertTrue(pictures.list() == null || pictures.list().length == 0);

        RecyclerView grid = editor.findViewById(R.id.rv_stickers);
        for (int i = 0; i < 2; i++) {
            // A tap on the tab shows the panel again, which each sticker tap hides.
            tabs.getTabAt(0).select();
            idle();
            ((ViewGroup) grid.findViewHolderForAdapterPosition(i).itemView).getChildAt(0).performClick();
            idle();
        }
        StickerView stickerView = editor.findViewById(R.id.stickerView);
        ArrayList<Object> stickers = stickerView.getImages();
        // A new sticker lands on the photo's centre, which stays the view's when the panel hides.
        float[] landed = {((StickerItem) stickers.get(0)).getCenterX(), ((StickerItem) stickers.get(0)).getCenterY()};
        // Drags the front sticker 100 px right so both show.
        float x = ((StickerItem) stickers.get(1)).getCenterX(), y = ((StickerItem) stickers.get(1)).getCenterY();
        // A down, move and up on the front sticker's centre. The StickerItem objects are live, so
        // centres read from them later reflect the drag.
        stickerView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        stickerView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 100, y));
        stickerView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 100, y));

        // Clearing the earlier started activities means the polling below can only see what the
        // second Done click starts.
        shadowOf(editor).clearNextStartedActivities();
        editor.findViewById(R.id.text_view_done).performClick();
        // Polls at most 200 times with 10 ms sleeps, about two seconds, because saving completes
        // asynchronously. Each idle lets a posted completion start the sharing screen.
        for (int i = 0; i < 200 && shadowOf(editor).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("imageUrl"));
        assertEquals(pictures, saved.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeStream fills options.outMimeType, which confirms that the saved bytes really are
        // JPEG-encoded.
        Bitmap out = BitmapFactory.decodeStream(new FileInputStream(saved), null, options);
        assertEquals("image/jpeg", options.outMimeType);

        // The photo is centred in the view, so the saved picture is offset by half the margin.
        int dx = (stickerView.getWidth() - out.getWidth()) / 2, dy = (stickerView.getHeight() - out.getHeight()) / 2;
        // Pixel (2, 2) lies in the picture's corner, far from both stickers, so it should still
        // show the blue photo.
        assertTrue(near(Color.BLUE, out.getPixel(2, 2)));
        // The first sticker's landing point, shifted into picture coordinates, must be the
        // picture's centre within 1 px. For example, with a view 480 wide and a picture 400 wide,
        // dx is 40, and a landed x of 240 maps to 200.
        assertEquals(out.getWidth() / 2f, landed[0] - dx, 1);
        assertEquals(out.getHeight() / 2f, landed[1] - dy, 1);
        int[] art = {R.drawable.ghost1, R.drawable.ghost2};
        for (int i = 0; i < 2; i++) {
            StickerItem sticker = (StickerItem) stickers.get(i);
            // Compares each drawable's pixel at (60, 60) with the saved picture's pixel under that
            // sticker's current centre. A match shows the sticker was drawn where it sits, dragged
            // position included.
            assertTrue(near(BitmapFactory.decodeResource(editor.getResources(), art[i]).getPixel(60, 60),
                    out.getPixel((int) sticker.getCenterX() - dx, (int) sticker.getCenterY() - dy)));
        }

        // The sharing screen's drawable must report the saved picture's width as its intrinsic
        // width.
        ImageView shown = Robolectric.buildActivity(SharingActivity.class, share).setup().get().findViewById(R.id.drawingView);
        assertEquals(out.getWidth(), shown.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void stickerViewFitsPlacesHitTestsAndTransforms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity hosts the view so it can be tested outside the editor. Calling layout
        // gives it a 300x300 size without a parent measure pass.
        StickerView view = new StickerView(activity, null);
        view.layout(0, 0, 300, 300);
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        view.setBitmap(photo);
        ArrayList<Object> log = new ArrayList<>();
        // Logs the method and the icons' flag, or whether a sticker was selected.
        view.setStickerTouchListener((StickerView.StickerTouchListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StickerView.StickerTouchListener.class}, (proxy, method, args) -> {
                    log.add(method.getName() + " " + (args.length == 3 ? args[2] : args[0] != null));
                    return null;
                }));
        Bitmap art = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        StickerItem sticker = new StickerItem(art, activity.getResources());
        // Showing the border makes the corner icons respond, and the first two taps below hit
        // them.
        sticker.setShowBorder(true);
        Bitmap icon = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sticker.setLeftIcon(icon);
        sticker.setRightIcon(icon);
        // a sticker whose picture failed to load draws nothing and leaves the others drawn
        StickerItem blank = new StickerItem(null, activity.getResources());
        view.addImage(blank);
        view.addImage(sticker);
        // Placing puts the red sticker at the view centre, which is (150, 150) for a 300x300 view.
        view.placeImage(activity, true, new int[]{130, 130});
        assertEquals("150.0,150.0", sticker.getCenterX() + "," + sticker.getCenterY());

        // A 2:1 photo in a 300x300 view fills the width, centred: 300x150 from y 75.
        Bitmap result = view.getFinalBitmap();
        assertEquals("300x150", size(result));
        assertEquals(Color.BLUE, result.getPixel(10, 10));
        // The photo starts at view y 75, so the 40x40 red sticker centred at view (150, 150) lands
        // at (150, 75) in the result.
        assertEquals(Color.RED, result.getPixel(150, 75));
        // The blank sticker is removed so that the hit tests below only see the red one.
        view.getImages().remove(blank);

        // The border sits 32 px outside the sticker; its icons are centred on its top corners.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 98, 98));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 202, 98));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 200));
        sticker.setShowBorder(false);
        // With the border hidden, the same left-icon point is a plain miss. The tap at (150, 150)
        // then selects the sticker and makes it the target of the drag.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 98, 98));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 150));
        assertEquals("[onLeftIconClicked true, onRightIconClicked true, onImageSelected false, "
                + "onImageSelected false, onImageSelected true]", log.toString());

        // Drag, then a second finger pinches to twice the distance and turns a quarter.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 140));
        assertEquals("160.0,140.0", sticker.getCenterX() + "," + sticker.getCenterY());
        // The second finger goes down as pointer index 1, 20 px from the first along a horizontal
        // line through the sticker's centre.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 140, 170, 140));
        // Moving the fingers to a vertical pair 40 px apart doubles their span and turns the line
        // between them a quarter, π/2 radians. Their midpoint stays at (160, 140).
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 120, 160, 160));
        assertEquals(2, sticker.getScaleX(), 0.01f);
        assertEquals(Math.PI / 2, sticker.getRotation(), 0.01f);
        // A 40 px sticker scaled by 2 spans 80 px. Turned a quarter, it still reaches 40 px either
        // side of x 160, so 195 falls inside and 205 outside.
        assertTrue(sticker.containsPoint(195, 140) && !sticker.containsPoint(205, 140));
    }

    @Test
    public void scalerFitsAndDecoderSamples() throws Exception {
        // FIT keeps the aspect ratio inside the box. 400x200 into 100x100 is limited by width and
        // gives 100x50, while 100x400 into 200x200 is limited by height and gives 50x200.
        assertEquals("100x50", size(BitmapScaler.scaleBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888),
                100, 100, BitmapScaler.ScaleMode.FIT)));
        assertEquals("50x200", size(BitmapScaler.scaleBitmap(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888),
                200, 200, BitmapScaler.ScaleMode.FIT)));

        // 800x600 asked near 200x150: ratio 4 keeps 30000 px, under twice the 30000 asked.
        var app = RuntimeEnvironment.getApplication();
        File file = photo(800, 600, Color.GREEN);
        // The sampled decode must still come back at exactly the requested 200x150.
        Bitmap sampled = ImageDecoder.decodeUri(app, Uri.fromFile(file), 200, 150);
        assertEquals("200x150", size(sampled));
        // A plain path reads too: 800x600 near 400x300 samples by 2.
        assertEquals("400x300", size(ImageDecoder.decodeUri(app, Uri.parse(file.getPath()), 400, 300)));
        // A path to a missing file gives null rather than an exception.
        assertNull(ImageDecoder.decodeUri(app, Uri.parse("/nowhere/none.jpg"), 10, 10));

        // decode must return a different Bitmap object with identical pixels.
        Bitmap copy = ImageDecoder.decode(sampled);
        assertTrue(copy != sampled && copy.sameAs(sampled));
    }
}

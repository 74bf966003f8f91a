/*
 * Tests the photo-frame flow: FrameSelectionsActivity's looping carousel of four frames, the
 * StickerActivityPath editor that fills a frame's slot with a picked photo, and the save that
 * hands a file to SharingActivity. The helpers run in a fixed order: editor() builds and draws the
 * activity and registers a GET_CONTENT handler, fillSlot() taps slot 1's marker and returns a
 * photo, and awaitTask() waits out the background work behind the progress dialog. Further tests
 * cover InfiniteScrollAdapter's position mapping, hit order of a sticker over a slot photo, and
 * how imageBounds follows each new bitmap's shape.
 */
package com.pelrario.ghostinphotoprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.pelrario.customviewpager.DiscreteScrollView;
import com.pelrario.customviewpager.InfiniteScrollAdapter;
import com.pelrario.ghostinphotoprank.adapter.GhostImageAdapter;
import com.pelrario.ghostinphotoprank.data.PhotoFrameConfig;
import com.pelrario.ghostinphotoprank.path.BitmapSticker;
import com.pelrario.ghostinphotoprank.path.FrameSticker;
import com.pelrario.ghostinphotoprank.path.Sticker;
import com.pelrario.ghostinphotoprank.path.StickerViewPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesTest {
    /**
     * A saturated green, compared through near() to tell photo pixels from everything else in a
     * saved image.
     */
    private static final int PHOTO = Color.rgb(20, 200, 40);

    private static void idle(long millis) {
        // Runs tasks due within the given time and moves the looper clock forward; 0 runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the AsyncTask behind the progress dialog shown last. */
    private static void awaitTask() throws InterruptedException {
        // Polls up to 200 times at 20 ms, about four seconds; the sleep gives the worker thread
        // time, and idle(0) lets its posted result dismiss the dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertFalse(progress.isShowing());
    }

    /** The frame index shown by the carousel item nearest its centre, and that item. */
    private static View centred(DiscreteScrollView carousel) {
        // Compares left + right, twice a child's centre, with the width, twice the carousel's
        // centre, so no halving is needed; e.g. in a 1000-wide view a child from 300 to 700 scores
        // 0. On a tie the earlier child is kept.
        View best = null;
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View child = carousel.getChildAt(i);
            if (best == null || Math.abs(child.getLeft() + child.getRight() - carousel.getWidth())
                    < Math.abs(best.getLeft() + best.getRight() - carousel.getWidth())) {
                best = child;
            }
        }
        return best;
    }

    private static StickerActivityPath editor(Intent intent) throws Exception {
        // setup() runs create, start, resume and layout, so the view sizes used below are known.
        StickerActivityPath editor = Robolectric.buildActivity(StickerActivityPath.class, intent).setup().get();
        idle(0);
        // Robolectric draws nothing by itself: draw the screen once, as the phone would
        View screen = editor.getWindow().getDecorView();
        // The draw lets values the view computes while drawing, such as imageBounds, exist before
        // any touch is sent.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // a picker for ACTION_GET_CONTENT
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Pick");
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(picker, filter);
        return editor;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event time are both now, meta state 0; each call sends one event, so a tap
        // takes a DOWN and an UP.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps slot 1's marker and returns a photo of colour PHOTO from the picker. */
    private static void fillSlot(StickerActivityPath editor) throws Exception {
        StickerViewPath view = editor.findViewById(R.id.sticker);
        // The first entry in stickers is slot 1's marker; a DOWN at its bounds' centre makes the
        // editor start the picker.
        Sticker marker = view.stickers.get(0);
        touch(view, MotionEvent.ACTION_DOWN, marker.bounds.centerX(), marker.bounds.centerY());
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        // PNG keeps PHOTO exact, so any colour change in the saved image comes from the editor's
        // drawing.
        File file = new File(editor.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning RESULT_OK with the file's URI makes the editor load the photo behind a
        // progress dialog, which awaitTask then waits for.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        awaitTask();
    }

    /** Answers the title_dialog question with Apply. */
    private static void apply() {
        // The newest dialog must be the question raised by the last tap; the positive button is
        // Apply.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static boolean near(int color, int expected) {
        // Sums absolute channel differences and accepts under 30; e.g. rgb(25, 195, 40) against
        // PHOTO gives 10 and counts as near.
        return Math.abs(Color.red(color) - Color.red(expected)) + Math.abs(Color.green(color) - Color.green(expected))
                + Math.abs(Color.blue(color) - Color.blue(expected)) < 30;
    }

    @Test
    public void ghostFrameCarouselSlotPhotoSaveAndShare() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onClickGhostFrames(null);
        FrameSelectionsActivity frames = Robolectric.buildActivity(FrameSelectionsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle(0);
        DiscreteScrollView carousel = frames.findViewById(R.id.scroll_view_frame_selection);
        Intent open = null;
        // four frames, then next from the last wraps to the first
        for (int k = 0; k <= 4; k++) {
            View item = centred(carousel);
            // The item's first child carries its frame index as its view id.
            assertEquals(k % 4, ((ViewGroup) item).getChildAt(0).getId());
            // The centred item is drawn at full scale.
            assertEquals(1f, item.getScaleX(), 0.01f);
            frames.findViewById(R.id.text_view_done).performClick();
            open = shadowOf(frames).getNextStartedActivity();
            // Done passes the centred frame's resource id as the frame extra; open from the last
            // round, k = 4, is frame 0's and feeds the editor below.
            assertEquals((int) PhotoFrameConfig.frameResIds[k % 4], open.getIntExtra("frame", 0));
            frames.findViewById(R.id.image_view_next).performClick();
            // One second of looper time lets the scroll to the next item settle.
            idle(1000);
        }
        // Picks whichever of the first two children is not centred; side items are scaled to 0.8.
        View side = carousel.getChildAt(0) == centred(carousel) ? carousel.getChildAt(1) : carousel.getChildAt(0);
        assertEquals(0.8f, side.getScaleX(), 0.01f);

        StickerActivityPath editor = editor(open);
        View save = editor.findViewById(R.id.button_save);
        // Saving with slot 1 still empty must start nothing.
        save.performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());

        fillSlot(editor);
        save.performClick();
        awaitTask();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(share.getStringExtra("imageUrl")));
        // slot 1 of frame 1 spans (212,396)-(602,886) of 720x1280
        float sx = saved.getWidth() / 720f, sy = saved.getHeight() / 1280f;
        // The slot's centre and a point just inside its top-left corner show the photo; x = 190,
        // left of the slot edge at 212, must not.
        assertTrue(near(saved.getPixel((int) (407 * sx), (int) (641 * sy)), PHOTO));
        assertTrue(near(saved.getPixel((int) (230 * sx), (int) (420 * sy)), PHOTO));
        assertFalse(near(saved.getPixel((int) (190 * sx), (int) (641 * sy)), PHOTO));
    }

    @Test
    public void infiniteAdapterMapsAndFindsClosestPositions() {
        DiscreteScrollView view = new DiscreteScrollView(RuntimeEnvironment.getApplication(), null);
        // Wraps an adapter over a four-entry array; only the item count matters to the mapping.
        InfiniteScrollAdapter<?> adapter = InfiniteScrollAdapter.wrap(new GhostImageAdapter(new String[4], null));
        view.setAdapter(adapter);
        // start is the wrapped position closest to real item 0; with Integer.MAX_VALUE items the
        // list can scroll far both ways.
        int start = adapter.getClosestPosition(0);
        assertEquals(Integer.MAX_VALUE, adapter.getItemCount());
        assertEquals(0, adapter.getRealPosition(start));
        // One step back from start wraps to real item 3.
        assertEquals(3, adapter.getRealPosition(start - 1));
        assertEquals(start + 1, adapter.getClosestPosition(1));
        assertEquals(start + 2, adapter.getClosestPosition(2));
        // The closest position takes the shorter way round: item 3 is one step back, not three
        // forward, while item 2, two steps either way, is reached forward.
        assertEquals(start - 1, adapter.getClosestPosition(3));
    }

    @Test
    public void slotHitTestingStickerPriorityRemoveAndRefill() throws Exception {
        StickerActivityPath editor = editor(new Intent().putExtra("frame", PhotoFrameConfig.frameResIds[0]));
        StickerViewPath view = editor.findViewById(R.id.sticker);
        // the slot photo joins the view's items on the main thread, which draws them
        ArrayList<Thread> changers = new ArrayList<>();
        // Replaces the view's private items list with one that records the thread of each add.
        ReflectionHelpers.setField(view, "items", new ArrayList<Object>() {
            @Override
            public boolean add(Object item) {
                changers.add(Thread.currentThread());
                return super.add(item);
            }
        });
        fillSlot(editor);
        // Exactly one add happened, on the main looper's thread rather than the loading thread.
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), changers);
        // After filling, slot index 0 reports as placed.
        assertTrue(view.isPlaced(0));
        FrameSticker slot = (FrameSticker) view.getImages().get(0);
        float cx = view.stickers.get(0).bounds.centerX(), cy = view.stickers.get(0).bounds.centerY();
        // Maps frame x = 212, the slot's left edge in the 720-wide frame, to view space: the drawn
        // frame spans the view's width less imageBounds.left on each side.
        float left = view.imageBounds.left + 212 * (view.getWidth() - 2 * view.imageBounds.left) / 720f;
        // the cover-scaled photo is wider than the slot, but is hit only inside the slot
        assertTrue(slot.containsPoint(cx, cy));
        // Three pixels left of the slot edge lie over the photo's overflow, yet must miss.
        assertFalse(slot.containsPoint(left - 3, cy));

        // a sticker laid over the slot is hit before the slot photo
        Bitmap small = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        BitmapSticker sticker = new BitmapSticker(small, editor.getResources());
        view.addItem(sticker);
        // The 20x20 sticker's top-left is put 10 pixels up and left of the slot centre, centring
        // it there.
        view.placeSticker(editor, true, new int[]{(int) cx - 10, (int) cy - 10});
        // The tap hits the sticker first; applying the dialog removes it and leaves the slot photo
        // placed.
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_UP, cx, cy);
        apply();
        assertFalse(view.getImages().contains(sticker));
        assertTrue(view.isPlaced(0));

        // removing the slot photo brings its marker back and blocks saving until refilled
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_UP, cx, cy);
        apply();
        assertFalse(view.getImages().contains(slot));
        assertFalse(view.isPlaced(0));
        editor.findViewById(R.id.button_save).performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());
        fillSlot(editor);
        assertTrue(view.isPlaced(0));
        // The refill adds a new photo of class FrameSticker exactly.
        assertSame(FrameSticker.class, view.getImages().get(0).getClass());
    }

    @Test
    public void imageBoundsFollowTheFitOfEachNewBitmap() throws Exception {
        StickerActivityPath editor = editor(new Intent().putExtra("frame", PhotoFrameConfig.frameResIds[0]));
        StickerViewPath view = editor.findViewById(R.id.sticker);
        // One canvas of the view's size serves both draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // A 10x1000 bitmap is far taller than the view, so fitting it leaves side margins and left
        // > 0.
        view.setBitmap(Bitmap.createBitmap(10, 1000, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertTrue(view.imageBounds.left > 0);
        // A 1000x10 bitmap fills the width instead, so left drops to 0 and the margin moves to the
        // top; draw must recompute the bounds after each setBitmap.
        view.setBitmap(Bitmap.createBitmap(1000, 10, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertEquals(0f, view.imageBounds.left, 0f);
        assertTrue(view.imageBounds.top > 0);
    }
}

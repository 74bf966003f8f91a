/*
 * Tests the Halloween-frames path that turns a cut-out picture into a ghost. HomeScreen forwards
 * cut-outs sent through CutPaste to FrameSelectionsActivity, which passes the chosen background
 * and picture path to MakeMeGhostStickerActivity, whose save opens SharingActivity. The editor
 * loads on background threads, so await() alternates idling the main looper with short sleeps
 * until a condition holds. Two further tests check that saving with no ghost is refused and how
 * fadeEdges ramps alpha in from a shape's outline.
 */
package com.pelrario.ghostinphotoprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;


import com.pelrario.ghostinphotoprank.data.PhotoFrameConfig;
import com.pelrario.ghostinphotoprank.utils.StickerItem;
import com.pelrario.ghostinphotoprank.view.StickerView;

import cutpaste.CutPaste;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeMeGhostTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while background tasks run, until the condition holds. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 10 ms, about three seconds, before the final assert fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A picture made as a PNG file, for the cut-paste stand-in to send. */
    private static Uri picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Each call writes a new temp file, so the two sent pictures have different paths.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The sticker's middle pixel, drawn alone. */
    private static int middle(StickerView view, StickerItem sticker) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.drawSticker(new Canvas(bitmap));
        // Draws only this sticker on a blank bitmap and reads at its centre, so nothing else
        // affects the colour.
        return bitmap.getPixel((int) sticker.getCenterX(), (int) sticker.getCenterY());
    }

    private static void touch(StickerView view, int action, float x, float y) {
        // Both times are 0; the events go straight to the view, not through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aSentCutOutGoesThroughHalloweenFramesIntoTheGhostEditorAndIsShared() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.onClickHalloweenFrames(null);
        // Halloween frames are opened with isMakeMeGhostFrames set; reading the intent also clears
        // it from the queue.
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("isMakeMeGhostFrames", false));

        // Two cut-outs come in; the strip lists the newer first.
        CutPaste.send(home, picture(Color.BLUE));
        String older = shadowOf(home).getNextStartedActivity().getStringExtra("croppedBmpPath");
        // The pause of over a second separates the two cut-outs in time, so the newer-first order
        // checked later is defined.
        Thread.sleep(1100);
        CutPaste.send(home, picture(Color.RED));
        Intent frames = shadowOf(home).getNextStartedActivity();
        assertEquals(FrameSelectionsActivity.class.getName(), frames.getComponent().getClassName());
        String cut = frames.getStringExtra("croppedBmpPath");
        FrameSelectionsActivity selection = Robolectric.buildActivity(FrameSelectionsActivity.class, frames).setup().get();
        idle();
        assertEquals(selection.getString(R.string.scary_frames), ((TextView) selection.findViewById(R.id.text_view_title)).getText().toString());
        // Four backgrounds: the fifth step forward lands on the second again.
        for (int i = 0; i < 5; i++) {
            selection.onNextItemClick(null);
            idle();
        }
        selection.findViewById(R.id.text_view_done).performClick();
        Intent edit = shadowOf(selection).getNextStartedActivity();
        assertEquals(MakeMeGhostStickerActivity.class.getName(), edit.getComponent().getClassName());
        // The frame extra carries the background's id, next to the newest cut-out's path.
        assertEquals((int) PhotoFrameConfig.backgroundResIds[1], edit.getIntExtra("frame", 0));
        assertEquals(cut, edit.getStringExtra("croppedBmpPath"));

        // The sent cut-out is a ghost at once, and the strip lists it.
        MakeMeGhostStickerActivity editor = Robolectric.buildActivity(MakeMeGhostStickerActivity.class, edit).setup().get();
        StickerView stickerView = editor.findViewById(R.id.stickerViewMakeMeGhost);
        LinearLayout strip = editor.findViewById(R.id.container_cut_images);
        // Ready once the cut-out is the one sticker and the strip holds both cut-outs, each tagged
        // with its path.
        await(() -> stickerView.getImages().size() == 1 && strip.getChildCount() == 2);
        assertEquals(cut, strip.getChildAt(0).getTag());
        assertEquals(older, strip.getChildAt(1).getTag());
        StickerItem ghost = (StickerItem) stickerView.getImages().get(0);
        // The ghost effect washes the red cut-out: still opaque, but green and blue rise above 60.
        int washed = middle(stickerView, ghost);
        assertEquals(255, Color.alpha(washed));
        assertTrue(Color.green(washed) > 60 && Color.blue(washed) > 60);

        // Drags the ghost so its left icon is on screen. The ghost is a square of the view's longer
        // side, its height, at the first layout, placed from the top: half its side is its centre's y.
        float half = ghost.getCenterY();
        float x = ghost.getCenterX(), y = ghost.getCenterY();
        touch(stickerView, MotionEvent.ACTION_DOWN, x, y);
        // Moving 80 pixels down and right brings the sticker's top-left corner onto the screen.
        touch(stickerView, MotionEvent.ACTION_MOVE, x + 80, y + 80);
        touch(stickerView, MotionEvent.ACTION_UP, x + 80, y + 80);
        // The view is drawn once after the move, as a phone would, before the corner icon is
        // touched.
        stickerView.draw(new Canvas(Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888)));
        // Touches 32 pixels up and left of the top-left corner, centre minus half the side; this
        // must bring up the ghost-effect level bar.
        touch(stickerView, MotionEvent.ACTION_DOWN, ghost.getCenterX() - half - 32, ghost.getCenterY() - half - 32);
        assertEquals(editor.getString(R.string.ghost_effect), ((TextView) editor.findViewById(R.id.seekbar_title)).getText().toString());
        SeekBar level = editor.findViewById(R.id.seekbar_adjust_opacity);
        // Levels run 0 to 20.
        assertEquals(20, level.getMax());
        // Level 0 puts the plain cut-out back.
        level.setProgress(0);
        // Calls the stop-tracking callback by hand, as lifting a finger from the bar would.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        assertEquals(Color.RED, middle(stickerView, ghost));

        shadowOf(editor).clickMenuItem(R.id.action_save);
        Intent[] share = new Intent[1];
        // peek leaves the intent queued; the one-slot array lets the lambda hand it out.
        await(() -> (share[0] = shadowOf(editor).peekNextStartedActivity()) != null);
        assertEquals(SharingActivity.class.getName(), share[0].getComponent().getClassName());
        SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class, share[0]).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) sharing.findViewById(R.id.drawingView)).getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The shared image's centre must be strongly red, matching the plain cut-out restored
        // above.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    @Test
    public void saveWithNoGhostIsRefused() {
        // Built without an intent, so no cut-out loads and the sticker view stays empty.
        MakeMeGhostStickerActivity editor = Robolectric.buildActivity(MakeMeGhostStickerActivity.class).setup().get();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(editor.getString(R.string.please_add_some_sticker), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fadeEdgesRampsAlphaInFromTheShapesOutline() {
        // Only created, not set up: fadeEdges is called directly on bitmaps.
        MakeMeGhostStickerActivity editor = Robolectric.buildActivity(MakeMeGhostStickerActivity.class).get();
        Bitmap square = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        Bitmap faded = editor.fadeEdges(square);
        // +1 per visible pixel up to 16, then +15, until opaque after 32 pixels.
        int[] depth = {0, 1, 16, 17, 31, 40};
        // Traced: depth 16 gives 16, depth 17 gives 16 + 15 = 31, depth 31 gives 16 + 15 * 15 =
        // 241, and from 32 on it is capped at 255.
        int[] alpha = {0, 1, 16, 31, 241, 255};
        for (int i = 0; i < depth.length; i++) {
            assertEquals(alpha[i], Color.alpha(faded.getPixel(40, depth[i])));
            // The same ramp is checked down from the top edge at x = 40 and in from the right edge
            // at y = 40.
            assertEquals(alpha[i], Color.alpha(faded.getPixel(79 - depth[i], 40)));
        }
        // The source's edge pixel is still red, so fadeEdges leaves its input unchanged.
        assertEquals(Color.RED, square.getPixel(40, 0));

        // Transparent pixels don't advance the ramp: it starts where the shape does.
        Bitmap shape = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int py = 10; py < 50; py++) {
            for (int px = 10; px < 50; px++) {
                shape.setPixel(px, py, Color.RED);
            }
        }
        // The shape begins at y = 10, so (30, 10) is depth 0 with alpha 0, (30, 12) depth 2 with
        // alpha 2, and (30, 5) stays transparent.
        faded = editor.fadeEdges(shape);
        assertEquals(0, Color.alpha(faded.getPixel(30, 5)));
        assertEquals(0, Color.alpha(faded.getPixel(30, 10)));
        assertEquals(2, Color.alpha(faded.getPixel(30, 12)));
    }
}

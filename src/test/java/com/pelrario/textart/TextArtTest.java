/*
 * Tests the text-art screen that StickerActivityPath opens to make a text sticker. Blank input
 * must be refused, and font, colour, texture and style choices must reach the preview. The saved
 * image path must come back to the frame editor, which adds it as a sticker. Other tests cover the
 * curve bar's angle mapping, restoring spacing in edit mode, the filtering and sorting of device
 * fonts, and the screen's theming resources. TextArtLibActivity and FontProvider keep state in
 * static fields that outlive a test, so a @Before method clears it.
 */
package com.pelrario.textart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.pelrario.ghostinphotoprank.R;
import com.pelrario.ghostinphotoprank.StickerActivityPath;
import com.pelrario.ghostinphotoprank.path.StickerViewPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextArtTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * If the last saved view, bitmap and cached device fonts carried over, an earlier test's art
     * could feed edit mode and font lists in a later test.
     */
    @Before
    public void forgetEarlierArt() {
        TextArtLibActivity.sharedArtView = null;
        TextArtLibActivity.sharedBitmap = null;
        FontProvider.deviceFonts = null;
    }

    private static TextArtLibActivity open(Intent intent) {
        return Robolectric.buildActivity(TextArtLibActivity.class, intent).setup().get();
    }

    private static void settle() {
        // Advances the main looper clock by 100 ms, running delayed tasks as well as immediate
        // ones, so layout and picker callbacks settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Builds a fresh row view from the adapter instead of reading an on-screen child, so rows can
     * be reached even before the list lays them out.
     */
    private static View row(Activity art, int listId, int position) {
        ListView list = art.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private StickerActivityPath frameEditor() {
        Intent frame = new Intent(context, StickerActivityPath.class).putExtra("frame", R.drawable.scary_photo_frames_1);
        return Robolectric.buildActivity(StickerActivityPath.class, frame).setup().get();
    }

    /**
     * The add-text click must start the text-art screen for a result with request code 1100. Tests
     * open the returned intent, so they inherit any extras the editor put on it.
     */
    private static Intent textArtIntent(StickerActivityPath editor) {
        editor.onAddTextClick(null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1100, started.requestCode);
        return started.intent;
    }

    @Test
    public void styledTextIsSavedAndLaidOnTheFrame() {
        StickerActivityPath editor = frameEditor();
        StickerViewPath stickers = editor.findViewById(R.id.sticker);
        int stickersBefore = stickers.getImages().size();
        Intent request = textArtIntent(editor);
        // The colour is saved before the screen opens, so the colour picker starts from it.
        ColorPreferences.saveTextColor(context, 0xFF2040E0);
        TextArtLibActivity art = open(request);
        TextArtLibTextArtView preview = art.findViewById(R.id.txtPreview);
        EditText input = art.findViewById(R.id.editText);
        File folder = new File(art.getExternalFilesDir(Environment.DIRECTORY_PICTURES), art.getString(R.string.text_art));

        // Whitespace-only text counts as empty: saving shows a toast, keeps the screen open and
        // creates no output folder.
        input.setText("   ");
        art.findViewById(R.id.lib_btn_save).performClick();
        assertEquals(art.getString(R.string.msg_enter_some_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(art.isFinishing());
        assertFalse(folder.exists());

        input.setText("Boo");
        // Tapping font row 1 makes it the preview's selected font, and a rebuilt row then shows
        // its checkbox ticked.
        row(art, R.id.lstFonts, 1).findViewById(R.id.textViewFont).performClick();
        assertEquals(1, preview.getSelectedFontPosition());
        assertTrue(((CheckBox) row(art, R.id.lstFonts, 1).findViewById(R.id.fontcheckbox)).isChecked());

        // Colour cell 0 opens the picker at the last picked text colour ("color_2").
        ((GridView) art.findViewById(R.id.gridview_color)).performItemClick(null, 0, 0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the picker unchanged applies the saved colour to the preview once the looper
        // runs.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0xFF2040E0, preview.getCurrentTextColor());

        art.findViewById(R.id.hotMetalTab).performClick();
        GridView textures = art.findViewById(R.id.gridShader);
        // The hot-metal tab offers three textures, and picking the first puts a shader on the
        // preview's paint.
        assertEquals(3, textures.getAdapter().getCount());
        textures.performItemClick(null, 0, 0);
        assertNotNull(preview.getPaint().getShader());

        // A style clears the texture and sets its shadow.
        row(art, R.id.listView_style, 2).findViewById(R.id.textViewFont).performClick();
        assertNull(preview.getPaint().getShader());
        assertEquals(10f, preview.getShadowRadius(), 0f);

        settle();
        // Settling first lets pending preview updates finish before the save captures the view.
        art.findViewById(R.id.lib_btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(art).getResultCode());
        Intent result = shadowOf(art).getResultIntent();
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("textimgurl"));
        int textPixels = 0;
        // Counts pixels exactly in the chosen text colour. More than 100 shows the text was drawn
        // in it, and a fully transparent corner shows no background was filled.
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                textPixels += saved.getPixel(x, y) == 0xFF2040E0 ? 1 : 0;
            }
        }
        assertTrue("text pixels: " + textPixels, textPixels > 100);
        assertEquals(0, saved.getPixel(0, 0));

        // Passing the result back under the original request adds exactly one sticker to the
        // frame.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals(stickersBefore + 1, stickers.getImages().size());
    }

    @Test
    public void curveBarBendsTheTextByItsAngle() {
        TextArtLibActivity art = open(new Intent(context, TextArtLibActivity.class));
        TextArtLibTextArtView preview = art.findViewById(R.id.txtPreview);
        SeekBar curve = art.findViewById(R.id.seekbar_curve);
        assertEquals(0, preview.getCurvingAngle());
        // Progress p maps to angle p - 360, so the range 0 to 720 covers -360 to 360. For example,
        // 450 gives 90 and 360 gives 0.
        int[][] progressToAngle = {{450, 90}, {200, -160}, {0, -360}, {720, 360}, {360, 0}};
        for (int[] pair : progressToAngle) {
            curve.setProgress(pair[0]);
            assertEquals(pair[1], preview.getCurvingAngle());
        }
        settle();
        int straightHeight = preview.getHeight();
        // Progress 540 gives an angle of 180. The bent text needs more height than straight text
        // and must still ink over 50 pixels in the text colour.
        curve.setProgress(540);
        settle();
        assertTrue(preview.getHeight() > straightHeight);
        Bitmap drawn = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(drawn));
        int inked = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                inked += drawn.getPixel(x, y) == preview.getCurrentTextColor() ? 1 : 0;
            }
        }
        assertTrue("inked: " + inked, inked > 50);
        // The statically kept view must record the raw bar progress, 540, not the angle.
        art.saveArt(null);
        assertEquals(540, TextArtLibActivity.sharedArtView.getCurveSeekBarValue());
    }

    @Test
    public void editModeRestoresTheLetterSpacingAndItsBar() {
        TextArtLibActivity art = open(new Intent(context, TextArtLibActivity.class));
        ((SeekBar) art.findViewById(R.id.seekbar_spacing)).setProgress(5);
        settle();
        art.saveArt(null);
        TextArtLibActivity again = open(new Intent(context, TextArtLibActivity.class).putExtra(TextArtExtras.EDIT_MODE, true));
        assertEquals(5, ((SeekBar) again.findViewById(R.id.seekbar_spacing)).getProgress());
        assertEquals(0.5f, ((TextArtLibTextArtView) again.findViewById(R.id.txtPreview)).getLetterSpacing(), 0.001f);
    }

    private static ArrayList<String> listedFonts(Activity art) {
        ListView list = art.findViewById(R.id.lstFonts);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    @Test
    public void fontListDropsHiddenAndPathlessFontsAndSorts() {
        // Of these device fonts, two are names the list hides and one has an empty path. Only
        // "Beta Serif" survives, sorted after the bundled "2Dumb" and "Alex Brush".
        HashMap<String, String> device = new HashMap<>();
        device.put("3Dumb", "/system/fonts/3Dumb.ttf");
        device.put("MIUI EX Bold", "/system/fonts/MiuiEx-Bold.ttf");
        device.put("Zeta Sans", "");
        device.put("Beta Serif", "/system/fonts/Beta.ttf");
        FontProvider.deviceFonts = device;
        Intent intent = new Intent(context, TextArtLibActivity.class);
        assertEquals(Arrays.asList("2Dumb", "Alex Brush", "Beta Serif"), listedFonts(open(intent)));
        // The default locale is process-wide, so it is restored in finally to keep later tests in
        // English.
        Locale english = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try {
            // Only English lists the bundled fonts.
            assertEquals(Arrays.asList("Beta Serif"), listedFonts(open(intent)));
        } finally {
            Locale.setDefault(english);
        }
    }

    @Test
    public void frameEditorThemingKeysAreTheOnesTheScreenReads() throws Exception {
        // Reads every public constant on TextArtExtras by reflection. A set smaller than the field
        // count would mean two keys share a value, so one extra would overwrite another.
        HashSet<Object> keys = new HashSet<>();
        Field[] fields = TextArtExtras.class.getFields();
        for (Field field : fields) {
            keys.add(field.get(null));
        }
        assertEquals(fields.length, keys.size());

        // Opening from the frame editor's intent must theme the screen with these drawables. Each
        // one is identified by the resource id Robolectric's shadow recorded when the drawable was
        // created.
        TextArtLibActivity art = open(textArtIntent(frameEditor()));
        assertEquals(R.drawable.ic_arrow_back_black_24dp, createdFrom(((ImageView) art.findViewById(R.id.lib_btn_back)).getDrawable()));
        assertEquals(R.drawable.ic_done, createdFrom(((ImageView) art.findViewById(R.id.lib_btn_save)).getDrawable()));
        assertEquals(R.drawable.inputtextfield, createdFrom(art.findViewById(R.id.editText).getBackground()));
        assertEquals(R.drawable.bg_tab, createdFrom(art.findViewById(R.id.layout_title).getBackground()));
        assertEquals(R.drawable.tab_selectbackground_selected, createdFrom(art.findViewById(R.id.candyTab).getBackground()));
        android.graphics.drawable.Drawable sizeRow = art.findViewById(R.id.text_art_lib_layout_font_size).getBackground();
        assertEquals(R.drawable.bg_fontsize_txtart, createdFrom(sizeRow));
        // the white "Size" label needs a dark row: luminance well under white's
        int colour = ((android.graphics.drawable.GradientDrawable) sizeRow).getColor().getDefaultColor();
        assertTrue(android.graphics.Color.luminance(colour) < 0.2f);
    }

    private static int createdFrom(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}

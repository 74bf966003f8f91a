/*
 * Robolectric tests of the sticker gallery against a local HTTPS server that serves blank PNGs
 * from a temporary folder on the port named in the app's index URL. One test drives the whole
 * path: the editor opens the gallery, a category and stickers are picked, and the chosen urls come
 * back to the editor as new stickers. The others call StickerLoader directly, parsing category
 * JSON, handling responses by load type, and showing toasts on no network or a failed load. Every
 * test waits on background work through waitFor, which runs the main looper between checks.
 */
package com.pelrario.gallery.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrario.ghostinphotoprank.R;
import com.pelrario.ghostinphotoprank.StickerActivityPath;
import com.pelrario.ghostinphotoprank.path.StickerViewPath;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stickerserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class StickerGalleryTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so each test starts with
     * only the five PNGs written in startServer.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpsServer server;
    /**
     * base is indexUrl with "index.json" removed, so a sticker path such as "ghosts/g1.png"
     * becomes base + "ghosts/g1.png", the form the assertions expect.
     */
    private String indexUrl, base;

    @Before
    public void startServer() throws Exception {
        File folder = tmp.newFolder();
        // Two files under bats and three under ghosts; the later counts of 2 categories, 3 ghost
        // stickers and 2 bats stickers all depend on these files.
        for (String png : new String[]{"bats/b1.png", "bats/b2.png", "ghosts/g1.png", "ghosts/g2.png", "ghosts/g3.png"}) {
            new File(folder, png).getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", new File(folder, png));
        }
        indexUrl = app.getString(R.string.sticker_server_index_url);
        base = indexUrl.replace("index.json", "");
        // Listening on the port taken from the app's own index URL lets the app's fixed url reach
        // this server without any change to the app.
        server = StickerServer.start(folder, URI.create(indexUrl).getPort());
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, so the next test can bind the same port.
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds; each round idles the main looper so that
        // callbacks posted by background loads run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked once more after the loop, so a timeout fails the test rather than returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void chosenGalleryStickersLandOnTheFrame() throws Exception {
        Intent frame = new Intent(app, StickerActivityPath.class).putExtra("frame", R.drawable.scary_photo_frames_1);
        StickerActivityPath editor = Robolectric.buildActivity(StickerActivityPath.class, frame).setup().get();
        StickerViewPath stickerView = editor.findViewById(R.id.sticker);
        // Taken as a baseline because the editor may already hold stickers for the frame, so only
        // the two added ones are counted.
        int before = stickerView.getImages().size();

        editor.onAddStickerClick(null);
        // The gallery is built from the very Intent the editor started, so it sees the same
        // extras.
        Intent galleryIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        StickerCategoryActivity gallery = Robolectric.buildActivity(StickerCategoryActivity.class, galleryIntent).setup().get();
        ListView categories = gallery.findViewById(R.id.list_view_categories);
        // The adapter is only set once the index has loaded, so a null adapter means the load is
        // still running.
        waitFor(() -> categories.getAdapter() != null);
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("bats", ((StickerInfo) categories.getAdapter().getItem(0)).getName());
        assertEquals("ghosts", ((StickerInfo) categories.getAdapter().getItem(1)).getName());

        // Position 1 is "ghosts", as asserted just above.
        categories.performItemClick(null, 1, 1);
        GridView grid = gallery.findViewById(R.id.grid_view_stickers);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("ghosts", ((TextView) gallery.findViewById(R.id.text_view_title)).getText().toString());
        // Select all three, then deselect the last.
        for (int position : new int[]{0, 1, 2, 2}) {
            grid.performItemClick(null, position, position);
        }
        gallery.findViewById(R.id.image_view_done).performClick();

        ShadowActivity shadowGallery = shadowOf(gallery);
        assertEquals(Activity.RESULT_OK, shadowGallery.getResultCode());
        Intent result = shadowGallery.getResultIntent();
        // Tapping position 2 a second time deselects it, so only g1 and g2 come back, in the order
        // they were tapped and as full urls.
        assertEquals(Arrays.asList(base + "ghosts/g1.png", base + "ghosts/g2.png"), result.getStringArrayListExtra("StickerpathList"));
        // Delivers the gallery's result to the editor as if the gallery had finished, which should
        // add exactly the two returned stickers.
        shadowOf(editor).receiveResult(galleryIntent, Activity.RESULT_OK, result);
        assertEquals(before + 2, stickerView.getImages().size());
    }

    @Test
    public void parseCategoriesNeedsBaseAndStopsAtAMalformedEntry() {
        ArrayList<StickerInfo> list = StickerLoader.parseCategories("{\"base\":\"https://h/\",\"categories\":["
                + "{\"name\":\"a\",\"icon\":\"a/i.png\",\"url\":\"a/s.json\"},{\"name\":\"b\"},7,{\"name\":\"c\"}]}");
        // "a" and "b" are kept but 7 is not an object, so parsing stops there and "c" is dropped.
        assertEquals(2, list.size());
        assertEquals("https://h/a/s.json", list.get(0).getUrlPrefix() + list.get(0).getJsonSuffix());
        assertEquals("a/i.png", list.get(0).getImageSuffix());
        // "b" has no url, so its prefix is null even though the category is kept.
        assertNull(list.get(1).getUrlPrefix());
        // image bases of the category's own are read from the category
        assertEquals(2, StickerLoader.parseCategories("{\"base\":\"https://h/\",\"categories\":["
                + "{\"name\":\"a\",\"imagebase1\":\"x/\",\"imagebase2\":\"y/\"},{\"name\":\"b\"}]}").size());
        // Without a top-level "base" no category is returned, and text that is not JSON gives an
        // empty list.
        assertTrue(StickerLoader.parseCategories("{\"categories\":[{\"name\":\"a\"}]}").isEmpty());
        assertTrue(StickerLoader.parseCategories("not json").isEmpty());
    }

    /**
     * Turns each callback into one string, so a test can compare the whole sequence of calls with
     * a single list.
     */
    static class Recorder implements StickerLoader.StickerLoadListener {
        /**
         * A CopyOnWriteArrayList lets waitFor read the list while callbacks add to it without a
         * ConcurrentModificationException.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void onLoadFailed() { calls.add("failed"); }
        public void onNoNetwork() { calls.add("no network"); }
        public void onCategoriesLoaded(ArrayList<StickerInfo> list) { calls.add("categories " + list.size()); }
        public void onStickersLoaded(String type, ArrayList<StickerItem> list) {
            StringBuilder urls = new StringBuilder(type);
            // An item with no url adds the word "null", which is how the second expected string
            // shows the empty entry.
            for (StickerItem item : list) urls.append(' ').append(item.getUrl());
            calls.add(urls.toString());
        }
    }

    @Test
    public void handleResponseParsesByTheTypeOfTheLoad() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerLoader loader = new StickerLoader();
        Recorder rec = new Recorder();
        loader.startLoad(activity, rec, "Index", indexUrl);
        // The live load of the real index gives the single entry "categories 2"; the direct
        // handleResponse calls that follow use the type given to this startLoad.
        waitFor(() -> !rec.calls.isEmpty());
        // "Index": a stickers list or a response without "base" reports nothing.
        loader.handleResponse(activity, rec, "{\"base\":\"s/\",\"stickers\":[{\"url\":\"a.png\"}]}");
        loader.handleResponse(activity, rec, "{\"categories\":[{\"name\":\"a\"}]}");
        assertEquals(Arrays.asList("categories 2"), rec.calls);

        rec.calls.clear();
        loader.startLoad(activity, rec, "bats", base + "bats/stickers.json");
        waitFor(() -> !rec.calls.isEmpty());
        // Other types: stickers are base + url, an entry without url has none, a malformed one ends the list.
        loader.handleResponse(activity, rec, "{\"base\":\"s/\",\"stickers\":[{\"url\":\"a.png\"},{},5,{\"url\":\"b.png\"}]}");
        // Has no "base", so it reports nothing, and only two entries are expected.
        loader.handleResponse(activity, rec, "{\"stickers\":[{\"url\":\"a.png\"}]}");
        assertEquals(Arrays.asList("bats " + base + "bats/b1.png " + base + "bats/b2.png", "bats s/a.png null"), rec.calls);
    }

    @Test
    public void noNetworkAndFailedLoadsShowAMessage() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original network is kept so it can be restored once the no-network case has been
        // checked.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StickerCategoryActivity gallery = Robolectric.buildActivity(StickerCategoryActivity.class).setup().get();
        assertEquals(app.getString(R.string.sticker_no_network), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) gallery.findViewById(R.id.list_view_categories)).getAdapter());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The gallery itself is the listener, so a missing file on the live server must end in its
        // load-failed toast.
        new StickerLoader().startLoad(gallery, gallery, "Index", base + "missing.json");
        waitFor(() -> app.getString(R.string.sticker_load_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}

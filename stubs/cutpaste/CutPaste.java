// Stand-in for the maker's cut-paste tool (a program outside this project that can't be had here).
// It cuts nothing: the whole picture is the cut-out. It writes the picture unchanged as a PNG into
// PhotoFrameConfig.cutDirectory and hands it on to the Halloween frames, as the tool hands on a new
// cut-out.
package cutpaste;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.pelrario.ghostinphotoprank.FrameSelectionsActivity;
import com.pelrario.ghostinphotoprank.data.PhotoFrameConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class CutPaste {
    public static void send(Activity from, Uri picture) {
        File cut = new File(PhotoFrameConfig.cutDirectory, "cut_" + System.currentTimeMillis() + ".png");
        cut.getParentFile().mkdirs();
        try (InputStream in = from.getContentResolver().openInputStream(picture);
             OutputStream out = new FileOutputStream(cut)) {
            BitmapFactory.decodeStream(in).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Intent frames = new Intent(from, FrameSelectionsActivity.class);
        frames.putExtra("isMakeMeGhostFrames", true);
        frames.putExtra("croppedBmpPath", cut.getAbsolutePath());
        from.startActivity(frames);
    }
}

package com.pelrario.ghostinphotoprank.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.pelrario.ghostinphotoprank.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture as a JPEG in the app's pictures folder behind a progress dialog, then hands the
 * file's path to the callback. The uri passed is null: the sharing screen makes the FileProvider
 * uri from the path. A failure shows saving_failed.
 */
public class SaveStickerTask extends AsyncTask<Void, Void, File> {

    public interface SaveCallback {
        void openSharing(Uri uri, String filePath);
    }

    private final Activity activity;
    private final Bitmap bitmap;
    private final SaveCallback callback;
    private ProgressDialog dialog;

    public SaveStickerTask(Activity activity, Bitmap bitmap, SaveCallback callback) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        dialog = ProgressDialog.show(activity, null, activity.getString(R.string.saving_image), true, false);
    }

    @Override
    protected File doInBackground(Void... params) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        dialog.dismiss();
        if (file == null) {
            Toast.makeText(activity, R.string.saving_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        callback.openSharing(null, file.getAbsolutePath());
    }
}

/*
 * Shows a finished image and sends it to other apps through ACTION_SEND intents. onCreate reads
 * the image either as intent data or as a file path in the "imageUrl" extra, decodes it at half
 * the display size into an ImageView, and looks up the per-app button rows; onResume then hides
 * each row whose app package is not installed. Each share method resolves the same image URI and
 * builds a caption from string resources and the package name. It then either opens the system
 * chooser or pins the intent to one matching app. Leaving by back, the home item or the close item
 * may show an interstitial ad, and restarts CameraActivity when the screen was opened from the
 * camera.
 */
package com.pelrario.ghostinphotoprank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import com.pelrario.ghostinphotoprank.utils.ImageDecoder;

import ads.sdk.core.AdManager;
import ads.sdk.core.BannerAds;

import java.io.File;
import java.util.Iterator;

public class SharingActivity extends AppCompatActivity {

    /**
     * Decoded preview, kept as a field so onDestroy can recycle it.
     */
    Bitmap bitmap;
    /**
     * Content URI passed as the intent's data; when it is null, every share method builds a
     * FileProvider URI from imageUrl instead.
     */
    private Uri imageUri;
    private ImageView imageView;
    /**
     * Read from the "isCameraActivity" extra, default false; decides whether leaving this screen
     * starts CameraActivity again.
     */
    private boolean fromCamera;
    /**
     * File path from the "imageUrl" extra; used to decode the preview and to build the
     * FileProvider URI when imageUri is null.
     */
    private String imageUrl;
    private Point displaySize;
    /**
     * Button rows shown or hidden by updateShareButtons; all five are looked up in onCreate, which
     * runs before the first onResume that uses them.
     */
    private LinearLayout facebookLayout;
    private LinearLayout instagramLayout;
    private LinearLayout twitterLayout;
    private LinearLayout whatsappLayout;
    private LinearLayout snapchatLayout;
    /**
     * Text from share_mid_string, placed between the package name and the target-specific string
     * in every caption.
     */
    private String shareMiddle;

    /**
     * Return the display size, falling back to the deprecated
     * width and height getters on older devices.
     *
     * @param display Display to query for the size.
     * @return The size in a Point object.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Called from the requestReviewFlow completion listener in onCreate. A failed request is
     * dropped without a prompt, and the empty completion listener means nothing is done with the
     * outcome of the review flow.
     */
    private void launchReviewFlow(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = task.getResult();
            manager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(result -> {});
        }
    }

    /**
     * Sends the image with a caption through the system chooser rather than a fixed app, so any
     * app that accepts the intent can be picked.
     */
    private void shareWithChooser() {
        Uri shareUri = this.imageUri;
        if (shareUri == null) {
            // The authority is the package name plus ".FileProvider"; FileProvider.getUriForFile
            // throws IllegalArgumentException when no provider with that authority is declared or
            // the path lies outside its configured roots.
            shareUri = FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".FileProvider", new File(imageUrl));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        String packageName = getPackageName();
        intent.putExtra("android.intent.extra.STREAM", shareUri);
        intent.setType("text/plain");
        // setType replaces the earlier type, so the intent goes out as image/jpeg.
        intent.setType("image/jpeg");
        // Caption order: shared_by_dexati, a space, share_link, the package name, shareMiddle,
        // then genericshare; one more leading space is added when it is put into EXTRA_TEXT.
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.shared_by_dexati));
        sb.append(" ");
        sb.append(getString(R.string.share_link));
        sb.append(packageName);
        sb.append(shareMiddle);
        sb.append(getString(R.string.genericshare));
        intent.putExtra("android.intent.extra.STREAM", shareUri);
        intent.putExtra("android.intent.extra.TEXT", " " + sb.toString());
        // The chooser title comes from lbl_share_img, and the chooser is shown even when a default
        // app for the type exists.
        startActivity(Intent.createChooser(intent, getString(R.string.lbl_share_img)));
    }

    /**
     * Shared exit path for back and the home item. The interstitial is shown first when ads are
     * enabled; if the screen came from the camera, a new CameraActivity is started before this
     * activity finishes.
     */
    private void exitToCamera() {
        if (AdManager.isAdsEnabled(getApplication())) {
            AdManager.showInterstitialAd();
        }
        // return to the camera when opened from it
        if (fromCamera) {
            Intent i = new Intent(this, CameraActivity.class);
            startActivity(i);
            finish();
        }
        finish();
    }

    /**
     * Called from onResume, so the rows reflect apps installed or removed while this screen was in
     * the background; GONE also frees the row's space in the layout.
     */
    public void updateShareButtons() {
        //update buttons facebook
        if (isFacebookInstalled()) {
            facebookLayout.setVisibility(View.VISIBLE);
        } else {
            facebookLayout.setVisibility(View.GONE);
        }

        //update buttons instagram
        if (isInstagramInstalled()) {
            instagramLayout.setVisibility(View.VISIBLE);
        } else {
            instagramLayout.setVisibility(View.GONE);
        }

        //update buttons twitter
        if (isTwitterInstalled()) {
            twitterLayout.setVisibility(View.VISIBLE);
        } else {
            twitterLayout.setVisibility(View.GONE);
        }

        //update buttons whatsapp
        if (isWhatsappInstalled()) {
            whatsappLayout.setVisibility(View.VISIBLE);
        } else {
            whatsappLayout.setVisibility(View.GONE);
        }

        //update buttons snapchat
        if (isSnapchatInstalled()) {
            snapchatLayout.setVisibility(View.VISIBLE);
        } else {
            snapchatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks PackageManager for the package info and treats any exception, including
     * NameNotFoundException, as not installed. The boxed Boolean is unboxed by updateShareButtons;
     * the other is...Installed methods follow the same pattern without printing the stack trace.
     */
    public Boolean isFacebookInstalled() {
        try {
            getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            return Boolean.TRUE;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    public Boolean isInstagramInstalled() {
        try {
            getPackageManager().getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    public Boolean isSnapchatInstalled() {
        try {
            getPackageManager().getPackageInfo("com.snapchat.android", PackageManager.GET_ACTIVITIES);
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    public Boolean isTwitterInstalled() {
        try {
            getPackageManager().getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    public Boolean isWhatsappInstalled() {
        try {
            getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * Shares to one app. After building the intent it asks PackageManager which activities accept
     * it, and pins the intent to the first one whose lower-cased package name starts with the
     * target package id. If none matches, the intent stays implicit and the system resolves it,
     * possibly by asking the user. The other shareTo methods repeat this pattern with their own
     * package id and caption string.
     */
    public void shareToFacebook() {
        Uri shareUri = imageUri;
        if (shareUri == null) {
            shareUri = FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".FileProvider", new File(imageUrl));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        String packageName = getPackageName();
        intent.putExtra("android.intent.extra.STREAM", shareUri);
        intent.setType("text/plain");
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.shared_by_dexati));
        sb.append(" ");
        sb.append(getString(R.string.share_link));
        sb.append(packageName);
        sb.append(shareMiddle);
        sb.append(getString(R.string.facebook));
        intent.putExtra("android.intent.extra.TEXT", " " + sb.toString());
        intent.setType("image/jpeg");
        intent.putExtra("android.intent.extra.STREAM", shareUri);
        // The query uses the intent as built, with the image/jpeg type and the stream extra, so
        // only activities that accept an image send are listed.
        Iterator<ResolveInfo> it = getPackageManager().queryIntentActivities(intent, 0).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ResolveInfo next = it.next();
            // startsWith also matches packages whose name extends the id, for example the id
            // followed by further segments.
            if (next.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                intent.setPackage(next.activityInfo.packageName);
                break;
            }
        }
        startActivity(intent);
    }

    /**
     * Same flow as shareToFacebook, with its own package id and caption string.
     */
    public void shareToInstagram() {
        Uri shareUri = imageUri;
        if (shareUri == null) {
            shareUri = FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".FileProvider", new File(imageUrl));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        String packageName = getPackageName();
        intent.putExtra("android.intent.extra.STREAM", shareUri);
        intent.setType("text/plain");
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.shared_by_dexati));
        sb.append(" ");
        sb.append(getString(R.string.share_link));
        sb.append(packageName);
        sb.append(shareMiddle);
        sb.append(getString(R.string.instagram));
        intent.putExtra("android.intent.extra.TEXT", " " + sb.toString());
        intent.setType("image/jpeg");
        intent.putExtra("android.intent.extra.STREAM", shareUri);
        Iterator<ResolveInfo> it = getPackageManager().queryIntentActivities(intent, 0).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ResolveInfo next = it.next();
            if (next.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
                intent.setPackage(next.activityInfo.packageName);
                break;
            }
        }
        startActivity(intent);
    }

    /**
     * Same flow as shareToFacebook, with its own package id and caption string.
     */
    public void shareToSnapchat() {
        Uri shareUri = imageUri;
        if (shareUri == null) {
            shareUri = FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".FileProvider", new File(imageUrl));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        String packageName = getPackageName();
        intent.putExtra("android.intent.extra.STREAM", shareUri);
        intent.setType("text/plain");
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.shared_by_dexati));
        sb.append(" ");
        sb.append(getString(R.string.share_link));
        sb.append(packageName);
        sb.append(shareMiddle);
        sb.append(getString(R.string.snapchat));
        intent.putExtra("android.intent.extra.TEXT", " " + sb.toString());
        intent.setType("image/jpeg");
        intent.putExtra("android.intent.extra.STREAM", shareUri);
        Iterator<ResolveInfo> it = getPackageManager().queryIntentActivities(intent, 0).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ResolveInfo next = it.next();
            if (next.activityInfo.packageName.toLowerCase().startsWith("com.snapchat.android")) {
                intent.setPackage(next.activityInfo.packageName);
                break;
            }
        }
        startActivity(intent);
    }

    /**
     * Unlike the other targets, this caption has no shared_by_dexati prefix and no leading space:
     * share_link, package name, shareMiddle, then the twitter string.
     */
    public void shareToTwitter() {
        Uri shareUri = imageUri;
        if (shareUri == null) {
            shareUri = FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".FileProvider", new File(imageUrl));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        String packageName = getPackageName();
        intent.putExtra("android.intent.extra.STREAM", shareUri);
        intent.setType("text/plain");
        StringBuilder shareText = new StringBuilder();
        shareText.append(getString(R.string.share_link));
        shareText.append(packageName);
        shareText.append(shareMiddle);
        shareText.append(getString(R.string.twitter));
        intent.putExtra("android.intent.extra.TEXT", shareText.toString());
        intent.setType("image/jpeg");
        intent.putExtra("android.intent.extra.STREAM", shareUri);
        Iterator<ResolveInfo> it = getPackageManager().queryIntentActivities(intent, 0).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ResolveInfo next = it.next();
            if (next.activityInfo.packageName.toLowerCase().startsWith("com.twitter.android")) {
                intent.setPackage(next.activityInfo.packageName);
                break;
            }
        }
        startActivity(intent);
    }

    /**
     * Same flow as shareToFacebook, with its own package id and caption string.
     */
    public void shareToWhatsapp() {
        Uri shareUri = imageUri;
        if (shareUri == null) {
            shareUri = FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".FileProvider", new File(imageUrl));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        String packageName = getPackageName();
        intent.putExtra("android.intent.extra.STREAM", shareUri);
        intent.setType("text/plain");
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.shared_by_dexati));
        sb.append(" ");
        sb.append(getString(R.string.share_link));
        sb.append(packageName);
        sb.append(shareMiddle);
        sb.append(getString(R.string.whatsapp));
        intent.putExtra("android.intent.extra.TEXT", " " + sb.toString());
        intent.setType("image/jpeg");
        intent.putExtra("android.intent.extra.STREAM", shareUri);
        Iterator<ResolveInfo> it = getPackageManager().queryIntentActivities(intent, 0).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ResolveInfo next = it.next();
            if (next.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                intent.setPackage(next.activityInfo.packageName);
                break;
            }
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitToCamera instead of the default handling, so the ad and
        // camera-return rules apply.
        exitToCamera();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);

        // Read once here because every share method appends it.
        shareMiddle = getResources().getString(R.string.share_mid_string);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        imageView = findViewById(R.id.drawingView);
        displaySize = getDisplaySize(display);
        imageUri = getIntent().getData();
        imageUrl = getIntent().getStringExtra("imageUrl");
        fromCamera = getIntent().getBooleanExtra("isCameraActivity", false);

        if (imageUri != null) {
            // Requests half the display width and height, e.g. a 1080x1920 display asks for
            // 540x960; ImageDecoder decides how that bound is applied.
            bitmap = ImageDecoder.decodeUri(this, imageUri, (displaySize.x / 2), (displaySize.y / 2));
        } else {
            // With no data URI, the file path in imageUrl is parsed as a URI and decoded instead.
            bitmap = ImageDecoder.decodeUri(this, Uri.parse(imageUrl), displaySize.x / 2, displaySize.y / 2);
        }

        imageView.setImageBitmap(bitmap);

        facebookLayout = findViewById(R.id.layout_facebook);
        instagramLayout = findViewById(R.id.layout_instagram);
        twitterLayout = findViewById(R.id.layout_twitter);
        whatsappLayout = findViewById(R.id.layout_whatsapp);
        snapchatLayout = findViewById(R.id.layout_snapchat);

        // The in-app review request runs only when ads are disabled, so on arrival the user gets
        // either the interstitial or the chance of a review prompt, never both.
        if (AdManager.isAdsEnabled(getApplication())) {
            AdManager.showInterstitialAd();
        } else {
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                launchReviewFlow(manager, task);
            });
        }

        // Load the banner ads.
        FrameLayout bannerContainer = findViewById(R.id.adViewBottom);
        // Called without the isAdsEnabled check used above.
        BannerAds.loadUnityBannerAds(bannerContainer, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sharing_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Recycled only here, at the end of the lifecycle, after which the ImageView no longer
        // draws.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_close:
                // The close item repeats the exit steps inline: an optional interstitial, a
                // CameraActivity start when fromCamera is set, then finish.
                if (AdManager.isAdsEnabled(getApplication())) {
                    AdManager.showInterstitialAd();
                }
                // return to the camera when opened from it
                if (fromCamera) {
                    Intent i = new Intent(this, CameraActivity.class);
                    startActivity(i);
                }
                finish();
                break;

            case android.R.id.home:
                exitToCamera();
                break;
        }

        // Returns false for every item, whether handled or not.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Button visibility is refreshed on every resume, not only on creation.
        updateShareButtons();
    }

    /**
     * Public with a single View parameter, the signature a layout click attribute needs. The
     * clicked view's id picks the target, and unknown ids do nothing.
     */
    public void onShareClick(View view) {
        switch (view.getId()) {

            case R.id.imgView_share:
                shareWithChooser();
                break;

            case R.id.imgView_facebook:
                shareToFacebook();
                break;

            case R.id.imgView_instagram:
                shareToInstagram();
                break;

            case R.id.imgView_snapchat:
                shareToSnapchat();
                break;

            case R.id.imgView_twitter:
                shareToTwitter();
                break;

            case R.id.imgView_whatsapp:
                shareToWhatsapp();
                break;
            default:
                break;
        }
    }
}

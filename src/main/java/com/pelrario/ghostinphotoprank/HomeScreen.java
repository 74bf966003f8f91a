/*
 * Runs the home screen, where each button and drawer item maps to an integer request code. That
 * code passes through a permission check and then opens a camera screen, a frame chooser or an
 * image picker. Below API 29 the camera paths need both camera and storage permissions and the
 * picker paths need storage. From API 29 on, camera paths need only the camera permission and
 * picker paths skip the check entirely. A picker returns its image to onActivityResult under the
 * same code, and that code chooses the sticker category set handed to StickerActivity.
 */
package com.pelrario.ghostinphotoprank;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.apps.helper.AppUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.pelrario.ghostinphotoprank.data.ThemeCatalog;
import com.pelrario.ghostinphotoprank.utils.GalleryUtils;

import vendor.ads.manager.BannerAds;
import vendor.ads.manager.InterstitialAds;

public class HomeScreen extends AppCompatActivity {

    /**
     * Assigned in onCreate and read by the drawer listener and onBackPressed, so it is set before
     * either can run.
     */
    private DrawerLayout drawerLayout;
    /**
     * Tells openFrameSelections which frame set to open. It is written before
     * checkStoragePermission(126) because openFrameSelections may run later, from
     * onRequestPermissionsResult, and reads whatever value is stored at that moment.
     */
    private boolean isGhostFrames;
    /**
     * Loaded from a string resource in onCreate; shareApp inserts it between the package name and
     * the fixed suffix.
     */
    private String shareMid;

    /**
     * For a call made by the app itself, this reports whether the app holds CAMERA. Only
     * onRequestPermissionsResult uses it, to read the real state instead of grantResults.
     */
    private boolean hasCameraPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Used only by onRequestPermissionsResult for the storage-based codes 124, 126, 128, 129 and
     * 228.
     */
    private boolean hasStoragePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Static, so any activity can open the system details page for this app. The package is passed
     * as a "package:" URI, and NEW_TASK opens settings in its own task.
     */
    public static void openAppSettings(final Activity activity) {
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(myAppSettings);
    }

    /**
     * The two extras are always complementary, so the receiver sees exactly one of them true.
     */
    private void openFrameSelections() {
        Intent intent = new Intent(this, FrameSelectionsActivity.class);
        intent.putExtra("isGhostFrames", isGhostFrames);
        intent.putExtra("isMakeMeGhostFrames", !isGhostFrames);
        startActivity(intent);
    }

    // Prefers the Google Photos picker when it is installed, otherwise any image picker.
    private void pickImage(int code) {
        // The request code doubles as the activity-result code, so onActivityResult can tell which
        // category set to attach. A true result from preferSystemPicker sends control to the
        // generic branch even when the named app is installed.
        if (AppUtils.isAppInstalled(getApplicationContext(), "com.google.android.apps.photos") && !GalleryUtils.preferSystemPicker(this)) {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setPackage("com.google.android.apps.photos");
            pickIntent.setType("image/*");
            // setPackage limits the intent to the named app. If that app cannot handle it,
            // resolveActivity returns null and nothing happens, with no message to the user.
            if (pickIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(pickIntent, code);
            }
        } else {
            // With no package set, any installed app that handles image GET_CONTENT can answer.
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            if (pickIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(pickIntent, code);
            }
        }
    }

    /**
     * Camera path below API 29, with three outcomes. If both permissions are held, the camera
     * opens at once. If a rationale is due for either permission, a snackbar explains first.
     * Otherwise both permissions are requested together, and the answer arrives in
     * onRequestPermissionsResult under the same code.
     */
    private void checkCameraAndStorage(final int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera(requestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The bar stays until it is acted on or replaced.
            Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
            // The action checks the permissions again at tap time, because they may have been
            // granted in between. If both are held by then, the tap does nothing.
            snackbar.setAction(R.string.label_apply, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(HomeScreen.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    }
                }
            });
            snackbar.show();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * Camera path from API 29 on, where only CAMERA matters; the same three outcomes as
     * checkCameraAndStorage, for one permission.
     */
    private void checkCameraPermission(final int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.label_apply, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rechecked at tap time for the same reason as in checkCameraAndStorage.
                        if (ContextCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(HomeScreen.this, new String[]{Manifest.permission.CAMERA}, requestCode);
                        }
                    }
                });
                snackbar.show();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCode);
            }
        } else {
            // Already granted, so no result callback will follow; go straight on.
            openCamera(requestCode);
        }
    }

    // Storage permission is not needed for picking images from API 29 on.
    private void checkStoragePermission(final int requestCode) {
        if (VERSION.SDK_INT >= VERSION_CODES.Q) {
            routeRequest(requestCode);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale snackbar is shown only after an earlier refusal the system still
            // allows to be asked about again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.label_apply, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the camera variants, this action requests again without first
                        // checking the current state.
                        ActivityCompat.requestPermissions(HomeScreen.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    }
                });
                snackbar.show();
            } else {
                // The grant or refusal comes back in onRequestPermissionsResult under requestCode,
                // and that method resumes the flow.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Storage is held, so dispatch immediately, as on API 29 and above.
            routeRequest(requestCode);
        }
    }

    /**
     * Only codes 125 and 130 do anything; any other code is ignored. For example, openCamera(130)
     * starts CameraActivity with "categories" set to ThemeCatalog.mysteryCategories, while 125
     * starts it with no extra.
     */
    private void openCamera(int requestCode) {
        if (requestCode != 130) {
            if (requestCode == 125) {
                startActivity(new Intent(getApplicationContext(), CameraActivity.class));
            }
        } else {
            Intent mysteryCam = new Intent(getApplicationContext(), CameraActivity.class);
            mysteryCam.putExtra("categories", ThemeCatalog.mysteryCategories);
            startActivity(mysteryCam);
        }
    }

    /**
     * Code 125 is used on both API paths so the permission result can resume the same flow.
     */
    public void onClickCamera(View v) {
        if (VERSION.SDK_INT >= VERSION_CODES.Q) {
            checkCameraPermission(125);
        } else {
            checkCameraAndStorage(125);
        }
    }

    /**
     * Code 130 marks this camera variant so openCamera adds the mystery categories.
     */
    public void onClickSpookyCamera(View v) {
        if (VERSION.SDK_INT >= VERSION_CODES.Q) {
            checkCameraPermission(130);
        } else {
            checkCameraAndStorage(130);
        }
    }

    /**
     * Code 129 ends in onActivityResult choosing bigFootCategories.
     */
    public void onClickBigFoot(View v) {
        checkStoragePermission(129);
    }

    /**
     * Code 128 ends in onActivityResult choosing spaceCategories.
     */
    public void onClickUFO(View v) {
        checkStoragePermission(128);
    }

    /**
     * Code 228 ends in onActivityResult choosing santaCategories.
     */
    public void onClickSantaInPhone(View v) {
        checkStoragePermission(228);
    }

    /**
     * Both frame handlers share code 126, so this field alone tells them apart once
     * openFrameSelections runs.
     */
    public void onClickGhostFrames(View v) {
        isGhostFrames = true;
        checkStoragePermission(126);
    }

    /**
     * This handler is the only place that sets false; after it, openFrameSelections sends
     * "isMakeMeGhostFrames" true.
     */
    public void onClickHalloweenFrames(View v) {
        isGhostFrames = false;
        checkStoragePermission(126);
    }

    /**
     * Code 124 ends in onActivityResult choosing ghostCategories.
     */
    public void onClickPickImage(View v) {
        checkStoragePermission(124);
    }

    /**
     * Runs only after storage access is settled. Code 126 opens the frame chooser, while 124, 128,
     * 129 and 228 pass their own code to pickImage; other codes are ignored. For example,
     * routeRequest(228) calls pickImage(228), and the picked image returns to onActivityResult
     * case 228, which attaches santaCategories.
     */
    private void routeRequest(int requestCode) {
        if (requestCode != 124) {
            if (requestCode != 126) {
                if (requestCode != 228) {
                    if (requestCode != 128) {
                        if (requestCode == 129) {
                            pickImage(129);
                        }
                    } else {
                        pickImage(128);
                    }
                } else {
                    pickImage(228);
                }
            } else {
                openFrameSelections();
            }
        } else {
            pickImage(124);
        }
    }

    private void shareApp() {
        // This action string is the value of Intent.ACTION_SEND.
        Intent share = new Intent("android.intent.action.SEND");
        String appPackageName = getPackageName();
        share.setType("text/plain");
        // The text is a leading space, the shared_by_dexati_app string, another space, the
        // share_link string, the package name, shareMid and "genericshare", with no separators
        // between the last four. For this package the link part ends
        // "...com.pelrario.ghostinphotoprank" + shareMid + "genericshare".
        String shareString = (getString(R.string.shared_by_dexati_app) + " ") + (getString(R.string.share_link) + appPackageName + this.shareMid + "genericshare");
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append(shareString);
        // The key is the value of Intent.EXTRA_TEXT.
        share.putExtra("android.intent.extra.TEXT", sb.toString());
        // createChooser shows the app list every time, titled with lbl_share_app, instead of
        // reusing a default target.
        startActivity(Intent.createChooser(share, getString(R.string.lbl_share_app)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat, hence the version guard.
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            // translucent status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The layout must be set before any findViewById below, or those lookups find nothing.
        setContentView(R.layout.activity_main_with_nav);
        this.shareMid = getResources().getString(R.string.share_mid_string);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer. syncState, called after
        // the listener is registered, sets the icon to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The item is marked and the drawer closed before dispatch, so any permission
                // snackbar or new screen is not hidden behind the drawer.
                item.setChecked(true);
                drawerLayout.closeDrawers();
                int id = item.getItemId();
                // Each branch repeats the matching button handler with the same request code, so
                // permission results resume the same way whichever path started them.
                if (id == R.id.itghostcamera) {
                    if (VERSION.SDK_INT >= VERSION_CODES.Q) {
                        checkCameraPermission(125);
                    } else {
                        checkCameraAndStorage(125);
                    }
                } else if (id == R.id.itghostframes) {
                    // The drawer has only this frames item, and it always selects ghost frames.
                    isGhostFrames = true;
                    checkStoragePermission(126);
                } else if (id == R.id.itghostphotos) {
                    checkStoragePermission(124);
                } else if (id == R.id.itufophoto) {
                    checkStoragePermission(128);
                } else if (id == R.id.itbigfootphoto) {
                    checkStoragePermission(129);
                } else if (id == R.id.itspookycamera) {
                    if (VERSION.SDK_INT >= VERSION_CODES.Q) {
                        checkCameraPermission(130);
                    } else {
                        checkCameraAndStorage(130);
                    }
                } else if (id == R.id.nav_share) {
                    shareApp();
                } else if (id == R.id.nav_privacy_policy) {
                    // This action string is the value of Intent.ACTION_VIEW; whichever app handles
                    // the URI opens the policy page.
                    Intent browserIntent = new Intent("android.intent.action.VIEW");
                    browserIntent.setData(Uri.parse("https://www.prank-apps.example/privacycloud.html"));
                    startActivity(browserIntent);
                } else if (id == R.id.itsantainphoto) {
                    checkStoragePermission(228);
                }
                // Returning true keeps the tapped item shown as selected.
                return true;
            }
        });
        // Interstitial loading starts here, so isLoaded can be true by the time onBackPressed
        // runs.
        InterstitialAds.init(getApplication());
        // The banner is placed in the bottom FrameLayout of the layout set above.
        BannerAds.attach(this, (FrameLayout) findViewById(R.id.adViewBottom));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            Intent editImage;
            // Only 124, 128, 129 and 228 reach this switch, because codes 125, 126 and 130 start
            // screens without requesting a result. The four cases differ only in the category set;
            // a null data intent does nothing.
            switch (requestCode) {
                case 124:
                    if (data != null) {
                        // The picked content URI becomes the editor's intent data, which
                        // StickerActivity receives alongside the category extra.
                        Uri selectedImage = data.getData();
                        editImage = new Intent(this, StickerActivity.class);
                        editImage.setData(selectedImage);
                        editImage.putExtra("categories", ThemeCatalog.ghostCategories);
                        startActivity(editImage);
                        break;
                    }
                    break;
                case 128:
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        editImage = new Intent(this, StickerActivity.class);
                        editImage.setData(selectedImage);
                        editImage.putExtra("categories", ThemeCatalog.spaceCategories);
                        startActivity(editImage);
                        break;
                    }
                    break;
                case 129:
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        editImage = new Intent(this, StickerActivity.class);
                        editImage.setData(selectedImage);
                        editImage.putExtra("categories", ThemeCatalog.bigFootCategories);
                        startActivity(editImage);
                        break;
                    }
                    break;
                case 228:
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        editImage = new Intent(this, StickerActivity.class);
                        editImage.setData(selectedImage);
                        editImage.putExtra("categories", ThemeCatalog.santaCategories);
                        startActivity(editImage);
                        break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The order matters: an open drawer is closed first. Otherwise a loaded interstitial is
        // shown and this press does not leave the screen. Only when neither applies does the
        // default handling run.
        if (drawerLayout.isDrawerOpen(findViewById(R.id.nav_view))) {
            drawerLayout.closeDrawers();
        } else if (InterstitialAds.isLoaded(getApplication())) {
            InterstitialAds.show(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The real permission state is checked through hasCameraPermission and
        // hasStoragePermission rather than grantResults. On refusal, the snackbar action opens app
        // settings, where the user can grant the permission by hand.
        switch (requestCode) {
            case 124:
                if (!hasStoragePermission()) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.goToPermissionSetting, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(HomeScreen.this);
                        }
                    });
                    snackbar.show();
                    break;
                } else {
                    // Granted, so resume the ghost-photo pick with the same code, which routes the
                    // picked image to ghostCategories.
                    pickImage(124);
                    break;
                }
            case 125:
                if (hasCameraPermission()) {
                    // Same as openCamera(125): CameraActivity with no category extra.
                    startActivity(new Intent(getApplicationContext(), CameraActivity.class));
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.camera_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.goToPermissionSetting, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(HomeScreen.this);
                        }
                    });
                    snackbar.show();
                    break;
                }
                break;
            case 126:
                if (!hasStoragePermission()) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.goToPermissionSetting, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(HomeScreen.this);
                        }
                    });
                    snackbar.show();
                    break;
                } else {
                    // isGhostFrames still holds the value set before the request, so the correct
                    // frame set opens.
                    openFrameSelections();
                    break;
                }
            case 128:
                if (!hasStoragePermission()) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.goToPermissionSetting, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(HomeScreen.this);
                        }
                    });
                    snackbar.show();
                    break;
                } else {
                    // Resumes the UFO pick; the picked image returns under 128 and gets
                    // spaceCategories.
                    pickImage(128);
                    break;
                }
            case 129:
                if (!hasStoragePermission()) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.goToPermissionSetting, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(HomeScreen.this);
                        }
                    });
                    snackbar.show();
                    break;
                } else {
                    // Resumes the big foot pick; the picked image returns under 129 and gets
                    // bigFootCategories.
                    pickImage(129);
                    break;
                }
            case 130:
                if (hasCameraPermission()) {
                    // Goes through openCamera, not a direct start, so the mystery categories extra
                    // is added.
                    openCamera(130);
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.camera_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.goToPermissionSetting, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(HomeScreen.this);
                        }
                    });
                    snackbar.show();
                    break;
                }
                break;
            case 228:
                if (!hasStoragePermission()) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.goToPermissionSetting, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(HomeScreen.this);
                        }
                    });
                    snackbar.show();
                    break;
                } else {
                    // Resumes the santa pick; the picked image returns under 228 and gets
                    // santaCategories.
                    pickImage(228);
                    break;
                }
        }

        // Runs after the switch for every code, including codes the switch does not handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

/*
 * Lets the user lay sticker bitmaps over a photo, change a sticker's opacity or delete it, then
 * save the composite and open SharingActivity with it. onCreate picks the title from the
 * "categories" extra. setupStickerView then shows the sticker list fragment, delays decoding the
 * photo until the StickerView has been laid out, and wires its touch callbacks. A pick in the
 * fragment arrives through onStickerSelected and is added at the center. The done button clears
 * the selection and runs SaveStickerTask, whose callback openSharing starts the sharing screen;
 * selectedSticker and each StickerItem's border flag are kept in step by updateStickerSelection.
 */
package com.pelrario.ghostinphotoprank;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pelrario.ghostinphotoprank.data.ThemeCatalog;
import com.pelrario.ghostinphotoprank.utils.BitmapScaler;
import com.pelrario.ghostinphotoprank.utils.ImageDecoder;
import com.pelrario.ghostinphotoprank.utils.SaveStickerTask;
import com.pelrario.ghostinphotoprank.utils.StickerFragment;
import com.pelrario.ghostinphotoprank.utils.StickerGesture;
import com.pelrario.ghostinphotoprank.utils.StickerItem;
import com.pelrario.ghostinphotoprank.view.StickerView;

import ads.sdk.core.AdManager;

import java.util.Arrays;

public class StickerActivity extends AppCompatActivity implements SaveStickerTask.SaveCallback, StickerFragment.OnStickerSelectedListener {
    /**
     * Photo decoded from the intent data and scaled to the view; recycled in onDestroy.
     */
    private Bitmap bitmap;
    private StickerView stickerView;
    /**
     * Launching intent, saved in onCreate before the layout callback reads its data.
     */
    private Intent intent;
    private Uri imageUri;
    /**
     * Alpha the edited sticker had when the opacity sheet opened; cancel restores it.
     */
    private int opacity = 255;
    /**
     * Sticker that the open opacity sheet changes.
     */
    private StickerItem editingSticker;
    /**
     * Currently selected sticker or null; typed Object because StickerView reports images as
     * Object.
     */
    private Object selectedSticker;
    private BottomSheetBehavior<View> opacitySheet;
    private TextView titleView;

    private void setupStickerView() {
        // Not added to the back stack, so back leaves the activity instead of removing the list.
        replaceFragment(R.id.fragment_container, new StickerFragment(), false);

        stickerView = findViewById(R.id.stickerView);
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The view has no width or height before its first layout. The listener removes
                // itself, so the photo is decoded and scaled once, at the measured size.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (intent != null) {
                    imageUri = intent.getData();
                    try {
                        bitmap = ImageDecoder.decodeUri(StickerActivity.this, imageUri, stickerView.getWidth(), stickerView.getHeight());
                        if (bitmap != null) {
                            bitmap = BitmapScaler.scaleBitmap(bitmap, stickerView.getWidth(), stickerView.getHeight(), BitmapScaler.ScaleMode.FIT);
                            stickerView.setBitmap(bitmap);
                            stickerView.invalidate();
                        }
                    } catch (OutOfMemoryError e) {
                        if (bitmap != null) {
                            bitmap.recycle();
                            bitmap = null;
                            System.gc();
                        }
                        Toast.makeText(StickerActivity.this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        stickerView.setStickerTouchListener(new StickerView.StickerTouchListener() {
            @Override
            public void onImageSelected(Object item, StickerGesture.Info info) {
                // A null item means the touch hit no image: every StickerItem loses its border and
                // the selection is emptied.
                if (item == null) {
                    //deselect all stickers
                    for (int i = 0; i < stickerView.getImages().size(); i++) {
                        if (stickerView.getImages().get(i) instanceof StickerItem) {
                            ((StickerItem) stickerView.getImages().get(i)).setShowBorder(false);
                            stickerView.invalidate();
                        }
                    }
                    selectedSticker = null;
                } else if (item instanceof StickerItem) {
                    selectedSticker = item;
                    updateStickerSelection();
                }
            }

            @Override
            public void onImageMoved(Object item, StickerGesture.Info info) {
            }

            @Override
            public void onLeftIconClicked(Object item, StickerGesture.Info info, boolean borderShown) {
                // The edit icon acts only on a sticker whose border is showing, the selected one.
                if (borderShown) {
                    if (item != null) {
                        showOpacitySheet(item);
                    }
                }
            }

            @Override
            public void onRightIconClicked(Object item, StickerGesture.Info info, boolean borderShown) {
                // Delete uses the same border check, so only a shown-border StickerItem is
                // removed.
                if (borderShown) {
                    if (item instanceof StickerItem) {
                        StickerItem removeItem = (StickerItem) item;
                        stickerView.removeImage(removeItem);
                    }
                }
            }

            @Override
            public void onTouchEnded() {

            }
        });

        // Bottom sheet for opacity, opened by showOpacitySheet and hidden by its buttons.
        opacitySheet = BottomSheetBehavior.from(findViewById(R.id.opacitySheetLayout));
    }

    /**
     * Decodes the picked drawable at its own size and gives it a white color, a visible border and
     * delete/edit icons. It then passes a location that centers it; e.g. a 1000x800 view and a
     * 200x100 sticker give {400, 350}.
     */
    private void addSticker(int resId) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
        StickerItem sticker = new StickerItem(bmp, getResources());
        stickerView.addImage(sticker);

        sticker.setColor(Color.parseColor("#ffffff"));
        sticker.setShowBorder(true);
        sticker.setRightIcon(BitmapFactory.decodeResource(getResources(), R.drawable.delete_ic));
        sticker.setLeftIcon(BitmapFactory.decodeResource(getResources(), R.drawable.edit_ic));
        int[] location = {
                (stickerView.getWidth() / 2) - (bmp.getWidth() / 2),
                (stickerView.getHeight() / 2) - (bmp.getHeight() / 2),
        };
        stickerView.placeImage(this, true, location);
        stickerView.invalidate();
    }

    /**
     * Replaces whatever is in the container, with a fade; when addToBackStack is true, back
     * restores the previous fragment.
     */
    private void replaceFragment(int fragmentContainerID,
                                 Fragment newFragment,
                                 Boolean addToBackStack) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(fragmentContainerID, newFragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Matches by array content with Arrays.equals, so an equal copy still matches; an unmatched
     * array leaves the title text unchanged.
     */
    private void setTitleForCategories(String[] themeCategories) {
        if (Arrays.equals(themeCategories, ThemeCatalog.ghostCategories)) {
            titleView.setText(getResources().getString(R.string.ghost_photos));
        } else if (Arrays.equals(themeCategories, ThemeCatalog.spaceCategories)) {
            titleView.setText(getResources().getString(R.string.ufo_alien_photo));
        } else if (Arrays.equals(themeCategories, ThemeCatalog.bigFootCategories)) {
            titleView.setText(getResources().getString(R.string.bigfoot_photo));
        } else if (Arrays.equals(themeCategories, ThemeCatalog.santaCategories)) {
            titleView.setText(getResources().getString(R.string.santa_in_photo));
        }
    }

    /**
     * Hides the action bar's own title and home icons and uses the layout's title, done and back
     * views instead.
     */
    private void setupToolbar() {
        Toolbar toolBar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        titleView = findViewById(R.id.text_view_title);

        findViewById(R.id.text_view_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs at least one image in the view. Clearing the selection first turns
                // off all borders before getFinalBitmap is taken; this activity is the
                // SaveCallback that receives openSharing.
                if (stickerView.getImages().size() > 0) {
                    selectedSticker = null;
                    updateStickerSelection();
                    new SaveStickerTask(StickerActivity.this, stickerView.getFinalBitmap(), StickerActivity.this).execute();
                } else {
                    Toast.makeText(StickerActivity.this, R.string.please_add_some_sticker, Toast.LENGTH_SHORT).show();
                }

            }
        });

        findViewById(R.id.image_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon shows an optional interstitial, then finishes, as the system back
                // does.
                if (AdManager.isAdsEnabled(getApplication())) {
                    AdManager.showInterstitialAd();
                }
                StickerActivity.this.finish();
            }
        });
    }

    /**
     * Only a StickerItem opens the sheet. The current alpha is stored in opacity for cancel, the
     * seek bar starts at it and changes the sticker live while dragged, and apply keeps the
     * current alpha and just hides the sheet. The listeners are set again on each call and act
     * through editingSticker.
     */
    private void showOpacitySheet(Object item) {
        if (item instanceof StickerItem) {
            opacitySheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            editingSticker = (StickerItem) item;
            opacity = editingSticker.getAlpha();

            SeekBar seekbarOpacity = findViewById(R.id.seekbar_adjust_opacity);
            // setProgress may fire onProgressChanged, which reapplies the same alpha.
            seekbarOpacity.setProgress(opacity);
            seekbarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    editingSticker.setAlpha(progress);
                    stickerView.invalidate();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            Button cancelBtn = findViewById(R.id.btnOpacityCancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editingSticker.setAlpha(opacity);
                    stickerView.invalidate();
                    opacitySheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });

            Button applyBtn = findViewById(R.id.btnOpacityApply);
            applyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    opacitySheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });
        }
    }

    /**
     * Clears the border on every StickerItem, then shows it only on the selected StickerItem; with
     * no selection, all borders stay off.
     */
    public void updateStickerSelection() {
        if (selectedSticker != null) {

            //deselect all stickers
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof StickerItem) {
                    ((StickerItem) stickerView.getImages().get(i)).setShowBorder(false);
                    stickerView.invalidate();
                }
            }
            if (selectedSticker instanceof StickerItem) {
                ((StickerItem) selectedSticker).setShowBorder(true);
                stickerView.invalidate();
            }
        } else {
            //deselect all stickers
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof StickerItem) {
                    ((StickerItem) stickerView.getImages().get(i)).setShowBorder(false);
                    stickerView.invalidate();
                }
            }
        }
    }

    @Override
    public void onStickerSelected(int drawableRes) {
        addSticker(drawableRes);
    }

    @Override
    public void openSharing(Uri uri, String filePath) {
        Intent sharingIntent = new Intent(this, SharingActivity.class);
        sharingIntent.putExtra("imageUrl", filePath);
        if (uri != null) {
            sharingIntent.setData(uri);
        }
        this.startActivity(sharingIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The interstitial is shown before the default back handling finishes the activity.
        if (AdManager.isAdsEnabled(getApplication())) {
            AdManager.showInterstitialAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Saved for the layout callback in setupStickerView.
        intent = getIntent();
        setContentView(R.layout.activity_sticker);

        // Must run before setTitleForCategories, which writes to the titleView found here.
        setupToolbar();
        String[] themeCategories = getIntent().getStringArrayExtra("categories");

        // A missing extra falls back to the ghost categories and their title.
        setTitleForCategories(themeCategories != null ? themeCategories : ThemeCatalog.ghostCategories);

        setupStickerView();

        if (AdManager.isAdsEnabled(getApplication())) {
            AdManager.showInterstitialAd();
        }
    }

    @Override
    protected void onDestroy() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

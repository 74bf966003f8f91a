/*
 * A text-art editor screen: the text typed into an EditText is drawn live in a
 * TextArtLibTextArtView preview and styled with fonts, solid colours, tiled bitmap fills, shadow
 * presets and sliders for size, curve, letter spacing and shadow. onCreate finds the views and
 * then runs the setup helpers in a fixed order, because later helpers use views and lists that
 * earlier ones create. Intent extras choose orientation, starting text and the theme drawables or
 * colours. Saving renders the preview into a PNG, returns its path, and keeps the preview view in
 * the static sharedArtView. In edit mode, restoreStateFromView copies that view's settings back
 * into a new session.
 */
package com.pelrario.textart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrario.ghostinphotoprank.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import lib.app.events.EventTrigger;
import lib.widget.color.dialog.ColorPickerDialog;

/**
 * Five bottom buttons act as a radio group that picks the visible panel, and three tabs pick which
 * image set fills the shader grid.
 */
public class TextArtLibActivity extends Activity {

	private LinearLayout mainLayout, titleLayout, tabHostLayout;
	private View shaderPage, containerView;
	private ListView styleList;
	private	View styleLayout, formatLayout;
	private LinearLayout fontSizeLayout;
	private ImageView backButton;
	private ImageView photoView;
	private ListView fontList;
	private Button fontsButton, formatButton,shaderButton;
	private EditText textInput;
	public TextArtLibTextArtView previewView;
	private GridView colorGrid, shaderGrid;
	private TextView candyTab, hotMetalTab, textTab;
	private SeekBar sizeSeekBar, curveSeekBar;
	private boolean editingExistingArt;
	private InputMethodManager inputMethodManager;
	
	private Button styleButton;
	private int[] styleResIds;
	private String[] styleNames;
	int styleIndex;
	private SeekBar radiusSeekBar, distanceXSeekBar, distanceYSeekBar;
	private boolean hideTextInput;
	private String artText;
	private Intent launchIntent;
	private Typeface customTypeface;
	/**
	 * Position 0 of both colour grids is the picker swatch. buildColorPalette reads
	 * colorHexes[index-1] for swatch index, while ColorAdapter and the colour grid click read
	 * colorHexes[position].
	 */
	private String[] colorHexes = new String[] { "#e91d62", "#e91d62", "#9b27b0", "#3e50b4", "#2095f2", "#019587", "#4baf4f", "#fdc006", "#6FEE0F" };
	private int selectedColor = 0;
	/**
	 * Exactly one of the three tab flags is true at a time. A tab's click handler reloads images
	 * only when its own flag is false, so tapping the active tab again does nothing.
	 */
	private boolean candyTabActive = true;
	private boolean hotMetalTabActive = false;
	private boolean textTabActive = false;
	/**
	 * The three shadow values and shadowColor are kept together so that any slider or colour
	 * change can reapply all four through applyShadow.
	 */
	private float shadowDistanceY = 0;
	private float shadowDistanceX = 0;
	private float shadowRadius = 0;
	private boolean landscape;
	private SeekBar spacingSeekBar;
	private float letterSpacingValue = 0;
	/**
	 * Maximum spacing slider progress. Progress is divided by 10, so the letter spacing ranges
	 * from 0 to 1.5.
	 */
	int maxLetterSpacing = 15;
	private int curveAngle = 0;
	/**
	 * Raw curve slider value from 0 to 720, where 360 means no curve. saveArt stores it on the
	 * preview so a later edit session can restore the slider.
	 */
	int curveProgress = 360;
	private ArrayList<String> fontNames;
	private HashMap<String, String> fontPaths;
	private String[] fontDisplayNames;
	private String[] fontAssetPaths;
	private int savedColor;
	/**
	 * One flag per entry in fontNames, in sorted order. Setup and font clicks leave exactly one
	 * flag set, and FontAdapter highlights that row.
	 */
	private boolean[] fontSelected;
	private Context appContext;
	private String savedImagePath;
	
	/**
	 * Built-in theme defaults, which applyIntentExtras replaces with values from the launch
	 * intent.
	 */
	private int tabBackgroundResId = R.drawable.text_art_lib_upper_tab;
	private int selectedTabBackgroundResId = R.drawable.text_art_lib_sub_tab_selected_background;
	private int bottomIconBackgroundResId = R.drawable.text_art_lib_bg_bottomicons;
	private int bottomIconColor = Color.BLACK;
	private int tickmarkResId = R.drawable.text_art_lib_ic_tickmark;
	private int itemNormalBackgroundResId = R.drawable.text_art_lib_listview_normal;
	private int itemSelectedBackgroundResId = R.drawable.text_art_lib_listview_selected;
	private int itemNormalColor = Color.parseColor("#4a383d");
	private int itemSelectedColor = Color.parseColor("#000000");
	private ImageView saveButton;
	int backgroundDrawableId;
	private int shadowColor = Color.GREEN;
	/**
	 * Static, so it outlives this activity instance. applyIntentExtras reuses it as the photo
	 * background when no BACKGROUND_DRAWABLE extra is given.
	 */
	public static Bitmap sharedBitmap;
	private int selectedTabColor;
	/**
	 * These flags are true when the intent supplied a non-zero colour. A colour then wins over the
	 * matching drawable everywhere that element is restyled.
	 */
	private boolean useColorTabBackground;
	private boolean useColorButtonBackground;
	private boolean useColorNormalItem;
	private boolean useColorSelectedItem;
	private ImageGridAdapter imageAdapter;
	private Button colorButton;
	private ArrayList<Integer> imageIds;
	/**
	 * Static reference to the preview view of the last saved session. loadFonts, setupStyleList,
	 * restoreStateFromView and both list adapters read its selected font and style positions.
	 */
	public static TextArtLibTextArtView sharedArtView;

	/**
	 * Builds a row of swatches: index 0 opens the shadow colour picker, and each other index sets
	 * shadowColor and reapplies the shadow with the current slider values.
	 */
	private void buildColorPalette() {

		int paletteSize = (int) getResources().getDimension(R.dimen.color_view_size);
		LinearLayout paletteLayout = (LinearLayout) findViewById(R.id.linearLayout_color);
		if (paletteLayout != null) {
			// Clearing first keeps repeated calls from stacking duplicate swatches.
			paletteLayout.removeAllViewsInLayout();
		}
		// The first swatch opens the color picker, the rest map to colorHexes
		for (int index = 0; index < colorHexes.length + 1; index++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(paletteSize, paletteSize);
			layoutParams.setMargins(5, 5, 5, 5);
			ImageView swatchView = new ImageView(this);
			swatchView.setLayoutParams(layoutParams);
			if (index == 0) {
				swatchView.setImageResource(R.drawable.text_art_lib_selector_color_pallete);
			} else {
				swatchView.setBackgroundColor(Color.parseColor(colorHexes[index-1]));
			}
			// The swatch's view id doubles as its index, so one listener recovers the colour. For
			// example, id 3 reads colorHexes[2].
			swatchView.setId(index);
			swatchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int viewId = view.getId();
					if (viewId == 0) {
						pickShadowColor();
					} else {
						shadowColor = Color.parseColor(colorHexes[viewId-1]); 
						applyShadow(shadowRadius, shadowDistanceX, shadowDistanceY, shadowColor);
					}
				}
			});
			paletteLayout.addView(swatchView);
		}
	}

	/**
	 * Builds the sorted, filtered list of font names from FontProvider's name-to-path map. For the
	 * English locale it first adds names from the font_names resource array, paired by index with
	 * font_path.
	 */
	private void loadFonts() {
		fontNames = new ArrayList<String>();
		fontPaths = FontProvider.getFontPaths();
		boolean isEnglish = Locale.getDefault().getLanguage().equals("en");
		if (isEnglish) {
			fontDisplayNames = appContext.getResources().getStringArray(R.array.font_names);
			fontAssetPaths = appContext.getResources().getStringArray(R.array.font_path);
			for (int i = 0; i < fontDisplayNames.length; i++) {
				// Pairs the two arrays by position, so font_path needs at least as many entries as
				// font_names or this indexing throws.
				fontPaths.put(fontDisplayNames[i], fontAssetPaths[i]);
			}
		}
		for (String font : fontPaths.keySet()) {
			String path = fontPaths.get(font);
			// Names in this exclusion list, and names whose path is empty, never appear in the
			// list.
			if (font.equalsIgnoreCase("3Dumb") ||
				font.equalsIgnoreCase("AndroidClock-Large Regular") ||
				font.equalsIgnoreCase("MIUI EX Bold") ||
				font.equalsIgnoreCase("MIUI EX Light") ||
				font.equalsIgnoreCase("MIUI EX Normal") ||
				TextUtils.isEmpty(path)) {
				continue;
			}
			fontNames.add(font);
		}
		// Sorting fixes the positions that fontSelected, FontAdapter and the stored selected-font
		// position all share, so those must be computed after this line.
		Collections.sort(fontNames);
		if (sharedArtView != null) {
			int position = 0;
			for (String font : fontNames) {
				// Marks the shared view's font by comparing paths case-insensitively. The loop
				// does not break, so if several names share the path, the last position wins.
				if (fontPaths.get(font).equalsIgnoreCase(sharedArtView.getInitialFontName())) {
					sharedArtView.setSelectedFontPosition(position);
				}
				++position; 
			}
		} else {
			if (previewView != null) {
				previewView.setSelectedFontPosition(0);
			}
		}
		// Sized after filtering so that it matches fontNames index for index.
		fontSelected = new boolean[fontNames.size()];
	}

	/**
	 * Loads the image resource ids for a shader tab: 1 candy, 2 hot metal, 3 text, and any other
	 * value falls back to candy.
	 */
	private void loadImagesForTab(int tabIndex) {
		// Replaces the list instead of clearing it. The current ImageGridAdapter keeps the old
		// list, so setupShaderGrid must run afterwards to show the new images.
		imageIds = new ArrayList<Integer>();
		TypedArray imageArray;
		switch (tabIndex) {
			case 1:
				{
					imageArray = getResources().obtainTypedArray(R.array.image_ids_candy);
					break;
				}
			case 2:
				{
					imageArray = getResources().obtainTypedArray(R.array.image_ids_hot_metal);
					break;
				}
			case 3:
				{
					imageArray = getResources().obtainTypedArray(R.array.image_ids_text);
					break;
				}
			default:
				{
					imageArray = getResources().obtainTypedArray(R.array.image_ids_candy);
					break;
				}
		}
		for (int idx = 0; idx < imageArray.length(); idx++) {
			// Entries that are not resources fall back to R.drawable.candy1.
			imageIds.add(imageArray.getResourceId(idx, R.drawable.candy1));
		}
		// Sorting by numeric resource id means the grid order follows id values rather than the
		// order in the array resource.
		Collections.sort(imageIds);
		// TypedArray must be recycled after use. This is safe here because every id has already
		// been copied into imageIds.
		imageArray.recycle();
	}

	/**
	 * Writes the bitmap as a PNG to the text_art folder under the app's external pictures
	 * directory. The name is the my_art string plus the current millisecond time. savedImagePath
	 * is set only when the write succeeds.
	 */
	private void saveBitmapToFile(Bitmap bitmapToSave) {
		String sdPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		File dir = new File(sdPath + File.separator + getString(R.string.text_art) + File.separator);
		dir.mkdirs();
		try {
			// An empty .nomedia file keeps media scanners from indexing this folder. A failure
			// here is only logged, and the save continues.
			new File(dir, ".nomedia").createNewFile();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
		File outputFile = new File(dir, (this.getString(R.string.my_art)) +System.currentTimeMillis()+".png");
		if (outputFile.exists()) {
			outputFile.delete();
		}
		try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bitmapToSave.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
			fileOutputStream.flush();
			savedImagePath = outputFile.getPath();
		} catch (Exception saveException) {
			// On failure, savedImagePath keeps its earlier value, so saveArt may return a stale
			// path or null.
			Toast.makeText(appContext, saveException.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies the saved settings from sharedArtView into the new preview and its controls. Setting
	 * each slider's progress also fires its listener, which applies the value again.
	 */
	private void restoreStateFromView() {
		if (sharedArtView != null && previewView != null) {
			// Setting the EditText fires the text watcher, which copies the text into artText and
			// refreshes the preview.
			textInput.setText(sharedArtView.getText());
			previewView.setText(sharedArtView.getText());
			applyCurve(sharedArtView.getCurvingAngle());
			int textColor = sharedArtView.getCurrentTextColor();
			previewView.getPaint().setColor(textColor);
			previewView.setTextColor(textColor);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				applyShadow(sharedArtView.getShadowRadius(), sharedArtView.getShadowDx(), sharedArtView.getShadowDy(), sharedArtView.getSavedShadowColor());
				// shadowColor must be set before the sliders move, because each shadow slider
				// listener reapplies the shadow using this field.
				shadowColor = sharedArtView.getSavedShadowColor();
				radiusSeekBar.setProgress((int) sharedArtView.getShadowRadius());
				distanceXSeekBar.setProgress((int) sharedArtView.getShadowDx());
				distanceYSeekBar.setProgress((int) sharedArtView.getShadowDy());
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				applyLetterSpacing(sharedArtView.getLetterSpacing());
				// The saved spacing is converted back to slider units. For example, a spacing of
				// 0.5 gives progress 5.
				spacingSeekBar.setProgress(Math.round(sharedArtView.getLetterSpacing() * 10));
			}
			previewView.setTextSize(sharedArtView.getTextSizeSeekBarValue());
			// Sharing the saved paint's shader restores a bitmap fill. A null shader leaves the
			// solid text colour showing.
			previewView.getPaint().setShader(sharedArtView.getPaint().getShader());
			previewView.setTypeface(sharedArtView.getTypeface());
			previewView.invalidate();
			sizeSeekBar.setProgress(sharedArtView.getTextSizeSeekBarValue());
			// At angle 0 the slider stays at its default of 360, which already means no curve.
			if (sharedArtView.getCurvingAngle() != 0) {
				curveSeekBar.setProgress(sharedArtView.getCurveSeekBarValue());
			}
		}
	}

	/**
	 * Applies the launch intent's theme to the UI. For each element, a colour extra beats a
	 * drawable extra, which beats the built-in default. Must run after setupSeekBars because it
	 * restyles the seek bars.
	 */
	private void applyIntentExtras() {
		tabBackgroundResId = launchIntent.getIntExtra(TextArtExtras.TAB_BACKGROUND, -1);
		selectedTabColor = launchIntent.getIntExtra(TextArtExtras.TAB_BACKGROUND_COLOR, 0);
		// Tab, button and list item colours treat 0 as "not given", so a fully transparent colour
		// cannot be chosen through these extras.
		if (selectedTabColor == 0) {
			useColorTabBackground = false;
			if (tabBackgroundResId == -1) {
				tabBackgroundResId = R.drawable.text_art_lib_upper_tab;
			}
		} else {
			useColorTabBackground = true;
		}
		bottomIconBackgroundResId = launchIntent.getIntExtra(TextArtExtras.BUTTON_BACKGROUND, -1);
		bottomIconColor = launchIntent.getIntExtra(TextArtExtras.BUTTON_BACKGROUND_COLOR, 0);
		if (bottomIconColor == 0) {
			useColorButtonBackground = false;
			if (bottomIconBackgroundResId == -1) {
				bottomIconBackgroundResId = R.drawable.text_art_lib_bg_bottomicons;
			}
		} else {
			useColorButtonBackground = true;
		}
		selectedTabBackgroundResId = launchIntent.getIntExtra(TextArtExtras.SUB_TAB_SELECTED_BACKGROUND, R.drawable.text_art_lib_sub_tab_selected_background);
		backButton.setImageResource(launchIntent.getIntExtra(TextArtExtras.BACK_BUTTON_IMAGE,R.drawable.text_art_lib_selector_back));
		saveButton.setImageResource(launchIntent.getIntExtra(TextArtExtras.SAVE_BUTTON_IMAGE,R.drawable.text_art_lib_buttondone));
		tickmarkResId = launchIntent.getIntExtra(TextArtExtras.TICKMARK_IMAGE, R.drawable.text_art_lib_ic_tickmark);
		itemNormalBackgroundResId = launchIntent.getIntExtra(TextArtExtras.LIST_ITEM_NORMAL_BACKGROUND, R.drawable.text_art_lib_listview_normal);
		itemNormalColor = launchIntent.getIntExtra(TextArtExtras.LIST_ITEM_NORMAL_COLOR, 0);
		if (itemNormalColor == 0) {
			useColorNormalItem = false;
			if (itemNormalBackgroundResId == -1) {
				itemNormalBackgroundResId = R.drawable.text_art_lib_listview_normal;
			}
		} else {
			useColorNormalItem = true;
		}
		itemSelectedBackgroundResId = launchIntent.getIntExtra(TextArtExtras.LIST_ITEM_SELECTED_BACKGROUND, R.drawable.text_art_lib_listview_selected);
		itemSelectedColor = launchIntent.getIntExtra(TextArtExtras.LIST_ITEM_SELECTED_COLOR, 0);
		if (itemSelectedColor == 0) {
			useColorSelectedItem = false;
			if (itemSelectedBackgroundResId == -1) {
				itemSelectedBackgroundResId = R.drawable.text_art_lib_listview_selected;
			}
		} else {
			useColorSelectedItem = true;
		}

		int inputBackgroundColor = launchIntent.getIntExtra(TextArtExtras.INPUT_BACKGROUND_COLOR, -1);
		int inputBackgroundId = launchIntent.getIntExtra(TextArtExtras.INPUT_BACKGROUND, -1);
		// Input, title and font-size backgrounds use -1 as "not given". Opaque white is also -1 as
		// an int, so passing it selects the drawable path instead of the colour.
		if (inputBackgroundColor == -1) {
			if (inputBackgroundId == -1) {
				textInput.setBackgroundResource(R.drawable.text_art_lib_inputtextfield);
			} else {
				textInput.setBackgroundResource(inputBackgroundId);
			}
		} else {
			textInput.setBackgroundColor(inputBackgroundColor);
		}

		int titleBackgroundColor = launchIntent.getIntExtra(TextArtExtras.TITLE_BACKGROUND_COLOR, -1);
		int titleBackgroundId = launchIntent.getIntExtra(TextArtExtras.TITLE_BACKGROUND, -1);
		if (titleBackgroundColor == -1) {
			if (titleBackgroundId == -1) {
				titleLayout.setBackgroundResource(R.drawable.text_art_lib_bg_bottomicons);
			} else {
				titleLayout.setBackgroundResource(titleBackgroundId);
			}
		} else {
			titleLayout.setBackgroundColor(titleBackgroundColor);
		}

		int fontSizeBackgroundColor = launchIntent.getIntExtra(TextArtExtras.FONT_SIZE_BACKGROUND_COLOR, -1);
		int fontSizeBackgroundId = launchIntent.getIntExtra(TextArtExtras.FONT_SIZE_BACKGROUND, -1);
		if (fontSizeBackgroundColor == -1) {
			if (fontSizeBackgroundId == -1) {
				fontSizeLayout.setBackgroundResource(R.drawable.text_art_lib_bg_fontsize_txtart);
			} else {
				fontSizeLayout.setBackgroundResource(fontSizeBackgroundId);
			}
		} else {
			fontSizeLayout.setBackgroundColor(fontSizeBackgroundColor);
		}

		// A positive BACKGROUND_DRAWABLE id builds a screen-sized tiled bitmap and caches it in
		// the static field. Otherwise a bitmap cached by an earlier launch is reused, and only if
		// neither exists does a solid colour (black by default) fill the photo view.
		if (backgroundDrawableId > 0) {
				// createBackgroundBitmap returns null when memory runs out, and the image view is
				// then cleared.
				sharedBitmap = createBackgroundBitmap(backgroundDrawableId);
				photoView.setImageBitmap(sharedBitmap);
		}
		else {
				if (sharedBitmap != null) {
					photoView.setImageBitmap(sharedBitmap);
				}
				else {
					int bgColorFromExtras = launchIntent.getIntExtra(TextArtExtras.PHOTO_BACKGROUND_COLOR, Color.parseColor("#000000"));
					photoView.setBackgroundColor(bgColorFromExtras);
				}
		}

		// This overrides the colour onCreate read from preferences. restoreStateFromView runs
		// afterwards, so a restored colour wins in edit mode.
		int textColor = launchIntent.getIntExtra(TextArtExtras.TEXT_COLOR, Color.parseColor("#ffffff"));
		previewView.setTextColor(textColor);

		// Format is the panel that starts active, so its button gets the selected-tab look.
		if (useColorTabBackground) {
			formatButton.setBackgroundColor(selectedTabColor);
		} else {
			formatButton.setBackgroundResource(tabBackgroundResId);
		}


		if (useColorButtonBackground) {
			shaderButton.setBackgroundColor(bottomIconColor);
			colorButton.setBackgroundColor(bottomIconColor);
			styleButton.setBackgroundColor(bottomIconColor);
			fontsButton.setBackgroundColor(bottomIconColor);
		} else {
			shaderButton.setBackgroundResource(bottomIconBackgroundResId);
			colorButton.setBackgroundResource(bottomIconBackgroundResId);
			styleButton.setBackgroundResource(bottomIconBackgroundResId);
			fontsButton.setBackgroundResource(bottomIconBackgroundResId);
		}

		// The candy tab starts selected, matching the flag defaults and the images loaded by
		// initTabs.
		if (useColorTabBackground) {
			candyTab.setBackgroundColor(selectedTabColor);
		} else {
			candyTab.setBackgroundResource(selectedTabBackgroundResId);
		}


		if (useColorButtonBackground) {
			hotMetalTab.setBackgroundColor(bottomIconColor);
			textTab.setBackgroundColor(bottomIconColor);
		} else {
			hotMetalTab.setBackgroundResource(bottomIconBackgroundResId);
			textTab.setBackgroundResource(bottomIconBackgroundResId);
		}

		// Each bar receives its own Drawable instance, because one instance carries one set of
		// bounds and state.
		int seekBarThumbDrawable = launchIntent.getIntExtra(TextArtExtras.SEEKBAR_THUMB, R.drawable.text_art_lib_thumb);
		int seekBarProgressDrawable = launchIntent.getIntExtra(TextArtExtras.SEEKBAR_PROGRESS, R.drawable.text_art_lib_progress);
		sizeSeekBar.setThumb(getResources().getDrawable(seekBarThumbDrawable));
		curveSeekBar.setThumb(getResources().getDrawable(seekBarThumbDrawable));
		spacingSeekBar.setThumb(getResources().getDrawable(seekBarThumbDrawable));
		radiusSeekBar.setThumb(getResources().getDrawable(seekBarThumbDrawable));
		distanceXSeekBar.setThumb(getResources().getDrawable(seekBarThumbDrawable));
		distanceYSeekBar.setThumb(getResources().getDrawable(seekBarThumbDrawable));
		sizeSeekBar.setProgressDrawable(getResources().getDrawable(seekBarProgressDrawable));
		curveSeekBar.setProgressDrawable(getResources().getDrawable(seekBarProgressDrawable));
		spacingSeekBar.setProgressDrawable(getResources().getDrawable(seekBarProgressDrawable));
		radiusSeekBar.setProgressDrawable(getResources().getDrawable(seekBarProgressDrawable));
		distanceXSeekBar.setProgressDrawable(getResources().getDrawable(seekBarProgressDrawable));
		distanceYSeekBar.setProgressDrawable(getResources().getDrawable(seekBarProgressDrawable));

		// The main background changes only for a positive id. Otherwise the layout's own
		// background stays.
		int mainBgResourceId = launchIntent.getIntExtra(TextArtExtras.MAIN_BACKGROUND, 0);
		if (mainBgResourceId > 0) {
			mainLayout.setBackgroundResource(mainBgResourceId);
		}
	}

	/**
	 * Applies one of seven shadow presets, given as radius, dx and dy in the same order as
	 * styleResIds, using the current shadowColor. These presets do not update the shadow fields or
	 * sliders, so the next slider move replaces the preset with the slider values.
	 */
	private void applyShadowStyle(int stylePosition) {
		switch (stylePosition) {
		case 0:
			previewView.setShadowLayer(1.5f, 3f, 3f, shadowColor);
			break;
		case 1:
			previewView.setShadowLayer(1.5f, 3f, -3f, shadowColor);
			break;
		case 2:
			previewView.setShadowLayer(10f, 00f, 00f, shadowColor);
			break;
		case 3:
			previewView.setShadowLayer(15f, 00f, 00f, shadowColor);
			break;
		case 4:
			previewView.setShadowLayer(2f, 0F, 0F, shadowColor);
			break;
		case 5:
			previewView.setShadowLayer(7, 5, 9, shadowColor);
			break;
		case 6:
			previewView.setShadowLayer(20, 0, 0, shadowColor);
			break;

		// Any position outside 0 to 6 gets the same preset as position 0.
		default: previewView.setShadowLayer(1.5f, 3f, 3f, shadowColor);
			break;
		}
		previewView.invalidate();
	}

	/**
	 * Only onTextChanged does work. It reads the whole EditText content, not just the changed
	 * span, so artText always mirrors the field.
	 */
	private void addTextWatcher() {
		textInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable textEditable) {
			}
			@Override
			public void beforeTextChanged(CharSequence charSeq, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSeq, int start, int before, int count) {
				String newText = textInput.getText().toString();
				if (newText != null) {
					artText = newText;
				}
				refreshPreviewText();
			}
		});
	}

	private void refreshPreviewText() {
		previewView.setText(artText);
		previewView.invalidate();
	}

	/**
	 * Uses Display.getSize when the runtime has it. If the method is missing, it falls back to the
	 * older getWidth and getHeight.
	 */
	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * The grid click sets a solid text colour. The shader is cleared first because a paint shader
	 * overrides the paint colour.
	 */
	private void setupColorGrid() {
		ColorAdapter colorAdapter = new ColorAdapter();
		colorGrid.setAdapter(colorAdapter);
		colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridParent, View gridItemView, int position, long itemId) {
				// Position 0 is the picker swatch. Other positions index colorHexes directly, so
				// position 2 reads colorHexes[2].
				if (position == 0) {
					pickTextColor();
				} else {
					selectedColor = Color.parseColor(colorHexes[position]);
					previewView.getPaint().setShader(null);
					previewView.getPaint().setColor(selectedColor);
					previewView.setTextColor(selectedColor);
					previewView.invalidate();
				}
			}
		});
	}

	/**
	 * Marks the starting font row, then binds the adapter. It needs loadFonts to have run first,
	 * since fontSelected is sized there, and an empty font list would make index 0 throw.
	 */
	private void setupFontList() {
		if (editingExistingArt && sharedArtView != null && previewView != null) {
			// In edit mode the shared view's stored font position is used. That position was
			// computed against the same sorted list.
			fontSelected[sharedArtView.getSelectedFontPosition()] = true;
		} else {
			fontSelected[0] = true;
		}
		FontAdapter fontAdapter = new FontAdapter(appContext, R.layout.lib_spinner_row, fontNames, true, fontPaths);
		fontList.setAdapter(fontAdapter);
	}

	/**
	 * Called again after every tab switch to bind a fresh adapter to the current imageIds list.
	 */
	private void setupShaderGrid() {
		imageAdapter = new ImageGridAdapter(this, imageIds);
		shaderGrid.setAdapter(imageAdapter);
		shaderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridParent, View gridItemView, int position, long itemId) {
				// The tapped image is decoded and set as a MIRROR-tiled BitmapShader. This fill
				// replaces the text colour until a colour choice clears the shader.
				Bitmap selectedBitmap = BitmapFactory.decodeResource(getResources(), imageIds.get(position));
				BitmapShader bitmapShader = new BitmapShader(selectedBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
				previewView.getPaint().setShader(bitmapShader);
				previewView.invalidate();
			}
		});
	}

	/**
	 * Each bottom button shows its own panel and hides the others. It turns its text white and the
	 * other buttons' text gray, gives itself the tab background and the others the button
	 * background, and hides the soft keyboard.
	 */
	private void setupBottomButtons() {
		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shaderGrid.setVisibility(View.GONE);
				colorGrid.setVisibility(View.VISIBLE);
				formatLayout.setVisibility(View.GONE);
				styleList.setVisibility(View.GONE);
				styleLayout.setVisibility(View.GONE);
				fontList.setVisibility(View.GONE);
				tabHostLayout.setVisibility(View.GONE);
				formatButton.setTextColor(Color.GRAY);
				fontsButton.setTextColor(Color.GRAY);
				shaderButton.setTextColor(Color.GRAY);
				colorButton.setTextColor(Color.WHITE);
				styleButton.setTextColor(Color.GRAY);
				if (useColorTabBackground) {
					colorButton.setBackgroundColor(selectedTabColor);
				} else {
					colorButton.setBackgroundResource(tabBackgroundResId);
				}


				if (useColorButtonBackground) {
					formatButton.setBackgroundColor(bottomIconColor);
					styleButton.setBackgroundColor(bottomIconColor);
					fontsButton.setBackgroundColor(bottomIconColor);
					shaderButton.setBackgroundColor(bottomIconColor);
				} else {
					formatButton.setBackgroundResource(bottomIconBackgroundResId);
					styleButton.setBackgroundResource(bottomIconBackgroundResId);
					fontsButton.setBackgroundResource(bottomIconBackgroundResId);
					shaderButton.setBackgroundResource(bottomIconBackgroundResId);
				}

				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
		fontsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shaderGrid.setVisibility(View.GONE);
				colorGrid.setVisibility(View.GONE);
				styleList.setVisibility(View.GONE);
				formatLayout.setVisibility(View.GONE);
				styleLayout.setVisibility(View.GONE);
				fontList.setVisibility(View.VISIBLE);
				tabHostLayout.setVisibility(View.GONE);

				fontsButton.setTextColor(Color.WHITE);
				formatButton.setTextColor(Color.GRAY);
				shaderButton.setTextColor(Color.GRAY);
				colorButton.setTextColor(Color.GRAY);
				styleButton.setTextColor(Color.GRAY);
				if (useColorTabBackground) {
					fontsButton.setBackgroundColor(selectedTabColor);
				} else {
					fontsButton.setBackgroundResource(tabBackgroundResId);
				}


				if (useColorButtonBackground) {
					colorButton.setBackgroundColor(bottomIconColor);
					styleButton.setBackgroundColor(bottomIconColor);
					formatButton.setBackgroundColor(bottomIconColor);
					shaderButton.setBackgroundColor(bottomIconColor);
				} else {
					colorButton.setBackgroundResource(bottomIconBackgroundResId);
					styleButton.setBackgroundResource(bottomIconBackgroundResId);
					formatButton.setBackgroundResource(bottomIconBackgroundResId);
					shaderButton.setBackgroundResource(bottomIconBackgroundResId);
				}

				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
		shaderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shaderGrid.setVisibility(View.VISIBLE);
				colorGrid.setVisibility(View.GONE);
				fontList.setVisibility(View.GONE);
				// The tab strip is visible only with the shader panel, because it switches the
				// shader image sets.
				tabHostLayout.setVisibility(View.VISIBLE);
				styleList.setVisibility(View.GONE);
				formatLayout.setVisibility(View.GONE);
				styleLayout.setVisibility(View.GONE);

				fontsButton.setTextColor(Color.GRAY);
				shaderButton.setTextColor(Color.WHITE);
				formatButton.setTextColor(Color.GRAY);
				colorButton.setTextColor(Color.GRAY);
				styleButton.setTextColor(Color.GRAY);
				if (useColorTabBackground) {
					shaderButton.setBackgroundColor(selectedTabColor);
				} else {
					shaderButton.setBackgroundResource(tabBackgroundResId);
				}


				if (useColorButtonBackground) {
					colorButton.setBackgroundColor(bottomIconColor);
					styleButton.setBackgroundColor(bottomIconColor);
					formatButton.setBackgroundColor(bottomIconColor);
					fontsButton.setBackgroundColor(bottomIconColor);
				} else {
					colorButton.setBackgroundResource(bottomIconBackgroundResId);
					styleButton.setBackgroundResource(bottomIconBackgroundResId);
					formatButton.setBackgroundResource(bottomIconBackgroundResId);
					fontsButton.setBackgroundResource(bottomIconBackgroundResId);
				}

				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
		styleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shaderGrid.setVisibility(View.GONE);
				colorGrid.setVisibility(View.GONE);
				// The style panel needs both the list and its surrounding layout.
				styleList.setVisibility(View.VISIBLE);
				styleLayout.setVisibility(View.VISIBLE);
				fontList.setVisibility(View.GONE);
				tabHostLayout.setVisibility(View.GONE);
				formatLayout.setVisibility(View.GONE);

				fontsButton.setTextColor(Color.GRAY);
				formatButton.setTextColor(Color.GRAY);
				shaderButton.setTextColor(Color.GRAY);
				colorButton.setTextColor(Color.GRAY);
				styleButton.setTextColor(Color.WHITE);
				if (useColorTabBackground) {
					styleButton.setBackgroundColor(selectedTabColor);
				} else {
					styleButton.setBackgroundResource(tabBackgroundResId);
				}


				if (useColorButtonBackground) {
					colorButton.setBackgroundColor(bottomIconColor);
					shaderButton.setBackgroundColor(bottomIconColor);
					formatButton.setBackgroundColor(bottomIconColor);
					fontsButton.setBackgroundColor(bottomIconColor);
				} else {
					colorButton.setBackgroundResource(bottomIconBackgroundResId);
					shaderButton.setBackgroundResource(bottomIconBackgroundResId);
					formatButton.setBackgroundResource(bottomIconBackgroundResId);
					fontsButton.setBackgroundResource(bottomIconBackgroundResId);
				}

				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
		formatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				formatLayout.setVisibility(View.VISIBLE);
				shaderGrid.setVisibility(View.GONE);
				colorGrid.setVisibility(View.GONE);
				styleList.setVisibility(View.GONE);
				styleLayout.setVisibility(View.GONE);
				fontList.setVisibility(View.GONE);
				tabHostLayout.setVisibility(View.GONE);

				fontsButton.setTextColor(Color.GRAY);
				formatButton.setTextColor(Color.WHITE);
				shaderButton.setTextColor(Color.GRAY);
				colorButton.setTextColor(Color.GRAY);
				styleButton.setTextColor(Color.GRAY);
				if (useColorTabBackground) {
					formatButton.setBackgroundColor(selectedTabColor);
				} else {
					formatButton.setBackgroundResource(tabBackgroundResId);
				}


				if (useColorButtonBackground) {
					colorButton.setBackgroundColor(bottomIconColor);
					shaderButton.setBackgroundColor(bottomIconColor);
					styleButton.setBackgroundColor(bottomIconColor);
					fontsButton.setBackgroundColor(bottomIconColor);
				} else {
					colorButton.setBackgroundResource(bottomIconBackgroundResId);
					shaderButton.setBackgroundResource(bottomIconBackgroundResId);
					styleButton.setBackgroundResource(bottomIconBackgroundResId);
					fontsButton.setBackgroundResource(bottomIconBackgroundResId);
				}

				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Finds and wires the curve, spacing and shadow sliders inside formatLayout, so formatLayout
	 * must be assigned before this runs.
	 */
	private void setupSeekBars() {
		curveSeekBar = (SeekBar) formatLayout.findViewById(R.id.seekbar_curve);
		curveSeekBar.setMax(720);
		curveSeekBar.setProgress(360);
		// With the text input hidden, the curve slider and its label are hidden too.
		if (hideTextInput) {
			curveSeekBar.setVisibility(View.GONE);
			findViewById(R.id.curve).setVisibility(View.GONE);
		}
		curveSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				curveProgress = progress;
				// Progress 0..720 maps to a curving angle of -360..360
				curveAngle = progress - 360;
				// For example, progress 500 gives an angle of 140, and progress 0 gives -360.
				applyCurve(curveAngle);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		spacingSeekBar = (SeekBar) formatLayout.findViewById(R.id.seekbar_spacing);
		// View letter spacing needs API 21. On older versions the spacing title and slider are
		// hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			spacingSeekBar.setMax(maxLetterSpacing);
			spacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// For example, progress 7 gives a spacing of 0.7.
					letterSpacingValue = progress / 10.0F;
					applyLetterSpacing(letterSpacingValue);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Touching the slider snaps it back to the last applied spacing.
					spacingSeekBar.setProgress(Math.round(letterSpacingValue * 10));
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		} else {
			formatLayout.findViewById(R.id.textView_spacing_title).setVisibility(View.GONE);
			formatLayout.findViewById(R.id.seekbar_spacing).setVisibility(View.GONE);
		}
		radiusSeekBar = (SeekBar) formatLayout.findViewById(R.id.seekbar_radius);
		// Radius, dx and dy each range from 0 to 25. None of the sliders can give a negative
		// offset.
		radiusSeekBar.setMax(25);
		distanceXSeekBar = (SeekBar) formatLayout.findViewById(R.id.seekbar_distance_x);
		distanceXSeekBar.setMax(25);
		distanceYSeekBar = (SeekBar) formatLayout.findViewById(R.id.seekbar_distance_y);
		distanceYSeekBar.setMax(25);

		radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each shadow listener updates one field and then reapplies all four values
				// together.
				shadowRadius = progress;
				applyShadow(shadowRadius, shadowDistanceX, shadowDistanceY, shadowColor);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		distanceXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				shadowDistanceX = progress;
				applyShadow(shadowRadius, shadowDistanceX, shadowDistanceY, shadowColor);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		distanceYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				shadowDistanceY = progress;
				applyShadow(shadowRadius, shadowDistanceX, shadowDistanceY, shadowColor);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Builds parallel arrays of style resources and display names in the same order as the
	 * applyShadowStyle cases, then binds them to StyleAdapter.
	 */
	private void setupStyleList() {
		styleResIds = new int[] {
			R.style.soft_shadow,
			R.style.soft_shadow_below,
			R.style.glowing_text1,
			R.style.glowing_text2,
			R.style.spooky_text1,
			R.style.spooky_text2,
			R.style.outer_shadow };
		styleNames = new String[] {
			getString(R.string.soft_shadow),
			getString(R.string.soft_shadow_below),
			getString(R.string.glowing_text_1),
			getString(R.string.glowing_text_2),
			getString(R.string.spooky_text_1),
			getString(R.string.spooky_text_2),
			getString(R.string.outer_shadow) };
		StyleAdapter styleAdapter = new StyleAdapter(this);
		styleList.setAdapter(styleAdapter);
		if (sharedArtView != null) {
			// Scrolls to the shared view's style. The highlight itself comes from StyleAdapter.
			styleList.setSelection(sharedArtView.getSelectedStylePosition());
		}
		// Rows react through their label's click listener in StyleAdapter, not through this list
		// listener.
		styleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listParent, View rowView, int position, long itemId) {
			}
		});
	}

	/**
	 * Opens a colour picker that starts from the stored text colour. OK stores the choice, clears
	 * any shader fill and applies the colour to the paint and the view. Cancel changes nothing.
	 */
	public void pickTextColor() {
		ColorPickerDialog colorDialog = new ColorPickerDialog(this, ColorPreferences.getTextColor(this));
		colorDialog.setTitle(getString(R.string.pick_a_color));
		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int pickedColor = colorDialog.getColor();
				ColorPreferences.saveTextColor(appContext, pickedColor);
				previewView.getPaint().setShader(null);
				previewView.getPaint().setColor(pickedColor);
				previewView.invalidate();
				previewView.setTextColor(pickedColor);
			}
		});
		colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		colorDialog.show();
	}

	/**
	 * Opens a colour picker that starts from the stored shadow colour. OK stores the choice, also
	 * clears the text's shader fill, and reapplies the shadow with the current slider values.
	 */
	public void pickShadowColor() {
		ColorPickerDialog colorDialog = new ColorPickerDialog(this, ColorPreferences.getShadowColor(appContext));
		colorDialog.setTitle(getString(R.string.pick_a_color));
		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedColor = colorDialog.getColor();
				ColorPreferences.saveShadowColor(appContext, selectedColor);
				previewView.getPaint().setShader(null);
				shadowColor = selectedColor;
				applyShadow(shadowRadius, shadowDistanceX, shadowDistanceY, shadowColor);
			}
		});
		colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		colorDialog.show();
	}

	public void applyCurve(int curvingAngle) {
		previewView.setCurvingAngle(curvingAngle);
		previewView.invalidate();
	}


	/**
	 * Takes a View so it can act as a click handler. It triggers EventTrigger when that reports
	 * ready, then finishes without setting a result.
	 */
	public void onBackPress(View view) {
		if (EventTrigger.isReady(getApplication())) {
			EventTrigger.trigger();
		}
		finish();
	}

	/**
	 * When EventTrigger is ready, this back press triggers it and the activity stays open.
	 * Otherwise back behaves normally.
	 */
	@Override
	public void onBackPressed() {
		if (EventTrigger.isReady(getApplication())) {
			EventTrigger.trigger();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		launchIntent = getIntent();
		landscape = launchIntent.getBooleanExtra(TextArtExtras.LANDSCAPE, false);
		if(landscape){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.lib_activity_text_art);
		// artText is assigned in turn from the dummy string, then the TEXT extra, then any
		// non-empty text already in the EditText. The last assignment that happens wins.
		artText = getResources().getString(R.string.text_dummy);
		appContext = this;
		selectedTabColor = getResources().getColor(R.color.colorPrimary);
		textInput = (EditText) findViewById(R.id.editText);
		artText = getIntent().getStringExtra(TextArtExtras.TEXT);
		hideTextInput = getIntent().getBooleanExtra(TextArtExtras.HIDE_TEXT_INPUT, false);
		if (hideTextInput) {
			textInput.setVisibility(View.GONE);
		} else {
			textInput.setVisibility(View.VISIBLE);
			String existingText = textInput.getText().toString();
			if (existingText != null && existingText.length() > 0) {
				artText = existingText;
			}
		}
		if (launchIntent != null) {
		    backgroundDrawableId = launchIntent.getIntExtra(TextArtExtras.BACKGROUND_DRAWABLE, 0);
			editingExistingArt = launchIntent.getBooleanExtra(TextArtExtras.EDIT_MODE, false);
			if (!hideTextInput) {
				// The watcher is attached only when the input is visible. With a hidden input, the
				// preview shows the TEXT extra instead.
				addTextWatcher();
			}
			launchIntent.getBooleanExtra(TextArtExtras.OPTION_FLAG, false);
		}
		inputMethodManager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		previewView = (TextArtLibTextArtView) findViewById(R.id.txtPreview);
		if (hideTextInput) {
			refreshPreviewText();
		}
		photoView = (ImageView) findViewById(R.id.imageview_photo);
		titleLayout = (LinearLayout) findViewById(R.id.layout_title);
		fontSizeLayout = (LinearLayout) findViewById(R.id.text_art_lib_layout_font_size);
		mainLayout = (LinearLayout) findViewById(R.id.text_art_layout_main);
		backButton = (ImageView) findViewById(R.id.lib_btn_back);
		saveButton = (ImageView) findViewById(R.id.lib_btn_save);
		fontsButton = (Button) findViewById(R.id.btnFonts);
		formatButton = (Button) findViewById(R.id.btnFormat);
		shaderButton = (Button) findViewById(R.id.btnShader);
		colorButton = (Button) findViewById(R.id.btnColor);
		fontList = (ListView) findViewById(R.id.lstFonts);
		tabHostLayout = (LinearLayout) findViewById(R.id.tabhost);
		colorGrid = (GridView) findViewById(R.id.gridview_color);
		colorGrid.setCacheColorHint(Color.TRANSPARENT);
		// The default font comes from a bundled asset. It is replaced when a font row is tapped or
		// when edit mode restores the saved typeface.
		customTypeface = Typeface.createFromAsset(getAssets(), "fonts/AlexBrush-Regular.ttf");
		previewView.setTypeface(customTypeface);
		// The starting text colour comes from the "color_2" preference, with white as the default.
		// applyIntentExtras overrides it later.
		savedColor = PreferenceManager.getDefaultSharedPreferences(this).getInt("color_2", Color.WHITE);
	
		previewView.setTextColor(savedColor);
		styleList = (ListView) findViewById(R.id.listView_style);
		styleLayout = findViewById(R.id.linearLayout_style);
		styleButton = (Button) findViewById(R.id.btnStyle);

		setupBottomButtons();
		loadFonts();
		setupFontList();
		formatButton.setTextColor(Color.WHITE);
		fontsButton.setTextColor(Color.GRAY);
		shaderButton.setTextColor(Color.GRAY);
		colorButton.setTextColor(Color.GRAY);
		styleButton.setTextColor(Color.GRAY);
		// Initial backgrounds use the built-in resource. applyIntentExtras restyles these buttons
		// afterwards.
		fontsButton.setBackgroundResource(bottomIconBackgroundResId);
		shaderButton.setBackgroundResource(bottomIconBackgroundResId);
		colorButton.setBackgroundResource(bottomIconBackgroundResId);
		styleButton.setBackgroundResource(bottomIconBackgroundResId);
		sizeSeekBar = (SeekBar) findViewById(R.id.seekBartxtsize);
		sizeSeekBar.setMax(150);
		sizeSeekBar.setProgress(50);
		previewView.setTextSizeSeekBarValue(50);
		sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				previewView.setTextSize(progress);
				previewView.setTextSizeSeekBarValue(progress);
				previewView.invalidate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// A hidden text input uses a smaller size range, 0 to 75 starting at 25. The range change
		// fires the listener, so the preview size follows.
		if (hideTextInput) {
			sizeSeekBar.setMax(75);
			sizeSeekBar.setProgress(25);
		} else {
			sizeSeekBar.setMax(150);
			sizeSeekBar.setProgress(50);
		}
		// initTabs loads the candy images and binds the shader grid, so it must run before any
		// shader tab click.
		initTabs();
		setupColorGrid();
		setupStyleList();
		buildColorPalette();
		// formatLayout has to be found before setupSeekBars, which looks up its sliders inside it.
		formatLayout = findViewById(R.id.layout_format);
		setupSeekBars();
		// Replaces any text with the dummy string. If the watcher is attached, this also updates
		// artText.
		textInput.setText(getString(R.string.text_dummy));
		refreshPreviewText();
		// Runs after every view and slider exists, because it restyles them all.
		applyIntentExtras();
		textInput.setSelection(textInput.getText().length());
		if (editingExistingArt) {
			// Restoring runs last so that saved settings override the theme defaults.
			restoreStateFromView();
		}
		if (EventTrigger.isReady(getApplication())) {
			EventTrigger.trigger();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shadow radius and offsets are in pixels. This method does not store its arguments. Callers
	 * keep the fields up to date themselves.
	 */
	public void applyShadow(float radius, float dx, float dy, int color) {
		previewView.setShadowLayer(radius, dx, dy, color);
		previewView.invalidate();
	}

	/**
	 * Below API 21 only the redraw happens.
	 */
	public void applyLetterSpacing(float spacing) {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			previewView.setLetterSpacing(spacing);
		}
		previewView.invalidate();
	}

	/**
	 * Renders the drawable, tiled in both directions, into a bitmap the size of the screen. For
	 * example, 1080x1920 at ARGB_8888 is 8,294,400 bytes. Returns null, after a toast, when
	 * allocation fails. The resource must be a bitmap drawable, or the cast throws.
	 */
	protected Bitmap createBackgroundBitmap(int drawableId) {
		Point displaySize = getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
		int width = displaySize.x;
		int height = displaySize.y;

		Rect rect = new Rect(0, 0, width, height);

		BitmapDrawable backgroundDrawable = (BitmapDrawable) getResources().getDrawable(drawableId);
		backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Bitmap backgroundBitmap = null;
		try {
			backgroundBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError memoryError) {
			Toast.makeText(appContext, getString(R.string.msg_low_memory_on_TextArtActivity), Toast.LENGTH_SHORT).show();
			return null;
		}

		Canvas bgCanvas = new Canvas(backgroundBitmap);

		backgroundDrawable.setBounds(rect);
		backgroundDrawable.draw(bgCanvas);

		return backgroundBitmap;
	}

	/**
	 * Saving needs non-blank text: otherwise a toast asks for text and the screen stays open. On
	 * success it renders the preview into a bitmap, writes it as a PNG, returns its path as a
	 * result and finishes.
	 */
	public void saveArt(View view) {
		if (previewView.getText() != null && previewView.getText().toString().trim().length() > 0) {
			Bitmap offscreenBitmap = Bitmap.createBitmap(previewView.getWidth(), previewView.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas offscreenCanvas = new Canvas(offscreenBitmap);
			previewView.draw(offscreenCanvas);
			// The bitmap is cropped to the preview's measured size, which is the area the save
			// keeps.
			Bitmap croppedBitmap = Bitmap.createBitmap(offscreenBitmap, 0, 0, previewView.getMeasuredWidth(), previewView.getMeasuredHeight());
			saveBitmapToFile(croppedBitmap);
			Intent resultIntent = new Intent();
			resultIntent.putExtra("textimgurl", savedImagePath);
			// Carries the previous session's font and style positions onto the new preview before
			// it replaces sharedArtView.
			if (sharedArtView != null) {
				previewView.setSelectedFontPosition(sharedArtView.getSelectedFontPosition());
				previewView.setSelectedStylePosition(sharedArtView.getSelectedStylePosition());
			}
			if (sharedArtView != null) {
				sharedArtView = null;
			}
			// The curve progress and shadow colour are stored on the view itself, so
			// restoreStateFromView can read them next time.
			previewView.setCurveSeekBarValue(curveProgress);
			sharedArtView = previewView;
			sharedArtView.setSavedShadowColor(shadowColor);
			// The caller reads the saved path from "textimgurl".
			setResult(RESULT_OK, resultIntent);
			finish();
		} else {
			Toast.makeText(this, getString(R.string.msg_enter_some_txt), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Wires the three shader tabs. The shader page is inflated once, guarded by the null check,
	 * and filled with candy images. Each tab click swaps the selected background and reloads the
	 * grid for its own set.
	 */
	private void initTabs() {
		candyTab = (TextView) findViewById(R.id.candyTab);
		hotMetalTab = (TextView) findViewById(R.id.hotMetalTab);
		textTab = (TextView) findViewById(R.id.textTab);

		if (shaderPage == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			shaderPage = layoutInflater.inflate(R.layout.lib_page, null);
			shaderGrid = (GridView) shaderPage.findViewById(R.id.gridShader);
			// Candy is marked selected here because its images are the first ones loaded.
			candyTab.setBackgroundResource(selectedTabBackgroundResId);
			loadImagesForTab(1);
			setupShaderGrid();
			containerView = findViewById(R.id.container);
			((ViewGroup) containerView).addView(shaderPage, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		}
		candyTab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (!candyTabActive) {
						candyTabActive = true;
						hotMetalTabActive = false;
						textTabActive = false;



						if (useColorTabBackground) {
							candyTab.setBackgroundColor(selectedTabColor);
						} else {
							candyTab.setBackgroundResource(selectedTabBackgroundResId);
						}


						if (useColorButtonBackground) {
							hotMetalTab.setBackgroundColor(bottomIconColor);
							textTab.setBackgroundColor(bottomIconColor);
						} else {
							hotMetalTab.setBackgroundResource(bottomIconBackgroundResId);
							textTab.setBackgroundResource(bottomIconBackgroundResId);
						}

						
						loadImagesForTab(1);
						setupShaderGrid();
					}
				}
			});

		hotMetalTab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (!hotMetalTabActive) {
						candyTabActive = false;
						hotMetalTabActive = true;
						textTabActive = false;


						if (useColorTabBackground) {
							hotMetalTab.setBackgroundColor(selectedTabColor);
						} else {
							hotMetalTab.setBackgroundResource(selectedTabBackgroundResId);
						}


						if (useColorButtonBackground) {
							candyTab.setBackgroundColor(bottomIconColor);
							textTab.setBackgroundColor(bottomIconColor);
						} else {
							candyTab.setBackgroundResource(bottomIconBackgroundResId);
							textTab.setBackgroundResource(bottomIconBackgroundResId);
						}


						loadImagesForTab(2);
						setupShaderGrid();
					}

				}
			});
		textTab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (!textTabActive) {
						candyTabActive = false;
						hotMetalTabActive = false;
						textTabActive = true;



						if (useColorTabBackground) {
							textTab.setBackgroundColor(selectedTabColor);
						} else {
							textTab.setBackgroundResource(selectedTabBackgroundResId);
						}


						if (useColorButtonBackground) {
							candyTab.setBackgroundColor(bottomIconColor);
							hotMetalTab.setBackgroundColor(bottomIconColor);
						} else {
							candyTab.setBackgroundResource(bottomIconBackgroundResId);
							hotMetalTab.setBackgroundResource(bottomIconBackgroundResId);
						}

						loadImagesForTab(3);
						setupShaderGrid();
					}

				}
			});
	}
		
	/**
	 * Caches a row's label and checkbox in the row's tag so a recycled row skips findViewById.
	 */
	static class FontViewHolder {
		TextView label;
		CheckBox checkBox;
	}

	static class StyleViewHolder {
		TextView label;
		CheckBox checkBox;
	}

	/**
	 * Lists the shadow styles, with each label drawn in its own style. A row is highlighted only
	 * when it matches sharedArtView's stored style, so no row is highlighted until a shared view
	 * exists.
	 */
	public class StyleAdapter extends BaseAdapter {
		StyleViewHolder holder;
		LayoutInflater inflater;
		public StyleAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return styleResIds.length;
		}

		@Override
		public Object getItem(int position) {
			return styleResIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			return bindStyleView(position, convertView, parent);
		}

		/**
		 * Reuses convertView through its tag when one is given. A click on the label, not the
		 * whole row, applies the preset, records the position and redraws the list to move the
		 * highlight.
		 */
		public View bindStyleView(final int position, View convertView, ViewGroup parent) {
			holder = new StyleViewHolder();
			View rowView = convertView;
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.lib_spinner_row, null);
				holder.label = (TextView) rowView.findViewById(R.id.textViewFont);
				holder.checkBox = (CheckBox) rowView.findViewById(R.id.fontcheckbox);
				rowView.setTag(holder);
			} else {
				holder = (StyleViewHolder) rowView.getTag();
			}
			holder.checkBox.setButtonDrawable(getResources().getDrawable(tickmarkResId));
			holder.label.setTag(Integer.valueOf(position));
			if (sharedArtView != null && position == sharedArtView.getSelectedStylePosition()) {


				if (useColorSelectedItem) {
					rowView.setBackgroundColor(itemSelectedColor);
				} else {
					rowView.setBackgroundResource(itemSelectedBackgroundResId);
				}
				holder.label.setTextColor(Color.WHITE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(true);
			} else {


				if (useColorNormalItem) {
					rowView.setBackgroundColor(itemNormalColor);
				} else {
					rowView.setBackgroundResource(itemNormalBackgroundResId);
				}
				holder.label.setTextColor(Color.WHITE);
				holder.checkBox.setVisibility(View.GONE);
				holder.checkBox.setChecked(false);
			}
			holder.label.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Shadow styles clear any bitmap fill before the preset is applied.
						previewView.getPaint().setShader(null);
						styleIndex = position;
						applyShadowStyle(position);
						if (sharedArtView != null) {
							sharedArtView.setSelectedStylePosition(position);
						}
						notifyDataSetChanged();
					}
				});
			// The style resource gives the label its look, and the colour is then forced back to
			// white.
			holder.label.setTextAppearance(TextArtLibActivity.this, styleResIds[position]);
			holder.label.setTextColor(Color.WHITE);
			holder.label.setText(styleNames[position]);
			return rowView;
		}
	}

	/**
	 * Lists fonts with each name drawn in its own typeface. The highlight comes from fontSelected,
	 * which clicks keep at exactly one true entry.
	 */
	public class FontAdapter extends ArrayAdapter<String> {
		FontViewHolder holder;
		boolean showFontPreview;
		private Activity activity;
		private ArrayList<String> fontNames;
		LayoutInflater inflater;

		public FontAdapter(Context context, int resource, ArrayList<String> fontNames, boolean showFontPreview, HashMap<String, String> fontPaths) {
			super(context, resource, fontNames);
			activity = (Activity) context;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.fontNames = fontNames;
			this.showFontPreview = showFontPreview;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return bindFontView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return bindFontView(position, convertView, parent);
		}

		/**
		 * Binds a font row, reusing convertView through its tag. Tapping the label loads the
		 * typeface through FontProvider, and only a non-null result changes the preview and the
		 * stored positions. The selection flags move either way.
		 */
		public View bindFontView(final int position, View convertView, ViewGroup parent) {
			holder = new FontViewHolder();
			View rowView = convertView;
			final String fontName = fontNames.get(position);
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.lib_spinner_row, null);
				holder.label = (TextView) rowView.findViewById(R.id.textViewFont);
				holder.checkBox = (CheckBox) rowView.findViewById(R.id.fontcheckbox);
				rowView.setTag(holder);
			} else {
				holder = (FontViewHolder) rowView.getTag();
			}
			holder.label.setTag(Integer.valueOf(position));
			holder.checkBox.setTag(Integer.valueOf(position));
			holder.checkBox.setButtonDrawable(getResources().getDrawable(tickmarkResId));
			if (fontSelected[position]) {


				if (useColorSelectedItem) {
					rowView.setBackgroundColor(itemSelectedColor);
				} else {
					rowView.setBackgroundResource(itemSelectedBackgroundResId);
				}
				holder.label.setTextColor(Color.WHITE);
				holder.checkBox.setVisibility(View.VISIBLE);

			} else {


				if (useColorNormalItem) {
					rowView.setBackgroundColor(itemNormalColor);
				} else {
					rowView.setBackgroundResource(itemNormalBackgroundResId);
				}
				holder.label.setTextColor(Color.WHITE);
				holder.checkBox.setVisibility(View.GONE);
			}
			holder.checkBox.setChecked(fontSelected[position]);
			holder.label.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String fontPath = fontPaths.get(fontName);
						// A name with no path falls back to the "2Dumb" entry.
						if (fontPath == null) {
							fontPath = fontPaths.get("2Dumb");
						}

						Typeface selectedFont = FontProvider.getTypeface(appContext,fontPath);
						if (selectedFont != null) {
							previewView.setTypeface(selectedFont);
							previewView.setSelectedFontPosition(position);
							if (sharedArtView != null) {
								sharedArtView.setSelectedFontPosition(position);
							}
						}
						for (int i = 0; i < fontSelected.length; i++) {

							if (i == position) {
								fontSelected[i] = true;
							} else {
								fontSelected[i] = false;
							}
						}
						notifyDataSetChanged();
					}
				});
			if (showFontPreview) {
				String fontPath = fontPaths.get(fontName);
				Typeface typeface = null;
				try {
					// A typeface is created from the asset on every bind. If loading throws, the
					// label keeps a null typeface and shows the default font.
					typeface = Typeface.createFromAsset(getAssets(), fontPath);
				} catch (RuntimeException e) {
				}
				holder.label.setTypeface(typeface);
				holder.label.setText(fontName.trim());
			}
			return rowView;
		}
	}

	/**
	 * Supplies the colour grid. It builds a new ImageView for each call without reusing
	 * convertView.
	 */
	private class ColorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return colorHexes.length;
		}

		@Override
		public Object getItem(int position) {

			return colorHexes[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(TextArtLibActivity.this);
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;
			// Cell size depends on screen pixels. In landscape, screens under 800x480 get 80 px
			// cells. In portrait, screens under 480x800 get 100 px cells. All others get 185 px,
			// so a 720x1280 portrait screen gets 185.
			if (landscape) {
				if (width < 800 && height < 480) {
					imageView.setLayoutParams(new GridView.LayoutParams(80, 80));
				} else {
					imageView.setLayoutParams(new GridView.LayoutParams(185, 185));
				}
			} else {
				if (width < 480 && height < 800) {
					imageView.setLayoutParams(new GridView.LayoutParams(100, 100));
				} else {
					imageView.setLayoutParams(new GridView.LayoutParams(185, 185));
				}
			}
			imageView.setPadding(5, 5, 5, 5);
			if (position == 0) {
				imageView.setImageResource(R.drawable.text_art_lib_selector_color_pallete);
			} else {
				imageView.setBackgroundColor(Color.parseColor(colorHexes[position]));
			}
			return imageView;
		}
	}

	/**
	 * Supplies the shader image grid. It reuses convertView, and only a new view gets the size
	 * rules, crop mode and padding.
	 */
	public class ImageGridAdapter extends BaseAdapter {
		private Activity activity;
		private ArrayList<Integer> imageIds;

		public ImageGridAdapter(Context context, ArrayList<Integer> imageIds) {
			activity = (Activity) context;
			this.imageIds = imageIds;
		}

		@Override
		public int getCount() {
			return imageIds.size();
		}

		@Override
		public Object getItem(int position) {
			return imageIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView itemView;
			if (convertView == null) {
				itemView = new ImageView(activity);
				int width = getResources().getDisplayMetrics().widthPixels;
				int height = getResources().getDisplayMetrics().heightPixels;
				if (landscape) {
					if (width < 800 && height < 480) {
						itemView.setLayoutParams(new GridView.LayoutParams(80, 80));
					} else {
						itemView.setLayoutParams(new GridView.LayoutParams(185, 185));
					}
				} else {
					if (width < 480 && height < 800) {
						itemView.setLayoutParams(new GridView.LayoutParams(100, 100));
					} else {
						itemView.setLayoutParams(new GridView.LayoutParams(185, 185));
					}
				}
				itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				itemView.setPadding(5, 5, 5, 5);
			} else {
				itemView = (ImageView) convertView;
			}
			// Recycled views keep their size and only swap the image resource.
			itemView.setImageResource(imageIds.get(position));
			return itemView;
		}
	}
}

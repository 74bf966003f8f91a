/*
 * Holds only string constants and cannot be made into an object, so each screen that builds an
 * Intent for TextArtLibActivity, and the activity that reads it, names an extra through the same
 * field and cannot drift apart by spelling. Every value starts with "textart.", which keeps these
 * keys apart from extras with the same short names that other code may put on the same Intent.
 */
package com.pelrario.textart;

/**
 * Intent extra keys shared by the screens that open TextArtLibActivity and the activity itself.
 * Drawable keys carry resource ids; *_COLOR keys carry colour values, except COLOR, which carries
 * a colour resource id.
 */
public final class TextArtExtras {
	/**
	 * The value after the prefix is the field name in lower case, so a new key should follow the
	 * same pattern.
	 */
	public static final String BACKGROUND_DRAWABLE = "textart.background_drawable";
	public static final String BACK_BUTTON_IMAGE = "textart.back_button_image";
	public static final String SAVE_BUTTON_IMAGE = "textart.save_button_image";
	public static final String BUTTON_BACKGROUND = "textart.button_background";
	public static final String BUTTON_BACKGROUND_COLOR = "textart.button_background_color";
	public static final String COLOR = "textart.color";
	public static final String TEXT_COLOR = "textart.text_color";
	public static final String EDIT_MODE = "textart.edit_mode";
	public static final String FONT_SIZE_BACKGROUND = "textart.font_size_background";
	public static final String FONT_SIZE_BACKGROUND_COLOR = "textart.font_size_background_color";
	public static final String HIDE_TEXT_INPUT = "textart.hide_text_input";
	public static final String INPUT_BACKGROUND = "textart.input_background";
	public static final String INPUT_BACKGROUND_COLOR = "textart.input_background_color";
	public static final String LANDSCAPE = "textart.landscape";
	public static final String LIST_ITEM_NORMAL_BACKGROUND = "textart.list_item_normal_background";
	public static final String LIST_ITEM_NORMAL_COLOR = "textart.list_item_normal_color";
	public static final String LIST_ITEM_SELECTED_BACKGROUND = "textart.list_item_selected_background";
	public static final String LIST_ITEM_SELECTED_COLOR = "textart.list_item_selected_color";
	public static final String MAIN_BACKGROUND = "textart.main_background";
	public static final String OPTION_FLAG = "textart.option_flag";
	public static final String PHOTO_BACKGROUND_COLOR = "textart.photo_background_color";
	public static final String SEEKBAR_PROGRESS = "textart.seekbar_progress";
	public static final String SEEKBAR_THUMB = "textart.seekbar_thumb";
	public static final String SUB_TAB_SELECTED_BACKGROUND = "textart.sub_tab_selected_background";
	public static final String TAB_BACKGROUND = "textart.tab_background";
	public static final String TAB_BACKGROUND_COLOR = "textart.tab_background_color";
	public static final String TEXT = "textart.text";
	public static final String TICKMARK_IMAGE = "textart.tickmark_image";
	public static final String TITLE_BACKGROUND = "textart.title_background";
	public static final String TITLE_BACKGROUND_COLOR = "textart.title_background_color";
	public static final String TOGGLE_PRIMARY = "textart.toggle_primary";
	public static final String TOGGLE_SECONDARY = "textart.toggle_secondary";
	public static final String TOGGLE_EXTRA = "textart.toggle_extra";

	/**
	 * Private, so the class is only ever used through its static fields.
	 */
	private TextArtExtras() {
	}
}

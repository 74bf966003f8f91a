/*
 * Static catalog of sticker drawables grouped by theme, with localized theme labels and arrays
 * listing which labels form each category group. The label fields read strings through the
 * application context when the class initializes, so the class must not be touched before that
 * context exists. Static fields initialize top to bottom and the static block runs after every
 * label field, which is why the category arrays built there receive filled-in labels rather than
 * nulls.
 */
package com.pelrario.ghostinphotoprank.data;

import com.pelrario.ghostinphotoprank.ApplicationController;
import com.pelrario.ghostinphotoprank.R;

public class ThemeCatalog {
	/**
	 * Ten alien sticker ids.
	 */
	public static final int[] alienImages = {R.drawable.alien1, R.drawable.alien2, R.drawable.alien3, R.drawable.alien4, R.drawable.alien5, R.drawable.alien6, R.drawable.alien7, R.drawable.alien8
		, R.drawable.alien9, R.drawable.alien10};
	public static final String alienLabel = ApplicationController.getAppContext().getResources().getString(R.string.alien);
	public static final String bigFootLabel = ApplicationController.getAppContext().getResources().getString(R.string.big_foot);
	public static final int[] bigFootImages = {R.drawable.bigfoot1, R.drawable.bigfoot2, R.drawable.bigfoot3, R.drawable.bigfoot4, R.drawable.bigfoot5, R.drawable.bigfoot6};
	public static final String cartoonLabel = ApplicationController.getAppContext().getResources().getString(R.string.cartoon);
	/**
	 * Assigned in the static block below, as is ghostImages.
	 */
	public static final int[] ghostExtraImages;
	public static final int[] ghostImages;
	public static final String ufoLabel = ApplicationController.getAppContext().getResources().getString(R.string.ufo);
	/**
	 * Nine UFO sticker ids.
	 */
	public static final int[] ufoImages = new int[]{R.drawable.ufo1, R.drawable.ufo2, R.drawable.ufo001, R.drawable.ufo002, R.drawable.ufo003, R.drawable.ufo004, R.drawable.ufo005, R.drawable.ufo006, R.drawable.ufo007};
	public static final String scaryGhostsLabel = ApplicationController.getAppContext().getResources().getString(R.string.scary_ghosts);
	public static final String santaLabel = ApplicationController.getAppContext().getResources().getString(R.string.santa);

	/**
	 * Twelve Santa entries; their order does not follow the numbers in the names, so an index
	 * refers to array order.
	 */
	public static final int[] santaImages = new int[]{R.drawable.santa1, R.drawable.santa4, R.drawable.santa3, R.drawable.santa5, R.drawable.sticker_santagiftbox, R.drawable.santa6, R.drawable.sticker_santatakinggift, R.drawable.santa7, R.drawable.sticker_silencesanta, R.drawable.santa8, R.drawable.santa9, R.drawable.santa2};

	public static final String[] ghostCategories;
 public static final String[] spaceCategories;
 public static final String[] bigFootCategories;
 public static final String[] mysteryCategories;
 public static final String[] santaCategories;

	static {
		// Twenty ghost ids; ghost4, ghost9, ghost10 and ghost11 are kept in the extra array
		// instead.
		ghostImages = new int[]{R.drawable.ghost1, R.drawable.ghost2, R.drawable.ghost3, R.drawable.ghost5,
			R.drawable.ghost6, R.drawable.ghost7, R.drawable.ghost8, R.drawable.ghost9_scary,
			R.drawable.ghost10_scary, R.drawable.ghost12, R.drawable.ghost13, R.drawable.ghost14,
			R.drawable.ghost15, R.drawable.ghost16, R.drawable.ghost17, R.drawable.ghost18, R.drawable.ghost19, R.drawable.ghost20,
			R.drawable.ghost21, R.drawable.ghost22};
		// Thirteen further ids, mixing other monster drawables with the remaining ghost ones.
		ghostExtraImages = new int[]{R.drawable.frank, R.drawable.ghost4, R.drawable.ghost9,
			R.drawable.ghost10, R.drawable.ghost11, R.drawable.ghostdrakula, R.drawable.ghostflag, R.drawable.ghostman,
			R.drawable.ghostrotate, R.drawable.ghostwave, R.drawable.ghostwitch, R.drawable.mummy, R.drawable.skeleton};
		// Category arrays hold label strings, not images; the UFO and Bigfoot labels each appear
		// in more than one group, so mysteryCategories shares entries with spaceCategories and
		// bigFootCategories.
		ghostCategories = new String[]{scaryGhostsLabel, cartoonLabel};
		spaceCategories = new String[]{ufoLabel, alienLabel};
		bigFootCategories = new String[]{bigFootLabel};
		mysteryCategories = new String[]{ufoLabel, bigFootLabel};
		santaCategories = new String[]{santaLabel};
	}

}

/*
 * Holds one sticker's full image URL behind plain accessors.
 */
package com.pelrario.gallery.sticker;

public class StickerItem {
	String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

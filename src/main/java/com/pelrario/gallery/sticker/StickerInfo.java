package com.pelrario.gallery.sticker;

/**
 * One sticker category from the server's index, filled by StickerLoader.parseCategories.
 * Its stickers list is at urlPrefix + jsonSuffix, its icon at urlPrefix + imageSuffix.
 */
public class StickerInfo {
	private String name;
	private String imageSuffix;
	private String jsonSuffix;
	private String urlPrefix;
	private String reserved;
	private String placeholder;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageSuffix() {
		return imageSuffix;
	}

	public void setImageSuffix(String imageSuffix) {
		this.imageSuffix = imageSuffix;
	}

	public String getJsonSuffix() {
		return jsonSuffix;
	}

	public void setJsonSuffix(String jsonSuffix) {
		this.jsonSuffix = jsonSuffix;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}
}

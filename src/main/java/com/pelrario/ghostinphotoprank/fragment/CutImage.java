/*
 * Pairs a cut-out file's absolute path with its last-modified time for sorting and display.
 */
package com.pelrario.ghostinphotoprank.fragment;

/**
 * Simple POJO for keeping cutout image attributes
 */
public class CutImage {
	/**
	 * Boxed, so it stays null until setTimestamp runs.
	 */
	private Long timestamp;
	private String path;

	public Long getTimestamp() {
		return timestamp;
	}

	public String getPath() {
		return path;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

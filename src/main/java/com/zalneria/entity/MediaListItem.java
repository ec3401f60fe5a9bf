package com.zalneria.entity;

import android.graphics.Bitmap;

/**
 * One snapshot or recording in the media list.
 */
public class MediaListItem {

	public Bitmap bmp;
	// Full path of the file.
	public String fileName;
	public String description;
	public boolean isVideo;
	/**
	 * ImageAdapter keeps its own isSelected array and does not read this field.
	 */
	public boolean isSelected;

	public MediaListItem() {
	}

	public String getFileName() {
		return fileName;
	}
}

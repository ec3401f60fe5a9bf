package com.zalneria.kaili.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocalFile {

	// What the media list shows: pictures and recordings.
	private static final String[] MEDIA_EXTS = { ".jpg", ".jpeg", ".png", ".bmp", ".mp4" };

	/**
	 * True when the folder exists or could be made, with its parents.
	 */
	public static boolean CreateDirectory(String path) {
		File dir = new File(path);
		if (dir.exists()) {
			// A file already at this path gives false and is left as it is.
			return dir.isDirectory();
		}
		return dir.mkdirs();
	}

	/**
	 * Full paths of the pictures and .mp4 files in dir and its sub folders, newest first.
	 */
	public static List<String> GetMatchExtFiles(String dir) {
		List<File> found = new ArrayList<File>();
		collect(new File(dir), found);
		Collections.sort(found, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The sign is taken instead of casting the long difference to int, which could
				// overflow. Equal times are ordered by path, so the order is stable.
				long d = b.lastModified() - a.lastModified();
				if (d != 0) {
					return d > 0 ? 1 : -1;
				}
				return a.getPath().compareTo(b.getPath());
			}
		});
		List<String> paths = new ArrayList<String>();
		for (File f : found) {
			paths.add(f.getPath());
		}
		return paths;
	}

	static void collect(File dir, List<File> found) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing, unreadable or non-folder path. Such a branch adds
		// nothing, and a bad dir gives an empty list.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f, found);
			} else if (isMedia(f.getName())) {
				found.add(f);
			}
		}
	}

	static boolean isMedia(String name) {
		// Locale.US keeps case folding independent of the phone's language, so ".JPG" always
		// matches.
		String lower = name.toLowerCase(Locale.US);
		for (String ext : MEDIA_EXTS) {
			if (lower.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the file was there and is gone.
	 */
	public static boolean deleteFile(String path) {
		File f = new File(path);
		// False also for a folder or a missing path.
		return f.isFile() && f.delete();
	}
}

package com.zalneria.entity;

import android.os.Environment;

import com.zalneria.kaili.utils.LocalFile;
import com.zalneria.kaili.utils.Utility;

/**
 * The user's media folders. InitUserDir fills them after login; each ends with "/".
 */
public class Config {

	// The app's data folder, used when no SD card is mounted.
	private static final String DATA_DIR = "//data//data//com.zalneria//";
	// The app's folder on the SD card.
	private static final String SD_FOLDER = "zalneria";

	public static String UserImageDir = "";
	public static String UserVideoDir = "";
	public static String ThumbDir = "";

	/**
	 * Sets the folders to <base><address>/<userName>/[<extra>/] + Image/, Video/ and Thumb/ and
	 * creates them. base is the SD card's "zalneria" folder when the card is mounted, else the
	 * app's data folder.
	 */
	public static void InitUserDir(String address, String userName, String extra) {
		String base;
		if (Utility.isSDCardAvaible()) {
			base = Environment.getExternalStorageDirectory().getPath() + "/" + SD_FOLDER + "/";
		} else {
			base = DATA_DIR;
		}
		// safeName keeps an address or user name from adding or escaping folder levels.
		String userDir = base + safeName(address) + "/" + safeName(userName) + "/";
		if (extra != null && extra.length() > 0) {
			userDir += safeName(extra) + "/";
		}
		UserImageDir = userDir + "Image/";
		UserVideoDir = userDir + "Video/";
		ThumbDir = userDir + "Thumb/";
		LocalFile.CreateDirectory(UserImageDir);
		LocalFile.CreateDirectory(UserVideoDir);
		LocalFile.CreateDirectory(ThumbDir);
	}

	// A folder name from free text: separators and characters a file name can't hold become "_".
	static String safeName(String name) {
		// A null or blank part becomes "default", so no path part is ever empty.
		if (name == null || name.trim().length() == 0) {
			return "default";
		}
		String s = name.trim().replaceAll("[\\\\/:*?\"<>|#]", "_");
		// These would name the current or the parent folder.
		if (".".equals(s) || "..".equals(s)) {
			s = "_";
		}
		return s;
	}
}

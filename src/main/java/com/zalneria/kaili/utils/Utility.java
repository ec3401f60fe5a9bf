package com.zalneria.kaili.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.Player.Source.TLoginParam;
import com.zalneria.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class Utility {

	// Longest side of a list thumbnail, in pixels.
	private static final int THUMB_SIZE = 256;
	// Longest side of a picture opened in the viewer, in pixels.
	private static final int VIEW_SIZE = 2048;

	/**
	 * The login descriptor: client type 3, Android model, version v1.0.1, the custom name as owner
	 * and flag, and the language of the phone.
	 */
	public static TLoginParam initeLogin(Context con) {
		String customName = StreamData.CustomName;
		// An unset or empty custom name falls back to the custom_name string.
		if (customName == null || customName.length() == 0) {
			customName = con.getString(R.string.custom_name);
		}
		TLoginParam tmpLoginParam = new TLoginParam();
		tmpLoginParam.iClientType = 3;
		tmpLoginParam.sDevModel = "Android";
		tmpLoginParam.sDevVersion = "v1.0.1";
		tmpLoginParam.sClientOwner = customName;
		tmpLoginParam.sClientCustomFlag = customName;
		tmpLoginParam.sClientLanguage = isZh(con) ? "SimpChinese" : "English";
		return tmpLoginParam;
	}

	/**
	 * True when the phone's language is Chinese.
	 */
	public static boolean isZh(Context con) {
		Locale locale = con.getResources().getConfiguration().locale;
		// Both simplified and traditional Chinese report "zh", so both log in as SimpChinese.
		return "zh".equals(locale.getLanguage());
	}

	public static boolean isSDCardAvaible() {
		// Only storage mounted read-write counts. Read-only media gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * A small copy of the picture for lists, or null when the file can't be decoded.
	 */
	public static Bitmap GetThumbImage(String path) {
		return decode(path, THUMB_SIZE);
	}

	/**
	 * The picture scaled down to fit the viewer; an unreadable file gives a 1x1 blank bitmap so
	 * callers can always measure it.
	 */
	public static Bitmap getBitmap(String path) {
		Bitmap bmp = decode(path, VIEW_SIZE);
		if (bmp == null) {
			bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		return bmp;
	}

	// Decodes with the largest power-of-two sample size that keeps the longest side >= maxSide.
	static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the size, without pixels.
		opts.inJustDecodeBounds = true;
		decodeFile(path, opts);
		int longest = Math.max(opts.outWidth, opts.outHeight);
		// The size is not positive when the file is missing or is not an image.
		if (longest <= 0) {
			return null;
		}
		int sample = 1;
		// Example: 5000 px with maxSide 2048 gives sample 2 (2500 px). With 256 it gives sample 16
		// (312 px).
		while (longest / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		// Fresh options, so the second pass decodes pixels instead of bounds only.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return decodeFile(path, opts);
	}

	// BitmapFactory.decodeFile over a stream this class opens and closes itself: the framework's
	// own close of the file reaches into java.io internals that a JVM stand-in phone may not open.
	private static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to free
				}
			}
		}
	}
}

package com.zalneria.kaili.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.Player.Source.TAlarmSetInfor;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class Utils {

	// Where the fallback phone id is kept once made.
	private static final String ID_PREFS = "phone_id";
	private static final String ID_KEY = "imsi";
	// Side of the QR code bitmap, in pixels.
	private static final int QR_SIZE = 400;

	/**
	 * The SIM's subscriber id; without one (no SIM, no permission) the phone's ANDROID_ID, and
	 * without that an id made once and kept in the "phone_id" preferences.
	 */
	public static String getImsi(Context context) {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// Without the phone-state permission this throws and the id falls through to
				// ANDROID_ID.
				imsi = tm.getSubscriberId();
			}
		} catch (Exception e) {
			imsi = null;
		}
		if (TextUtils.isEmpty(imsi)) {
			try {
				imsi = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				imsi = null;
			}
		}
		if (TextUtils.isEmpty(imsi)) {
			SharedPreferences sp = context.getSharedPreferences(ID_PREFS, Context.MODE_PRIVATE);
			imsi = sp.getString(ID_KEY, null);
			if (TextUtils.isEmpty(imsi)) {
				// 16 hex characters of a random UUID, stored so later calls return the same id
				// until the app data is cleared.
				imsi = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				// commit stores it before returning, so a second call reads the same id.
				sp.edit().putString(ID_KEY, imsi).commit();
			}
		}
		return imsi;
	}

	public static String getVersionName(Context context)
			throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionName;
	}

	/**
	 * A black on white QR code of text, or null when text is empty or can't be encoded.
	 */
	public static Bitmap createImage(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			// UTF-8 lets non-ASCII text be encoded. Margin 1 keeps a one-module quiet zone.
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE,
					QR_SIZE, QR_SIZE, hints);
			// The writer can return a larger matrix than asked for long text, so its own size is
			// used.
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Row-major: one row of w pixels after another.
					pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * True when the device's alarm push to this phone is on.
	 */
	public static boolean showIfNotify(Context context, TAlarmSetInfor info) {
		return info != null && info.iNotifyNum > 0;
	}
}

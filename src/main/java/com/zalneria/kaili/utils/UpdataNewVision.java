package com.zalneria.kaili.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.zalneria.R;

/**
 * Asks the account server for the newest app version and tells the user on the UI thread: a
 * dialog when a newer one exists, otherwise (only when tellAlways) a toast that none is needed,
 * or that the server could not be reached.
 */
public class UpdataNewVision extends Thread {

	// The screen that asked last; the answer is shown there.
	public static Context con;

	String version;
	PlayerClient pc;
	boolean tellAlways;

	public UpdataNewVision(Context context, String serverAddress, int port, String version,
			PlayerClient pc, boolean tellAlways) {
		// con is static: a newer instance made before this one runs redirects this answer too.
		con = context;
		this.version = version;
		this.pc = pc;
		this.tellAlways = tellAlways;
	}

	@Override
	public void run() {
		// Read once, so the whole answer goes to one context.
		final Context context = con;
		String newest = null;
		if (pc != null) {
			// The server call blocks this thread, not the UI thread.
			newest = pc.CLTGetNewestVersion(context.getString(R.string.custom_name));
		}
		final String answer = newest;
		// Toasts and dialogs must be made on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				tell(context, answer);
			}
		});
	}

	void tell(Context context, String newest) {
		// No answer counts as the server not being reached.
		if (newest == null || newest.length() == 0) {
			if (tellAlways) {
				Toast.makeText(context, R.string.connectserverfail, Toast.LENGTH_SHORT).show();
			}
		} else if (compareVersion(newest, version) > 0) {
			String text = context.getString(R.string.version_new) + " " + newest;
			// A dialog needs a live Activity window. Otherwise the news comes as a toast.
			if (context instanceof Activity && !((Activity) context).isFinishing()) {
				new AlertDialog.Builder(context).setTitle(R.string.check_update)
						.setMessage(text).setPositiveButton(R.string.ok, null).show();
			} else {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		} else if (tellAlways) {
			Toast.makeText(context, R.string.no_need_update, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Compares dotted versions number by number ("1.10" > "1.9", "v1.2" = "1.2"); text other than
	 * digits only separates the numbers. Positive when a is newer.
	 */
	static int compareVersion(String a, String b) {
		// Leading non-digits are cut so split yields no empty first number. Example: "v1.2.3"
		// becomes [1, 2, 3]. Numbers missing on one side count as 0, so "1.2" equals "1.2.0".
		String[] pa = a.replaceFirst("^[^0-9]+", "").split("[^0-9]+");
		String[] pb = b.replaceFirst("^[^0-9]+", "").split("[^0-9]+");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			long va = i < pa.length ? toNumber(pa[i]) : 0;
			long vb = i < pb.length ? toNumber(pb[i]) : 0;
			if (va != vb) {
				return va > vb ? 1 : -1;
			}
		}
		return 0;
	}

	static long toNumber(String s) {
		// An empty piece comes from a version with no digits at all. A digit run beyond long range
		// makes parseLong throw.
		if (s.length() == 0) {
			return 0;
		}
		return Long.parseLong(s);
	}
}

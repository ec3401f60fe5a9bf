/*
 * Both calls end in the String overload. It shows the toast at once on the main thread and
 * otherwise posts it to a handler on the main looper; a null context makes either call return
 * without showing anything.
 */
package com.zalneria.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts; a call from a worker thread is posted to the main thread.
 */
public class Show {

	public static void toast(Context context, int resId) {
		if (context == null) {
			return;
		}
		toast(context, context.getString(resId));
	}

	public static void toast(final Context context, final String text) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}

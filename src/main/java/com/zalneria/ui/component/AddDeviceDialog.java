package com.zalneria.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A sheet along the bottom of the screen showing the layout it is given; the caller finds its
 * buttons through view.
 */
public class AddDeviceDialog extends Dialog {

	/** The inflated layout. */
	public View view;

	public AddDeviceDialog(Context context, int theme, int layoutId) {
		super(context, theme);
		// Inflated with no parent, so the root's own size attributes are not applied. The window
		// layout below sets the size instead.
		view = LayoutInflater.from(context).inflate(layoutId, null);
		setContentView(view);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full width, as tall as the content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}

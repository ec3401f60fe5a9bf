/*
 * Screen that reads a camera's picture-flip flag for the device id passed in the intent as
 * "currentId", shows it on a toggle, and writes the flipped flag back when the toggle is tapped.
 * GetCameraRotateThread runs once from onCreate, creates the shared progress dialog and fills
 * tCameraParam; the toggle handler then flips the flag and starts SetCameraRotateThread, which
 * sends the whole parameter object. A failed read closes the screen, a successful write closes it,
 * and a failed write keeps the screen open with the toggle restored.
 */
package com.zalneria.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ToggleButton;

import com.Player.Source.TCameraParam;
import com.zalneria.R;
import com.zalneria.entity.Show;
import com.zalneria.ui.component.ShowProgress;

/**
 *  摄像头画面翻转设置
 */
public class AcCameraParameters extends Activity implements OnClickListener {
	/**
	 * Shared by the UI thread and both tasks; stays null until a read succeeds.
	 */
	TCameraParam tCameraParam;
	String deviceId;
	AppMain appMain;
	ToggleButton tgButon;
	ShowProgress showPro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_camera_parameters);
		appMain = (AppMain) getApplication();
		tgButon = (ToggleButton) findViewById(R.id.camera_rotate);
		deviceId = getIntent().getStringExtra("currentId");
		
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		new GetCameraRotateThread().execute();
		
		tgButon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps until a read has produced a parameter object.
				if (tCameraParam != null) {
					// Maps 0 to 1 and any other value to 0, e.g. 1 becomes 0.
					tCameraParam.iIfPictureFlip = tCameraParam.iIfPictureFlip == 0 ? 1 : 0;
					new SetCameraRotateThread().execute();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	class GetCameraRotateThread extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			showPro = new ShowProgress(AcCameraParameters.this);
			showPro.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// A new object is handed to CameraGetCameraParam to fill; a result of 0 is treated as
			// success.
			tCameraParam = new TCameraParam();
			if (appMain.getPlayerclient().CameraGetCameraParam(deviceId, tCameraParam) == 0) {
				return true;
			}
			// Cleared so the toggle handler ignores taps after a failed read.
			tCameraParam = null;
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			showPro.dismiss();
			if (result) {
				// Checked means the flip flag is 1.
				tgButon.setChecked(tCameraParam.iIfPictureFlip == 1);
			}
			else {
				Show.toast(AcCameraParameters.this, getString(R.string.get_parameters_failed));
				finish();
			}
			super.onPostExecute(result);
		}
	}
	
	class SetCameraRotateThread extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			if (showPro != null) {
				showPro.show();
			}
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			if (tCameraParam != null) {
				if (appMain.getPlayerclient().CameraSetCameraParam(deviceId, tCameraParam) == 0) {
					return true;
				}
				// A failed write puts the flag back, so a later toggle tap writes again.
				tCameraParam.iIfPictureFlip = tCameraParam.iIfPictureFlip == 0 ? 1 : 0;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			showPro.dismiss();
			if (result) {
				Show.toast(AcCameraParameters.this, getString(R.string.modify_success));
				finish();
			}
			else {
				Show.toast(AcCameraParameters.this, getString(R.string.modify_failed));
				// A ToggleButton changes its checked state before its click listener runs, so this
				// turns it back to match the restored flag.
				tgButon.setChecked(!tgButon.isChecked());
			}
			super.onPostExecute(result);
		}
	}
}

/*
 * Reads a QR code from the camera's preview frames and hands its text on. The camera is opened in
 * onResume and released in onPause, while the preview surface comes through the SurfaceHolder
 * callbacks, so whichever of the two comes second attaches the preview. Frames are asked for one
 * at a time with one-shot callbacks; each is decoded with ZXing's QRCodeReader, and a miss
 * schedules the next request through handler. The first text found sets done and goes to onResult,
 * which either returns it to the caller or opens AcAddP2PDevice with it.
 */
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalneria.R;
import com.zalneria.main.AcAddP2PDevice;

/**
 * Scans a device's QR code with the phone's camera. Started from AcAddP2PDevice ("isFromAdd") it
 * returns the code as "resultCodeServer"; from the add menu it opens AcAddP2PDevice with it.
 */
public class AcCode extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;
	/**
	 * Null until the surface is created and again after it is destroyed.
	 */
	private SurfaceHolder holder;
	private final QRCodeReader reader = new QRCodeReader();
	private final Handler handler = new Handler();
	/**
	 * Set on the first decoded text and checked by both onPreviewFrame and nextFrame, so later
	 * frames give no second result.
	 */
	private boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_code);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open returns null when there is no back camera and throws when the camera is
			// busy; both end in the toast and finish.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		camera.setDisplayOrientation(90);
		if (holder != null) {
			setDisplay();
		}
		camera.startPreview();
		// Starts the frame loop; every later request comes from nextFrame.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		// Removing the pending request and nulling camera keep nextFrame and surfaceCreated off
		// the released camera.
		handler.removeCallbacks(nextFrame);
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void setDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		if (camera != null) {
			setDisplay();
			camera.startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
	}

	/** One frame at a time: a frame is decoded, and the next is asked for 100 ms later. */
	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (camera != null && !done) {
				camera.setOneShotPreviewCallback(AcCode.this);
			}
		}
	};

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (done) {
			return;
		}
		String text = decode(data, cam.getParameters().getPreviewSize());
		if (text != null) {
			done = true;
			onResult(text);
		} else {
			handler.postDelayed(nextFrame, 100);
		}
	}

	/** Reads a QR code from the frame's luminance (the Y plane of NV21); null when there is none. */
	String decode(byte[] data, Camera.Size size) {
		// The crop is the whole frame from 0,0, so only the first width × height bytes, the Y
		// plane, are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Not-found, checksum and format errors are all ReaderException, so any unreadable
			// frame gives null; reset runs either way before the reader is reused.
			return result.getText().trim();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	void onResult(String text) {
		if (getIntent().getBooleanExtra("isFromAdd", false)) {
			Intent data = new Intent();
			data.putExtra("resultCodeServer", text);
			setResult(RESULT_OK, data);
		} else {
			Intent it = new Intent(this, AcAddP2PDevice.class);
			it.putExtra("resultCodeServer", text);
			startActivity(it);
		}
		finish();
	}
}

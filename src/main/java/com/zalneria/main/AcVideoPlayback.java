/*
 * Prepares the file asynchronously and starts it from onPrepared, while the surface callbacks
 * attach or detach the display on their own, so either can happen first. The prepared flag lets
 * onPause touch the player only after preparation has succeeded, and onDestroy releases it.
 */
package com.zalneria.main;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.zalneria.R;
import com.zalneria.entity.Show;

import java.io.File;

/**
 * Plays a saved recording (extra "fileName", full path) with the phone's media player.
 */
public class AcVideoPlayback extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	private MediaPlayer player;
	private boolean prepared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayback);
		String fileName = getIntent().getStringExtra("fileName");
		findViewById(R.id.back_btn).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_title);
		SurfaceView surface = (SurfaceView) findViewById(R.id.preview_view);
		surface.getHolder().addCallback(this);
		title.setText(new File(fileName).getName());
		// Playback starts once the file is prepared; the picture shows when the surface is there.
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				mp.start();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Show.toast(AcVideoPlayback.this, R.string.NPC_D_MPI_MON_ERROR_PLAY_FAIL);
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// an OnCompletionListener.
				return true;
			}
		});
		try {
			player.setDataSource(fileName);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Show.toast(this, R.string.NPC_D_MPI_MON_ERROR_PLAY_FAIL);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			// Detached so the player no longer draws to a surface that is gone.
			player.setDisplay(null);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isPlaying is only asked after preparation, since in the error state it throws
		// IllegalStateException.
		if (prepared && player.isPlaying()) {
			player.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
			// Nulled so the null checks in the surface callbacks skip a released player.
			player = null;
		}
		super.onDestroy();
	}
}

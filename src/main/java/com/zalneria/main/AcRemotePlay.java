/*
 * Plays back a device's recorded video between the start and end times held in FgRemoteSearch's
 * static fields, and draws the frames into an ImageView through PlayerCore. onCreate looks up the
 * node for the "currentId" extra, sets up the player and the time bar, and then calls Play.
 * onResume starts a background thread that posts a task every 500 ms; the task moves the time bar
 * and lets the screen rotate only while the video plays. Turning to landscape hides the title and
 * bottom bars and goes fullscreen. onPause and onDestroy set the isRun flag false, which ends that
 * thread.
 */
package com.zalneria.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.zalneria.R;
import com.zalneria.entity.Config;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.fragment.FgRemoteSearch;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.kaili.utils.LocalFile;
import com.zalneria.kaili.utils.SeekTimeBar;
import com.zalneria.kaili.utils.Utility;

import java.util.GregorianCalendar;

public class AcRemotePlay extends Activity implements View.OnClickListener
{
	/**
	 * CONNECTTING and PLAYING are compared with PlayCoreGetCameraPlayerState. GetPlayerState is
	 * checked against raw numbers in Play instead.
	 */
	public static final byte READY = 0;
	public static final byte CONNECTTING = 1;
	public static final byte PLAYING = 2;
	public static final byte CONNECTTING_FAIL = 3;
	public static final byte STOP = 4;
	public static final int playType = 0;
	/**
	 * This is the loop condition for the polling thread. Each onResume starts a new thread, and
	 * each onPause lets the running one end when it next wakes.
	 */
	private boolean isRun = true;
	/**
	 * The snapshot folder is built from the node's route in onCreate and used by setSnap.
	 */
	private String imageDir;
	private AppMain appMain;
	private ImageView imgLive;
	private PlayerCore player;
	private String deviceId;
	private TextView tvTitle;
	TDateTime tstart;
	TDateTime tend;
	private int fileTime;
	SeekTimeBar timeBar;
	/**
	 * The handler is created with the activity on the main thread, so the tasks the polling thread
	 * posts here run on the UI thread, where the views may be changed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

		}
	};
	ImageButton btnPlay;
	ImageButton btnSnap;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_play);
		appMain = (AppMain) getApplicationContext();
		timeBar = (SeekTimeBar)findViewById(R.id.seekbar);
		btnPlay = (ImageButton) findViewById(R.id.btn_play);
		btnSnap = (ImageButton) findViewById(R.id.btn_snap);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		deviceId = getIntent().getStringExtra("currentId");
		imgLive = (ImageView) findViewById(R.id.imgLive);
		btnPlay.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		// The player is built before the node check, so onDestroy still has an object to call Stop
		// on when the screen finishes early.
		player = new PlayerCore(this);
		PlayNode node = CommonData.getNodeByID(appMain.getNodeList(), deviceId);
		// An id with no matching node closes the screen before the player or the time bar get any
		// parameters.
		if (node == null)
		{
			finish();
			return;
		}
		imageDir = getCurrentImageDir(node.getRoute()); // 截图路径
		player.InitParam(deviceId, 1, imgLive);
		tstart = FgRemoteSearch.startTime;
		tend = FgRemoteSearch.endTime;
		timeBar.setPlayCoreAndParameters(player, tstart, tend, 0);
		Play();
	}
	/**
	 * 播放
	 */
	public void Play()
	{
		// Player state 6 is resumed in place. Any other state starts the range again from tstart,
		// but only when the camera state is neither CONNECTTING nor PLAYING and the player state
		// is 2, 0, 3 or -10. With any other player state the call does nothing.
		if (player.GetPlayerState() == 6)
		{
			player.Resume();
			Log.d("btn_play", "重新开始播放");
		}
		else
		{
			if (player.PlayCoreGetCameraPlayerState() != CONNECTTING
					&& player.PlayCoreGetCameraPlayerState() != PLAYING)
			{
				if (player.GetPlayerState() == 2
						|| player.GetPlayerState() == 0
						|| player.GetPlayerState() == 3
						|| player.GetPlayerState() == -10)
				{
					Log.d("TDateTime","开始：" + tstart.toString());
					Log.d("TDateTime","结束：" + tend.toString());
					
					// The bar's date label comes from TDateTimeToData, so it shows only the year,
					// month and day of the start.
					timeBar.setDate(TDateTimeToData(tstart));
					// The play starts at the range's start, so the time shown counts from there
					// again, also after a seek on the time bar.
					FgRemoteSearch.timeMills = new GregorianCalendar(tstart.iYear, tstart.iMonth - 1, tstart.iDay,
							tstart.iHour, tstart.iMinute, tstart.iSecond).getTimeInMillis();
					player.PlayTimeFile(tstart, tend, 0);
					System.out.println("-------------播放-----------------");
				}
			}
			else
			{
				Log.d("btn_play", "已经在播放中");
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Landscape hides both bars and stretches the video over the window with FIT_XY. Portrait
		// brings the bars back and keeps the aspect ratio with FIT_CENTER.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)// 横屏
		{
			findViewById(R.id.title_layout).setVisibility(View.GONE);
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
			fullScreenChange(true);
			imgLive.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		else
		{
			findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
			fullScreenChange(false);
			imgLive.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * 全屏变换
	 * @param fullscreen
	 */
	public void fullScreenChange(boolean fullscreen)
	{
		Window mWindow = getWindow();
		WindowManager.LayoutParams params = mWindow.getAttributes();
		// The FLAG_FULLSCREEN change takes effect only once the edited params are passed to
		// setAttributes. FLAG_LAYOUT_NO_LIMITS is switched with addFlags and clearFlags so that it
		// is set only while fullscreen.
		if (!fullscreen)// 不全屏设置
		{
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mWindow.setAttributes(params);
			mWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		else// 全屏设置
		{
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mWindow.setAttributes(params);
			mWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	@Override
	public void onClick(View v)
	{
		
		switch(v.getId())
		{
		case R.id.back_btn://返回
			finish();
			break;
		case R.id.btn_play://播放、暂停
			// Only the PLAYING camera state leads to a pause. Any other state goes to Play, which
			// resumes or restarts depending on the player state.
			if (player.PlayCoreGetCameraPlayerState() == PLAYING)
			{
				player.Pause();
				btnPlay.setImageResource(R.drawable.playview_puase);
				Log.d("btn_play", "暂停播放");
			}
			else
			{
				Play();
				btnPlay.setImageResource(R.drawable.playview_play);
			}
			break;
		case R.id.btn_snap://截图
			// Any exception from setSnap is caught and printed, so a failed snapshot leaves the
			// screen running.
			try
			{
				setSnap();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}
	}
	
	public String getCurrentImageDir(String route)
	{
		// Each "###" in the route becomes a path separator, and the result always ends in "/". For
		// example, route "a###b" gives UserImageDir + "a/b/".
		String imageDir = Config.UserImageDir + route.replace("###", "/") + "/";
		System.out.println("图片地址：" + imageDir);
		return imageDir;
	}

	/**
	 * 截图
	 */
	public void setSnap() throws Exception
	{
		// There are three outcomes: there is no SD card, the folder can't be made, or the player
		// gets the folder and the snap flag. The success toast shows as soon as the flag is set,
		// so it names the folder, not a written file.
		if (!Utility.isSDCardAvaible())
		{
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
		}
		else if (!LocalFile.CreateDirectory(imageDir))
		{
			Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
		}
		else
		{
			player.SetAlbumPath(imageDir);
			player.SetSnapPicture(true);
			Show.toast(this, getString(R.string.image_save_in) + imageDir);
		}
	}
	
	@Override
	protected void onResume()
	{
		isRun = true;
		new Thread()
		{
			public void run()
			{
				while (isRun)
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							try
							{
								// The bar position is the player's current play time added to
								// FgRemoteSearch.timeMills, which is the range start in ms that
								// Play sets. The catch below swallows any exception, so a failed
								// read skips only that one tick.
								long c = player.GetCurrentPlayTime_Int();
								c = c + FgRemoteSearch.timeMills;
								Log.d("GetCurrentPlayTime_Int", "GetCurrentPlayTime_Int:" + c);
								timeBar.setTime(c);
								// Rotation follows the sensor only while the camera state is
								// PLAYING. In any other state the screen is held in portrait.
								if(player.PlayCoreGetCameraPlayerState() == PLAYING)
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
								else
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
							catch (Exception e)
							{

							}

						}
					});
					try
					{
						// The loop checks isRun only after it wakes, so it may post one more tick
						// after onPause.
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}.start();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		isRun = false;
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		isRun = false;
		// Playback is stopped after the poller flag is cleared.
		player.Stop();
		super.onDestroy();
	}
	
	public String TDateTimeToData(TDateTime tstart)
	{
		// Month and day are not zero padded; for example, month 3 and day 7 give "-3-7" after the
		// year.
		StringBuffer sb = new StringBuffer();
		sb.append(tstart.iYear).append("-")
		.append(tstart.iMonth).append("-")
		.append(tstart.iDay);
		return sb.toString();
	}
}

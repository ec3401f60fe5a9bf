/*
 * Hosts one VideoCanvas in a RelativeLayout and reports its playback state. initeView creates the
 * canvas and adds its view. initeData prepares the canvas for a node and starts a thread that
 * reads canvas.getState every 800 ms while isRun is true; each state goes to the handler, then
 * through sendSateMessage to the StateChangeListener. iPlayFlowState is a separate state machine:
 * reconnet advances it, and play, Reconnect, stop and stopChannel set it. The canvas is sized by
 * canvas(), using the grid that initeCanvas picks and the size that the pre-draw listener from
 * setLand measures. A StateChangeListener must be set before states arrive or the view is touched.
 */
package com.zalneria.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.zalneria.R;
import com.zalneria.kaili.utils.ApplicationUtils;
import com.zalneria.kaili.utils.CancelAlarmPushThread;
import com.zalneria.kaili.utils.SetAlarmPushThread;
import com.zalneria.kaili.utils.Utils;

@SuppressLint("HandlerLeak")
public class PlayLayout extends RelativeLayout implements Runnable {

	/**
	 * Device error codes: reconnet stores any of these three in iPlayFlowState. No switch case
	 * matches them, so the state machine stays there until play, Reconnect or stop sets it again.
	 */
	private static final int NPC_D_MPI_MON_ERROR_REJECT_ACCESS = -111; // ACCESS拒绝访问

	private static final int NPC_D_MPI_MON_ERROR_USERPWD_ERROR = -102; // 用户密码错误

	private static final int NPC_D_MPI_MON_ERROR_USERID_ERROR = -101; // 用户名错误

	public class CanvasInfo {
		public int top;

		public int left;

		public int right;

		public int bottom;
	}

	/**
	 * listener
	 */
	ShowStopLayoutListener showListener;

	StateChangeListener stateChangeListener;

	/**
	 * This class only stores and returns this listener through setShowListener and
	 * getShowListener.
	 */
	public interface ShowStopLayoutListener {

		// 是否停止音视频
		public void isStop(boolean isStop);

		// 是否显示底层状态布局
		public void showStateListener(boolean isShow);

		public void isMoveVisibleListener(boolean isShow);
	}

	/**
	 * 画布内存块
	 */

	public VideoCanvas canvas;

	/**
	 * 上下文
	 */
	private Context con;

	/**
	 * 是否在运行中
	 */
	private boolean isRun = false;

	/**
	 * 当前页面序号
	 */
	public int index = 0;

	/**
	 * 出现的状态值
	 */
	public static final int STATE = 0;

	/**
	 * 准备就绪
	 */
	public static final byte READY = 0;

	/**
	 * 连接中
	 */
	public static final byte CONNECTTING = 1;

	/**
	 * 播放中
	 */
	public static final byte PLAYING = 2;

	/**
	 * 连接失败
	 */
	public static final byte CONNECTTING_FAIL = 3;

	/**
	 * 停止中
	 */
	public static final byte STOP = 4;

	/**
	 * 点击次数
	 */
	private int count = 0;

	/**
	 * 第一次按下的时间
	 */
	private long fTime = 0;

	/**
	 * Values accepted by initeCanvas; each one maps to a row count and a cell total there.
	 */
	public static final int ROW_TOTAL_1 = 1;// 1画面

	public static final int ROW_TOTAL_4 = 4;// 4画面

	public static final int ROW_TOTAL_8 = 8;// 8画面

	public static final int ROW_TOTAL_9 = 9;// 9画面

	public static final int ROW_TOTAL_12 = 12;// 12画面

	public static final int ROW_TOTAL_16 = 16;// 16画面

	public static final int ROW_TOTAL_25 = 25;// 25画面

	// 纵轴滑动距离
	float cx = 0;

	float cy = 0;

	// 判断是都为滑动
	boolean isMoved = false;

	// 判断是否为单屏

	private boolean isSinglePlayView = false;

	// 判断是否为横屏

	public boolean isLand = true;

	boolean isMoveStop = false;

	// 全屏状态时显示云台

	boolean isShowPtz = false;

	/**
	 * Both this handler and clickHandler bind to the Looper of the thread that constructs the
	 * layout.
	 */
	public Handler stopHandler = new Handler();

	StopRunable stopRunble = new StopRunable();

	/**
	 * Releases a prepared canvas if the fragment has stopped or the canvas is not shown. Clearing
	 * isRun also ends the polling loop on its next pass.
	 */
	class StopRunable implements Runnable {

		@Override
		public void run() {
			if (canvas.isPrepared()) {
				if (fragmentIsStop) {
					Log.e("isShow", "第" + 0 + "画面停止");
					try {
						iPlayFlowState = STOP;
						isRun = false;
						canvas.Stop();
						canvas.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (!canvas.isShow) {
						Log.e("isShow", "第" + 0 + "画面停止");
						try {
							iPlayFlowState = STOP;
							isRun = false;
							canvas.Stop();
							canvas.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}

		}
	}

	/**
	 * isDoubleClick posts this layout's run() here, so the tap count resets 200 ms after a first
	 * tap.
	 */
	public Handler clickHandler = new Handler();

	int playWidth = 0;// 界面长度

	int playHight = 0;// 界面高度

	/**
	 * Rows of the grid, set by initeCanvas; canvas() divides by it, so initeCanvas must run before
	 * canvas().
	 */
	int row = 0;

	public int total = 0;

	public int viewsNum;// 几画面状态

	/**
	 * Also sends the frame rate, but only for PLAYING (an empty string otherwise), plus the
	 * playing flag and the recording flag.
	 */
	public void sendSateMessage(int state) {
		stateChangeListener.stateChange(state,
				state == PLAYING ? canvas.getPlayFrameRate() : "");
		stateChangeListener.isPlaying(state == PLAYING);
		stateChangeListener.isRecord(canvas.getVideoRecordState());
	}

	/**
	 * Read by StopRunable to decide whether to release the canvas even while it is shown.
	 */
	public boolean fragmentIsStop = false;// fragment的停止状态

	/**
	 * Time of the last iPlayFlowState change; reconnet measures its 10000 ms limits from it.
	 */
	long reconnectTime;

	/**
	 * Passes the int it was built with to reconnet as the state argument.
	 */
	class ReconnectRun implements Runnable {

		int index;

		public ReconnectRun(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			reconnet(index);

		}

	}

	/**
	 * The stored index is not used; run just calls Reconnect.
	 */
	class PlayRunnble implements Runnable {

		int index;

		public PlayRunnble(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			Reconnect();
		}
	}

	/**
	 * Must run before any other method that uses canvas, since canvas is null until then.
	 */
	public void initeView(Context con, boolean isScreenScale) {
		this.con = con;
		canvas = new VideoCanvas(0, 0, con, isScreenScale);
		addView(canvas.getView());

	}

	private boolean isShowContorlBtn = false;

	private int lastState = 0;

	/**
	 * A playing canvas is stopped before being prepared for the new node. The poll thread starts
	 * only when isRun is false, so repeated calls reuse one thread.
	 */
	public void initeData(PlayNode node) {

		if (canvas != null) {
			if (canvas.isPrepared() && iPlayFlowState == PLAYING) {
				try {
					canvas.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			canvas.Prepare(node.getName(), node.getDeviceId(), true,
					node.getRoute());
			System.out.println("nodename  " + node.getName() + "deviceid--  "
					+ node.getDeviceId() + "route--  " + node.getRoute());
		}

		if (!isRun) {
			isRun = true;
			new Thread() {
				public void run() {
					try {
						while (isRun) {
							if (ApplicationUtils.netOK) {
								int state = canvas.getState();
								// 这两种失败状态按连接中处理
								if (state == -201 || state == -222) {
									state = CONNECTTING;
								}

								// The state is compared with the previous poll so toPlaying fires
								// once per transition into PLAYING, not on every 800 ms tick; it is
								// posted to the handler's thread like the state below.
								if (state != lastState) {
									if (state == PLAYING) {
										handler.post(new Runnable() {
											public void run() {
												stateChangeListener.toPlaying();
											}
										});
									}
								}

								// Updated on every poll, so the next comparison sees this tick's
								// state.
								lastState = state;

								// The state travels in arg2, with arg1 set to 0; handleMessage
								// reads arg2 on the handler's thread.
								handler.sendMessage(Message.obtain(handler,
										STATE, 0, state));
							}
							// The loop sleeps even while the network is down, so it ends at most
							// about 800 ms after isRun is cleared.
							Thread.sleep(800);

						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				};

			}.start();

		}
	}

	/**
	 * Runs sendSateMessage on the constructing thread, so listener callbacks never run on the poll
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE:
				int state = msg.arg2;
				sendSateMessage(state);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Starts at 0 (READY), which reconnet does not handle, until play or Reconnect sets
	 * CONNECTTING.
	 */
	int iPlayFlowState;

	/**
	 * Example: PLAYING with state -9 does nothing 5 s after reconnectTime, but switches to
	 * CONNECTTING_FAIL after 11 s. Once in CONNECTTING_FAIL for over 10 s, a PlayRunnble is
	 * posted; Reconnect then sets CONNECTTING and resets the time.
	 */
	public void reconnet(int state) {
		// STOP ends the state machine until play or Reconnect restarts it.
		if (iPlayFlowState == STOP)
			return;
		if (state == NPC_D_MPI_MON_ERROR_USERID_ERROR || state == NPC_D_MPI_MON_ERROR_REJECT_ACCESS
				|| state == NPC_D_MPI_MON_ERROR_USERPWD_ERROR) {
			iPlayFlowState = state;
			return;
		}
		switch (iPlayFlowState) {
		case CONNECTTING:
			if (state == PLAYING) {
				iPlayFlowState = PLAYING;
				reconnectTime = System.currentTimeMillis();
			} else if (state == CONNECTTING_FAIL || state == -9 || state == READY) {
				iPlayFlowState = CONNECTTING_FAIL;
				reconnectTime = System.currentTimeMillis();
			}
			break;
		case PLAYING:
			// Negative states while playing are tolerated for up to 10 s before the state counts
			// as a failure.
			if (state < 0) {
				long current = System.currentTimeMillis();
				if (current - reconnectTime > 10000) {
					iPlayFlowState = CONNECTTING_FAIL;
					reconnectTime = current;
				}
			} else if (state != PLAYING) {
				iPlayFlowState = CONNECTTING_FAIL;
				reconnectTime = System.currentTimeMillis();
			}
			break;
		case CONNECTTING_FAIL:
			long current = System.currentTimeMillis();
			if (current - reconnectTime > 10000) {
				handler.post(new PlayRunnble(index));
			}
			break;

		default:
			break;
		}
	}

	public boolean isLand() {
		return isLand;
	}

	/**
	 * Kept so that setLand can remove the listener it added on an earlier call.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener;

	public void setLand(boolean isLand) {

		this.isLand = isLand;
		// 观察者设置，在测量播放容器大小
		ViewTreeObserver vto = this.getViewTreeObserver();
		// The listener of an earlier call is removed, so only one runs on each frame.
		vto.removeOnPreDrawListener(preDrawListener);
		vto.addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			public boolean onPreDraw() {
				int hight = getMeasuredHeight(); // 获取界面容器高度
				int width = getMeasuredWidth();// 获取界面容器宽度

				// Both dimensions must differ from the stored ones; if only one changes, canvas()
				// is not called and the stored size stays.
				if (width != playWidth && playHight != hight) {
					playHight = hight;
					playWidth = width;
					canvas();

				}

				// Returning true lets the frame draw.
				return true;
			}
		});
	}

	public int gettotal() {
		return total;
	}

	public void settotal(int total) {
		this.total = total;
	}

	public boolean isRun() {
		return isRun;
	}

	/**
	 * Clears isRun first, so the poll thread exits, and then stops the canvas and notifies the
	 * listener.
	 */
	public void stopRun() {
		isRun = false;
		stop();
	}

	public void release() {
		if (canvas.isPrepared())
			canvas.release();
	}

	public void setPTZ(int command, int length) {
		if (canvas.isPlayed()) {
			canvas.player.SetPtz(command, length);
		}
	}

	/**
	 * Reconnect sets CONNECTTING and resets reconnectTime, so reconnet waits another 10 s before
	 * it can trigger again.
	 */
	public synchronized void Reconnect() {
		if (canvas.isPrepared()) {
			iPlayFlowState = CONNECTTING;
			reconnectTime = System.currentTimeMillis();
			canvas.Reconnect();
		}
	}

	/**
	 * The canvas is stopped before Play, and the state machine restarts at CONNECTTING.
	 */
	public void play() {

		if (canvas.isPrepared()) {
			canvas.stop();
			iPlayFlowState = CONNECTTING;
			reconnectTime = System.currentTimeMillis();
			canvas.Play();
		}
	}

	/**
	 * Unlike play, this leaves iPlayFlowState and reconnectTime unchanged.
	 */
	public void playAll() {

		if (canvas.isPrepared())
			canvas.Play();
	}

	public void snap(String path) throws Exception {
		if (canvas.isPrepared() && canvas.isPlayed())
			canvas.setSnap(path);
	}

	public void snap() throws Exception {
		if (canvas.isPrepared()) {
			if (canvas.isPlayed())
				canvas.setSnap();
			else
				Toast.makeText(con, R.string.only_play_snap, Toast.LENGTH_SHORT)
						.show();
		}
	}

	/**
	 * Returns true only if the canvas is prepared and playing, so setVideo was called; otherwise a
	 * toast is shown when the canvas is prepared but not playing.
	 */
	public boolean record() throws Exception {
		if (canvas.isPrepared()) {
			if (canvas.isPlayed()) {
				canvas.setVideo();
				return true;
			} else
				Toast.makeText(con, R.string.only_play_snap, Toast.LENGTH_SHORT)
						.show();
		}
		return false;
	}

	/**
	 * Starts a thread to set or cancel alarm push for canvas.DevId with the phone's IMSI, and
	 * hands it the given handler.
	 */
	public void setAlarm(PlayerClient pc, boolean ifAlarm, Handler handler) {

		if (canvas.isPrepared()) {
			if (ifAlarm)
				new SetAlarmPushThread(con, pc, canvas.DevId,
						Utils.getImsi(con), handler).start();
			else
				new CancelAlarmPushThread(con, pc, canvas.DevId,
						Utils.getImsi(con), handler).start();
		}

	}

	/**
	 * Runs even when the canvas is unprepared and notifies the listener right away on the calling
	 * thread.
	 */
	public void stop() {
		iPlayFlowState = STOP;
		Log.e("Stop()", "Stop()---->");
		try {
			canvas.stop();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		sendSateMessage(iPlayFlowState);
	}

	/**
	 * Unlike stop, this sends no state to the listener.
	 */
	public void stopChannel() {
		if (canvas.isPrepared()) {
			try {
				iPlayFlowState = STOP;
				canvas.Stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For example, style 9 gives row 3 and total 9. An unlisted style leaves row and total as they
	 * were. isSinglePlayView is set only for style 1 and is never cleared here.
	 */
	public void initeCanvas(int style) {

		viewsNum = style;
		switch (style) {
		case ROW_TOTAL_1:
			row = 1;
			total = 1;
			isSinglePlayView = true;
			break;

		case ROW_TOTAL_4:
			row = 2;
			total = 4;
			break;

		case ROW_TOTAL_8:
			row = 2;
			total = 8;
			break;

		case ROW_TOTAL_9:
			row = 3;
			total = 9;
			break;

		case ROW_TOTAL_12:
			row = 3;
			total = 12;
			break;

		case ROW_TOTAL_16:
			row = 4;
			total = 16;
			break;

		case ROW_TOTAL_25:
			row = 5;
			total = 25;
			break;
		}
		setLand(isLand);
		// Schedules StopRunable in 1 s, which releases the canvas only if it is not shown by then.
		stopDelayed(false);
		Log.w("isShow", "播放" + total + "个画面");
	}

	public void stopDelayed(boolean fragmentIsStop) {
		this.fragmentIsStop = fragmentIsStop;
		stopHandler.removeCallbacks(stopRunble);
		stopHandler.postDelayed(stopRunble, 1 * 1000);

	}

	/**
	 * 绘制画布，传入指定的分割画面值
	 * */
	public void playCanvas(int style) {
		initeCanvas(style);
		canvas();
	}

	/**
	 * 按播放画面个数，分割出每个播放容器大小
	 * */
	public void canvas() {
		// Landscape, 1920x1080, total 4: rows 2, h 540, w 960. Height 1000, total 9, row 3: h 333,
		// so m = 500 - 999/2 = 1, which centres the grid vertically. The single canvas gets one
		// cell's size at x 0.
		int w, h;
		int m = 0;
		int rows;
		int width = playWidth;
		int height = playHight;
		if (isLand) {
			rows = total / row;
			h = height / row;
			w = width / rows;
			Log.d("hmaaaa", "land , w:" + width + ",h" + height + ",rows:"
					+ rows);
		} else {
			rows = row;
			w = width / rows;
			h = height / (total / rows);
			Log.d("hmaaaa", "potrat , w:" + width + ",h" + height + ",rows:"
					+ rows);
		}

		m = playHight / 2 - h * (total / rows) / 2;

		canvas.setPosition(0, m);
		canvas.setSize(w, h);
		canvas.isShow = true;
	}

	public void canvasToOne(int index) {
		isSinglePlayView = true;

		int h;
		int m = 0;
		int width = playWidth;

		// Both branches use the view's current height.
		if (isLand)
			h = getHeight();
		else
			h = getHeight();

		// m is 0 when the measured playHight equals the current height.
		m = playHight / 2 - h / 2;

		// The layout holds one canvas, number 0: it is shown full size when index is 0, else
		// hidden.
		for (int i = 0; i < 1; i++) {

			if (i == index) {
				canvas.setPosition(0, m);
				canvas.setSize(width, h);
				canvas.isShow = true;
			} else {
				canvas.isShow = false;
				canvas.setPosition(0, 0);
				canvas.setSize(0, 0);
			}
		}

	}

	public PlayLayout(Context context) {
		super(context);

	}

	public PlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Every ACTION_UP flips isShow and reports it; returning true consumes all touch events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (isShow) {
				isShow = false;
			} else {
				isShow = true;
			}
			stateChangeListener.showControlBtn(isShow);
			break;
		}

		return true;
	}

	public ShowStopLayoutListener getShowListener() {
		return showListener;
	}

	public void setShowListener(ShowStopLayoutListener showListener) {
		this.showListener = showListener;
	}

	public StateChangeListener getStateChangeListener() {
		return stateChangeListener;
	}

	public void setStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	/**
	 * The control-button toggle, separate from canvas.isShow.
	 */
	private boolean isShow;

	public void selectCanvas(int index) {
		this.index = index;
		ResetCanvasBackground();
		canvas.setHightLight(true);
		canvas.getView().bringToFront();
	}

	public void ResetCanvasBackground() {

		canvas.setHightLight(false);
	}

	/**
	 * 双击画面显示和收回，双击时返回false
	 * */
	public boolean isDoubleClick(int n) {

		if (count == 0 && index == n) {
			count++;
			fTime = System.currentTimeMillis();
			clickHandler.postDelayed(this, 200);
		} else if (count == 1 && index == n) {
			if (System.currentTimeMillis() - fTime < 500) {
				Log.i("count", "click~~~~~~!!!" + "count is " + count);
				if (!isSinglePlayView) {
					canvasToOne(n);
				} else {
					isSinglePlayView = false;
					canvas();
				}
				return false;
			} else {
				count = 0;
			}
		}

		return true;
	}

	@Override
	public void run() {
		count = 0;
	}

	/**
	 * Codes not listed give the stop text, CONNECTTING gives an empty string, and PLAYING also
	 * gives the stop text.
	 */
	public static String GetDescription(Context con, int state) {
		String des = null;
		des = con.getString(R.string.stop);
		switch (state) {

		case -13:
			des = con.getString(R.string.max_channel);
			break;
		case -12:

			des = con.getString(R.string.unsupport_device);
			break;
		case -10:
			des = con.getString(R.string.no_data);
			break;
		case -11:
			des = con.getString(R.string.exception_error);
			break;
		case -9:
			des = con.getString(R.string.net_error);
			break;
		case READY:
			des = con.getString(R.string.ready);
			break;
		case CONNECTTING:
			des = "";
			break;
		case PLAYING:
			des = con.getString(R.string.stop);
			break;
		case CONNECTTING_FAIL:
			des = con.getString(R.string.connect_fail);
			break;
		}

		return des;
	}

	public void setScreenScale(boolean isScreenScale) {
		canvas.setScreenScale(isScreenScale);
	}

	public boolean setIsAudio(boolean open) {
		return canvas.setIsAudio(open);
	}

	public boolean IsAudio() {
		return canvas.IsAudio();

	}

	/**
	 * False whenever the canvas is not prepared; otherwise true unless the player reports voice as
	 * paused.
	 */
	public boolean getAudio() {
		return canvas.isPrepared() && !canvas.player.GetIsVoicePause();
	}

	public void setPPT(boolean isOpen) {
		canvas.setPPT(isOpen);
	}

	public boolean isPPT() {
		return canvas.IsPPt();
	}

	public boolean isPrepared() {
		return canvas.isPrepared();
	}

	/**
	 * Returns null unless the canvas is both prepared and playing.
	 */
	public int[] getPlayRate() {
		return canvas.isPrepared() && canvas.isPlayed() ? canvas.getPlayRate()
				: null;
	}

	public long getDataCount() {

		return canvas.getDatacount();
	}

}

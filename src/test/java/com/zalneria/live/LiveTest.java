/*
 * Drives FgPlay, the live page, under Robolectric with native graphics so decoded frames become
 * real bitmaps. open starts the app, adds three devices through the page's add button and resumes
 * AcMain; playing then picks the first device in the strip and waits for the playing state. Tests
 * tap and touch views, then read the results from views, from files under Config's folders, from
 * shared preferences, and by reflection from the simulated devices in com.Player.Core.Sim's static
 * map. The player works on other threads, so until and pause poll while moving the main looper's
 * clock on with real time; end stops the player after each test.
 */
package com.zalneria.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.*;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.zalneria.Phone;
import com.zalneria.R;
import com.zalneria.entity.Config;
import com.zalneria.entity.PlayLayout;
import com.zalneria.entity.StateChangeListener;
import com.zalneria.fragment.FgListManager;
import com.zalneria.fragment.FgPlay;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.kaili.utils.SharedPrefsUtil;
import com.zalneria.kaili.utils.Utils;
import com.zalneria.main.AcAddP2PDevice;
import com.zalneria.main.AcMain;
import com.zalneria.main.AcStatistics;
import com.zalneria.main.AppMain;
import com.zalneria.main.PushService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;

/** The live page from the app's start: a new user adds Hall (right password), Bed (wrong one) and Attic (off line). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG frames
public class LiveTest {
	/**
	 * JUnit makes a new instance for each test, so each gets its own rule object.
	 */
	@Rule
	public Phone.DataFolder data = new Phone.DataFolder();

	/**
	 * HALL is added with the right password and BED with a wrong one; the third UMID is used only
	 * in open.
	 */
	static final String HALL = "ZL1001A", BED = "ZL1002B";
	AcMain main;
	AppMain app;
	/**
	 * Set in open to the page shown at start; every test reaches open, so end can stop it.
	 */
	FgPlay fg;
	/**
	 * The page's root view, which f searches.
	 */
	View v;

	@After
	public void end() {
		fg.Stop(); // ends the player and its poll thread
	}

	@Test
	public void stripAndListChooseAndPlay() throws Exception {
		open();
		Gallery strip = (Gallery) f(R.id.viewGroup);
		assertEquals(3, strip.getAdapter().getCount());
		assertEquals("Live bed", ((TextView) strip.getAdapter().getView(1, null, strip)).getText().toString());
		play(0, R.string.playing);
		assertEquals("Live hall", text(R.id.tv_title));
		// The second state line must show a nonzero frame rate and bit rate once frames arrive.
		until(() -> text(R.id.tvState1).matches("[1-9]\\d*fps [1-9]\\d*kbps"));
		until(() -> fg.playLayout.canvas.imgVideo.getDrawable() instanceof BitmapDrawable);
		// The list button shows the device list with a back arrow, which returns here.
		tap(R.id.menu_btn1);
		Fragment list = Phone.shownPage(main);
		assertTrue(list instanceof FgListManager);
		// The list opened from here shows a back arrow, which returns to the same FgPlay instance.
		assertEquals(R.drawable.back_btn, res(list.getView().findViewById(R.id.menu_btn).getBackground()));
		list.getView().findViewById(R.id.menu_btn).performClick();
		pause(100);
		assertSame(fg, Phone.shownPage(main));
		// A row chosen in the list plays here.
		tap(R.id.menu_btn1);
		ListView rows = (ListView) list.getView().findViewById(R.id.lvLive);
		until(() -> rows.getCount() == 3);
		// Row 1 is BED, so playing it here ends in the wrong-password state.
		rows.performItemClick(null, 1, 1);
		state(R.string.passworderro);
		assertSame(fg, Phone.shownPage(main));
		assertEquals("Live bed", text(R.id.tv_title));
	}

	@Test
	public void playingIsToldOnTheMainThread() throws Exception {
		open();
		StateChangeListener l = fg.playLayout.getStateChangeListener();
		Thread[] told = new Thread[1];
		// The proxy records the thread that calls toPlaying and forwards every call to the
		// original listener.
		fg.playLayout.setStateChangeListener((StateChangeListener) Proxy.newProxyInstance(
				l.getClass().getClassLoader(), new Class<?>[] { StateChangeListener.class }, (p, m, a) -> {
					if (m.getName().equals("toPlaying")) {
						told[0] = Thread.currentThread();
					}
					return m.invoke(l, a);
				}));
		play(0, R.string.playing);
		until(() -> told[0] != null);
		assertSame(Looper.getMainLooper().getThread(), told[0]);
	}

	@Test
	public void viewStylesAndTheGridsOneView() throws Exception {
		playing();
		PlayLayout pl = fg.playLayout;
		// In the 4-view grid each view is half the layout's width.
		pl.playCanvas(PlayLayout.ROW_TOTAL_4);
		assertEquals(pl.getWidth() / 2, pl.canvas.getWidth());
		pl.canvasToOne(0); // as a double tap on the grid does
		assertTrue(pl.canvas.isShow);
		assertEquals(pl.getWidth(), pl.canvas.getWidth());
		assertTrue(pl.canvas.getHeight() > 0);
		// A new layout set to 25 views reports 25, without playing.
		PlayLayout fresh = new PlayLayout(main);
		fresh.initeView(main, true);
		fresh.playCanvas(PlayLayout.ROW_TOTAL_25);
		assertEquals(25, fresh.gettotal());
	}

	@Test
	public void aNewWifiGivesThePageTheNewClient() throws Exception {
		playing();
		PlayerClient old = app.getPlayerclient();
		// The page has read an SSID before the network changes.
		until(() -> app.currentSSID.length() > 0);
		join("CafeNet");
		// Pause and resume make the app notice the new SSID and build a new client.
		life("Pause", "Resume");
		until(() -> app.getPlayerclient() != old && app.getPlayerclient().IsLogin());
		// The device is put in state 4 first, so the wait for 2 sees the tap's own change.
		assertEquals(1, app.getPlayerclient().KlSetWorkState(HALL, 4));
		tap(R.id.type_auto); // sent with the new client
		until(() -> dev(HALL, "work") == 2);
		// PushService rebuilds the client for the next network; the page takes it on resume
		PlayerClient second = app.getPlayerclient();
		// Gives the service's sound a 500 ms length under ShadowMediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0)); // its alarm sound
		// The service is destroyed in finally so it does not outlive a failing test.
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		try {
			join("HomeNet");
			until(() -> app.currentSSID.contains("HomeNet") && app.getPlayerclient() != second);
			life("Pause", "Resume");
			tap(R.id.type_sleep);
			until(() -> dev(HALL, "work") == 0);
		} finally {
			push.destroy();
		}
	}

	void join(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void stopAndPlayAgainButNotWhileConnecting() throws Exception {
		playing();
		PlayerCore player = fg.playLayout.canvas.player;
		// Faking state 1 makes the stop button do nothing while connecting: the player stays at 2.
		fg.playLayout.getStateChangeListener().stateChange(1, "");
		tap(R.id.playview_cloud_stop);
		assertEquals(2, player.PlayCoreGetCameraPlayerState());
		fg.playLayout.getStateChangeListener().stateChange(2, "");
		// Each button stops to 4, shows the pause icon, and plays again.
		int[] buttons = { R.id.playview_cloud_stop, R.id.rl_play, R.id.cb_play };
		for (int b : buttons) {
			tap(b);
			state(R.string.stop);
			assertEquals(4, player.PlayCoreGetCameraPlayerState());
			assertEquals(R.drawable.playview_puase, img(R.id.playview_cloud_stop));
			pause(900); // PlayLayout polls the state every 800 ms: the stop is seen before the next play
			tap(b);
			state(R.string.playing);
		}
	}

	@Test
	public void snapshotsAndThumbnail() throws Exception {
		playing();
		// The thumbnail is saved under the UMID's name.
		until(() -> new File(Config.ThumbDir, HALL + ".jpg").exists());
		File dir = new File(Config.UserImageDir + "Live hall/");
		int[] buttons = { R.id.btn_snap, R.id.rl_snap, R.id.cb_snap };
		for (int i = 0; i < buttons.length; i++) {
			final int n = i + 1;
			tap(buttons[i]);
			// Each snapshot tells its folder and adds one more JPEG to it.
			assertEquals(s(R.string.image_save_in) + dir + "/", toast());
			until(() -> files(dir, ".jpg") == n);
		}
		FileInputStream in = new FileInputStream(dir.listFiles()[0]);
		// The first two bytes must be 0xFFD8, the JPEG start-of-image marker.
		assertEquals(0xFFD8, in.read() << 8 | in.read());
		in.close();
	}

	@Test
	public void recordsWithTheRecMark() throws Exception {
		playing();
		File dir = new File(Config.UserImageDir + "Live hall/");
		TextView rec = fg.playLayout.canvas.tvisRecordingStatus;
		CheckBox btnRecord = (CheckBox) f(R.id.btn_record);
		int[] buttons = { R.id.btn_record, R.id.rl_record, R.id.cb_record };
		for (int i = 0; i < buttons.length; i++) {
			final int n = i + 1;
			// Each control starts recording with the REC mark, and a new MP4 file appears.
			tap(buttons[i]);
			assertEquals(View.VISIBLE, rec.getVisibility());
			assertEquals("●REC", rec.getText().toString());
			until(() -> btnRecord.isChecked() && files(dir, ".mp4") == n);
			// Records 400 ms before stopping, so every file has data past its start.
			pause(400);
			tap(buttons[i]);
			assertEquals(View.GONE, rec.getVisibility());
			assertEquals(s(R.string.video_save_in) + dir + "/", toast());
			until(() -> !btnRecord.isChecked());
		}
		for (File f : dir.listFiles()) {
			assertTrue(f.length() > 14);
		}
	}

	@Test
	public void soundAndPushToTalk() throws Exception {
		playing();
		PlayerCore player = fg.playLayout.canvas.player;
		// Sound on clears the player's voice pause and lights the icon; a second tap pauses it
		// again.
		tap(R.id.playview_cloud_sound);
		assertFalse(player.GetIsVoicePause());
		assertTrue(fg.playLayout.IsAudio());
		assertEquals(R.drawable.playview_cloud_sound_h, img(R.id.playview_cloud_sound));
		tap(R.id.playview_cloud_sound);
		assertTrue(player.GetIsVoicePause());
		assertFalse(fg.playLayout.IsAudio());
		// The talk panel takes the strip's place; push-to-talk is on only while the panel is held,
		// and a cancel ends it like a release.
		tap(R.id.playview_cloud_talk);
		View talk = f(R.id.talk);
		assertEquals(View.VISIBLE, talk.getVisibility());
		assertEquals(View.GONE, f(R.id.viewGroup).getVisibility());
		touch(talk, MotionEvent.ACTION_DOWN);
		assertTrue(player.GetIsPPT());
		touch(talk, MotionEvent.ACTION_UP);
		assertFalse(player.GetIsPPT());
		touch(talk, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL);
		assertFalse(player.GetIsPPT());
		tap(R.id.playview_cloud_talk);
		assertEquals(View.GONE, talk.getVisibility());
		assertEquals(View.VISIBLE, f(R.id.viewGroup).getVisibility());
	}

	@Test
	public void ptzOverlayAndArrowsMoveTheDevice() throws Exception {
		// The stored length 6 is what the device receives as ptzLen.
		SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "progresslength", 6);
		playing();
		// A tap on the layout shows the direction overlay; a second tap hides it.
		touch(fg.playLayout, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		int[] overlay = { R.id.btn_up, R.id.btn_down, R.id.btn_left, R.id.btn_right, R.id.btn_left_up, R.id.btn_right_up,
				R.id.btn_left_down, R.id.btn_right_down };
		int[] commands = { 9, 10, 11, 12, 0x23, 0x24, 0x25, 0x26 };
		for (int i = 0; i < overlay.length; i++) {
			final int c = commands[i];
			View b = f(overlay[i]);
			assertEquals(View.VISIBLE, b.getVisibility());
			touch(b, MotionEvent.ACTION_DOWN);
			until(() -> dev(HALL, "ptz") == c && dev(HALL, "ptzLen") == 6);
			// Resetting the device's field to 0 proves the held button sends again.
			if (i == 0) { // held, the command is sent again
				ReflectionHelpers.setField(device(HALL), "ptz", 0);
				until(() -> dev(HALL, "ptz") == c);
			}
			// A release or a cancel sets the device's command back to 0.
			touch(b, i == 1 ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP); // a cancelled press stops too
			pause(250);
			assertEquals(0, dev(HALL, "ptz"));
		}
		touch(fg.playLayout, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals(View.INVISIBLE, f(R.id.btn_up).getVisibility());
		int[] arrows = { R.id.up, R.id.down, R.id.left, R.id.right };
		for (int i = 0; i < arrows.length; i++) {
			final int dir = i + 1;
			// Each arrow sends direction 1 to 4 while held, and 5 on release.
			touch(f(arrows[i]), MotionEvent.ACTION_DOWN);
			until(() -> dev(HALL, "dir") == dir);
			touch(f(arrows[i]), MotionEvent.ACTION_UP);
			assertEquals(5, dev(HALL, "dir"));
			pause(250);
		}
	}

	@Test
	public void lightBatteryPowerMonitorAndWorkMode() throws Exception {
		playing();
		View ring = f(R.id.elecprogress);
		until(() -> (int) ReflectionHelpers.getField(ring, "progress") > 0);
		int battery = app.getPlayerclient().KlGetBatteryState(HALL);
		int shown = ReflectionHelpers.getField(ring, "progress");
		// The ring shows the battery value or one more, to allow for rounding.
		assertTrue(shown + " for " + battery, shown >= battery && shown <= battery + 1);
		// Each control is tapped twice, and the device's led follows the checkbox every time.
		for (int id : new int[] { R.id.rl_light, R.id.rl_light, R.id.cb_light, R.id.cb_light }) {
			tap(id);
			assertEquals(((CheckBox) f(R.id.cb_light)).isChecked() ? 1 : 0, dev(HALL, "led"));
		}
		((android.support.v4.view.ViewPager) f(R.id.pager)).setCurrentItem(1, false);
		pause(100);
		int[] toggles = { R.id.tgpower, R.id.tgmonitor };
		for (int i = 0; i < 4; i++) { // power 0 and monitor 1 are on
			final String field = i < 2 ? "power" : "monitor";
			// i / 2 picks the toggle and its "on" value: 0 for power, 1 for monitor.
			final int on = i / 2;
			boolean shownOn = ReflectionHelpers.getField(f(toggles[i / 2]), "toggleOn");
			assertEquals(dev(HALL, field) == on, shownOn);
			tap(toggles[i / 2]);
			// Each tap must flip the device's field against what the toggle showed.
			until(() -> (dev(HALL, field) == on) != shownOn);
		}
		int[] modes = { R.id.type_auto, R.id.type_recycle, R.id.type_sleep };
		// By index: auto sends 2, recycle 4, sleep 0.
		int[] work = { 2, 4, 0 };
		for (int i = 0; i < modes.length; i++) {
			final int w = work[i];
			tap(modes[i]);
			assertEquals(modes[i], selectedMode());
			until(() -> dev(HALL, "work") == w);
		}
	}

	@Test
	public void alarmBellTogglesNotification() throws Exception {
		playing();
		PlayerClient pc = app.getPlayerclient();
		// The page has read the alarm settings before the bell is tapped.
		until(() -> ReflectionHelpers.getField(fg, "alarmInfo") != null);
		boolean was = Utils.showIfNotify(main, CommonData.GetAlarm(pc, HALL));
		for (int i = 0; i < 2; i++) {
			// Starts from the stored setting, so the first tap turns it to the other value.
			final boolean on = (i == 0) != was;
			tap(R.id.playview_cloud_alarm);
			until(() -> img(R.id.playview_cloud_alarm)
					== (on ? R.drawable.playview_cloud_alarm_h : R.drawable.playview_cloud_alarm));
			assertEquals(on, Utils.showIfNotify(main, CommonData.GetAlarm(pc, HALL)));
			assertEquals(on ? 1 : 0, CommonData.GetAlarm(pc, HALL).bIfSetAlarm);
		}
	}

	@Test
	public void turningTheScreenHidesAndRestoresTitleAndMenu() throws Exception {
		playing();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
		tap(R.id.playview_cloud_talk);
		touch(f(R.id.talk), MotionEvent.ACTION_DOWN);
		// Turning to landscape ends push-to-talk, hides title and menu, and sets fullscreen;
		// portrait undoes all three.
		turn("+land");
		assertFalse(fg.playLayout.canvas.player.GetIsPPT());
		assertEquals(View.GONE, f(R.id.title_layout).getVisibility());
		assertEquals(View.GONE, f(R.id.menu_layout).getVisibility());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		turn("+port");
		assertEquals(View.VISIBLE, f(R.id.title_layout).getVisibility());
		assertEquals(View.VISIBLE, f(R.id.menu_layout).getVisibility());
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void addButtonAndByteCountOnDestroy() throws Exception {
		playing();
		tap(R.id.add_device);
		// The add button starts AcAddP2PDevice for a result with FgPlay's request code.
		ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AcAddP2PDevice.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(FgPlay.requestCode, add.requestCode);
		pause(500);
		PlayerCore player = fg.playLayout.canvas.player;
		life("Pause", "Stop", "Destroy");
		// AcMain, closing, adds the session's count to the stored totals
		long count = SharedPrefsUtil.getLongValue(app, "history_data", 0L);
		assertTrue(count > 0);
		// The delayed stop stops the player and shows the placeholder again.
		until(() -> player.PlayCoreGetCameraPlayerState() == 4
				&& res(fg.playLayout.canvas.imgVideo.getDrawable()) == R.drawable.logo_add);
		AcStatistics stats = Robolectric.buildActivity(AcStatistics.class).setup().get();
		// The statistics screen shows whole kilobytes: 5000 bytes read as "4K".
		assertEquals(count / 1024 + "K", ((TextView) stats.findViewById(R.id.tv_data_history)).getText().toString());
	}

	@Test
	public void stateLineAndRotationFollowThePlayerState() throws Exception {
		open();
		StateChangeListener l = fg.playLayout.getStateChangeListener();
		// By index, each state has its own text; -9 shows the same text as 3.
		int[] states = { 0, 1, 2, 3, 4, -102, -101, -111, -112, -9 };
		int[] texts = { R.string.ready, R.string.connecting, R.string.playing, R.string.connect_fail, R.string.stop,
				R.string.passworderro, R.string.usererro, R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS,
				R.string.NPC_D_MPI_MON_ERROR_CAMERA_OFFLINE, R.string.connect_fail };
		for (int i = 0; i < states.length; i++) {
			l.stateChange(states[i], "m" + i);
			assertEquals(s(texts[i]), text(R.id.tvState));
			assertEquals("m" + i, text(R.id.tvState1));
			// Only state 2 lets the screen turn with the sensor; every other state holds portrait.
			assertEquals(states[i] == 2 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
					main.getRequestedOrientation());
		}
	}

	@Test
	public void workStateFromTheDeviceSelectsItsMode() throws Exception {
		playing();
		// the device is in another state first, so the wait below waits for the tap's own thread
		assertEquals(1, app.getPlayerclient().KlSetWorkState(HALL, 4));
		tap(R.id.type_sleep);
		until(() -> dev(HALL, "work") == 0);
		// By index: device state 2 selects auto, 4 recycle, 5 sleep, each read after the page
		// plays again.
		int[] work = { 2, 4, 5 };
		int[] modes = { R.id.type_auto, R.id.type_recycle, R.id.type_sleep };
		for (int i = 0; i < work.length; i++) {
			final int m = modes[i];
			assertEquals(1, app.getPlayerclient().KlSetWorkState(HALL, work[i]));
			tap(R.id.cb_play);
			state(R.string.stop);
			pause(900); // PlayLayout polls the state every 800 ms: the stop is seen before the next play
			tap(R.id.cb_play);
			until(() -> selectedMode() == m);
		}
	}

	@Test
	public void reconnectWaitsTenSecondsThenMakesANewPlayer() throws Exception {
		playing();
		PlayLayout pl = fg.playLayout;
		PlayerCore first = pl.canvas.player;
		pl.reconnet(2);
		// Playing sets the flow to 2; -9 right after is ignored.
		assertEquals(2, flow(pl));
		pl.reconnet(-9); // a short loss while playing is let pass
		assertEquals(2, flow(pl));
		// ago moves the last reconnect 10001 ms back, so no real 10 s wait is needed.
		ago(pl, 10001);
		pl.reconnet(-9);
		assertEquals(3, flow(pl));
		pl.reconnet(3); // retried at most once in 10 s
		pause(300);
		// A second reconnect within 10 s keeps the old player.
		assertSame(first, pl.canvas.player);
		ago(pl, 10001);
		pl.reconnet(3);
		// After 10 s a new player starts, the old one is stopped to 4, and the flow is 1.
		until(() -> pl.canvas.player != first && pl.canvas.isPlayed());
		assertEquals(4, first.PlayCoreGetCameraPlayerState());
		assertEquals(1, flow(pl));
		pl.reconnet(-102); // a wrong password is final
		ago(pl, 10001);
		pl.reconnet(3);
		// After -102 a later reconnect changes nothing.
		assertEquals(-102, flow(pl));
		pl.stop();
		pl.reconnet(2);
		// After stop the flow stays at 4.
		assertEquals(4, flow(pl));
	}

	@Test
	public void wrongPasswordAndOffLineDevices() throws Exception {
		open();
		play(1, R.string.passworderro);
		// A wrong password leaves the second state line empty.
		assertEquals("", text(R.id.tvState1));
		boolean powerShown = ReflectionHelpers.getField(f(R.id.tgpower), "toggleOn");
		int power = dev(BED, "power");
		// While not playing, the toggle flips only on screen.
		tap(R.id.tgpower); // not playing: nothing is sent
		pause(300);
		assertEquals(power, dev(BED, "power"));
		assertTrue(powerShown != (boolean) ReflectionHelpers.getField(f(R.id.tgpower), "toggleOn"));
		((Gallery) f(R.id.viewGroup)).performItemClick(null, 2, 2);
		assertEquals(s(R.string.camera_offline), toast());
		assertEquals("Live bed", text(R.id.tv_title));
		// Chosen anyway through the list's selection, the device answers that it is off line.
		tap(R.id.menu_btn1);
		ListView rows = (ListView) Phone.shownPage(main).getView().findViewById(R.id.lvLive);
		until(() -> rows.getChildCount() == 3);
		// The long press opens selection; row 2's box then chooses the attic.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		pause(100);
		rows.getChildAt(2).findViewById(R.id.ck_choose).performClick();
		Phone.shownPage(main).getView().findViewById(R.id.btn_sure).performClick();
		state(R.string.NPC_D_MPI_MON_ERROR_CAMERA_OFFLINE);
		assertEquals("Live attic", text(R.id.tv_title));
	}

	@Test
	public void snapshotAndRecordRefusedWhenNotPlayingOrWithoutCard() throws Exception {
		playing();
		tap(R.id.playview_cloud_stop);
		for (int id : new int[] { R.id.btn_snap, R.id.btn_record }) {
			ShadowToast.reset();
			tap(id);
			// When stopped, snapshot and record refuse with the same toast.
			assertEquals(s(R.string.only_play_snap), toast());
		}
		tap(R.id.playview_cloud_stop);
		state(R.string.playing);
		// With the card removed both refuse, no recording starts, and the record box ends
		// unchecked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		for (int id : new int[] { R.id.btn_snap, R.id.btn_record }) {
			ShadowToast.reset();
			tap(id);
			assertEquals(s(R.string.sdcard_unavaible), toast());
		}
		assertFalse(fg.playLayout.canvas.player.GetIsSnapVideo());
		until(() -> !((CheckBox) f(R.id.btn_record)).isChecked());
	}

	/** Starts the app with a storage card and adds the three devices with the live page's add button. */
	void open() throws Exception {
		// Set before start, so the app sees a mounted card from its first launch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Phone.start();
		app = (AppMain) main.getApplication();
		fg = (FgPlay) Phone.shownPage(main);
		v = fg.getView();
		add("Live hall", HALL, "123456");
		add("Live bed", BED, "not-it");
		add("Live attic", "ZL1003C", "123456");
		life("Pause", "Resume"); // back from the add screen
	}

	void playing() throws Exception {
		open();
		play(0, R.string.playing);
	}

	void add(String name, String id, String pwd) throws Exception {
		tap(R.id.add_device);
		// Built from the intent the add button started.
		AcAddP2PDevice a = Robolectric.buildActivity(AcAddP2PDevice.class, shadowOf(main).getNextStartedActivity()).setup().get();
		int[] fields = { R.id.et_user_alias, R.id.et_umid, R.id.et_user_name, R.id.et_user_password };
		String[] texts = { name, id, "admin", pwd };
		for (int i = 0; i < 4; i++) {
			((EditText) a.findViewById(fields[i])).setText(texts[i]);
		}
		// Resetting makes the wait see this add's toast, not the one from the previous add.
		ShadowToast.reset();
		a.findViewById(R.id.btn_add_device).performClick();
		until(() -> s(R.string.add_success).equals(toast()));
		// Closed by hand, since the add screen is not run to its end.
		a.finish();
	}

	/** The phone's part: AcMain's lifecycle steps (callActivityOnPause, ...). */
	void life(String... steps) throws Exception {
		Phone.life(main, steps);
		// The extra pause lets the work the steps start get going.
		pause(100);
	}

	void play(int position, int text) throws Exception {
		((Gallery) f(R.id.viewGroup)).performItemClick(null, position, position);
		state(text);
	}

	void state(int text) throws Exception {
		until(() -> s(text).equals(text(R.id.tvState)));
	}

	View f(int id) {
		return v.findViewById(id);
	}

	/** A tap as on the phone: the main thread runs what was posted before and by it. */
	void tap(int id) {
		// Idling first runs what was already posted, and idling after runs what the click posts.
		shadowOf(Looper.getMainLooper()).idle();
		f(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View view, int... actions) {
		for (int action : actions) {
			// Each event is at 5,5 with time 0.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
		}
	}

	void turn(String qualifiers) throws Exception {
		// setQualifiers changes the configuration, and AcMain is told directly, as a phone would
		// when turned.
		RuntimeEnvironment.setQualifiers(qualifiers);
		main.onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		pause(100);
	}

	int selectedMode() {
		int found = 0;
		for (int id : new int[] { R.id.type_auto, R.id.type_recycle, R.id.type_sleep }) {
			// Gives the one selected id, 0 if none, and -1 if more than one, so asserts also catch
			// a double selection.
			found = f(id).isSelected() ? (found == 0 ? id : -1) : found;
		}
		return found;
	}

	String text(int id) {
		return ((TextView) f(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String s(int id) {
		return main.getString(id);
	}

	static int res(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	int img(int id) {
		return res(((ImageView) f(id)).getDrawable());
	}

	static int files(File dir, String end) {
		return dir.list((d, name) -> name.endsWith(end)).length;
	}

	/** A simulated device of the SDK stand-in, to read what the app set on it. */
	static Object device(String id) throws Exception {
		// devs is a static map keyed by UMID, read by reflection.
		return ((Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName("com.Player.Core.Sim"), "devs")).get(id);
	}

	static int dev(String id, String field) throws Exception {
		return (Integer) ReflectionHelpers.getField(device(id), field);
	}

	static int flow(PlayLayout pl) {
		return (Integer) ReflectionHelpers.getField(pl, "iPlayFlowState");
	}

	static void ago(PlayLayout pl, long millis) {
		// Moves the last reconnect time back, as if that much time had passed.
		ReflectionHelpers.setField(pl, "reconnectTime", System.currentTimeMillis() - millis);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void until(Check c) throws Exception {
		// At most 500 rounds of 20 ms, about 10 s of real time; the final assert turns a timeout
		// into a failure.
		for (int i = 0; i < 500 && !c.ok(); i++) {
			pause(20);
		}
		assertTrue(c.ok());
	}

	/** Lets the threads work while the main looper's clock goes on as the phone's does. */
	static void pause(long millis) throws Exception {
		// Runs on real time: each step settles 20 ms and moves the main looper on by 20 ms, so
		// delayed posts such as the 800 ms poll come due as they would on a phone.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			Phone.settle(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}

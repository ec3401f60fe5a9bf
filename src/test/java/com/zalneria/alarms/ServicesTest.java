/*
 * Robolectric tests of PushService, which takes alarms from the logged-in client and announces
 * them, and RecreateClientService, which builds a new client when the Wi-Fi network changes. Each
 * test starts the app with Phone.start, adds devices DEV and BED to the client, and runs the
 * service through a ServiceController. waitFor lets the services' threads and the main looper run
 * while it polls a condition; joinWifi changes the SSID the shadow WifiManager reports; field
 * reads private service state. After each test disarm cancels DEV's alarm and push, so the next
 * test starts unarmed.
 */
package com.zalneria.alarms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.MediaPlayer;
import android.net.wifi.*;
import android.os.Handler;
import android.os.Vibrator;

import com.Player.Core.PlayerClient;
import com.zalneria.Phone;
import com.zalneria.R;
import com.zalneria.entity.*;
import com.zalneria.fragment.FgPlay;
import com.zalneria.kaili.utils.*;
import com.zalneria.main.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/** PushService and RecreateClientService, started as the phone does. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * Device ids passed to the client's P2P add, alarm and push calls.
	 */
	static final String DEV = "ZL1001A", BED = "ZL1002B";

	@Rule
	public Phone.DataFolder data = new Phone.DataFolder();

	/** Waits up to ms for c while the main looper runs. */
	static boolean waitFor(Callable<Boolean> c, long ms) throws Exception {
		// Checks c, then runs the main looper for about 100 ms, until ms have passed.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			if (c.call()) {
				return true;
			}
			Phone.settle(100);
		}
		// One last check after the deadline, so a condition met during the final settle still
		// counts.
		return c.call();
	}

	/** The hall robot, added anew to the device list. */
	static PlayNode hallRobot(AppMain app) {
		PlayerClient pc = app.getPlayerclient();
		// An earlier node with this id is deleted first, so each call adds the device anew.
		PlayNode old = CommonData.getNodeByID(app.getNodeList(), DEV);
		if (old != null) {
			pc.CLTDeleteNode(old.node.dwNodeId);
		}
		assertTrue(pc.CLTAddP2PDevice(0, "Alarm hall", DEV, 1, "admin", "123456", 0) > 0);
		// Refreshes the app's node list from the client, so the lookup below can find the new
		// node.
		CommonData.GetDataFromServer(pc, app);
		return CommonData.getNodeByID(app.getNodeList(), DEV);
	}

	static Object field(Object o, String name) throws Exception {
		// Only fields declared by the object's own class are found, not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static WifiInfo joinWifi(Context app, String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// Code reading the WifiManager's connection info now sees this SSID.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		return info;
	}

	static AppMain app() {
		return (AppMain) RuntimeEnvironment.getApplication();
	}

	static boolean recreated(AppMain app, PlayerClient old) {
		// A rebuild counts once the client object has changed, the new one is logged in and DEV is
		// still in the node list.
		return app.getPlayerclient() != old && app.getPlayerclient().IsLogin()
				&& CommonData.getNodeByID(app.getNodeList(), DEV) != null;
	}

	/** Leaves the device disarmed and without push for the tests after this one. */
	static void disarm(AppMain app) {
		PlayerClient pc = app.getPlayerclient();
		// Only a logged-in client is asked; push for this phone's IMSI is cancelled before the
		// alarm.
		if (pc != null && pc.IsLogin()) {
			pc.CLTCancelAlarmPush(DEV, Utils.getImsi(app));
			pc.CLTCancelAlarm(DEV);
		}
	}

	@After
	public void disarm() {
		disarm(app());
	}

	@Test
	public void armedDeviceAlarmReachesListNotificationVibrationAndSound() throws Exception {
		final AcMain main = Phone.start();
		final AppMain app = app();
		// Phone.start has already asked for PushService; its intent is reused to build the
		// service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(AcNativeSetting.class).setup().get().findViewById(R.id.cbvoice).performClick();
		// Every data source gets a 500 ms length and no preparation delay, so the shadow
		// MediaPlayer can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, started);
		// started twice, as by a main screen opened again: still one polling thread
		service.create().startCommand(0, 1).startCommand(0, 2);
		try {
			PlayNode node = hallRobot(app);
			// Disarmed first, so the cloud-alarm click below starts from an unarmed device.
			disarm(app);
			main.toPlay(node);
			final FgPlay play = (FgPlay) Phone.shownPage(main);
			// The click waits until the player is prepared and FgPlay holds its alarmInfo.
			assertTrue(waitFor(() -> play.playLayout.isPrepared() && field(play, "alarmInfo") != null, 5000));
			play.getView().findViewById(R.id.playview_cloud_alarm).performClick();
			// Up to 15 s for the first alarm to reach the app's list.
			assertTrue(waitFor(() -> app.getAlarmList().size() > 0, 15000));
			MessageInfo alarm = app.getAlarmList().get(0);
			assertEquals(DEV, alarm.getId());
			assertEquals(node.getName(), alarm.getName());
			// Notification id 1, its text "name:message", and a tap that opens AcMain.
			Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
			assertEquals(R.drawable.icon1, n.icon);
			assertEquals(node.getName() + ":" + alarm.getMessage(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(AcMain.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
			assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
			assertEquals(ShadowMediaPlayer.State.STARTED,
					shadowOf((MediaPlayer) field(service.get(), "mediaPlayerAlarm")).getState());
			String sent = "";
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				MessageInfo m = (MessageInfo) i.getSerializableExtra("msg");
				// Each broadcast adds its action and, when it carries a "msg", that alarm's id;
				// e.g. "x.MY_BROADCAST" with alarm A7 adds "x.MY_BROADCASTA7 ".
				sent += i.getAction() + (m == null ? " " : m.getAlarmId() + " ");
			}
			// So one broadcast ends in .MY_BROADCAST and carries this alarm, and another ends in
			// .MY_RECEIVER and carries none.
			assertTrue(sent.contains(".MY_BROADCAST" + alarm.getAlarmId() + " ") && sent.contains(".MY_RECEIVER "));
			// a new Wi-Fi network: a new client with the same devices, still the local user's
			final PlayerClient old = app.getPlayerclient();
			UserInfo user = app.getUserInfo();
			String pictures = Config.UserImageDir;
			// Read before the change; after the rebuild and one more second it must be exactly one
			// higher.
			Object times = field(service.get(), "reconnectTimes");
			joinWifi(app, "CafeNet");
			assertTrue(waitFor(() -> recreated(app, old), 8000));
			assertFalse(old.IsLogin());
			Phone.settle(1000);
			assertEquals((Integer) times + 1, field(service.get(), "reconnectTimes"));
			// The rebuild keeps the user's name, password and picture folder, and the push service
			// keeps running.
			assertEquals(user.getUserName() + " " + user.getPassword(),
					app.getUserInfo().getUserName() + " " + app.getUserInfo().getPassword());
			assertEquals(pictures, Config.UserImageDir);
			assertTrue(PushService.isrun);
		} finally {
			service.destroy();
		}
	}

	/** The hall robot's second alarm and the bedroom robot's first, 10 s after arming, come in one poll. */
	@Test
	public void twoAlarmsInOnePollAreEachHandedOnOnce() throws Exception {
		Phone.start();
		final AppMain app = app();
		PlayerClient pc = app.getPlayerclient();
		hallRobot(app);
		assertTrue(pc.CLTAddP2PDevice(0, "Alarm bed", BED, 1, "admin", "bed2024", 0) > 0);
		CommonData.GetDataFromServer(pc, app);
		// the network is known, so the service keeps this client
		assertTrue(waitFor(() -> app.currentSSID.length() > 0, 3000));
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ServiceController<PushService> service = Robolectric.buildService(PushService.class);
		service.create().startCommand(0, 1);
		try {
			// Started together for DEV and BED, with the phone's IMSI.
			new SetAlarmPushThread(app, pc, DEV, Utils.getImsi(app), new Handler()).start();
			new SetAlarmPushThread(app, pc, BED, Utils.getImsi(app), new Handler()).start();
			assertTrue(waitFor(() -> devices(app).contains(DEV) && devices(app).contains(BED), 15000));
			Set<String> ids = new HashSet<String>();
			for (MessageInfo m : app.getAlarmList()) {
				// A repeated alarm id fails with that id as the message.
				assertTrue(m.getAlarmId(), ids.add(m.getAlarmId()));
			}
		} finally {
			service.destroy();
			// BED is cleaned up here; DEV by the @After method.
			pc.CLTCancelAlarmPush(BED, Utils.getImsi(app));
			pc.CLTCancelAlarm(BED);
		}
	}

	static Set<String> devices(AppMain app) {
		Set<String> s = new HashSet<String>();
		// Works on a copy, so the loop does not walk the live list while alarms are added.
		for (MessageInfo m : new ArrayList<MessageInfo>(app.getAlarmList())) {
			s.add(m.getId());
		}
		return s;
	}

	@Test
	public void noDisturbSilencesTheAlarmAndAPasswordChangeAsksForALogin() throws Exception {
		Phone.start();
		AppMain app = app();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ServiceController<PushService> service = Robolectric.buildService(PushService.class);
		// Created but not started; vibrateAndSound is called directly.
		PushService s = service.create().get();
		ShadowMediaPlayer sound = shadowOf((MediaPlayer) field(s, "mediaPlayerAlarm"));
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ShadowVibrator vib = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		// Sound on and no-disturb on: no notification, no vibration, and the sound is not started.
		SharedPrefsUtil.putValue(app, "ckvoice", 1);
		SharedPrefsUtil.putValue(app, "ckwurao", 1);
		s.vibrateAndSound("Dev", "Motion", new MessageInfo());
		assertEquals(0, nm.size());
		assertEquals(0, vib.getMilliseconds());
		assertEquals(ShadowMediaPlayer.State.PREPARED, sound.getState());
		// sound off, no-disturb off: notification and vibration only
		SharedPrefsUtil.putValue(app, "ckvoice", 0);
		SharedPrefsUtil.putValue(app, "ckwurao", 0);
		s.vibrateAndSound("Dev", "Motion", new MessageInfo());
		assertEquals("Dev:Motion", nm.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1000, vib.getMilliseconds());
		assertEquals(ShadowMediaPlayer.State.PREPARED, sound.getState());
		// the account's password changed elsewhere: the client goes, the re-login notice stays
		PlayerClient pc = app.getPlayerclient();
		// RELOGIN_PASS_ERROR on the service's handler logs the client out, clears isrun and leaves
		// a notification whose ticker is the re-login text.
		s.hander.sendEmptyMessage(PushService.RELOGIN_PASS_ERROR);
		Phone.settle(50);
		assertFalse(pc.IsLogin());
		assertFalse(PushService.isrun);
		assertEquals(app.getString(R.string.re_login_error), nm.getNotification(1).tickerText.toString());
		// started again after the login: the alarm sound is ready again, not the released one
		service.startCommand(0, 2);
		try {
			assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf((MediaPlayer) field(s, "mediaPlayerAlarm")).getState());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void newSsidRecreatesTheClientWithTheSameDevices() throws Exception {
		Phone.start();
		final AppMain app = app();
		hallRobot(app);
		final PlayerClient old = app.getPlayerclient();
		// The current SSID must be known before the service starts.
		assertTrue(waitFor(() -> app.currentSSID.length() > 0, 3000));
		ServiceController<RecreateClientService> service = Robolectric.buildService(RecreateClientService.class);
		// Started twice, yet each Wi-Fi change below must give exactly one rebuild.
		service.create().startCommand(0, 1).startCommand(0, 2);
		try {
			WifiInfo cafe = joinWifi(app, "CafeNet");
			assertTrue(waitFor(() -> recreated(app, old), 8000));
			assertFalse(old.IsLogin());
			// The app now records the new network's SSID as WifiInfo reports it.
			assertEquals(cafe.getSSID(), app.currentSSID);
			// a second change: the session stays local, with its devices
			final PlayerClient second = app.getPlayerclient();
			joinWifi(app, "HomeNet");
			assertTrue(waitFor(() -> recreated(app, second), 8000));
			assertTrue(app.getUserInfo().isLocalMode());
			// one polling thread: one rebuild for each change
			Phone.settle(1000);
			assertEquals(2, field(service.get(), "reconnectTimes"));
		} finally {
			service.destroy();
		}
	}
}

/*
 * Drives the app's More page and the screens it leads to under Robolectric, and checks what each
 * one visibly produces: toasts, dialog messages, field errors, finishing state, stopped services,
 * notifications and a decoded QR image. Most tests start AcMain through Phone.start, reach a
 * screen by tapping its More row, and let next build that screen from the Intent the tap started.
 * The helpers fill forms, read texts and the latest toast, and poll with waitFor wherever the
 * result arrives later. StreamData's static user name and password outlive a single test, so
 * tearDown blanks them and stops the app's log thread. Account and folder names carry UNIQUE so
 * that repeated runs against the same server do not collide.
 */
package com.zalneria.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.*;
import android.net.wifi.*;
import android.os.Message;
import android.view.View;
import android.widget.*;

import com.Player.Core.PlayerClient;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalneria.Phone;
import com.zalneria.R;
import com.zalneria.entity.MessageInfo;
import com.zalneria.entity.UserInfo;
import com.zalneria.fragment.FgPlay;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.kaili.utils.StreamData;
import com.zalneria.kaili.utils.WriteLogThread;
import com.zalneria.main.*;
import com.zalneria.ui.component.PtzPickerDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/** The More page and the screens it leads to, the account screens and the remaining screens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Rule
	public Phone.DataFolder data = new Phone.DataFolder();

	/**
	 * Computed once per class load: the nanoTime in base 36, so a nanoTime of 1296 gives
	 * "more100". registerOnceThenTheNameIsTaken relies on this to get a first registration that
	 * succeeds.
	 */
	static final String UNIQUE = "more" + Long.toString(System.nanoTime(), 36);

	AppMain app() {
		// The cast holds because the Robolectric application here is the app's AppMain, which
		// holds the PlayerClient, node list, user info and data count that the tests inspect.
		return (AppMain) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		// passwordChangeChecksOldNewAndRepeat sets these statics, and they would otherwise carry
		// over into later tests in the same JVM.
		StreamData.UserName = "";
		StreamData.Password = "";
		// this app's log thread stops before the data folder is tidied, so it writes nothing after
		WriteLogThread log = app().getWriteLogThread();
		log.interrupt();
		// Waits at most 5 seconds; if the thread is still running after that, the test ends
		// anyway.
		log.join(5000);
	}

	/**
	 * Polls up to 200 times with Phone.settle(50) between checks and stops as soon as done returns
	 * true. It then checks once more, so a condition that never became true fails with "timed
	 * out". An exception thrown by done fails the test.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Phone.settle(50);
		}
		assertTrue("timed out", done.call());
	}

	/** Opens AcMain's menu entry 7: the More page. */
	static void more(AcMain main) throws Exception {
		ListView menu = (ListView) main.findViewById(R.id.list);
		// Builds row 7 with a null convertView and passes 7 as both position and id.
		menu.performItemClick(menu.getAdapter().getView(7, null, menu), 7, 7);
		Phone.settle(100);
	}

	/** Taps the More page's row; the screen the row starts. */
	static <T extends Activity> T row(AcMain main, int rowId, Class<T> cls) throws Exception {
		// Opens More first on every call, so row can be called again while a screen opened earlier
		// is still around.
		more(main);
		main.findViewById(rowId).performClick();
		return next(main, cls);
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// The shadow hands out each started Intent once, so repeated calls see successive starts.
		// A tap that started nothing fails at the null check.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull(it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		// setup takes the new activity from create through resume, and it receives the Intent with
		// its extras.
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	static void type(Activity a, int[] ids, String... texts) {
		// ids and texts are paired by index, so texts needs at least ids.length entries; register
		// passes pass twice to fill the confirm field.
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(texts[i]);
		}
	}

	/**
	 * The same order as the columns of registerChecksItsFields' cases: user, password, confirm,
	 * e-mail.
	 */
	static final int[] REGISTER = { R.id.et_user, R.id.et_pass, R.id.et_pass_confirm, R.id.et_email };
	/**
	 * Old password, new password, repeat.
	 */
	static final int[] CHANGE = { R.id.old_password, R.id.new_password, R.id.again_password };

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		// Null when no toast has been shown since the last ShadowToast.reset, which the callers'
		// waitFor loops test for.
		return ShadowToast.getTextOfLatestToast();
	}

	String str(int id) {
		return app().getString(id);
	}

	/** Fills the register form and taps register; the toast it ends with. */
	String register(String name, String pass, String mail) throws Exception {
		// Without the reset, waitFor would see the toast from an earlier registration and return
		// it.
		ShadowToast.reset();
		AcRegister r = Robolectric.buildActivity(AcRegister.class, new Intent()).setup().get();
		type(r, REGISTER, name, pass, pass, mail);
		r.findViewById(R.id.btn_register).performClick();
		waitFor(() -> toast() != null);
		return toast();
	}

	@Test
	public void morePageRowsOpenTheirScreens() throws Exception {
		AcMain main = Phone.start();
		// rows and screens are paired by index; FgAlertEvent passes through
		// asSubclass(Activity.class), so it must be an Activity.
		int[] rows = { R.id.rl_image, R.id.rl_account, R.id.rl_settings, R.id.rl_update, R.id.rl_wifi_settings,
				R.id.rl_data_count, R.id.rl_test, R.id.rl_help_about, R.id.rl_about };
		Class<?>[] screens = { FgAlertEvent.class, AcAccountManage.class, AcNativeSetting.class, AcCheckUpdate.class,
				AcWifiTool.class, AcStatistics.class, AcTest.class, AcHelpAbout.class, AcHelp.class };
		for (int i = 0; i < rows.length; i++) {
			assertFalse(row(main, rows[i], screens[i].asSubclass(Activity.class)).isFinishing());
		}
		// With no UserInfo set, the logout row stays hidden; the logout test shows it once a
		// UserInfo is set.
		assertEquals(View.GONE, main.findViewById(R.id.more_logout).getVisibility());
	}

	@Test
	public void logoutInServerModeStopsPushEmptiesListAndReleasesClient() throws Exception {
		AcMain main = Phone.start();
		AppMain app = app();
		PlayerClient client = app.getPlayerclient();
		// A directory on the client makes the node list non-empty after GetDataFromServer, so the
		// logout's emptying of it can be seen.
		client.CLTAddDirectory(0, UNIQUE + "out");
		CommonData.GetDataFromServer(client, app);
		app.setUserInfo(new UserInfo("platform.example", "demo", "demo1234", "", 8300, false));
		more(main);
		View logout = main.findViewById(R.id.more_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		// Logout finishes later than the click, so both the client's login state and the cleared
		// UserInfo are polled.
		waitFor(() -> !client.IsLogin() && app.getUserInfo() == null);
		assertTrue(app.getNodeList().isEmpty());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void autoLoginIsKeptAndRowOpensPasswordChange() throws Exception {
		AcMain main = Phone.start();
		AcAccountManage account = row(main, R.id.rl_account, AcAccountManage.class);
		ToggleButton auto = (ToggleButton) account.findViewById(R.id.auto_login);
		// The toggle starts off, is switched on, and the screen is closed with back_btn; the
		// reopened screen must show it still checked.
		assertFalse(auto.isChecked());
		auto.performClick();
		account.findViewById(R.id.back_btn).performClick();
		assertTrue(account.isFinishing());
		account = row(main, R.id.rl_account, AcAccountManage.class);
		assertTrue(((ToggleButton) account.findViewById(R.id.auto_login)).isChecked());
		account.findViewById(R.id.rl_changepassword).performClick();
		next(account, AcChangPassword.class);
	}

	@Test
	public void changePasswordOnTheAccountServer() throws Exception {
		String name = UNIQUE + "pw";
		// Written before Phone.start, so the app starts with this server and with the user name
		// that is registered next with secret1.
		FileWriter config = new FileWriter(new File(Phone.DATA, "ConfigXml.xml"));
		config.write("<Config><server>platform.example:8300</server><username>" + name
				+ "</username><password>secret1</password></Config>");
		config.close();
		AcMain main = Phone.start();
		assertEquals(str(R.string.register_success), register(name, "secret1", name + "@example.com"));
		AcAccountManage account = row(main, R.id.rl_account, AcAccountManage.class);
		account.findViewById(R.id.rl_changepassword).performClick();
		AcChangPassword change = next(account, AcChangPassword.class);
		type(change, CHANGE, "secret1", "secret2", "secret2");
		change.findViewById(R.id.btnSave).performClick();
		waitFor(() -> change.isFinishing());
		assertEquals(str(R.string.modify_success), toast());
		// Saving finishes the change screen, the account screen and AcMain, stores the new
		// password in UserInfo, and stops PushService.
		assertTrue(account.isFinishing() && main.isFinishing());
		assertEquals("secret2", app().getUserInfo().getPassword());
		assertEquals(PushService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// A separate client logs in with secret2; a LoginEx result above 0 is taken as success,
		// which shows that the server itself took the new password.
		PlayerClient server = new PlayerClient();
		server.InitParam("platform.example", 8300, name, "secret2", "", null);
		assertTrue(server.LoginEx() > 0);
		server.Logout();
	}

	@Test
	public void settingsSurviveRestartAndSteerPlayAndPush() throws Exception {
		AcMain main = Phone.start();
		AcNativeSetting set = row(main, R.id.rl_settings, AcNativeSetting.class);
		// 4 is the value shown before any change; it becomes 7 through the picker's 1..10 range.
		assertEquals("4", text(set, R.id.tv_ptz));
		set.findViewById(R.id.cbwurao).performClick();
		set.findViewById(R.id.tg_scale_screen).performClick();
		set.findViewById(R.id.layout_ptz).performClick();
		PtzPickerDialog ptz = (PtzPickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.native_ptz), ((TextView) ptz.findViewById(R.id.title)).getText().toString());
		NumberPicker picker = (NumberPicker) ptz.findViewById(R.id.ptz);
		assertEquals("1..10", picker.getMinValue() + ".." + picker.getMaxValue());
		picker.setValue(7);
		ptz.findViewById(R.id.btnOK).performClick();
		assertEquals("7", text(set, R.id.tv_ptz));
		// Both activities are finished so that the second Phone.start reads the stored settings.
		set.finish();
		main.finish();

		// The app starts again: the settings are shown as set, and FgPlay and PushService follow them.
		main = Phone.start();
		FgPlay play = (FgPlay) Phone.shownPage(main);
		assertEquals(android.widget.ImageView.ScaleType.FIT_CENTER, play.playLayout.canvas.imgVideo.getScaleType());
		// length is private, so it is read by reflection and polled, since FgPlay may set it after
		// start.
		Field length = FgPlay.class.getDeclaredField("length");
		length.setAccessible(true);
		waitFor(() -> length.getInt(play) == 7);
		set = row(main, R.id.rl_settings, AcNativeSetting.class);
		assertEquals("7", text(set, R.id.tv_ptz));
		assertTrue(((ToggleButton) set.findViewById(R.id.cbwurao)).isChecked());
		assertFalse(((ToggleButton) set.findViewById(R.id.cbvoice)).isChecked());
		assertTrue(((ToggleButton) set.findViewById(R.id.tg_scale_screen)).isChecked());

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Every media source reports a 1000 ms length to the shadow, so the alarm sound in
		// PushService can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		PushService push = Robolectric.buildService(PushService.class).create().get();
		Field sound = PushService.class.getDeclaredField("mediaPlayerAlarm");
		sound.setAccessible(true);
		MessageInfo alarm = new MessageInfo();
		alarm.setName("Hall robot");
		// dispatchMessage runs handleMessage at once on this thread. With cbwurao checked and
		// cbvoice unchecked, no notification is posted and no sound plays.
		push.hander.dispatchMessage(Message.obtain(push.hander, PushService.HaveData, alarm));
		assertEquals(0, shadowOf(nm).size());
		assertFalse(((MediaPlayer) sound.get(push)).isPlaying());
		// The service was created before these clicks, so the second message shows it reads both
		// settings when a message arrives: now one notification and a playing sound.
		set.findViewById(R.id.cbwurao).performClick();
		set.findViewById(R.id.cbvoice).performClick();
		push.hander.dispatchMessage(Message.obtain(push.hander, PushService.HaveData, alarm));
		assertEquals(1, shadowOf(nm).size());
		assertTrue(((MediaPlayer) sound.get(push)).isPlaying());
	}

	@Test
	public void checkUpdateTellsOfTheNewerVersion() throws Exception {
		AcMain main = Phone.start();
		AcCheckUpdate check = row(main, R.id.rl_update, AcCheckUpdate.class);
		// The installed version is 1.0.1, and the check must offer 1.2.0 in a dialog that appears
		// only later, so it is polled.
		assertTrue(text(check, R.id.version).endsWith("1.0.1"));
		check.findViewById(R.id.check_version).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && (str(R.string.version_new) + " 1.2.0")
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void wifiToolShowsQrOfSsidAndPassword() throws Exception {
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		// The shadows are set before Phone.start, so the tool finds Wi-Fi connected with this
		// SSID.
		shadowOf(wm).setConnectionInfo(new WifiInfo.Builder().setSsid("HomeNet".getBytes()).build());
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AcMain main = Phone.start();
		AcWifiTool tool = row(main, R.id.rl_wifi_settings, AcWifiTool.class);
		waitFor(() -> text(tool, R.id.txt_wifi_ssid).contains("HomeNet"));
		String ssid = text(tool, R.id.txt_wifi_ssid);
		assertEquals("HomeNet", ssid);
		tool.findViewById(R.id.wifi_tool_next).performClick();
		// With the password still empty, next starts nothing.
		assertNull(shadowOf(tool).getNextStartedActivity());
		type(tool, new int[] { R.id.txt_wifi_pass }, "home1234");
		tool.findViewById(R.id.wifi_tool_next).performClick();
		AcWifiScanQr qr = next(tool, AcWifiScanQr.class);
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.logo)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// The QR bitmap's pixels go through ZXing's luminance source and hybrid binarizer; the
		// decoded text must be the SSID and password joined by '@'.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals(ssid + "@home1234", read);
		qr.findViewById(R.id.wifi_tool_finish).performClick();
		// finish on the QR screen also closes the tool screen beneath it.
		assertTrue(qr.isFinishing() && tool.isFinishing());
	}

	/** Plays the hall robot, then the bedroom robot, on the live page, stopping each. */
	void playTwo(AcMain main) throws Exception {
		PlayerClient client = app().getPlayerclient();
		// Both devices go under root 0; GetDataFromServer then rebuilds the app's node list so
		// getNodeByID can find them.
		client.CLTAddP2PDevice(0, "Stat hall", "ZL1001A", 1, "admin", "123456", 0);
		client.CLTAddP2PDevice(0, "Stat bed", "ZL1002B", 1, "admin", "bed2024", 0);
		CommonData.GetDataFromServer(client, app());
		for (String id : new String[] { "ZL1001A", "ZL1002B" }) {
			main.toPlay(CommonData.getNodeByID(app().getNodeList(), id));
			TextView state = (TextView) main.findViewById(R.id.tvState);
			waitFor(() -> str(R.string.playing).equals(state.getText().toString()));
			// After playing starts, 600 ms of play lets bytes be counted before each stop.
			Phone.settle(600);
			main.findViewById(R.id.playview_cloud_stop).performClick();
			waitFor(() -> str(R.string.stop).equals(state.getText().toString()));
		}
	}

	/** More > Data statistics, with AcMain paused under it as on the phone. */
	static AcStatistics statistics(AcMain main) throws Exception {
		more(main);
		main.findViewById(R.id.rl_data_count).performClick();
		// AcMain is paused before the statistics screen is built, as when that screen covers it;
		// callers resume it before driving it again.
		Phone.life(main, "Pause");
		return next(main, AcStatistics.class);
	}

	/** A shown amount, "12.5K" or "1.5M", in K. */
	static double kb(String shown) {
		// Drops the last character and parses the rest: "1.5M" gives 1.5 * 1024 = 1536.0 and
		// "12.5K" gives 12.5. Any suffix other than M is taken as K.
		double n = Double.parseDouble(shown.substring(0, shown.length() - 1));
		return shown.endsWith("M") ? n * 1024 : n;
	}

	static final int[] TOTALS = { R.id.tv_data_today, R.id.tv_data_month, R.id.tv_data_history };

	@Test
	public void statisticsCountWhatWasPlayedKeepTotalsAndClearAfterConfirm() throws Exception {
		AcMain main = Phone.start();
		playTwo(main);
		AcStatistics stat = statistics(main);
		String played = text(stat, R.id.tv_data);
		// Nothing was stored before, so today, month and history all equal this session's count.
		assertTrue(played, played.matches("[1-9][0-9.]*[KM]"));
		for (int id : TOTALS) {
			assertEquals(played, text(stat, id));
		}
		// the bedroom robot, stopped last, plays again: the tap adds no bytes twice
		Phone.life(main, "Resume");
		((ListView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
		Phone.settle(100);
		FgPlay live = (FgPlay) Phone.shownPage(main);
		long stopped = live.getDataCount();
		main.findViewById(R.id.playview_cloud_stop).performClick();
		// The count read right after the tap must equal the one before it; only then does the
		// state return to playing.
		assertEquals(stopped, live.getDataCount());
		TextView state = (TextView) main.findViewById(R.id.tvState);
		waitFor(() -> str(R.string.playing).equals(state.getText().toString()));
		// it switches to the hall robot, which plays on while the app closes: its bytes count too
		long switched = live.getDataCount();
		main.toPlay(CommonData.getNodeByID(app().getNodeList(), "ZL1001A"));
		waitFor(() -> live.getDataCount() > switched);
		// Read while the hall robot is still playing; the 600 ms that follow and the destroy add
		// more bytes, so the stored history must end above this value.
		double shown = kb(text(statistics(main), R.id.tv_data));
		Phone.life(main, "Resume");
		Phone.settle(600);
		Phone.life(main, "Pause", "Stop", "Destroy");
		main = Phone.start();
		stat = statistics(main);
		// The session count starts from 0 after a restart, while the three totals keep what was
		// stored.
		assertEquals("0K", text(stat, R.id.tv_data));
		played = text(stat, R.id.tv_data_history);
		assertTrue(played + " after " + shown, kb(played) > shown);
		for (int id : TOTALS) {
			assertEquals(played, text(stat, id));
		}
		// more is played, then cleared: back on the screen, all count from 0
		Phone.life(main, "Resume");
		playTwo(main);
		stat = statistics(main);
		stat.findViewById(R.id.btn_clear).performClick();
		// The clear takes effect only after the positive button of the confirm dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.settle(50);
		Phone.life(main, "Resume");
		stat = statistics(main);
		for (int id : new int[] { R.id.tv_data, R.id.tv_data_today, R.id.tv_data_month, R.id.tv_data_history }) {
			assertEquals("0K", text(stat, id));
		}
	}

	@Test
	public void storedDayAndMonthTotalsStartAgainOnANewDayOrMonth() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// the phone's zone moves 26 hours ahead: its calendar shows a later day
		TimeZone behind = TimeZone.getTimeZone("Etc/GMT+12"), ahead = TimeZone.getTimeZone("Etc/GMT-14");
		SimpleDateFormat month = new SimpleDateFormat("yyyyMM");
		month.setTimeZone(behind);
		String before = month.format(new Date());
		month.setTimeZone(ahead);
		// The month may or may not change across the 26 hours, for example near a month's end, so
		// the expected month total is chosen from this comparison.
		boolean sameMonth = before.equals(month.format(new Date()));
		try {
			TimeZone.setDefault(behind);
			AcMain main = Phone.start();
			playTwo(main);
			String played = text(statistics(main), R.id.tv_data);
			Phone.life(main, "Stop", "Destroy");
			TimeZone.setDefault(ahead);
			AcStatistics stat = statistics(Phone.start());
			assertEquals("0K", text(stat, R.id.tv_data_today));
			assertEquals(sameMonth ? played : "0K", text(stat, R.id.tv_data_month));
			assertEquals(played, text(stat, R.id.tv_data_history));
		} finally {
			// Restored in finally so that a failed assertion leaves no other test in a shifted
			// zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void testHelpAndAboutScreensShowTheirTextAndGoBack() throws Exception {
		AcMain main = Phone.start();
		int[] rows = { R.id.rl_test, R.id.rl_help_about, R.id.rl_about };
		Class<?>[] screens = { AcTest.class, AcHelpAbout.class, AcHelp.class };
		for (int i = 0; i < rows.length; i++) {
			Activity screen = row(main, rows[i], screens[i].asSubclass(Activity.class));
			// Only AcHelp, the third screen, is checked for the version text.
			if (i == 2) {
				assertEquals(str(R.string.about_version) + "1.0.1", text(screen, R.id.version));
			}
			screen.findViewById(R.id.back_btn).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void registerOnceThenTheNameIsTaken() throws Exception {
		Phone.start();
		assertEquals(str(R.string.register_success), register(UNIQUE + "reg", "secret1", "a@example.com"));
		// The same name a second time is refused by the server with user_name_already_exists.
		assertEquals(str(R.string.user_name_already_exists), register(UNIQUE + "reg", "secret1", "a@example.com"));
	}

	@Test
	public void forgottenPasswordMailsRegisteredAccountsOnly() throws Exception {
		Phone.start();
		String[] users = { "", "demo@example.com", UNIQUE + "nobody" };
		// Paired with users by index: an empty field, a registered mail and an unknown name. Only
		// the middle case finishes the screen.
		int[] says = { R.string.input_not_empty, R.string.commited, R.string.check_mail_fail };
		for (int i = 0; i < users.length; i++) {
			ShadowToast.reset();
			AcForgetPassword forget = Robolectric.buildActivity(AcForgetPassword.class,
					new Intent().putExtra("user", "demo")).setup().get();
			type(forget, new int[] { R.id.et_user }, users[i]);
			forget.findViewById(R.id.btn_find_pass).performClick();
			waitFor(() -> toast() != null);
			assertEquals(str(says[i]), toast());
			assertEquals(i == 1, forget.isFinishing());
		}
	}

	@Test
	public void liveListGoesDownTheTree() throws Exception {
		Phone.start();
		AppMain app = app();
		PlayerClient client = app.getPlayerclient();
		int dir = client.CLTAddDirectory(0, UNIQUE + "live");
		// a 4-channel recorder at an address of its own (the tree may hold the simulated ones already)
		assertTrue(client.CLTAddDirectDevice(dir, "Garage recorder", "10.8.0.1", 1 + (int) (System.nanoTime() % 60000),
				0, 4, "root", "rec", 0) > 0);
		CommonData.GetDataFromServer(client, app);
		ActivityController<AcLiveList> screen = Robolectric.buildActivity(AcLiveList.class, new Intent()).setup();
		AcLiveList live = screen.get();
		ListView list = (ListView) live.findViewById(R.id.lvLive);
		String[] path = { UNIQUE + "live", "Garage recorder" };
		for (String name : path) {
			// The list fills after each tap, so each caption is polled before its row is clicked.
			waitFor(() -> position(list, name) >= 0);
			int at = position(list, name);
			list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		}
		// Inside the recorder, the list holds its 4 channels, with CH4 last at index 3.
		waitFor(() -> list.getAdapter().getCount() == 4 && position(list, "Garage recorder CH4") == 3);
		live.findViewById(R.id.menu_btn).performClick();
		assertTrue(live.isFinishing());
		screen.pause().stop().destroy();
		// After destroy, no AcLiveList.UpdateReceiver may remain registered with the app.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof AcLiveList.UpdateReceiver));
	}

	static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row view fresh; -1 means no caption matched.
			View row = list.getAdapter().getView(i, null, list);
			// a folder's caption ends in its child count: "name(1)"
			if (((TextView) row.findViewById(R.id.tvCaption)).getText().toString().matches(Pattern.quote(name) + "(\\(\\d+\\))?")) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void clientLogIsWrittenToTheDataFolder() throws Exception {
		Phone.start();
		File log = new File(WriteLogThread.LOG_FILE);
		// The file is read again as UTF-8 on each poll until the login line appears.
		waitFor(() -> log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("login ok as nologinuser"));
	}

	@Test
	public void statisticsShowKUpToOneMegabyteThenM() throws Exception {
		// 1023 bytes show as 0K, and 1048576 bytes (1024 * 1024) show as 1M. Exact megabytes show
		// with no decimal, as with 3M, while 1025 * 1024 shows as 1.0M.
		long[] bytes = { 1023, 500 * 1024, 1024 * 1024, 1025 * 1024, 1536 * 1024, 3 * 1048576 };
		String[] shown = { "0K", "500K", "1M", "1.0M", "1.5M", "3M" };
		for (int i = 0; i < bytes.length; i++) {
			app().setDataCount(bytes[i]);
			// setDataCount comes before each build, so each new screen shows that count.
			Activity stat = Robolectric.buildActivity(AcStatistics.class, new Intent()).setup().get();
			assertEquals(shown[i], text(stat, R.id.tv_data));
		}
	}

	@Test
	public void registerChecksItsFields() throws Exception {
		AcRegister r = Robolectric.buildActivity(AcRegister.class, new Intent()).setup().get();
		// user, password, confirm, e-mail; then the field that shows the error (0: a toast) and the error
		String[][] cases = { { "u", "secret1", "secret1", "" }, { "", "secret1", "secret1", "a@b" },
				{ "u", "", "secret1", "a@b" }, { "u", "secret1", "", "a@b" }, { "u", "12345", "12345", "a@b" },
				{ "u", "secret1", "secret2", "a@b" }, { "u", "secret1", "secret1", "ab" } };
		// 0 means the error is expected as a toast; otherwise it must be the named field's error,
		// with no toast.
		int[] field = { 0, 0, 0, 0, R.id.et_pass, R.id.et_pass_confirm, R.id.et_email };
		int n = R.string.input_not_empty;
		int[] error = { n, n, n, n, R.string.error_invalid_password, R.string.pass_not_match, R.string.error_invalid_email };
		for (int i = 0; i < cases.length; i++) {
			ShadowToast.reset();
			// The same screen is reused, and all four fields are overwritten in each case.
			type(r, REGISTER, cases[i]);
			r.findViewById(R.id.btn_register).performClick();
			if (field[i] == 0) {
				assertEquals(str(error[i]), toast());
			} else {
				assertEquals(str(error[i]), String.valueOf(((EditText) r.findViewById(field[i])).getError()));
				assertNull(toast());
			}
			// No case may open a dialog; ShadowDialog is not reset, so this also covers every
			// earlier case.
			assertNull(ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void passwordChangeChecksOldNewAndRepeat() throws Exception {
		StreamData.UserName = UNIQUE + "x";
		// The logged-in user's password is secret1, which the old-password field is checked
		// against.
		StreamData.Password = "secret1";
		AcChangPassword c = Robolectric.buildActivity(AcChangPassword.class, new Intent()).setup().get();
		String[][] cases = { { "wrong", "secret2", "secret2" }, { "secret1", "", "" }, { "secret1", "  ", "  " },
				{ "secret1", "secret2", "secret3" }, { "secret1", "secret2", "secret2" } };
		int e = R.string.password_error;
		// Paired with cases by index. A wrong old password, or a new one that is empty or only
		// spaces, gives password_error. A repeat that differs gives different_password, and a
		// valid form ends in server_fail for this user.
		int[] says = { e, e, e, R.string.different_password, R.string.server_fail };
		for (int i = 0; i < cases.length; i++) {
			ShadowToast.reset();
			type(c, CHANGE, cases[i]);
			c.findViewById(R.id.btnSave).performClick();
			waitFor(() -> toast() != null);
			assertEquals(str(says[i]), toast());
			// The screen stays open after every case, so the same screen is refilled each time.
			assertFalse(c.isFinishing());
		}
	}
}

/*
 * Robolectric tests that drive the app's settings screens end to end through its PlayerClient: the
 * cleaning plan page, the camera flip, the device's Wi-Fi and fixed address, Wi-Fi right after
 * adding a device, and the device's AP password. Each test starts the main activity with the
 * phone's Wi-Fi faked by phoneWifi and adds a device through the list's add dialog. Screens are
 * then opened by tapping a row and building the activity from the intent the tap started. Reads
 * and writes run behind a busy dialog and end in a toast, so the helpers poll with waitFor until
 * that dialog closes or a new toast appears. Results are checked by reopening a screen or by
 * asking the client directly, and the static lastStarted carries the latest started intent from
 * next to the tests.
 */
package com.zalneria.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.ToggleButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDCleanPlanInfo;
import com.zalneria.Phone;
import com.zalneria.R;
import com.zalneria.main.AcAddP2PDevice;
import com.zalneria.main.AcCameraParameters;
import com.zalneria.main.AcMain;
import com.zalneria.main.AcModifyDevice;
import com.zalneria.main.AcModifyPassword;
import com.zalneria.main.AcScanWifi;
import com.zalneria.main.AcSearchDevice;
import com.zalneria.main.AcWifiList;
import com.zalneria.main.AcWifiSettingNew;
import com.zalneria.main.AcWifiSettings;
import com.zalneria.main.AppMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public Phone.DataFolder data = new Phone.DataFolder();

	@Test
	public void cleanPlanIsSetAndReadBack() throws Exception {
		AcMain main = start();
		addDevice(main, "Plan robot", "ZL1001A", "123456", false);
		menu(main, 6);
		View page = Phone.shownPage(main).getView();
		// The page reads the device's plan behind the busy dialog, so the boxes are ticked only
		// after that read; ticking earlier would be overwritten by it.
		waitBusy();
		// Ticks day1 and day3 only.
		tick(page, true, false, true, false, false, false, false);
		page.findViewById(R.id.et_start).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.hour)).setValue(9);
		((NumberPicker) picker.findViewById(R.id.mins)).setValue(5);
		picker.findViewById(R.id.btnOK).performClick();
		// Hour 9 and minute 5 show as "9:05", with the minutes padded to two digits and the hour
		// not padded.
		assertEquals("9:05", text(page, R.id.et_start));
		assertEquals("设置成功", tapForToast(page.findViewById(R.id.btn_set)));
		// Changed but not saved: the page shows the device's plan when it opens again.
		tick(page, false, true, false, false, false, false, true);
		menu(main, 0);
		menu(main, 6);
		page = Phone.shownPage(main).getView();
		waitBusy();
		// The reopened page must show day1 and day3 with 9:05, the values that were set, not the
		// later taps on day2 and day7.
		assertTicks(page, true, false, true, false, false, false, false);
		assertEquals("9:05", text(page, R.id.et_start));
	}

	@Test
	public void cleanPlanNeedsADeviceAndKeepsDay7First() throws Exception {
		AcMain main = start();
		menu(main, 6);
		// With no device added yet there is nothing to write the plan to, so the set button toasts
		// the failure text.
		assertEquals("设置失败", tapForToast(Phone.shownPage(main).getView().findViewById(R.id.btn_set)));
		addDevice(main, "Week robot", "ZL1002B", "bed2024", false);
		menu(main, 0);
		menu(main, 6);
		View page = Phone.shownPage(main).getView();
		waitBusy();
		// Ticks only day7, which the device stores in slot 0.
		tick(page, false, false, false, false, false, false, true);
		assertEquals("设置成功", tapForToast(page.findViewById(R.id.btn_set)));
		// weeks[0] is day7: the device's first day.
		TDCleanPlanInfo[] plan = client().KlGetCleanPlan("ZL1002B");
		// Only slot 0 must have week set; slots 1 to 6 must all be false, which checks that day7
		// was not written at the end of the array.
		for (int i = 0; i < 7; i++) {
			assertEquals("day slot " + i, i == 0, plan[i].week);
		}
		// The day1 tap is not saved, so the refresh below must re-read the device and restore day7
		// alone.
		tick(page, true, false, false, false, false, false, false);
		page.findViewById(R.id.refresh).performClick();
		waitBusy();
		assertTicks(page, false, false, false, false, false, false, true);
		// an off-line device gives no plan, and setting it fails
		addDevice(main, "Attic robot", "ZL1003C", "123456", false);
		menu(main, 0);
		menu(main, 6);
		page = Phone.shownPage(main).getView();
		((android.widget.Spinner) page.findViewById(R.id.spinner)).setSelection(1);
		Phone.settle(300);
		waitBusy();
		assertEquals("设置失败", tapForToast(page.findViewById(R.id.btn_set)));
	}

	@Test
	public void pictureFlipIsSentAndReadBack() throws Exception {
		AcMain main = start();
		addDevice(main, "Flip robot", "ZL1001A", "123456", false);
		AcModifyDevice modify = openModify(main, "Flip robot");
		AcCameraParameters camera = open(modify, R.id.layout_m_camera, AcCameraParameters.class);
		ToggleButton flip = (ToggleButton) camera.findViewById(R.id.camera_rotate);
		// was holds the flip state read from the device. A successful tap sends the opposite
		// value, toasts success and closes the screen, so the reopened screen must show !was.
		boolean was = flip.isChecked();
		assertEquals(str(R.string.modify_success), tapForToast(flip));
		assertTrue(camera.isFinishing());
		camera = open(modify, R.id.layout_m_camera, AcCameraParameters.class);
		assertEquals(!was, ((ToggleButton) camera.findViewById(R.id.camera_rotate)).isChecked());
	}

	@Test
	public void deviceWifiIsSyncedStoppedAndChosenFromTheScan() throws Exception {
		AcMain main = start();
		addDevice(main, "Wifi robot", "ZL1002B", "bed2024", false);
		AcModifyDevice modify = openModify(main, "Wifi robot");
		AcWifiSettings wifi = open(modify, R.id.layout_m_wifi, AcWifiSettings.class);
		// The device name field shows the name given when adding, and the phone field shows
		// HomeNet, the SSID that phoneWifi set as connected.
		assertEquals("Wifi robot", text(wifi, R.id.et_wifi_device_name));
		assertEquals("HomeNet", text(wifi, R.id.et_wifi_mobile_wifi));
		wifi.findViewById(R.id.wifi_synac_to_device).performClick();
		Dialog sync = ShadowDialog.getLatestDialog();
		type(sync, R.id.wifi_enter_ssid, "Sync-7a");
		type(sync, R.id.wifi_enter_pass, "syncpass7");
		assertEquals(str(R.string.set_ok), tapForToast(sync.findViewById(R.id.btn_async_sure)));
		// the robot drops off line for the first stop: it fails, and the next stop is sent again
		Object robot = ReflectionHelpers.callStaticMethod(Class.forName("com.Player.Core.Sim"), "dev", ClassParameter.from(String.class, "ZL1002B"));
		// Sim is loaded by name and its device record is changed by reflection. With online false,
		// the client's calls for ZL1002B fail, so this stop toasts set_fail; setting online back
		// to true lets the next stop succeed.
		ReflectionHelpers.setField(robot, "online", false);
		assertEquals(str(R.string.set_fail), tapForToast(wifi.findViewById(R.id.wifi_stop)));
		ReflectionHelpers.setField(robot, "online", true);
		assertEquals(str(R.string.set_ok), tapForToast(wifi.findViewById(R.id.wifi_stop)));
		wifi.finish();
		wifi = open(modify, R.id.layout_m_wifi, AcWifiSettings.class);
		// The reopened screen reads back the SSID sent through the sync dialog.
		assertEquals("Sync-7a", text(wifi, R.id.et_wifi_device_wifi));
		// After the successful stop the stop button has the input_bg_h background; after a network
		// is chosen from the scan it must go back to more_logout_btn.
		assertEquals(R.drawable.input_bg_h, shadowOf(wifi.findViewById(R.id.wifi_stop).getBackground()).getCreatedFromResId());
		AcWifiList list = open(wifi, R.id.wifi_search, AcWifiList.class);
		// The intent that opened the list is kept here because it is needed to hand the list's
		// result back to wifi, and a later open would overwrite lastStarted.
		Intent asked = lastStarted;
		ListView rows = (ListView) list.findViewById(R.id.list);
		// There are three rows, one for each network that start() gave phoneWifi. Row 2 is Cafe-7,
		// the third in scan order.
		assertEquals(3, rows.getAdapter().getCount());
		rows.performItemClick(null, 2, 2);
		AlertDialog pass = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) pass.findViewById(android.R.id.custom)).getChildAt(0)).setText("cafepass7");
		assertEquals(str(R.string.set_ok), tapForToast(pass.getButton(DialogInterface.BUTTON_POSITIVE)));
		assertTrue(list.isFinishing());
		// Robolectric does not deliver the finished list's result on its own. Its result code and
		// intent are fed to wifi as the answer to the intent that started the list, and the device
		// is then written behind a busy dialog.
		shadowOf(wifi).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		waitBusy();
		assertEquals("Cafe-7", text(wifi, R.id.et_wifi_device_wifi));
		assertEquals(R.drawable.more_logout_btn, shadowOf(wifi.findViewById(R.id.wifi_stop).getBackground()).getCreatedFromResId());
	}

	@Test
	public void wifiDialogsCheckTheirFieldsAndTheFixedAddressGoesBackToDhcp() throws Exception {
		AcMain main = start();
		addDevice(main, "Ip robot", "ZL1001A", "123456", false);
		AcModifyDevice modify = openModify(main, "Ip robot");
		AcWifiSettings wifi = open(modify, R.id.layout_m_wifi, AcWifiSettings.class);
		wifi.findViewById(R.id.wifi_synac_to_device).performClick();
		Dialog sync = ShadowDialog.getLatestDialog();
		type(sync, R.id.wifi_enter_ssid, "");
		type(sync, R.id.wifi_enter_pass, "");
		// With both fields empty, and again with a password but no SSID, the dialog refuses with
		// the user/password error toast.
		assertEquals(str(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR), tapForToast(sync.findViewById(R.id.btn_async_sure)));
		type(sync, R.id.wifi_enter_pass, "lonepass1");
		assertEquals(str(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR), tapForToast(sync.findViewById(R.id.btn_async_sure)));
		EditText syncPass = (EditText) sync.findViewById(R.id.wifi_enter_pass);
		// Each tap on the show box switches the password field between plain text and masked.
		sync.findViewById(R.id.ck_show_pass).performClick();
		assertTrue(syncPass.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		sync.findViewById(R.id.ck_show_pass).performClick();
		assertTrue(syncPass.getTransformationMethod() instanceof PasswordTransformationMethod);
		sync.findViewById(R.id.btn_async_cancel).performClick();

		wifi.findViewById(R.id.wifi_set_ip).performClick();
		Dialog ip = ShadowDialog.getLatestDialog();
		CheckBox dhcp = (CheckBox) ip.findViewById(R.id.ck_dhcp);
		// The fixed-address fields count only while DHCP is off, so the box is unticked whatever
		// state it opened in.
		if (dhcp.isChecked()) {
			dhcp.performClick();
		}
		type(ip, R.id.et_ip, "192.168.7.50");
		type(ip, R.id.et_netmask, "255.255.255.0");
		type(ip, R.id.et_gateway, "");
		// An empty gateway, and then an empty address with the gateway filled, each toast
		// input_not_empty; the netmask stays filled the whole time.
		assertEquals(str(R.string.input_not_empty), tapForToast(ip.findViewById(R.id.btn_modify_sure)));
		type(ip, R.id.et_gateway, "192.168.7.1");
		type(ip, R.id.et_ip, "");
		assertEquals(str(R.string.input_not_empty), tapForToast(ip.findViewById(R.id.btn_modify_sure)));
		type(ip, R.id.et_ip, "192.168.7.50");
		assertEquals(str(R.string.set_ok), tapForToast(ip.findViewById(R.id.btn_modify_sure)));
		wifi.finish();

		wifi = open(modify, R.id.layout_m_wifi, AcWifiSettings.class);
		wifi.findViewById(R.id.wifi_set_ip).performClick();
		ip = ShadowDialog.getLatestDialog();
		dhcp = (CheckBox) ip.findViewById(R.id.ck_dhcp);
		// The reopened dialog must show the fixed address that was saved, with DHCP off and the
		// same address and gateway.
		assertFalse(dhcp.isChecked());
		assertEquals("192.168.7.50", text(ip, R.id.et_ip));
		assertEquals("192.168.7.1", text(ip, R.id.et_gateway));
		// Ticking DHCP and saving goes back to an automatic address, which the next reopen must
		// show as a ticked box.
		dhcp.performClick();
		assertEquals(str(R.string.set_ok), tapForToast(ip.findViewById(R.id.btn_modify_sure)));
		wifi.finish();
		wifi = open(modify, R.id.layout_m_wifi, AcWifiSettings.class);
		wifi.findViewById(R.id.wifi_set_ip).performClick();
		assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.ck_dhcp)).isChecked());
	}

	@Test
	public void wifiAfterAddingTakesANetworkFromTheScan() throws Exception {
		AcMain main = start();
		// With wifi true, addDevice returns the AcWifiSettingNew screen opened after adding.
		// opened keeps its intent so the screen can be built again later.
		AcWifiSettingNew wifi = (AcWifiSettingNew) addDevice(main, "New robot", "ZL1001A", "123456", true);
		Intent opened = lastStarted;
		// The screen reads the device's Wi-Fi on opening and toasts getwifisuccess when the read
		// ends.
		waitBusy();
		assertEquals(str(R.string.getwifisuccess), ShadowToast.getTextOfLatestToast());
		// The name field must match the SSID the client reports for the device.
		assertEquals(client().CameraGetWIFIConfig("ZL1001A").sWifiSSID, text(wifi, R.id.et_name));
		AcScanWifi scan = open(wifi, R.id.btn_wifilist, AcScanWifi.class);
		Intent asked = lastStarted;
		ListView rows = (ListView) scan.findViewById(R.id.list);
		// Row 1 is Guest5G, the second network scanned. A real row view from the adapter is passed
		// as the clicked view.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		assertTrue(scan.isFinishing());
		shadowOf(wifi).receiveResult(asked, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals("Guest5G", text(wifi, R.id.et_SSID));
		type(wifi, R.id.et_pwd, "guestpass5");
		assertEquals(str(R.string.set_ok), tapForToast(wifi.findViewById(R.id.btn_save)));
		assertTrue(wifi.isFinishing());
		// Building a fresh screen from the same intent re-reads the device, so its name field must
		// now show the network that was saved.
		wifi = Robolectric.buildActivity(AcWifiSettingNew.class, opened).setup().get();
		waitBusy();
		assertEquals("Guest5G", text(wifi, R.id.et_name));
	}

	@Test
	public void apPasswordIsChangedAndReadBack() throws Exception {
		AcMain main = start();
		addDevice(main, "Ap robot", "ZL1002B", "bed2024", false);
		AcModifyDevice modify = openModify(main, "Ap robot");
		// The password is read straight from the client before the screen opens, so the test can
		// type it as the old password.
		String old = client().KlGetApPassword("ZL1002B");
		AcModifyPassword ap = open(modify, R.id.layout_m_pass, AcModifyPassword.class);
		assertEquals(str(R.string.set_ok), changeAp(ap, old, "apnew1002x", "apnew1002x"));
		assertTrue(ap.isFinishing());
		ap = open(modify, R.id.layout_m_pass, AcModifyPassword.class);
		// old is no longer the device's password, so using it as the old password is refused.
		assertEquals("原密码错误", changeAp(ap, old, old, old));
		// Changes the password back to the first one, with the new password given as the old one.
		assertEquals(str(R.string.set_ok), changeAp(ap, "apnew1002x", old, old));
	}

	@Test
	public void apPasswordNeedsTheOldOneAndEightToSixteenCharactersTwice() throws Exception {
		AcMain main = start();
		addDevice(main, "Len robot", "ZL1001A", "123456", false);
		AcModifyDevice modify = openModify(main, "Len robot");
		String old = client().KlGetApPassword("ZL1001A");
		AcModifyPassword ap = open(modify, R.id.layout_m_pass, AcModifyPassword.class);
		// Appending one character makes the old password wrong; this check comes before any length
		// check on the new password.
		assertEquals("原密码错误", changeAp(ap, old + "x", "abcdefgh", "abcdefgh"));
		// A confirmation left empty is refused as empty input.
		assertEquals("输入不能为空", changeAp(ap, old, "abcdefgh", ""));
		// Seven characters and seventeen characters are both refused with the same length message.
		// Eight and sixteen are accepted, as the last change shows with a 16-character password.
		assertEquals("密码长度必须大于8位", changeAp(ap, old, "abcdefg", "abcdefg"));
		assertEquals("密码长度必须大于8位", changeAp(ap, old, "abcdefghijklmnopq", "abcdefghijklmnopq"));
		// Both entries are 8 characters but differ in the last one, so they are refused as not
		// matching.
		assertEquals("两次输入的密码不一致", changeAp(ap, old, "abcdefgh", "abcdefgi"));
		// None of the refusals closed the screen or changed the device's password.
		assertFalse(ap.isFinishing());
		assertEquals(old, client().KlGetApPassword("ZL1001A"));
		assertEquals(str(R.string.set_ok), changeAp(ap, old, "abcdefghijklmnop", "abcdefghijklmnop"));
		assertEquals("abcdefghijklmnop", client().KlGetApPassword("ZL1001A"));
	}

	@Test
	public void anOfflineDeviceSaysEachReadFailed() throws Exception {
		AcMain main = start();
		// ZL1003C is off line, so the Wi-Fi read after adding fails, toasts getwififail and closes
		// its screen.
		AcWifiSettingNew after = (AcWifiSettingNew) addDevice(main, "Attic robot", "ZL1003C", "123456", true);
		waitBusy();
		assertEquals(str(R.string.getwififail), ShadowToast.getTextOfLatestToast());
		assertTrue(after.isFinishing());
		AcModifyDevice modify = openModify(main, "Attic robot");
		// Every screen reads from the device on opening, and each one toasts its own failure text.
		// The camera and AP screens also close themselves.
		AcCameraParameters camera = open(modify, R.id.layout_m_camera, AcCameraParameters.class);
		assertEquals(str(R.string.get_parameters_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(camera.isFinishing());
		AcModifyPassword ap = open(modify, R.id.layout_m_pass, AcModifyPassword.class);
		assertEquals(str(R.string.getapfail), ShadowToast.getTextOfLatestToast());
		assertTrue(ap.isFinishing());
		AcWifiSettings wifi = open(modify, R.id.layout_m_wifi, AcWifiSettings.class);
		assertEquals(str(R.string.wifi_get_failre), ShadowToast.getTextOfLatestToast());
	}

	// ---- the phone's part ----

	/** The phone is on Wi-Fi network ssid and its scans find the networks given. */
	static void phoneWifi(String ssid, String... scanned) {
		// Sets the shadow WifiManager's connection to ssid and its scan results to the given
		// networks, in order. It also marks the connectivity manager's Wi-Fi network as connected,
		// so the app sees the phone as on Wi-Fi.
		Context c = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		shadowOf(wm).setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes()).setNetworkId(1).build());
		List<ScanResult> found = new ArrayList<ScanResult>();
		for (String s : scanned) {
			ScanResult r = new ScanResult();
			r.SSID = s;
			// The index is appended after a '0', so the first ten results get distinct BSSIDs
			// whose last part is 00 to 09.
			r.BSSID = "02:00:00:00:00:0" + found.size();
			found.add(r);
		}
		shadowOf(wm).setScanResults(found);
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static AcMain start() throws Exception {
		// The phone is on HomeNet, and its scan finds HomeNet, Guest5G and Cafe-7 in that order.
		// The tests pick scan rows by this order.
		phoneWifi("HomeNet", "HomeNet", "Guest5G", "Cafe-7");
		return Phone.start();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static PlayerClient client() {
		// Returns the app's own client, so the tests can read and check the device state behind
		// the screens.
		return ((AppMain) RuntimeEnvironment.getApplication()).getPlayerclient();
	}

	/** Waits until the latest dialog (the screen's busy dialog) is gone. */
	static void waitBusy() throws Exception {
		// The check looks only at the latest dialog. It passes when no dialog was ever shown, and
		// any dialog still showing keeps it waiting until waitFor gives up.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !d.isShowing();
			}
		});
	}

	/** Taps v and returns the text of the toast it brings. */
	static String tapForToast(View v) throws Exception {
		// The count is taken before the tap, so only a toast raised after it ends the wait. The
		// text returned is that of the latest toast.
		final int shown = ShadowToast.shownToastCount();
		v.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > shown;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	static String changeAp(AcModifyPassword ap, String old, String pass1, String pass2) throws Exception {
		// On this screen et_name takes the old password, et_SSID the new one, and et_pwd its
		// repeat.
		type(ap, R.id.et_name, old);
		type(ap, R.id.et_SSID, pass1);
		type(ap, R.id.et_pwd, pass2);
		return tapForToast(ap.findViewById(R.id.btn_save));
	}

	/**
	 * Index i holds the box for day i+1. This differs from the plan array the client returns,
	 * where index 0 is day7.
	 */
	static final int[] DAYS = { R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7 };

	/** Taps the week boxes (day1..day7) that differ from the wanted state. */
	static void tick(View page, boolean... days) {
		// Taps only the boxes whose state differs from the wanted one, so no box is toggled twice.
		// days must have at least seven values.
		for (int i = 0; i < 7; i++) {
			CheckBox box = (CheckBox) page.findViewById(DAYS[i]);
			if (box.isChecked() != days[i]) {
				box.performClick();
			}
		}
	}

	static void assertTicks(View page, boolean... days) {
		for (int i = 0; i < 7; i++) {
			assertEquals("day" + (i + 1), days[i], ((CheckBox) page.findViewById(DAYS[i])).isChecked());
		}
	}

	/**
	 * Finds the view from an Activity, a Dialog or a View. Any other type of screen fails with a
	 * ClassCastException.
	 */
	static View v(Object screen, int id) {
		return screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
	}

	static String text(Object screen, int id) {
		return ((TextView) v(screen, id)).getText().toString();
	}

	/** Taps the row or button rowId of from and returns the screen it opens, once its read is done. */
	static <T extends Activity> T open(Activity from, int rowId, Class<T> cls) throws Exception {
		// The screen is built from the intent the tap started, and the method returns only after
		// the screen's busy dialog has closed.
		from.findViewById(rowId).performClick();
		T screen = next(from, cls);
		waitBusy();
		return screen;
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Checks up to 200 times with Phone.settle(50) between checks, then checks once more and
		// fails the test with "timed out".
		for (int i = 0; i < 200 && !done.call(); i++) {
			Phone.settle(50);
		}
		assertTrue("timed out", done.call());
	}

	static void menu(AcMain main, int position) throws Exception {
		ListView menu = (ListView) main.findViewById(R.id.list);
		// The adapter's view for that position is passed as the clicked view, and position doubles
		// as the row id.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		Phone.settle(200);
	}

	/**
	 * Set by each call to next, and read by the tests right after open to keep the intent that
	 * started a screen.
	 */
	static Intent lastStarted;

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so each started screen is built
		// only once. The asserts fail the test if nothing was started or if another class was
		// started.
		Intent it = lastStarted = shadowOf(from).getNextStartedActivity();
		assertNotNull(it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	static void type(Object screen, int id, String text) {
		((EditText) v(screen, id)).setText(text);
	}

	/** Adds a device through the device list's add dialog; returns the screen after adding when wifi. */
	static Activity addDevice(AcMain main, String name, String id, String pwd, boolean wifi) throws Exception {
		// Menu entry 1 shows the device list page, whose first button opens the add dialog.
		menu(main, 1);
		View page = Phone.shownPage(main).getView();
		page.findViewById(R.id.menu_btn1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_dialog_add_p2p).performClick();
		AcAddP2PDevice add = next(main, AcAddP2PDevice.class);
		// With no device yet the LAN search opens over it; the user goes back from it.
		Intent search = shadowOf(add).peekNextStartedActivity();
		if (search != null && search.getComponent().getClassName().equals(AcSearchDevice.class.getName())) {
			shadowOf(add).getNextStartedActivity();
		}
		type(add, R.id.et_user_alias, name);
		type(add, R.id.et_umid, id);
		type(add, R.id.et_user_name, "admin");
		type(add, R.id.et_user_password, pwd);
		// The dialog showing before the tap is kept, so the wait ends only on a new AlertDialog:
		// the one shown when adding finishes.
		final Dialog before = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.btn_add_device).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != before && d instanceof AlertDialog && d.isShowing();
			}
		});
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		if (!wifi) {
			// The positive button ends without the Wi-Fi step, and the method returns null.
			done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			return null;
		}
		// The negative button leads to the Wi-Fi screen, which is started after a short settle.
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.settle(100);
		return next(add, AcWifiSettingNew.class);
	}

	/** The device list's row arrow of the named device opens AcModifyDevice. */
	static AcModifyDevice openModify(AcMain main, String name) throws Exception {
		// Moving to entry 0 and then back to 1 shows the device list page again, so its rows
		// include devices added since it was last shown.
		menu(main, 0);
		menu(main, 1);
		ListView list = (ListView) Phone.shownPage(main).getView().findViewById(R.id.lvLive);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are built straight from the adapter, and the first row whose caption equals
			// name is used. If no row matches, an AssertionError names the device.
			View row = adapter.getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tvCaption)).getText().toString())) {
				row.findViewById(R.id.imgArrow).performClick();
				return next(main, AcModifyDevice.class);
			}
		}
		throw new AssertionError("no row " + name);
	}
}

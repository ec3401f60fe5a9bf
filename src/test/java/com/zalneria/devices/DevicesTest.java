/*
 * Drives the device-management screens under Robolectric: it starts the real app with Phone.start
 * and reaches the device list through the main menu. Each test seeds a tree with PlayerClient
 * calls and loads it into AppMain's node list with reload. It then taps rows, menus and child
 * screens, and checks toasts, views and the stored tree. Child activities are built by hand from
 * the intent their caller started, and answer hands results back. The SDK and the list's
 * AsyncTasks work off the main thread, so tasks and waitFor poll until the expected state appears;
 * start(true) logs in anew to prove changes were saved.
 */
package com.zalneria.devices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import com.Player.Core.PlayerClient;
import com.Player.Source.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalneria.*;
import com.zalneria.entity.PlayNode;
import com.zalneria.fragment.*;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.main.*;
import com.zijunlin.Zxing.Demo.AcCode;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import java.util.stream.*;

/** The device list and its add, search, scan, edit and delete screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	/**
	 * JUnit makes a new instance of the class for each test, so every test gets its own rule
	 * object.
	 */
	@Rule
	public Phone.DataFolder data = new Phone.DataFolder();

	/**
	 * Replaced by each start call, so a fragment taken before a restart belongs to the old
	 * activity.
	 */
	AcMain main;
	AppMain app;

	/** again: as after the process died: the new login reads the saved tree. */
	void start(boolean again) throws Exception {
		app = (AppMain) RuntimeEnvironment.getApplication();
		if (again) {
			// Drops the client's login and empties the user and node list, so the next Phone.start
			// reads the tree again instead of reusing what is in memory.
			app.getPlayerclient().RealseClient();
			app.setUserInfo(null);
			app.setNodeList(new ArrayList<PlayNode>());
		}
		main = Phone.start();
		if (!again) {
			// each test makes its own tree
			for (TFileListNode n : pc().CLTGetNodeList()) {
				pc().CLTDeleteNode(n.dwNodeId);
			}
			reload();
		}
	}

	PlayerClient pc() {
		return app.getPlayerclient();
	}

	/** Adds a device of devices.txt, with its login, through the SDK. */
	void dev(int parent, String name, String umid) {
		// Triples of UMID, user and password; umid must be one of them.
		List<String> login = Arrays.asList("ZL1001A", "admin", "123456", "ZL1002B", "admin", "bed2024", "ZL2001R",
				"root", "rec2001", "ZL1003C", "admin", "123456");
		// The user and password sit right after the UMID: "ZL2001R" is at index 6, so 7 and 8 give
		// "root" and "rec2001".
		int i = login.indexOf(umid);
		pc().CLTAddP2PDevice(parent, name, umid, 0, login.get(i + 1), login.get(i + 2), 1);
	}

	void reload() {
		// Adding through the SDK does not change the app's node list; tests call this after
		// seeding so node() and the list screens see the new nodes.
		CommonData.GetDataFromServer(pc(), app);
	}

	PlayNode node(String name) {
		// First node with that exact name, or null; tests use the null to prove a deletion.
		return app.getNodeList().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
	}

	Fragment page(int entry) throws Exception {
		ListView menu = (ListView) main.findViewById(R.id.list);
		// Clicks the menu entry through a view built by its adapter; list() uses entry 1, and the
		// shown fragment is read after the tasks the click starts have run.
		menu.performItemClick(menu.getAdapter().getView(entry, null, menu), entry, entry);
		Phone.settle(100);
		tasks();
		return Phone.shownPage(main);
	}

	FgListManager list() throws Exception {
		return (FgListManager) page(1);
	}

	/** Back on AcMain from another screen: it resumes and reads the list again. */
	void resumeMain() throws Exception {
		// getDeclaredMethod finds only a method AcMain declares itself, and setAccessible lets the
		// test call it although it is not public; it runs on the same activity instead of a full
		// lifecycle pass.
		Method resume = AcMain.class.getDeclaredMethod("onResume");
		resume.setAccessible(true);
		resume.invoke(main);
		tasks();
	}

	View v(Fragment page, int id) {
		return page.getView().findViewById(id);
	}

	int pos(FgListManager fg, String name) {
		// Index of the first row with that name in the fragment's nodeList, or -1; the list shows
		// nodeList in order, so this is also the adapter position.
		return fg.nodeList.stream().map(PlayNode::getName).collect(Collectors.toList()).indexOf(name);
	}

	View row(FgListManager fg, String name) {
		// A fresh view from the adapter on each call, so it shows the current state; tests call
		// row again after a click instead of keeping an old view.
		return fg.deviceManagerAdapter.getView(pos(fg, name), null, (ListView) v(fg, R.id.lvLive));
	}

	void tap(FgListManager fg, String name) throws Exception {
		int i = pos(fg, name);
		((ListView) v(fg, R.id.lvLive)).performItemClick(row(fg, name), i, i);
		tasks();
	}

	String caption(View row) {
		return ((TextView) row.findViewById(R.id.tvCaption)).getText().toString();
	}

	int icon(View row) {
		// The drawable resource the row's camera image background was created from, as Robolectric
		// records it.
		return shadowOf(row.findViewById(R.id.imgCamera).getBackground()).getCreatedFromResId();
	}

	/** The list's add button, then one of its sheet. */
	void addMenu(FgListManager fg, int button) {
		// The add button opens a sheet dialog; the chosen button both acts and closes it, which
		// the last assert checks.
		v(fg, R.id.menu_btn1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(button).performClick();
		assertFalse(d.isShowing());
	}

	Intent next(Activity from, Class<?> cls) {
		// Takes the next start off the activity's queue and fails if it is for another class.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	<T extends Activity> T open(Activity from, Class<T> cls) {
		// setup runs create, start and resume, so the screen is shown and its views are filled.
		return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
	}

	IntentForResult forResult(Activity a, Class<?> cls) {
		// Takes the start from the for-result queue; next then checks its class and takes it from
		// the plain started queue too, so a later next call sees only newer starts.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		next(a, cls);
		return r;
	}

	/**
	 * A step run on a child screen; it may throw so tests can call the waiting helpers inside it.
	 */
	interface Act<T> {
		void on(T screen) throws Exception;
	}

	/** Runs a screen started for a result and hands the result back. */
	<T extends Activity> void answer(Activity caller, Class<T> cls, Act<T> act) throws Exception {
		// The calling activity is set on the child's shadow so its result belongs to the caller;
		// once the child finishes, receiveResult delivers its code and intent to the caller's
		// onActivityResult.
		IntentForResult r = forResult(caller, cls);
		T screen = Robolectric.buildActivity(cls, r.intent).setup().get();
		shadowOf(screen).setCallingActivity(new ComponentName(caller, caller.getClass()));
		act.on(screen);
		waitFor(() -> screen.isFinishing());
		shadowOf(caller).receiveResult(r.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * ids and texts pair by index, so texts must be at least as long as ids.
	 */
	void fill(Activity a, int[] ids, String... texts) {
		for (int k = 0; k < ids.length; k++) {
			set(a, ids[k], texts[k]);
		}
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		Phone.settle(50);
	}

	AlertDialog addP2P(AcAddP2PDevice p2p, String name, String umid, String user, String pwd) throws Exception {
		fill(p2p, new int[] { R.id.et_user_alias, R.id.et_umid, R.id.et_user_name, R.id.et_user_password }, name, umid, user, pwd);
		// The latest alert dialog from before the tap is kept, so the wait tells the success
		// dialog apart from an older one; the dialog is returned so a test can press its buttons.
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(p2p, R.id.btn_add_device);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		said(R.string.add_success);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the list's AsyncTasks: the serial executor runs this after them. */
	void tasks() throws Exception {
		// SERIAL_EXECUTOR runs one task at a time in the order given, so this marker runs only
		// after the AsyncTasks queued on it before; a short settle then lets their results reach
		// the main thread.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		Phone.settle(20);
	}

	void waitFor(Callable<Boolean> done) throws Exception {
		// At most 400 rounds of 25 ms, about 10 s; the final assert turns a timeout into a
		// failure.
		for (int i = 0; i < 400 && !done.call(); i++) {
			Phone.settle(25);
		}
		assertTrue(done.call());
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	void said(int text) {
		// Compares with the latest toast only, so the expected toast must be the last one shown.
		assertEquals(main.getString(text), toast());
	}

	@Test
	public void listShowsTheSavedTreeAndPlays() throws Exception {
		start(false);
		// Folder DvF holds Dvcam; Dvrec and Dvoff are at the top, and start(true) makes the list
		// show what was saved.
		dev(pc().CLTAddDirectory(0, "DvF"), "Dvcam", "ZL1001A");
		dev(0, "Dvrec", "ZL2001R");
		dev(0, "Dvoff", "ZL1003C");
		start(true);
		FgListManager fg = list();
		// A folder's caption carries its child count in parentheses: one device gives "DvF(1)".
		assertEquals("DvF(1)", caption(row(fg, "DvF")));
		assertEquals(R.drawable.dvr_online, icon(row(fg, "Dvrec")));
		assertEquals(R.drawable.camera_offline, icon(row(fg, "Dvoff")));
		// Tapping a folder expands it; its child row is indented by 30 px and shows the PTZ mark.
		tap(fg, "DvF");
		View cam = row(fg, "Dvcam");
		assertEquals(30, cam.getPaddingLeft());
		assertEquals(View.VISIBLE, cam.findViewById(R.id.img_is_ptz).getVisibility());
		// An off-line device gives a toast instead of playing, while the on-line camera opens
		// FgPlay.
		tap(fg, "Dvoff");
		said(R.string.camera_offline);
		tap(fg, "Dvcam");
		assertTrue(Phone.shownPage(main) instanceof FgPlay);
	}

	@Test
	public void longPressSelectsToPlayAndStarMarksFavourite() throws Exception {
		start(false);
		dev(0, "Dvcam", "ZL1001A");
		dev(0, "Dvbed", "ZL1002B");
		reload();
		FgListManager fg = list();
		ListView lv = (ListView) v(fg, R.id.lvLive);
		View bar = v(fg, R.id.show_selecter_layout);
		// Two rounds, cancel then sure: each hides the bar again and leaves isSelectToPlay clear,
		// and after sure FgPlay holds Dvbed.
		for (int button : new int[] { R.id.btn_cancel, R.id.btn_sure }) {
			// The long press is consumed and shows the selection bar and every row's checkbox.
			assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, row(fg, "Dvcam"), 0, 0));
			assertEquals(View.VISIBLE, bar.getVisibility());
			View box = row(fg, "Dvbed").findViewById(R.id.ck_choose);
			assertEquals(View.VISIBLE, box.getVisibility());
			box.performClick();
			assertTrue(((CheckBox) row(fg, "Dvbed").findViewById(R.id.ck_choose)).isChecked());
			v(fg, button).performClick();
			Phone.settle(200);
			assertEquals(View.GONE, bar.getVisibility());
			assertFalse(node("Dvbed").isSelectToPlay);
		}
		// playNode is private, so it is read by reflection from the shown FgPlay.
		Field played = FgPlay.class.getDeclaredField("playNode");
		played.setAccessible(true);
		assertEquals("Dvbed", ((PlayNode) played.get(Phone.shownPage(main))).getName());

		fg = list();
		// The star stores the UMID as a key in FgFavorite's preferences file; page 2 then lists
		// that one device.
		row(fg, "Dvcam").findViewById(R.id.ck_favorite).performClick();
		assertTrue(main.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).contains("ZL1001A"));
		assertTrue(((CheckBox) row(fg, "Dvcam").findViewById(R.id.ck_favorite)).isChecked());
		assertEquals(1, ((ListView) v(page(2), R.id.lvLive)).getAdapter().getCount());
	}

	@Test
	public void addP2PDeviceInAFolderWithStreamAndChannels() throws Exception {
		start(false);
		pc().CLTAddDirectory(0, "DvF");
		reload();
		FgListManager fg = list();
		tap(fg, "DvF");
		// Cancel on the sheet closes it and starts no screen, which the next assert checks.
		addMenu(fg, R.id.add_dialog_cancle);
		assertNull(shadowOf(main).getNextStartedActivity());
		addMenu(fg, R.id.add_dialog_add_p2p);
		AcAddP2PDevice p2p = open(main, AcAddP2PDevice.class);
		// With no device yet the add screen first starts the LAN search for a result; taking it
		// here keeps the later next calls aligned.
		forResult(p2p, AcSearchDevice.class); // no device yet: the LAN search first
		click(p2p, R.id.et_stream);
		// Choosing ck_main writes the maintype text back, and the saved node's streamtype is 0.
		answer(p2p, AcStreamSelect.class, s -> s.findViewById(R.id.ck_main).performClick());
		assertEquals(p2p.getString(R.string.maintype), text(p2p, R.id.et_stream));
		click(p2p, R.id.ck_channels);
		((Spinner) p2p.findViewById(R.id.sp_channels)).setSelection(1);
		Phone.settle(100);
		assertEquals("4", text(p2p, R.id.et_channels));
		AlertDialog ok = addP2P(p2p, "Dvrec", "ZL2001R", "root", "rec2001");
		assertEquals(0, pc().QueryDevNodeInfo(node("Dvrec").node).streamtype);
		// The negative button opens the Wi-Fi setup for the new device, and the positive one
		// closes the add screen.
		ok.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.settle(50);
		Intent wifi = next(p2p, AcWifiSettingNew.class);
		assertTrue(((PlayNode) wifi.getSerializableExtra("currentId")).getDeviceId().startsWith("ZL2001R"));
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle(50);
		assertTrue(p2p.isFinishing());

		start(true);
		// The device tapped open before the add, DvF, becomes the new device's parent.
		assertEquals(node("DvF").node.dwNodeId, node("Dvrec").node.dwParentNodeId);
		assertEquals(4, node("Dvrec").getChildrenCount());
	}

	@Test
	public void addDirectDeviceAtTheTop() throws Exception {
		start(false);
		FgListManager fg = list();
		addMenu(fg, R.id.add_dialog_add_dirctor);
		AcAddDirectDevice direct = open(main, AcAddDirectDevice.class);
		fill(direct, new int[] { R.id.et_user_alias, R.id.et_ip_address, R.id.et_port, R.id.et_user_name, R.id.et_user_password },
				"Dvbed", "127.0.0.32", "34567", "admin", "bed2024");
		click(direct, R.id.btn_add_device);
		waitFor(() -> direct.isFinishing());
		said(R.string.add_success);
		PlayNode bed = node("Dvbed");
		assertEquals(0, bed.node.dwParentNodeId);
		assertEquals("ZL1002B", bed.getDeviceId());

		start(true);
		assertTrue(node("Dvbed").isOnline());
	}

	@Test
	public void addAndRenameAFolder() throws Exception {
		start(false);
		FgListManager fg = list();
		addMenu(fg, R.id.add_dialog_add_dir);
		AcAddDir dir = open(main, AcAddDir.class);
		set(dir, R.id.et_user_alias, "");
		click(dir, R.id.btn_save);
		said(R.string.input_not_empty_directory);
		set(dir, R.id.et_user_alias, "DvF");
		click(dir, R.id.btn_save);
		waitFor(() -> dir.isFinishing());
		// fg is kept from before, since resumeMain reloads the same fragment.
		resumeMain();
		assertEquals("DvF(0)", caption(row(fg, "DvF")));

		// The arrow opens the edit screen, whose name row opens AcAddDir filled with the current
		// name.
		row(fg, "DvF").findViewById(R.id.imgArrow).performClick();
		AcModifyDevice md = open(main, AcModifyDevice.class);
		click(md, R.id.layout_m_name);
		AcAddDir ren = open(md, AcAddDir.class);
		assertEquals("DvF", text(ren, R.id.et_user_alias));
		set(ren, R.id.et_user_alias, "DvHall");
		click(ren, R.id.btn_save);
		waitFor(() -> ren.isFinishing());
		said(R.string.modify_success);

		start(true);
		fg = list();
		assertEquals("DvHall(0)", caption(row(fg, "DvHall")));
		// After the restart only the new name is in the list.
		assertEquals(-1, pos(fg, "DvF"));
	}

	/** Taps a device of the LAN search (3 on line in devices.txt). */
	void pick(AcSearchDevice s, String umid) throws Exception {
		ListView lv = (ListView) s.findViewById(R.id.lvLive);
		// Waits for the search to find all three devices, then clicks each entry whose pDevId
		// matches; with no match nothing is clicked.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			if (((TDevNodeInfor) lv.getAdapter().getItem(i)).pDevId.equals(umid)) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			}
		}
	}

	@Test
	public void lanSearchFillsIdOrOpensAddScreen() throws Exception {
		start(false);
		FgListManager fg = list();
		addMenu(fg, R.id.add_dialog_add_p2p);
		AcAddP2PDevice p2p = open(main, AcAddP2PDevice.class);
		// Picking from a search started by the add screen returns the UMID into its field.
		answer(p2p, AcSearchDevice.class, s -> pick(s, "ZL1002B"));
		assertEquals("ZL1002B", text(p2p, R.id.et_umid));
		addP2P(p2p, "Dvbed", "ZL1002B", "admin", "bed2024");

		addMenu(fg, R.id.add_search_local_device);
		AcSearchDevice search = open(main, AcSearchDevice.class);
		click(search, R.id.btn_refresh);
		pick(search, "ZL2001R");
		// Picking from a search opened from the sheet starts the add screen directly; the
		// recorder's channel spinner has 2 entries.
		AcAddP2PDevice p2p2 = open(search, AcAddP2PDevice.class);
		assertEquals(2, ((Spinner) p2p2.findViewById(R.id.sp_channels)).getAdapter().getCount());
		// more channels than the recorder has
		mistakes(p2p2, new int[] { R.id.et_user_name, R.id.et_channels }, new String[][] { { "root", "8" } },
				new int[] { R.string.over_maxchannel });
		set(p2p2, R.id.et_channels, "4");
		assertEquals("ZL2001R", text(p2p2, R.id.et_umid));
		addP2P(p2p2, "Dvrec", "ZL2001R", "root", "rec2001");
	}

	/** AcCode's camera shows a blank frame, then a QR code of text. */
	void scan(AcCode code, String text) throws Exception {
		// camera is private; its preview callback is driven through Robolectric's shadow.
		Field f = AcCode.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(code);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Full-size luma plus half-size chroma: a 640x480 preview gives 640*480*3/2 = 460800
		// bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// All white, with no code in it, so the screen must stay open.
		Arrays.fill(frame, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		Phone.settle(150);
		assertFalse(code.isFinishing());
		int side = Math.min(size.width, size.height);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Writes the code into the top-left square of the luma plane, dark modules as 0;
				// rows are size.width apart, so x 3, y 2 of a 640-wide frame is index 1283.
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		Phone.settle(50);
		// A decoded code closes the screen.
		assertTrue(code.isFinishing());
	}

	@Test
	public void qrCodeFillsIdOrOpensAddScreen() throws Exception {
		start(false);
		addMenu(list(), R.id.add_erweima);
		AcCode code = open(main, AcCode.class);
		// From the sheet, a scanned UMID opens the add screen with the UMID filled in.
		scan(code, "ZL1001A");
		AcAddP2PDevice p2p = open(code, AcAddP2PDevice.class);
		assertEquals("ZL1001A", text(p2p, R.id.et_umid));
		forResult(p2p, AcSearchDevice.class);
		click(p2p, R.id.erweima);
		// From the add screen's button, the scan returns the UMID as a result into the same field.
		answer(p2p, AcCode.class, c -> scan(c, "ZL1002B"));
		assertEquals("ZL1002B", text(p2p, R.id.et_umid));
		addP2P(p2p, "Dvbed", "ZL1002B", "admin", "bed2024");
		assertTrue(node("Dvbed").isOnline());
	}

	@Test
	public void editScreenOpensRowsArmsRenamesDeletes() throws Exception {
		start(false);
		dev(0, "Dvcam", "ZL1001A");
		reload();
		FgListManager fg = list();
		row(fg, "Dvcam").findViewById(R.id.imgArrow).performClick();
		AcModifyDevice md = open(main, AcModifyDevice.class);
		// info is static and filled for the shown device off the main thread, so the rows are used
		// only once it holds ZL1001A.
		waitFor(() -> AcModifyDevice.info != null && "ZL1001A".equals(AcModifyDevice.info.pDevId));
		int camId = node("Dvcam").node.dwNodeId;
		int[] rows = { R.id.layout_m_wifi, R.id.layout_m_camera, R.id.layout_m_pass, R.id.layout_m_remote };
		Class<?>[] screens = { AcWifiSettings.class, AcCameraParameters.class, AcModifyPassword.class, AcRemoteSearch.class };
		// Each screen gets currentId with its own type: the node id, the UMID, the PlayNode, and
		// the UMID again.
		Object[] extras = { camId, "ZL1001A", node("Dvcam"), "ZL1001A" };
		for (int i = 0; i < rows.length; i++) {
			click(md, rows[i]);
			assertEquals(extras[i], next(md, screens[i]).getExtras().get("currentId"));
		}
		// Two rounds, so arming and disarming are both checked against the node's isDefence.
		for (int k = 0; k < 2; k++) {
			boolean was = node("Dvcam").isDefence();
			click(md, R.id.layout_m_defence_settings);
			String now = md.getString(was ? R.string.device_disarming : R.string.device_arming);
			waitFor(() -> now.equals(text(md, R.id.show_alarm)) && node("Dvcam").isDefence() != was);
			said(R.string.set_ok);
		}

		click(md, R.id.layout_m_name);
		// The name row opens the P2P add screen filled for editing.
		AcAddP2PDevice ed = open(md, AcAddP2PDevice.class);
		assertEquals("Dvcam", text(ed, R.id.et_user_alias));
		set(ed, R.id.et_user_alias, "Dvhall");
		click(ed, R.id.btn_add_device);
		waitFor(() -> ed.isFinishing());
		said(R.string.modify_success);
		assertNotNull(node("Dvhall"));

		click(md, R.id.device_delete);
		// Confirms the delete dialog with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> md.isFinishing());
		said(R.string.delete_success);
		resumeMain();
		assertEquals(-1, pos(fg, "Dvhall"));

		start(true);
		// After the restart no node has that UMID.
		assertNull(CommonData.getNodeByID(app.getNodeList(), "ZL1001A"));
	}

	@Test
	public void treeNestsCollapsesNestedAndFindsParent() throws Exception {
		start(false);
		int fid = pc().CLTAddDirectory(0, "DvF");
		int gid = pc().CLTAddDirectory(fid, "DvG");
		dev(gid, "Dvcam", "ZL1001A");
		dev(fid, "Dvrec", "ZL2001R");
		reload();
		// A route joins the names from the top down with "###".
		assertEquals("DvF###DvG###Dvcam", node("Dvcam").getRoute());
		assertEquals(5, app.getAllChildNodeList().size());
		// Channel nodes take the UMID with "_" and the channel number as their id, and the name
		// with " CH" and that number.
		assertEquals("Dvrec CH2", CommonData.getNodeByID(app.getNodeList(), "ZL2001R_2").getName());

		FgListManager fg = list();
		tap(fg, "DvF");
		tap(fg, "DvG");
		tap(fg, "Dvrec");
		assertEquals(8, fg.nodeList.size());
		// Tapping the top folder collapses everything under it; a second tap brings back the
		// nested folders opened before.
		tap(fg, "DvF");
		assertEquals(1, fg.nodeList.size());
		tap(fg, "DvF");
		assertEquals(8, fg.nodeList.size());
		assertEquals("Dvcam", fg.nodeList.get(pos(fg, "DvG") + 1).getName());
		assertEquals("Dvrec CH1", fg.nodeList.get(pos(fg, "Dvrec") + 1).getName());
		// back from another page the list shows the top level, and a tap opens the folder
		page(2);
		fg = list();
		assertEquals(1, fg.nodeList.size());
		tap(fg, "DvF");
		assertEquals(8, fg.nodeList.size());

		// the recorder, tapped last, gives its folder as the add menu's parent
		addMenu(fg, R.id.add_dialog_add_dir);
		AcAddDir dir = open(main, AcAddDir.class);
		set(dir, R.id.et_user_alias, "DvK");
		click(dir, R.id.btn_save);
		waitFor(() -> dir.isFinishing());
		// The new folder lands under DvF, one level below the top.
		assertEquals(fid, node("DvK").node.dwParentNodeId);
		assertEquals(1, node("DvK").getLevel());
	}

	void mistakes(Activity a, int[] fields, String[][] forms, int[] says) throws Exception {
		for (int i = 0; i < forms.length; i++) {
			// Resetting first makes a missing toast read as null, not as the toast of an earlier
			// round.
			ShadowToast.reset();
			// forms[i] fills fields in order and says[i] is the toast expected for it.
			fill(a, fields, forms[i]);
			click(a, R.id.btn_add_device);
			assertEquals(main.getString(says[i]), toast());
		}
	}

	@Test
	public void eachMistakeGivesItsToast() throws Exception {
		start(false);
		dev(0, "Dvcam", "ZL1001A");
		dev(0, "Dvoff", "ZL1003C");
		reload();
		FgListManager fg = list();
		addMenu(fg, R.id.add_dialog_add_p2p);
		AcAddP2PDevice p2p = open(main, AcAddP2PDevice.class);
		// Each row breaks one field: empty name, empty UMID, empty user, channels 0.
		mistakes(p2p, new int[] { R.id.et_user_alias, R.id.et_umid, R.id.et_user_name, R.id.et_channels },
				new String[][] { { "", "X1", "u", "1" }, { "n", "", "u", "1" }, { "n", "X1", "", "1" }, { "n", "X1", "u", "0" } },
				new int[] { R.string.input_not_empty, R.string.input_not_empty, R.string.enter_user_name,
						R.string.over_maxchannel });
		set(p2p, R.id.et_channels, "1");
		set(p2p, R.id.et_umid, "ZL1001A"); // already in the list
		// A UMID already in the list fails only after the SDK answers, so the toast is waited for.
		click(p2p, R.id.btn_add_device);
		waitFor(() -> main.getString(R.string.add_failed).equals(toast()));

		addMenu(fg, R.id.add_dialog_add_dirctor);
		AcAddDirectDevice direct = open(main, AcAddDirectDevice.class);
		// For a direct device: empty address, empty port, channels 0, and empty channels.
		mistakes(direct, new int[] { R.id.et_user_alias, R.id.et_user_name, R.id.et_ip_address, R.id.et_port, R.id.et_channels },
				new String[][] { { "n", "u", "", "80", "1" }, { "n", "u", "1.2.3.4", "", "1" }, { "n", "u", "1.2.3.4", "80", "0" },
						{ "n", "u", "1.2.3.4", "80", "" } },
				new int[] { R.string.input_not_empty, R.string.input_not_empty, R.string.over_maxchannel, R.string.input_not_empty });

		row(fg, "Dvoff").findViewById(R.id.imgArrow).performClick();
		AcModifyDevice md = open(main, AcModifyDevice.class);
		// Arming an off-line device answers with set_fail.
		click(md, R.id.layout_m_defence_settings);
		waitFor(() -> md.getString(R.string.set_fail).equals(toast()));
	}
}

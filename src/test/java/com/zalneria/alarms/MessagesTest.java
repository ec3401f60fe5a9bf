package com.zalneria.alarms;

import static com.zalneria.alarms.ServicesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.*;

import com.Player.Core.PlayerClient;
import com.zalneria.Phone;
import com.zalneria.R;
import com.zalneria.entity.*;
import com.zalneria.fragment.*;
import com.zalneria.kaili.utils.*;
import com.zalneria.main.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

/** The message centre, the alarm page and the system message page. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Rule
	public Phone.DataFolder data = new Phone.DataFolder();

	@After
	public void after() {
		// Runs after every test, failed ones too.
		disarm(app());
	}

	static void menu(AcMain main, int entry) throws Exception {
		((ListView) main.findViewById(R.id.list)).performItemClick(null, entry, entry);
		Phone.settle(100);
	}

	/** Opens the message centre from the More page and waits for its search. */
	static FgAlertEvent openMessageCentre(AcMain main) throws Exception {
		final AppMain app = app();
		menu(main, 7);
		Phone.shownPage(main).getView().findViewById(R.id.rl_image).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(FgAlertEvent.class.getName(), it.getComponent().getClassName());
		// The search replaces the list object, so a new reference marks it as done. A search that
		// only changed the old list in place would not end this wait.
		final ArrayList<MessageInfo> before = app.getMsgList();
		FgAlertEvent centre = Robolectric.buildActivity(FgAlertEvent.class, it).setup().get();
		assertTrue(waitFor(() -> app.getMsgList() != before, 5000));
		return centre;
	}

	static int indexOf(List<MessageInfo> list, String alarmId) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getAlarmId().equals(alarmId)) {
				return i;
			}
		}
		return -1;
	}

	static List<MessageInfo> alarms(PlayerClient pc) {
		// Only DEV's alarms count, so alarms of other devices do not change the numbers.
		List<MessageInfo> list = CommonData.getAllAlarmList(null, pc, "");
		list.removeIf(m -> !DEV.equals(m.getId()));
		return list;
	}

	static String badge(Activity a, int id) {
		TextView tv = (TextView) a.findViewById(id);
		// A hidden badge reads as "".
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	@Test
	public void messageCentreListsEachTabWithItsUnreadBadgeAndDeletesAlarms() throws Exception {
		AcMain main = Phone.start();
		final AppMain app = app();
		final PlayerClient pc = app.getPlayerclient();
		hallRobot(app);
		// alarms of earlier tests may still be there: the wait is for two new ones
		final int had = alarms(pc).size();
		new SetAlarmPushThread(app, pc, DEV, Utils.getImsi(app), new Handler()).start();
		// had + 1: at least two new alarms.
		assertTrue(waitFor(() -> alarms(pc).size() > had + 1, 12000));
		disarm(app);
		FgAlertEvent centre = openMessageCentre(main);
		ListView list = (ListView) centre.findViewById(R.id.lvLive);
		assertEquals(app.getMsgList().size(), list.getAdapter().getCount());
		// The adapter holds the app's own objects, not copies.
		assertSame(app.getMsgList().get(1), list.getAdapter().getItem(1));
		int alarmCount = app.getAlarmList().size();
		// Before anything is read, each badge equals the size of its list.
		assertEquals(String.valueOf(app.getMsgList().size()), badge(centre, R.id.tv_system));
		assertEquals(String.valueOf(alarmCount), badge(centre, R.id.tv_alarm));
		TextView title = (TextView) centre.findViewById(R.id.title_name);
		centre.findViewById(R.id.rb_alarm).performClick();
		assertEquals(centre.getString(R.string.event_alarm), title.getText().toString());
		// The tabs act as a pair: checking the alarm tab unchecks the system tab.
		assertFalse(((CheckBox) centre.findViewById(R.id.rb_system)).isChecked());
		assertEquals(alarmCount, list.getAdapter().getCount());
		assertSame(app.getAlarmList().get(0), list.getAdapter().getItem(0));
		centre.finish();
		// an alarm read on the alarm page counts no more
		menu(main, 5);
		((ListView) Phone.shownPage(main).getView().findViewById(R.id.lvLive)).performItemClick(null, 0, 0);
		centre = openMessageCentre(main);
		// One alarm read makes the badge one lower.
		assertEquals(String.valueOf(alarmCount - 1), badge(centre, R.id.tv_alarm));
		// the alarm tab's delete button, after a confirm, deletes them all
		centre.findViewById(R.id.rb_alarm).performClick();
		centre.findViewById(R.id.menu_btn1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final ListView shown = (ListView) centre.findViewById(R.id.lvLive);
		// The delete finishes after the click returns, both in the list shown and for the player
		// client.
		assertTrue(waitFor(() -> shown.getAdapter().getCount() == 0 && alarms(pc).isEmpty(), 3000));
		centre.findViewById(R.id.rb_system).performClick();
		// Deleting alarms leaves the system messages.
		assertEquals(app.getMsgList().size(), shown.getAdapter().getCount());
	}

	@Test
	public void alarmPageMarksReadPlaysAndDeletesAlarms() throws Exception {
		final AcMain main = Phone.start();
		final AppMain app = app();
		final PlayerClient pc = app.getPlayerclient();
		hallRobot(app);
		final int had = alarms(pc).size();
		new SetAlarmPushThread(app, pc, DEV, Utils.getImsi(app), new Handler()).start();
		// A single new alarm is enough here.
		assertTrue(waitFor(() -> alarms(pc).size() > had, 12000));
		disarm(app);
		final String id = alarms(pc).get(0).getAlarmId();
		// Opening the centre fills the app's alarm list.
		openMessageCentre(main).finish();
		menu(main, 5);
		ListView list = (ListView) Phone.shownPage(main).getView().findViewById(R.id.lvLive);
		assertEquals(app.getAlarmList().size(), list.getAdapter().getCount());
		int pos = indexOf(app.getAlarmList(), id);
		assertTrue(app.getAlarmList().get(pos).isNew());
		// Clicking a row marks that alarm as read.
		list.performItemClick(null, pos, pos);
		assertFalse(app.getAlarmList().get(pos).isNew());
		// its play icon plays the alarm's device on the live page
		list.getAdapter().getView(pos, null, list).findViewById(R.id.item_play).performClick();
		Phone.settle(100);
		FgPlay play = (FgPlay) Phone.shownPage(main);
		assertEquals(DEV, ((PlayNode) field(play, "playNode")).getDeviceId());
		// the read flag is kept in AlarmList.xml when the centre fetches the alarms again
		openMessageCentre(main).finish();
		assertFalse(app.getAlarmList().get(indexOf(app.getAlarmList(), id)).isNew());
		menu(main, 5);
		final FgAlarmEvent page = (FgAlarmEvent) Phone.shownPage(main);
		list = (ListView) page.getView().findViewById(R.id.lvLive);
		pos = indexOf(app.getAlarmList(), id);
		// The listener is called directly, with no row view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final String ok = main.getString(R.string.delete_success);
		assertTrue(waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals(-1, indexOf(app.getAlarmList(), id));
		// Gone from both the app's list and the player client.
		assertEquals(-1, indexOf(alarms(pc), id));
		// deleting all, from the page's button
		page.getView().findViewById(R.id.menu_btn1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> app.getAlarmList().isEmpty() && alarms(pc).isEmpty(), 3000));
	}

	@Test
	public void systemEventPageListsTheAppsMessages() throws Exception {
		AcMain main = Phone.start();
		AppMain app = app();
		openMessageCentre(main).finish();
		// Built without an intent; it shows the app's message list.
		FgSystemEvent page = Robolectric.buildActivity(FgSystemEvent.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.lvLive);
		assertEquals(app.getMsgList().size(), list.getAdapter().getCount());
		TextView text = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_message);
		assertEquals(app.getMsgList().get(0).getMessage(), text.getText().toString());
	}

	static Map<String, Boolean> flags(List<MessageInfo> list) {
		Map<String, Boolean> m = new HashMap<String, Boolean>();
		for (MessageInfo i : list) {
			m.put(i.getAlarmId(), i.isNew());
		}
		return m;
	}

	@Test
	public void searchKeepsStoredReadFlagsAndSaysWhenThereIsNothing() throws Exception {
		Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
		AppMain app = app();
		// The file the search reads stored flags from and writes them back to.
		String path = Phone.DATA + "/MsgList.xml";
		MessageInfo read = new MessageInfo(), gone = new MessageInfo();
		read.setAlarmId("S1");
		gone.setAlarmId("S99");
		// S1 is stored as read. S99 is a message the search will not find.
		SaveRecord.saveEventXml(path, Arrays.asList(read, gone));
		final int[] done = { 0 };
		new SearchMsgThread(ac, (m, a) -> done[0]++).execute();
		assertTrue(waitFor(() -> done[0] == 1, 5000));
		Map<String, Boolean> flags = flags(app.getMsgList());
		// A found message keeps its stored flag, a new one (S0) is unread, and one not found is
		// dropped.
		assertEquals(Boolean.FALSE, flags.get("S1"));
		assertEquals(Boolean.TRUE, flags.get("S0"));
		assertFalse(flags.containsKey("S99"));
		// The file is rewritten with the merged flags.
		assertEquals(flags, flags(ReadRecord.readEventRecord(path)));
		// no system message and no alarm: a toast, and the lists stay
		ArrayList<MessageInfo> kept = app.getMsgList();
		// After this call the search finds no system message and no alarm.
		app.getPlayerclient().CLTSetNetState(0);
		new SearchMsgThread(ac, (m, a) -> done[0]++).execute();
		assertTrue(waitFor(() -> done[0] == 2, 5000));
		assertEquals(ac.getString(R.string.nodataerro), ShadowToast.getTextOfLatestToast());
		// With nothing found, the list is not replaced.
		assertSame(kept, app.getMsgList());
	}
}

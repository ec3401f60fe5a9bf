/*
 * Robolectric tests of two alarm-time list adapters and of the record files read by ReadRecord and
 * written by SaveRecord. The adapter tests build rows with getView under a plain ListView, type
 * into their EditTexts and click their buttons, then read the backing lists. The file tests write
 * through SaveRecord or as raw text into the test's empty data folder and read back with
 * ReadRecord, checking the defaults for missing, bad and cut-off input.
 */
package com.zalneria.alarms;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.*;

import com.zalneria.Phone;
import com.zalneria.R;
import com.zalneria.adapter.*;
import com.zalneria.entity.*;
import com.zalneria.kaili.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

/** The alarm time rows (a library no screen uses) and the record files. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Rule
	public Phone.DataFolder data = new Phone.DataFolder();

	final Context ctx = RuntimeEnvironment.getApplication();
	final ListView parent = new ListView(ctx);

	/**
	 * No padding, so it shows the numbers as parsed, e.g. 7:30:15 for "07:30:15".
	 */
	static String hms(Time t) {
		return t.hour + ":" + t.minute + ":" + t.second;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void timeRowsCheckTypedTimesAndKeepOneToFiveRows() {
		List<AlarmTimeInfo> rows = new ArrayList<AlarmTimeInfo>(Arrays.asList(AlarmTimeInfo.createWholeDay()));
		AlarmTimeAdapter adapter = new AlarmTimeAdapter(ctx, rows);
		View row = adapter.getView(0, null, parent);
		assertEquals("00:00:00~23:59:59", text(row, R.id.tv_start) + "~" + text(row, R.id.tv_end));
		EditText start = (EditText) row.findViewById(R.id.tv_start), end = (EditText) row.findViewById(R.id.tv_end);
		start.setText("07:30:15");
		// Single-digit parts are accepted.
		end.setText("21:5:9");
		assertEquals("7:30:15 21:5:9", hms(rows.get(0).startTime) + " " + hms(rows.get(0).endTime));
		assertNull(ShadowToast.getTextOfLatestToast());
		// An hour of 24 and a minute of 60 are each refused with a toast, and the two toast texts
		// differ.
		start.setText("24:00:00");
		assertEquals("时间格式有误！", ShadowToast.getTextOfLatestToast());
		start.setText("08:60:00");
		assertEquals("时间格式有误", ShadowToast.getTextOfLatestToast());
		end.setText("22:10:60");
		// parts before the bad one are kept; two parts, or a part over two digits, change nothing
		start.setText("09:45");
		end.setText("100:00:00");
		// Start is 8:30:15 because "08:60:00" stored hour 8 before minute 60 failed; end is
		// 22:10:9 because "22:10:60" stored 22 and 10 and kept second 9.
		assertEquals("8:30:15 22:10:9", hms(rows.get(0).startTime) + " " + hms(rows.get(0).endTime));
		// Six clicks on the last row's add button stop at five rows.
		for (int i = 0; i < 6; i++) {
			adapter.getView(rows.size() - 1, null, parent).findViewById(R.id.item_add).performClick();
		}
		assertEquals(5, adapter.getCount());
		// a recycled row edits only the row it shows now
		View recycled = adapter.getView(0, null, parent);
		adapter.getView(1, recycled, parent);
		((EditText) recycled.findViewById(R.id.tv_start)).setText("06:00:00");
		assertEquals("8:30:15 6:0:0", hms(rows.get(0).startTime) + " " + hms(rows.get(1).startTime));
		assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.item_add).getVisibility());
		// Six clears on row 0 stop at one row.
		for (int i = 0; i < 6; i++) {
			adapter.getView(0, null, parent).findViewById(R.id.item_clear).performClick();
		}
		assertEquals(1, rows.size());
	}

	@Test
	public void shownRowsGiveRangesAndDays() {
		AlarmTimeListInfo plan = new AlarmTimeListInfo(), every = new AlarmTimeListInfo();
		plan.timeList.add(AlarmTimeInfo.createWholeDay());
		plan.timeList.get(0).startTime.hour = 8;
		plan.timeList.get(0).startTime.minute = 5;
		plan.weeks[0] = plan.weeks[2] = 1;
		Arrays.fill(every.weeks, 1);
		List<AlarmTimeListInfo> rows = new ArrayList<AlarmTimeListInfo>(Arrays.asList(plan, every));
		AlarmShowTimeAdapter adapter = new AlarmShowTimeAdapter(ctx, rows);
		View row = adapter.getView(0, null, parent);
		// Seconds are dropped and each range ends in two spaces.
		assertEquals("08:05~23:59  ", text(row, R.id.tv_time));
		// weeks[0] and weeks[2] give the first and third day names, each followed by two spaces.
		assertEquals(ctx.getString(R.string.week_1) + "  " + ctx.getString(R.string.week_3) + "  ", text(row, R.id.tv_weeks));
		// With every day set, the days read as the single everyday string.
		assertEquals(ctx.getString(R.string.week_everyday), adapter.weeksToString(every));
		row.findViewById(R.id.item_clear).performClick();
		// The clear button removes its own row, leaving only every.
		assertEquals(Arrays.asList(every), rows);
	}

	static void write(String name, String text) throws Exception {
		// Lets a test give the readers a file of its own text.
		Files.write(new File(Phone.DATA, name).toPath(), text.getBytes("UTF-8"));
	}

	static String text(MessageInfo m) {
		// Joins every field with "|", so empty values show as empty gaps.
		return String.join("|", m.getName(), "" + m.getType(), m.getMessage(), m.getTime(), m.getId(), m.getAlarmId(),
				"" + m.isNew());
	}

	@Test
	public void localConfigRoundTripAndFallbacks() throws Exception {
		String path = new File(Phone.DATA, "alarms-local.xml").getPath();
		// No file gives the default 5, and a second read gives 5 again.
		assertEquals(5, ReadRecord.readLocalConfig(path));
		assertEquals(5, ReadRecord.readLocalConfig(path));
		SaveRecord.saveLocalConfig(9, path);
		assertEquals(9, ReadRecord.readLocalConfig(path));
		// One good value and one bad one: the read gives the default 5, not 3.
		write("alarms-local.xml", "<C><LocalConfig><ptzStep>3</ptzStep></LocalConfig><LocalConfig><ptzStep>x</ptzStep></LocalConfig></C>");
		assertEquals(5, ReadRecord.readLocalConfig(path));
	}

	@Test
	public void eventsRoundTripAndFallBackOnEmptyOrBadElements() throws Exception {
		MessageInfo a = new MessageInfo(), b = new MessageInfo();
		// XML special characters and mixed scripts must come back unchanged; b keeps its defaults
		// and must also come back as it was.
		a.setName("Hall <1> & \"den\" 'x'");
		a.setType(3);
		a.setMessage("移动侦测 Motion");
		a.setTime("2024-06-01 09:00:00");
		a.setId("ZL1001A");
		a.setAlarmId("A7");
		a.setNew(true);
		String path = new File(Phone.DATA, "alarms-events.xml").getPath();
		assertTrue(SaveRecord.saveEventXml(path, Arrays.asList(a, b)));
		List<MessageInfo> back = ReadRecord.readEventRecord(path);
		assertEquals(text(a) + text(b), text(back.get(0)) + text(back.get(1)));
		write("alarms-events.xml", "<EventList><Event><Name/><Type>x</Type><Message></Message><New>yes</New>"
				+ "<AlarmId>A9</AlarmId></Event><Event><Type/><New>TRUE</New></Event></EventList>");
		back = ReadRecord.readEventRecord(path);
		// Traced: empty or missing text reads as "", a non-numeric Type as -1, New "yes" as false
		// and "TRUE" as true, while AlarmId A9 is kept.
		assertEquals("|-1||||A9|false |-1|||||true", text(back.get(0)) + " " + text(back.get(1)));
		// A cut-off file and a missing file both give an empty list.
		write("alarms-events.xml", "<EventList><Event><Name>cut");
		assertTrue(ReadRecord.readEventRecord(path).isEmpty());
		assertTrue(ReadRecord.readEventRecord(path + ".none").isEmpty());
	}
}

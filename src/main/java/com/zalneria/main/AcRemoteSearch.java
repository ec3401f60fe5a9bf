/*
 * Lets the user pick a device from a collapsible list and a start and end time, then opens
 * AcRemotePlay for that device. The times live in FgRemoteSearch's static startTime and endTime.
 * initeDate sets them to the last 24 hours, the two pickers overwrite them, and the play screen
 * reads them directly. Search checks that the start is before the end and that a device is
 * selected, stores the start in timeMills, and passes the title and device id as extras. A spinner
 * sets recordType from the chosen event type.
 */
package com.zalneria.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.Player.Core.PlayerSearchCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.zalneria.R;
import com.zalneria.adapter.RemoteDevAdapter;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.ui.component.MyTimePickerDialog;

import static com.zalneria.fragment.FgRemoteSearch.endTime;
import static com.zalneria.fragment.FgRemoteSearch.startTime;
import static com.zalneria.fragment.FgRemoteSearch.timeMills;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 远程回放
 */
public class AcRemoteSearch extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener
{
	
	EditText etStart,etEnd;
	private String deviceId;
	// startTime, endTime and timeMills are FgRemoteSearch's statics (imported), which the play screen reads.
	
	public AppMain appMain;
	public ListView listView;
	public View header, headRoot;
	public ImageView imgExpand;
	
	RemoteDevAdapter remoteAdapter;
	final String KEY_NAME = "NAME";
	final String KEY_ID = "ID";
	public static List<TVideoFile> data;
	/**
	 * recordType starts as ALL and is changed by onItemSelected.
	 */
	private int recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;// 搜索类型
	private Spinner spType;
	private ArrayAdapter<String> adapter;
	private boolean isStop = false;
	
	MyTimePickerDialog startMtd, endMtd;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_search);
		etStart = (EditText) findViewById(R.id.et_start);
		etEnd = (EditText) findViewById(R.id.et_end);
		listView = (ListView) findViewById(R.id.lv_device);
		deviceId = getIntent().getStringExtra("currentId");
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.menu_btn).setVisibility(View.GONE);
		etEnd.setOnClickListener(this);
		etStart.setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		
		initeDate();
		// The header is inflated with no parent and added before setAdapter, which is the order
		// older ListView versions require. Tapping it toggles the device list.
		header = LayoutInflater.from(this).inflate(R.layout.layout_device_list_header,null);
		headRoot = header.findViewById(R.id.list_header);
		imgExpand = (ImageView) header.findViewById(R.id.img_expand);
		headRoot.setOnClickListener(this);
		listView.addHeaderView(header);
		
		remoteAdapter = new RemoteDevAdapter(this);
		listView.setAdapter(remoteAdapter);
		// isShow starts true, so this first call takes the clearing branch and the list opens
		// collapsed. The first header tap then loads the nodes.
		showData();
		
		spType = (Spinner) findViewById(R.id.sp_event);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources()
				.getStringArray(R.array.record_event_type));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spType.setAdapter(adapter);
		spType.setOnItemSelectedListener(this);
		// Position 0 maps to ALL in onItemSelected, which matches recordType's starting value.
		spType.setSelection(0);
	}

	void initeDate()
	{
		// The end is now, and the start is the same clock time one day earlier. Adding -1 to
		// DAY_OF_MONTH rolls the month and year back as needed; for example, on the first of a
		// month the start lands on the last day of the previous month.
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		// Calendar months are 0-based, but these TDateTime fields keep them 1-based. Both
		// conversions back to a GregorianCalendar, here and in AcRemotePlay.Play, subtract 1.
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);

		startTime = new TDateTime();
		endTime = new TDateTime();
		
		endTime.iYear = (short) year;
		endTime.iMonth = (short) month;
		endTime.iDay = (byte) day;
		endTime.iHour = (byte) hour;
		endTime.iMinute = (byte) minute;
		endTime.iSecond = (byte) mCalendar.get(Calendar.SECOND);
		
		mCalendar.add(Calendar.DAY_OF_MONTH, -1);
		startTime.iYear = mCalendar.get(Calendar.YEAR);
		startTime.iMonth = mCalendar.get(Calendar.MONTH) + 1;
		startTime.iDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		startTime.iHour = hour;
		startTime.iMinute = minute;
		startTime.iSecond = mCalendar.get(Calendar.SECOND);

		// Only the minute is padded to two digits; hour, month and day are not. For example, 9:05
		// on month 3, day 7 shows as "-3-7 9:05" after the year.
		etStart.setText(startTime.iYear + "-" + startTime.iMonth + "-" + startTime.iDay + " " + hour + ":" +
				String.format("%02d", minute));
		etEnd.setText(year + "-"+month + "-" + day + " " + hour + ":" + String.format("%02d", minute));

		// appMain is set here, before any showData call can need it for getAllChildNodeList.
		appMain = (AppMain) getApplicationContext();
	}

	boolean isShow = true;// 选择查看子节点信息
	/**
	 * isShow is true while the nodes are shown. When it is false, this loads every child node from
	 * appMain; when it is true, it empties the adapter's list and refreshes the view.
	 */
	public void showData()
	{
		if(!isShow)
		{
			isShow = true;
			List<PlayNode> listNode = appMain.getAllChildNodeList();
			remoteAdapter.setNodeList(listNode);
			imgExpand.setImageResource(R.drawable.expand);
		}
		else
		{
			isShow = false;
			remoteAdapter.nodeList.clear();
			remoteAdapter.notifyDataSetChanged();
			imgExpand.setImageResource(R.drawable.unexpand);
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.back_btn:
			finish();
			break;
		case R.id.et_start://起始时间
			if (startMtd == null)
			{
				// Built once on first tap and then reused, so the year range, 2000 to the current
				// year, and the listener stay fixed for the screen's life.
				startMtd = new MyTimePickerDialog(this, R.style.MMTheme_DataSheet, 2000, Calendar.getInstance().get(Calendar.YEAR),
						getString(R.string.start_time), new MyTimePickerDialog.OnDateTimeSetListener()
				{
					@Override
					public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute)
					{
						// The picker's month is stored unchanged in iMonth, the field that
						// initeDate fills 1-based. Seconds are reset to 0, so only whole minutes
						// count.
						startTime.iYear = (short) year;
						startTime.iMonth = (short) monthOfYear;
						startTime.iDay = (byte) dayOfMonth;
						startTime.iHour = (byte) hour;
						startTime.iMinute = (byte) minute;
						startTime.iSecond = 0;
						etStart.setText(year + "-" + monthOfYear + "-" + dayOfMonth + " " + hour + ":" + String.format("%02d", minute));
					}
				});
			}
			startMtd.show();
			break;
		case R.id.et_end://结束时间
			if (endMtd == null)
			{
				endMtd = new MyTimePickerDialog(this, R.style.MMTheme_DataSheet, 2000, Calendar.getInstance().get(Calendar.YEAR),
						getString(R.string.end_time), new MyTimePickerDialog.OnDateTimeSetListener()
				{
					@Override
					public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute)
					{
						etEnd.setText(year + "-" + monthOfYear + "-" + dayOfMonth + " " + hour + ":" + String.format("%02d", minute));
						endTime.iYear = (short) year;
						endTime.iMonth = (short) monthOfYear;
						endTime.iDay = (byte) dayOfMonth;
						endTime.iHour = (byte) hour;
						endTime.iMinute = (byte) minute;
						// This mirrors the start picker but writes endTime, and CheckTime compares
						// these fields on search.
						endTime.iSecond = 0;
					}
				});
			}
			endMtd.show();
			break;
		case R.id.search_btn://搜索
			// CheckTime runs first, so an invalid range shows start_big_end even when no device is
			// chosen.
			if (!CheckTime())
				Show.toast(this, R.string.start_big_end);
			else
			{
				// The device id comes from the adapter's selection at search time. It replaces the
				// "currentId" extra read in onCreate.
				deviceId = remoteAdapter.getSelectedID();
				if (TextUtils.isEmpty(deviceId))
				{
					Show.toast(this, R.string.no_device_selected);
					break;
				}
				// The play screen puts its played time on top of the start, in ms.
				timeMills = new GregorianCalendar(startTime.iYear, startTime.iMonth - 1, startTime.iDay, startTime.iHour, startTime.iMinute).getTimeInMillis();
				// Seconds are left out of timeMills here. AcRemotePlay.Play recomputes it from
				// startTime, seconds included, before each fresh play.
				Intent intent = new Intent(this, AcRemotePlay.class);
				intent.putExtra("title", getIntent().getStringExtra("title"));//标题
				intent.putExtra("currentId", deviceId);//远程播放设备id
				startActivity(intent);
			}
			break;
		case R.id.list_header:
			showData();
			break;
			
		}
	}
	private boolean CheckTime()
	{
		// This compares year, month and day in turn, then minutes since midnight, so seconds are
		// ignored and the end must be strictly later. For example, 10:30 to 10:30 on the same day
		// gives 630 >= 630 and fails, while an earlier start year passes whatever the month or
		// day.
		if (startTime.iYear > endTime.iYear)
			return false;
		if (startTime.iYear == endTime.iYear)
		{
			if (startTime.iMonth > endTime.iMonth)
				return false;
			if (startTime.iMonth == endTime.iMonth)
			{
				if (startTime.iDay > endTime.iDay)
					return false;
				if (startTime.iDay == endTime.iDay)
				{
					int st = startTime.iHour * 60 + startTime.iMinute;
					int et = endTime.iHour * 60 + endTime.iMinute;
					if (st >= et)
						return false;
				}
			}
		}
		return true;
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
		
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		// Positions follow the order of the record_event_type array. A position outside 0 to 4
		// leaves recordType unchanged.
		switch (arg2)
		{
		case 0:
			recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;
			break;
		case 1:
			recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_GENERAL;
			break;
		case 2:
			recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_MALUAL;
			break;
		case 3:
			recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALARM;
			break;
		case 4:
			recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_PROBE;
			break;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		isStop = true;
		super.onDestroy();
	}
}

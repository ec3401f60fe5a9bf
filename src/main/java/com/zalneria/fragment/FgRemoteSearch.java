/*
 * Lets the user pick a time range, a record type and a device channel, then opens remote playback
 * for that channel. initeView builds the layout, sets the default range through initeDate, adds a
 * collapsible header above the channel list and fills the record-type spinner. The range lives in
 * static fields, so it is shared by every instance and outlives this fragment. The picker dialogs
 * write into those fields and CheckTime compares them when search is tapped. The adapter's
 * selected channel id is then passed to AcRemotePlay.
 */
package com.zalneria.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalneria.main.AcRemotePlay;
import com.zalneria.main.AppMain;
import com.zalneria.ui.component.MyTimePickerDialog;
import com.slidingmenu.lib.SlidingMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class FgRemoteSearch extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener
{
	/**
	 * Class-wide search range; set by initeDate and the two pickers, and compared by CheckTime.
	 */
	public static TDateTime startTime;
	public static TDateTime endTime;
	/**
	 * Start of the range in epoch milliseconds, derived from startTime with seconds forced to
	 * zero; only initeDate and the start picker update it.
	 */
	public static long timeMills = 0;
	EditText etStart;
	EditText etEnd;
	public static List<TVideoFile> data;
	private Spinner spType;
	public ListView listView;
	public View header;
	public View headRoot;
	public ImageView imgExpand;
	private ArrayAdapter<String> adapter;
	RemoteDevAdapter remoteAdapter;
	final String KEY_NAME = "NAME";
	final String KEY_ID = "ID";
	/**
	 * Record-file type chosen in the spinner; starts at the all-types constant and is changed only
	 * by onItemSelected.
	 */
	private int recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;
	public AppMain appMain;
	private View view;
	private FragmentActivity con;
	private boolean isStop = false;
	private SlidingMenu sm;
	/**
	 * Tracks whether the channel list is expanded; it starts true, so the first showData call,
	 * made from initeView, collapses the list.
	 */
	boolean isShow = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		con = getActivity();
		appMain = (AppMain) con.getApplication();
	}

	public SlidingMenu getSm()
	{
		return sm;
	}

	public void setSm(SlidingMenu sm)
	{
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Same reuse pattern as other fragments: inflate once, then detach from any old parent
		// before returning the view.
		if (view == null)
		{
			initeView(inflater, container);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
		{
			parent.removeView(view);
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container)
	{
		view = inflater.inflate(R.layout.ac_remote_search, container, false);
		etStart = (EditText) view.findViewById(R.id.et_start);
		etEnd = (EditText) view.findViewById(R.id.et_end);
		listView = (ListView) view.findViewById(R.id.lv_device);
		view.findViewById(R.id.menu_btn).setOnClickListener(this);
		view.findViewById(R.id.back_btn).setVisibility(View.GONE);
		etEnd.setOnClickListener(FgRemoteSearch.this);
		etStart.setOnClickListener(FgRemoteSearch.this);
		view.findViewById(R.id.search_btn).setOnClickListener(
				FgRemoteSearch.this);
		// Must run after etStart and etEnd are found, since initeDate writes the default range
		// into them.
		initeDate();

		header = LayoutInflater.from(con).inflate(
				R.layout.layout_device_list_header, null);
		headRoot = header.findViewById(R.id.list_header);
		imgExpand = (ImageView) header.findViewById(R.id.img_expand);
		headRoot.setOnClickListener(this);

		// The header is added before setAdapter, which older ListView versions require for
		// addHeaderView to work.
		listView.addHeaderView(header);

		remoteAdapter = new RemoteDevAdapter(con);
		listView.setAdapter(remoteAdapter);
		// Because isShow starts true, this call collapses the list, so the screen opens with no
		// channels until the header is tapped.
		showData();
		spType = (Spinner) view.findViewById(R.id.sp_event);
		adapter = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.record_event_type));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spType.setAdapter(adapter);
		spType.setOnItemSelectedListener(this);
		spType.setSelection(0);
	}

	/**
	 * 初始化日期
	 */
	void initeDate()
	{
		// Calendar months are zero-based, hence the +1 for TDateTime; endTime is the current
		// moment to the second.
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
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

		// Subtracting one hour lets Calendar roll day, month and year as needed: at 00:30 the
		// start becomes 23:30 of the previous day, while the minute is unchanged.
		mCalendar.add(Calendar.HOUR_OF_DAY, -1);
		startTime.iYear = mCalendar.get(Calendar.YEAR);
		startTime.iMonth = mCalendar.get(Calendar.MONTH) + 1;
		startTime.iDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		startTime.iHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		startTime.iMinute = minute;
		startTime.iSecond = mCalendar.get(Calendar.SECOND);

		// 将时间改为毫秒
		try
		{
			Calendar c = Calendar.getInstance();
			// Builds a yyyyMMddHHmmss string with seconds fixed at 00; month 3, day 7, 09:05 gives
			// the year followed by 0307090500. A parse failure is only printed and leaves
			// timeMills unchanged.
			String time = startTime.iYear
					+ String.format("%02d", startTime.iMonth)
					+ String.format("%02d", startTime.iDay)
					+ String.format("%02d", startTime.iHour)
					+ String.format("%02d", startTime.iMinute)
					+ "00";
			c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(time));
			timeMills = c.getTimeInMillis();
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		// 设置默认时间
		etStart.setText(startTime.iYear + "-" + startTime.iMonth + "-"
				+ startTime.iDay + " " + startTime.iHour
				+ ":" + String.format("%02d", minute));

		etEnd.setText(year + "-" + month + "-" + day + " "
				+ hour + ":" + String.format("%02d", minute));
		appMain = (AppMain) con.getApplicationContext();
	}

	/**
	 * Each picker is created lazily on the first tap of its field and reused afterwards.
	 */
	MyTimePickerDialog startMtd, endMtd;

	/**
	 * 显示节点
	 */
	public void showData()
	{

		// Toggles the list. Expanding loads all child nodes from the application and shows the
		// expand icon. Collapsing empties the adapter's list in place, notifies the adapter so the
		// rows disappear, and shows the unexpand icon.
		if (!isShow)
		{
			isShow = true;
			// 加载数据
			// 得到通道

			List<PlayNode> listNode = appMain.getAllChildNodeList();
			remoteAdapter.setNodeList(listNode);
			imgExpand.setImageResource(R.drawable.expand);
		} else
		{
			isShow = false;
			remoteAdapter.nodeList.clear();
			remoteAdapter.notifyDataSetChanged();
			imgExpand.setImageResource(R.drawable.unexpand);
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.menu_btn:
			if(sm!=null)
			sm.showMenu();
			break;
		case R.id.et_start:
			if (startMtd == null)
			{
				// The picker is created once and reused, so later opens keep the listener; years
				// are limited to 2000 through the current year.
				startMtd = new MyTimePickerDialog(con, R.style.MMTheme_DataSheet,
						2000, Calendar.getInstance().get(Calendar.YEAR), getString(R.string.start_time),
						new MyTimePickerDialog.OnDateTimeSetListener()
						{

							@Override
							public void onDateTimeSet(int year, int monthOfYear,
									int dayOfMonth, int hour, int minute)
							{

								// Values are stored as received from the picker; seconds are
								// zeroed so the range starts on a whole minute.
								startTime.iYear = (short) year;
								startTime.iMonth = (short) monthOfYear;
								startTime.iDay = (byte) dayOfMonth;
								startTime.iHour = (byte) hour;
								startTime.iMinute = (byte) minute;
								startTime.iSecond = 0;
								// 将时间改为毫秒
								try
								{
									// Same yyyyMMddHHmmss conversion as initeDate, keeping
									// timeMills in step with the newly picked start.
									Calendar c = Calendar.getInstance();
									String time = new StringBuilder(
											String.valueOf(startTime.iYear))
											.append(String.format("%02d",
													startTime.iMonth))
											.append(String.format("%02d",
													startTime.iDay))
											.append(String.format("%02d",
													startTime.iHour))
											.append(String.format("%02d",
													startTime.iMinute))
											.append("00").toString();
									c.setTime(new SimpleDateFormat(
											"yyyyMMddHHmmss").parse(time));
									timeMills = c.getTimeInMillis();
								} catch (ParseException e)
								{
									e.printStackTrace();
								}
								etStart.setText(new StringBuilder(String
										.valueOf(year)).append("-")
										.append(monthOfYear).append("-")
										.append(dayOfMonth).append(" ")
										.append(hour).append(":")
										.append(String.format("%02d", minute))
										.toString());
							}
						});
			}
			startMtd.show();
			break;
		case R.id.et_end:
			if (endMtd == null)
			{
				endMtd = new MyTimePickerDialog(con, R.style.MMTheme_DataSheet, 2000,
						Calendar.getInstance().get(Calendar.YEAR), getString(R.string.end_time),
						new MyTimePickerDialog.OnDateTimeSetListener()
						{
							@Override
							public void onDateTimeSet(int year, int monthOfYear,
									int dayOfMonth, int hour, int minute)
							{
								// The end picker updates only the text and endTime; timeMills
								// follows the start time alone.
								etEnd.setText(new StringBuilder(String
										.valueOf(year)).append("-")
										.append(monthOfYear).append("-")
										.append(dayOfMonth).append(" ")
										.append(hour).append(":")
										.append(String.format("%02d", minute))
										.toString());
								endTime.iYear = (short) year;
								endTime.iMonth = (short) monthOfYear;
								endTime.iDay = (byte) dayOfMonth;
								endTime.iHour = (byte) hour;
								endTime.iMinute = (byte) minute;
								endTime.iSecond = 0;
							}
						});
			}
			endMtd.show();
			break;
		case R.id.search_btn:
			// The range is checked before the channel, so an invalid range is reported even when
			// no channel is selected.
			if (!CheckTime())
			{
				Show.toast(con, R.string.start_big_end);
				return;
			} else
			{
				
				String deviceId = remoteAdapter
						.getSelectedID();
				// A null or empty id means no channel is selected; playback opens only with a
				// non-empty id passed as the currentId extra.
				if (TextUtils.isEmpty(deviceId))
				{
					Show.toast(con, R.string.no_device_selected);
				} else
				{
					Intent intent = new Intent(con, AcRemotePlay.class);
					intent.putExtra("currentId", remoteAdapter.getSelectedID());
					startActivity(intent);
				}
			}

			break;
		// Tapping the list header toggles the channel list between expanded and collapsed.
		case R.id.list_header:
			showData();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查时间
	 * 
	 * @return true if the start time is before the end time
	 */
	private boolean CheckTime()
	{
		// Compares year, then month, then day, and on the same day compares minute of day while
		// ignoring seconds. Equal minutes count as invalid: start 9:05 and end 9:05 give 545 >=
		// 545, which returns false.
		if (startTime.iYear > endTime.iYear)
		{
			return false;
		} else if (startTime.iYear == endTime.iYear)
		{
			if (startTime.iMonth > endTime.iMonth)
			{
				return false;
			} else if (startTime.iMonth == endTime.iMonth)
			{
				if (startTime.iDay > endTime.iDay)
				{
					return false;
				} else if (startTime.iDay == endTime.iDay)
				{
					int reulst = startTime.iHour * 60 + startTime.iMinute;// 起始时间一天中的第几分钟
					int reulst2 = endTime.iHour * 60 + endTime.iMinute;// 结束时间一天最中的第几分钟
					if (reulst >= reulst2)
					{
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3)
	{
		// Positions follow the record_event_type array order, with 0 to 4 mapping to ALL, GENERAL,
		// MALUAL, ALARM and PROBE; any other position keeps the previous type.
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
		default:
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{

	}

	@Override
	public void onDestroy()
	{
		isStop = true;
		super.onDestroy();
	}

}

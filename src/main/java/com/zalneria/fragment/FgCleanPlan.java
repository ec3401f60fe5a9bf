/*
 * Edits a device's seven-slot cleaning schedule: which days are on, plus a start time carried in
 * the first slot. The spinner lists the application's child nodes. Selecting one, or pressing
 * refresh, runs GetPlan in the background to fetch the plan with KlGetCleanPlan and fill the day
 * checkboxes and time field. The set button builds seven TDCleanPlanInfo entries from the
 * checkboxes and time text, sends them with KlSetCleanPlan on a plain thread, and reports the
 * outcome through showHandler. The list, cleanPlan and the checkbox array are shared by these
 * paths, and the spinner position indexes both list and cleanPlan-backed checkboxes. The sliding
 * menu must be supplied through setSm before the menu button is pressed.
 */
package com.zalneria.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.Player.Source.TDCleanPlanInfo;
import com.Player.Source.TDateTime;
import com.zalneria.R;
import com.zalneria.entity.PlayNode;
import com.zalneria.main.AppMain;
import com.zalneria.ui.component.MyTimePickerDialog;
import com.zalneria.ui.component.ShowProgress;
import com.slidingmenu.lib.SlidingMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class FgCleanPlan extends Fragment implements AdapterView.OnItemSelectedListener,
		Runnable {
	private List<PlayNode> list;
	private Spinner spinner;
	private SlidingMenu sm;
	private EditText et_start;
	private Button btn_set, btn_refresh;
	private AppMain appMain;
	private MyTimePickerDialog startMtd;
	private TDateTime startTime;
	/**
	 * Set from the time picker to the epoch milliseconds of the chosen date and time, with seconds
	 * at zero; it is static, so the value is shared across instances.
	 */
	public static long timeMills = 0;
	/**
	 * Filled by GetPlan and overwritten slot by slot by the set button.
	 */
	private TDCleanPlanInfo[] cleanPlan;
	/**
	 * SUCCESS and FAIL are the message codes the set thread sends to showHandler.
	 */
	private static final int SUCCESS = 0;
	private static final int FAIL = 1;
	private ShowProgress progress;
	private CheckBox[] weeks;
	private Context con;
	private Button btn_menu;
	private View v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con = getActivity();
		appMain = (AppMain) con.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree and its listeners are built only once; later calls reuse v.
		if (v == null) {
			v = inflater.inflate(R.layout.ac_cleanplan, container, false);
			spinner = (Spinner) v.findViewById(R.id.spinner);
			startTime = new TDateTime();
			// Index 0 is bound to day7 and indexes 1 to 6 to day1 to day6, so checkbox index i
			// lines up with plan slot i both when reading and when writing.
			weeks = new CheckBox[7];
			weeks[0] = (CheckBox) v.findViewById(R.id.day7);
			weeks[1] = (CheckBox) v.findViewById(R.id.day1);
			weeks[2] = (CheckBox) v.findViewById(R.id.day2);
			weeks[3] = (CheckBox) v.findViewById(R.id.day3);
			weeks[4] = (CheckBox) v.findViewById(R.id.day4);
			weeks[5] = (CheckBox) v.findViewById(R.id.day5);
			weeks[6] = (CheckBox) v.findViewById(R.id.day6);
			btn_menu = (Button) v.findViewById(R.id.menu_btn);
			btn_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sm.showMenu(true);
				}
			});
			btn_refresh = (Button) v.findViewById(R.id.refresh);
			btn_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// getStrings also reloads list, so refresh fetches only when there is at least
					// one node.
					if (getStrings() != null && getStrings().length > 0) {
						progress.show();
						new GetPlan().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			});
			et_start = (EditText) v.findViewById(R.id.et_start);
			et_start.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The picker is created on first tap and then reused.
					if (startMtd == null) {
						startMtd = new MyTimePickerDialog(con,
								R.style.MMTheme_DataSheet, 2000, Calendar.getInstance().get(Calendar.YEAR),
								getString(R.string.start_time),
								new MyTimePickerDialog.OnDateTimeSetListener() {

									@Override
									public void onDateTimeSet(int year,
											int monthOfYear, int dayOfMonth,
											int hour, int minute) {
										// The picker values are narrowed to the short and byte
										// fields of TDateTime.
										startTime.iYear = (short) year;
										startTime.iMonth = (short) monthOfYear;
										startTime.iDay = (byte) dayOfMonth;
										startTime.iHour = (byte) hour;
										startTime.iMinute = (byte) minute;
										startTime.iSecond = 0;
										try {
											Calendar c = Calendar.getInstance();
											// Each part is zero-padded to two digits and "00" is
											// appended for seconds, so the string matches the
											// yyyyMMddHHmmss pattern.
											c.setTime(new SimpleDateFormat(
													"yyyyMMddHHmmss")
													.parse(startTime.iYear
															+ String.format(
																	"%02d",
																	startTime.iMonth)
															+ String.format(
																	"%02d",
																	startTime.iDay)
															+ String.format(
																	"%02d",
																	startTime.iHour)
															+ String.format(
																	"%02d",
																	startTime.iMinute)
															+ "00"));
											timeMills = c.getTimeInMillis();
										} catch (ParseException e) {
											e.printStackTrace();
										}
										// The field shows the hour unpadded and the minute padded;
										// for example 9 and 5 give "9:05", which the set button
										// later splits back into 9 and 5.
										et_start.setText(hour + ":"
												+ String.format("%02d", minute));
									}
								});
					}
					startMtd.show();
				}
			});
			btn_set = (Button) v.findViewById(R.id.btn_set);
			btn_set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					progress.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// With no nodes there is no device to target, so the attempt is
							// reported as a failure.
							if (list == null || list.size() <= 0) {
								showHandler.sendEmptyMessage(FAIL);
								return;
							}
							// For an ArrayAdapter the selected item id is the position, so it
							// indexes list, which was loaded by getStrings.
							PlayNode node =list.get((int) spinner.getSelectedItemId());
							String time = et_start.getText().toString().trim();
							if (time != null) {
								// The split on ":" expects the "H:MM" text written by the picker
								// or by GetPlan.
								String[] str = time.split(":");
								// Only slot 0 carries the start time; the other six slots hold
								// just their day flag with zero times. cleanPlan is written into;
								// with no fetched plan of seven slots a new one is made.
								if (cleanPlan == null || cleanPlan.length < 7) {
									cleanPlan = new TDCleanPlanInfo[7];
								}
								cleanPlan[0] = new TDCleanPlanInfo(weeks[0]
										.isChecked(), Integer.parseInt(str[0]),
										Integer.parseInt(str[1]), 0, 0);
								for (int i = 1; i < 7; i++) {
									cleanPlan[i] = new TDCleanPlanInfo(
											weeks[i].isChecked(), 0, 0, 0, 0);
								}
								// Only a return value of 1 counts as success; any other value is
								// reported as failure.
								int flag = appMain.getPlayerclient().KlSetCleanPlan(
										node.getDeviceId(), cleanPlan, true);
								if (flag == 1) {
									showHandler.sendEmptyMessage(SUCCESS);
								} else {
									showHandler.sendEmptyMessage(FAIL);
								}
							}
						}
					}).start();
				}
			});
			// The dialog cannot be cancelled, so it stays up until a handler or GetPlan dismisses
			// it.
			progress = new ShowProgress(con);  
	        progress.setCancelable(false);
	        progress.setCanceledOnTouchOutside(false);
		}

		// Detaches a reused view from its old parent before it is returned again.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		new Handler().postDelayed(this, 500);
		return v;
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	/**
	 * Reloads list from appMain as a side effect, and the set button and GetPlan index that field
	 * by spinner position; for example, three child nodes give three names, and position 1 maps to
	 * list.get(1).
	 */
	String[] getStrings() {
		list = appMain.getAllChildNodeList();
		String[] sNames = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			sNames[i] = list.get(i).getName();
		}
		return sNames;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is rebuilt on each resume so the spinner reflects the current node list, and
		// the selection is reset to the first entry.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(con,
				R.layout.spinner_layout, getStrings());

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
		spinner.setSelection(0);
		// The listener is attached only when there are nodes, so selection-driven fetches never
		// run against an empty list.
		if (getStrings() != null && getStrings().length > 0) {
			spinner.setOnItemSelectedListener(this);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Each new selection shows the progress dialog and fetches that device's plan.
		progress.show();
		new GetPlan().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class GetPlan extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			int index = (int) spinner.getSelectedItemId();
			String devID = list.get(index).getDeviceId();
			cleanPlan = appMain.getPlayerclient().KlGetCleanPlan(devID);
			// The result is pushed to onProgressUpdate, which runs on the UI thread and updates
			// the views; onPostExecute is not overridden.
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			if (cleanPlan != null) {
				// Only a plan of exactly seven slots sets the checkboxes, with a null slot left
				// unchecked; any other length shows the failure toast but still fills in the time
				// below.
				if(cleanPlan.length == 7){
					for (int i = 0; i < cleanPlan.length; i++) {
						if(cleanPlan[i] != null){
							weeks[i].setChecked(cleanPlan[i].week);
						}else{
							weeks[i].setChecked(false);
						}
					}
				}else{
					Toast.makeText(con, "获取失败", Toast.LENGTH_SHORT).show();
				}
				// The first non-null slot supplies the time, and the minute is padded to two
				// digits; for example 9 and 5 are shown as "9:05".
				for (int i = 0; i < cleanPlan.length; i++) {
					TDCleanPlanInfo info = cleanPlan[i];
					if (info == null) {
						continue;
					}
					String string = info.sMinute+"";
					if(string.length()<2){
						string = "0"+string;
					}
					et_start.setText(info.sHour + ":" + string);
					break;
				}
			} else {
				// When nothing is fetched, all days are cleared but the time field keeps its
				// previous text.
				for (int i = 0; i < 7; i++) {
					weeks[i].setChecked(false);
				}
				Toast.makeText(con, "获取失败", Toast.LENGTH_SHORT).show();
			}
			progress.dismiss();
		}
	}

	/**
	 * The callback runs on the looper of the thread that creates the fragment; returning false
	 * lets Handler's own handleMessage run as well.
	 */
	private Handler showHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {
			// The dialog is dismissed for every message, before the message code is checked.
			progress.dismiss();
			if(arg0.what==SUCCESS){
				Toast.makeText(con, "设置成功", Toast.LENGTH_SHORT).show();
			}else if(arg0.what==FAIL){
				Toast.makeText(con, "设置失败", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void run() {
		
	}

}

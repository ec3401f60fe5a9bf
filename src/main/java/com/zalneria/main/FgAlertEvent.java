/*
 * Shows one of two event lists held by AppMain, alarms or system messages, in a ListView through
 * SystemEventAdapter. Two check boxes act as tabs, and setData hands the adapter whichever list
 * the alarm box selects. On create, a SearchMsgThread runs. When it reports back through
 * ShowMsgNumberListener, the check-box listeners are attached, the list is reloaded and the two
 * unread-count badges are shown or hidden. On the alarm tab a second title-bar button offers
 * delete-all: after a confirm dialog, a worker thread asks the PlayerClient to delete the alarm
 * records and posts SAVE_OK or SAVE_ERROE to the handler, which clears AppMain's alarm list on
 * success.
 */
package com.zalneria.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneria.R;
import com.zalneria.adapter.SystemEventAdapter;
import com.zalneria.entity.MessageInfo;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.SearchMsgThread;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class FgAlertEvent extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Set from outside; while it is null the menu button does nothing.
	 */
	private SlidingMenu sm;
	public SlidingMenu getSm() {
		return sm;
	}
	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	
	/**
	 * The end of a delete-all: dismisses the progress dialog and, on SAVE_OK, shows the emptied list.
	 */
	public Handler hander = new Handler() {
		// The handler is built in a field initializer on the thread that creates the activity, so
		// clearing the list and updating the adapter happen there and not on the worker thread.
		public void handleMessage(Message msg) {
			int what = msg.what;
			// progressDialog is assigned before the worker thread starts, so it is set for any
			// message sent from the delete-all path.
			progressDialog.dismiss();
			if (what == SAVE_OK) {
				// The list is cleared inside AppMain itself, then setData re-reads it for the
				// adapter.
				appMain.getAlarmList().clear();
				setData();
			}
			Show.toast(FgAlertEvent.this, what == SAVE_OK ? R.string.delete_success : R.string.delete_failed);
		}
	};

	private ProgressDialog progressDialog;
	private SystemEventAdapter adapter;
	private ArrayList<MessageInfo> nodeList;
	AppMain appMain;
	ListView listView;
	CheckBox ckAlarm,ckMsg;
	TextView tvAlarm,tvMsg,titleName;
	public final static int SAVE_OK = 2;
	public final static int SAVE_ERROE = 3;
	PlayNode modifyNode;
	boolean isModify;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// appMain is taken first because setData and the search callback read its lists.
		appMain = ((AppMain) this.getApplication());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_alert_event);
		// 绑定监听
		findViewById(R.id.menu_btn).setOnClickListener(this);
		findViewById(R.id.menu_btn1).setOnClickListener(this);
		titleName=(TextView)findViewById(R.id.title_name);
		tvAlarm=(TextView)findViewById(R.id.tv_alarm);
		tvMsg=(TextView)findViewById(R.id.tv_system);
		ckAlarm=(CheckBox)findViewById(R.id.rb_alarm);
		ckMsg=(CheckBox)findViewById(R.id.rb_system);
		// The check-box listeners are attached only when the search reports back, so toggling a
		// box before then neither changes the title nor reloads the list.
		new SearchMsgThread(this,new ShowMsgNumberListener() {
			
			@Override
			public void showNumber(int msg, int alarm) {
				ckAlarm.setOnCheckedChangeListener(FgAlertEvent.this);
				ckMsg.setOnCheckedChangeListener(FgAlertEvent.this);
				// The search has replaced AppMain's message list: show the new one.
				setData();
				// A zero count hides its badge; otherwise the badge shows the number, e.g. an
				// alarm count of 3 shows "3".
				if(msg==0){tvMsg.setVisibility(View.GONE);}
				else{
					tvMsg.setVisibility(View.VISIBLE);
					tvMsg.setText(String.valueOf(msg));
					}
				if(alarm==0){tvAlarm.setVisibility(View.GONE);}
				else{
					tvAlarm.setVisibility(View.VISIBLE);
					tvAlarm.setText(String.valueOf(alarm));
				}
			}
		}).execute();
		// initeView must run before setData, which dereferences adapter.
		initeView();
		setData();
	}

	private void initeView() {
		listView = (ListView) findViewById(R.id.lvLive);
	adapter =new SystemEventAdapter(this);
	listView.setAdapter(adapter);
	}

	private void setData() {
			// When neither box is checked, the message list is shown.
			nodeList = ckAlarm.isChecked() ? appMain.getAlarmList() : appMain.getMsgList();
			adapter.setNodeList(nodeList);
	   }


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one box unchecks the other, which re-enters this method with isChecked false.
		// That inner call makes no tab changes but still calls setData, so one tap reloads the
		// list twice.
		switch (buttonView.getId()) {
		case R.id.rb_alarm:
			if(isChecked){
			titleName.setText(getString(R.string.event_alarm));
			tvAlarm.setVisibility(View.GONE);
			// The delete-all button is visible only on the alarm tab; the system tab hides it.
			findViewById(R.id.menu_btn1).setVisibility(View.VISIBLE);
			tvAlarm.setText(String.valueOf(0));
			ckMsg.setChecked(false);
			}
			break;
		default:
			if(isChecked){
				titleName.setText(getString(R.string.event_system));
				findViewById(R.id.menu_btn1).setVisibility(View.GONE);
				tvMsg.setVisibility(View.GONE);
				tvMsg.setText(String.valueOf(0));
				ckAlarm.setChecked(false);
			}
			break;
		}
		setData();
	}
	

	
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			if(sm!=null){
				sm.showMenu();
			}
			break;
		case R.id.menu_btn1:
			// As on the alarm page: after a confirm, all alarm records are deleted through the client.
			new AlertDialog.Builder(this).setTitle(R.string.delete_all).setMessage(R.string.delete_all_tips)
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Kept in the field so the handler can dismiss it.
							progressDialog = ProgressDialog.show(FgAlertEvent.this, null, getString(R.string.wait_list));
							new Thread() {
								@Override
								public void run() {
									int ret = appMain.getPlayerclient().Client_AlarmRecordDeleteAll(0, "");
									// A result of 0 or more maps to SAVE_OK, a negative one to
									// SAVE_ERROE.
									hander.sendEmptyMessage(ret >= 0 ? SAVE_OK : SAVE_ERROE);
								}
							}.start();
						}
					}).setNegativeButton(R.string.negative, null).show();
			break;
		}
	}
	/** 告警消息更新接口 */
	 public 	interface ShowMsgNumberListener {

	/** 当第一次页面显示时更新新消息数量 */
	public  void showNumber(int msg, int alarm);

	}

}

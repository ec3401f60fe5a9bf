/*
 * AsyncTask that fetches system messages and alarms from the server, restores each entry's read or
 * unread flag from the local XML records, counts unread entries and writes the merged lists back.
 * A progress dialog is shown in onPreExecute and dismissed in onPostExecute, which then publishes
 * the lists to AppMain and passes both unread counts to the listener.
 */
package com.zalneria.kaili.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.Player.Core.PlayerClient;
import com.zalneria.R;
import com.zalneria.entity.MessageInfo;
import com.zalneria.entity.Show;
import com.zalneria.main.AppMain;
import com.zalneria.main.FgAlertEvent;
import com.zalneria.ui.component.ShowProgress;

import java.util.ArrayList;
import java.util.List;

public class SearchMsgThread extends AsyncTask<Void, Void, List<MessageInfo>> {

	ShowProgress sp;
	Context context;
	private ArrayList<MessageInfo> msglist;
	private ArrayList<MessageInfo> alarmlist;
	int newMsgNumber = 0, newAlarmNumber = 0;
	/**
	 * Bare file names until a constructor sets full paths under the app's data directory; being
	 * static, the value is shared by every instance.
	 */
	public static String MSG_FILE_PATH = "MsgList.xml";
	public static String ALARM_FILE_PATH = "AlarmList.xml";
	FgAlertEvent.ShowMsgNumberListener showNumber;
	private AppMain appMain;
	String customID;

	public SearchMsgThread(Context context, FgAlertEvent.ShowMsgNumberListener showNumber) {
		appMain = ((AppMain) context.getApplicationContext());
		this.showNumber = showNumber;
		MSG_FILE_PATH = "//data//data//"+context.getPackageName()+"//MsgList.xml";
		ALARM_FILE_PATH = "//data//data//"+context.getPackageName()+"//AlarmList.xml";
		this.context = context;
		// customID is the string resource passed to the server query for system messages.
		customID = context.getResources().getString(R.string.custom_name);
	}

	@Override
	protected List<MessageInfo> doInBackground(Void... params) {
		msglist = new ArrayList<MessageInfo>();
		alarmlist = new ArrayList<MessageInfo>();
		// This runs on the worker thread, so both server queries and all file reads and writes
		// stay off the UI thread.
		PlayerClient playerclient = appMain.getPlayerclient();
		msglist.addAll(CommonData.getSystemMsgList(playerclient,customID));
		alarmlist.addAll(CommonData.getAllAlarmList(context, playerclient, ""));
		List<MessageInfo> msgRecord = ReadRecord.readEventRecord(MSG_FILE_PATH);
		List<MessageInfo> alarmRecord = ReadRecord
				.readEventRecord(ALARM_FILE_PATH);
		// Stored flags are matched by AlarmId to the first server entry with the same id; server
		// entries without a record keep the server's flag. For example a record with AlarmId "7"
		// and New false marks server entry "7" as read.
		for (int i = 0; i < msgRecord.size(); i++) {
			for (int j = 0; j < msglist.size(); j++) {
				if (msgRecord.get(i).getAlarmId()
						.equals(msglist.get(j).getAlarmId())) {
					msglist.get(j).setNew(msgRecord.get(i).isNew());
					break;
				}
			}
		}
		for (int i = 0; i < alarmRecord.size(); i++) {
			MessageInfo record = alarmRecord.get(i);
			for (int j = 0; j < alarmlist.size(); j++) {
				MessageInfo info = alarmlist.get(j);
				if (record.getAlarmId().equals(info.getAlarmId())) {
					info.setNew(record.isNew());
					break;
				}
			}
		}
		// The badges count the entries still new after the merge.
		for (MessageInfo info : msglist) {
			if (info.isNew()) {
				newMsgNumber++;
			}
		}
		for (MessageInfo info : alarmlist) {
			if (info.isNew()) {
				newAlarmNumber++;
			}
		}
		MSG_FILE_PATH = "//data//data//"+context.getPackageName()+"//MsgList.xml";
		ALARM_FILE_PATH = "//data//data//"+context.getPackageName()+"//AlarmList.xml";
		// Saving the merged lists replaces the files, so records whose AlarmId the server no
		// longer returns are dropped.
		SaveRecord.saveEventXml(MSG_FILE_PATH, msglist);
		SaveRecord.saveEventXml(ALARM_FILE_PATH, alarmlist);
		return msglist;
	}

	@Override
	protected void onPostExecute(List<MessageInfo> flist) {
		// sp is created in onPreExecute, which AsyncTask runs before this method.
		sp.dismiss();
		// When both lists are empty a toast is shown and AppMain keeps its previous lists.
		if (msglist.size() <= 0 && alarmlist.size() <= 0) {
			Show.toast(context, R.string.nodataerro);
		} else {
			appMain.setMsgList(msglist);
			appMain.setAlarmList(alarmlist);
		}
		if(showNumber!=null){
			// The counts are instance fields starting at 0, and an AsyncTask instance executes
			// only once, so each run reports fresh totals.
			showNumber.showNumber(newMsgNumber, newAlarmNumber);
		}
		super.onPostExecute(msglist);
	}
	

	@Override
	protected void onPreExecute() {
		if (msglist != null) {
			msglist.clear();
		}
		sp = new ShowProgress(context);
		sp.show();
		super.onPreExecute();
	}

}

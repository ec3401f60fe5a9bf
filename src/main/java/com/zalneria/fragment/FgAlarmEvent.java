/*
 * Shows the alarm records held in the application's shared alarm list and lets the user mark one
 * as read, delete one by long press, or delete all from the menu button. Tapping a row clears its
 * new flag and writes the whole list back to an XML file under the app's data directory. Deletion
 * runs on a worker thread that asks the player client to remove the records and then edits the
 * shared list. The worker then posts OK or ERROR to the handler, which runs on the UI thread,
 * closes the progress dialog and refreshes the adapter.
 */
package com.zalneria.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalneria.R;
import com.zalneria.adapter.AlarmEventAdapter;
import com.zalneria.entity.MessageInfo;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.kaili.utils.SaveRecord;
import com.zalneria.kaili.utils.SearchMsgThread;
import com.zalneria.main.AppMain;
import com.zalneria.ui.component.ShowProgress;

import java.util.List;

public class FgAlarmEvent extends Fragment implements View.OnClickListener {
	/**
	 * Kept across onCreateView calls so the layout is inflated only once and reused when the
	 * fragment is shown again.
	 */
	private View view;

	ListView listview;
	AlarmEventAdapter adapter;
	List<MessageInfo> nodeList;
	private Activity con;
	public AppMain appMain;
	ShowProgress progressDialog, sp;
	/**
	 * OK and ERROR are the message codes the delete thread sends to the handler.
	 */
	protected static final int OK = 1;
	protected static final int ERROR = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			// The view is built only on the first call; later calls return the same instance.
			initeView(inflater, container);
		}
		// A reused view may still be attached to its previous container, and adding a child that
		// already has a parent throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fg_alarm_event, container, false);
		listview = (ListView) view.findViewById(R.id.lvLive);
		// The adapter starts empty and gets its data through setListData, including after each
		// successful delete.
		adapter = new AlarmEventAdapter(con);
		
		listview.setAdapter(adapter);
		view.findViewById(R.id.menu_btn1).setOnClickListener(this);
		listview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						Log.w("onItemLongClick","onItemLongClick:删除报警");
						
						// The clicked position indexes appMain's alarm list directly, so the
						// adapter rows must be in the same order as that list.
						showDeleteDialog(appMain.getAlarmList().get(arg2).getAlarmId());
						
						return true;
					}

				});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				appMain.getAlarmList().get(arg2).setNew(false);
				// The file path is rebuilt on every tap and stored in the static field before the
				// list is saved there.
				SearchMsgThread.ALARM_FILE_PATH = "//data//data//"
						+ con.getPackageName() + "//AlarmList.xml";
				SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH,
						appMain.getAlarmList());
				adapter.setNodeList(appMain.getAlarmList());
			}
		});
	}

	public void setListData() {
		// Guards calls made before onCreateView has built the adapter.
		if (adapter != null){
			adapter.setNodeList(appMain.getAlarmList());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
  
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_btn1) {
			// An empty id means "delete all" to both showDeleteDialog and deleteAlarm.
			showDeleteDialog("");
		}
	}
	// 删除对话框提示
	public void showDeleteDialog(final String alarmId) {
		AlertDialog.Builder ab = new AlertDialog.Builder(con);
		// TextUtils.isEmpty treats null and "" alike, so both pick the delete-all title and
		// message.
		if (TextUtils.isEmpty(alarmId)) {
			ab.setTitle(R.string.delete_all);
			ab.setMessage(getString(R.string.delete_all_tips));
		} else {
			ab.setTitle(R.string.delete);
			ab.setMessage(getString(R.string.delete_tips));
		}
		ab.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAlarm(alarmId);
			}
		});
		// A null listener makes the negative button just close the dialog.
		ab.setNegativeButton(R.string.negative, null);
		ab.show();
	}
	void deleteAlarm(final String alarmId) {
		// One progress dialog is created lazily and reused, so the handler can dismiss the same
		// instance.
		if (progressDialog == null) {
			progressDialog = new ShowProgress(con);
		}
		progressDialog.show();
		new Thread() {

			public void run() {
				boolean ret = false;
				Log.w("delete","delete:"+alarmId );
				if (TextUtils.isEmpty(alarmId)){
					int ret2 = appMain.getPlayerclient().Client_AlarmRecordDeleteAll(
							0,"");
					// Any non-negative return from the delete-all call counts as success; the
					// local list is cleared only then.
					if(ret2>=0){
						ret = true;
					}
					if(ret){
						appMain.getAlarmList().clear();
						handler.sendEmptyMessage(OK);
					}else{
						handler.sendEmptyMessage(ERROR);
					}
				} else {
					ret = CommonData.deleteAlarm(appMain.getPlayerclient(),
							alarmId);
					if (ret) {
						// Only the first entry whose id matches is removed, because the loop
						// breaks after it.
						for(int i=0;i<appMain.getAlarmList().size();i++){
							if (alarmId.equals(appMain.getAlarmList().get(i).getAlarmId())){
								appMain.getAlarmList().remove(i);
								break;
							}
						}
						handler.sendEmptyMessage(OK);
					}else{
						handler.sendEmptyMessage(ERROR);
					}
				}
			}
		}.start();
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage runs there and can touch the views and show toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// progressDialog is non-null here because deleteAlarm creates it before starting the
			// thread that sends the message.
			progressDialog.dismiss();
			switch (msg.what) {
			case OK:
				setListData();
				Show.toast(con, R.string.delete_success);
				break;
			case ERROR:
				Show.toast(con, R.string.delete_failed);
				break;
			}
		}
	};
	
}

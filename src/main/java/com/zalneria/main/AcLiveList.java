/*
 * Shows one level of a node tree at a time in a ListView and walks down it: a tap on a directory
 * or DVR node makes that node the parent and reloads. Each reload runs GetList, which passes the
 * parent id and the application's node list to CommonData.GetList off the UI thread, then gives
 * the result to the adapter. A broadcast on the custom action posts REFRESH to the handler, which
 * reloads the current parent.
 */
package com.zalneria.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalneria.R;
import com.zalneria.adapter.DeviceManagerAdapter;
import com.zalneria.entity.PlayNode;
import com.zalneria.kaili.utils.CommonData;

import java.util.List;

/**
 * AcLiveList内部是一个ListView，点击目录或设备项则进入下一层，
 * 重新加载该节点下的子节点列表，依此往复。
 */
public class AcLiveList extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button btnBack;
	private ListView listView;// 显示目录树的界面

	private AppMain appMain;

	private DeviceManagerAdapter deviceManagerAdapter;

	private List<PlayNode> nodeList;// 列表项

	/**
	 * Both start at 0, the same values onCreate passes for the root, so a broadcast refresh before
	 * any tap reloads the root level.
	 */
	private int currentLevel;
	private int currentParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ac_live_list);
		appMain = (AppMain) getApplication();
		btnBack = (Button) findViewById(R.id.menu_btn);
		btnBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lvLive);
		deviceManagerAdapter = new DeviceManagerAdapter(this);
		listView.setAdapter(deviceManagerAdapter);

		listView.setOnItemClickListener(this);
		// The receiver is registered here and unregistered in onDestroy.
		upReceiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.MY_RECEIVER");
		registerReceiver(upReceiver, intentFilter);
		RefreshListView(0, 0);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 刷新节点列表
	 * 
	 * @param level 当前节点深度
	 * @param dwParent 父节点id
	 */
	public void RefreshListView(int level, int dwParent) {
		// The application's node list is read at call time, so each refresh, including one from a
		// broadcast, works on whatever list AppMain holds now.
		new GetList(level, dwParent, appMain.getNodeList()).execute();
	}

	class GetList extends AsyncTask<Void, Void, Void> {
		int level;
		int parentId;
		List<PlayNode> list;
		/**
		 * got carries the lookup result from the background thread to onPostExecute.
		 */
		List<PlayNode> got;

		public GetList(int level, int parentId, List<PlayNode> list) {
			this.level = level;
			this.parentId = parentId;
			this.list = list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; the activity's nodeList and the adapter only receive the new
			// list in onPostExecute, on the UI thread.
			got = CommonData.GetList(parentId, list);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is handed to the adapter, which onCreate set on listView.
			nodeList = got;
			deviceManagerAdapter.setNodeList(nodeList);
			super.onPostExecute(result);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				RefreshListView(currentLevel, currentParent);
				break;

			}
		}
	};

	protected static final int REFRESH = 0;

	public class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendEmptyMessage(REFRESH);
			Log.w("AcMain_live_updata", "列表刷新~~~~~~~~~~~~·~~~~~");
		}
	}

	private UpdateReceiver upReceiver;

	@Override
	protected void onDestroy() {
		unregisterReceiver(upReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The menu button closes the whole screen; it does not step back up a level.
		switch (v.getId()) {
		case R.id.menu_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only directory and DVR nodes descend, and a tap on any other node does nothing. Each
		// descent adds one to currentLevel and makes the tapped node's dwNodeId the parent, e.g.
		// tapping a directory with id 12 at level 0 reloads the children of 12 at level 1.
		if (nodeList.get(position).IsDirectory()) {
			currentLevel++;
			currentParent = nodeList.get(position).node.dwNodeId;
			RefreshListView(currentLevel, currentParent);
		} else if (nodeList.get(position).IsDvr()) {
			Log.w("IsDvr", "IsDvr~~~~~~~~~~~~~~");
			currentLevel++;
			currentParent = nodeList.get(position).node.dwNodeId;
			RefreshListView(currentLevel, currentParent);
		}
	}
}

/*
 * Shows every child device node from the application as one flat list, plays an online device on
 * tap, and then fills the rows' thumbnails from cached image files. Each onResume starts GetList,
 * which reads appMain.getAllChildNodeList() in the background and hands that list to the adapter
 * on the main thread. It then starts GetThumb, which matches each node's device id to file names
 * in Config.ThumbDir and passes the decoded image to the adapter by row index, asking for a redraw
 * after each match. The add button opens the P2P add screen with request code 3.
 */
package com.zalneria.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalneria.R;
import com.zalneria.adapter.DeviceManagerAdapterNew;
import com.zalneria.entity.Config;
import com.zalneria.entity.OnClickItemToAddListener;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.Utility;
import com.zalneria.main.AcAddDir;
import com.zalneria.main.AcAddDirectDevice;
import com.zalneria.main.AcAddP2PDevice;
import com.zalneria.main.AcMain;
import com.zalneria.main.AcSearchDevice;
import com.zalneria.main.AppMain;
import com.slidingmenu.lib.SlidingMenu;
import com.zijunlin.Zxing.Demo.AcCode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FgListManagerNew extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView listView;
	private Button btnMenu;
	private Button btnAdd;
	private View view;
	private Activity con;
	private SlidingMenu sm;
	public DeviceManagerAdapterNew deviceManagerAdapter;

	public AppMain appMain;
	/**
	 * Starts empty, not null, and GetList replaces it whole; the adapter and GetThumb then index
	 * this same instance.
	 */
	public List<PlayNode> nodeList = new ArrayList<PlayNode>();
	public int clickPosition = 0;
	public boolean isExanble = false;

	private Dialog dialog;

	public int currentParent;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("slide", "liveFragment-onCreateView");
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		addToPlayNodeList.clear();
		// The inflated view is kept across calls, so the layout and adapter are built only once.
		if (view == null) {
			initeView(inflater, container);
		}
		AcMain acMain = (AcMain) con;
		if (acMain.isChooseToPlay) {
			btnMenu.setBackgroundResource(R.drawable.back_btn);
		} else {
			btnMenu.setBackgroundResource(R.drawable.playview_menu);
		}
		// A kept view may still sit in its previous container, so it is detached before being
		// returned.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		super.onResume();
		return view;
	}

	@Override
	public void onResume() {
		// Every resume reloads the list and then the thumbnails.
		if (nodeList != null)
			RefreshListView();
		Log.e("DeviceManagerNew", "onResume");
		super.onResume();
	}

	OnClickItemToAddListener onClickItemToAddListener;

	public OnClickItemToAddListener getOnClickItemToAddListener() {
		return onClickItemToAddListener;
	}

	public void setOnClickItemToAddListener(
			OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	public void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_list_manager, container,
				false);
		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnAdd = (Button) view.findViewById(R.id.btn_add);
		btnMenu.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.lvLive);
		deviceManagerAdapter = new DeviceManagerAdapterNew(con);
		listView.setOnItemClickListener(this);
		listView.setAdapter(deviceManagerAdapter);
	}

	public void RefreshListView() {
		// Each call starts a new task; GetList reads the list fresh from the application every
		// time.
		new GetList().execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("slide", "liveFragment--onPause");
	}

	@Override
	public void onStop() {
		addToPlayNodeList.clear();
		super.onStop();

		Log.i("slide", "liveFragment--onStop");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.menu_btn:
			AcMain acMain = (AcMain) con;
			if (acMain.isChooseToPlay) {
				acMain.fragmentTransaction(0);
			} else {

				if (sm != null) {
					sm.showMenu();
				}
			}
			break;
		case R.id.btn_add:
			Intent it1 = new Intent(con, AcAddP2PDevice.class);
			// Request code 3 marks the P2P add screen's result.
			con.startActivityForResult(it1, 3);

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Rows here are all devices, so a tap only plays or warns; an online node plays only while
		// selection mode is off.
		if (nodeList.get(arg2).isOnline()) {

			if (onClickItemToAddListener != null
					&& !deviceManagerAdapter.isShowSelecter()) {
				onClickItemToAddListener.playItemNode(nodeList.get(arg2));
			}
		} else {
			Show.toast(con, R.string.camera_offline);
		}
	}

	private List<PlayNode> addToPlayNodeList = new ArrayList<PlayNode>();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	class AddDialogListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each button opens its screen; the P2P, direct and folder screens also get
			// currentParent as the "currentParent" extra.
			switch (v.getId()) {
			case R.id.add_dialog_cancle:
				break;
			case R.id.add_dialog_add_p2p:
				Intent it2 = new Intent(con, AcAddP2PDevice.class);
				it2.putExtra("currentParent", currentParent);
				con.startActivity(it2);
				break;
			case R.id.add_dialog_add_dirctor:
				Intent it1 = new Intent(con, AcAddDirectDevice.class);
				it1.putExtra("currentParent", currentParent);
				con.startActivity(it1);
				break;
			case R.id.add_dialog_add_dir:
				Intent it0 = new Intent(con, AcAddDir.class);
				it0.putExtra("currentParent", currentParent);
				con.startActivity(it0);
				break;
			case R.id.add_search_local_device:
				con.startActivity(new Intent(con, AcSearchDevice.class));
				break;
			case R.id.add_erweima:
				con.startActivity(new Intent(con, AcCode.class));
				break;
			}
		}
	}

	class GetList extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The application's list becomes nodeList itself, not a copy.
			nodeList = appMain.getAllChildNodeList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			deviceManagerAdapter.setNodeList(nodeList);
			// Thumbnails are loaded only after the adapter has the new list, so the row indexes
			// they use match its rows.
			new GetThumb().execute();
			super.onPostExecute(result);
		}

	}

	// loads the cached "<deviceId>.jpg" thumbnails from Config.ThumbDir into the adapter
	class GetThumb extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Locking on the fragment keeps two GetThumb runs, started by quick resumes, from
			// filling the adapter at the same time.
			synchronized (FgListManagerNew.this) {
				File dir = new File(Config.ThumbDir);
				// listFiles gives null when the directory is missing or unreadable, and then no
				// thumbnails are set.
				File listFile[] = dir.listFiles();
				if (listFile != null && nodeList != null) {
					for (int i = 0; i < nodeList.size(); i++) {
						for (int n = 0; n < listFile.length; n++) {
							// A node with device id abc matches the file abc.jpg; the inner loop
							// stops at the first match, so each row gets at most one image per
							// run.
							String id = nodeList.get(i).getDeviceId() + ".jpg";
							if (id.equals(listFile[n].getName())) {
								deviceManagerAdapter.addBitmap(i, Utility
										.GetThumbImage(listFile[n].toString()));
								// Each match sends one progress call, which redraws the list on
								// the main thread.
								publishProgress();
								break;
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.w("listFile", "listFile:");
			deviceManagerAdapter.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}

	}

}

/*
 * Shows the application's device tree as a flat list in which folders and DVR entries open and
 * close in place, and lets the user play one node, pick several to play together, or start an
 * add-device flow. Every refresh goes through RefreshListView, which starts a GetList task. That
 * task rebuilds or splices the shared nodeList in the background, then hands a copy to the adapter
 * on the main thread. Click handlers read nodeList by row position, so its order must match the
 * adapter's rows. Multi-play picks live in each node's isSelectToPlay flag and are gathered into
 * addToPlayNodeList when the confirm button is pressed.
 */
package com.zalneria.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalneria.R;
import com.zalneria.adapter.DeviceManagerAdapter;
import com.zalneria.entity.Config;
import com.zalneria.entity.OnClickItemToAddListener;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.main.AcAddDir;
import com.zalneria.main.AcAddDirectDevice;
import com.zalneria.main.AcAddP2PDevice;
import com.zalneria.main.AcMain;
import com.zalneria.main.AcSearchDevice;
import com.zalneria.main.AppMain;
import com.zalneria.ui.component.AddDeviceDialog;
import com.slidingmenu.lib.SlidingMenu;
import com.zijunlin.Zxing.Demo.AcCode;

import java.util.ArrayList;
import java.util.List;

public class FgListManager extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	private ListView listView;
	private Button btnMenu;
	private Button btnAdd;
	private View view;
	private Activity con;
	private SlidingMenu sm;
	public DeviceManagerAdapter deviceManagerAdapter;

	public AppMain appMain;
	/**
	 * Rows currently shown, in display order, built by GetList and indexed by click position; it
	 * stays null until the first GetList has run its background step.
	 */
	public List<PlayNode> nodeList;
	/**
	 * Row of the last tapped folder or DVR; its children are inserted directly after this index.
	 */
	public int clickPosition=0;
	public boolean isExanble=false;

	private Button btnAddP2P, btnAddDirect, btnAddDir,
			btnAddSearch, btnAddErweima;
	private ImageButton btnAddCancle;
	private AddDeviceDialog addDialog;
	/**
	 * Node id of the last tapped folder or DVR, sent as the "currentParent" extra to the add
	 * screens; it is 0 until such a row is tapped.
	 */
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
		// Picks left from an earlier visit are dropped so they are not played again.
		addToPlayNodeList.clear();
		// The inflated view is kept across calls, so the layout and adapter are built once and the
		// first creation loads the top level.
		if (view == null) {
			initeView(inflater, container);
			RefreshListView(0, 0,false);
		}
		// On a later creation the top level is reloaded, and GetList resets every top-level node
		// to closed.
		if (nodeList != null) {
			RefreshListView(0, 0,false);
		}
		AcMain acMain = (AcMain) con;
		if(acMain.isChooseToPlay){
			btnMenu.setBackgroundResource(R.drawable.back_btn);
		}else{
			btnMenu.setBackgroundResource(R.drawable.playview_menu);
		}
		// The user info is fetched when the thumbnail directory is still unset.
		if (TextUtils.isEmpty(Config.ThumbDir)) {
			appMain.getUserInfo();
		}
		// A kept view may still sit in its previous container; detaching it lets the framework add
		// it again without the view-already-has-a-parent error.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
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
		btnAdd = (Button) view.findViewById(R.id.menu_btn1);
		btnMenu.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.lvLive);
		deviceManagerAdapter = new DeviceManagerAdapter(con);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(deviceManagerAdapter);
	}

	/**
	 * A parentId of 0 rebuilds the whole top level; any other id adds or removes that node's
	 * children after row positon, as isExanble says.
	 */
	public void RefreshListView(int parentId, int positon,boolean isExanble) {
		new GetList(parentId, appMain.getNodeList(),positon, isExanble).execute();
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
			AcMain acMain=(AcMain) con;
			if(acMain.isChooseToPlay){
				acMain.fragmentTransaction(0);
			}else{
				
				if (sm != null) {
					sm.showMenu();
				}
			}
			break;
		case R.id.menu_btn1:
			initeDialog();
			addDialog.show();
			break;
		case R.id.btn_sure:
			// This acts only in selection mode. DVR entries have their flag cleared but are never
			// collected; the other picked nodes are gathered in list order and their flags reset.
			if (onClickItemToAddListener != null&&deviceManagerAdapter.isShowSelecter()) {
				for(int i=0;i<appMain.getNodeList().size();i++){
					PlayNode playNode=appMain.getNodeList().get(i);
					if(playNode.IsDvr()){
						appMain.getNodeList().get(i).isSelectToPlay=false;
					}else if(playNode.isSelectToPlay()){
						addToPlayNodeList.add(playNode);
						appMain.getNodeList().get(i).isSelectToPlay=false;
						Log.i("addToPlayNodeList", "NodeList["+(i+1)+"] ="+playNode.getName());
					}
				}
				// The listener is called only when at least one node was picked; selection mode
				// ends either way.
				if(addToPlayNodeList.size()>0){
					deviceManagerAdapter.notifyDataSetChanged();
					onClickItemToAddListener.playAllItemNode(addToPlayNodeList);
				}
				deviceManagerAdapter.setShowSelecter(false);
				show_selecter_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_cancel:
			// Cancel clears every pick flag, then leaves selection mode.
			for(int i=0;i<appMain.getNodeList().size();i++){
				PlayNode playNode=appMain.getNodeList().get(i);
				if(playNode.isSelectToPlay()){
					appMain.getNodeList().get(i).isSelectToPlay=false;
				}
			}
			deviceManagerAdapter.setShowSelecter(false);
			show_selecter_layout.setVisibility(View.GONE);
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Folders and DVRs flip their own isExanble flag and refresh with their id and row, so a
		// second tap closes what the first opened. Example: tapping row 2, a closed folder with id
		// 7, calls RefreshListView(7, 2, true), which inserts its children from row 3 on.
		if (nodeList.get(arg2).IsDirectory()) {
			currentParent = nodeList.get(arg2).node.dwNodeId;
			clickPosition = arg2;
			if (nodeList.get(arg2).isExanble) {
				nodeList.get(arg2).isExanble = false;
			} else {
				nodeList.get(arg2).isExanble = true;
			}
			isExanble=nodeList.get(arg2).isExanble;
			RefreshListView(currentParent, clickPosition, isExanble);
		} else if (nodeList.get(arg2).IsDvr()) {
			Log.w("IsDvr", "IsDvr~~~~~~~~~~~~~~");
			currentParent = nodeList.get(arg2).node.dwNodeId;
			clickPosition = arg2;
			if (nodeList.get(arg2).isExanble) {
				nodeList.get(arg2).isExanble = false;
			} else {
				nodeList.get(arg2).isExanble = true;
			}
			isExanble=nodeList.get(arg2).isExanble;
			RefreshListView(currentParent, clickPosition, isExanble);
		} else if (nodeList.get(arg2).isOnline()) {

			if (onClickItemToAddListener != null&&!deviceManagerAdapter.isShowSelecter()) {
				onClickItemToAddListener.playItemNode(nodeList.get(arg2));
			}
		}else{
			Show.toast(con, R.string.camera_offline);
		}
	}
	private List<PlayNode> addToPlayNodeList=new ArrayList<PlayNode>();
	View show_selecter_layout;
	View btnCancel;
	View btnSure;
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// The selection bar views are looked up on the first long press and wired to this
		// fragment's onClick.
		if(show_selecter_layout==null){
			show_selecter_layout=view.findViewById(R.id.show_selecter_layout);
			btnCancel=view.findViewById(R.id.btn_cancel);
			btnSure=view.findViewById(R.id.btn_sure);
			btnCancel.setOnClickListener(this);
			btnSure.setOnClickListener(this);
		}
		// A long press on any row toggles selection mode; the row itself is ignored. Returning
		// true consumes the press, so no click follows.
		if(deviceManagerAdapter.isShowSelecter()){
			deviceManagerAdapter.setShowSelecter(false);
			show_selecter_layout.setVisibility(View.GONE);
		}else{
			deviceManagerAdapter.setShowSelecter(true);
			show_selecter_layout.setVisibility(View.VISIBLE);	
		}
		return true;
	}

	void initeDialog() {
		// The dialog and its button wiring are built once and reused on later taps.
		if (addDialog == null) {
			addDialog = new AddDeviceDialog(con, R.style.MMTheme_DataSheet,
					R.layout.choose_device_add_layout);
			btnAddCancle = (ImageButton) addDialog.view
					.findViewById(R.id.add_dialog_cancle);
			btnAddP2P = (Button) addDialog.view
					.findViewById(R.id.add_dialog_add_p2p);
			btnAddDirect = (Button) addDialog.view
					.findViewById(R.id.add_dialog_add_dirctor);
			btnAddDir = (Button) addDialog.view
					.findViewById(R.id.add_dialog_add_dir);
			btnAddSearch = (Button) addDialog.view
					.findViewById(R.id.add_search_local_device);
			btnAddErweima = (Button) addDialog.view
					.findViewById(R.id.add_erweima);
			AddDialogListener al = new AddDialogListener();
			btnAddCancle.setOnClickListener(al);
			btnAddP2P.setOnClickListener(al);
			btnAddDirect.setOnClickListener(al);
			btnAddDir.setOnClickListener(al);
			btnAddSearch.setOnClickListener(al);
			btnAddErweima.setOnClickListener(al);
		}
	}

	/**
	 * Always reports that the back press was not handled here.
	 */
	public boolean GoBack() {
		return false;
	}

	class AddDialogListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The dialog closes before any choice is acted on, cancel included. The P2P, direct
			// and folder screens get currentParent, so a new item goes under the last tapped
			// folder; search and the code scanner get no extra.
			addDialog.dismiss();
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
		int level;
		int parentId;
		List<PlayNode> list;
		boolean isExanble;
		int position;
		/**
		 * Copy of nodeList taken in the background and given to the adapter in onPostExecute.
		 */
		List<PlayNode> shown;
		public GetList(int parentId, List<PlayNode> list,int position,boolean isExanble) {
			this.parentId = parentId;
			this.list = list;
			this.isExanble=isExanble;
			this.position=position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			List<PlayNode> sublist;
			// CommonData.GetList picks the children of parentId from the source list; for the top
			// level the source is read from the application again.
			if(parentId==0){
				sublist = CommonData
						.GetList(parentId, appMain.getNodeList());
			}else{
				sublist = CommonData
						.GetList(parentId, list);
			}
			if (parentId == 0) {
				// the top level shows collapsed, so a tap on a folder opens it again
				for (PlayNode p : sublist) {
					p.isExanble = false;
				}
				// The top level replaces the whole list; its nodes were reset above.
				if (nodeList == null) {
					nodeList = new ArrayList<PlayNode>();
					nodeList.addAll(sublist);
				} else {
					nodeList.clear();
					nodeList.addAll(sublist);
				}
			} else {
				// With no earlier list, a non-zero parent's children alone become the list.
				if (nodeList == null) {
					nodeList = new ArrayList<PlayNode>();
					nodeList.addAll(sublist);
				} else {
					// expanding toggles the children in or out; collapsing removes them with all expanded descendants
					if(isExanble){
						// If every child is already shown they are removed, one level deep only;
						// otherwise they are spliced in after the tapped row.
						if(nodeList.containsAll(sublist)){
							nodeList.removeAll(sublist);
							
						}else{
							addSubList(position, sublist);
						}
					}else{
						// Closing goes through removeSubList, which also takes out the open
						// descendants.
						removeSubList(sublist);
					}
					
				}
			}

			// Favorite data is applied through CommonData.GetFavorite to the full rebuilt list
			// before the copy is taken.
			CommonData.GetFavorite(con, nodeList);
			// The list shown is changed on the main thread only, with the notice to the ListView.
			shown = new ArrayList<PlayNode>(nodeList);
			return null;
		}
		/**
		 * Inserts children right after row position, then recurses into each child whose isExanble
		 * is still true, so reopening a folder restores its open subfolders. Example: nodeList [A,
		 * F, B] with position 1 and children [c1, c2] becomes [A, F, c1, c2, B]; if c1 is open,
		 * its children go after c1's new index 2. An empty nodeList takes the children at index 0.
		 */
		void addSubList(int position,List<PlayNode> sublist){
			if(nodeList.size()==0){
				nodeList.addAll(0, sublist);
			}else{
				nodeList.addAll(position+1, sublist);
			}
			for(int i=0;i<sublist.size();i++){
				if(sublist.get(i).isExanble){
					List<PlayNode> ssubList = CommonData
							.GetList(sublist.get(i).node.dwNodeId, list);
					addSubList(nodeList.indexOf(sublist.get(i)),ssubList);
				}
			}
		}
		/**
		 * Removes the children, then recurses into each child still marked open, so the whole open
		 * subtree goes. The flags are kept, so a later open restores the same shape.
		 */
		void removeSubList(List<PlayNode> sublist){
			nodeList.removeAll(sublist);
			for(int i=0;i<sublist.size();i++){
				if(sublist.get(i).isExanble){
					List<PlayNode> ssubList = CommonData
							.GetList(sublist.get(i).node.dwNodeId, list);
					removeSubList(ssubList);
				}
			}
		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, so the adapter only ever sees the finished copy.
			deviceManagerAdapter.setNodeList(shown);
			super.onPostExecute(result);
		}

	}

}

/*
 * Shows a flat list of PlayNode entries as an indented tree: directory rows show the name with a
 * child count, and device rows show online or offline icons with defence and PTZ markers. Each row
 * has an arrow that opens AcModifyDevice for its node, a favorite box saved to shared preferences
 * by device id, and a selection box that appears only while showSelecter is set. Ticking selection
 * on a DVR also sets its children in the app-wide node list and redraws. Listeners hold row
 * positions, so they always index whatever list setNodeList last installed.
 */
package com.zalneria.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.R;
import com.zalneria.entity.PlayNode;
import com.zalneria.fragment.FgFavorite;
import com.zalneria.main.AcModifyDevice;
import com.zalneria.main.AppMain;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerAdapter extends BaseAdapter {
	public TextView txtName, txtDelete, txtParameters;
	public static final int MODIFY_DIR_SUCCESS = 4, MODIFY_DIR_FIALED = 5;
	public boolean parentIsDvr = false;
	public ProgressDialog progressDialog;
	int currentPosition;

	private List<PlayNode> nodeList;
	private boolean showSelecter = false;
	private Context con;
	private LayoutInflater inflater;

	/**
	 * Shared by every favorite toggle; a device id key being present in the preferences file marks
	 * that device a favorite.
	 */
	private SharedPreferences.Editor editor;

	public DeviceManagerAdapter(Context con) {
		this.con = con;
		inflater = LayoutInflater.from(con);
		nodeList = new ArrayList<PlayNode>();

		appMain = (AppMain) con.getApplicationContext();
		editor = con.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).edit();
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	/**
	 * Stores the caller's list reference, so later changes made by the check listeners show up in
	 * the caller's list too.
	 */
	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	public boolean isShowSelecter() {
		return showSelecter;
	}

	public void setShowSelecter(boolean showSelecter) {
		this.showSelecter = showSelecter;
		notifyDataSetChanged();
	}

	public boolean isParentIsDvr() {
		return parentIsDvr;
	}

	public void setParentIsDvr(boolean parentIsDvr) {
		this.parentIsDvr = parentIsDvr;
	}

	AppMain appMain;

	public int getCount() {
		return nodeList.size();
	}

	/**
	 * Returns null, so callers must read rows through getNodeList().get(position).
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * The id is the row position, so it changes whenever the list is reordered or replaced.
	 */
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		PlayNode node = nodeList.get(position);

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.device_manage_item, parent,
					false);
			vh.tv = (TextView) convertView.findViewById(R.id.tvCaption);

			vh.imgType = (ImageView) convertView.findViewById(R.id.imgCamera);

			vh.imgIsDefence = (ImageView) convertView
					.findViewById(R.id.img_is_defence);
			vh.imgIsPtz = (ImageView) convertView
					.findViewById(R.id.img_is_ptz);
			vh.imgaArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
			vh.ck = (CheckBox) convertView.findViewById(R.id.ck_favorite);
			vh.ckSelect = (CheckBox) convertView.findViewById(R.id.ck_choose);
			convertView.setTag(vh);

		} else {

			vh = (ViewHolder) convertView.getTag();
		}

		// Indents by 30 pixels per tree level; for example, a level 2 node gets 60 pixels of left
		// padding.
		convertView.setPadding((node.getLevel() * 30), 0, 0, 0);

		if (node.IsDirectory()) {
			// A directory named Front with four children reads Front(4).
			vh.tv.setText(node.getName() + "(" + node.getChildrenCount() + ")");

			vh.imgType.setBackgroundResource(R.drawable.camera_group);

			vh.imgIsDefence.setVisibility(View.GONE);
			vh.imgIsPtz.setVisibility(View.GONE);

		} else {
			stateSetting(node, vh.imgType,vh.imgIsPtz, vh.imgIsDefence);
			vh.tv.setText(node.getName());
		}
		// A new listener is made on each bind, so a recycled row's arrow always opens the node it
		// now shows.
		vh.imgaArrow.setOnClickListener(new OnClickListstener(node));
		// Both boxes show the node's state; the listener goes on after, so a recycled row does
		// not fire it. The selection box shows only while the selection bar is up.
		vh.ck.setOnCheckedChangeListener(null);
		vh.ckSelect.setOnCheckedChangeListener(null);
		vh.ck.setChecked(node.isFavorite);
		vh.ckSelect.setChecked(node.isSelectToPlay);
		vh.ck.setVisibility(node.IsDirectory() ? View.GONE : View.VISIBLE);
		vh.ckSelect.setVisibility(showSelecter && !node.IsDirectory() ? View.VISIBLE : View.GONE);
		vh.ck.setOnCheckedChangeListener(new CheckListener(position));
		vh.ckSelect.setOnCheckedChangeListener(new CheckListener(position));
		return convertView;
	}

	/**
	 * Picks one of four type icons from online state and DVR flag; the defence and PTZ markers
	 * show only when online, with the _h drawable when the feature is on.
	 */
	void stateSetting(PlayNode node, ImageView imgType,ImageView imgIsPtz, ImageView imgIsDefence) {
		if (node.isOnline()) {

			if (node.IsDvr()) {
				imgType.setBackgroundResource(R.drawable.dvr_online);
			} else {
				imgType.setBackgroundResource(R.drawable.camera_online);
			}

			imgIsDefence.setVisibility(View.VISIBLE);
			imgIsPtz.setVisibility(View.VISIBLE);
			if (node.isDefence()) {
				imgIsDefence.setBackgroundResource(R.drawable.list_defence_h);
			} else {
				imgIsDefence.setBackgroundResource(R.drawable.list_defence);
			}

			if (node.isPtz()) {
				imgIsPtz.setBackgroundResource(R.drawable.list_ptz_h);
			} else {
				imgIsPtz.setBackgroundResource(R.drawable.list_ptz);
			}
		} else {
			if (node.IsDvr()) {
				imgType.setBackgroundResource(R.drawable.dvr_offline);
			} else {
				imgType.setBackgroundResource(R.drawable.camera_offline);
			}

			imgIsDefence.setVisibility(View.GONE);
			imgIsPtz.setVisibility(View.GONE);

		}

	}

	public class OnClickListstener implements View.OnClickListener {
		PlayNode node;

		public OnClickListstener(PlayNode node) {
			this.node = node;
		}

		@Override
		public void onClick(View v) {
			Intent it = new Intent(con, AcModifyDevice.class);
			Log.w("delete", "delete:" + node.getName() + ";---->id:"
					+ node.getDeviceId());
			it.putExtra("position", node.node.dwNodeId);

			con.startActivity(it);
		}
	}

	public class CheckListener implements CompoundButton.OnCheckedChangeListener {
		int position;

		public CheckListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// One listener class serves both boxes, so the view id decides whether this is a
			// favorite or a selection change.
			if (buttonView.getId() == R.id.ck_favorite) {

				if (isChecked) {
					nodeList.get(position).isFavorite = true;
					// Only the key matters; the stored value is an empty string.
					editor.putString(nodeList.get(position).getDeviceId(), "");
				} else {
					nodeList.get(position).isFavorite = false;
					editor.remove(nodeList.get(position).getDeviceId());
				}
				// commit writes synchronously, so the preferences file is updated before the
				// listener returns.
				editor.commit();
			} else {
				PlayNode node = nodeList.get(position);
				// For a DVR, its children in the app-wide list take the same selection state
				// before the DVR's own flag is set.
				if (node.IsDvr()) {

					setChildrenListToChoose(node, isChecked,
							appMain.getNodeList());

				}

				if (isChecked) {
					nodeList.get(position).isSelectToPlay = true;
				} else {

					nodeList.get(position).isSelectToPlay = false;
				}

			}

		}

		/**
		 * Scans the whole app-wide list and matches only direct children, those whose
		 * dwParentNodeId equals this node's dwNodeId; the redraw then makes any visible child
		 * boxes show the new state.
		 */
		private void setChildrenListToChoose(PlayNode playNode,
				boolean isChecked, List<PlayNode> NodeList) {

			for (int i = 0; i < NodeList.size(); i++) {
				PlayNode temp = NodeList.get(i);

				if (temp.node.dwParentNodeId == playNode.node.dwNodeId) {

					temp.isSelectToPlay = isChecked;

				}

			}

			notifyDataSetChanged();

		}
	}

	/**
	 * Holds the row's looked-up views in the view tag, so a recycled row skips findViewById.
	 */
	class ViewHolder {

		TextView tv;
		ImageView imgaArrow;
		ImageView imgType;
		ImageView imgIsDefence;

		ImageView imgIsPtz;

		CheckBox ck, ckSelect;
		AbsListView.LayoutParams lp;
	}

}

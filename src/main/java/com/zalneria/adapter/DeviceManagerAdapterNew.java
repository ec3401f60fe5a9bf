/*
 * Shows devices as card rows with name, online or offline text and icon, armed state, a thumbnail,
 * and a settings button. Thumbnails sit in a Bitmap array parallel to nodeList and indexed by
 * position, and setNodeList must run before any row is drawn because that is where the array is
 * created or resized. Pressing settings shows a progress dialog and runs a background thread that
 * queries the node through the player client. The thread stores the result in the shared info
 * field and in AcModifyDevice.info, then posts GET_OK or GET_FAIL to the Handler. The Handler
 * dismisses the dialog and either opens AcModifyDevice or shows a toast.
 */
package com.zalneria.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.zalneria.R;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.fragment.FgFavorite;
import com.zalneria.main.AcModifyDevice;
import com.zalneria.main.AppMain;
import com.zalneria.ui.component.ShowProgress;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerAdapterNew extends BaseAdapter {
	public TextView txtName, txtDelete, txtParameters;
	/**
	 * Message codes the query thread sends to hander.
	 */
	private final int GET_OK = 2, GET_FAIL = 3;
	public static final int MODIFY_DIR_SUCCESS = 4, MODIFY_DIR_FIALED = 5;
	public boolean parentIsDvr = false;
	/**
	 * Written by the query thread before it posts GET_OK and read by the Handler when it handles
	 * that message.
	 */
	TDevNodeInfor info;
	int currentPosition;

	private List<PlayNode> nodeList;

	private ShowProgress pdLoading;
	/**
	 * setCompoundDrawables draws with each drawable's own bounds, which is why the constructor
	 * gives them their intrinsic size once.
	 */
	private Drawable online, offline, alarm, disalarm;
	private boolean showSelecter = false;
	private Context con;
	private LayoutInflater inflater;
	/**
	 * One thumbnail per row, indexed by position in nodeList; a null entry shows defaultImg.
	 */
	private Bitmap[] listMap;

	private SharedPreferences.Editor editor;
	private ViewHolder vh = new ViewHolder();
	private Drawable defaultImg;

	public Bitmap[] getListMap() {
		return listMap;
	}

	/**
	 * Ignores an index past the end; for example, with 3 slots, location 3 is dropped.
	 */
	public void addBitmap(int location, Bitmap map) {
		if (listMap.length > location)
			this.listMap[location] = map;
	}

	public void setListMap(Bitmap[] listMap) {
		this.listMap = listMap;
	}

	public DeviceManagerAdapterNew(Context con) {
		this.con = con;
		inflater = LayoutInflater.from(con);
		nodeList = new ArrayList<PlayNode>();
		defaultImg = con.getResources().getDrawable(R.drawable.default_img);
		appMain = (AppMain) con.getApplicationContext();
		editor = con.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).edit();

		Resources re = con.getResources();
		online = re.getDrawable(R.drawable.camera_online);
		offline = re.getDrawable(R.drawable.camera_offline);
		alarm = re.getDrawable(R.drawable.list_defence_h);
		disalarm = re.getDrawable(R.drawable.list_defence);

		online.setBounds(0, 0, online.getIntrinsicWidth(),
				online.getIntrinsicHeight());
		offline.setBounds(0, 0, offline.getIntrinsicWidth(),
				offline.getIntrinsicHeight());
		disalarm.setBounds(0, 0, disalarm.getIntrinsicWidth(),
				disalarm.getIntrinsicHeight());
		alarm.setBounds(0, 0, alarm.getIntrinsicWidth(),
				alarm.getIntrinsicHeight());
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	/**
	 * Keeps thumbnails at the same indexes: with 5 old and 3 new rows the first 3 stay, and with 2
	 * old and 4 new rows slots 2 and 3 are null. Thumbnails follow position, not device.
	 */
	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		
		if (listMap == null) {
			setListMap(new Bitmap[nodeList.size()]);
		}else{

			Bitmap[] listTemp = new Bitmap[nodeList.size()];
			for (int i = 0; i < listTemp.length; i++) {
				// Stops copying once the old array runs out, so a shorter old array leaves the
				// rest null.
				if (i == listMap.length) {
					break;
				}

				if (listMap[i] != null) {
					listTemp[i] = listMap[i];
				}
			}
			
			setListMap(listTemp.clone());
		}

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

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		PlayNode node = nodeList.get(position);

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.device_manage_item_new,
					parent, false);
			vh.tvName = (TextView) convertView.findViewById(R.id.show_name);
			vh.tvState = (TextView) convertView.findViewById(R.id.show_state);

			vh.tvAlarm = (TextView) convertView.findViewById(R.id.show_alarm);
			vh.btnSetting = (Button) convertView.findViewById(R.id.item_stting);
			vh.imgThumb = (ImageView) convertView.findViewById(R.id.item_img);

			vh.imgState = (ImageView) convertView.findViewById(R.id.video_img);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Sets name, status text, arming text and thumbnail; the status dot below depends only on
		// online state.
		stateSetting(node, vh.tvName, vh.tvState, vh.tvAlarm, vh.imgThumb,
				position);
		vh.imgState
				.setBackgroundResource(node.isOnline() ? R.drawable.img_state_online
						: R.drawable.img_state_offline);
		// Made on each bind, so the button always queries the node the row now shows.
		vh.btnSetting.setOnClickListener(new OnClickListstener(node));

		return convertView;
	}

	void stateSetting(PlayNode node, TextView name, TextView state,
			TextView alarm, ImageView imgThumb, int position) {
		name.setText(node.getName() + "");

		state.setCompoundDrawablePadding(5);
		alarm.setCompoundDrawablePadding(5);

		if (node.isOnline()) {
			state.setText(con.getString(R.string.device_online));
			state.setCompoundDrawables(online, null, null, null);
		} else {
			state.setText(con.getString(R.string.device_offline));
			state.setCompoundDrawables(offline, null, null, null);
		}

		// Only the value 1 counts as armed; any other value shows the disarmed text and icon.
		if (node.node.ucIfArming == 1) {
			alarm.setText(con.getString(R.string.device_arming));
			alarm.setCompoundDrawables(this.alarm, null, null, null);
		} else {
			alarm.setText(con.getString(R.string.device_disarming));
			alarm.setCompoundDrawables(disalarm, null, null, null);
		}

		if (listMap[position] != null) {
			imgThumb.setImageBitmap(listMap[position]);
		} else {
			imgThumb.setImageDrawable(defaultImg);
		}

	}

	public class OnClickListstener implements View.OnClickListener {
		PlayNode node;

		public OnClickListstener(PlayNode node) {
			this.node = node;
		}

		@Override
		public void onClick(View v) {
			// A new dialog is made on each click and kept in pdLoading, so the Handler can dismiss
			// it.
			pdLoading = new ShowProgress(con);
			pdLoading.show();
			new GetDeviceinfoList(node).start();
		}
	}

	/**
	 * Made without a Looper argument, so it runs on the thread that built the adapter. With
	 * GET_OK, a DER connection mode shows a toast, a cloud mode opens AcModifyDevice, and any
	 * other mode only dismisses the dialog.
	 */
	public Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_OK:
				pdLoading.dismiss();
				if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
					Show.toast(con, R.string.unsupport_device);
				} else if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
					PlayNode node = (PlayNode) msg.obj;
					Intent it = new Intent(con, AcModifyDevice.class);
					// Passes the node's dwNodeId under the position key, the same key the older
					// adapter uses.
					it.putExtra("position", node.node.dwNodeId);
					con.startActivity(it);
				}
				break;
			case GET_FAIL:
				pdLoading.dismiss();
				Show.toast(con, con.getString(R.string.get_parameters_failed));
				break;
			}
		}
	};

	class GetDeviceinfoList extends Thread {
		PlayNode node;

		public GetDeviceinfoList(PlayNode node) {
			this.node = node;
		}

		public void run() {
			// A blocking query, run here so the UI thread is not held while the device answers.
			info = appMain.getPlayerclient().QueryDevNodeInfo(node.node);
			if (info != null) {
				Log.w("info", "设备名：" + info.sNodeName + "厂商：" + info.dwVendorId
						+ ",设备类型：" + info.devicetype + "，用户名:" + info.pDevUser
						+ ",UmeyeID :" + info.pDevId
						+ "，地址：" + info.pAddress + "连接模式：" + info.iConnMode
						+ "码流：" + info.streamtype + "通道数：" + info.iChNo);
				// Set before the message is sent, so the activity the Handler starts can read the
				// result.
				AcModifyDevice.info = info;
				Message message = new Message();
				message.what = GET_OK;
				message.obj = node;
				hander.sendMessage(message);
			} else {
				hander.sendEmptyMessage(GET_FAIL);
			}
			// With no Runnable target, Thread.run does nothing here.
			super.run();
		}
	}

	/**
	 * Same logic as the older adapter: favorites toggle a device id key in preferences, and
	 * selecting a DVR also sets its direct children in the app-wide list.
	 */
	public class CheckListener implements CompoundButton.OnCheckedChangeListener {
		int position;

		public CheckListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView.getId() == R.id.ck_favorite) {
				if (isChecked) {
					nodeList.get(position).isFavorite = true;
					editor.putString(nodeList.get(position).getDeviceId(), "");
				} else {
					nodeList.get(position).isFavorite = false;
					editor.remove(nodeList.get(position).getDeviceId());
				}
				editor.commit();
			} else {
				PlayNode node = nodeList.get(position);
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
		 * Matches nodes whose dwParentNodeId equals this node's dwNodeId, then redraws.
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

	class ViewHolder {
		TextView tvName;
		TextView tvState;
		TextView tvAlarm;
		Button btnSetting;
		ImageView imgThumb;
		ImageView imgState;
	}

}

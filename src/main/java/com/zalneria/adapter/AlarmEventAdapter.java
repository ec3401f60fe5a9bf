/*
 * Binds alarm messages to list rows that show device name, alarm type, time and a new-message
 * marker. Tapping the marker or the play image clears the entry's new flag in the alarm list held
 * by AppMain. It then saves that list to AlarmList.xml in the app's data directory and rebinds the
 * adapter to it. The play image then asks AcMain to play the first PlayNode whose device id
 * matches. The context must be an AcMain whose application is an AppMain.
 */
package com.zalneria.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.R;
import com.zalneria.entity.MessageInfo;
import com.zalneria.entity.PlayNode;
import com.zalneria.kaili.utils.SaveRecord;
import com.zalneria.kaili.utils.SearchMsgThread;
import com.zalneria.main.AcMain;
import com.zalneria.main.AppMain;

import java.util.ArrayList;
import java.util.List;

public class AlarmEventAdapter extends BaseAdapter {
	Activity context;
	private LayoutInflater inflater;
	public List<MessageInfo> getNodeList() {
		return nodeList;
	}
	public void setNodeList(List<MessageInfo> list) {
		this.nodeList = list;
		notifyDataSetChanged();
	}
	private List<MessageInfo> nodeList=new ArrayList<MessageInfo>();
	/**
	 * Shared across getView calls and only valid for the row being bound.
	 */
	ViewHolder vh=null;
	String nameLabel;
	
	
	private AppMain appMain;
	String typeLabel;
	public AlarmEventAdapter(Activity context) {
		this.context = context;
		appMain=(AppMain)context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		nameLabel=context.getString(R.string.modify_device_name);
		typeLabel=context.getString(R.string.alarm_type);
	}
	
	@Override
	public int getCount() {
		return nodeList.size();
	}

	/**
	 * Returns the position, not the MessageInfo.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_alarm_event_item, null);
			vh.view = (FrameLayout) convertView.findViewById(R.id.layout_view);
			vh.tv = (TextView) convertView.findViewById(R.id.show_name);
			vh.img=(ImageView) convertView.findViewById(R.id.item_play);
			vh.tvTime=(TextView) convertView.findViewById(R.id.show_time);
			vh.newIcon =(ImageView) convertView.findViewById(R.id.item_new);
			vh.tvMessage =(TextView) convertView.findViewById(R.id.tv_message);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MessageInfo info=nodeList.get(position);
		if(info.isNew()){
			vh.newIcon.setVisibility(View.VISIBLE);
			vh.newIcon.setOnClickListener(new PlayItem(position, info.getAlarmId(),false));
		}else{
			vh.newIcon.setVisibility(View.GONE);
		}
		// New listeners on each bind keep the position current; the marker's listener only clears
		// the flag, while the image's also plays.
		vh.img.setOnClickListener(new PlayItem(position, info.getAlarmId(),true));
		
		vh.tv.setText(nameLabel+info.getName());
		vh.tvMessage.setText(typeLabel+info.getMessage());
		vh.tvTime.setText(info.getTime());
		return convertView;
	}


	class PlayItem implements View.OnClickListener{
		boolean isPlay;
		int position;
		String alarmId;
		
		public PlayItem(int position, String alarmId,boolean isPlay) {
			super();
			this.isPlay=isPlay;
			this.position = position;
			this.alarmId=alarmId;
		}

		@Override
		public void onClick(View v) {
			// position indexes AppMain's alarm list, so the rows must follow that list's order.
			appMain.getAlarmList().get(position).setNew(false);
			// The path is stored in the static SearchMsgThread field before saving.
			SearchMsgThread.ALARM_FILE_PATH = "//data//data//" + context.getPackageName() + "//AlarmList.xml";
			SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH, appMain.getAlarmList());
			// Points the adapter at AppMain's list and redraws, which hides the marker.
			setNodeList(appMain.getAlarmList());
			if(isPlay){
				AcMain acMain=(AcMain)context;
				List<PlayNode> list=appMain.getAllChildNodeList();
				// The id is read again from nodeList after setNodeList has replaced it; the
				// alarmId field is not used here.
				String deviceId=nodeList.get(position).getId();
				// Plays the first node with a matching device id; with no match nothing plays.
				for(int i=0;i<list.size();i++){
					PlayNode node=list.get(i);
					if(deviceId.equals(node.getDeviceId())){
						acMain.toPlay(node);
						break;
					}
						
				}
			}
		}
		
	}
	class ViewHolder {
		FrameLayout view;
		TextView tv;
		TextView tvMessage;
		TextView tvTime;
		ImageView img;
		ImageView newIcon;
	}
	
	
	
}

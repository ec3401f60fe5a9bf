/*
 * Edits a list of start/end time ranges, one row per AlarmTimeInfo, each with two HH:MM:SS text
 * fields. TimeWatcher parses each edit and writes the hour, minute and second into the node's Time
 * objects in place. The add button, shown only on the last row, appends a whole-day range unless
 * the list holds exactly five. Clear removes a row unless it is the only one left. Every change
 * goes to the list given to the constructor, which the caller shares.
 */
package com.zalneria.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.zalneria.R;
import com.zalneria.entity.AlarmTimeInfo;
import com.zalneria.entity.Show;
import com.zalneria.entity.Time;

import java.util.List;

public class AlarmTimeAdapter extends BaseAdapter {
	private String SEPARATOR=":";
	Context context;
	private LayoutInflater inflater;
	public List<AlarmTimeInfo> getNodeList() {
		return nodeList;
	}
	public void setNodeList(List<AlarmTimeInfo> list) {
		this.nodeList = list;
		notifyDataSetChanged();
	}
	private List<AlarmTimeInfo> nodeList;
	public AlarmTimeAdapter(Context context, List<AlarmTimeInfo> nodeList) {
		this.context = context;
		this.nodeList = nodeList;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return nodeList.size();
	}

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
		
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_alarm_add_time_item, null);
			vh.tvStart=(EditText) convertView.findViewById(R.id.tv_start);
			vh.imgClear=(Button) convertView.findViewById(R.id.item_clear);
			vh.imgAdd=(Button) convertView.findViewById(R.id.item_add);
			vh.tvEnd=(EditText) convertView.findViewById(R.id.tv_end);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		AlarmTimeInfo node=nodeList.get(position);
		// The row's watchers of an earlier bind go before its texts are set, so only the watchers
		// of the position now shown fire on an edit.
		vh.tvStart.removeTextChangedListener(vh.startWatcher);
		vh.tvEnd.removeTextChangedListener(vh.endWatcher);
		setText(vh.tvStart,node.getStartTime());
		setText(vh.tvEnd, node.getEndTime());
		// The watchers are added only after setText, so filling the fields does not run the
		// parser; they are kept in the holder so the next bind can remove them.
		vh.tvStart.addTextChangedListener(vh.startWatcher=new TimeWatcher(position,true,vh.tvStart));
		vh.tvEnd.addTextChangedListener(vh.endWatcher=new TimeWatcher(position,false,vh.tvEnd));
		vh.imgAdd.setOnClickListener(new AddItem());
		vh.imgClear.setOnClickListener(new ClearItem(position));
		
		
		// Only the last row shows the add button; other rows keep a listener but hide the button.
		if(position==nodeList.size()-1){
			vh.imgAdd.setVisibility(View.VISIBLE);
			vh.imgAdd.setOnClickListener(new AddItem());
		}else{
			vh.imgAdd.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Example: hour 9, minute 5 and second 0 give "09:05:00".
	 */
	public void setText(EditText tv,Time date){
		String time=intToString(date.hour)+":"+intToString(date.minute)+":"+intToString(date.second);
		tv.setText(time);
	}
	
	public String intToString(int time){
		return time>9?String.valueOf(time):"0"+time;
	}
	
	class AddItem implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Caps the list at five through this button.
			if(nodeList.size()!=5){
				nodeList.add(AlarmTimeInfo.createWholeDay());
				notifyDataSetChanged();
			}
		}
		
	}
	
	class ClearItem implements View.OnClickListener{

		int position;
		
		public ClearItem(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Keeps at least one range in the list.
			if(nodeList.size()==1)
				return;
			nodeList.remove(position);
			notifyDataSetChanged();
		}
		
	}
	 /**
	  * Bound to one row position and to either the start or the end field of that row's range.
	  */
	 class TimeWatcher implements TextWatcher{
		 EditText et;
		 int position;
		 boolean isStart;
		 
		 public TimeWatcher(int position,boolean isStart,EditText et) {
			super();
			this.position=position;
			this.isStart=isStart;
			this.et=et;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			Log.i("onEditorAction", "onEditorAction  start---->" + start + "before---->" + before + "count---->" + count);
		}
		 String txt;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			// Only text that splits on ':' into exactly three parts is applied. String.split drops
			// trailing empty parts, so "08:30:" gives two parts and is ignored. "08::00" gives
			// three parts, and toTime stops after the hour.
			if(!TextUtils.isEmpty(s)){
				String[] txts=s.toString().split(SEPARATOR);
				if(txts!=null &&txts.length==3){
					// toTime changes the node in place and returns it, so set stores the same
					// object.
					nodeList.set(position, 
							toTime(txts,nodeList.get(position),isStart));
				}
			}
		}
		 // stops at the first empty or over-long part
		 AlarmTimeInfo toTime(String[] txts,AlarmTimeInfo info,boolean isStart){
			 
			 // Parts apply in the order hour, minute, second. A value out of range shows a toast
			 // and returns, with earlier parts already written. Example: start "23:75:10" sets
			 // hour 23, rejects 75, and leaves minute and second unchanged.
			 for(int i=0;i<txts.length&&!TextUtils.isEmpty(txts[i])&&txts[i].length()<=2;i++){
					 if(isStart){
						 if(i==0){
							 // Hours must be below 24; minutes and seconds must be below 60.
							 if(Byte.parseByte(txts[0])>=24){
								 Show.toast(context,"时间格式有误！");
								 return info;
							 }
								 
							 else
								 info.startTime.hour=Byte.parseByte(txts[0]);
						 }else if(i==1){
							 
							 if(Byte.parseByte(txts[1])>=60){
								 Show.toast(context,"时间格式有误");
								 return info;
							 }
								 
							 else
								 info.startTime.minute=Byte.parseByte(txts[1]);
							
						 }
						else{
							if(Byte.parseByte(txts[2])>=60){
								 Show.toast(context,"时间格式有误");
								 return info;
							 }else
								 info.startTime.second=Byte.parseByte(txts[2]);
						
						}
					 }else{
						 if(i==0){
							 if(Byte.parseByte(txts[0])>=24){
								 Show.toast(context,"时间格式有误！");
								 return info;
							 }
								 
							 else
								 info.endTime.hour=Byte.parseByte(txts[0]);
							 
						 }else if(i==1){
							 if(Byte.parseByte(txts[1])>=60){
								 Show.toast(context,"时间格式有误！");
								 return info;
							 }
								 
							 else
								 info.endTime.minute=Byte.parseByte(txts[1]);
							
						 }else{
							 if(Byte.parseByte(txts[2])>=60){
								 Show.toast(context,"时间格式有误！");
								 return info;
							 }
								 
							 else
								 info.endTime.second=Byte.parseByte(txts[2]);
							
						 }
					 }
			 }
			return info;
		 }
		 
	}
	
	class ViewHolder {
		EditText tvStart;
		EditText tvEnd;
		Button imgClear;
		Button imgAdd;
		TimeWatcher startWatcher;
		TimeWatcher endWatcher;
	}
}

/*
 * Shows one row per AlarmTimeListInfo with its time ranges and active weekdays as text, plus a
 * clear button. The adapter keeps the list reference it was given, so clearing a row removes the
 * entry from the caller's list too.
 */
package com.zalneria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalneria.R;
import com.zalneria.entity.AlarmTimeListInfo;
import com.zalneria.entity.Time;

import java.util.List;

public class AlarmShowTimeAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	public List<AlarmTimeListInfo> getNodeList() {
		return nodeList;
	}
	public void setNodeList(List<AlarmTimeListInfo> list) {
		this.nodeList = list;
		notifyDataSetChanged();
	}
	private List<AlarmTimeListInfo> nodeList;
	public AlarmShowTimeAdapter(Context context, List<AlarmTimeListInfo> nodeList) {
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
			convertView = inflater.inflate(R.layout.layout_alarm_show_time_item, null);
			vh.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
			vh.img=(ImageButton) convertView.findViewById(R.id.item_clear);
			vh.tvWeeks=(TextView) convertView.findViewById(R.id.tv_weeks);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// A new listener on each bind keeps the captured position in step with the row.
		vh.img.setOnClickListener(new ClearItem(position));
		
		AlarmTimeListInfo node=nodeList.get(position);
		vh.tvTime.setText(timeListToString(node));
		vh.tvWeeks.setText(weeksToString(node));
		
		return convertView;
	}
	
	/**
	 * Joins every range as HH:MM~HH:MM plus two spaces; for example, start 8:05 and end 17:30 give
	 * "08:05~17:30  ". An empty timeList gives "".
	 */
	public String timeListToString(AlarmTimeListInfo node){
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<node.timeList.size();i++){
			
			Time start=node.timeList.get(i).startTime;
			Time end=node.timeList.get(i).endTime;
			sb.append(checkNumber(start.hour) + SEPARATOR + checkNumber(start.minute) 
					+"~" +checkNumber(end.hour)+SEPARATOR+checkNumber(end.minute)+"  ");
		}
		
		return sb.toString();
	}
	private String SEPARATOR=":";
	
	/**
	 * Adds a leading zero below 10: 7 gives "07" and 12 gives "12".
	 */
	public String checkNumber(int number){
		if(number>9)
			return String.valueOf(number);
		else
			return  "0"+number;
	}
	
	/**
	 * Indexes 0 to 6 of weeks map to week_1 to week_7, and a non-zero entry marks that day. If no
	 * entry is zero, the text is replaced by week_everyday. Example: {1,0,1,0,0,0,0} gives week_1
	 * and week_3, each followed by two spaces.
	 */
	public String weeksToString(AlarmTimeListInfo node){
		StringBuilder sb=new StringBuilder();
		boolean isEveryDay=true;
		for(int i=0;i<node.weeks.length;i++){
			if(node.weeks[i]==0){
				isEveryDay=false;
			}else
			switch (i) {
			case 0:
				sb.append(context.getString(R.string.week_1)+"  ");
				break;
			case 1:
				sb.append(context.getString(R.string.week_2)+"  ");
				break;
			case 2:
				sb.append(context.getString(R.string.week_3)+"  ");
				break;
			case 3:
				sb.append(context.getString(R.string.week_4)+"  ");
				break;
			case 4:
				sb.append(context.getString(R.string.week_5)+"  ");
				break;
			case 5:
				sb.append(context.getString(R.string.week_6)+"  ");
				break;
			case 6:
				sb.append(context.getString(R.string.week_7)+"  ");
				break;
			}
		}
		
		// An empty weeks array also counts as every day.
		if(isEveryDay){
			sb.delete(0, sb.length());
			sb.append(context.getString(R.string.week_everyday));
		}
		return sb.toString();
		
	}
	
	class ClearItem implements View.OnClickListener{

		int position;
		
		public ClearItem(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Removing shifts later entries down; notifyDataSetChanged rebinds the rows so their
			// listeners get the new positions.
			nodeList.remove(position);
			notifyDataSetChanged();
		}
		
	}
	
	class ViewHolder {
		TextView tvTime;
		TextView tvWeeks;
		ImageButton img;
	}
}

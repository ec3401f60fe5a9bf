/*
 * Backs a list view of MessageInfo records: setNodeList swaps in the list to show and refreshes,
 * and getView fills a newly inflated or recycled row from the record at that position.
 */
package com.zalneria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneria.R;
import com.zalneria.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists messages (system messages or alarms): each row shows the name, the time and the message.
 */
public class SystemEventAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount is 0 and no rows show until setNodeList is called.
	 */
	private List<MessageInfo> nodeList = new ArrayList<MessageInfo>();

	public SystemEventAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** Shows the given list (kept, not copied). */
	public void setNodeList(List<MessageInfo> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Each new row keeps a ViewHolder as its tag, so recycled rows skip the findViewById
		// lookups; all three texts are set on every call, which overwrites what a recycled row
		// showed before.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_system_event_item, parent, false);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView.findViewById(R.id.show_name);
			vh.tvTime = (TextView) convertView.findViewById(R.id.show_time);
			vh.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MessageInfo info = nodeList.get(position);
		vh.tvName.setText(info.getName());
		vh.tvTime.setText(info.getTime());
		vh.tvMessage.setText(info.getMessage());
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvTime;
		TextView tvMessage;
	}
}

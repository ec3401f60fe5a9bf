package com.zalneria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalneria.R;
import com.zalneria.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists devices with at most one of them selected; tapping a row selects its device.
 */
public class RemoteDevAdapter extends BaseAdapter {

	/** The devices shown. The adapter's own copy, so clearing it leaves the caller's list alone. */
	public List<PlayNode> nodeList = new ArrayList<PlayNode>();

	/**
	 * The adapter keeps its own copy, so later changes to the caller's list show only after
	 * setNodeList is called again.
	 */
	private LayoutInflater inflater;
	/** Device id of the selected node; "" when none. */
	private String selectedId = "";

	public RemoteDevAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** Shows a copy of the given list; a selection whose device is not in it is dropped. */
	public void setNodeList(List<PlayNode> list) {
		// Copied, so clearing nodeList leaves the caller's list intact.
		nodeList = new ArrayList<PlayNode>(list);
		boolean found = false;
		for (PlayNode node : nodeList) {
			if (selectedId.equals(node.getDeviceId()))
				found = true;
		}
		if (!found)
			selectedId = "";
		notifyDataSetChanged();
	}

	/** The device id of the selected node, or "" when none is selected. */
	public String getSelectedID() {
		return selectedId;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_device_list_item, parent, false);
			vh = new ViewHolder();
			vh.rbSelect = (RadioButton) convertView.findViewById(R.id.ck_select);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener selects the device bound now, not whatever this recycled row
		// later shows.
		final PlayNode node = nodeList.get(position);
		String id = node.getDeviceId();
		vh.tvName.setText(node.getName());
		// Set on every bind, since a recycled row may still show another device's state.
		vh.rbSelect.setChecked(id.equals(selectedId));
		// The row takes the tap itself, so positions are not shifted by the list's header.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedId = node.getDeviceId();
				// Redraws every row, so the previously selected row's button is cleared.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		RadioButton rbSelect;
		TextView tvName;
	}
}

/*
 * Lists favorite devices, each with a name and a clear icon. Tapping clear removes the device id
 * key from the favorites preferences. Only if that commit succeeds does it remove the row, clear
 * isFavorite on every app-wide node with that id, and redraw. setNodeList does not notify the
 * list, so its caller must.
 */
package com.zalneria.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.R;
import com.zalneria.entity.PlayNode;
import com.zalneria.fragment.FgFavorite;
import com.zalneria.main.AppMain;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
	Context context;
	private List<PlayNode> nodeList;
	private AppMain appMain;

	private LayoutInflater inflater;
	private SharedPreferences.Editor editor;

	public FavoriteAdapter(Context context, List<PlayNode> nodeList) {
		this.context = context;
		this.nodeList = nodeList;
		appMain = (AppMain) context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		editor = context.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).edit();
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
	}

	public int getCount() {
		return nodeList.size();
	}

	/**
	 * Returns the position itself, boxed, rather than the node.
	 */
	public Object getItem(int arg0) {
		return arg0;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();

			// Inflated with a null parent, so the item root's layout_ attributes are not applied.
			convertView = inflater.inflate(R.layout.layout_favorite_item, null);

			vh.tv = (TextView) convertView.findViewById(R.id.show_name);
			vh.img = (ImageView) convertView.findViewById(R.id.item_clear);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PlayNode node = nodeList.get(position);

		// Captures the position and device id at bind time for the clear action.
		vh.img.setOnClickListener(new ClearItem(position, node.getDeviceId()));
		vh.tv.setText(node.getName());

		return convertView;
	}

	class ViewHolder {
		TextView tv;
		ImageView img;

	}

	/**
	 * 点击取消，清除收藏
	 *
	 */

	class ClearItem implements View.OnClickListener {
		int position;
		String deviceId;

		public ClearItem(int position, String deviceId) {

			this.position = position;
			this.deviceId = deviceId;

		}

		@Override
		public void onClick(View v) {

			
			String name =nodeList.get(position).getName();
			String id =nodeList.get(position).getDeviceId();
			
			Log.w("name","name------------>"+name+";id----------->"+id);
			
			
			// Removes by the id captured at bind time; the logged name and id come from the list
			// at that position.
			editor.remove(deviceId);
			// commit returns false if the write fails, and then the row and the node flags stay as
			// they were.
			if (editor.commit()) {
				nodeList.remove(position);

				List<PlayNode> list = appMain.getNodeList();
				// Compares every app-wide node's device id, so each node sharing the id loses its
				// favorite flag.
				for (int i = 0; i < list.size(); i++) {

					PlayNode playNode = list.get(i);

					if ( id.equals(playNode.getDeviceId())) {
						
						appMain.getNodeList().get(i).isFavorite = false;
					}

				}
				
				notifyDataSetChanged();

			}

		}
	}

}

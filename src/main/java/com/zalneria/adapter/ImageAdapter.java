package com.zalneria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.R;
import com.zalneria.entity.MediaListItem;

import java.util.List;

/**
 * Grid of the saved pictures and videos: each cell shows the thumbnail (grey until it is loaded),
 * the file's name and a tick box bound to isSelected. Cells are sized for COLUMNS columns across
 * the screen width.
 */
public class ImageAdapter extends BaseAdapter {

	/** Columns the cell size is made for (the grid's numColumns). */
	public static final int COLUMNS = 3;

	/** One entry per item of the data list, same index: ticked or not. */
	public boolean[] isSelected;

	/**
	 * Positions index both data and isSelected, so the two must stay the same length;
	 * notifyDataSetChanged restores that.
	 */
	private List<MediaListItem> data;
	private LayoutInflater inflater;
	private int thumbWidth;
	private int thumbHeight;

	public ImageAdapter(Context context, List<MediaListItem> data, int screenWidth,
			int screenHeight) {
		this.data = data;
		inflater = LayoutInflater.from(context);
		int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
		// Thumbnails are 4:3, no taller than a third of the screen; e.g. a 1080 x 1920 px screen
		// at density 1 gives 356 x 267 px.
		thumbWidth = Math.max(1, screenWidth / COLUMNS - padding);
		// Integer division rounds down, so 357 wide gives 267 high.
		thumbHeight = thumbWidth * 3 / 4;
		thumbHeight = Math.max(1, Math.min(thumbHeight, screenHeight / 3));
		// Made once here. After the list changes size, notifyDataSetChanged must be called before
		// the grid is drawn again.
		isSelected = new boolean[data.size()];
	}

	/** The tick boxes show in every mode, so the edit mode changes nothing here. */
	public void setEdit(boolean isEdit) {
	}

	@Override
	public void notifyDataSetChanged() {
		// Keeps isSelected as long as the data list, keeping the ticks already given.
		if (isSelected.length != data.size()) {
			boolean[] resized = new boolean[data.size()];
			// When the list shrinks, the trailing ticks are dropped. When it grows, the new
			// entries start unticked.
			System.arraycopy(isSelected, 0, resized, 0, Math.min(isSelected.length, resized.length));
			isSelected = resized;
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Shows no more rows than isSelected covers, so a list that grew without
		// notifyDataSetChanged can't index past the array.
		return Math.min(data.size(), isSelected.length);
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_photos, parent, false);
			vh = new ViewHolder();
			vh.img = (ImageView) convertView.findViewById(R.id.item_img);
			vh.ck = (CheckBox) convertView.findViewById(R.id.ck_select);
			vh.tv = (TextView) convertView.findViewById(R.id.tv_name);
			// The size is set only when a cell is inflated. Recycled cells keep it, and the size
			// is fixed for this adapter's life.
			vh.img.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MediaListItem item = data.get(position);
		vh.img.setImageBitmap(item.bmp);
		vh.tv.setText(item.description);

		// The recycled box still carries the listener of its old position. Clearing it first keeps
		// setChecked from writing this row's state into that position.
		vh.ck.setOnCheckedChangeListener(null);
		vh.ck.setChecked(isSelected[position]);
		vh.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// isSelected may have been replaced by a shorter array since this row was bound.
				if (position < isSelected.length)
					isSelected[position] = checked;
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		CheckBox ck;
		TextView tv;
	}
}

/*
 * Fragment that shows the media files in Config.UserImageDir as a grid of thumbnails. onCreate
 * shows a blocking dialog and scans the folder on a worker thread into the static data list, which
 * AcImageViewer also reads. The scan posts INIT_LIST to MyHandler, which binds a new ImageAdapter
 * to the grid and starts ImageLoadTask to fill in thumbnails one by one. The edit button copies
 * the adapter's selection flags into the items and runs ImageDeleteTask, which deletes the
 * selected files, then clears and rescans the list. A tap on a picture opens the viewer by grid
 * position, and a tap on a video opens playback by file name.
 */
package com.zalneria.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.zalneria.R;
import com.zalneria.adapter.ImageAdapter;
import com.zalneria.entity.Config;
import com.zalneria.entity.MediaListItem;
import com.zalneria.kaili.utils.LocalFile;
import com.zalneria.kaili.utils.Utility;
import com.zalneria.ui.component.ShowProgress;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明;菜单列表类
 * 
 */
public class AcImageList extends Fragment {

	private GridView list;

	/**
	 * Shared through a static field: AcImageViewer reads this list directly, and its indexes are
	 * the grid positions. Each onCreate replaces it with a new empty list.
	 */
	static public List<MediaListItem> data = null;// 图片列表

	Context con;
	private Handler handler;
	/**
	 * Message codes for MyHandler: list ready, or the folder could not be created.
	 */
	private final int INIT_LIST = 8888;
	private final int CREATE_FAILE = 8889;

	private SlidingMenu sm;

	private ImageAdapter adapter;

	private ProgressDialog dlgBusy;
	private boolean isEdit = false;
	private int wigth = 0;
	private int height = 0;
	View v;
	ShowProgress showProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con = getActivity();

		// Screen size is handed to ImageAdapter when the grid is built.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) con).getWindowManager().getDefaultDisplay().getMetrics(dm);
		wigth = dm.widthPixels;
		height = dm.heightPixels;

		data = new ArrayList<MediaListItem>();
		handler = new MyHandler();
		if (dlgBusy == null) {
			dlgBusy = new ProgressDialog(con);
			dlgBusy.setCancelable(false);
			// 设置ProgressDialog 的标题
			dlgBusy.setTitle(getString(R.string.loading_list));
			// 设置ProgressDialog 提示信息
			dlgBusy.setMessage(getString(R.string.wait_list));
		}
		// The dialog is dismissed only in MyHandler, on either message, so every LoadMediaData
		// path must send one.
		dlgBusy.show();
		new LoadDataThread().start();
	}

	class LoadDataThread extends Thread {

		@Override
		public void run() {
			LoadMediaData();
		}
	}

	private Button btnBack, btnEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once and reused; on later calls it is first detached from its old
		// parent, because a view already in a parent cannot be added to another.
		if (v == null) {
			v = inflater.inflate(R.layout.ac_image_list, container, false);
			btnBack = (Button) v.findViewById(R.id.back_btn);
			btnBack.setOnClickListener(new OnClick());
			btnEdit = (Button) v.findViewById(R.id.menu_btn1);
			btnEdit.setOnClickListener(new OnClick());
		}
		
		ViewGroup parent = (ViewGroup) v.getParent();

		if (parent != null) {
			parent.removeView(v);
		}
	
		return	v;
	}

	class MyHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == INIT_LIST) {
				// The grid is looked up from v, so onCreateView must have run before this message
				// is handled.
				adapter = new ImageAdapter(con, data, wigth, height);
				/**
				 * 第一次加载无文件时显示
				 */
				if (data.size() == 0) {
					Toast.makeText(con, R.string.none_files, Toast.LENGTH_SHORT)
							.show();
				}
				list = ((GridView) v.findViewById(R.id.menu_gridView));
				list.setAdapter(adapter);
				list.setOnItemClickListener(new OnItemClick());
				adapter.setEdit(isEdit);
				// 更新完毕隐藏
				dlgBusy.dismiss();
				// Items start with a null bitmap; thumbnails are filled in only after the grid is
				// bound.
				new ImageLoadTask().execute();

				/**
				 * 无法访问SD提示
				 */
			} else if (msg.what == CREATE_FAILE) {
				Toast.makeText(con, "无法创建访问SD卡内容", Toast.LENGTH_SHORT).show();
				// 更新完毕隐藏
				dlgBusy.dismiss();

			}
			super.handleMessage(msg);
		}

	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// The position is passed on unchanged; AcImageViewer maps it from this full list onto
			// its list without videos.
			if (!data.get(position).isVideo) {
				Intent it = new Intent(con, AcImageViewer.class);
				it.putExtra("position", position);
				startActivity(it);
			} else {
				OpenMp4(data.get(position).getFileName());
			}
		}

	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.back_btn:
				// sm comes only from setSm and has to be set before this button is used.
				sm.showMenu();
				break;
			case R.id.menu_btn1:
				// 统筹当前选项
				boolean isselected = false;
				// Copying the flags into the items is how ImageDeleteTask learns the selection.
				// For example, flags [false, true] mark the second item and start the delete task;
				// all false only shows a hint.
				for (int i = 0; i < adapter.isSelected.length; i++) {
					Log.w("isSelected", i + "isSelected:"
							+ adapter.isSelected[i]);
					data.get(i).isSelected = adapter.isSelected[i];
					if (adapter.isSelected[i])
						isselected = true;
				}

				if (isselected) {
					new ImageDeleteTask().execute();
				} else {
					Toast.makeText(con, R.string.tips_select,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}
	}

	/**
	 * 功能说明;打开mp4文件
	 * 
	 * @param fileName
	 */
	public void OpenMp4(String fileName) {
		Intent intent = new Intent(con, AcVideoPlayback.class);
		intent.putExtra("fileName", fileName);
		System.out.println("发过去的的：：~~~！~" + fileName);
		startActivity(intent);
	}

	/**
	 * 功能说明:本地图片阅读文件
	 * 
	 */
	public void OpenImage(String fileName) {
		System.out.println("文件名：" + fileName);
		Intent it = new Intent(Intent.ACTION_VIEW);
		File f = new File(fileName);
		Uri uri = Uri.fromFile(f);
		String type = "image/*";
		it.setDataAndType(uri, type);
		startActivity(it);

	}

	/**
	 * 功能说明:增加图片项目
	 * 
	 */
	public void AddPicture(Bitmap bmp, String fileName, String des,
			boolean isVideo) {
		MediaListItem item = new MediaListItem();
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = des;
		item.isVideo = isVideo;
		data.add(item);
	}

	/**
	 * 功能说明:检测多媒体文件列表
	 * 
	 */
	public void LoadMediaData() {
		// Also called from ImageDeleteTask.onPostExecute, so there the scan runs on the main
		// thread and its INIT_LIST builds a new adapter and starts a new thumbnail task.
		if (LocalFile.CreateDirectory(Config.UserImageDir)) {
			List<String> files = LocalFile.GetMatchExtFiles(Config.UserImageDir);

			for (int i = 0; i < files.size(); i++) {
				String fileName = files.get(i);

				// Display name is the part after the last '/': "/dir/a.jpg" gives "a.jpg".
				String name = fileName.substring(fileName.lastIndexOf("/") + 1);
				Bitmap bmp = null;
				boolean isVideo = false;
				// The test matches "mp4" anywhere in the full path, not only in the extension.
				if (fileName.contains("mp4"))
					isVideo = true;
				// The bitmap is left null here; ImageLoadTask fills it later.
				AddPicture(bmp, fileName, name, isVideo);
			}

			Message msg = Message.obtain();
			msg.what = INIT_LIST;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(CREATE_FAILE);
		}
	}

	/**
	 * 根据文件名获取ITEM
	 * 
	 * @param fileName
	 * @return
	 */
	public MediaListItem GetItemByName(String fileName) {

		// Comparison ignores case and returns the first match, or null if no item matches.
		for (int i = 0; i < data.size(); i++) {
			MediaListItem item = data.get(i);
			if (item.fileName.equalsIgnoreCase(fileName)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Only the file on disk is deleted; the entry stays in data, so indexes stay valid during
	 * ImageDeleteTask's loop.
	 */
	public boolean delete(int position) {
		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		// 虚拟文件本地删除
		File file = new File(data.get(position).fileName);
		return file.delete();

	}

	/**
	 * 加载ImageView的Task
	 */
	public class ImageLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			// Bitmaps are written into the shared items from this background thread, and each one
			// is followed by a redraw of the grid.
			for (int i = 0; i < data.size(); i++) {

				MediaListItem item = data.get(i);
				
				if(item.isVideo){
					File file = new File(item.fileName);
					// A video whose file no longer exists keeps a null thumbnail.
					if(file.exists())
					item.bmp= ThumbnailUtils.createVideoThumbnail(item.fileName, MediaStore.Video.Thumbnails.MICRO_KIND);

				}else{
				item.bmp = Utility.GetThumbImage(item.fileName);
				}
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// Runs on the main thread once per item, so thumbnails appear one after another.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除选中文件的Task
	 */
	public class ImageDeleteTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean ok = true;
			// Every selected item is tried even after one fails; a single failure makes the result
			// false.
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).isSelected && !delete(i))
					ok = false;
			}
			// onPostExecute empties the list on the main thread and rescans the folder to rebuild
			// it; true only when every selected file went.
			return ok;
		}

		@Override
		protected void onPreExecute() {
			// Created on first use and reused by later deletes.
			if (showProgress == null)
				showProgress = new ShowProgress(con);
			showProgress.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showProgress.dismiss();
			Toast.makeText(con, getString(result ? R.string.delete_success : R.string.delete_failed),
					Toast.LENGTH_SHORT).show();
			// 重新加载图片
			data.clear();
			LoadMediaData();
			super.onPostExecute(result);
		}
	}
}

/*
 * Full-screen picture viewer with zoom and pan handled by Imagedeal, previous and next buttons,
 * and a "current/total" page label. It shows either a drawable preset through the static
 * setDrawable, or the pictures from AcImageList.data. In the latter case a worker thread drops the
 * videos, maps the incoming position onto that filtered list, decodes and scales the picture, and
 * publishes the list. It then posts MESSAGE, and the handler displays the bitmap in map and
 * updates the label. Previous and next wrap around the list and decode on the main thread, and
 * onDestroy clears the static drawable and recycles the bitmap.
 */
package com.zalneria.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneria.R;
import com.zalneria.entity.MediaListItem;
import com.zalneria.kaili.utils.Imagedeal;
import com.zalneria.kaili.utils.LocalFile;
import com.zalneria.kaili.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 代码注释说明该功能：相册界面
 **/
@SuppressLint("HandlerLeak")
public class AcImageViewer extends Activity implements View.OnTouchListener,
		View.OnClickListener {

	/**
	 * When this is set before the screen opens, the list is never loaded, so data stays null and
	 * previous and next do nothing.
	 */
	private static Drawable drawable;

	private ImageView img;
	private Button back, last, next;
	private TextView pageNumber;// 图片页码

	private Toast toast;// toast提示

	private float screenWidth;

	/**
	 * This arrives as an index into AcImageList.data, and the loader thread rewrites it as an
	 * index into the list without videos.
	 */
	private int position;// 显示的图片的下标
	private Imagedeal deal;// 图片处理类
	/**
	 * Last decoded, width-scaled picture; the handler displays whatever this holds when MESSAGE
	 * arrives.
	 */
	private Bitmap map;

	/** Null until the loader thread has the list and the first picture; never set for a preset drawable. */
	private volatile List<MediaListItem> data;

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == MESSAGE) {
				img.setImageBitmap(map);
				deal = Imagedeal.getdeal(img);
				// The label is 1-based: position 2 in a list of 5 shows "3/5".
				pageNumber.setText((position+1) + "/" + data.size());
			}
		};

	};

	private static int MESSAGE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_viewer);

		position = getIntent().getIntExtra("position", 0);

		img = (ImageView) findViewById(R.id.img);

		img.setOnTouchListener(this);

		pageNumber = (TextView) findViewById(R.id.number_photos);
		back = (Button) findViewById(R.id.back_btn);
		last = (Button) findViewById(R.id.last_photo);
		next = (Button) findViewById(R.id.next_photo);

		last.setOnClickListener(this);
		next.setOnClickListener(this);
		back.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		toast = Toast.makeText(this,
				getResources().getString(R.string.wait_list), Toast.LENGTH_SHORT);

		if (drawable != null) {

			img.setImageDrawable(drawable);
			deal = Imagedeal.getdeal(img);

		} else {
			toast.show();
			new Thread() {
				public void run() {

					List<MediaListItem> tempData = AcImageList.data;
					List<MediaListItem> list = new ArrayList<MediaListItem>();
					int index = 0;
					for (int i = 0; i < tempData.size(); i++) {

						// Remap example: for [picture, video, picture, picture] and an incoming
						// position of 3, index reaches 2 by the fourth entry, so position becomes
						// 2. If the position pointed at a video, no entry matches and the value
						// stays unchanged.
						if (!tempData.get(i).isVideo) {

							if (i == position)
								position = index;

							if (list.add(tempData.get(i)))
								index++;

						}
					}
					map = Utility.getBitmap(list.get(position).fileName);

					// The picture is scaled to the screen width, keeping its aspect ratio: on a
					// 1080-pixel screen a 2160x1440 picture becomes 1080x720.
					map = Bitmap.createScaledBitmap(map, (int) screenWidth,
							(int) ((screenWidth / map.getWidth()) * map
									.getHeight()), false);

					Log.i("map", map.getWidth() + ";" + map.getHeight());
					// Published only now, whole: the previous and next buttons wait for it.
					data = list;
					
					try {
						// The first picture is posted 500 ms after it is ready.
						Thread.sleep(500);
						handler.sendEmptyMessage(MESSAGE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}.start();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Until a picture is shown, a press only shows the "wait" toast again; afterwards, touches
		// on the image go to Imagedeal. Every event is consumed.
		if (img.getDrawable() == null && event.getAction() == MotionEvent.ACTION_DOWN) {
			if(toast!=null){toast.cancel();}
			toast.show();
		} else {

			if (img.getDrawable() != null && v.getId() == R.id.img) {
				deal.set(v, event);
			}
		}
		return true;
	}

	public static Drawable getDrawable() {
		return drawable;
	}

	public static void setDrawable(Drawable drawable) {
		AcImageViewer.drawable = drawable;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// Clearing the static drawable makes the next opening load from the list again.
		drawable = null;

		if (deal != null) {
			deal.stop();
		}

		img.setImageDrawable(null);

		if (map != null)
			map.recycle();

		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;

		case R.id.last_photo:
			Log.i("last_photo", "last_photo");
			lastPhoto();
			break;
		case R.id.next_photo:
			nextPhoto();
			Log.i("next_photo", "next_photo");
			break;
		}

	}

	public void save() {

	}

	public void lastPhoto() {

		if (data == null)
			return;
		// Wraps around: from position 0 in a list of 4, it goes to 3.
		if (position != 0)
			position = position - 1;
		else
			position = data.size() - 1;

		// The decode and scaling run on the main thread, inside the click.
		map = Utility.getBitmap(data.get(position).fileName);

		map = Bitmap.createScaledBitmap(map, (int) screenWidth,
				(int) ((screenWidth / map.getWidth()) * map.getHeight()), false);

		handler.sendEmptyMessage(MESSAGE);
	}

	public void nextPhoto() {
		if (data == null)
			return;
		// Wraps around: from the last position, it goes back to 0.
		if (position != data.size() - 1)
			position = position + 1;
		else
			position = 0;

		map = Utility.getBitmap(data.get(position).fileName);

		map = Bitmap.createScaledBitmap(map, (int) screenWidth,
				(int) ((screenWidth / map.getWidth()) * map.getHeight()), false);

		handler.sendEmptyMessage(MESSAGE);
	}

	public void deletePhtos() {
		// 弹出删除对话框
		if (data.size() > 0) {
			// Asks for confirmation with the current file name, and deletes only if the user
			// confirms.
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
					getResources().getString(R.string.delete)).setMessage(
					data.get(position).getFileName()).setPositiveButton(
					getResources().getString(R.string.positive),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// 统筹当前选项

							if (LocalFile.deleteFile(data.get(position)
									.getFileName())) {

								// Deleting the only picture closes the viewer instead of showing
								// another.
								if (data.size() == 1) {

									Toast.makeText(AcImageViewer.this,
											R.string.none_files,
											Toast.LENGTH_SHORT).show();
									data.remove(position);
									map = null;
									AcImageViewer.this.finish();

								} else {

									// 删除当前对象
									data.remove(position);
									// At position 0 the next picture moves into index 0 and is
									// shown. Otherwise the viewer steps back one: deleting index 2
									// of 4 shows the new index 1.
									if (position == 0) {
										map = Utility.getBitmap(data.get(position).fileName);
										map = Bitmap
												.createScaledBitmap(
														map,
														(int) screenWidth,
														(int) ((screenWidth / map
																.getWidth()) * map
																.getHeight()),
														false);

									} else {
										position--;
										map = Utility.getBitmap(data.get(position).fileName);
										map = Bitmap
												.createScaledBitmap(
														map,
														(int) screenWidth,
														(int) ((screenWidth / map
																.getWidth()) * map
																.getHeight()),
														false);

									}

								}

								handler.sendEmptyMessage(MESSAGE);
							}

						}
					}).setNegativeButton(
					getResources().getString(R.string.cancel), null);

			builder.show();

		}
	}

}

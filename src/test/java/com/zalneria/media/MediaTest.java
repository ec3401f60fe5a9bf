/*
 * Robolectric tests that drive the app as a user would. They add devices through AcAddP2PDevice,
 * mark favourites, search and play recordings in AcRemotePlay, take snapshots and recordings, and
 * then list, view, play and delete the saved files. Most tests call start() first, which fills the
 * shared field main that add(), menu() and lv() read from. Waiting is done by until() and row(),
 * which call Phone.settle between checks and fail once their attempt limit runs out. Static fields
 * such as FgRemoteSearch.startTime, endTime and timeMills, and AcImageList.data, are set or read
 * directly to see what the page code keeps there.
 */
package com.zalneria.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Player.Source.TDateTime;
import com.zalneria.Phone;
import com.zalneria.R;
import com.zalneria.adapter.RemoteDevAdapter;
import com.zalneria.entity.Config;
import com.zalneria.entity.MediaListItem;
import com.zalneria.entity.PlayNode;
import com.zalneria.fragment.FgFavorite;
import com.zalneria.fragment.FgPlay;
import com.zalneria.fragment.FgRemoteSearch;
import com.zalneria.kaili.utils.LocalFile;
import com.zalneria.main.AcAddP2PDevice;
import com.zalneria.main.AcImageList;
import com.zalneria.main.AcImageViewer;
import com.zalneria.main.AcMain;
import com.zalneria.main.AcModifyDevice;
import com.zalneria.main.AcRemotePlay;
import com.zalneria.main.AcRemoteSearch;
import com.zalneria.main.AcVideoPlayback;
import com.zalneria.main.AppMain;
import com.zalneria.ui.component.MyTimePickerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

/** From the app's start: favourites, remote playback, the saved pictures and videos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

	/**
	 * JUnit applies this rule around every test method in the class.
	 */
	@Rule
	public Phone.DataFolder data = new Phone.DataFolder();

	/**
	 * Set only by start(), so any test that uses menu(), lv(), add() or the started-activity
	 * checks must call start() first.
	 */
	private AcMain main;

	@Test
	public void favouritesListPlayAndClear() throws Exception {
		// Menu entry 1 is the device list and entry 2 is the favourites list; ticking ck_favorite
		// on both device rows should make both appear as favourites.
		start();
		add("FavHall", "ZL1001A", "123456");
		PlayNode bed = add("FavBed", "ZL1002B", "bed2024");
		menu(1);
		ListView devices = lv();
		row(devices, R.id.tvCaption, "FavHall").findViewById(R.id.ck_favorite).performClick();
		row(devices, R.id.tvCaption, "FavBed").findViewById(R.id.ck_favorite).performClick();
		menu(2);
		ListView favs = lv();
		// The favourites rows appear only after settling, so the test polls until both are there
		// before looking up FavBed's row.
		until(() -> favs.getChildCount() == 2);
		View bedRow = row(favs, R.id.show_name, "FavBed");
		favs.performItemClick(bedRow, favs.indexOfChild(bedRow), 0);
		Phone.settle(100);
		FgPlay play = (FgPlay) Phone.shownPage(main);
		// Waits until the player reports state 2, then checks that it opened the tapped
		// favourite's device id and not FavHall's.
		until(() -> play.playLayout.canvas.player.PlayCoreGetCameraPlayerState() == 2);
		assertEquals(bed.getDeviceId(), play.playLayout.canvas.player.DeviceNo);

		// Reopening the menu entry gives a fresh list view; the earlier one belonged to the page
		// that play replaced.
		menu(2);
		ListView again = lv();
		until(() -> again.getChildCount() == 2);
		row(again, R.id.show_name, "FavBed").findViewById(R.id.item_clear).performClick();
		Phone.settle(100);
		assertEquals(1, again.getChildCount());
		assertEquals("FavHall", ((TextView) again.getChildAt(0).findViewById(R.id.show_name)).getText());
		// item_clear removes the row from the list and also the device's id key from the
		// FgFavorite.fileName preferences, so the removal lasts.
		assertFalse(main.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).contains(bed.getDeviceId()));
	}

	@Test
	public void remoteSearchPageChecksOpensPlaybackAndSeeks() throws Exception {
		// Menu entry 3 shows FgRemoteSearch inside AcMain, where back_btn is hidden.
		start();
		add("SearchHall", "ZL1001A", "123456");
		menu(3);
		FgRemoteSearch page = (FgRemoteSearch) Phone.shownPage(main);
		View v = page.getView();
		assertEquals(View.GONE, v.findViewById(R.id.back_btn).getVisibility());
		// The default times pass the time check, so the search stops at the missing device with
		// no_device_selected.
		v.findViewById(R.id.search_btn).performClick();
		assertEquals(main.getString(R.string.no_device_selected), ShadowToast.getTextOfLatestToast());
		pick(v.findViewById(R.id.et_start), R.string.start_time, 2020, 3, 5, 10, 0);
		// The field shows month and day without zero padding.
		assertEquals("2020-3-5 10:00", ((EditText) v.findViewById(R.id.et_start)).getText().toString());
		pick(v.findViewById(R.id.et_end), R.string.end_time, 2020, 3, 5, 10, 0);
		// Equal start and end are refused with start_big_end although no device is selected yet,
		// so the time check runs before the device check.
		v.findViewById(R.id.search_btn).performClick();
		assertEquals(main.getString(R.string.start_big_end), ShadowToast.getTextOfLatestToast());
		pick(v.findViewById(R.id.et_end), R.string.end_time, 2020, 3, 5, 10, 30);
		// headRoot expands the device list; the list is empty until this click.
		page.headRoot.performClick();
		Phone.settle(100);
		row(page.listView, R.id.tv_name, "SearchHall").performClick();
		v.findViewById(R.id.search_btn).performClick();
		// A search with a device and a valid range starts AcRemotePlay and passes the device's
		// umid as currentId.
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(AcRemotePlay.class.getName(), it.getComponent().getClassName());
		assertEquals("ZL1001A", it.getStringExtra("currentId"));
		// where the finger lifts on the time bar, playback goes on from, inside the searched range
		ActivityController<AcRemotePlay> c = Robolectric.buildActivity(AcRemotePlay.class, it).setup();
		// GregorianCalendar months start at 0, so 2 here is March, matching the picker's month 3.
		long start = new GregorianCalendar(2020, 2, 5, 10, 0).getTimeInMillis();
		// The bar time moving 400 ms past the range start shows that frames are playing from that
		// start.
		until(() -> barTime(c.get()) > start + 400);
		View bar = c.get().findViewById(R.id.seekbar);
		// the bar is the day from 0 to 24 h between margins of 12 px: 10:15 is at 10.25 / 24 of it
		long at = start + 15 * 60000;
		// Worked example: for a bar 504 px wide, x = 12 + 480 × 10.25 / 24 = 12 + 205 = 217.
		lift(bar, 12 + (bar.getWidth() - 24) * 10.25f / 24);
		until(() -> barTime(c.get()) > at + 400);
		// timeMills takes the lifted-at time to within a minute, and the bar has gone on from
		// there without running far past it.
		assertTrue(Math.abs(FgRemoteSearch.timeMills - at) < 60000 && barTime(c.get()) < at + 60000);
		// 3:00 lies before the range: playback goes on from its start
		lift(bar, 12 + (bar.getWidth() - 24) * 3f / 24);
		// A lift before the range sets timeMills exactly to the range start, not to the time under
		// the finger.
		assertEquals(start, FgRemoteSearch.timeMills);
		until(() -> barTime(c.get()) > start + 400 && barTime(c.get()) < start + 60000);
		// Tears the activity down so its player stops before the next test.
		c.pause().stop().destroy();
	}

	/** The last hour from the page. */
	@Test
	public void remotePlayPlaysPausesAndSnaps() throws Exception {
		// Here the search keeps the page's default times, so playback starts an hour before now.
		start();
		PlayNode hall = add("PlayHall", "ZL1001A", "123456");
		menu(3);
		FgRemoteSearch page = (FgRemoteSearch) Phone.shownPage(main);
		page.headRoot.performClick();
		Phone.settle(100);
		row(page.listView, R.id.tv_name, "PlayHall").performClick();
		page.getView().findViewById(R.id.search_btn).performClick();
		ActivityController<AcRemotePlay> c = Robolectric.buildActivity(AcRemotePlay.class,
				shadowOf(main).getNextStartedActivity()).setup();
		AcRemotePlay play = c.get();
		long from = System.currentTimeMillis() - 3600000; // just after the window's start: a wait past it waits for frames
		until(() -> barTime(play) > from + 400);
		assertTrue(barTime(play) < from + 60000);
		// btn_play toggles between pause and play; after pausing, an unchanged bar time over a
		// further settle shows that playback really stopped.
		play.findViewById(R.id.btn_play).performClick();
		Phone.settle(600);
		long paused = barTime(play);
		Phone.settle(1200);
		assertEquals(paused, barTime(play));
		// A snapshot taken while paused still writes a file, into the folder named from
		// Config.UserImageDir and the device's route.
		play.findViewById(R.id.btn_snap).performClick();
		File dir = new File(Config.UserImageDir + hall.getRoute());
		until(() -> dir.list() != null && dir.list().length == 1);
		// The second btn_play click resumes, so the bar moves past the paused time again.
		play.findViewById(R.id.btn_play).performClick();
		until(() -> barTime(play) > paused);
		c.pause().stop().destroy();
	}

	/** A search from the device's own screen reaches AcRemotePlay with its own times. */
	@Test
	public void remoteSearchFromDevicePlaysItsTimes() throws Exception {
		// Here the search page is reached from the device's edit screen, not from the main menu.
		start();
		add("DevHall", "ZL1001A", "123456");
		menu(1);
		// imgArrow on a device row starts AcModifyDevice for that device.
		row(lv(), R.id.tvCaption, "DevHall").findViewById(R.id.imgArrow).performClick();
		AcModifyDevice modify = Robolectric.buildActivity(AcModifyDevice.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// layout_m_remote starts AcRemoteSearch as its own activity, where menu_btn is hidden.
		modify.findViewById(R.id.layout_m_remote).performClick();
		AcRemoteSearch search = Robolectric.buildActivity(AcRemoteSearch.class,
				shadowOf(modify).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, search.findViewById(R.id.menu_btn).getVisibility());
		pick(search.findViewById(R.id.et_start), R.string.start_time, 2020, 3, 5, 10, 0);
		int year = new GregorianCalendar().get(GregorianCalendar.YEAR);
		// January 1 of the current year as the end keeps the range after the 2020 start and stays
		// valid in any year.
		pick(search.findViewById(R.id.et_end), R.string.end_time, year, 1, 1, 10, 0);
		assertEquals(year + "-1-1 10:00", ((EditText) search.findViewById(R.id.et_end)).getText().toString());
		search.headRoot.performClick();
		row(search.listView, R.id.tv_name, "DevHall").performClick();
		search.findViewById(R.id.search_btn).performClick();
		Intent it = shadowOf(search).getNextStartedActivity();
		// The started intent carries the device's name as title, along with the chosen times.
		assertEquals("DevHall", it.getStringExtra("title"));
		ActivityController<AcRemotePlay> c = Robolectric.buildActivity(AcRemotePlay.class, it).setup();
		long start = new GregorianCalendar(2020, 2, 5, 10, 0).getTimeInMillis();
		until(() -> barTime(c.get()) > start + 400);
		assertTrue(barTime(c.get()) < start + 60000);
		c.pause().stop().destroy();
	}

	/** A finger put down and lifted at x on v. */
	private static void lift(View v, float x) {
		// A down event and an up event 50 ms later at the same x and y = 20, in the view's own
		// coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 20, 0));
	}

	/** Snapshots and a recording from the live page, listed with thumbnails; view, play, delete. */
	@Test
	public void picturesListViewPlayAndDelete() throws Exception {
		// With no saved files yet, menu entry 4 shows the none_files toast.
		start();
		menu(4);
		until(() -> main.getString(R.string.none_files).equals(ShadowToast.getTextOfLatestToast()));
		PlayNode hall = add("PicHall", "ZL1001A", "123456");
		menu(1);
		ListView devices = lv();
		View r = row(devices, R.id.tvCaption, "PicHall");
		// Tapping a device row opens the live FgPlay page for it.
		devices.performItemClick(r, devices.indexOfChild(r), 0);
		Phone.settle(100);
		FgPlay live = (FgPlay) Phone.shownPage(main);
		until(() -> live.playLayout.canvas.player.PlayCoreGetCameraPlayerState() == 2);
		File dir = new File(Config.UserImageDir + hall.getRoute());
		// Each snapshot is awaited before the next, so the folder holds two files and the next
		// click is not taken while the first is still being saved.
		for (int i = 1; i <= 2; i++) {
			final int n = i;
			main.findViewById(R.id.btn_snap).performClick();
			until(() -> dir.list() != null && dir.list().length == n);
		}
		// Records for about one settle of 1000, then stops, giving the third listed item.
		main.findViewById(R.id.btn_record).performClick();
		Phone.settle(1000);
		main.findViewById(R.id.btn_record).performClick();

		menu(4);
		// The list fills in the background; the test waits for three items and for the last
		// thumbnail to be loaded.
		until(() -> AcImageList.data.size() == 3 && AcImageList.data.get(2).bmp != null);
		GridView grid = (GridView) Phone.shownPage(main).getView().findViewById(R.id.menu_gridView);
		Phone.settle(100);
		assertEquals(3, grid.getChildCount());
		// The recording was made last and is listed first.
		assertTrue(AcImageList.data.get(0).isVideo);

		// The viewer's counter counts only pictures, so list position 2 shows as picture 2 of 2.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent it = shadowOf(main).getNextStartedActivity();
		AcImageViewer viewer = Robolectric.buildActivity(AcImageViewer.class, it).setup().get();
		TextView number = (TextView) viewer.findViewById(R.id.number_photos);
		until(() -> "2/2".equals(number.getText().toString()));
		// From the last picture, next_photo gives 1/2, and last_photo goes back to 2/2.
		viewer.findViewById(R.id.next_photo).performClick();
		Phone.settle(50);
		assertEquals("1/2", number.getText().toString());
		viewer.findViewById(R.id.last_photo).performClick();
		Phone.settle(50);
		assertEquals("2/2", number.getText().toString());

		String video = AcImageList.data.get(0).fileName;
		// Registers a 1000 ms media info for the recording's path so ShadowMediaPlayer can prepare
		// and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		it = shadowOf(main).getNextStartedActivity();
		assertEquals(video, it.getStringExtra("fileName"));
		AcVideoPlayback playback = Robolectric.buildActivity(AcVideoPlayback.class, it).setup().get();
		Phone.settle(100);
		// Reads the playback activity's private player field to check that playback has begun.
		assertTrue(ReflectionHelpers.<MediaPlayer>getField(playback, "player").isPlaying());
		playback.findViewById(R.id.back_btn).performClick();
		assertTrue(playback.isFinishing());

		// menu_btn1 with nothing ticked only shows tips_select; after ticking item 1 a second
		// click deletes that file.
		View edit = Phone.shownPage(main).getView().findViewById(R.id.menu_btn1);
		edit.performClick();
		assertEquals(main.getString(R.string.tips_select), ShadowToast.getTextOfLatestToast());
		String gone = AcImageList.data.get(1).fileName;
		grid.getChildAt(1).findViewById(R.id.ck_select).performClick();
		edit.performClick();
		until(() -> AcImageList.data.size() == 2);
		assertFalse(new File(gone).exists());
		// The folder keeps its other two files once the ticked picture is gone.
		assertEquals(2, dir.list().length);
	}

	/** CheckTime on both search screens: field by field from the year, to the minute; equal is refused. */
	@Test
	public void checkTimeComparesFromTheYearDownToTheMinute() throws Exception {
		start();
		menu(3);
		// The search button of the page inside AcMain; the next line gets the one on a separate
		// AcRemoteSearch screen.
		View page = Phone.shownPage(main).getView().findViewById(R.id.search_btn);
		View screen = Robolectric.buildActivity(AcRemoteSearch.class).setup().get().findViewById(R.id.search_btn);
		// Each row has 13 values. In the fourth row the times differ only in seconds (59 against
		// 0), and it is refused, so seconds are not compared.
		int[][] cases = { // start y m d h min s, end y m d h min s, accepted
				{ 2021, 1, 1, 0, 0, 0, 2020, 12, 31, 23, 59, 0, 0 }, { 2020, 3, 1, 0, 0, 0, 2020, 2, 28, 0, 0, 0, 0 },
				{ 2020, 3, 6, 0, 0, 0, 2020, 3, 5, 23, 0, 0, 0 }, { 2020, 3, 5, 10, 0, 59, 2020, 3, 5, 10, 0, 0, 0 },
				{ 2020, 3, 5, 9, 59, 0, 2020, 3, 5, 10, 0, 0, 1 }, { 2019, 12, 31, 23, 59, 0, 2020, 1, 1, 0, 0, 0, 1 },
				{ 2020, 2, 28, 23, 0, 0, 2020, 3, 1, 0, 0, 0, 1 } };
		// Both screens must give the same answer for every case.
		for (View search : new View[] { page, screen }) {
			for (int[] c : cases) {
				// The click reads these static fields, so they are set before it.
				FgRemoteSearch.startTime = time(c, 0);
				FgRemoteSearch.endTime = time(c, 6);
				search.performClick();
				// An accepted range gets past the time check and stops at the device check with
				// no_device_selected, since nothing is selected.
				assertEquals(main.getString(c[12] == 1 ? R.string.no_device_selected : R.string.start_big_end),
						ShadowToast.getTextOfLatestToast());
			}
		}
	}

	/** None selected at first, then one at a time, kept over a collapse, dropped with its device. */
	@Test
	public void remoteDeviceListKeepsOneSelection() throws Exception {
		// Two devices give two rows once the list is expanded.
		start();
		add("SelA", "ZL1001A", "123456");
		add("SelB", "ZL1002B", "bed2024");
		menu(3);
		FgRemoteSearch page = (FgRemoteSearch) Phone.shownPage(main);
		// The list has a header, so its adapter wraps RemoteDevAdapter.
		RemoteDevAdapter devs = (RemoteDevAdapter) ((HeaderViewListAdapter) page.listView.getAdapter()).getWrappedAdapter();
		page.headRoot.performClick();
		assertEquals(2, devs.getCount());
		// An empty string means that no device is selected.
		assertEquals("", devs.getSelectedID());
		// Tapping SelB after SelA moves the selection; only one radio button stays checked.
		row(page.listView, R.id.tv_name, "SelA").performClick();
		row(page.listView, R.id.tv_name, "SelB").performClick();
		Phone.settle(100);
		assertEquals("ZL1002B", devs.getSelectedID());
		assertFalse(((RadioButton) row(page.listView, R.id.tv_name, "SelA").findViewById(R.id.ck_select)).isChecked());
		assertTrue(((RadioButton) row(page.listView, R.id.tv_name, "SelB").findViewById(R.id.ck_select)).isChecked());
		// Collapsing empties the adapter, and expanding again keeps ZL1002B selected.
		page.headRoot.performClick();
		assertEquals(0, devs.getCount());
		page.headRoot.performClick();
		assertEquals("ZL1002B", devs.getSelectedID());
		// A node list without the selected device clears the selection.
		devs.setNodeList(devs.nodeList.subList(0, 1));
		assertEquals("", devs.getSelectedID());
	}

	/** AcImageViewer: a position counts only the pictures before it; the width is filled; zoom is held to 1..4 times. */
	@Test
	public void viewerMapsListPositionsAndHoldsTheZoom() throws Exception {
		// Builds AcImageList.data directly, with no device or live page.
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		AcImageList.data = new ArrayList<MediaListItem>();
		// Every picture is 100 px wide; a height of 0 marks an item as a video, which gets no
		// image file.
		int[] heights = { 0, 100, 0, 50, 25 }; // 0: a video
		for (int i = 0; i < heights.length; i++) {
			MediaListItem item = new MediaListItem();
			item.isVideo = heights[i] == 0;
			item.fileName = new File(dir, i + (item.isVideo ? ".mp4" : ".jpg")).getPath();
			if (!item.isVideo) {
				FileOutputStream out = new FileOutputStream(item.fileName);
				Bitmap.createBitmap(100, heights[i], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			}
			AcImageList.data.add(item);
		}
		// Positions map to picture numbers: position 3 has one video before it and shows 2/3. The
		// pictures are scaled to a width of 320, so 100 × 50 gives 160 px.
		int[][] cases = { { 1, 1, 320 }, { 3, 2, 160 }, { 4, 3, 80 }, { 0, 1, 320 } }; // position, number, height
		ImageView img = null;
		for (int[] c : cases) {
			AcImageViewer viewer = Robolectric.buildActivity(AcImageViewer.class, new Intent().putExtra("position", c[0])).setup().get();
			TextView number = (TextView) viewer.findViewById(R.id.number_photos);
			until(() -> (c[1] + "/3").equals(number.getText().toString()));
			img = (ImageView) viewer.findViewById(R.id.img);
			assertEquals(c[2], ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight());
		}
		// The scale that fits the last picture to the width is the base for the zoom checks.
		float fit = scale(img);
		// Spreading the fingers from 50 to 400 px is 8 times, applied while they are down; after
		// the lift it settles back to the 4 times limit.
		pinch(img, 50, 400);
		assertEquals(fit * 8, scale(img), 0.01);
		touch(img, MotionEvent.ACTION_UP, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(fit * 4, scale(img), 0.01);
		// 200 to 20 px is 0.1 times: 4 × 0.1 = 0.4 of the fit, which is below 1, so it returns to
		// the fit scale.
		pinch(img, 200, 20);
		touch(img, MotionEvent.ACTION_UP, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(fit, scale(img), 0.01);
	}

	/** Pictures and .mp4 in the folder and below, any case, newest first. */
	@Test
	public void localFileListsPicturesAndVideosNewestFirst() throws Exception {
		// The folder lies in the app's cache dir; sub/ checks that subfolders are searched too.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");
		String[] names = { "a.jpg", "b.JPG", "c.jpeg", "sub/d.png", "e.bmp", "f.mp4", "g.txt", "h.jpg.part", "mp4" };
		List<String> media = new ArrayList<String>();
		// Each file is 1000 ms older than the one before, so the expected list, kept in name
		// order, is newest first.
		long t = 1600000000000L;
		for (String n : names) {
			File f = new File(dir, n);
			f.getParentFile().mkdirs();
			assertTrue(f.createNewFile() && f.setLastModified(t -= 1000));
			// A file counts only if its name ends with one of these extensions; g.txt, h.jpg.part
			// and a bare mp4 must be left out.
			if (n.matches(".*\\.(jpg|JPG|jpeg|png|bmp|mp4)")) {
				media.add(f.getPath());
			}
		}
		assertEquals(media, LocalFile.GetMatchExtFiles(dir.getPath()));
		// A folder that does not exist gives an empty list rather than null.
		assertTrue(LocalFile.GetMatchExtFiles(new File(dir, "none").getPath()).isEmpty());
	}

	// ---- the user's hands ----

	/** A phone with its SD card in, for pictures and videos. */
	private void start() throws Exception {
		// Storage must be mounted before the app starts, for the picture and video folders.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Phone.start();
	}

	/** Adds a device through the live page's add button and AcAddP2PDevice. */
	private PlayNode add(String name, String umid, String pwd) throws Exception {
		// The add button starts AcAddP2PDevice; the test builds that activity from the started
		// intent and fills it in.
		main.findViewById(R.id.add_device).performClick();
		AcAddP2PDevice add = Robolectric.buildActivity(AcAddP2PDevice.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.et_user_alias)).setText(name);
		((EditText) add.findViewById(R.id.et_umid)).setText(umid);
		((EditText) add.findViewById(R.id.et_user_name)).setText("admin");
		((EditText) add.findViewById(R.id.et_user_password)).setText(pwd);
		add.findViewById(R.id.btn_add_device).performClick();
		AppMain app = (AppMain) RuntimeEnvironment.getApplication();
		// The device is added to the app's node list in the background, so the test waits until a
		// node with that name appears.
		until(() -> node(app.getNodeList(), name) != null);
		// Finishing the add screen returns to main for the next menu() call.
		add.finish();
		return node(app.getNodeList(), name);
	}

	/**
	 * The first node with that exact name, or null when there is none.
	 */
	private static PlayNode node(List<PlayNode> nodes, String name) {
		return nodes.stream().filter(n -> name.equals(n.getName())).findFirst().orElse(null);
	}

	/**
	 * Taps menu row entry, with no row view, using entry as both position and id, then lets the
	 * new page settle.
	 */
	private void menu(int entry) throws Exception {
		((ListView) main.findViewById(R.id.list)).performItemClick(null, entry, entry);
		Phone.settle(300);
	}

	/**
	 * The device list and the favourites list both use the lvLive id, on whichever page is
	 * showing.
	 */
	private ListView lv() throws Exception {
		return (ListView) Phone.shownPage(main).getView().findViewById(R.id.lvLive);
	}

	/** The row whose text view textId shows text. */
	private static View row(ViewGroup list, int textId, String text) throws Exception {
		// Scans the list's rows up to 100 times, settling between scans, so rows that are added
		// late are still found.
		for (int i = 0; i < 100; i++) {
			for (int j = 0; j < list.getChildCount(); j++) {
				TextView tv = (TextView) list.getChildAt(j).findViewById(textId);
				if (tv != null && text.equals(tv.getText().toString())) {
					return list.getChildAt(j);
				}
			}
			Phone.settle(40);
		}
		// Fails with the text that was searched for.
		throw new AssertionError(text);
	}

	/** Taps a time field and sets the picker it opens. */
	private static void pick(View field, int title, int... ymdhm) {
		// The tap opens the picker, and the test checks that its title names the field.
		field.performClick();
		MyTimePickerDialog d = (MyTimePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(field.getContext().getString(title), ((TextView) d.findViewById(R.id.title)).getText());
		// ymdhm must hold five values, in this order: year, month, day, hour and minute.
		int[] ids = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.mins };
		for (int i = 0; i < ids.length; i++) {
			((NumberPicker) d.findViewById(ids[i])).setValue(ymdhm[i]);
		}
		d.findViewById(R.id.btnOK).performClick();
	}

	/** The played time the seek bar shows. */
	private static long barTime(AcRemotePlay play) throws Exception {
		// Reads the seek bar's private time field.
		return ReflectionHelpers.<Long>getField(play.findViewById(R.id.seekbar), "time");
	}

	/**
	 * Reads six values from offset i: 0 for the start and 6 for the end of a case row.
	 */
	private static TDateTime time(int[] c, int i) {
		TDateTime t = new TDateTime();
		t.iYear = c[i++];
		t.iMonth = c[i++];
		t.iDay = c[i++];
		t.iHour = c[i++];
		t.iMinute = c[i++];
		t.iSecond = c[i];
		return t;
	}

	/**
	 * The horizontal scale of the image matrix; zoom keeps the two axes equal, so x alone is
	 * checked.
	 */
	private static float scale(ImageView img) {
		float[] m = new float[9];
		img.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	/** Two fingers moving from `from` to `to` px apart. */
	private static void pinch(View v, float from, float to) {
		// Both fingers sit on a horizontal line through the view's centre, spread evenly about it.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		touch(v, MotionEvent.ACTION_DOWN, x - from / 2, y);
		// The second finger's down event carries pointer index 1 in the action.
		touch(v, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - from / 2, y, x + from / 2, y);
		touch(v, MotionEvent.ACTION_MOVE, x - to / 2, y, x + to / 2, y);
		touch(v, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - to / 2, y, x + to / 2, y);
	}

	private static void touch(View v, int action, float... xy) {
		// xy holds x,y pairs, one per finger, and pointer ids run from 0.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Time 0, a metaState of 0, and precision 1 for x and y.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Polls up to 250 times, then asserts once more so a condition that never holds fails the
	 * test.
	 */
	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Phone.settle(40);
		}
		assertTrue(done.call());
	}
}

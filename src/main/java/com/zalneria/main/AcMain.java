package com.zalneria.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneria.R;
import com.zalneria.entity.OnClickItemToAddListener;
import com.zalneria.entity.PlayNode;
import com.zalneria.fragment.FgAlarmEvent;
import com.zalneria.fragment.FgCleanPlan;
import com.zalneria.fragment.FgFavorite;
import com.zalneria.fragment.FgListManager;
import com.zalneria.fragment.FgMore;
import com.zalneria.fragment.FgPlay;
import com.zalneria.fragment.FgRemoteSearch;
import com.zalneria.kaili.utils.SharedPrefsUtil;
import com.slidingmenu.lib.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Main screen: the sliding menu holds the left menu (menu_left) behind the content (ac_main),
 * whose fragment_content shows one page at a time. Page index = menu position: 0 live (FgPlay),
 * 1 device list, 2 favourites, 3 remote search, 4 pictures, 5 alarms, 6 clean plan, 7 more.
 */
public class AcMain extends FragmentActivity implements OnClickItemToAddListener {

	/** Closed by AcChangPassword after a password change. */
	public static Context mContext;
	/** Set by FgPlay's list button: the device list then shows a back arrow to FgPlay. */
	public boolean isChooseToPlay = false;

	private static final int PAGE_PLAY = 0;
	private static final int PAGE_LIST = 1;
	private static final int PAGE_IMAGE = 4;
	private static final int PAGE_ALARM = 5;
	/**
	 * Must keep the order of pages, since a menu position is used as the page index.
	 */
	private static final int[] MENU_NAMES = { R.string.main_category_live, R.string.main_category_device_manage,
			R.string.main_category_favorite, R.string.main_category_record, R.string.main_category_image,
			R.string.device_alarm_event, R.string.main_category_cleanplan, R.string.more };

	private SlidingMenu sm;
	private FgPlay fgPlay;
	private FgListManager fgListManager;
	private FgFavorite fgFavorite;
	private FgRemoteSearch fgRemoteSearch;
	private AcImageList acImageList;
	private FgAlarmEvent fgAlarmEvent;
	private FgCleanPlan fgCleanPlan;
	private FgMore fgMore;
	private Fragment[] pages;
	/** Pages already given to the fragment manager (a detached page is not "added" for it). */
	private boolean[] added = new boolean[MENU_NAMES.length];
	/**
	 * -1: no page shown yet, so the first fragmentTransaction hides or detaches nothing.
	 */
	private int current = -1;
	private ListView menuList;
	private ArrayAdapter<String> menuAdapter;
	private Handler handler = new Handler();
	/** The live page's traffic count when it was last handed to AppMain. */
	private long handedCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: each page needs its sliding menu before its view is made.
		super.onCreate(null);
		// Static, so it outlives this activity.
		mContext = this;
		View content = LayoutInflater.from(this).inflate(R.layout.ac_main, null);
		View menu = LayoutInflater.from(this).inflate(R.layout.menu_left, null);
		sm = new SlidingMenu(this);
		sm.setMenu(menu);
		sm.setContent(content);
		setContentView(sm);
		initeMenu(menu);

		fgPlay = new FgPlay();
		fgListManager = new FgListManager();
		fgFavorite = new FgFavorite();
		fgRemoteSearch = new FgRemoteSearch();
		acImageList = new AcImageList();
		fgAlarmEvent = new FgAlarmEvent();
		fgCleanPlan = new FgCleanPlan();
		fgMore = new FgMore();
		pages = new Fragment[] { fgPlay, fgListManager, fgFavorite, fgRemoteSearch, acImageList, fgAlarmEvent,
				fgCleanPlan, fgMore };
		fgPlay.setSm(sm);
		fgListManager.setSm(sm);
		fgFavorite.setSm(sm);
		fgRemoteSearch.setSm(sm);
		acImageList.setSm(sm);
		fgCleanPlan.setSm(sm);
		fgMore.setSm(sm);
		fgListManager.setOnClickItemToAddListener(this);
		fgFavorite.setOnClickItemToAddListener(this);

		// FgPlay is the first page added, and it is never removed afterwards.
		fragmentTransaction(PAGE_PLAY);
		startService(new Intent(this, PushService.class));
	}

	private void initeMenu(View menu) {
		menuList = (ListView) menu.findViewById(R.id.list);
		String[] names = new String[MENU_NAMES.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = getString(MENU_NAMES[i]);
		}
		menuAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// The shown page is marked in the menu.
				tv.setTextColor(position == current ? Color.rgb(0x1E, 0x88, 0xE5) : Color.WHITE);
				tv.setBackgroundColor(position == current ? Color.rgb(0x26, 0x32, 0x38) : Color.TRANSPARENT);
				return tv;
			}
		};
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The flag is cleared on every menu choice; its old value only decides the rebuild
				// below.
				boolean back = isChooseToPlay;
				isChooseToPlay = false;
				if (back && position == current && current == PAGE_LIST) {
					// The list shown with a back arrow makes its view again, with the menu button.
					getSupportFragmentManager().beginTransaction().detach(pages[current]).attach(pages[current]).commit();
				}
				fragmentTransaction(position);
				sm.showContent();
			}
		});
	}

	/**
	 * Shows the page at index (menu order). FgPlay is only hidden so its stream goes on; the other
	 * pages are detached and attached again, so each builds its data again in onCreateView. The
	 * pictures page is made anew each time to list the files saved since.
	 */
	public void fragmentTransaction(int index) {
		// Choosing the page already shown does nothing, and the alarm list is not read again
		// either.
		if (index == current) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// current is -1 on the first call, which matches none of these branches.
		if (current == PAGE_PLAY) {
			ft.hide(fgPlay);
		} else if (current == PAGE_IMAGE) {
			ft.remove(acImageList);
			acImageList = new AcImageList();
			acImageList.setSm(sm);
			pages[PAGE_IMAGE] = acImageList;
			// The new pictures page has never been added, so the code below adds it instead of
			// attaching it.
			added[PAGE_IMAGE] = false;
		} else if (current > 0) {
			ft.detach(pages[current]);
		}
		Fragment page = pages[index];
		if (!added[index]) {
			ft.add(R.id.fragment_content, page);
			added[index] = true;
		} else if (index == PAGE_PLAY) {
			ft.show(page);
		} else {
			ft.attach(page);
		}
		// Not run at once: FgPlay sets isChooseToPlay after asking for the list, and the list
		// reads it when its view is made.
		ft.commit();
		current = index;
		// Redraws the menu so the new current page is marked.
		menuAdapter.notifyDataSetChanged();
		if (index == PAGE_ALARM) {
			// Posted, so it runs after the commit scheduled above.
			handler.post(new Runnable() {
				@Override
				public void run() {
					fgAlarmEvent.setListData();
				}
			});
		}
	}

	/** Shows FgPlay and plays node there. */
	public void toPlay(PlayNode node) {
		isChooseToPlay = false;
		fragmentTransaction(PAGE_PLAY);
		// With the commit still pending, FgPlay may have no view yet; running the pending
		// transactions makes one before the node goes in.
		if (fgPlay.playLayout == null) {
			getSupportFragmentManager().executePendingTransactions();
		}
		fgPlay.addNode(node);
		fgPlay.initePlayDataAndPlay();
	}

	@Override
	public void playItemNode(PlayNode node) {
		toPlay(node);
	}

	/** The live page has one canvas, so the first node of the selection is played. */
	@Override
	public void playAllItemNode(List<PlayNode> list) {
		// The list must hold at least one node.
		toPlay(list.get(0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the add, edit or delete screens: the pages read the node list again.
		if (fgPlay.playLayout != null) {
			fgPlay.initeListViewData();
		}
		if (current == PAGE_LIST && fgListManager.appMain != null && fgListManager.getView() != null) {
			fgListManager.RefreshListView(0, 0, false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// AcStatistics, opened over this screen, reads from AppMain the traffic played since it was
		// last cleared, and the stored totals, which start again here on a new day or month.
		AppMain appMain = (AppMain) getApplication();
		// Only the growth since the last hand-over is added. For example, played 500 with
		// handedCount 200 adds 300, and handedCount becomes 500.
		long played = fgPlay.getDataCount();
		appMain.setDataCount(appMain.getDataCount() + played - handedCount);
		handedCount = played;
		// Adds nothing, but on a new day or month it clears the stored day's and month's totals.
		addToStoredTotals(0L);
	}

	/** The session's count is stored; FgPlay hands on its whole count in super.onDestroy. */
	@Override
	protected void onDestroy() {
		AppMain appMain = (AppMain) getApplication();
		// Read before super.onDestroy, since FgPlay hands on its count during that call.
		long count = appMain.getDataCount();
		super.onDestroy();
		// handedCount is already part of count, so it is taken off. For example, count 800 and 650
		// in AppMain afterwards with handedCount 500 store 950.
		addToStoredTotals(count + appMain.getDataCount() - handedCount);
		// Cleared so the next session starts at zero.
		appMain.setDataCount(0L);
	}

	/** Adds count to the stored traffic totals; the day's and the month's start again on a new day or month. */
	private void addToStoredTotals(long count) {
		// The date as a yyyyMMdd number. Dividing by 100 drops the day, so equal quotients mean
		// the same year and month.
		int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		// With no stored date, today is used, so the first call finds the day and month unchanged.
		int saved = SharedPrefsUtil.getValue(this, "data_date", today);
		long day = saved == today ? SharedPrefsUtil.getLongValue(this, "day_data", 0L) : 0L;
		long month = saved / 100 == today / 100 ? SharedPrefsUtil.getLongValue(this, "month_data", 0L) : 0L;
		SharedPrefsUtil.putValue(this, "day_data", day + count);
		SharedPrefsUtil.putValue(this, "month_data", month + count);
		// The history total never starts again.
		SharedPrefsUtil.putValue(this, "history_data", SharedPrefsUtil.getLongValue(this, "history_data", 0L) + count);
		SharedPrefsUtil.putValue(this, "data_date", today);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FgPlay starts the add screen on the activity with request code 3 and handles its result.
		if (requestCode == 3 && fgPlay.isAdded()) {
			fgPlay.onActivityResult(requestCode, resultCode, data);
		}
	}
}

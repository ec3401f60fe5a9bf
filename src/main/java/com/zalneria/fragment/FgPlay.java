/*
 * Runs the live-view page: a gallery strip lists the devices held by the application object, and
 * tapping an online one loads it into a PlayLayout and starts playback. Buttons, checkboxes and
 * toggles drive snapshot, recording, audio, push-to-talk, alarm, light, pan/tilt, power, monitor
 * mode and work mode. Device calls that block run on short-lived threads, and their results come
 * back to the main thread through iconStateHandler, showHandler and powerHander. The StateChange
 * listener records the player state and unlocks rotation only while playing; on toPlaying it runs
 * FreshUI once and starts RefreshThread, which repeats FreshUI every 30 seconds while isPlaying
 * holds. onCreate must run before onCreateView because it sets appMain, and setSm must be called
 * before the gallery is first drawn because its pre-draw listener uses sm without a null check.
 */
package com.zalneria.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TLoginParam;
import com.zalneria.R;
import com.zalneria.entity.Config;
import com.zalneria.entity.ConfigXml;
import com.zalneria.entity.MyRadioButton;
import com.zalneria.entity.PlayLayout;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.RoundProgressBar;
import com.zalneria.entity.Show;
import com.zalneria.entity.StateChangeListener;
import com.zalneria.entity.UserInfo;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.kaili.utils.GetAlarmSettingThread;
import com.zalneria.kaili.utils.SharedPrefsUtil;
import com.zalneria.kaili.utils.StreamData;
import com.zalneria.kaili.utils.Utility;
import com.zalneria.kaili.utils.Utils;
import com.zalneria.kaili.utils.WifiAdmin;
import com.zalneria.main.AcAddP2PDevice;
import com.zalneria.main.AcMain;
import com.zalneria.main.AcModifyDevice;
import com.zalneria.main.AppMain;
import com.slidingmenu.lib.SlidingMenu;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FgPlay extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * The host activity, captured in onCreate. It is used for orientation, window flags and
	 * strings; con below holds the same activity.
	 */
	Activity context;
	/**
	 * Supplied from outside through setSm. configuration and onClick check it for null, but the
	 * gallery's pre-draw listener does not.
	 */
	private SlidingMenu sm;
	private String titleName;
	final String TAG = "FgPlay--->";
	/**
	 * Read from the "screen_scale" preference with a default of 0. Only the value 1 turns on
	 * PlayLayout's screen-scale mode in onCreateView.
	 */
	private int screenScale;
	public PlayLayout playLayout;
	TextView tvTitle;
	private Button btnMenu;
	TextView tvState;
	TextView tvState1;

	Gallery listView;
	private List<PlayNode> allChildNode = new ArrayList<PlayNode>();

	public AppMain appMain;
	private Button btnList;
	private SharedPreferences sp;
	private Button left;
	private Button leftUp;
	private Button leftDown;
	private Button right;
	private Button rightUp;
	private Button rightDown;
	private Button up;
	private Button down;
	private View layoutTitle;
	private View layoutMenu;
	ImageButton btnSnap;
	CheckBox btnRecord;
	private ImageButton btnStop;
	private ImageButton btnSound;
	private ImageButton btnTalk;
	ImageButton btnAlarm;
	private ImageButton btnAddDevice;

	private RadioButton rbPlay;
	/**
	 * Written by the StateChange callbacks. It decides whether the play/pause controls stop or
	 * start playback, and RefreshThread runs only while it is true.
	 */
	public boolean isPlaying;
	private PlayNode playNode;
	private final static String ROW_TOTAL = "ROW_TOTAL";
	private View view;
	private ImageButton Talkbtn;
	/**
	 * Shared between the UI thread and the direction threads. A press sets it, and release or
	 * cancel clears it, which ends the resend loop of CloudThread or DirectionThread.
	 */
	private boolean isCloud;
	/**
	 * Request code for the add-device button. onActivityResult follows up only code 3, which the
	 * first-login prompt uses.
	 */
	public final static int requestCode = 4;
	ViewGroup container;
	LayoutInflater inflater;
	/**
	 * Mirrors whether the eight overlay direction buttons are visible; showControlBtnEx keeps it
	 * in step.
	 */
	private boolean isShowControlBtn = false;
	public static boolean isLand = false;
	/**
	 * Last state reported through StateChange. onClick ignores play/pause from the cloud-stop
	 * button and rl_play while it equals PlayLayout.CONNECTTING.
	 */
	public static int playerState = 0;

	/**
	 * Direction codes for KlControlDirection, sent by the page-one arrows through ControlPtz;
	 * DIR_STOP is sent on release.
	 */
	private static final byte DIR_UP = 1;
	private static final byte DIR_DOWN = 2;
	private static final byte DIR_LEFT = 3;
	private static final byte DIR_RIGHT = 4;
	private static final byte DIR_STOP = 5;
	/**
	 * The MD_ and CORE_ codes go to playLayout.setPTZ from CloudThread. Each of the eight movement
	 * codes is sent with the step held in length, and MD_STOP with step 0 on release.
	 */
	public static final byte MD_STOP = 0; // 停止云台运动
	public static final byte MD_UP = 9; // 上
	public static final byte MD_DOWN = 10; // 下
	public static final byte MD_LEFT = 11; // 左
	public static final byte MD_RIGHT = 12; // 右
	public static final byte CORE_UP_LEFT = 0x23; // 左上
	public static final byte CORE_UP_RIGHT = 0x24; // 右上
	public static final byte CORE_DOWN_LEFT = 0x25; // 左下
	public static final byte CORE_DOWN_RIGHT = 0x26; // 右下
	/**
	 * Guards the one thumbnail snapshot taken when playback first reports playing. It is reset
	 * when no frame rate is available or the snapshot is still pending after 500 ms, so a later
	 * playing report can try again.
	 */
	private boolean isShot = false;
	private int iPower = 100;
	private boolean getPower = true;
	public static final byte ACTION_ZOOMReduce = 5;
	public static final byte ACTION_ZOOMADD = 6;
	public static final byte ACTION_Circle_Add = 13;
	public static final byte ACTION_Circle_Reduce = 14;
	public static final byte ACTION_FOCUSADD = 7;
	public static final byte ACTION_FOCUSReduce = 8;

	private RelativeLayout rl_snap;
	private RelativeLayout rl_play;
	private RelativeLayout rl_light;
	private RelativeLayout rl_record;
	private CheckBox cb_snap;
	private CheckBox cb_play;
	private CheckBox cb_light;
	private CheckBox cb_record;
	private ImageButton ptzup;
	private ImageButton ptzdown;
	private ImageButton ptzleft;
	private ImageButton ptzright;
	private RoundProgressBar electricity;
	private ToggleButton tgPower;
	private ToggleButton tgmonitor;
	/**
	 * Filled by the thread started in getAlartState. The alarm button does nothing until it is
	 * non-null, and the button's handler flips iNotifyNum locally between 0 and 5.
	 */
	TAlarmSetInfor alarmInfo;
	private RadioGroup rg_worktype;
	private MyRadioButton type_auto;
	private MyRadioButton type_sleep;
	private MyRadioButton type_recycle;
	private ViewPager pager;
	/**
	 * Message codes for iconStateHandler, kept apart from ELECTRICITY (1), MONITOR (2) and ICOPLAY
	 * (6). On the device, these modes are work-state values 2 (auto), 4 (recycle) and 0 (sleep).
	 */
	private static final int AUTO = 3;
	private static final int RECYCLE = 4;
	private static final int SLEEP = 5;

	private static final int ICOPLAY = 6;

	/**
	 * Created in initPager. A message's what field is the battery percentage itself, and it is
	 * written straight into the 0–100 progress ring.
	 */
	private Handler powerHander;

	public FgPlay() {

	}

	/**
	 * Only selects the device and refreshes its alarm icon. Playback starts later, in
	 * initePlayDataAndPlay.
	 */
	public void addNode(PlayNode node) {
		this.playNode = node;
		getAlartState();
	}

	/** 第一次创建时调用 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is locked to portrait here. StateChange switches it to sensor rotation only
		// while the state is PLAYING.
		super.onCreate(savedInstanceState);
		context = getActivity();
		titleName = getString(R.string.main_category_live);
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		sp = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		screenScale = SharedPrefsUtil.getValue(context, "screen_scale", 0);
		// FLAG_NEEDS_MENU_KEY is looked up by reflection, so a platform without that field just
		// skips the flag; both lookup exceptions are swallowed.
		try {
			Class<WindowManager.LayoutParams> win = WindowManager.LayoutParams.class;
			context.getWindow().addFlags(win.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
		con = this.getActivity();

		// appMain has to be set before onCreateView, which reads the player client from it.
		appMain = (AppMain) con.getApplicationContext();

		// listView is still null at this point, so only the node list is refreshed and no adapter
		// is built yet.
		initeListViewData();
		// Asks once per login whether to add a device, and only when the list is empty and
		// appMain.firstLogin is set; the flag is cleared right after. The confirm label sits on
		// the negative button, which starts the add-device screen with request code 3.
		if (this.allChildNode != null && this.allChildNode.size() == 0 && appMain.firstLogin) {
			Dialog dialog = new AlertDialog.Builder(con).setMessage("是否立即添加设备？")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent it1 = new Intent(con, AcAddP2PDevice.class);
							con.startActivityForResult(it1, 3);
						}
					}).setPositiveButton("取消", null).create();
			dialog.show();
			appMain.firstLogin = false;
		}

	}

	private Activity con;

	/** 每次重新显示时调用 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("slide", "ActivityFragment->onCreateView");
		this.inflater = inflater;
		this.container = container;
		// The client is re-read on every view creation, so a client rebuilt in onResume is picked
		// up here.
		client = appMain.getPlayerclient();
		// The inflated view is kept for the fragment's life, so players and listeners survive
		// being shown again. Because a view can have only one parent, it is detached from its old
		// parent before being returned.
		if (view == null) {
			initeView(inflater, container);
		}
		if (isShowControlBtn)
			showControlBtnEx(false);
		// Called with false on each re-show, while onDestroy calls it with true.
		playLayout.stopDelayed(false);
		playLayout.setScreenScale(screenScale == 1);
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	/**
	 * Order matters here: views and listeners are bound first, then the node list is loaded into
	 * the now-existing gallery. The function pages come next, and the play layout is created last.
	 * The pager listeners only touch playLayout when an event fires, after it exists.
	 */
	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_play, container, false);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		layoutTitle = view.findViewById(R.id.title_layout);

		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnList = (Button) view.findViewById(R.id.menu_btn1);
		tvState = (TextView) view.findViewById(R.id.tvState);
		tvState1 = (TextView) view.findViewById(R.id.tvState1);
		btnMenu.setOnClickListener(this);
		btnList.setOnClickListener(this);

		layoutMenu = view.findViewById(R.id.menu_layout);
		btnSnap = (ImageButton) view.findViewById(R.id.btn_snap);
		btnRecord = (CheckBox) view.findViewById(R.id.btn_record);
		btnAlarm = (ImageButton) view.findViewById(R.id.playview_cloud_alarm);
		btnStop = (ImageButton) view.findViewById(R.id.playview_cloud_stop);
		btnSound = (ImageButton) view.findViewById(R.id.playview_cloud_sound);
		btnTalk = (ImageButton) view.findViewById(R.id.playview_cloud_talk);
		btnAddDevice = (ImageButton) view.findViewById(R.id.add_device);

		btnStop.setOnClickListener(this);
		btnSound.setOnClickListener(this);
		btnTalk.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		btnAlarm.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnAddDevice.setOnClickListener(this);
		listView = (Gallery) view.findViewById(R.id.viewGroup);
		ViewTreeObserver vto = listView.getViewTreeObserver();
		// On every draw, if sm has no span set yet, it is handed the gallery's top and bottom
		// screen y from getListViewHight. Returning true lets the draw go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				if (!sm.isSetEnbleFiled()) {
					sm.setUnEnableFiled(getListViewHight());
				}
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes allChildNode, which initeListViewData filled in the same
				// order as the adapter's names. Offline devices only raise a toast.
				PlayNode comNode = allChildNode.get(position);
				if (comNode.isOnline()) {
					FgPlay.this.addNode(allChildNode.get(position));
					initePlayDataAndPlay();
				} else {
					Show.toast(con, R.string.camera_offline);
				}
			}
		});
		initeListViewData();
		initPager();
		initePlayLayout();
	}

	private void initPager() {
		// Built on the main thread during onCreateView, so its callback updates the battery ring
		// on the main thread even when the message comes from a worker.
		powerHander = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				electricity.setProgress(msg.what);
				System.out.println("电量" + msg.what);
				return false;
			}
		});
		pager = (ViewPager) view.findViewById(R.id.pager);
		// Two pages: page one holds the battery ring, snap/record/play/light tiles and arrow
		// buttons; page two holds the power and monitor toggles and the work-mode radios.
		List<View> list = new ArrayList<View>();
		list.add(inflater.inflate(R.layout.function_page1, container, false));
		list.add(inflater.inflate(R.layout.function_page2, container, false));
		View v1 = list.get(0);
		electricity = (RoundProgressBar) v1.findViewById(R.id.elecprogress);
		electricity.setMax(100);
		rl_snap = (RelativeLayout) v1.findViewById(R.id.rl_snap);
		rl_record = (RelativeLayout) v1.findViewById(R.id.rl_record);
		rl_play = (RelativeLayout) v1.findViewById(R.id.rl_play);
		rl_light = (RelativeLayout) v1.findViewById(R.id.rl_light);
		cb_snap = (CheckBox) v1.findViewById(R.id.cb_snap);
		cb_light = (CheckBox) v1.findViewById(R.id.cb_light);
		cb_play = (CheckBox) v1.findViewById(R.id.cb_play);
		cb_record = (CheckBox) v1.findViewById(R.id.cb_record);
		ptzdown = (ImageButton) v1.findViewById(R.id.down);
		ptzup = (ImageButton) v1.findViewById(R.id.up);
		ptzleft = (ImageButton) v1.findViewById(R.id.left);
		ptzright = (ImageButton) v1.findViewById(R.id.right);

		rl_snap.setOnClickListener(this);
		rl_record.setOnClickListener(this);
		rl_play.setOnClickListener(this);
		rl_light.setOnClickListener(this);
		cb_snap.setOnCheckedChangeListener(this);
		cb_light.setOnCheckedChangeListener(this);
		cb_play.setOnClickListener(this);
		cb_record.setOnCheckedChangeListener(this);
		// Each arrow gets its own OnCloudClick. Because the listener dispatches on the view id,
		// separate instances behave the same as a shared one.
		ptzleft.setOnTouchListener(new OnCloudClick());
		ptzright.setOnTouchListener(new OnCloudClick());
		ptzup.setOnTouchListener(new OnCloudClick());
		ptzdown.setOnTouchListener(new OnCloudClick());
		View v2 = list.get(1);
		tgPower = (ToggleButton) v2.findViewById(R.id.tgpower);
		tgmonitor = (ToggleButton) v2.findViewById(R.id.tgmonitor);
		rg_worktype = (RadioGroup) v2.findViewById(R.id.worktype);
		type_auto = (MyRadioButton) v2.findViewById(R.id.type_auto);
		type_recycle = (MyRadioButton) v2.findViewById(R.id.type_recycle);
		type_sleep = (MyRadioButton) v2.findViewById(R.id.type_sleep);
		tgPower.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				// The device is only commanded while the canvas state is PLAYING. In any other
				// state the toggle moves on screen and nothing is sent.
				if (playLayout.canvas.getState() == PLAYING) {
					if (on) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// KlPowerOn runs off the UI thread because it blocks; a result
								// other than 1 counts as failure, shows the retry toast, and sends
								// ELECTRICITY with arg1 1 to switch the toggle back off.
								int ret = playLayout.canvas.player.KlPowerOn();
								System.out.println("开启电源" + ret);
								if (ret != 1) {
									showHandler.sendEmptyMessage(0);
									Message msg = Message.obtain();
									msg.what = ELECTRICITY;
									msg.arg1 = 1;
									iconStateHandler.sendMessage(msg);
								}
							}
						}).start();
					} else {
						new Thread(new Runnable() {

							@Override
							public void run() {
								int ret = playLayout.canvas.player.KlPowerOff();
								System.out.println("关闭电源" + ret);
								if (ret != 1) {
									showHandler.sendEmptyMessage(0);
									Message msg = Message.obtain();
									msg.what = ELECTRICITY;
									msg.arg1 = 0;
									iconStateHandler.sendMessage(msg);
								}
							}

						}).start();
					}

				}

			}

		});
		tgmonitor.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (playLayout.canvas.getState() == PLAYING) {
					if (on) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Here failure is a negative result, not anything other than 1. On
								// failure the MONITOR message carries the opposite state so the
								// toggle reverts: 0 turns it off after a failed switch-on, and 1
								// turns it back on after a failed switch-off.
								int ret = playLayout.canvas.player.KlSetMonitorMode(1);
								System.out.println("开启工作模式" + ret);
								if (ret < 0) {
									showHandler.sendEmptyMessage(0);
									Message msg = Message.obtain();
									msg.what = MONITOR;
									msg.arg1 = 0;
									iconStateHandler.sendMessage(msg);
								}
							}
						}).start();

					} else {
						new Thread(new Runnable() {

							@Override
							public void run() {
								int ret = playLayout.canvas.player.KlSetMonitorMode(0);
								System.out.println("关闭工作模式" + ret);
								if (ret < 0) {
									showHandler.sendEmptyMessage(0);
									Message msg = Message.obtain();
									msg.what = MONITOR;
									msg.arg1 = 1;
									iconStateHandler.sendMessage(msg);
								}
							}
						}).start();

					}
				}
			}
		});
		type_auto.setOnClickListener(this);
		type_recycle.setOnClickListener(this);
		type_sleep.setOnClickListener(this);
		adapter adapter = new adapter(list);
		pager.setAdapter(adapter);

	}

	/**
	 * All three radios are cleared first and then the one matching CheckId is set. An id that
	 * matches none leaves all three unchecked.
	 */
	private void SetIsChecked(int CheckId) {
		type_auto.setIsChecked(false);
		type_sleep.setIsChecked(false);
		type_recycle.setIsChecked(false);
		switch (CheckId) {
		case R.id.type_auto:
			type_auto.setIsChecked(true);
			break;
		case R.id.type_recycle:
			type_recycle.setIsChecked(true);
			break;
		case R.id.type_sleep:
			type_sleep.setIsChecked(true);
			break;

		}
	}

	/**
	 * The work mode the user last picked, starting at sleep. iconStateHandler falls back to it
	 * when a work-mode message has arg1 other than 1.
	 */
	private int checkedId = R.id.type_sleep;

	/** 初始化ListView的data */
	public void initeListViewData() {
		// Reloads nodes from appMain and rebuilds the gallery adapter. If a device is selected,
		// playNode is swapped for the fresh node with the same device id so later calls see
		// current data. If no node has that id, the play layout is released.
		allChildNode = appMain.getAllChildNodeList();
		// The device strip shows each node's name.
		if (listView != null) {
			List<String> names = new ArrayList<String>();
			for (PlayNode node : allChildNode) {
				names.add(node.getName());
			}
			listView.setAdapter(new ArrayAdapter<String>(con, R.layout.layout_play_device_item, names));
		}
		if (playNode != null) {
			boolean isExsit = false;
			for (int i = 0; i < allChildNode.size(); i++) {
				PlayNode node = allChildNode.get(i);
				if (playNode.getDeviceId().equals(node.getDeviceId())) {
					isExsit = true;
					playNode = node;
					break;
				}
			}
			if (!isExsit) {
				playLayout.release();
			}
		}
	}

	/**
	 * Shifts the gallery left by a negative left margin. For example, a width of 1080 px, item
	 * width 300 and spacing 10 give y = 1080 − 300 − 40 = 740, so the margin is −740. When the
	 * screen is no wider than one item, y = (x/2 − w/2) − s; with x 200, w 300 and s 10, y is −60
	 * and the margin becomes +60.
	 */
	private void alignGalleryToLeft(Gallery gallery) {
		int y;
		int x = con.getWindowManager().getDefaultDisplay().getWidth();
		int w = context.getResources().getDimensionPixelSize(R.dimen.gallery_item_width);
		int s = context.getResources().getDimensionPixelSize(R.dimen.gallery_spacing);
		if (x <= w)
			y = (x / 2 - w / 2) - s;
		else
			y = x - w - s * 4;
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		mlp.setMargins(-y, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}

	/**
	 * Fetches the selected device's alarm settings on GetAlarmSettingThread. The Handler is
	 * created on the calling thread, so that thread needs a looper. A null result leaves the icon
	 * as it was; otherwise Utils.showIfNotify chooses the highlighted or plain icon.
	 */
	public void getAlartState() {
		if (playNode != null) {
			new GetAlarmSettingThread(playNode.getDeviceId(), appMain.getPlayerclient(), new Handler() {
				public void handleMessage(Message msg) {
					alarmInfo = (TAlarmSetInfor) msg.obj;
					if (alarmInfo != null) {
						btnAlarm.setImageResource(Utils.showIfNotify(con, alarmInfo) ? R.drawable.playview_cloud_alarm_h
								: R.drawable.playview_cloud_alarm);
					}
				};
			}).start();
		}
	}

	/**
	 * Returns the gallery's top and bottom on screen as [top, bottom]. For example, a top of 900
	 * px and height 150 give [900, 1050].
	 */
	int[] getListViewHight() {
		int[] num = new int[2];
		int[] location = new int[2];
		if (listView != null) {
			listView.getLocationOnScreen(location);
		}
		num[0] = location[1];
		num[1] = num[0] + listView.getHeight();
		return num;
	}

	/** 初始化预览图 */
	public void initePlayDataAndPlay() {
		// With no device selected nothing happens. Otherwise the node is loaded, playback starts,
		// audio is reset to off with its icon, and isShot is cleared so the next playing report
		// takes a fresh thumbnail.
		if (playNode != null) {
			playLayout.initeData(playNode);
			tvTitle.setText(playNode.getName());
			playLayout.play();
			isShot = false;
			playLayout.setIsAudio(false);
			btnSound.setImageResource(R.drawable.playview_cloud_sound);
		}
	}

	/** 初始化预览 */
	public void initePlayLayout() {
		// The split count comes from ROW_TOTAL, defaulting to 1 and written by
		// setSharedSharedPreferences. isKLPlay is set before initeCanvas, and the current
		// orientation is applied at the end so the layout matches the screen from the start.
		playLayout = (PlayLayout) view.findViewById(R.id.play_layout);
		playLayout.setShowListener(new ShowStopLayout());
		playLayout.setStateChangeListener(new StateChange());
		playLayout.initeView(context, true);

		int rowTotal = sp.getInt(ROW_TOTAL, 1);
		playLayout.canvas.player.isKLPlay = true;
		playLayout.initeCanvas(rowTotal);
		configuration(getResources().getConfiguration());
	}

	/**
	 * Bound lazily by showControlBtnEx the first time it finds down null. All eight buttons share
	 * one OnCloudClick.
	 */
	void initeControlBtn(View view) {
		OnCloudClick onCloudClick = new OnCloudClick();
		down = (Button) view.findViewById(R.id.btn_down);
		left = (Button) view.findViewById(R.id.btn_left);
		up = (Button) view.findViewById(R.id.btn_up);
		right = (Button) view.findViewById(R.id.btn_right);
		leftDown = (Button) view.findViewById(R.id.btn_left_down);
		leftUp = (Button) view.findViewById(R.id.btn_left_up);
		rightUp = (Button) view.findViewById(R.id.btn_right_up);
		rightDown = (Button) view.findViewById(R.id.btn_right_down);

		down.setOnTouchListener(onCloudClick);
		up.setOnTouchListener(onCloudClick);
		right.setOnTouchListener(onCloudClick);
		left.setOnTouchListener(onCloudClick);
		leftDown.setOnTouchListener(onCloudClick);
		leftUp.setOnTouchListener(onCloudClick);
		rightUp.setOnTouchListener(onCloudClick);
		rightDown.setOnTouchListener(onCloudClick);
	}

	/**
	 * Press starts a CloudThread that repeats the command every 200 ms while isCloud is true;
	 * release or a cancelled press clears isCloud and sends setPTZ(0, 0) to stop.
	 */
	private void ExcuteCommand(View btn, int nopress, int press, int action, byte command) {
		if (action == MotionEvent.ACTION_DOWN) {
			isCloud = true;
			new CloudThread(command).start();
			btn.setBackgroundResource(press);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isCloud = false;
			// This stop is MD_STOP (0) with step 0. Clearing isCloud first keeps the CloudThread
			// loop from sending another move after it.
			playLayout.setPTZ(0, 0);
			btn.setBackgroundResource(nopress);
			System.out.println("发送云台命令：" + "停止");
		}
	};

	/**
	 * Same press-and-hold pattern for the page-one arrows, but the stop is sent as DIR_STOP through
	 * KlControlDirection.
	 */
	private void ControlPtz(int action, int command) {
		if (action == MotionEvent.ACTION_DOWN) {
			isCloud = true;
			new DirectionThread(command).start();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isCloud = false;
			playLayout.canvas.player.KlControlDirection(DIR_STOP);
		}
	}

	/**
	 * Dispatches on the touched view's id. Exceptions from any branch are swallowed. Returning
	 * false leaves the event to the view's own touch handling.
	 */
	public class OnCloudClick implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			try {
				switch (v.getId()) {
				case R.id.btn_right:
					ExcuteCommand(right, R.drawable.btn_right_0, R.drawable.btn_right_1, action, MD_RIGHT);
					break;
				case R.id.btn_down:
					ExcuteCommand(down, R.drawable.btn_down_0, R.drawable.btn_down_1, action, MD_DOWN);
					break;
				case R.id.btn_left:
					ExcuteCommand(left, R.drawable.btn_left_0, R.drawable.btn_left_1, action, MD_LEFT);
					break;
				case R.id.btn_up:
					ExcuteCommand(up, R.drawable.btn_up_0, R.drawable.btn_up_1, action, MD_UP);
					break;
				case R.id.btn_left_up:
					ExcuteCommand(leftUp, R.drawable.btn_left_up_0, R.drawable.btn_left_up_1, action, CORE_UP_LEFT);
					break;
				case R.id.btn_left_down:
					ExcuteCommand(leftDown, R.drawable.btn_left_down_0, R.drawable.btn_left_down_1, action, CORE_DOWN_LEFT);
					break;
				case R.id.btn_right_down:
					ExcuteCommand(rightDown, R.drawable.btn_right_down_0, R.drawable.btn_right_down_1, action, CORE_DOWN_RIGHT);
					break;
				case R.id.btn_right_up:
					ExcuteCommand(rightUp, R.drawable.btn_right_up_0, R.drawable.btn_right_up_1, action, CORE_UP_RIGHT);
					break;
				case R.id.talk:

					// Push-to-talk: speaking is on only while the talk button is held, and cancel
					// is treated like release.
					if (action == MotionEvent.ACTION_DOWN) {
						Talkbtn.setImageResource(R.drawable.talk_h);
						playLayout.setPPT(true);
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						Talkbtn.setImageResource(R.drawable.talk);
						playLayout.setPPT(false);
					}
					break;
				case R.id.up:
					ControlPtz(action, DIR_UP);
					break;
				case R.id.down:
					ControlPtz(action, DIR_DOWN);
					break;
				case R.id.left:
					ControlPtz(action, DIR_LEFT);
					break;
				case R.id.right:
					ControlPtz(action, DIR_RIGHT);
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}

			return false;
		}

	}

	/**
	 * Resends its command every 200 ms until isCloud is cleared. Each of the eight movement codes
	 * is sent with the step from length; any other code is sent with step 4.
	 */
	class CloudThread extends Thread {
		byte command;

		public CloudThread(byte command) {
			this.command = command;
		}

		@Override
		public void run() {
			while (isCloud) {
				if (command == MD_DOWN || command == MD_UP || command == MD_LEFT || command == MD_RIGHT || command == CORE_UP_LEFT
						|| command == CORE_UP_RIGHT || command == CORE_DOWN_LEFT || command == CORE_DOWN_RIGHT) {
					System.out.println("发送云台命令：" + command + ",云台步长：" + length);
					playLayout.setPTZ(command, length);
				} else {
					playLayout.setPTZ(command, 4);
					System.out.println("发送云台命令：" + command + ",云台步长：" + 0);
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * PTZ step size, loaded in onResume from the "progresslength" preference with a default of 3
	 * and read by CloudThread.
	 */
	private int length;

	/**
	 * Resends a KlControlDirection code every 200 ms while isCloud stays true. ControlPtz sends
	 * the stop separately.
	 */
	class DirectionThread extends Thread {
		int command;

		public DirectionThread(int command) {
			this.command = command;
		}

		@Override
		public void run() {
			while (isCloud) {
				playLayout.canvas.player.KlControlDirection(command);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Message codes for iconStateHandler. PLAYING (2) is compared both with canvas.getState() and
	 * with states passed to StateChange.
	 */
	private static final int ELECTRICITY = 1;
	private static final int MONITOR = 2;
	public static final int PLAYING = 2;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-applies the layout for the new orientation. Any active push-to-talk is ended and its
		// icon reset on every configuration change.
		super.onConfigurationChanged(newConfig);
		configuration(newConfig);
		if (playLayout.isPPT()) {
			playLayout.setPPT(false);
			Talkbtn.setImageResource(R.drawable.talk);
		}
	}

	public void configuration(Configuration con) {
		// Landscape hides the title and menu bars, shows the content and locks sm against sliding,
		// then goes full screen. Portrait reverses each step. The parameter con hides the activity
		// field of the same name.
		if (con.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLand = true;
			layoutTitle.setVisibility(View.GONE);
			layoutMenu.setVisibility(View.GONE);
			if (sm != null) {
				sm.showContent();
				sm.setSlidingEnabled(false);
			}
			fullScreenChange(isLand);
			playLayout.setLand(isLand);
		} else {
			isLand = false;
			layoutTitle.setVisibility(View.VISIBLE);
			layoutMenu.setVisibility(View.VISIBLE);
			if (sm != null) {
				sm.setSlidingEnabled(true);
			}
			fullScreenChange(isLand);
			playLayout.setLand(isLand);
		}
	}

	boolean showControlBtnEx(boolean isShow) {
		// The overlay buttons are bound on first use. The method returns the requested state,
		// which is also stored in isShowControlBtn.
		if (this.down == null) {
			initeControlBtn(view);
		}
		if (isShow) {
			Log.i("showControlBtn", "showControlBtn: show!!");
			up.setVisibility(View.VISIBLE);
			down.setVisibility(View.VISIBLE);
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			leftDown.setVisibility(View.VISIBLE);
			leftUp.setVisibility(View.VISIBLE);
			rightUp.setVisibility(View.VISIBLE);
			rightDown.setVisibility(View.VISIBLE);
		} else {
			Log.i("showControlBtn", "showControlBtn: hide!!");
			up.setVisibility(View.INVISIBLE);
			down.setVisibility(View.INVISIBLE);
			left.setVisibility(View.INVISIBLE);
			right.setVisibility(View.INVISIBLE);
			leftDown.setVisibility(View.INVISIBLE);
			leftUp.setVisibility(View.INVISIBLE);
			rightUp.setVisibility(View.INVISIBLE);
			rightDown.setVisibility(View.INVISIBLE);
		}
		isShowControlBtn = isShow;
		return isShow;
	}

	public void fullScreenChange(boolean isFullScreen) {
		Window myWindow = context.getWindow();
		WindowManager.LayoutParams params = myWindow.getAttributes();
		// FLAG_FULLSCREEN is changed through the attributes and set back with setAttributes, while
		// FLAG_LAYOUT_NO_LIMITS goes through addFlags and clearFlags; both change together.
		if (!isFullScreen) {
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			myWindow.setAttributes(params);
			myWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			myWindow.setAttributes(params);
			myWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * Set to true only while onResume rebuilds the client after a network change.
	 */
	public static boolean isRecreateClient = false;

	@Override
	public void onResume() {
		// The WiFi check and a possible re-login run off the main thread. An empty currentSSID
		// means no network has been recorded yet, so nothing is rebuilt. For example, a stored
		// SSID A and a current B stop the channel, release the old client, log in again and store
		// B.
		new Thread(new Runnable() {

			@Override
			public void run() {
				length = SharedPrefsUtil.getValue(context, "progresslength", 3);
				Log.i("slide", "ActivityFragment-->onResume");
				WifiAdmin wm = new WifiAdmin(con.getApplicationContext());
				WifiInfo info = wm.getConnectInfo();
				wm.getScanResult();
				if (info != null) {
					String ssid = info.getSSID();
					Log.e("SSID", appMain.currentSSID + "   " + ssid);
					if (!appMain.currentSSID.equals("") && !ssid.equals(appMain.currentSSID)) {
						isRecreateClient = true;
						Log.e("PushService", "发现网络SSID改变，重新创建客户端");
						if (playLayout != null) {
							playLayout.stopChannel();
						}
						PlayerClient pc = appMain.getPlayerclient();
						pc.Realse();
						recreateClient();
					}
					isRecreateClient = false;
					appMain.currentSSID = ssid;
					// The page's own calls use the client rebuilt here or by PushService.
					client = appMain.getPlayerclient();
				}

			}
		}).start();
		super.onResume();
	}

	/**
	 * Clears appMain's node list before logging in. CommonData.GetDataFromServer runs only when
	 * LoginEx returns more than 0, but the new client replaces the old one in appMain either way.
	 */
	public PlayerClient recreateClient() {
		PlayerClient client = new PlayerClient();
		List<PlayNode> list = new ArrayList<PlayNode>();
		appMain.setNodeList(list);
		UserInfo user = appMain.getUserInfo();
		client.InitParam(user.getAddress(), user.getPort(), user.getUserName(), user.getPassword(), user.getImsi(), initeLogin(con));
		Log.e("LoginInfo", "用户名:" + user.getUserName());
		client.SetSaveMode(1);
		client.SetVendorClientFlag("def", this.getString(R.string.custom_name));
		client.SetSaveDirName(StreamData.NodelistXmlname);
		int state = client.LoginEx();
		if (state > 0) {
			CommonData.GetDataFromServer(client, appMain);
		}
		appMain.setPlayerclient(client);
		return client;
	}

	/**
	 * Builds login parameters with client type 3. The language is "SimpChinese" when Utility.isZh
	 * is true and "English" otherwise.
	 */
	public TLoginParam initeLogin(Context con) {
		TLoginParam tmpLoginParam = new TLoginParam();
		tmpLoginParam.iClientType = 3;
		tmpLoginParam.sDevModel = "Android";
		tmpLoginParam.sDevVersion = "v1.0.1";
		tmpLoginParam.sClientOwner = StreamData.CustomName;
		tmpLoginParam.sClientCustomFlag = StreamData.CustomName;
		String language = "";
		if (Utility.isZh(con)) {
			language = "SimpChinese";
		} else {
			language = "English";
		}
		tmpLoginParam.sClientLanguage = language;
		return tmpLoginParam;
	}

	void initeDate() {

		// The config file path and the node-list directory both sit under the app's data directory
		// for its package name.
		StreamData.ConfigXmlname = "//data//data//" + con.getPackageName() + "//" + StreamData.ConfigXmlFileName;
		StreamData.NodelistXmlname = "//data//data//" + con.getPackageName();

		ConfigXml tmpXml = new ConfigXml();
		try {
			File tmpFile = new File(StreamData.ConfigXmlname);
			if (tmpFile.exists()) {
				String xmlStr;

				xmlStr = tmpXml.getXml(StreamData.ConfigXmlname);
				tmpXml.parseXml(xmlStr);
				Log.d("tmpXml.username", tmpXml.username);
				StreamData.ServerAddress = tmpXml.server;
				StreamData.UserName = tmpXml.username;
				StreamData.Password = tmpXml.password;

			}
		} catch (Exception e) {

			e.printStackTrace();

		}

		// ServerAddress is split at ':' and the second part is parsed as the port. A value without
		// a colon makes temp[1] throw ArrayIndexOutOfBoundsException, and a non-numeric port
		// throws NumberFormatException.
		String[] temp = StreamData.ServerAddress.split(":");
		String strIP = temp[0];
		int iPort = Integer.parseInt(temp[1]);
		UserInfo user = new UserInfo(strIP, StreamData.UserName, StreamData.Password, Utils.getImsi(con), iPort, false);
		appMain.setUserInfo(user);
		Config.InitUserDir(user.getAddress(), user.getUserName(), "");

	}

	@Override
	public void onPause() {
		super.onPause();
		// Status text is cleared so a stale state isn't shown when the page returns.
		tvState.setText("");
		tvState1.setText("");
		Log.i("slide", "ActivityFragment-->onPause");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn://主菜单
			if (sm != null) {
				sm.showMenu();
			}
			break;
		case R.id.menu_btn1:
			// Asks the main activity to switch to fragment index 1 and marks that a device is
			// being chosen for playback.
			AcMain main = (AcMain) context;
			main.fragmentTransaction(1);
			main.isChooseToPlay=true;
			break;
		case R.id.btn_snap:
			try {
				playLayout.snap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.add_device:
			Intent it1 = new Intent(con, AcAddP2PDevice.class);
			con.startActivityForResult(it1, requestCode);
			break;
		case R.id.playview_cloud_stop:// 播放暂停
		case R.id.rl_play:
			// Play/pause is ignored while connecting. Otherwise it stops or restarts based on
			// isPlaying.
			if (playerState == PlayLayout.CONNECTTING) {
				return;
			}
			try {
				if (isPlaying) {
					Stop();
				} else {
					initePlayDataAndPlay();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.cb_play:
			// Same toggle as the play tile, but without the connecting check.
			try {
				if (isPlaying) {
					Stop();
				} else {
					initePlayDataAndPlay();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.playview_cloud_sound: {// 音频
			if (!playLayout.getAudio()) {
				playLayout.setIsAudio(true);
				btnSound.setImageResource(R.drawable.playview_cloud_sound_h);
			} else {
				playLayout.setIsAudio(false);
				btnSound.setImageResource(R.drawable.playview_cloud_sound);
			}
			break;
		}
		case R.id.playview_cloud_talk:// 对讲
		{
			// Swaps the device strip and add-device area for the talk button, and back. The talk
			// button is bound, with its touch listener, the first time.
			if (listView.getVisibility() == View.VISIBLE) {
				if (Talkbtn == null) {
					Talkbtn = (ImageButton) view.findViewById(R.id.talk);
					Talkbtn.setOnTouchListener(new OnCloudClick());
				}
				Talkbtn.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				btnTalk.setImageResource(R.drawable.playview_cloud_talk_h);
				((View) btnAddDevice.getParent()).setVisibility(View.GONE);
			} else {
				Talkbtn.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				((View) btnAddDevice.getParent()).setVisibility(View.VISIBLE);
				btnTalk.setImageResource(R.drawable.playview_cloud_talk);
			}
		}
			break;
		case R.id.playview_cloud_alarm:

			// Asks for the opposite of the current notify state. When the handler gets what 0, the
			// local count flips between 0 and 5 and the icon follows.
			if (alarmInfo != null) {
				playLayout.setAlarm(appMain.getPlayerclient(), Utils.showIfNotify(con, alarmInfo) ? false : true, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 0) {
							if (alarmInfo.iNotifyNum > 0) {
								alarmInfo.iNotifyNum = 0;
								btnAlarm.setImageResource(R.drawable.playview_cloud_alarm);
							} else {
								alarmInfo.iNotifyNum = 5;
								btnAlarm.setImageResource(R.drawable.playview_cloud_alarm_h);
							}
						}
					}
				});
			}

			break;
		case R.id.btn_record:
		case R.id.rl_record:
			try {
				// record() returning false unchecks the record box so it stays in step.
				if (!playLayout.record()) {
					btnRecord.setChecked(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.rl_snap:
			try {
				playLayout.snap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rl_light:
			// Flips the light checkbox and sends the matching LED command.
			if (cb_light.isChecked()) {
				cb_light.setChecked(false);
				playLayout.canvas.player.KlLedOff();
			} else {
				cb_light.setChecked(true);
				playLayout.canvas.player.KlLedOn();
			}
			break;
		case R.id.type_auto:
			// The radio selection changes at once. KlSetWorkState then runs on a worker with
			// device value 2 for auto, 4 for recycle or 0 for sleep, the same values FreshUI maps
			// back.
			checkedId = v.getId();
			SetIsChecked(R.id.type_auto);

			new Thread(new Runnable() {

				@Override
				public void run() {
					int ret = client.KlSetWorkState(playNode.getDeviceId(), 2);
					Message msg = Message.obtain();
					msg.what = AUTO;
					msg.arg1 = ret;
				}
			}).start();
			break;
		case R.id.type_recycle:
			checkedId = v.getId();
			SetIsChecked(R.id.type_recycle);
			new Thread(new Runnable() {

				@Override
				public void run() {
					int ret = client.KlSetWorkState(playNode.getDeviceId(), 4);
					Message msg = Message.obtain();
					msg.what = RECYCLE;
					msg.arg1 = ret;
				}
			}).start();

			break;
		case R.id.type_sleep:
			checkedId = v.getId();
			SetIsChecked(R.id.type_sleep);
			new Thread(new Runnable() {

				@Override
				public void run() {
					int ret = client.KlSetWorkState(playNode.getDeviceId(), 0);
					Message msg = Message.obtain();
					msg.what = SLEEP;
					msg.arg1 = ret;
				}
			}).start();
			break;
		case R.id.playview_cloud_control:// 云台控制
			if (isShowControlBtn) {
				showControlBtnEx(false);
			} else {
				showControlBtnEx(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the first-login add-device result (request 3) leads to this offer. The newest
		// device is taken to be the last node in appMain's list, and its node id is passed to the
		// edit screen.
		if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			Dialog dialog = new AlertDialog.Builder(con).setMessage("是否去配置wifi信息？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							List<PlayNode> alList = appMain.getAllChildNodeList();
							PlayNode tmpNode1 = alList.get(alList.size() - 1);
							Intent it = new Intent(con, AcModifyDevice.class);
							it.putExtra("position", tmpNode1.node.dwNodeId);
							con.startActivity(it);
						}
					}).setNegativeButton("取消", null).create();
			dialog.show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int rid) {
		// Switches the canvas to 1, 4 or 16 views and saves the count under ROW_TOTAL, which
		// initePlayLayout reads on the next start.
		switch (rid) {
		case R.id.rb_prew1:
			playLayout.playCanvas(1);
			setSharedSharedPreferences(1);
			break;
		case R.id.rb_prew4:
			playLayout.playCanvas(4);
			setSharedSharedPreferences(4);
			break;
		case R.id.rb_prew16:
			playLayout.playCanvas(16);
			setSharedSharedPreferences(16);
			break;
		default:
			break;
		}
	}

	public void setSharedSharedPreferences(int count) {
		SharedPreferences.Editor et = sp.edit();
		et.putInt(ROW_TOTAL, count);
		et.commit();
	}

	private PlayerClient client;

	// 刷新UI，获取电量和工作模式
	private void FreshUI() {
		// Runs on worker threads (toPlaying and RefreshThread) and sends its results to the main
		// thread. Power state 0 sends arg1 0, which turns the toggle on; a positive state sends
		// arg1 1, which turns it off; a negative state sends nothing.
		Message msg = Message.obtain();
		msg.what = ELECTRICITY;
		int ret = playLayout.canvas.player.KlGetPowerState();
		if (ret == 0) {
			msg.arg1 = 0;
			iconStateHandler.sendMessage(msg);
		} else if (ret > 0) {
			msg.arg1 = 1;
			iconStateHandler.sendMessage(msg);
		}
		System.out.println("电源状态" + ret);
		Log.e("", "!!!!!!!!!!");
		// Mode 2 is used here to read the monitor mode. Only a positive result is forwarded, and
		// the toggle turns on only for 1.
		ret = playLayout.canvas.player.KlSetMonitorMode(2);
		Log.e("", "!!!!!!!!!!");
		Message msgM = Message.obtain();
		msgM.what = MONITOR;
		msgM.arg1 = ret;
		if (ret > 0) {
			iconStateHandler.sendMessage(msgM);
		}
		System.out.println("监控模式" + ret);
		ret = playLayout.canvas.player.KlGetWorkState();
		Message msgW = Message.obtain();
		int workMode = FgPlay.SLEEP;
		// Work state 0 or 5 maps to sleep, 2 to auto and 4 to recycle, and any other value keeps
		// the sleep default. With arg1 1, iconStateHandler selects the mapped radio; a negative
		// state sends nothing.
		switch (ret) {
		case 0:
			workMode = FgPlay.SLEEP;
			break;
		case 2:
			workMode = FgPlay.AUTO;
			break;
		case 4:
			workMode = FgPlay.RECYCLE;
			break;
		case 5:
			workMode = FgPlay.SLEEP;
			break;
		}
		msgW.what = workMode;
		msgW.arg1 = 1;
		if (ret >= 0) {
			iconStateHandler.sendMessage(msgW);
		}
		System.out.println("工作模式" + ret);
		Message msgP = Message.obtain();
		msgP.what = ICOPLAY;
		iconStateHandler.sendMessage(msgP);
		// Only a battery level from 1 to 100 reaches the progress ring; for example, 73 fills it
		// to 73 of 100.
		ret = client.KlGetBatteryState(playNode.getDeviceId());
		System.out.println("电池状态" + electricity + "---电量" + ret);
		if (ret > 0 && ret <= 100)
			powerHander.sendEmptyMessage(ret);

	}

	public void Stop() {
		// Stops playback and, if the page is visible, resets the sound icon and title and hides
		// the overlay if it was bound. The lower-case stop below clears isPlaying and calls
		// playLayout.stop instead.
		playLayout.stopRun();
		if (isVisible()) {
			btnSound.setImageResource(R.drawable.playview_cloud_sound);
			tvTitle.setText(titleName);
			if (down != null) {
				showControlBtnEx(false);
			}
		}
	}

	public void stop() {
		isPlaying = false;
		playLayout.stop();
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "ActivityFragment-->onStop");
	}

	public long getDataCount() {
		// Returns 0 before the play layout exists.
		if (playLayout == null) {
			return 0;
		} else {
			return playLayout.getDataCount();
		}
	}

	/** Fragment当Activity被销毁时调用 */
	@Override
	public void onDestroy() {
		// Stops playback, then hands the layout's data count to appMain once the fragment is
		// destroyed.
		playLayout.stopDelayed(true);
		isPlaying = false;
		super.onDestroy();
		Log.i("slide", "ActivityFragment-->onDestroy,量量统计：");
		long count = getDataCount();
		appMain.setDataCount(count);
	}

	/**
	 * Pages a fixed list of views. Each page view is also its own key object, which is why
	 * isViewFromObject compares by identity.
	 */
	class adapter extends PagerAdapter {
		List<View> list;

		public adapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean arg1) {
		// cb_snap takes a snapshot on either check state. cb_light sends LED on or off to match
		// its new state.
		switch (buttonView.getId()) {
		case R.id.cb_snap:
			try {
				playLayout.snap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.cb_record:
			try {
				if (!playLayout.record()) {
					// Unchecked without this listener, so the refusal is not run a second time.
					cb_record.setOnCheckedChangeListener(null);
					cb_record.setChecked(false);
					cb_record.setOnCheckedChangeListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.cb_light:
			if (arg1) {
				playLayout.canvas.player.KlLedOn();

			} else {
				playLayout.canvas.player.KlLedOff();
			}
			break;
		}
	}

	/**
	 * Satisfies PlayLayout's listener with empty callbacks; its two flags are not read here.
	 */
	class ShowStopLayout implements PlayLayout.ShowStopLayoutListener {
		boolean isMoveed = false;
		boolean isShown = false;

		@Override
		public void showStateListener(boolean isShow) {
		}

		@Override
		public void isMoveVisibleListener(boolean isShow) {
		}

		@Override
		public void isStop(boolean isStop) {
		}

	}

	/**
	 * Created while the fragment is constructed, so it runs on that thread's looper. It applies
	 * worker results to the toggles, work-mode radios and play checkbox.
	 */
	private Handler iconStateHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// For ELECTRICITY, arg1 == 1 switches the power toggle off; the power thread sends 1
			// after a failed power-on and 0 after a failed power-off, so the toggle goes back.
			case ELECTRICITY:
				if (msg.arg1 == 1)
					tgPower.setToggleOff();
				else
					tgPower.setToggleOn();
				break;
			case MONITOR:
				// MONITOR with arg1 1 turns the toggle on; any other value turns it off.
				if (msg.arg1 == 1)
					tgmonitor.setToggleOn();
				else
					tgmonitor.setToggleOff();
				break;
			case AUTO:
				// For a work-mode message, arg1 1 selects that mode; any other value restores the
				// user's last pick from checkedId.
				if (msg.arg1 == 1)
					SetIsChecked(R.id.type_auto);
				else
					SetIsChecked(checkedId);
				break;
			case RECYCLE:
				if (msg.arg1 == 1)
					SetIsChecked(R.id.type_recycle);
				else
					SetIsChecked(checkedId);

				break;
			case SLEEP:
				if (msg.arg1 == 1)
					SetIsChecked(R.id.type_sleep);
				else
					SetIsChecked(checkedId);

				break;
			case ICOPLAY:
				// ICOPLAY, sent at the end of FreshUI, unchecks the play checkbox.
				cb_play.setChecked(false);
				break;
			default:
				break;
			}
			return false;
		}
	});

	class RefreshThread extends Thread {

		@Override
		public void run() {
			// While isPlaying holds, each pass in which the canvas is PLAYING waits 30 s and then
			// calls FreshUI; passes in any other state skip both.
			while (isPlaying) {
				if (playLayout.canvas.getState() == PLAYING) {
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					FreshUI();
				}

			}
		}
	}

	private Handler showHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// what 0 is the only code handled; workers send it when a power or monitor command
			// fails.
			case 0:
				Toast.makeText(con, "设置失败  请重试", Toast.LENGTH_SHORT).show();
				break;

			}
			return false;
		}
	});

	class StateChange implements StateChangeListener {
		@Override
		public void stateChange(int state, String msg) {
			// Rotation is unlocked only while the state is PLAYING and locked back to portrait
			// otherwise. The status lines show the state's text and the raw message.
			playerState = state;
			if (state == PLAYING) {
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			tvState.setText(showState(state));
			tvState1.setText(msg + "");
		}

		@Override
		public void isPlaying(boolean playing) {
			// The first playing report after a new start takes a thumbnail into Config.ThumbDir
			// after 500 ms, unless the frame rate is null or both values are zero. If the player
			// still reports a snapshot in progress 500 ms after that, isShot is cleared so a later
			// report retries.
			isPlaying = playing;

			if (playing) {
				btnStop.setImageResource(R.drawable.playview_play);
				if (!isShot) {
					isShot = true;

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							int[] rate = playLayout.getPlayRate();
							if (rate == null) {
								isShot = false;
							} else if (rate[0] == 0 && rate[1] == 0) {
								isShot = false;
							} else {
								try {
									playLayout.snap(Config.ThumbDir);

									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											boolean issnaping = playLayout.canvas.player.GetIsSnapPicture();
											Log.e("This issnaping thumb", "This issnaping thumb is " + issnaping);
											if (issnaping) {
												isShot = false;
											}
										}
									}, 500);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, 500);
				}
			} else {
				btnStop.setImageResource(R.drawable.playview_puase);

			}
		}

		@Override
		public void isRecord(boolean record) {
			// Keeps the record checkbox in step with the layout's recording state.
			btnRecord.setChecked(record);
		}

		@Override
		public void isAudio(boolean audio) {

		}

		@Override
		public void isTalk(boolean isTalk) {

		}

		@Override
		public void toPlaying() {
			// Runs FreshUI once on its own thread and starts a RefreshThread. Each call starts
			// another RefreshThread.
			isPlaying = true;
			Thread getElecThread = new Thread(new Runnable() {

				@Override
				public void run() {
					FreshUI();
				}
			});
			getElecThread.start();
			new RefreshThread().start();

		}

		@Override
		public void showControlBtn(boolean isShowCtrlBtn) {

			// Overlay visibility follows the layout's request only once the layout is prepared.
			if (playLayout.isPrepared() == true) {
				showControlBtnEx(isShowCtrlBtn);
			}
		}

		String showState(int state) {
			// Maps known states and the codes −101, −102, −111 and −112 to their strings. Any
			// other value shows the connect-failed text.
			String msg = "";
			if (state == PlayLayout.READY) {
				msg = context.getString(R.string.ready);
			} else if (state == PlayLayout.CONNECTTING) {
				msg = context.getString(R.string.connecting);
			} else if (state == PLAYING) {
				msg = context.getString(R.string.playing);
			} else if (state == PlayLayout.CONNECTTING_FAIL) {
				msg = context.getString(R.string.connect_fail);
			} else if (state == PlayLayout.STOP) {
				msg = context.getString(R.string.stop);
			} else if (state == -102) {
				msg = context.getString(R.string.passworderro);
			} else if (state == -101) {
				msg = context.getString(R.string.usererro);
			} else if (state == -111) {
				msg = context.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
			} else if (state == -112) {
				msg = context.getString(R.string.NPC_D_MPI_MON_ERROR_CAMERA_OFFLINE);
			} else {
				msg = context.getString(R.string.connect_fail);
			}
			return msg;
		}
	}

}

/*
 * A started service that keeps the PlayerClient session in AppMain running and turns its push
 * messages into alerts. onStart launches at most one static polling thread. Every 3 seconds it
 * recreates the client if the Wi-Fi SSID changed or the login dropped, reports network state, and
 * drains GetPushMsg. Device alarms are broadcast and handed to the main-thread handler, node
 * changes are batched behind a 2-second timer, refresh requests reload the device list, and a
 * password change starts the re-login path. The handler prepends each alarm to AppMain's alarm
 * list, then notifies, vibrates and plays a sound as saved preferences allow.
 */
package com.zalneria.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.zalneria.R;
import com.zalneria.entity.Config;
import com.zalneria.entity.ConfigXml;
import com.zalneria.entity.MessageInfo;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.UserInfo;
import com.zalneria.kaili.utils.ApplicationUtils;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.kaili.utils.SharedPrefsUtil;
import com.zalneria.kaili.utils.StreamData;
import com.zalneria.kaili.utils.Utility;
import com.zalneria.kaili.utils.Utils;
import com.zalneria.kaili.utils.WifiAdmin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PushService extends Service {
	/**
	 * Written by the polling thread with each GetPushMsg result; it is static, so all instances
	 * share it.
	 */
	public static int ret;
	/**
	 * Static and shared: onDestroy clearing it stops the loop of a running thread even if another
	 * instance started that thread.
	 */
	public static boolean isrun = true;
	/** The one polling thread; onDestroy clears it, so a thread left from before ends. */
	private static volatile Thread poller;
	/**
	 * While false, updataAndSendBroadcast does nothing; onStart sets it true.
	 */
	public static boolean isRefreshList = true;
	/**
	 * HaveData, RELOGIN_PASS_ERROR and RELOGIN_USERID_ERROR (0, 1, 2) are the handler's message
	 * codes; they are static but not final.
	 */
	public static int HaveData = 0;
	public static int RELOGIN_PASS_ERROR = 1;
	public static int RELOGIN_USERID_ERROR = 2;
	NotificationManager nm;
	public boolean netOK;
	long reconnectTime = 0;
	WifiAdmin admin;
	private int ckwurao=0;
	private int ckVioce=0;
	private AppMain appMain;
	public String devName;
	int m, n;
	int reconnectTimes = 0;
	public static final int DEVLIST_DEL_NODE = 7;

	public static final int ALARMLIST_UPDATA_NODE = 8;

	public static final int SERVICE_ALARM = 9;

	@SuppressLint("HandlerLeak")
	public Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HaveData) {
				// 新告警：加入告警列表头部并提示
				MessageInfo message = (MessageInfo) msg.obj;
				devName = message.getName();
				String notifyMessage = message.getMessage();
				// When AppMain has no alarm list, the alarm is not stored, but the alert below
				// still fires.
				if (appMain.getAlarmList() != null) {
					// A new list is built with the alarm first and then assigned, instead of
					// inserting into the old one; e.g. a list of 4 becomes 5 with the newest alarm
					// at index 0.
					ArrayList<MessageInfo> newList = new ArrayList<MessageInfo>(
							appMain.getAlarmList().size() + 1);
					newList.add(message);
					newList.addAll(appMain.getAlarmList());
					appMain.setAlarmList(newList);
				}
				vibrateAndSound(devName, notifyMessage, message);
			} else if (msg.what == RELOGIN_PASS_ERROR) {
				// Only the password path releases the client here; onDestroy does not release it,
				// so the user-ID path leaves it as is.
				appMain.getPlayerclient().RealseClient();
				// Calls onDestroy directly, which stops polling and clears notifications without
				// stopping the service through the system; the re-login notice comes after it.
				PushService.this.onDestroy();
				reLoginPassErrorNotify();
			} else if (msg.what == RELOGIN_USERID_ERROR) {
				PushService.this.onDestroy();
				reLoginPassErrorNotify();
			}
		}
	};

	public void onCreate() {
		super.onCreate();
		Log.i("message", "service start playerclient:");
		// Made once per instance; onDestroy releases it and onStart makes it again if it is null.
		mediaPlayerAlarm=MediaPlayer.create(this, R.raw.alarm);
		mediaPlayerAlarm.setLooping(false);
		
		// The application context is cast to AppMain, so this holds the shared application object.
		appMain = ((AppMain) this.getApplicationContext());
		
	
	}
	@Override
	public void onStart(Intent intent, int startId) {
		// A start while the polling thread runs starts no second one; all share the static isrun flag.
		isrun = true;
		isRefreshList = true;
		if (mediaPlayerAlarm == null) {
			mediaPlayerAlarm = MediaPlayer.create(this, R.raw.alarm);
		}
		// A thread that is still alive, even one an earlier instance started, is kept; otherwise a
		// new one is stored in the static poller and started.
		if (poller == null || !poller.isAlive()) {
				poller = new Thread() {
					@Override
					public void run() {
						try {
							// Start time of a pending device-list reload; 0 means none is pending.
							long lPushTimerBeginTime=0;
							// The loop ends when isrun is cleared or poller no longer refers to
							// this thread. A new start after onDestroy therefore makes a new
							// thread, and any old thread still sleeping exits at its next check.
							while (isrun && poller == this) {
			
								// Read before any recreate in this pass; an SSID change puts the new
								// client here, so the checks below don't recreate it again.
								PlayerClient playerclient = appMain.getPlayerclient();
					
							
								admin = new WifiAdmin(getApplicationContext());
								WifiInfo wifiInfo = admin.getConnectInfo();
								admin.getScanResult();
								if (wifiInfo != null) {
									String currentSSID = wifiInfo.getSSID();
									// TextUtils.equals accepts nulls, so any difference from the
									// SSID stored in AppMain recreates the client and stores the
									// new SSID.
									if (!TextUtils.equals(currentSSID, appMain.currentSSID)) {
										
										playerclient = recreateClient();
										appMain.currentSSID = currentSSID;
										
										Log.e("PushService", "发现网络SSID改变，重新创建客户端");
									}
								}
								// If there is no client and the SSID did not change, this pass
								// skips polling and only sleeps.
								if (playerclient != null) {
									netOK = ApplicationUtils.netState(PushService.this);
									// Network state goes to the client as 1 when connected and 0
									// otherwise.
									playerclient.CLTSetNetState(netOK ? 1 : 0);
						
									Log
											.i("PushServiceWhile",
													"PushServiceWhile~~~~~~~~~~~~~~~~~~~~~~~~"
															+ "网络: "+netOK
															+",服务："+ playerclient.IsLogin() );
					//服务掉线开始重连
								if (!playerclient.IsLogin()) {
										// While the login stays down, each pass recreates the
										// client again.
										recreateClient();
								}
									// Update and delete pushes only start the timer, and the list
									// is reloaded on the first pass at least 2000 ms later. With
									// 3-second sleeps, a burst at time t is handled once, about 3
									// s later.
									if (lPushTimerBeginTime>0&& System.currentTimeMillis()-lPushTimerBeginTime>=2000){
										lPushTimerBeginTime=0;
										updataAndSendBroadcast();
									}
									
									// Drains all queued pushes in one pass; a negative return ends
									// the drain.
									while ((ret = playerclient.GetPushMsg()) >= 0) {
										// 有告警，从服务器获取告警
										if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM) {
								
											MessageInfo message = CommonData
													.getAlarmMsg(PushService.this,playerclient);
												// A null alarm message sends nothing.
												if (message != null) {
												     // Each alarm goes out two ways: a broadcast that
												     // carries the message, and a handler message that
												     // stores it and alerts on the main thread.
												     send(message);
												     hander.sendMessage(Message.obtain(hander, HaveData, message));
														Log.e("messagepush", "name:"+message.getName()+",message:"+message.getMessage());
											}
										}
									 else if ((ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE)
											|| (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE)) {
										
											// Only the first such push starts the timer, so later
											// ones in the window join the same reload.
											if( lPushTimerBeginTime==0){lPushTimerBeginTime=System.currentTimeMillis();}
										}else if ((ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST)) {
										// A refresh request reloads at once, outside the timer.
										updataAndSendBroadcast();
										} else if ((ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED)) {
										
											// The re-login path runs on the handler's thread; its
											// call to onDestroy ends this loop.
											hander
													.sendEmptyMessage(RELOGIN_PASS_ERROR);
										}

									}

					}
									// An interrupt during the sleep leaves the loop through the
									// catch below and ends the thread.
									Thread.sleep(3000);
					}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				};
				poller.start();
		}
		super.onStart(intent, startId);
	}

	public void updataAndSendBroadcast() {
		// Reloads data through the current client, then sends a broadcast with no extras to
		// receivers of that action.
		if (isRefreshList) {
			CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
	
			Intent intent = new Intent();
			// 设置你这个广播的action，只有和这个action一样的接受者才能接受者才能接收广播
			intent.setAction("android.intent.action.MY_RECEIVER");
			// 发送广播
			sendBroadcast(intent);
		}
	}

	public PlayerClient recreateClient() {
		Log.e("ServiceStop", "ServiceStop:客户端死了");
		PlayerClient client = new PlayerClient();
		List<PlayNode> list = new ArrayList<PlayNode>();
		// The node list is emptied first; readers see it empty until GetDataFromServer refills it.
		appMain.setNodeList(list);
		// initeDate must run before InitParam, which reads the UserInfo it sets.
		initeDate();
		client
				.InitParam(appMain.getUserInfo().getAddress(), appMain
						.getUserInfo().getPort(), appMain.getUserInfo()
						.getUserName(), appMain.getUserInfo().getPassword(),
						appMain.getUserInfo().getImsi(),
						initeLogin(PushService.this));
		// Save mode follows the rebuilt user: 1 for local mode, 0 otherwise.
		client.SetSaveMode(appMain.getUserInfo().isLocalMode() ? 1 : 0);
		client.SetVendorClientFlag("def", getString(R.string.custom_name));

		client.SetSaveDirName(StreamData.NodelistXmlname);
		reconnectTimes++;
		int ret = client.LoginEx();
		// Only a positive LoginEx result loads device data; a failure with an error code other
		// than 101 or 102 sends no handler message.
		if(ret>0){
		CommonData.GetDataFromServer(client, appMain);
		}else{
			int error = client.GetLastErrorEx();
			// 101 is the user-name error, 102 the password error.
			if(error==101){
			hander.sendEmptyMessage(RELOGIN_USERID_ERROR);
			}else if(error == 102){
				hander.sendEmptyMessage(RELOGIN_PASS_ERROR);
			}
		}
		// The client replaced here is released, so its connection does not stay open.
		PlayerClient old = appMain.getPlayerclient();
		if (old != null) {
			old.RealseClient();
		}
		// The new client is stored even when login failed, so the next pass sees IsLogin false and
		// tries again.
		appMain.setPlayerclient(client);
		return client;
	}

	public void reconnetClient(PlayerClient playerclient) {
		// Recreates only when there is no user info; with user info set, the call does nothing.
		if (appMain.getUserInfo() == null) {
			recreateClient();
		}
	}

	public TLoginParam initeLogin(Context con) {
		TLoginParam tmpLoginParam = new TLoginParam();
		// Client type 3 and the model and version strings are fixed; owner and custom flag both
		// come from StreamData.CustomName.
		tmpLoginParam.iClientType = 3;
		tmpLoginParam.sDevModel = "Android";
		tmpLoginParam.sDevVersion = "v1.0.1";
		tmpLoginParam.sClientOwner = StreamData.CustomName;
		tmpLoginParam.sClientCustomFlag = StreamData.CustomName;
		tmpLoginParam.sClientLanguage = Utility.isZh(con) ? "SimpChinese"
				: "English";

		return tmpLoginParam;
	}

	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public IBinder onBind(Intent intent) {
		// Returns no binder, so the service works only through starts.
		return null;
	}

	public void onDestroy() {
		// Clearing both isrun and poller ends the loop at its next check; a thread in its sleep
		// finishes the 3-second wait first.
		isrun = false;
		poller = null;
		if (nm != null) {
			// nm is made lazily, so it exists only if a notice was posted.
			nm.cancelAll();
		}
		if(mediaPlayerAlarm!=null){
			mediaPlayerAlarm.release();
			// A later start on this instance (after a re-login error) makes a new player.
			mediaPlayerAlarm = null;
		}
		Log.e("message", "service stop");
		super.onDestroy();
	}

	void initeDate() {

		// Both paths are rebuilt from the package name on each call. The config file, when
		// present, overwrites the server address and account in StreamData.
		StreamData.ConfigXmlname = "//data//data//" + getPackageName() + "//"
				+ StreamData.ConfigXmlFileName;
		// The same folder as AcLogo's, so the new client reads the same device list.
		StreamData.NodelistXmlname = "//data//data//" + getPackageName() + "//"
				+ StreamData.NodelistXmlFileName;
		ConfigXml tmpXml = new ConfigXml();
		try {
			File file = new File(StreamData.ConfigXmlname);
			if (file.exists()) {
				String xml = tmpXml.getXml(StreamData.ConfigXmlname);
				tmpXml.parseXml(xml);
				Log.d("tmpXml.username", tmpXml.username);
				StreamData.ServerAddress = tmpXml.server;
				StreamData.UserName = tmpXml.username;
				StreamData.Password = tmpXml.password;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// ServerAddress must be host:port; e.g. "abc:8300" gives address "abc" and port 8300. With
		// no colon, temp[1] throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
		// NumberFormatException; neither is caught here.
		String[] temp = StreamData.ServerAddress.split(":");
		String address = temp[0];
		int port = Integer.parseInt(temp[1]);
		// The new client keeps the save mode of the user logged in (AcLogo's is local); a local
		// session also keeps its user, as StreamData holds only the account's.
		UserInfo old = appMain.getUserInfo();
		boolean local = old != null && old.isLocalMode();
		UserInfo userInfo = new UserInfo(address, local ? old.getUserName() : StreamData.UserName,
				local ? old.getPassword() : StreamData.Password, Utils.getImsi(this), port, local);
		appMain.setUserInfo(userInfo);
		Config.InitUserDir(userInfo.getAddress(), userInfo.getUserName(), "");

	}

	public void Vibrate(Service service, long milliseconds) {
		Vibrator vib = (Vibrator) service
				.getSystemService(Service.VIBRATOR_SERVICE);
		// vibrateAndSound passes 1000 ms.
		vib.vibrate(milliseconds);
	}

	/**
	 * putExtra with a MessageInfo compiles only if MessageInfo is Parcelable or Serializable;
	 * receivers read it under the key "msg".
	 */
	public void send(MessageInfo msg) {
		// 创建广播意图对象
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		// 把要发送的消息加入到意图对象中(意图对象可以携带数据)
		intent.putExtra("msg", msg);
		// 发送广播
		sendBroadcast(intent);
	}

	MediaPlayer mediaPlayerAlarm;
	// 震动，声音，信息提示
	public void vibrateAndSound(String devName, String strJson,
			MessageInfo message) {
		// Both preferences are re-read for each alarm, with the field's last value as default.
		// ckwurao 1 suppresses the whole alert, and ckVioce 1 adds the sound; e.g. 0 and 1 give
		// notice, vibration and sound.
		ckwurao=SharedPrefsUtil.getValue(this,"ckwurao",ckwurao);
		ckVioce=SharedPrefsUtil.getValue(this,"ckvoice",ckVioce);
	if(1!=ckwurao){
			myNotify(devName, strJson, message);
			Vibrate(this, 1000);
			if(1==ckVioce){
				// An IllegalStateException from start is caught, so a player in a bad state skips
				// only the sound.
				try {
					if(mediaPlayerAlarm!=null){
					mediaPlayerAlarm.start();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
	}
	}

	public void myNotify(String devName, String strJson, MessageInfo message) {
		if (nm == null) {
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		// The ticker text is the alarm message; the expanded text is "device:message".
		Notification notification = new Notification(R.drawable.icon1,strJson,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 设置通知到达时，手机LED灯的样式和显示方式
		notification.ledARGB = 0xffffff00; // 黄色
		notification.ledOnMS = 300; // 亮的时间
		notification.ledOffMS = 1000; // 灭的时间
		// 指定LED发光参数，第一个参数后边的数字表示亮的时间，第二个参数后边的数字表示灭的时间
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// 接受到通知时是否通过手机LED灯光闪烁提醒，Flags是整数，所以需要进行位运算操作将各选项的值进行累加，
		// 使用累加方法，必须从起始位开始逐位累加

		Intent intent = new Intent(this, AcMain.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1 with FLAG_UPDATE_CURRENT, so each new pending intent updates the previous
		// one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, "", devName + ":" + strJson,
				contentIntent);
		// ID 1 is shared with reLoginPassErrorNotify, so each alarm or re-login notice replaces
		// the one shown.
		nm.notify(1, notification);// 发出通知

	}

	// 判断程序是否在前台运行
	public boolean isAppOnForeground() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the top task is read; the result is true only when AcMain is its top activity.
		List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			Log.i("top Activity", "top Activity = "
					+ tasksInfo.get(0).topActivity.getClassName());

			if (AcMain.class.getName().equals(
					tasksInfo.get(0).topActivity.getClassName())) {
				return true;
			}
		}
		return false;

	}
	
	
	 public void  reLoginPassErrorNotify(){
			String notifySring=getString(R.string.re_login_error);
			if (nm == null) {
				nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			}
			// Unlike myNotify, this sets no content intent and uses the default sound and a red
			// light.
			Notification notification = new Notification(R.drawable.icon1, notifySring,
					System.currentTimeMillis());
			notification.defaults=Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// 设置通知到达时，手机LED灯的样式和显示方式
			notification.ledARGB = 0xffff0000; // 红色

			notification.ledOnMS = 300; // 亮的时间
			notification.ledOffMS = 1000; // 灭的时间
			// 指定LED发光参数，第一个参数后边的数字表示亮的时间，第二个参数后边的数字表示灭的时间
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			
			// 接受到通知时是否通过手机LED灯光闪烁提醒，Flags是整数，所以需要进行位运算操作将各选项的值进行累加，
			// 使用累加方法，必须从起始位开始逐位累加
		

		nm.notify(1, notification);//发出通知
	
	 }

}

/*
 * A started service that watches the Wi-Fi SSID and rebuilds AppMain's PlayerClient when it
 * changes. onStart launches at most one static polling thread. Every 3 seconds it compares the
 * connected SSID with AppMain.currentSSID. On a change it releases the old client, builds and logs
 * in a new one through recreateClient, and stores the new SSID. recreateClient resets the node
 * list, reloads server address and account through initeDate, and installs the new client in
 * AppMain whether or not login succeeded. onDestroy stops the loop by clearing the static isrun
 * and poller.
 */
package com.zalneria.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.IBinder;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.zalneria.R;
import com.zalneria.entity.Config;
import com.zalneria.entity.ConfigXml;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.UserInfo;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.kaili.utils.StreamData;
import com.zalneria.kaili.utils.Utility;
import com.zalneria.kaili.utils.Utils;
import com.zalneria.kaili.utils.WifiAdmin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecreateClientService extends Service {
	/**
	 * Static and volatile: shared by all instances and read by the polling thread on each pass.
	 */
	public static volatile boolean isrun = false;
	/** The one polling thread; onDestroy clears it, so a thread left from before ends. */
	private static volatile Thread poller;
	private WifiAdmin admin;
	private AppMain appMain;
	private int reconnectTimes = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appMain = (AppMain) this.getApplication();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A start while the polling thread runs starts no second one; it stops once onDestroy
		// clears the shared static isrun.
		isrun = true;
		if (poller == null || !poller.isAlive()) {
		poller = new Thread() {
			@Override
			public void run() {
				// Both checks are needed: isrun alone would let an old thread run on once a newer
				// start set it true again.
				while (isrun && poller == this) {
					admin = new WifiAdmin(getApplicationContext());
					WifiInfo wifiInfo = admin.getConnectInfo();
					admin.getScanResult();
					if (wifiInfo != null) {
						String currentSSID = wifiInfo.getSSID();
						Log.e("SSID", appMain.currentSSID + "   " + currentSSID);
						// An empty stored SSID is only filled in, so that reading never recreates
						// the client; an equal SSID is written back unchanged.
						if (appMain.currentSSID.equals("")) {
							appMain.currentSSID = currentSSID;
						} else if (appMain.currentSSID.equals(currentSSID)) {
							appMain.currentSSID = currentSSID;
						} else {
							Log.e("PushService", "发现网络SSID改变，重新创建客户端");
							// The current client is released before recreateClient installs its
							// replacement.
							appMain.getPlayerclient().Realse();
							recreateClient();
							appMain.currentSSID = currentSSID;
						}
					}
					// An interrupt is only logged and the loop goes on, so only isrun or poller
					// end it.
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		};
		poller.start();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isrun = false;
		// Clearing poller makes the next onStart create a new thread even if this one is still
		// sleeping.
		poller = null;
	}

	public PlayerClient recreateClient() {
		PlayerClient client = new PlayerClient();
		List<PlayNode> list = new ArrayList<PlayNode>();
		appMain.setNodeList(list);
		initeDate();
		UserInfo info = appMain.getUserInfo();
		client.InitParam(info.getAddress(), info.getPort(), info.getUserName(),
				info.getPassword(), info.getImsi(),
				initeLogin(RecreateClientService.this));
		// Save mode is set to 1 here, whatever the rebuilt user's local flag.
		client.SetSaveMode(1);
		client.SetVendorClientFlag("def", getString(R.string.custom_name));
		client.SetSaveDirName(StreamData.NodelistXmlname);
		reconnectTimes++;
		int ret = client.LoginEx();
		// A failed login sends no notice, and the client that is not logged in is still installed.
		if (ret > 0) {
			CommonData.GetDataFromServer(client, appMain);
		} 
		appMain.setPlayerclient(client);
		return client;
	}

	public TLoginParam initeLogin(Context con) {
		TLoginParam tmpLoginParam = new TLoginParam();
		tmpLoginParam.iClientType = 3;
		tmpLoginParam.sDevModel = "Android";
		tmpLoginParam.sDevVersion = "v1.0.1";
		tmpLoginParam.sClientOwner = StreamData.CustomName;
		tmpLoginParam.sClientCustomFlag = StreamData.CustomName;
		tmpLoginParam.sClientLanguage = Utility.isZh(con) ? "SimpChinese"
				: "English";

		return tmpLoginParam;
	}

	/**
	 * Same steps as PushService.initeDate: the config file, when present, overwrites StreamData's
	 * server and account, and the rebuilt UserInfo keeps a local user's name and password.
	 */
	void initeDate() {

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
		// ServerAddress must be host:port; with no colon or a non-numeric port, this throws and is
		// not caught.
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

}

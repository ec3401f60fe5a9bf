/*
 * Shows a splash screen with a loading animation while it loads saved settings and logs a player
 * client in on a background thread. onCreate schedules AcMain to open after two seconds, then
 * calls initeDate, which fills StreamData from the config file and starts LoginThread with the
 * fixed local account. LoginThread either keeps a matching logged-in client and sends
 * LOGIN_SUCCESS to han, which opens AcMain at once and cancels the delayed start, or builds a new
 * client, logs in, fetches data and stores the client on AppMain.
 */
package com.zalneria.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.zalneria.R;
import com.zalneria.entity.Config;
import com.zalneria.entity.ConfigXml;
import com.zalneria.entity.UserInfo;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.kaili.utils.StreamData;
import com.zalneria.kaili.utils.Utility;
import com.zalneria.kaili.utils.Utils;

import java.io.File;

public class AcLogo extends Activity {
	/**
	 * The one message code han acts on; LoginThread sends it only when an existing logged-in
	 * client matches the requested login.
	 */
	private final int LOGIN_SUCCESS = 1;// 登录成功

	AnimationDrawable animDrawable;
	AppMain appMain;
	ImageView anim;
	/**
	 * Holds the delayed start of AcMain; han clears it so AcMain is not started twice.
	 */
	private Handler handler;// 延时跳转用的handler
	protected String imsi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_logo);
		anim = (ImageView) findViewById(R.id.loading_img);
		appMain = (AppMain) getApplicationContext();

		handler  = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Both branches start AcMain, so the screen moves on after two seconds whatever
				// the login state or node count.
				if (!appMain.getPlayerclient().IsLogin() || appMain.getNodeList().size() <= 0) {
					startActivity(new Intent(AcLogo.this, AcMain.class));
				}else{
					startActivity(new Intent(AcLogo.this, AcMain.class));
				}
				finish();
			}
		}, 2*1000);

		initeDate();

		}

	@Override
	protected void onPause() {
		// The animation is stopped while the screen is hidden; onResume loads and starts it again.
		anim.clearAnimation();
		super.onPause();
	}

	@Override
	protected void onResume() {
		Animation operatingAnim = AnimationUtils.loadAnimation(AcLogo.this,
				R.anim.loading_anim);
		// A linear interpolator runs the animation at a constant rate with no easing at its start
		// or end.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		anim.startAnimation(operatingAnim);
		super.onResume();
	}

	private final static String LOCALPASSWORD = "nologinuser";
	private final static String LOCALUSER = "nologinuser";

	/**
	 * Values from the config file replace StreamData's server, user name and password only when
	 * the file exists; if reading or parsing throws, the earlier values stay and the exception is
	 * only printed.
	 */
	void initeDate() {

		StreamData.CustomName = getString(R.string.custom_name);
		StreamData.ConfigXmlname = "//data//data//" + getPackageName() + "//"
				+ StreamData.ConfigXmlFileName;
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

		imsi = Utils.getImsi(this);
		StreamData.imsi = imsi;
		try {
			StreamData.Version = Utils.getVersionName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// ServerAddress must be in host:port form; for example "host:6000" gives address "host"
		// and port 6000. Without a colon temp[1] throws, and a non-numeric port makes parseInt
		// throw.
		String[] temp = StreamData.ServerAddress.split(":");
		String address = temp[0];
		int port = Integer.parseInt(temp[1]);
		// The login uses the fixed local account in local mode; the user name and password read
		// from the config file are not passed on here.
		String userName = LOCALUSER;
		String password = LOCALPASSWORD;
		boolean isLoginLocal = true;

		LoginThread(address, port, userName, password, isLoginLocal);
	}

	void LoginThread(final String address, final int port, final String username, final String password,
			final boolean isLocalMode) {
		new Thread() {
			@Override
			public void run() {
				TLoginParam tmpLoginParam;
				tmpLoginParam = Utility.initeLogin(AcLogo.this);

				// Two custom names switch the vendor flag to "qianming"; every other build sends
				// "def".
				String sDevVendorFlag = "def";
				if ("cawdview_custom".equals(StreamData.CustomName)
						|| "qmeye_custom".equals(StreamData.CustomName)) {
					sDevVendorFlag = "qianming";
				}

				PlayerClient tmpPlayerClient = appMain.getPlayerclient();
				// A logged-in client whose stored UserInfo matches the address, user name,
				// password and mode is kept as is. A logged-in client with other or no UserInfo,
				// or one not logged in, has PushService stopped and is released before a new
				// client is built; with no client yet, a new one is built without stopping the
				// service.
				if (tmpPlayerClient != null) {
					if (tmpPlayerClient.IsLogin()) {
						if (appMain.getUserInfo() != null) {
							if (address.equals(appMain.getUserInfo()
									.getAddress())
									&& username.equals(appMain.getUserInfo()
											.getUserName())
									&& password.equals(appMain.getUserInfo()
											.getPassword())
									&& isLocalMode == appMain.getUserInfo()
											.isLocalMode()) {
								han.sendEmptyMessage(LOGIN_SUCCESS);
								return;
							}
							// 断开原有网络连接
							stopService(new Intent(AcLogo.this,
									PushService.class));
							tmpPlayerClient.RealseClient();
							tmpPlayerClient = new PlayerClient();
							tmpPlayerClient.InitParam(address, port, username,
									password, imsi, tmpLoginParam);
							// Save mode 1 stands for local mode and 0 for server mode; the save
							// name is the node list path set in initeDate.
							tmpPlayerClient.SetSaveMode(isLocalMode == true ? 1
									: 0);
							tmpPlayerClient.SetVendorClientFlag(sDevVendorFlag,
									StreamData.CustomName);
							tmpPlayerClient
									.SetSaveDirName(StreamData.NodelistXmlname);
						} else {
							stopService(new Intent(AcLogo.this,
									PushService.class));
							tmpPlayerClient.RealseClient();
							tmpPlayerClient = new PlayerClient();
							tmpPlayerClient.InitParam(address, port, username,
									password, imsi, tmpLoginParam);
							tmpPlayerClient.SetSaveMode(isLocalMode == true ? 1
									: 0);
							tmpPlayerClient.SetVendorClientFlag(sDevVendorFlag,
									StreamData.CustomName);
							tmpPlayerClient
									.SetSaveDirName(StreamData.NodelistXmlname);
						}
					} else {
						stopService(new Intent(AcLogo.this, PushService.class));
						tmpPlayerClient.RealseClient();
						tmpPlayerClient = new PlayerClient();
						tmpPlayerClient.InitParam(address, port, username,
								password, imsi, tmpLoginParam);
						tmpPlayerClient.SetSaveMode(isLocalMode == true ? 1 : 0);
						tmpPlayerClient.SetVendorClientFlag(sDevVendorFlag,
								StreamData.CustomName);
						Log.e("initplayclient",
								"userName:"
										+ username
										+ ","
										+ "address:"
										+ address
										+ "登录模式："
										+ (isLocalMode == true ? "本地"
												: "服务器"));
						tmpPlayerClient
								.SetSaveDirName(StreamData.NodelistXmlname);
					}
				} else {
					tmpPlayerClient = new PlayerClient();
					tmpPlayerClient.InitParam(address, port, username, password,
							imsi, tmpLoginParam);
					tmpPlayerClient.SetSaveMode(isLocalMode == true ? 1 : 0);
					tmpPlayerClient.SetVendorClientFlag(sDevVendorFlag,
							StreamData.CustomName);
					Log.e("initplayclient", "userName:" + username + ","
							+ "address:" + address + "登录模式："
							+ (isLocalMode == true ? "本地" : "服务器"));
					tmpPlayerClient.SetSaveDirName(StreamData.NodelistXmlname);

				}
				// A positive return means success. Otherwise only the new client is stored and no
				// message is sent, so navigation relies only on the delayed runnable.
				int ret = tmpPlayerClient.LoginEx();
				// On success the login values are kept as UserInfo, which the match check compares
				// against on the next run, then CommonData.GetDataFromServer is called with the
				// new client and AppMain, and Config.InitUserDir gets the address and user name.
				if (ret > 0) {
					UserInfo userInfo = new UserInfo(address, username, password,
							imsi, port, isLocalMode);
					appMain.setUserInfo(userInfo);
					CommonData.GetDataFromServer(tmpPlayerClient, appMain);
					Config.InitUserDir(userInfo.getAddress(), userInfo.getUserName(),
							"");
				}
				// The new client is published only after user info and the node list are
				// fetched, and also when login fails, so the app keeps no released client.
				// Readers may still see the old client until this point.
				appMain.setPlayerclient(tmpPlayerClient);
			}
		}.start();
	}

	/**
	 * Built while the activity is constructed on the UI thread, so its callback runs there even
	 * though LoginThread sends the message.
	 */
	private Handler han = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				// On a reused session this starts AcMain at once, in place of the delayed runnable.
				startActivity(new Intent(AcLogo.this, AcMain.class));
				// Removing all of handler's callbacks drops the pending two-second runnable, so
				// AcMain is not started a second time.
				handler.removeCallbacksAndMessages(null);
				finish();
				break;
			}
			return false;
		}
	});
}

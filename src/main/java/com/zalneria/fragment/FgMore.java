/*
 * Shows the "more" screen: a fragment whose rows mostly open other activities through onClick,
 * plus a menu button and a logout button. onCreate caches the hosting activity and the application
 * object. initeView and onClick depend on those two, so onCreate must run before the view is
 * built. The sliding menu is supplied from outside through setSm, and the menu button does nothing
 * until it is set. Logout clears the session state held by the application on a background thread
 * while a progress dialog is shown.
 */
package com.zalneria.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.Player.Core.PlayerClient;
import com.zalneria.R;
import com.zalneria.main.AcAccountManage;
import com.zalneria.main.AcCheckUpdate;
import com.zalneria.main.AcHelp;
import com.zalneria.main.AcHelpAbout;
import com.zalneria.main.AcNativeSetting;
import com.zalneria.main.AcStatistics;
import com.zalneria.main.AcTest;
import com.zalneria.main.AcWifiTool;
import com.zalneria.main.AppMain;
import com.zalneria.main.FgAlertEvent;
import com.zalneria.main.PushService;
import com.zalneria.ui.component.ShowProgress;
import com.slidingmenu.lib.SlidingMenu;

public class FgMore extends Fragment implements View.OnClickListener
{
	private View view;
	private Button btnLogout;
	private Button btnMenu;
	private SlidingMenu sm; 
	private Activity con;
	public AppMain appMain;
	ShowProgress sp;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		con = getActivity();
		appMain = (AppMain) con.getApplicationContext();
		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The inflated view is kept in a field and reused, so the layout is built only once per
		// fragment instance even when the fragment's view is requested again.
		if (view == null)
		{
			initeView(inflater, container);
		}
		// A View can have only one parent, so the cached view is detached from any earlier
		// container; returning it still attached would make adding it again throw
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
		{
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}
		return view;
	}

	/**
	 * 初始化界面
	 */
	private void initeView(LayoutInflater inflater, ViewGroup container)
	{
		view = inflater.inflate(R.layout.fragment_more, container,
				false);
		btnLogout = (Button) view.findViewById(R.id.more_logout);
        btnMenu = (Button)view.findViewById(R.id.menu_btn);
		view.findViewById(R.id.rl_image).setOnClickListener(this);
		view.findViewById(R.id.rl_test).setOnClickListener(this);
		view.findViewById(R.id.rl_data_count).setOnClickListener(this); 
		view.findViewById(R.id.rl_settings).setOnClickListener(this);
		view.findViewById(R.id.rl_account).setOnClickListener(this);
		view.findViewById(R.id.rl_update).setOnClickListener(this);
		view.findViewById(R.id.rl_wifi_settings).setOnClickListener(this);
		view.findViewById(R.id.rl_help_about).setOnClickListener(this);
		view.findViewById(R.id.rl_about).setOnClickListener(this);
		view.findViewById(R.id.rl_share).setOnClickListener(this);
		
		btnMenu.setOnClickListener(this);
		// The logout button is hidden only when a user is present and in local mode; with no user
		// info it stays visible.
		if(appMain.getUserInfo()!=null)
		{
			if(appMain.getUserInfo().isLocalMode())
			{
				btnLogout.setVisibility(View.GONE);
			}
		}
		btnLogout.setOnClickListener(this);
	}
	
	public SlidingMenu getSm()
	{  
		return sm;
	}
	public void setSm(SlidingMenu sm)
	{
		this.sm = sm;
	}
	@Override
	public void onPause()
	{
		super.onPause();
		Log.i("slide", "JobFragment--onPause");
	}
	@Override
	public void onStop()
	{
		super.onStop();
		Log.i("slide", "JobFragment--onStop");
	}
	/**
	 * Created when the fragment is constructed, so it posts to the looper of that thread, normally
	 * the main thread.
	 */
	Handler handler = new Handler();
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.menu_btn:
			// sm is set only through setSm; if it was never set, the tap is ignored.
			if(sm!=null)
			{
				sm.showMenu();
			}

			break; 
		case R.id.rl_image:
			Intent intentAttention = new Intent(con,FgAlertEvent.class);
			startActivity(intentAttention);
			break;
		case R.id.rl_account://账号管理
			Intent intentAc = new Intent(con,AcAccountManage.class);
			startActivity(intentAc);
			break;
		case R.id.rl_settings:
				Intent	intentSetting = new Intent(con, AcNativeSetting.class);
				startActivity(intentSetting);
			break;
		case R.id.rl_update:
				Intent intentUpdate = new Intent(con, AcCheckUpdate.class);
				startActivity(intentUpdate);
			break;
		case R.id.rl_wifi_settings:
				Intent wifi = new Intent(con, AcWifiTool.class);
				startActivity(wifi);
			break;
			
		case R.id.rl_data_count:
				Intent count = new Intent(con, AcStatistics.class);
				startActivity(count);
			break;
		case R.id.rl_test:
				Intent test = new Intent(con, AcTest.class);
				startActivity(test);
			break; 
		case R.id.rl_about:
				Intent intent = new Intent(con, AcHelp.class);
				startActivity(intent);
			break;
		case R.id.rl_help_about: 
			Intent about = new Intent(con, AcHelpAbout.class);
			startActivity(about);
			break;
		case R.id.more_logout:
			// A new progress dialog is created on each logout tap and kept in sp.
			sp = new ShowProgress(con);
			sp.setMessage(R.string.ac_loginout);
			sp.show();
			new Thread()
			{
				@Override
				public void run()
				{
					// Runs off the main thread and, in this order, stops the push service, empties
					// the application's node list, clears the user info and releases the player
					// client fetched just before.
					con.stopService(new Intent(con,PushService.class));
					PlayerClient playCilent =    appMain.getPlayerclient();
					appMain.getNodeList().clear();
					appMain.setUserInfo(null);
					playCilent.RealseClient();
					handler.post(new Runnable() {
						@Override
						public void run() {
							
						}
					});
				}
			}.start();		
			break;
		default:
			break;
		}
	}
}

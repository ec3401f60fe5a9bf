/*
 * An activity that lists the application's messages: onCreate sets the layout, builds the adapter
 * and hands it the message list from AppMain once, and nothing reloads the list afterwards.
 */
package com.zalneria.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalneria.R;
import com.zalneria.adapter.SystemEventAdapter;
import com.zalneria.entity.MessageInfo;
import com.zalneria.main.AppMain;
import com.zalneria.ui.component.ShowProgress;

import java.util.ArrayList;

public class FgSystemEvent extends Activity implements View.OnClickListener
{
	ListView listView;
	private SystemEventAdapter adapter;
	public AppMain appMain;
	ShowProgress sp;
	private ArrayList<MessageInfo> nodeList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fg_system_event);
		appMain = (AppMain)getApplication();
		// initeView must run before setData, because setData passes the list to the adapter
		// created there.
		initeView();
		setData();
	}
	
	/**
	 * 初始化界面
	 */
	private void initeView()
	{
		listView = (ListView) findViewById(R.id.lvLive);
		adapter = new SystemEventAdapter(this);
		listView.setAdapter(adapter);
	}

	
	/**
	 * 刷新数据
	 */
	private void setData()
	{
		
		nodeList =  appMain.getMsgList();
		
		adapter.setNodeList(nodeList);
	}
	@Override
	public void onPause()
	{

		super.onPause();
	}
	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onClick(View v)
	{
	}
	
}

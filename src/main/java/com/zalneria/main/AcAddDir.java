/*
 * Creates a new directory on the server, or renames an existing node, from a single name field.
 * The intent extras choose the mode: "isModify" selects rename, "currentId" names the node to
 * rename and "currentParent" names the directory to add into. On save, a non-empty name is handed
 * to addDir or modifyDir. Each of these shows a progress dialog, calls CommonData on a worker
 * thread, reloads the node list from the server on success and posts a result code to hander.
 * hander then toasts the outcome, finishes the screen on success and dismisses the dialog.
 */
package com.zalneria.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.Source.TFileListNode;
import com.zalneria.R;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.CommonData;

public class AcAddDir extends Activity{
	/**
	 * Result codes for renaming. Adding uses 0 and 1, so all four codes stay distinct inside
	 * hander.
	 */
	public static final int SAVE_OK=2;
	public static final int SAVE_ERROE=3;
	AppMain appMain;
	private int currentParent;
	private ProgressDialog progressDialog;
	
	EditText addName;
	TextView titleName;
	boolean isModify;
	PlayNode modifyNode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_dir);
		appMain = (AppMain)getApplicationContext();
		addName=(EditText)findViewById(R.id.et_user_alias);
		titleName=(TextView)findViewById(R.id.title_name);
		
		// In modify mode, the node is looked up by "currentId" in the app's node list and its name
		// is prefilled, so the user edits the existing name.
		isModify=getIntent().getBooleanExtra("isModify", false);
		if(isModify){
			int deviceId=getIntent().getIntExtra("currentId", 0);
			modifyNode=CommonData.getPlayNode(appMain.getNodeList(),deviceId);
			addName.setText(modifyNode.getName());
			titleName.setText(getString(R.string.modify_user));
		}
		progressDialog = new ProgressDialog(this);
		
		// Only addDir uses this parent id. It defaults to 0 when the extra is absent.
		currentParent = getIntent().getIntExtra("currentParent",0);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String addDir = addName.getText().toString();
				if(TextUtils.isEmpty(addDir)){
					Show.toast(AcAddDir.this, R.string.input_not_empty_directory);
				}else{
					if(isModify){
						modifyDir(addDir);
					}else{
						addDir(addDir);
					}
				}
			}
		});
	}
	
	
	/**
	 * Worker threads post their result here so the toasts and finish run on the thread that
	 * created the handler. Every code, including unknown ones, ends by dismissing the dialog shown
	 * before the thread started.
	 */
	public Handler hander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 0: 添加成功, 1: 添加失败
			switch (msg.what) {
			case 1:
				Show.toast(AcAddDir.this, R.string.add_failed);
				break;
			case 0:
				Show.toast(AcAddDir.this, R.string.add_success);
				finish();
				break;
			case SAVE_OK:
				Show.toast(AcAddDir.this, R.string.modify_success);
				finish();
				break;
			case SAVE_ERROE:
				Show.toast(AcAddDir.this, R.string.modify_failed);
				break;
			default:
				break;
			}
			progressDialog.dismiss();
		};
	};
	@Override
	protected void onResume() {
		super.onResume();
	}
	void addDir(final String addDir){
		progressDialog.show();
		new Thread(){
			@Override
			public void run() {
				// When no parent node is found, node stays null, which the log marks as adding at
				// the root level.
				PlayNode temp = CommonData.GetCurrentParent(currentParent, appMain.getNodeList());
				TFileListNode node;
				if(temp == null){
					node = null;
					Log.w("tag", "在根目录下添加目录");
				}else{
					node = temp.node;
					Log.w("tag", "在z子目录下添加目录");
				}
				if(CommonData.AddDirectory(appMain.getPlayerclient(),node,addDir)){
					// The tree is reloaded before success is posted, so the app's node list
					// already holds the new directory when this screen closes.
					CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
					hander.sendEmptyMessage(0);
				}else {
					hander.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Renames the node picked in onCreate. This depends on modifyNode having been set by the
	 * isModify branch.
	 */
	void modifyDir(final String newName){
		progressDialog.show();
		new Thread(){
			@Override
			public void run() {
				if(CommonData.ModifyDeviceName(appMain.getPlayerclient(),modifyNode.node, newName)){
					CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
					hander.sendEmptyMessage(SAVE_OK);
				}else {
					hander.sendEmptyMessage(SAVE_ERROE);
				}
			}
		}.start();
	}
}

/*
 * Screen where the logged-in user changes their password. On save, the old password must equal
 * StreamData.Password, and the new password must be neither empty nor whitespace only and must
 * match its confirmation. ModifyUserPwd then runs on a background thread with StreamData.UserName
 * and the current password, and the result is posted to the handler as SAVE_OK or SAVE_ERROE. On
 * success the handler stores the new password in the app's user info, stops PushService and
 * finishes this screen. If AcMain.mContext is set, it also finishes the main screen and, when
 * present, the account-management screen.
 */
package com.zalneria.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.zalneria.R;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.StreamData;
import com.zalneria.ui.component.ShowProgress;

/**
 * 修改密码activity
 */

public class AcChangPassword extends Activity implements OnClickListener, OnFocusChangeListener {
	private EditText oldPass, newPass, againPass;
	private Button btnEdit;
	private Button btnBack;
	AppMain appMain;
	/**
	 * Message codes for the handler; only SAVE_ERROE is checked there, so any other code counts as
	 * success.
	 */
	public static final int SAVE_OK = 2,SAVE_ERROE = 3;
	ShowProgress showProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain) getApplicationContext();
		setContentView(R.layout.ac_change_password);
		btnBack = (Button) findViewById(R.id.back_btn);
		oldPass = (EditText) findViewById(R.id.old_password);
		newPass = (EditText) findViewById(R.id.new_password);
		againPass = (EditText) findViewById(R.id.again_password);
		btnBack.setOnClickListener(this);
		oldPass.setOnFocusChangeListener(this);
		newPass.setOnFocusChangeListener(this);
		againPass.setOnFocusChangeListener(this);
		
		btnEdit = (Button) findViewById(R.id.btnSave);
		btnEdit.setOnClickListener(this);
		// Created once and reused for every save attempt; the handler dismisses it on either
		// outcome.
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.modify_pass);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// 返回键
			finish();
			break;
		case R.id.btnSave:
			// 提交修改密码
			// 1.判断原始密码否正确
			if (oldPass.getText().toString().equals(StreamData.Password)) {
				// 2.判断 输入密码不空
				if (!TextUtils.isEmpty(newPass.getText().toString())) {
					// Catches input such as "   " that passes the isEmpty check above but holds
					// only spaces.
					if (!TextUtils.isEmpty(newPass.getText().toString().trim())) {
						// 判断两次密码相同
						if (newPass.getText().toString().equals(againPass.getText().toString())) {
							showProgress.show();
							new Thread(){
								public void run() {
									PlayerClient playerclient = appMain.getPlayerclient();
									// 将密码提交服务器
									int respose = playerclient.ModifyUserPwd(StreamData.UserName, StreamData.Password,
											againPass.getText().toString());
									// Only a positive result counts as success; 0 or a negative
									// value goes to SAVE_ERROE.
									if (respose > 0){
										// 修改密码成功
										handler.sendEmptyMessage(SAVE_OK);
									}else {
										// 修改密码失败
										handler.sendEmptyMessage(SAVE_ERROE);
									}
								};
							}.start();
						} else {
							// 两次密码不同
							Toast.makeText(this, this.getResources().getString(R.string.different_password), Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Show.toast(this, R.string.password_error);
					}
				} else {
					Show.toast(this, R.string.password_error);
				}
			} else {
				// 原始密码输入不正确
				Toast.makeText(this, this.getResources().getString(R.string.password_error), Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	/**
	 * Built with no Looper argument while the activity is created on the main thread, so
	 * handleMessage runs on the main thread and can touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showProgress.dismiss();
			if(msg.what == SAVE_ERROE){
				Toast.makeText(AcChangPassword.this, getResources().getString(R.string.server_fail), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(AcChangPassword.this, getResources().getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
				appMain = (AppMain) getApplicationContext();
				// Without user info, the new password is not stored and the screen stays open
				// after the success toast.
				if(appMain.getUserInfo() !=null){
					appMain.getUserInfo().setPassword(againPass.getText().toString());
					
					// 关闭推送服务
					stopService(new Intent(AcChangPassword.this, PushService.class));
					
					finish();
					
					// 关闭账户管理页和主页
					if(AcMain.mContext !=null){
						// These screens are closed only through their static context fields, so
						// each must be non-null to be finished.
						if (AcAccountManage.context != null) ((Activity) AcAccountManage.context).finish();
						((Activity) AcMain.mContext).finish();
					}
					
				}
			}
		}
		
	};
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}
}

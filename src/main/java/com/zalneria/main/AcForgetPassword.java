/*
 * Screen for requesting a password-reset email for the account entered in the text field,
 * prefilled from the launching intent's "user" extra. A tap on the find-password button shows a
 * progress dialog and sends the request on a worker thread through the application's shared
 * PlayerClient. The result returns to the main thread through the handler, which closes the dialog
 * for every message. Message 1 reports success and closes the screen, and any other value reports
 * failure and keeps it open.
 */
package com.zalneria.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.Player.Core.PlayerClient;
import com.zalneria.R;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.StreamData;
import com.zalneria.ui.component.ShowProgress;

public class AcForgetPassword extends Activity implements View.OnClickListener{

	EditText etUser;
	String user;
	private PlayerClient playerclient;
	
	String retUser;
	
	private AppMain appMain;
	private ShowProgress pd;

	/**
	 * Each worker path sends exactly one message, which is what lets this handler dismiss the
	 * dialog shown before the thread started.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			switch(msg.what)
			{
			case(1):
				Show.toast(AcForgetPassword.this, R.string.commited);
				finish();
				break;
				default:
					Show.toast(AcForgetPassword.this, R.string.check_mail_fail);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_forget_password);
		user = getIntent().getStringExtra("user");
		etUser = (EditText) findViewById(R.id.et_user);
		// If the extra is missing, user is null and the string concatenation puts the text "null"
		// in the field.
		etUser.setText(""+user);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_find_pass).setOnClickListener(this);
		// The cast requires the application object to be an AppMain.
		appMain = (AppMain)getApplicationContext();
		pd = new ShowProgress(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.back_btn:
			{
				this.finish();
				break;
			}
			case R.id.btn_find_pass:
			{
				final String inputEmail = etUser.getText().toString();
				// Empty input only shows a toast: no dialog and no thread.
				if(!TextUtils.isEmpty(inputEmail))
				{
					pd.setMessage(R.string.find_pass_btn);
					pd.show();
					new Thread()
					{
						@Override
						public void run()
						{
							// A null client is reported the same way as a refused request, with
							// message 2.
							playerclient = appMain.getPlayerclient();
							if(null != playerclient)
							{
								// ServerAddress is split at ':' into host and port, so a value
								// such as host:6000 gives address "host" and port 6000.
								String[] temp = StreamData.ServerAddress.split(":");
								String address = temp[0];
								int port = Integer.parseInt(temp[1]);
								// Only a positive return counts as sent; zero or negative goes to
								// the failure message.
								int ret = playerclient.SendResetPasswordEmail(address, port, inputEmail);
								if(ret > 0)
								{
									handler.sendEmptyMessage(1);
								}else{
									handler.sendEmptyMessage(2);
								}
							}else{
								handler.sendEmptyMessage(2);
							}
						}
					}.start();
				}else
				{
					Show.toast(this, R.string.input_not_empty);
				}
				break;
			}
		}
	}
}

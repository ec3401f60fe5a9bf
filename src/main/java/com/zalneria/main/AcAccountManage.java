/*
 * Shows the account settings screen, where a toggle mirrors an auto-login flag and a row opens the
 * password-change screen. The flag is an int kept in private SharedPreferences named after this
 * class, and each toggle change writes 1 or 0 straight back. The static context field points at
 * the live instance until that instance is destroyed.
 */
package com.zalneria.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.zalneria.R;

public class AcAccountManage extends Activity implements View.OnClickListener{
	ToggleButton tgAuto;//是否自动登录
	private SharedPreferences.Editor editor;
	private int isAuto;
	SharedPreferences sp;
	/**
	 * Preference key for the auto-login flag, stored as 1 for on and 0 for off.
	 */
	public static final String AUTO_LOGIN="auto";
	public static Context context;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.ac_account_manage);
		tgAuto=(ToggleButton)findViewById(R.id.auto_login);
		findViewById(R.id.rl_changepassword).setOnClickListener(this);
		sp=getSharedPreferences(AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE);
		editor=sp.edit();
		// A missing key reads as 0, so auto-login starts off on first run.
		isAuto=sp.getInt(AUTO_LOGIN, 0);//获得自动登录
		if(isAuto==1){
			tgAuto.setChecked(true);
		}else{
			tgAuto.setChecked(false);
		}
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The listener is attached only after the initial setChecked, so showing the stored value
		// does not write it back.
		tgAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					editor.putInt(AUTO_LOGIN, 1);
				}else{
					editor.putInt(AUTO_LOGIN, 0);
				}
				// commit writes synchronously, so the flag is saved before the handler returns.
				editor.commit();
			}
		});
	}
	@Override
	protected void onDestroy() {
		// The static is cleared only when it still points at this instance, so a newer instance
		// that has already replaced it keeps its value.
		if (context == this) context = null;
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Only the change-password row uses this listener, so any click here opens that screen.
		startActivity(new Intent(this, AcChangPassword.class));
	}
}

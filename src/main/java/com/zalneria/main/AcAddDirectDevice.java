/*
 * Collects the connection details for a device reached by direct address (alias, IP, port, user,
 * password, channel count and stream type) and adds it under the current directory. A checkbox
 * switches between typing the channel count and picking a preset from a spinner of 1, 4, 8, 16 and
 * 32, whose selection is copied into the channel field. The stream row opens AcStreamSelect for a
 * result that sets streamType. Pressing add validates the fields in addAddress, resolves the
 * parent node and starts an AddThread that is given hander. hander toasts codes 0 and 1, finishes
 * the screen on 0 and dismisses the progress dialog for any code.
 */
package com.zalneria.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Player.Source.TFileListNode;
import com.zalneria.R;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.AddThread;
import com.zalneria.kaili.utils.CommonData;

public class AcAddDirectDevice extends Activity implements AdapterView.OnItemSelectedListener{
	private CheckBox cbChannel;
	private EditText etalias;
	private EditText etport;
	private EditText etaddress;
	private EditText etuser;
	private EditText etpassword;
	private EditText etchannel;
	private TextView tvstream;
	private TextView tvChannels;
	private TextView titleName;
	
	/**
	 * Holds the channel presets in the same position order that onItemSelected switches on.
	 */
	private ArrayAdapter<Integer> adapter;
	Spinner spchannel;
	int currentParent = 0;
	
	/**
	 * Only codes 0 and 1 show a toast. Any other code just dismisses the dialog shown in
	 * addAddress.
	 */
	public Handler hander = new Handler(){
		@Override
		public void handleMessage(Message msg) {	
			// 0: 添加成功, 1: 添加失败
			switch (msg.what) {
			case 1:
				Show.toast(AcAddDirectDevice.this, R.string.add_failed);
				break;		
			case 0:
				Show.toast(AcAddDirectDevice.this, R.string.add_success);
				finish();
				break;				
			default:
				break;
			}
			progressDialog.dismiss();
		};
	};																																																							
	private ProgressDialog progressDialog;
	boolean isModify;
	
	PlayNode modifyNode;
	/**
	 * 1 is labelled as the sub stream and any other value as the main stream, following
	 * onActivityResult. It is passed to AddThread unchanged.
	 */
	int streamType=1;
	AppMain appMain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_direct_device);
		// The parent id is resolved to a node only when add is pressed. It defaults to 0 if the
		// extra is absent.
		currentParent = getIntent().getIntExtra("currentParent", 0);
		isModify=getIntent().getBooleanExtra("isModify", false);
		
		titleName=(TextView)findViewById(R.id.title_name);
		appMain = (AppMain)getApplication();
		if(isModify){
			int deviceId=getIntent().getIntExtra("currentId", 0);
			modifyNode=CommonData.getPlayNode(appMain.getNodeList(),deviceId);
			titleName.setText(getString(R.string.modify_device_paramete));
		}
	
		etalias = (EditText)findViewById(R.id.et_user_alias);//别名
		etport = (EditText)findViewById(R.id.et_port);//端口
		etaddress = (EditText)findViewById(R.id.et_ip_address);//ip地址
		etuser = (EditText)findViewById(R.id.et_user_name);//用户名
		etpassword = (EditText)findViewById(R.id.et_user_password);//用户密码
		etchannel = (EditText)findViewById(R.id.et_channels);//通道数
		spchannel = (Spinner)findViewById(R.id.sp_channels);
		tvstream = (TextView)findViewById(R.id.et_stream);//码流
		tvChannels = (TextView) findViewById(R.id.et6);
		cbChannel = (CheckBox) findViewById(R.id.ck_channels);
		progressDialog = new ProgressDialog(this);
		
		cbChannel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the preset spinner and its label; unchecked hides the spinner so
				// the count is typed. The same state is passed to AddThread, negated.
				if(isChecked){
					tvChannels.setText(getString(R.string.maxchannel_dev));
					spchannel.setVisibility(View.VISIBLE);
				}else{
					tvChannels.setText(getString(R.string.maxchannel_num));
					spchannel.setVisibility(View.GONE);
				}
			}
		});
		
		tvstream.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(AcAddDirectDevice.this,AcStreamSelect.class);
				intent.putExtra("stream", streamType);
				// Request code 1 is what onActivityResult matches. The current streamType is sent
				// along so the selector receives the present choice.
				startActivityForResult(intent, 1);
			}
		});
		findViewById(R.id.btn_add_device).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// In modify mode the add button does nothing.
				if(!isModify){
					addAddress();
				}
			}
		});
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(1);adapter.add(4);adapter.add(8);adapter.add(16);adapter.add(32);
		spchannel.setAdapter(adapter);
		spchannel.setOnItemSelectedListener(this);
		// Position 0 is the preset 1.
		spchannel.setSelection(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave streamType unchanged. A result without the "stream" extra falls
		// back to 1, the sub stream.
		if(requestCode==1&&resultCode==RESULT_OK){
			streamType=data.getIntExtra("stream", 1);
			if(streamType==1){
				tvstream.setText(getString(R.string.subtype));
			}else{
				tvstream.setText(getString(R.string.maintype));
			}
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the spinner position, mapped to the same value the adapter shows; for example,
		// position 3 writes 16. Changing the adapter list means changing these cases too.
		switch (arg2) {
		case 0:
			etchannel.setText(String.valueOf(1));
			break;
		case 1:
			etchannel.setText(String.valueOf(4));
			break;
		case 2:
			etchannel.setText(String.valueOf(8));
			break;
		case 3:
			etchannel.setText(String.valueOf(16));
			break;
		case 4:
			etchannel.setText(String.valueOf(32));
			break;
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
	
	void addAddress(){
		final String deviceName = etalias.getText().toString();
		String address = etaddress.getText().toString();
		String port = etport.getText().toString();
		String username = etuser.getText().toString();
		String pass = etpassword.getText().toString();
		// Fixed vendor id passed to AddThread for every direct device added here.
		final int vendorId = 2060;
		// An empty channel field is refused before parsing; the field takes digits only.
		if(TextUtils.isEmpty(etchannel.getText().toString())){
			Show.toast(AcAddDirectDevice.this, R.string.input_not_empty);
			return;
		}
		// The text is parsed as a decimal number, so "08" gives 8.
		int channels = Integer.parseInt(etchannel.getText().toString());

		Log.i("etchannel", "etchannel:"+channels);
		// A count of 0 is refused with the over_maxchannel message. This check runs before the
		// name and address checks, so channel errors are reported first.
		if(channels == 0){
			Show.toast(AcAddDirectDevice.this, getString(R.string.over_maxchannel));
			return;
		}
		// The checks run in order (name, then address or port, then user name) and only the first
		// failure is toasted. The password may be empty.
		if(TextUtils.isEmpty(deviceName)){
			Show.toast(AcAddDirectDevice.this, R.string.input_not_empty);			
		}else if(TextUtils.isEmpty(address) || TextUtils.isEmpty(port)){
			Show.toast(AcAddDirectDevice.this, R.string.input_not_empty);	
		}else if(TextUtils.isEmpty(username)){
			Show.toast(AcAddDirectDevice.this, R.string.enter_user_name);	
		}else{		
			progressDialog.show();
			// Unlike AcAddDir, the parent lookup runs on the UI thread before the worker starts. A
			// null result means the device goes in at the root level.
			PlayNode temp = CommonData.GetCurrentParent(currentParent, appMain.getNodeList());
			TFileListNode node;
			if(temp == null){
				node = null;
				Log.w("tag", "在根目录下添加目录");
			}else{
				node = temp.node;
				Log.w("tag", "在z子目录下添加目录");
			}
			// The channel flag is true when the count was typed rather than picked from the
			// presets. hander is passed so the thread's result reaches the toast and dialog
			// handling.
			new AddThread(AcAddDirectDevice.this, appMain.getPlayerclient(), !cbChannel.isChecked(), node, hander, deviceName, address, port, vendorId, channels, username, pass,streamType).start();
		}
	}
}

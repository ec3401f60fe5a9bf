/*
 * Lets the user add a P2P device under the current parent node, or edit an existing device when
 * the intent carries isModify. onCreate fills the form either from the node being edited plus
 * AcModifyDevice.info, or with a default alias. The QR scan, stream picker and local search
 * screens return their values through onActivityResult into the form. Adding runs addP2P, which
 * validates and starts an AddThread that reports back through hander. Editing runs checkValue,
 * which copies the form into info, then EditThread calls Edit off the UI thread and posts EDIT_OK
 * or EDIT_FAIL to hander.
 */
package com.zalneria.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.zalneria.R;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.AddThread;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.kaili.utils.UpdataNewVision;
import com.zalneria.ui.component.ShowProgress;
import com.zijunlin.Zxing.Demo.AcCode;

import java.util.List;

/**
 * 添加P2P设备
 */
public class AcAddP2PDevice extends Activity implements AdapterView.OnItemSelectedListener{
	public AcAddP2PDevice() {
		super();
	}
	
	/**
	 * Message codes that EditThread posts; hander handles them next to codes 0 and 1, which are
	 * add success and add failure.
	 */
	private final int EDIT_FAIL =3;
	private final int EDIT_OK =2;
	/**
	 * Id of the parent node to add under; GetCurrentParent resolves it in addP2P, and the default
	 * is 0.
	 */
	int currentParent=0;
	private CheckBox cbChannel;
	private EditText etalias,etumid,etuser ,etpassword,etchannel;
	private ArrayAdapter<Integer> adapter;
	Spinner spchannel;
	private TextView tvChannels;
	private boolean isModify;
	private PlayNode modifyNode;
	private ShowProgress pdLoading;
	int streamType =1;//0=主码流 1 =子码流,默认为子码流
	private TextView tvstream;
	AppMain appMain;
	private ShowProgress progressDialog;
	private TextView titleName;
	/**
	 * Highest channel count from the intent. With 0, addP2P skips the channel limit check and the
	 * spinner lists every option.
	 */
	int addchannels=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdataNewVision.con = this;
		setContentView(R.layout.ac_add_p2p_device);
		Intent intent = getIntent();
		currentParent = intent.getIntExtra("currentParent", 0);
		appMain = (AppMain) getApplication();
		etalias = (EditText) findViewById(R.id.et_user_alias);
		etumid = (EditText) findViewById(R.id.et_umid);
		etuser = (EditText) findViewById(R.id.et_user_name);
		etpassword = (EditText) findViewById(R.id.et_user_password);
		
		spchannel = (Spinner) findViewById(R.id.sp_channels);
		tvstream = (TextView) findViewById(R.id.et_stream);
		etchannel = (EditText) findViewById(R.id.et_channels);
		tvChannels = (TextView) findViewById(R.id.et6);
		cbChannel = (CheckBox) findViewById(R.id.ck_channels);
		isModify = getIntent().getBooleanExtra("isModify", false);
		titleName = (TextView) findViewById(R.id.title_name);
		final View erweima = findViewById(R.id.erweima);
		final View localSearch = findViewById(R.id.btn_add_device_search);
		// In edit mode, info comes from the static AcModifyDevice.info, so that must be set before
		// this screen opens. The QR and search buttons are hidden.
		if (isModify) {
			int deviceId = getIntent().getIntExtra("currentId", 0);
			modifyNode = CommonData.getPlayNode(appMain.getNodeList(),
					deviceId);
			titleName.setText(getString(R.string.modify_device_paramete));
			info = AcModifyDevice.info;
			etalias.setText(modifyNode.getName()+"");
			etumid.setText(info.pDevId+"");
			etumid.setEnabled(true);
			erweima.setVisibility(View.GONE);
			localSearch.setVisibility(View.GONE);
			etuser.setText(info.pDevUser + "");
			etpassword.setText(info.pDevPwd + "");
			
		} else {
			// The default alias is numbered after the current device count, so with 3 child nodes
			// the suffix is 4.
			etalias.setText("示例扫地机"
					+ (appMain.getAllChildNodeList().size() + 1));
			
		}
		
		
		intent.getStringExtra("resultCodeDeviceName");
		String umid = intent.getStringExtra("resultCodeServer");
		addchannels = intent.getIntExtra("channels", 0);
		if (!TextUtils.isEmpty(umid)) {
			etumid.setText(umid);
		}
		progressDialog = new ShowProgress(this);
		// With no devices yet, local search opens at once (request 3), and its result fills the
		// UMID field.
		if (appMain.getAllChildNodeList().size() == 0) {
			startActivityForResult(new Intent(this, AcSearchDevice.class), 3);
		}
		// The checkbox only swaps the label and shows or hides the spinner here; addP2P also
		// passes its negated state to AddThread.
		cbChannel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					tvChannels.setText(getString(R.string.maxchannel_dev));
					spchannel.setVisibility(View.VISIBLE);
				}

				else {
					tvChannels.setText(getString(R.string.maxchannel_num));
					spchannel.setVisibility(View.GONE);
				}
			}
		});
		
		tvstream.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AcAddP2PDevice.this, AcStreamSelect.class);
				intent.putExtra("stream",streamType);
				startActivityForResult(intent, 1);
			}
		});
		
		findViewById(R.id.btn_add_device).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (isModify) {

							// pdLoading is created only on this path, and EDIT_OK or EDIT_FAIL
							// later dismisses it.
							if (checkValue()) {
								pdLoading = new ShowProgress(AcAddP2PDevice.this);
								pdLoading.show();
								new EditThread().start();
							}

						} else {

							addP2P();
						}
					}
				});

		erweima.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AcAddP2PDevice.this, AcCode.class)
				.putExtra("isFromAdd", true)
				, 0);
			}
		});
		
		localSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AcAddP2PDevice.this, AcSearchDevice.class)
				, 3);
			}
		});
		
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		// The spinner lists 1, 4, 8, 16, 32 up to the first value that covers addchannels. For
		// example, addchannels 6 gives 1, 4, 8. Any value outside 1 to 32, including 0, lists all
		// five.
		adapter = new ArrayAdapter<Integer>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if(addchannels==1)
		{
			adapter.add(1);
		}
		else if(addchannels>1&&addchannels<=4)
		{
			adapter.add(1);
			adapter.add(4);
		}
		else if(addchannels>4&&addchannels<=8)
		{
			adapter.add(1);
			adapter.add(4);
			adapter.add(8);
		}
		else if(addchannels>8&&addchannels<=16)
		{
			adapter.add(1);
			adapter.add(4);
			adapter.add(8);
			adapter.add(16);
		}
		else if(addchannels>16&&addchannels<=32)
		{
			adapter.add(1);
			adapter.add(4);
			adapter.add(8);
			adapter.add(16);
			adapter.add(32);
		}
		else {
			adapter.add(1);
			adapter.add(4);
			adapter.add(8);
			adapter.add(16);
			adapter.add(32);
		}
		spchannel.setAdapter(adapter);
		spchannel.setOnItemSelectedListener(this);
		// Selecting position 0 calls onItemSelected, which puts 1 in the channel field so it
		// starts filled.
		spchannel.setSelection(0);
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1&&resultCode==Activity.RESULT_OK)
		{
			// If the picker sends no extra, the stream stays at 1, the sub stream.
			streamType = data.getIntExtra("stream", 1);//0=主码流 1 =子码流
			if(streamType == 1)
			{
				tvstream.setText(getString(R.string.subtype));
			}else
			{
				tvstream.setText(getString(R.string.maintype));
			}
		}
		else if(requestCode==0&&resultCode==Activity.RESULT_OK)
		{
			data.getStringExtra("resultCodeDeviceName");
			String umid = data.getStringExtra("resultCodeServer");
			etumid.setText(umid);
		}
		else if(requestCode==3&&resultCode==Activity.RESULT_OK)
		{
			String umid = data.getStringExtra("umid");
			etumid.setText(umid);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {

		switch (position) {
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

		default:
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Reads the form, checks channels, then name, UMID and user in that order. Only when all pass
	 * does it show progressDialog and start AddThread with hander as the callback. The password
	 * may be empty.
	 */
	void addP2P() {

		String deviceName = etalias.getText().toString();
		String Umid = etumid.getText().toString();
		String username = etuser.getText().toString();
		String pass = etpassword.getText().toString();
		int channels;
		// An empty channel field is set to 1, both in the view and in the value parsed below.
		if (TextUtils.isEmpty(etchannel.getText().toString())) {
			etchannel.setText("1");
		}
		channels = Integer.parseInt(etchannel.getText().toString());
		
		if (channels == 0) {
			Show.toast(this, getString(R.string.over_maxchannel));
		} else {
			// When the intent gave a limit, a count above it is refused; with addchannels 4,
			// entering 8 shows the toast and returns.
			if(addchannels!=0)
			{
				if(channels>addchannels)
				{
					Show.toast(this, getString(R.string.over_maxchannel));
					return;
				}
			}
			if (TextUtils.isEmpty(deviceName)) {
				Show.toast(this, R.string.input_not_empty);
			} else if (TextUtils.isEmpty(Umid)) {
				Show.toast(this, R.string.input_not_empty);
			} else if (TextUtils.isEmpty(username)) {
				Show.toast(this, R.string.enter_user_name);
			} else {
				progressDialog.show();
				PlayNode temp = CommonData.GetCurrentParent(currentParent, appMain.getNodeList());
				TFileListNode node = null;
				// No matching parent means the device goes at the root, and node stays null.
				if (temp == null)
				{
					// 在根目录下添加
					Log.w("tag", "在根目录下添加目录");
				}
				else
				{
					node = temp.node;
					Log.w("tag", "在z子目录下添加目录");
				}
				
				new AddThread(this, appMain.getPlayerclient(), !cbChannel.isChecked(), node,  hander, 
						deviceName, Umid, channels, username, 
						pass, streamType).start();
				
			}

		}

	}

	/**
	 * Created during field setup on the main thread, so messages posted from worker threads are
	 * handled on the UI thread. Every message, known or not, ends with progressDialog being
	 * dismissed, and returning false leaves the message to the Handler's own handleMessage too.
	 */
	public Handler hander = new Handler(new  Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:{
					Show.toast(AcAddP2PDevice.this, R.string.add_success);
					// The positive button, labelled cancel, closes the screen. The negative
					// button, labelled confirm, opens WiFi setup for the last entry of
					// getAllChildNodeList.
					Dialog  dialog = new AlertDialog.Builder(AcAddP2PDevice.this)
					.setMessage("设备添加成功，是否去配置WIFI信息?")
					.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							finish();
						}
					})
					.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							List<PlayNode> list = appMain.getAllChildNodeList();
							PlayNode node = list.get(list.size() - 1);
							Intent it = new Intent(AcAddP2PDevice.this, AcWifiSettingNew.class);
							it.putExtra("currentId", node);
							startActivity(it);
						}
					})
					.create();
				
				dialog.show();
				
				}
				break;
			case 1:
				Show.toast(AcAddP2PDevice.this, R.string.add_failed);
				break;
				
			// These codes follow the edit path only, where pdLoading was created before EditThread
			// started.
			case EDIT_OK:
				pdLoading.dismiss();
				Show.toast(AcAddP2PDevice.this, R.string.modify_success);
				finish();
				break;
			case EDIT_FAIL:
				pdLoading.dismiss();
				Show.toast(AcAddP2PDevice.this, R.string.modify_connect_fail);
				break;
								

			default:
				break;
			}
			progressDialog.dismiss();
			return false;
		}
		});
	
	/**
	 * In edit mode this is the same object as AcModifyDevice.info, so checkValue writes the new
	 * values straight into it.
	 */
	public TDevNodeInfor info;

	/**
	 * Checks name, user, then UMID. The first empty one gets an error and focus, and false is
	 * returned. The password may be empty. Only on success are the four values written into info,
	 * which Edit then reads.
	 */
	public boolean checkValue() {
		boolean isOk = false;
		
		String name = etalias.getText().toString();
		String user = etuser.getText().toString();
		String pass = etpassword.getText().toString();
		String id = etumid.getText().toString();
		if (TextUtils.isEmpty(name)) {
			etalias.setError(getString(R.string.input_not_empty));
			etalias.requestFocus();
		} else if (TextUtils.isEmpty(user)) {
			etuser.setError(getString(R.string.input_not_empty));
			etuser.requestFocus();
		} 
		
		else if (TextUtils.isEmpty(id)) {
			etumid.setError(getString(R.string.input_not_empty));
			etumid.requestFocus();
		}  else {
			info.pDevUser = user;
			info.sNodeName = name;
			info.pDevPwd = pass;
			info.pDevId = id;
			isOk = true;
		}
		return isOk;
	}
	/**
	 * Calls the modify method that matches info.iConnMode, direct or cloud. Any other mode leaves
	 * ret at -1, which counts as failure. Only a positive ret is success, and then the node list
	 * is reloaded from the server. It blocks, so it runs on EditThread.
	 */
	public boolean Edit() {
		int ret = -1;
		if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
			ret = appMain.getPlayerclient().UMEye_ModifyDirectCamera(
					modifyNode.node, info.sNodeName, info.dwVendorId,
					info.pAddress, info.devport, info.pDevUser, info.pDevPwd,
					info.iChNo, 0, info.streamtype);
		} else if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
			ret = appMain.getPlayerclient().UMEye_ModifyP2pCloudCamera(
					modifyNode.node, info.sNodeName, info.pDevId,
					info.pDevUser, info.pDevPwd, info.iChNo, 0, info.streamtype);
		}
		boolean isOk;
		if (ret > 0) {
			isOk = true;
		} else {
			isOk = false;
		}
		if(isOk)
		{
			CommonData.GetDataFromServer(appMain.getPlayerclient() , appMain);
		}
		return isOk;
	}
	/**
	 * Runs Edit away from the UI thread and reports the outcome to hander as EDIT_OK or EDIT_FAIL.
	 */
	class EditThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			if (Edit()) {
				hander.sendEmptyMessage(EDIT_OK);
			} else {
				hander.sendEmptyMessage(EDIT_FAIL);
			}
		}
	}
}

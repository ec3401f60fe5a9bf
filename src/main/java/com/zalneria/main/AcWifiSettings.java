/*
 * Lets the user view and change a camera device's Wi-Fi settings: sync a network name and password
 * to it, set DHCP or a static address, or turn its Wi-Fi off. WifiThread loads the phone's current
 * SSID and the device's config into the static devWifiInfo and fills the screen. Each change edits
 * that same object in place, shows the progress dialog and hands it to a WifiSetThread. The thread
 * replies through handler, which closes the progress and dialogs and updates the stop button. A
 * RESULT_OK from the network list screen starts a fresh WifiThread load.
 */
package com.zalneria.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevWifiInfor;
import com.zalneria.R;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.kaili.utils.WifiAdmin;
import com.zalneria.kaili.utils.WifiSetThread;
import com.zalneria.ui.component.ShowProgress;

public class AcWifiSettings  extends Activity implements View.OnClickListener{
    /**
     * Resolved once in onCreate from the intent id; its device id addresses every config read and
     * write.
     */
    private PlayNode node;
    private AppMain appMain;
    /** Passed to startActivityForResult for the network list. */
    final int requestCode = 5;
    private TextView deviceName, mSSID, dSSID;
    /**
     * Created on the first showProgressDialog call and reused; handler and
     * WifiThread.onPostExecute dismiss it.
     */
    ShowProgress pd;
    Button stopWifi;
    /**
     * Each dialog is inflated on its first open and kept for reuse.
     */
    Dialog asyncDialog, modifyIpDialog;
    /**
     * Static, so it outlives this activity and is shared by every instance. It is null until a
     * load succeeds, and set to null again when a load fails. WifiThread assigns it on a
     * background thread; onClick edits it on the UI thread before each send.
     */
    public static TDevWifiInfor devWifiInfo;
    WifiAdmin wifiAdmin;
    private Button btnAsyncSure, btnAsyncCancel, btnModifySure, btnModifyCancel;
    private EditText etSsid, etWifiPass, etIp, etNetmask, etGateWay;
    private CheckBox ckShowPass, ckDHCP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_wifi_settings);
        appMain = (AppMain) getApplicationContext();
        this.findViewById(R.id.back_btn).setOnClickListener(this);
        // The "currentId" extra defaults to 0 when absent; the node found is used on the next
        // lines, starting with its name.
        int deviceId = getIntent().getIntExtra("currentId", 0);
        node = CommonData.getPlayNode(appMain.getNodeList(), deviceId);
        deviceName = (TextView) findViewById(R.id.et_wifi_device_name);
        mSSID = (TextView) findViewById(R.id.et_wifi_mobile_wifi);
        dSSID = (TextView) findViewById(R.id.et_wifi_device_wifi);
        this.findViewById(R.id.wifi_synac_to_device).setOnClickListener(this);
        this.findViewById(R.id.wifi_search).setOnClickListener(this);
        stopWifi = (Button) findViewById(R.id.wifi_stop);
        stopWifi.setOnClickListener(this);
        this.findViewById(R.id.wifi_set_ip).setOnClickListener(this);
        deviceName.setText(node.getName());
        // A load runs on every creation, so the screen always starts from the device's stored
        // config.
        new WifiThread().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Reset to 1 on every click; only the modify-confirm case reads it.
        int isDHCP = 1;
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
                
            case R.id.wifi_set_ip:
                showModifyDialog();
                
                break;
                
            case R.id.wifi_synac_to_device:

                showDialog();

                break;

            case R.id.wifi_search:
                 
                // The list screen gets the node's id as "deviceId"; its result returns to
                // onActivityResult with this requestCode.
                startActivityForResult(new Intent(this, AcWifiList.class)
                                .putExtra("deviceId", node.node.dwNodeId),
                        requestCode);

                break;
            case R.id.wifi_stop:
                // The stop press does nothing until a config has loaded, and nothing while the
                // device's Wi-Fi is already off.
                if(null == devWifiInfo || devWifiInfo.bEnable == 0){
                    break;
                }
                    
                // The flag is cleared in the shared object before sending; a failure reply in
                // handler sets it back to 1.
                devWifiInfo.bEnable = 0;
                showProgressDialog("");
                new WifiSetThread(appMain.getPlayerclient(), node.getDeviceId(), devWifiInfo, handler).start();
                break;

            // The dialog button cases can only fire after their dialog was inflated, because those
            // buttons exist only in the dialog layouts, so the dialog fields are set by then.
            case R.id.btn_modify_cancel:

                modifyIpDialog.dismiss();

                break;

            case R.id.btn_modify_sure:

                if (null == devWifiInfo) {
                    break;
                }

                // Any accepted address change also sends Wi-Fi as on.
                if (devWifiInfo.bEnable == 0) {
                    devWifiInfo.bEnable = 1;
                }
                if (ckDHCP.isChecked()) {
                    isDHCP = 1;
                }else{
                    isDHCP = 0;
                }
                String ip = etIp.getText().toString();
                String netMask = etNetmask.getText().toString();
                String gateWay = etGateWay.getText().toString();

                // A static address needs ip, netmask and gateway filled in
                if (1 == isDHCP || (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(netMask)
                        && !TextUtils.isEmpty(gateWay))) {
                    // The values go into the shared object before the send, so after a failure
                    // they stay in memory until the next load replaces devWifiInfo. With DHCP
                    // checked, the box texts are copied even when empty. For example, DHCP on with
                    // an empty ip box still sends.
                    devWifiInfo.bDhcpEnable = isDHCP;
                    devWifiInfo.sGateway = gateWay;
                    devWifiInfo.sIpaddr = ip;
                    devWifiInfo.sNetmask = netMask;

                    showProgressDialog("");
                    new WifiSetThread(appMain.getPlayerclient(), node.getDeviceId(), devWifiInfo, handler).start();

                } else {

                    Show.toast(this, R.string.input_not_empty);
                }

                break;

            case R.id.btn_async_cancel:

                asyncDialog.dismiss();
                break;

            case R.id.btn_async_sure:
                // Without a loaded config there is nothing to edit, so the press is ignored.
                if (null == devWifiInfo) {
                    break;
                }

                if (devWifiInfo.bEnable == 0) {
                    devWifiInfo.bEnable = 1;
                }

                String ssid = etSsid.getText().toString();
                String pass = etWifiPass.getText().toString();

                // The request is refused when the SSID is empty. An SSID with an empty password,
                // for an open network, is still sent.
                if (TextUtils.isEmpty(ssid)) {
                    
                    Show.toast(this, R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
                } else {

                    // The password and SSID go into the shared object before the send; the stored
                    // network name only updates on screen after a later reload.
                    devWifiInfo.sWifiPwd = pass;
                    devWifiInfo.sWifiSSID = ssid;
                    devWifiInfo.bFieldEnable_AuthType = 0;
                    showProgressDialog("");
                    new WifiSetThread(appMain.getPlayerclient(), node.getDeviceId(), devWifiInfo,handler).start();
                }

                break;

            default:
                break;
        }
    }

    /**
     * The first call inflates the layout, wires both buttons to this activity's onClick and sets
     * up the password toggle; later calls reuse the same views.
     */
    void showDialog() {

        if (asyncDialog == null) {
            asyncDialog = new Dialog(this, R.style.MMTheme_DataSheet);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_wifi_synac_to_device, null);

            etSsid = (EditText) view.findViewById(R.id.wifi_enter_ssid);
            etWifiPass = (EditText) view.findViewById(R.id.wifi_enter_pass);
            ckShowPass = (CheckBox) view.findViewById(R.id.ck_show_pass);
            btnAsyncSure = (Button) view.findViewById(R.id.btn_async_sure);
            btnAsyncSure.setOnClickListener(this);
            btnAsyncCancel = (Button) view.findViewById(R.id.btn_async_cancel);
            btnAsyncCancel.setOnClickListener(this);

            ckShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Checked shows the password as plain text; unchecked masks it again.
                    if (isChecked) {

                        etWifiPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {

                        etWifiPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }


                }
            });

            asyncDialog.setContentView(view);
            // Touching outside closes the dialog without sending anything.
            asyncDialog.setCanceledOnTouchOutside(true);

        }

        // Prefilled from the phone's current SSID on every open.
        etSsid.setText(mSSID.getText().toString());
        asyncDialog.show();
    }
    
    /**
     * Built lazily like showDialog. When a config is loaded, every open refills the boxes from
     * devWifiInfo, so edits left in a cancelled dialog are replaced. Without a config the boxes
     * keep their earlier text.
     */
    void showModifyDialog() {
        if (modifyIpDialog == null) {
            modifyIpDialog = new Dialog(this, R.style.MMTheme_DataSheet);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_wifi_modifi_ip, null);
            etIp = (EditText) view.findViewById(R.id.et_ip);
            etNetmask = (EditText) view.findViewById(R.id.et_netmask);
            etGateWay = (EditText) view.findViewById(R.id.et_gateway);
            ckDHCP = (CheckBox) view.findViewById(R.id.ck_dhcp);

            btnModifySure = (Button) view.findViewById(R.id.btn_modify_sure);
            btnModifyCancel = (Button) view.findViewById(R.id.btn_modify_cancel);

            btnModifySure.setOnClickListener(this);
            btnModifyCancel.setOnClickListener(this);

            modifyIpDialog.setContentView(view);
            modifyIpDialog.setCanceledOnTouchOutside(true);
        }

        if (devWifiInfo != null) {
            ckDHCP.setChecked(devWifiInfo.bDhcpEnable == 1);
            etIp.setText("" + devWifiInfo.sIpaddr);
            etNetmask.setText("" + devWifiInfo.sNetmask);
            etGateWay.setText("" + devWifiInfo.sGateway);
        }
        modifyIpDialog.show();

    }

    /**
     * Created in a field initializer on the activity's main thread, so handleMessage runs there. A
     * what of 0 is treated as success and 1 as failure; any other value only closes the progress.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Closed first for every message; each send opens it through showProgressDialog before
            // starting the thread.
            pd.dismiss();
            switch (msg.what) {
            
            case 0:
                Show.toast(AcWifiSettings.this, R.string.set_ok);
                if (modifyIpDialog != null) {
                    modifyIpDialog.dismiss();
                }

                if (asyncDialog != null) {
                    asyncDialog.dismiss();
                }
                // The button background follows the enable flag that was just sent.
                if(devWifiInfo.bEnable == 0){
                    stopWifi.setBackgroundResource(R.drawable.input_bg_h);
                }else{
                    stopWifi.setBackgroundResource(R.drawable.more_logout_btn);
                }
                    
                break;
            case 1:
                Show.toast(AcWifiSettings.this, R.string.set_fail);
                // A failed stop leaves the device's Wi-Fi on, so a later stop press sends again.
                if (devWifiInfo.bEnable == 0) {
                    devWifiInfo.bEnable = 1;
                }
                break;
            }
        }

    };

    /**
     * One instance is reused. The user cannot cancel it, so it stays up until handler or
     * onPostExecute dismisses it.
     */
    public void showProgressDialog(String message) {

        if (pd == null) {
            pd = new ShowProgress(this);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
        }
        pd.setMessage(message);
        pd.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the list screen started with this request code triggers a reload
        // of the device config.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            new WifiThread().execute();
            Log.w("onActivityResult", "修改wifi成功后 ，重新设备获取wifi信息！");
        }
    }
    
    /**
     * Runs in order: onPreExecute shows progress and builds wifiAdmin, doInBackground does the
     * blocking reads, and onPostExecute fills the views and closes the progress.
     */
    class WifiThread extends AsyncTask<Void, Integer, Void> {

        String ssid = "";

        @Override
        protected Void doInBackground(Void... params) {

            if (!wifiAdmin.checkNetWorkState()) {

                publishProgress(0);
            }

            WifiInfo wifiInfo = wifiAdmin.getConnectInfo();
            wifiAdmin.getScanResult();
            // getSSID gives the name in quotes, or an unknown marker when there is none.
            if (wifiInfo != null && wifiInfo.getSSID() != null && !"<unknown ssid>".equals(wifiInfo.getSSID())) {
                // For example, "\"Home\"" becomes Home; a name without both surrounding quotes is
                // kept as is.
                ssid = wifiInfo.getSSID().replaceAll("^\"(.*)\"$", "$1");
            }

            PlayerClient playerclient = appMain.getPlayerclient();
            // A blocking call, run here off the UI thread; a null result means the read failed and
            // leads to the failure toast.
            devWifiInfo = playerclient.CameraGetWIFIConfig(node.getDeviceId());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            mSSID.setText("" + ssid);
            if (devWifiInfo != null) {
                dSSID.setText("" + devWifiInfo.sWifiSSID);
                Log.d("devWifiInfo", ",devWifiInfo.bDhcpEnable:" + devWifiInfo.bDhcpEnable
                        + ",devWifiInfo.sWifiSSID:" + devWifiInfo.sWifiSSID
                        + ",devWifiInfo.sGateway:" + devWifiInfo.sGateway);

                if(devWifiInfo.bEnable == 0){
                    stopWifi.setBackgroundResource(R.drawable.input_bg_h);
                }else{
                    stopWifi.setBackgroundResource(R.drawable.more_logout_btn);
                }
                
            } else {

                Show.toast(AcWifiSettings.this, R.string.wifi_get_failre);
            }
            // Dismissed for both outcomes, closing the progress opened in onPreExecute.
            pd.dismiss();

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            showProgressDialog("");
            // Created on the UI thread here, before doInBackground uses it; each run builds a new
            // one.
            wifiAdmin = new WifiAdmin(AcWifiSettings.this);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            switch (values[0]) {

            case 0:

                break;

            default:
                break;
            }

            super.onProgressUpdate(values);
        }

    }

}

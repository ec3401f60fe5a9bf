/*
 * Collects a Wi-Fi name and password and passes them to the QR screen. On creation a background
 * task prefills the name box with the phone's current network, first turning Wi-Fi on when the
 * phone is not connected. The next button starts AcWifiScanQr with "ssid" and "pass" extras, but
 * only when both boxes hold text.
 */
package com.zalneria.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.zalneria.R;
import com.zalneria.kaili.utils.WifiAdmin;

public class AcWifiTool extends Activity {
    
    EditText etSsid, etPass;
    /**
     * Set to this activity on each onCreate; being static, it stays reachable through the class
     * after the activity is gone.
     */
    public static Context context;
    WifiAdmin wifiAdmin;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_wifi_tool);
        
        context = this;
        
        etSsid = (EditText) findViewById(R.id.txt_wifi_ssid);
        etPass = (EditText) findViewById(R.id.txt_wifi_pass);
        findViewById(R.id.wifi_tool_next).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                String ssid = etSsid.getText().toString();
                String pass = etPass.getText().toString();
                // For example, a filled SSID with an empty password opens nothing and shows no
                // message.
                if(!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(pass)){
                    
                  startActivity(new Intent(AcWifiTool.this, AcWifiScanQr.class).putExtra("ssid", ssid).putExtra("pass", pass));  
                }
                
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                AcWifiTool.this.finish(); 
            }
        });
        // Started after the listeners are set, so the user can type first; onPostExecute then
        // overwrites the SSID box, even with an empty name.
        new WifiThread().execute();
    }
    
    class WifiThread extends AsyncTask<Void, Integer, Void> {

        String ssid = "";

        @Override
        protected Void doInBackground(Void... params) {

            // If the phone is not connected, Wi-Fi is turned on and polled every 500 ms while
            // getWifiState() returns WIFI_STATE_ENABLING. The poll stops after 30 tries, so it waits
            // at most about 15 s. An interrupt skips that sleep but still moves on to the next try.
            if (!wifiAdmin.checkNetWorkState()) {

                publishProgress(0);
                
                if (wifiAdmin.OpenWifi()) {

                    int openTime = 0;
                    while (wifiAdmin.getWifiState() == WifiManager.WIFI_STATE_ENABLING && openTime < 30) {

                        try {
                            Log.i("getWifiState", "wifiAdmin.getWifiState():" + wifiAdmin.getWifiState());
                            Thread.sleep(500);
                            openTime++;
                        } catch (InterruptedException e) {
                        }
                    }

                }
            }

            WifiInfo wifiInfo = wifiAdmin.getConnectInfo();
            wifiAdmin.getScanResult();
            // getSSID gives the name in quotes, or an unknown marker when there is none.
            if (wifiInfo != null && wifiInfo.getSSID() != null && !"<unknown ssid>".equals(wifiInfo.getSSID())) {
                // For example, "\"Office\"" becomes Office; a name not wrapped in quotes is kept
                // as is.
                ssid = wifiInfo.getSSID().replaceAll("^\"(.*)\"$", "$1");
            }

           
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            
         // The SSID without its quotes; empty when the phone is on no known network.
         etSsid.setText(ssid);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            // Built on the UI thread before doInBackground, which needs it for every step.
            wifiAdmin = new WifiAdmin(AcWifiTool.this);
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

/*
 * Lets the user change a device's access-point password. init reads the PlayNode passed as
 * "currentId" and starts WifiThread. WifiThread checks the network, fetches the current password
 * into pwd and reports the outcome through handler on the UI thread. The save button runs setWifi,
 * which checks the typed old password against pwd and validates the two new entries. setWifi then
 * sets the password on a plain background thread and posts the result code to the same handler.
 * The progress dialog is shown before each background job, and every handler message dismisses it.
 */
package com.zalneria.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.zalneria.R;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.WifiAdmin;
import com.zalneria.ui.component.ShowProgress;

public class AcModifyPassword extends Activity implements View.OnClickListener {
    private AppMain appMain;
    private Button  btn_save,btn_back;
    private EditText et_newpass,et_surepass, et_oldpass;

    private WifiAdmin admin;
    /**
     * What codes for the handler: 0 means the set succeeded, 1 that it failed, GET_OK (2) that the
     * read succeeded, GET_FALL (3) that the read failed. Only 0 and GET_FALL close the screen.
     */
    public static final int GET_OK = 2, GET_FALL = 3;

    /**
     * Holds the password read from the device, and after a save the device took it holds the new
     * one. It stays null until WifiThread ends, so an old-password check made before that always
     * fails.
     */
    String pwd = null;
    private PlayNode node;
    private ShowProgress progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        appMain = (AppMain) getApplication();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_modifypassword);

        initView();
        init();
    }
    void initView()
    {
        et_oldpass = (EditText) findViewById(R.id.et_name);
        et_newpass = (EditText) findViewById(R.id.et_SSID);
        et_surepass = (EditText) findViewById(R.id.et_pwd);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_back = (Button) findViewById(R.id.back_btn);
        btn_save.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        progress=new ShowProgress(this);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(true);
    }
    void init()
    {
        // The caller must put a PlayNode under "currentId", because both the password read and the
        // save call node.getDeviceId() on it.
        node = (PlayNode) getIntent().getSerializableExtra("currentId");
        // Shown here and dismissed by the single message that the WifiThread run produces.
        progress.show();
        new WifiThread().execute();
    }
    /**
     * Created on the UI thread, so the callback runs there even when the message comes from
     * WifiThread or the save thread. GET_OK falls into default, where it only dismisses the dialog
     * and leaves the form open for input.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            progress.dismiss();

            switch (msg.what) {
                case 0:
                    Show.toast(AcModifyPassword.this, R.string.set_ok);
                    finish();

                    break;
                case 1:
                    Show.toast(AcModifyPassword.this, R.string.set_fail);
                    break;
                case GET_FALL:
                    Show.toast(AcModifyPassword.this, R.string.getapfail);
                    finish();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    void setWifi()

    {
        String oldpwd = et_oldpass.getText().toString();
        // While pwd is still null, even an empty old-password entry fails here, since
        // "".equals(null) is false.
        if(oldpwd.equals(pwd)==false)
        {
            Toast.makeText(AcModifyPassword.this, "原密码错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String pass1 = et_newpass.getText().toString();
        String pass2 = et_surepass.getText().toString();
        if (pass1.equals("")
                || pass2.equals("")) {
            Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both entries must be 8 to 16 characters long: 7 characters fails the first test, 16
        // passes, and 17 fails the second.
        if (pass1.length() <= 7 ||pass1.length()>=17||pass2.length() <= 7||pass2.length() >= 17) {
            Toast.makeText(this, "密码长度必须大于8位", Toast.LENGTH_SHORT).show();
            return;
        }
        // Equality is checked only after both lengths pass, so two valid-length entries that
        // differ get this message.
        if(pass1.equals(pass2)==false)
        {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        // pwd takes the new value only once the device has taken it, so after a failed set the
        // old-password check still uses the password the device keeps.
        progress.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                PlayerClient playerclient = appMain.getPlayerclient();

                // Runs off the UI thread: a return above 0 counts as success, and zero or below
                // counts as failure. Only the handler touches views.
                int ret = playerclient.KlSetApPassword(node.getDeviceId(), pass1);
                if (ret > 0) {
                    pwd = pass1;
                    handler.sendEmptyMessage(0);
                } else
                    handler.sendEmptyMessage(1);
            }
        }).start();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_wifilist:
                Intent it = new Intent(AcModifyPassword.this, AcScanWifi.class);
                startActivityForResult(it, 100);
                break;
            case R.id.btn_save:
                setWifi();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 pairs this with the startActivityForResult call in onClick. The "name"
        // extra is copied into the new-password field, and a null extra leaves the field
        // unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String SSID = data.getStringExtra("name");
            if (SSID != null)
                et_newpass.setText(SSID);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the current password once per screen. onPreExecute runs on the UI thread before
     * doInBackground, so admin is ready when the background step uses it.
     */
    class WifiThread extends AsyncTask<Void,Integer,Void>
    {


        @Override
        protected Void doInBackground(Void... params) {
            if (!admin.checkNetWorkState()) {
                // With no network the read is not tried: pwd is still null, so this sends one
                // GET_FALL.
                publishProgress();
                return null;
            }

            admin.getConnectInfo();
            admin.getScanResult();

            PlayerClient playerclient = appMain.getPlayerclient();
            // A null result here is reported as GET_FALL by onProgressUpdate, which closes the
            // screen.
            pwd = playerclient.KlGetApPassword(node.getDeviceId());


            // publishProgress makes onProgressUpdate run on the UI thread, which turns the state
            // of pwd into exactly one handler message.
            publishProgress();
            return null;
        }

        @Override
        protected void onPreExecute() {
            admin = new WifiAdmin(AcModifyPassword.this);

            super.onPreExecute();

        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            if (pwd != null) {
                handler.sendEmptyMessage(GET_OK);
            } else
                handler.sendEmptyMessage(GET_FALL);

            super.onProgressUpdate(values);
        }
    }

}

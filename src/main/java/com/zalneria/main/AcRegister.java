/*
 * Registers a new user account on the server. onClick reads and checks the form fields into the
 * activity's string fields, then starts RegisterThread. Its background step resets the shared
 * PlayerClient and sets it up with the server address and a TLoginParam describing this client. It
 * then calls RegisterAccountByNoActive, and a non-positive result fills erro from the client's
 * last error. onPostExecute, on the UI thread, shows a toast for the outcome, closes the screen on
 * success and releases the client either way.
 */
package com.zalneria.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.zalneria.R;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.StreamData;
import com.zalneria.kaili.utils.Utility;
import com.zalneria.ui.component.ShowProgress;

public class AcRegister extends Activity implements View.OnClickListener{
    public EditText userName, password, confirm, email, phone;
    /** The client type passed to RegisterAccountByNoActive and set as iClientType below. */
    public static int NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE = 0X3;
    /**
     * Filled in onClick just before the task starts and read by RegisterThread.doInBackground.
     * They are not cleared after a run.
     */
    public String pass, name, pho, ema, con;
    private TextView tv_have;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_register);

        userName = (EditText) findViewById(R.id.et_user);
        password = (EditText) findViewById(R.id.et_pass);
        confirm = (EditText) findViewById(R.id.et_pass_confirm);
        phone = (EditText) findViewById(R.id.phone);
        email = (EditText) findViewById(R.id.et_email);
        tv_have = (TextView) findViewById(R.id.tv_back);
        tv_have.setText(Html.fromHtml("<u>"+getString(R.string.have_account_to_back)+"</u>"));
        // One client per screen, reused by every RegisterThread run. Each run releases it before
        // InitParam and again in onPostExecute.
        playerclient=new PlayerClient();

        findViewById(R.id.back_btn).setOnClickListener(this);
        tv_have.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each tap on register creates a new instance, as an AsyncTask runs only once. pd is created
     * in onPreExecute and dismissed in onPostExecute.
     */
    public class RegisterThread extends AsyncTask<Void, Void, Integer> {
        private ShowProgress pd;

        private String erro;


        @Override
        protected void onPostExecute(Integer result) {
            pd.dismiss();

            if (result > 0) {
                Show.toast(AcRegister.this, R.string.register_success);
                finish();
            } else {
                // erro is set only on the same registerRet <= 0 path that leads here, so it holds
                // this run's server message. A match on the fixed text picks the name-taken toast;
                // anything else picks the connection-failure toast.
                if(erro.contains("用户已注册"))
                    Show.toast(AcRegister.this, R.string.user_name_already_exists);
                else
                    Show.toast(AcRegister.this, R.string.connectserverfail);
            }
            playerclient.RealseClient();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (pd == null)
                pd = new ShowProgress(AcRegister.this);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String server = StreamData.ServerAddress;
            // An address without a colon gets port 8300, and the result is written back to
            // StreamData.ServerAddress so later reads already carry it. For example, "host"
            // becomes "host:8300", giving address "host" and port 8300.
            if (!server.contains(":"))
                StreamData.ServerAddress = server += ":8300";
            String[] temp = server.split(":");
            String address = temp[0];
            int port = Integer.parseInt(temp[1]);
            TLoginParam tmpLoginParam = new TLoginParam();
            tmpLoginParam.iClientType = NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE;
            tmpLoginParam.sDevModel = "Android";
            tmpLoginParam.sDevVersion = "v1.0.1";
            tmpLoginParam.sClientCustomFlag = StreamData.CustomName;
            tmpLoginParam.sClientOwner = "umeye";
            tmpLoginParam.sClientLanguage = Utility.isZh(AcRegister.this)?
            		"SimpChinese" : "English";

            // A logged-in session is ended and PushService stopped before the client is released
            // and set up again for registration.
            if (playerclient != null ) {
                if (playerclient.IsLogin()) {
                    playerclient.Logout();
                    stopService(new Intent(AcRegister.this, PushService.class));
                }
                playerclient.RealseClient();
            }
            playerclient.InitParam(address, port, name, pass,
                    StreamData.imsi, tmpLoginParam);

            playerclient.SetSaveMode(0);
            int registerRet = playerclient.RegisterAccountByNoActive(StreamData.imsi,
                    NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE, name, pass, ema, "",
                    pho);
            
            // registerRet is both logged and returned as the task result, and onPostExecute treats
            // only values above 0 as success.
            Log.e("registerRet", "registerRet : "+registerRet);
            if(registerRet<=0) {
            	playerclient.GetLastErrorEx();
                erro = playerclient.GetLastError();
                Log.e("erro", "错误信息 : "+erro);
            }
            return registerRet;
        }

    }

    private PlayerClient playerclient;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_register:
                name = userName.getText().toString();
                pass = password.getText().toString();
                pho = phone.getText().toString();
                ema=email.getText().toString();
                con = confirm.getText().toString();
                // Checks run in this order and stop at the first failure: empty email, then empty
                // name, password or confirmation.
                if(TextUtils.isEmpty(ema)) {
                	Show.toast(this, R.string.input_not_empty);
                	return;
                }
                if (TextUtils.isEmpty(name)
                        || TextUtils.isEmpty(pass)
                        || TextUtils.isEmpty(con)) {
                    Show.toast(this, R.string.input_not_empty);
                    return;
                }
                // Fewer than 6 characters is rejected: "abc12" fails and "abc123" passes.
                if (pass.length() < 6) {
                    password.setError(getResources().getString(
                            R.string.error_invalid_password));
                    password.requestFocus();
                    return;
                }
                if (!con.equals(pass)) {
                    confirm.setError(getResources().getString(
                            R.string.pass_not_match));
                    confirm.requestFocus();
                    return;
                }
                // The only email-format rule is that the address contains an '@'.
                if (!ema.contains("@")) {
                    email.setError(getString(R.string.error_invalid_email));
                    email.requestFocus();
                    return;
                }
                
                
                new RegisterThread().execute();
                break;
            default:
                break;
        }

    }

}

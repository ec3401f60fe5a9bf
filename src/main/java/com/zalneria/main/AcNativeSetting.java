/*
 * Shows and stores local app settings: three on/off toggles and a pan-tilt speed picked from a
 * dialog. onCreate loads each value from SharedPrefsUtil, falling back to the field's current
 * value. initView then sets the views from those values before attaching listeners. Each later
 * change is written straight back to preferences, so nothing has to be saved when the screen
 * closes.
 */
package com.zalneria.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalneria.R;
import com.zalneria.kaili.utils.SharedPrefsUtil;
import com.zalneria.ui.component.PtzPickerDialog;

public class AcNativeSetting extends Activity {
    private Button backbtn;
    private ToggleButton cbWurao, tgScale,cbVoice;
    SharedPreferences.Editor editor;
    /**
     * Static, so the values last loaded in onCreate can be read without an instance. The toggle
     * listener writes preferences only, so these fields change again only on the next onCreate.
     */
    public static int ckwurao = 0,ckvoice=0;
    public static final String SCREEN_SCALE = "screen_scale";
    public int screenScale = 0;
    TextView tvPtz;
    PtzPickerDialog ppd;
    /**
     * Stored 1-based, as the picker's 0-based choice plus one, so it ranges from 1 to 10. 4 is
     * used when no preference exists yet.
     */
    private int progresslength=4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_native_setting);
        progresslength= SharedPrefsUtil.getValue(this,"progresslength",progresslength);
        ckwurao = SharedPrefsUtil.getValue(this, "ckwurao", ckwurao);
        ckvoice = SharedPrefsUtil.getValue(this, "ckvoice", ckvoice);
        screenScale = SharedPrefsUtil.getValue(this, SCREEN_SCALE, screenScale);
        initView();
    }

    public void initView() {
        OnClick conclick = new OnClick();
        backbtn = (Button) findViewById(R.id.back_btn);
        cbWurao = (ToggleButton) findViewById(R.id.cbwurao);
        tgScale = (ToggleButton) findViewById(R.id.tg_scale_screen);
        cbVoice = (ToggleButton) findViewById(R.id.cbvoice);
        tvPtz=(TextView) findViewById(R.id.tv_ptz);
        findViewById(R.id.layout_ptz).setOnClickListener(conclick);
        backbtn.setOnClickListener(conclick);
        tvPtz.setText(progresslength+"");
        System.out.println("ckwurao" + ckwurao);
        if (1 == ckwurao) {
            cbWurao.setChecked(true);
        } else {
            cbWurao.setChecked(false);
        }
        if (1 == ckvoice) {
            cbVoice.setChecked(true);
        } else {
            cbVoice.setChecked(false);
        }
        tgScale.setChecked(screenScale == 1);

        // Listeners are attached after the initial setChecked calls, so restoring the saved state
        // does not write it back to preferences.
        cbWurao.setOnCheckedChangeListener(new Listener());
        cbVoice.setOnCheckedChangeListener(new Listener());
        tgScale.setOnCheckedChangeListener(new Listener());

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void GoBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it goes through GoBack, which finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GoBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.back_btn:
                    GoBack();
                    break;
                case R.id.layout_ptz:
                    // The dialog is built once and reused. setPtz below passes the stored value
                    // before every show, so the dialog opens on the current speed.
                    if (ppd == null)
                        ppd = new PtzPickerDialog(AcNativeSetting.this,
                                R.style.MMTheme_DataSheet, getString(R.string.native_ptz), progresslength,
                                new PtzPickerDialog.OnPTZSetListener() {

                                    @Override
                                    public void onPtzSet(int suduptz) {
                                        // A picker choice of 0 shows and stores 1, and a choice of
                                        // 9 stores 10.
                                        tvPtz.setText((suduptz+1)+"");
                                        progresslength=suduptz+1;//在云台速度中界面区间是[0-9]
                                        SharedPrefsUtil.putValue(AcNativeSetting.this, "progresslength", progresslength);
                                    }

                                }, 10);
                    ppd.setPtz(progresslength);
                    ppd.show();
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * One class serves all three toggles, chosen by view id. A checked toggle stores 1 and an
     * unchecked one stores 0 under that toggle's key.
     */
    class Listener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.cbwurao) {
                SharedPrefsUtil.putValue(AcNativeSetting.this, "ckwurao", !isChecked?0:1);
            } else if (buttonView.getId() == R.id.cbvoice) {
                SharedPrefsUtil.putValue(AcNativeSetting.this, "ckvoice", !isChecked?0:1);
            } else if (buttonView.getId() == R.id.tg_scale_screen) {
                SharedPrefsUtil.putValue(AcNativeSetting.this, SCREEN_SCALE, !isChecked?0:1);
            }
            
        }

    }

}

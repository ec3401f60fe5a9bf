/*
 * Shows data usage: appMain's running count, plus the day, month and history totals stored in
 * shared preferences, each with that count added and formatted by changeValue. The clear button
 * asks for confirmation, then sets the three stored totals, the four labels and the app counter to
 * zero.
 */
package com.zalneria.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneria.R;
import com.zalneria.kaili.utils.SharedPrefsUtil;

/**
 * 统计
 */
public class AcStatistics extends Activity implements View.OnClickListener
{
	public static final String STATISTICS = "data_statistics";
	AppMain appMain;
	TextView tv_data, tv_data_today, tv_data_month, tv_data_history;
	Button clearBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_data_statistics);
		appMain = (AppMain) getApplicationContext();
		tv_data = (TextView) findViewById(R.id.tv_data);
		tv_data_today = (TextView) findViewById(R.id.tv_data_today);
		tv_data_month = (TextView) findViewById(R.id.tv_data_month);
		tv_data_history = (TextView) findViewById(R.id.tv_data_history);
		long  count= appMain.getDataCount();
		tv_data.setText(changeValue(count));
		
		// Each stored total is shown with the current count added on top, so all four labels
		// include it.
		tv_data_today.setText(changeValue(SharedPrefsUtil.getLongValue(this, "day_data", 0L) + count));
		tv_data_month.setText(changeValue(SharedPrefsUtil.getLongValue(this, "month_data", 0L) + count));
		tv_data_history.setText(changeValue(SharedPrefsUtil.getLongValue(this, "history_data", 0L) + count));
		
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDeleteDialog();
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		
	}

	/**
	 * 删除所有数据
	 */
	public void cleanAllData()
	{
		// The labels are set straight to zero rather than read back from preferences. The
		// in-memory count is zeroed too, so it is not added to the stored totals again.
		SharedPrefsUtil.putValue(this, "day_data", 0);
		SharedPrefsUtil.putValue(this, "month_data", 0);
		SharedPrefsUtil.putValue(this, "history_data", 0);
		tv_data.setText(changeValue(0));
		tv_data_today.setText(changeValue(0));
		tv_data_month.setText(changeValue(0));
		tv_data_history.setText(changeValue(0));
		appMain.setDataCount(0L);
	}
	
	/**
	 * Bytes become whole KB by truncation. Above 1024 KB the value shows in M, with one decimal
	 * unless it is an exact multiple of 1024; exactly 1024 shows "1M"; anything else shows K. For
	 * example, 3,500,000 bytes is 3417 K, which is not a multiple, so "3.3M"; 2,097,152 bytes is
	 * 2048 K, so "2M"; 500,000 bytes gives "488K".
	 */
	String changeValue(long value)
	{
		String sd;
		value = (long) (value / 1024d);
		if (value > 1024)
		{
			if (value % 1024== 0)
			{
				sd = value / 1024 +"M";
			}
			else
				sd = String.format("%.1f", value / 1024d) + "M";
		}
		else if (value == 1024)
			sd = "1M";
		else
			sd = value + "K";

		return sd;
	}
	
	/**
	 * 删除当前数据对话框
	 */
	public void showDeleteDialog()
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.delete);
		ab.setMessage(getString(R.string.delete_tips));
		ab.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				cleanAllData();
			}
		});
		// A null listener on the negative button just closes the dialog and leaves the data as it
		// is.
		ab.setNegativeButton(R.string.negative, null);
		ab.show();
		
	}
}

/*
 * Shows a finished round's title, score and seconds from the launching intent, and reports the
 * button the user pressed back to the caller as an int extra.
 */
package com.teldalor.singlechoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 训练结果：显示train_title、train_score、train_time。再练一次返回result_data 101，退出返回102，返回键不带数据。
 */
public class ResultActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_result_act);
		// A launch without train_score or train_time shows 0 for that value, since both reads
		// default to 0.
		Intent intent = getIntent();
		((TextView) findViewById(R.id.result_tv_tittle)).setText(intent.getStringExtra("train_title"));
		((TextView) findViewById(R.id.result_text)).setText(intent.getIntExtra("train_score", 0) + "分");
		((TextView) findViewById(R.id.result_tv_time)).setText("用时 " + intent.getIntExtra("train_time", 0) + " 秒");
		findViewById(R.id.result_retry).setOnClickListener(this);
		findViewById(R.id.result_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		// Only the retry and exit buttons get this listener, so any id other than retry here means
		// exit and gives 102.
		data.putExtra("result_data", v.getId() == R.id.result_retry ? 101 : 102);
		setResult(RESULT_OK, data);
		finish();
	}
}

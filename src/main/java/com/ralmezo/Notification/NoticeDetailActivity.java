/*
 * Shows one notice's title, time and content, taken from the Title, Time and Content extras the
 * launching screen supplies. A back button finishes the screen.
 */
package com.ralmezo.Notification;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralmezo.PS90HD.R;

public class NoticeDetailActivity extends Activity implements View.OnClickListener{
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_content;
	private ImageButton btn_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_detail_activity);
		InitView();
		Init();
	}
	private void Init() {
		tv_title.setText(getIntent().getStringExtra("Title"));
		tv_time.setText(getIntent().getStringExtra("Time"));
		// Two leading spaces indent the content. If the Content extra is missing, the text shows
		// as "null" after them, because string concatenation turns a null into that word.
		tv_content.setText("  " + getIntent().getStringExtra("Content"));
	}
	private void InitView() {
		tv_title = (TextView) findViewById(R.id.notice_title);
		tv_time = (TextView) findViewById(R.id.notice_time);
		tv_content = (TextView) findViewById(R.id.notice_content);
		btn_back = (ImageButton) findViewById(R.id.notice_detail_back);
		btn_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_detail_back:
			finish();
			break;
		default:
			break;
		}
	}

}

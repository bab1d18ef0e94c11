/*
 * Lists stored notices, opens them by type, and lets the user select and delete them. onCreate
 * opens the database, binds the views, then loads the list. noticeArray is the same list object
 * the adapter shows, so Delete and the check toggles change it in place and then call
 * notifyDataSetChanged. The adapter's checkhide flag sets the mode. When it is true, a tap marks
 * the notice read and opens it. When it is false, the screen is in edit mode: taps toggle
 * selection and the select-all and delete bar is shown.
 */
package com.ralmezo.Notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralmezo.PS90HD.AppActivity;
import com.ralmezo.PS90HD.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	private DatabaseHelper dbhelper;
	private ImageButton btn_edit;
	private ImageButton btn_back;
	private Button btn_cancel;
	private Button notice_push_selectall_button;
	private Button notice_push_delete_button;
	private LinearLayout notice_push_content_layout;
	private LinearLayout notice_push_operate_layout;
	private LinearLayout notice_push_emptyhint_layout;
	private ArrayList<Notice> noticeArray = new ArrayList<Notice>();

	private ListView notice_listview;
	private NoticeAdapter noticeadapter;
	private Notice m_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice);
		dbhelper = new DatabaseHelper(this);
		InitView();
		Init();
	}

	private void Init() {
		// When the screen is launched with the notification click action, every notification this
		// app has posted is cleared.
		if(getIntent() != null &&  getIntent().getAction() != null) {
			if(getIntent().getAction().equals("com.ralmezo.Notification.Click")) {
				NotificationManager m = (NotificationManager)
						getSystemService(NOTIFICATION_SERVICE);
				m.cancelAll();
			}
		}

		// A fresh list replaces the field before the adapter is built, so from here on both refer
		// to this one list.
		noticeArray = dbhelper.getNoticeList();
		// With nothing stored, the empty hint replaces the list and the edit controls are hidden.
		if (noticeArray.size() == 0) {
			notice_push_content_layout.setVisibility(View.GONE);
			notice_push_emptyhint_layout.setVisibility(View.VISIBLE);
			btn_edit.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
		}
		noticeadapter = new NoticeAdapter(this, noticeArray);

		notice_listview.setAdapter(noticeadapter);
	}

	private void InitView() {
		btn_back = (ImageButton) findViewById(R.id.notice_back_imagebutton);
		btn_edit = (ImageButton) findViewById(R.id.notice_edit_imagebutton);
		notice_push_selectall_button = (Button) findViewById(R.id.notice_push_selectall_button);
		notice_push_delete_button = (Button) findViewById(R.id.notice_push_delete_button);
		btn_cancel = (Button) findViewById(R.id.notice_cancle_button);
		notice_push_content_layout = (LinearLayout) findViewById(R.id.notice_push_content_layout);
		notice_push_operate_layout = (LinearLayout) findViewById(R.id.notice_push_operate_layout);
		notice_push_emptyhint_layout = (LinearLayout) findViewById(R.id.notice_push_emptyhint_layout);
		notice_listview = (ListView) findViewById(R.id.notice_listview);

		btn_back.setOnClickListener(this);
		btn_edit.setOnClickListener(this);

		notice_push_selectall_button.setOnClickListener(this);
		notice_push_delete_button.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		notice_listview.setOnItemClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbhelper.close();
		// Every destruction of this screen, other than a recreation for a configuration change,
		// starts AppActivity, whether it was closed by the back button or the back key.
		if (!isChangingConfigurations()) {
			Intent intent = new Intent(this, AppActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is handled on release by finishing, and onDestroy then starts AppActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.notice_back_imagebutton:
			finish();
			break;
		case R.id.notice_edit_imagebutton:
			UpdateEditButton();
			break;
		case R.id.notice_cancle_button:
			UpdateCancelButton();
			break;
		case R.id.notice_push_selectall_button:
			SelectAll();
			break;
		case R.id.notice_push_delete_button:
			Delete();
			break;

		default:
			break;
		}
	}

	/**
	 * Walks from the end so that removing index i does not shift the entries still to be visited.
	 * Each checked notice is removed from the database first, then from the shared list.
	 */
	private void Delete() {
		for (int i = noticeArray.size() - 1; i >= 0; i--) {
			if (noticeArray.get(i).isCheck()) {
				dbhelper.deleteNotification(noticeArray.get(i));
				noticeArray.remove(i);
			}
		}
		if (noticeArray.size() == 0) {
			notice_push_content_layout.setVisibility(View.GONE);
			notice_push_emptyhint_layout.setVisibility(View.VISIBLE);
			btn_edit.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
		}
		noticeadapter.notifyDataSetChanged();
	}

	/**
	 * Only marks items; nothing is deleted until Delete runs.
	 */
	private void SelectAll() {
		for (int i = 0; i < noticeArray.size(); i++) {
			noticeArray.get(i).setCheck(true);
		}
		noticeadapter.notifyDataSetChanged();
	}

	/**
	 * Leaves edit mode. It clears every check so a later edit session starts with nothing
	 * selected, hides the checkboxes and the operate bar, and shows the edit button again.
	 */
	private void UpdateCancelButton() {
		for (int i = 0; i < noticeArray.size(); i++) {
			noticeArray.get(i).setCheck(false);
		}
		noticeadapter.setCheckhide(true);
		btn_edit.setVisibility(View.VISIBLE);
		btn_cancel.setVisibility(View.GONE);
		notice_push_operate_layout.setVisibility(View.GONE);
		noticeadapter.notifyDataSetChanged();
	}

	/**
	 * Enters edit mode. Existing check marks are kept, not cleared.
	 */
	private void UpdateEditButton() {
		noticeadapter.setCheckhide(false);
		btn_edit.setVisibility(View.GONE);
		btn_cancel.setVisibility(View.VISIBLE);
		notice_push_operate_layout.setVisibility(View.VISIBLE);
		noticeadapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter, which holds the same Notice objects as noticeArray, so
		// changes made here show in the list.
		m_notice = (Notice) parent.getAdapter().getItem(position);
		if (noticeadapter.isCheckhide()) {
			// Marks the notice read both in memory and in the table, so the refresh at the end
			// drops its bold unread style.
			if (m_notice.getIsRead() == 0) {
				m_notice.setIsRead(1);
				dbhelper.updateNotification(m_notice);
			}
			// The type must be non-null, because it is compared directly. Types other than TEXT,
			// URL and FILE are only marked read and not opened.
			if (m_notice.getType().equals("TEXT")) {
				Intent mIntent = new Intent(this, NoticeDetailActivity.class);
				mIntent.putExtra("Title", m_notice.getTitle());
				mIntent.putExtra("Time", m_notice.getTime());
				mIntent.putExtra("Content", m_notice.getContent());
				// Passes the fields as extras, which NoticeDetailActivity reads under these same
				// keys.
				startActivityForResult(mIntent, 100);
			} else if (m_notice.getType().equals("URL")) {
				
				String urladdress = null;

				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				try {
					// For URL notices the content is a JSON object whose Url string is the target.
					// If the content is not valid JSON or lacks Url, the list is refreshed and
					// nothing opens.
					JSONObject jsonObject = new JSONObject(m_notice.getContent());
					urladdress = jsonObject.getString("Url");
				} catch (JSONException e) {
					e.printStackTrace();
					noticeadapter.notifyDataSetChanged();
					return;
				}
				Uri uri = Uri.parse(urladdress);
				intent.setData(uri);
				// Names the com.android.browser activity explicitly; the system picks a handler only
				// where that browser is not installed.
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				if (getPackageManager().resolveActivity(intent, 0) == null)
					intent.setComponent(null);
				startActivity(intent);
			}
			else if(m_notice.getType().equals("FILE")){
				// FILE notices open the same way as URL ones: the Url from the JSON content is
				// handed to a VIEW intent.
				String urladdress = null;

				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				try {
					JSONObject jsonObject = new JSONObject(m_notice.getContent());
					urladdress = jsonObject.getString("Url");
				} catch (JSONException e) {
					e.printStackTrace();
					noticeadapter.notifyDataSetChanged();
					return;
				}
				Uri uri = Uri.parse(urladdress);
				intent.setData(uri);
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				if (getPackageManager().resolveActivity(intent, 0) == null)
					intent.setComponent(null);
				startActivity(intent);
			}
		} else {
			// In edit mode a tap flips the selection without marking the notice read or opening
			// it.
			if (m_notice.isCheck()) {
				m_notice.setCheck(false);
			} else {
				m_notice.setCheck(true);
			}
		}
		// Refreshes in both modes so the new read style or check state shows.
		noticeadapter.notifyDataSetChanged();
	}


}

/*
 * Opens two directories passed in as the "internalPath" and "externalPath" intent extras and hosts
 * the fragments that work on them. Either directory is created when it does not exist yet, and the
 * activity closes at once if either extra is absent. Otherwise a chooser fragment fills the left
 * frame, and two copy fragments are stacked in the main frame. ShowPage hides both copy fragments
 * and then shows the one it is given. Getters hand out the fragments, the path TextView and the
 * edit button. Every finish, including the back button and the back key, goes back to AppActivity
 * through onDestroy.
 */
package com.ralmezo.FileManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralmezo.PS90HD.AppActivity;
import com.ralmezo.PS90HD.R;

import java.io.File;

@SuppressLint("NewApi")
public class FileManagementActivity extends FragmentActivity implements View.OnClickListener {
	private ImageButton btn_back;
	private Button btn_edit;
	private TextView tv_path;
	private FragmentManager fragmentManager;
	/**
	 * Each method that starts a transaction reassigns this field, and HideFragment adds its hides
	 * to whichever transaction is current, so it must run after beginTransaction.
	 */
	private FragmentTransaction transaction;
	private String internalPath;
	private String externalPath;

	private CopyFileFragment mCopyFileFragment;
	private CopySDFragment mCopySDFragment;
	private CopyFileChooseFragment mCopyFileChooseFragment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filemanager);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_path = (TextView) findViewById(R.id.tv_path);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_back.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
		// AddFragment adds all three fragments to this transaction and commits it.
		transaction = fragmentManager.beginTransaction();

		Intent intent = getIntent();
		if (null != intent) {
			internalPath = intent.getStringExtra("internalPath");
			if (internalPath != null) {
				File dir = new File(internalPath);
				if (!dir.exists()) {
					// mkdir creates only the last directory of the path, so the directory stays
					// absent when a parent is missing.
					dir.mkdir();
				}
			}

			externalPath = intent.getStringExtra("externalPath");
			if (externalPath != null) {
				File dir = new File(externalPath);
				if (!dir.exists()) {
					dir.mkdir();
				}
			}
		}
		
		// Missing either path closes the activity, and onDestroy then starts AppActivity.
		if((internalPath == null) ||(externalPath == null))
		{
			finish();
		}else{
			// A recreated activity gets its fragments back from the fragment manager, so they are
			// looked up instead of added a second time.
			if (savedInstanceState == null) {
				AddFragment();// 加载 Fragment （默认显示 CopyFileFragment）
			} else {
				mCopyFileChooseFragment = (CopyFileChooseFragment) fragmentManager.findFragmentById(R.id.frame_left);
				mCopyFileFragment = (CopyFileFragment) fragmentManager.findFragmentByTag("file");
				mCopySDFragment = (CopySDFragment) fragmentManager.findFragmentByTag("sd");
			}
			// Both branches open on CopyFileFragment, and the edit button's clicks go to that
			// fragment as its listener.
			ShowPage(mCopyFileFragment);
			btn_edit.setOnClickListener(mCopyFileFragment);
		}
	}

	/**
	 * Starts its own transaction so it never reuses one already committed; the left chooser is
	 * untouched because HideFragment hides only the two main-frame fragments.
	 */
	public void ShowPage(Fragment f) {
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction(); // 开启一个Fragment事务
		HideFragment(); // 隐藏所有的Fragment
		transaction.show(f); // 显示需要加载的Fragment
		transaction.commit(); // 提交
	}

	/**
	 * The fragment is added with no tag, so onCreate cannot find it by tag after recreation and
	 * HideFragment does not hide it.
	 */
	public void AddFragmentToActivity(Fragment c) {
		transaction = fragmentManager.beginTransaction(); // 开启一个Fragment事务
		transaction.add(R.id.frame, c); // 将Fragment添加到容器中
		transaction.commit(); // 提交操作
	}

	/**
	 * Both copy fragments share R.id.frame, and only one shows at a time through ShowPage; the
	 * tags "file" and "sd" are what onCreate uses to find them again.
	 */
	private void AddFragment() {
		mCopyFileChooseFragment = new CopyFileChooseFragment();
		transaction.add(R.id.frame_left, mCopyFileChooseFragment);
		mCopyFileFragment = new CopyFileFragment(internalPath,externalPath);
		transaction.add(R.id.frame, mCopyFileFragment, "file");
		mCopySDFragment = new CopySDFragment(internalPath,externalPath);
		transaction.add(R.id.frame, mCopySDFragment, "sd");
		transaction.commit();
	}


	/**
	 * 隐藏所有的Fragment
	 */
	private void HideFragment() {
		// A fragment may be null, for example when a tag lookup after recreation finds nothing, so
		// each hide is guarded.
		if (mCopySDFragment != null)
			transaction.hide(mCopySDFragment);
		if (mCopyFileFragment != null)
			transaction.hide(mCopyFileFragment);
	}

	public CopyFileFragment getCopyFileFragment() {
		return mCopyFileFragment;
	}

	public CopySDFragment getCopySDFragment() {
		return mCopySDFragment;
	}

	public CopyFileChooseFragment getCopyFileChooseFragment() {
		return mCopyFileChooseFragment;
	}

	public TextView getTextView() {
		return tv_path;
	}

	public Button getBtnEdit() {
		return btn_edit;
	}

	/**
	 * Only btn_back registers this listener here, and any other id falls through to default.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Every finish of this activity starts AppActivity, including the early finish() when a
		// path extra is missing; a destroy for a configuration change does not.
		if (isFinishing()) {
			Intent intent = new Intent(FileManagementActivity.this, AppActivity.class);                    
			startActivity(intent);
		}
	}
	
	/**
	 * The back key is consumed, returning true, and finishes the activity; every other key goes to
	 * the superclass.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}
}

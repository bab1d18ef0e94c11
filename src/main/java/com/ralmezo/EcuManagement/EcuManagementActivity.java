/*
 * Browses the ECU data folder passed in the dispDir extra: each screen lists the subfolders found
 * on disk, followed by the files DatabaseManager records for that folder with their use time and
 * file state. showFolder fills items and paths together, so a row's index finds its target folder
 * in onItemClick. Finishing the screen, by the back button or the back key, makes onDestroy start
 * AppActivity.
 */
package com.ralmezo.EcuManagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmezo.PS90HD.AppActivity;
import com.ralmezo.PS90HD.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one folder under dispDir: its subfolders from the file system, then the files the
 * flashfile table records for it. Without the dispDir extra the screen finishes.
 */
public class EcuManagementActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageButton btn_back;
	private TextView tv_title;
	private ListView lv_dir;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Row texts shown by mAdapter; always the same length as paths.
	 */
	private List<String> items = new ArrayList<String>();
	// Folder each row enters; null for a file row
	private List<String> paths = new ArrayList<String>();
	private DatabaseManager mDbManager;
	/**
	 * Root of browsing; showFolder adds no return row here, so the user cannot go above it.
	 */
	private String dispDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecumanagement);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_dir = (ListView) findViewById(R.id.lv_dir);
		btn_back.setOnClickListener(this);
		lv_dir.setOnItemClickListener(this);
		mAdapter = new ArrayAdapter<String>(this, R.layout.item_dir_list, R.id.title, items);
		lv_dir.setAdapter(mAdapter);
		mDbManager = new DatabaseManager(this);

		dispDir = getIntent().getStringExtra("dispDir");
		if (dispDir == null) {
			finish();
		} else {
			showFolder(dispDir);
		}
	}

	private void showFolder(String path) {
		File dir = new File(path);
		tv_title.setText(dir.getPath());
		items.clear();
		paths.clear();
		// Both sides go through File, so a trailing slash in the extra still matches: /d/ and /d
		// compare equal.
		if (!dir.getPath().equals(new File(dispDir).getPath())) {
			items.add(getString(R.string.returntoupper));
			paths.add(dir.getParent());
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					items.add(file.getName());
					paths.add(file.getPath());
				}
			}
		}
		// Rows come from the table, not the disk, ordered by number descending; a file on disk
		// without a row is not listed.
		for (FlashFile flashFile : mDbManager.findFlashFileByPath(dir.getPath())) {
			// A row for a.bin with usetime 3 and filestate 1 reads a.bin, four spaces, the usetime
			// label and 3, four spaces, the filestate label and 1.
			items.add(flashFile.getFilename() + "    " + getString(R.string.usetime) + flashFile.getUsetime()
					+ "    " + getString(R.string.filestate) + flashFile.getFilestate());
			paths.add(null);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// File rows hold null, so tapping them does nothing.
		if (paths.get(position) != null)
			showFolder(paths.get(position));
	}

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
		// A destroy for a configuration change does not go back to AppActivity.
		if (isFinishing()) {
			Intent intent = new Intent(EcuManagementActivity.this, AppActivity.class);
			startActivity(intent);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true for the back key consumes it, so the default back handling does not
			// also run.
			finish();
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}
}

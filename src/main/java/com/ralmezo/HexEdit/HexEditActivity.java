/*
 * Opens a file passed by a VIEW intent, refuses it if missing, not a regular file or over 5 MiB,
 * and shows its bytes as rows of hex cells through HexEditAdapter, one page window at a time.
 * FileUtils holds the bytes, the window start address (getAddr), search and goto state, and the
 * unsaved flag. Search, previous/next, goto and edge scrolling all fetch a new row list from
 * FileUtils and pass it to mAdapter.reloadData with the new start address. Flags then tell
 * MyListLayoutChange to paint highlights once the rebuilt rows are laid out. Cell edits flow back
 * into the FileUtils page buffer, and save writes a copy under a typed name.
 */
package com.ralmezo.HexEdit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmezo.PS90HD.R;

import java.io.File;
import java.util.List;

public class HexEditActivity extends Activity implements View.OnClickListener {

	// 控件
	private Button mBtnSearch, mBtnPrevious, mBtnNext, mBtnGoto, mBtnSave;
	private ListView mListView;
	private LinearLayout mLLChildTitle;
	// 进入条件
	private String filepath = null;
	// 标识
	private String gotoAddrStr = null;
	/**
	 * One-shot flags read by the layout listener: isFocus asks for a search hit to be highlighted
	 * and isGotoAddr for a jump target. isShowSearch records that a hit is currently highlighted.
	 */
	private boolean isFocus = false, isShowSearch = false, isGotoAddr = false;
	// List数据
	private List<DataArray> datas;

	private HexEditAdapter mAdapter;
	/**
	 * Refreshed from the adapter on each back key press, because the adapter makes a new
	 * KeyboardUtil every time a cell gains focus.
	 */
	private KeyboardUtil keyboardUtil;
	/**
	 * Owns the file content and all page, search and goto state. It is created once in onCreate,
	 * after the path checks pass.
	 */
	private FileUtils fileUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hex_edit);
		// 获取打开文件的文件路径
		Intent intent = getIntent();
		// Only ACTION_VIEW intents supply a path. Any other launch leaves filepath null, and the
		// activity closes. Uri.decode turns escapes such as %20 back into characters.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			filepath = Uri.decode(uri.getEncodedPath());
		}
		if (filepath == null) {
			finish();
			return;
		} else {
			File file = new File(filepath);
			if (!file.exists() || !file.isFile()) {
				finish();
				return;
			}
			// The limit is 1024*1024*5 = 5,242,880 bytes. A file of exactly that size is still
			// opened.
			if (file.length() > 1024 * 1024 * 5) {
				Toast.makeText(this, R.string.exceed_size, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		fileUtils = new FileUtils(filepath);
		// This list becomes the adapter's own list. Later reloadData calls clear and refill this
		// same object rather than replace it.
		datas = fileUtils.getDatasByPage(fileUtils.getCurrentPageIndex(), 1);
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//点击返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the hex keyboard if it is showing and consumes the key, so a
			// second press is needed to leave.
			keyboardUtil = mAdapter.getKeyboardUtil();
			if (keyboardUtil != null && keyboardUtil.isShowing()) {
				keyboardUtil.hideKeyboard();
				return true;
			}
			// With unsaved edits the key is consumed and the dialog decides. Confirm finishes
			// without saving, and cancel keeps the editor open.
			if(fileUtils.isNotSave()){
				AlertDialog.Builder builder = new AlertDialog.Builder(HexEditActivity.this);
				builder.setMessage(R.string.not_save);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
								dialog.cancel();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
				// 等待用户确认后再退出
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化对象
	 */
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(filepath);
		// 顶栏标题
		mLLChildTitle = (LinearLayout) findViewById(R.id.ll_child_title);
		mLLChildTitle.setPadding(0, 0, 0, 0);
		mLLChildTitle.setBackgroundColor(Color.WHITE);

		// Child 0 of the header is the address column and is left alone. Each later child is
		// labelled with its column number in hex: 0, 1, ... A, B.
		int count = mLLChildTitle.getChildCount() - 1;
		for (int i = 0; i < count; i++) {
			((TextView) mLLChildTitle.getChildAt(i + 1)).setTextColor(Color.GRAY);
			((TextView) mLLChildTitle.getChildAt(i + 1)).setText(String.format("%X", i));
		}

		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new HexEditAdapter(this, datas, fileUtils.getAddr());
		mAdapter.setListTextViewChangeListener(new MyListTextChangeListener());
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new MyOnScrollListener());
		mListView.addOnLayoutChangeListener(new MyListLayoutChange());
		mListView.setFocusable(true);
		mListView.setFocusableInTouchMode(true);
		// Any touch on the list clears a search highlight that is showing. Returning false lets
		// the list still scroll and handle the touch.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isShowSearch){
					delSearchHistory(fileUtils.getLastSearchIndex(),fileUtils.getLastSearchData());
				}
				return false;
			}
		});

		mBtnSearch = (Button) findViewById(R.id.btn_search);
		mBtnPrevious = (Button) findViewById(R.id.btn_previous);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnGoto = (Button) findViewById(R.id.btn_goto);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mBtnSearch.setOnClickListener(this);
		mBtnPrevious.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnGoto.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
	}


	/**
	 * delSearchHistory(消除搜索历史) index当前索引 data当前数据
	 */
	public void delSearchHistory(int index,byte[] data) {
		// Removes the gray from each cell of a match. fr is the match's column, j runs over
		// fr..fr+count-1, j / ROW_BYTE_SIZE picks a visible row child, and j % ROW_BYTE_SIZE + 1
		// picks the cell, skipping the address label. With a ROW_BYTE_SIZE of 16, index 0x1E and 4
		// bytes: fr = 14, so cells 15 and 16 of row 0 and then cells 1 and 2 of row 1. Rows count
		// from the first visible child, the same way MyListLayoutChange painted them.
		int count, fr, fc;
		LinearLayout renderLayout;

		int rowCount = mListView.getChildCount();
		if (rowCount > 0) {
			if (data != null) {
				count = data.length;
				fr = index % FileUtils.ROW_BYTE_SIZE;
				for (int j = fr; j < fr + count; j++) {
					fc = j / FileUtils.ROW_BYTE_SIZE;
					renderLayout = (LinearLayout) (mListView.getChildAt(fc));
					renderLayout.getChildAt(j % FileUtils.ROW_BYTE_SIZE + 1).setBackgroundColor(Color.TRANSPARENT);
				}
				isShowSearch = false;
			}
		}
	}
	
	/**
	 * 清除搜索历史
	 */
	public void clearBack() {
		// Makes every byte cell of every visible row transparent, skipping child 0, the address
		// label.
		int rowCount;
		LinearLayout renderLayout;

		rowCount = mListView.getChildCount();
		for (int i = 0; i < rowCount; i++) {
			renderLayout = (LinearLayout) (mListView.getChildAt(i));
			for (int j = 1; j < renderLayout.getChildCount(); j++) {
				renderLayout.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索
		case R.id.btn_search:
			search();
			break;
		// 向首搜索
		case R.id.btn_previous:
			// With no earlier search there is nothing to repeat, so the search dialog opens
			// instead.
			byte[] searchContent = fileUtils.getLastSearchData();
			if (searchContent == null) {
				search();
			} else {
				List<DataArray> datas = fileUtils.searchPrev();
				if (datas != null) {
					// The old highlight is cleared before the reload. isFocus makes the layout
					// listener highlight the new hit once the rows are rebuilt.
					delSearchHistory(fileUtils.getOldSearchIndex(),fileUtils.getOldSearchData());
					isFocus = true;
					mAdapter.reloadData(datas, fileUtils.getAddr());
					// Row 0 is put at the top, so the layout listener's row offsets, which count
					// from the first child view, fall on the right rows.
					mListView.setSelection(0);
				} else {
					Toast.makeText(this, R.string.not_found, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// 向尾搜索
		case R.id.btn_next:
			byte[] searchContent2 = fileUtils.getLastSearchData();
			if (searchContent2 == null) {
				search();
			} else {
				List<DataArray> datas = fileUtils.searchNext();
				if (datas != null) {
					delSearchHistory(fileUtils.getOldSearchIndex(),fileUtils.getOldSearchData());
					isFocus = true;
					mAdapter.reloadData(datas, fileUtils.getAddr());
					mListView.setSelection(0);
				} else {
					Toast.makeText(this, R.string.not_found, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// 跳转
		case R.id.btn_goto:
			gotoAddr();
			break;
		// 保存
		case R.id.btn_save:
			saveFile();
			break;
		default:
			break;
		}
	}

	private void saveFile(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.save);
		File file = new File(filepath);
		// The dialog starts with the current file name, so confirming unchanged writes over the
		// opened file.
		builder.setEditContent(file.getName());
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditText mEditText = (EditText) ((CustomDialog) dialog).findViewById(R.id.et_content);
				String fileName = mEditText.getText().toString();
				// Saves under the typed name in the same directory as the opened file, then closes
				// the editor. If the save fails the dialog stays open, so another name can be tried.
				String filePath = file.getParent()+File.separatorChar+fileName;
				if (!fileUtils.save(filePath)) {
					return;
				}
				dialog.dismiss();
				// This still reads the dialog's EditText after dismiss to take its window token
				// for hiding the soft keyboard.
				closeInputKey(dialog);
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				closeInputKey(dialog);
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	public void gotoAddr() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.jump);
		builder.setMessage(R.string.jump_prompt);
		// Only hex digits and x/X can be typed, which allows a "0x" prefix but no sign.
		builder.setEditDigits("0123456789ABCDEFabcdefxX");
		// The last address entered is offered again.
		if (gotoAddrStr != null) {
			builder.setEditContent(gotoAddrStr);
		}
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//隐藏之前的搜索
				delSearchHistory(fileUtils.getLastSearchIndex(),fileUtils.getLastSearchData());
				EditText editText = (EditText) ((CustomDialog) dialog).findViewById(R.id.et_content);
				gotoAddrStr = editText.getText().toString();
				// The dialog closes only when the text parses. On a format error a toast shows and
				// the dialog stays open.
				if (gotoFileAddr(gotoAddrStr)) {
					closeInputKey(dialog);
					dialog.cancel();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				closeInputKey(dialog);
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * goto指定位置
	 */
	private boolean gotoFileAddr(String addrStr) {
		// "0x1F" and "31" both give 31. Text with x elsewhere, such as "1x", falls to decimal
		// parsing and fails. So do empty text and values above Integer.MAX_VALUE, which are all
		// reported as format errors.
		int addr = 0;
		if (addrStr.startsWith("0x") || addrStr.startsWith("0X")) {
			// 16进制地址
			try {
				addr = Integer.parseInt(addrStr.substring(2), 16);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.format_err, Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			// 10进制地址
			try {
				addr = Integer.parseInt(addrStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.format_err, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		// Addresses at or past the file length are pulled back to the last byte.
		if (addr >= fileUtils.getFileMaxLength()) {
			// For a file of 100 bytes, an input of 250 becomes 99.
			addr = fileUtils.getFileMaxLength() - 1;
		}
		// The address is kept for the layout listener, which colours its column in the first
		// visible row once the reload has been laid out.
		fileUtils.setLastGotoAddr(addr);
		isGotoAddr = true;
		List<DataArray> datas = fileUtils.getDatasByAddr(addr);
		mAdapter.reloadData(datas, fileUtils.getAddr());
		mListView.setSelection(0);
		return true;
	}

	/**
	 * 搜索
	 */
	public void search() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.search);
		builder.setMessage(R.string.search_prompt);
		// The field starts with the previous search text.
		builder.setEditContent(fileUtils.getSearchToString());
		builder.setEditDigits("0123456789ABCDEFabcdef");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditText editText = (EditText) ((CustomDialog) dialog).findViewById(R.id.et_content);
				String searchContent = editText.getText().toString().trim();
				// Each two hex digits make one byte, and an odd last digit is dropped: "ABC"
				// searches for the single byte 0xAB. Empty or one-digit input returns early,
				// leaving the dialog open.
				int count = searchContent.length() / 2;
				if(count==0){
					return;
				}
				byte[] searchBuff = new byte[count];
				for (int i = 0; i < count; i++) {
					// Two hex digits give 0..255, and the cast wraps values over 127: "FF" becomes
					// -1.
					byte data = (byte) Integer.parseInt(searchContent.substring(i * 2, i * 2 + 2), 16);
					searchBuff[i] = data;
				}
				showSearchLocation(searchBuff, count);
				closeInputKey(dialog);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				closeInputKey(dialog);
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	private void showSearchLocation(byte[] searchBuff, int count) {
		// The second argument is 0. A result of -1 means no match, and only a toast is shown.
		int index = fileUtils.searchIndexByArray(searchBuff, 0);
		if (index == -1) {
			Toast.makeText(this, R.string.not_found, Toast.LENGTH_SHORT).show();
		} else {
			// Clears the previous match's highlight, using its old index and data, before the view
			// is rebuilt.
			delSearchHistory(fileUtils.getOldSearchIndex(),fileUtils.getOldSearchData());
			// With a ROW_BYTE_SIZE of 16, a match at 0x25 is in row 2.
			int rowIndex = index / FileUtils.ROW_BYTE_SIZE;
			List<DataArray> datas = fileUtils.getDatasByRow(rowIndex);
			isFocus = true;
			mAdapter.reloadData(datas, fileUtils.getAddr());
			mListView.setSelection(0);
		}
	}

	/**
	 * 关闭输入框
	 */
	private void closeInputKey(DialogInterface dialog) {
		// Hides the system soft keyboard that the dialog's text field may have opened.
		EditText edit = (EditText) ((CustomDialog) dialog).findViewById(R.id.et_content);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	// 布局完成后高亮搜索结果或跳转位置
	class MyListLayoutChange implements View.OnLayoutChangeListener {
		/**
		 * Runs after every layout pass. Each flag is cleared before it is used, so a request
		 * paints only once, after the reload that set it.
		 */
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,int oldTop, int oldRight, int oldBottom) {
			if (isFocus) {
				isFocus = false;
				int	rowCount = mListView.getChildCount();
				if (rowCount > 0) {
					// The match position comes from getSearchCell. It uses the same row and column
					// arithmetic as delSearchHistory, so that method clears exactly these cells.
					int index = fileUtils.getSearchCell();
					int fr = index % FileUtils.ROW_BYTE_SIZE;
					int count = fileUtils.getLastSearchData().length;
					for (int j = fr; j < fr + count; j++) {
						int fc = j / FileUtils.ROW_BYTE_SIZE;
						LinearLayout renderLayout = (LinearLayout) mListView.getChildAt(fc);
						View cell = renderLayout.getChildAt(j % FileUtils.ROW_BYTE_SIZE + 1);
						cell.setBackgroundColor(Color.GRAY);
					}
					isShowSearch = true;
				}
			}
			if (isGotoAddr) {
				isGotoAddr = false;
				int rowCount = mListView.getChildCount();
				if (rowCount > 0) {
					LinearLayout renderLayout = (LinearLayout) mListView.getChildAt(0);
					// With a ROW_BYTE_SIZE of 16, goto 0x25 colours column 5, which is child 6.
					// requestFocus can fire the adapter's focus listener, which opens the hex
					// keyboard on that cell.
					int pos = fileUtils.getLastGotoAddr() % FileUtils.ROW_BYTE_SIZE;
					TextView tv = (TextView) renderLayout.getChildAt(pos+1);
					tv.setBackgroundColor(Color.GRAY);
					tv.requestFocus();
				}
			}

		}
	}

	class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				int pageIndex;
				View lastView, firstView;
				lastView = view.getChildAt(view.getChildCount() - 1);
				firstView = view.getChildAt(0);
				// A last row flush with the list bottom loads the next page and shows its top. Row
				// edges are in the list's own coordinates, so they are compared with 0 and its height.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && lastView.getBottom() == mListView.getHeight()) {
					if (!fileUtils.isLastPage()) {
						// The page after the one the window starts in: a window at 0x10 goes on at 0xF0.
						pageIndex = fileUtils.getAddr() / FileUtils.PAGE_BYTE_SIZE + 1;
						List<DataArray> tempData = fileUtils.getDatasByPage(pageIndex, 1);
						mAdapter.reloadData(tempData, fileUtils.getAddr());
						mListView.setSelection(0);
					}
				} else if (view.getFirstVisiblePosition() == 0 && firstView != null && firstView.getTop() == 0) {
					pageIndex = fileUtils.getCurrentPageIndex();
					if (pageIndex == 0){
						return;
					}
					pageIndex--;
					List<DataArray> tempData = fileUtils.getDatasByPage(pageIndex, 1);
					mAdapter.reloadData(tempData, fileUtils.getAddr());
					// The last row is selected, so the user carries on upward from the end of the
					// earlier page.
					mListView.setSelection(mAdapter.getCount() - 1);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	}

	class MyListTextChangeListener implements HexEditAdapter.OnListTextViewChangeListener {

		@Override
		public void onListTextViewChangeListener(int rowIndex, int position, CharSequence s) {
			// s is parsed as hex. If rowIndex is the row's list position, location is the offset
			// from the window start: row 3, cell 4 with a ROW_BYTE_SIZE of 16 gives 52.
			byte data = (byte) Integer.parseInt(s.toString(), 16);
			int location = rowIndex * FileUtils.ROW_BYTE_SIZE + position;
			fileUtils.setCurrentPageBuffer(location, data);
		}

		@Override
		public void onTextViewFocusChange(boolean hasFocus) {
			// Gaining focus on any cell clears a search highlight that is showing. Losing focus
			// does nothing here.
			if(hasFocus){
				delSearchHistory(fileUtils.getLastSearchIndex(),fileUtils.getLastSearchData());
			}
			
		}

	}

}

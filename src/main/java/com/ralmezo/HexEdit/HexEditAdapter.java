/*
 * Supplies the hex list's row views. Each DataArray in datas is one row, shown as an address label
 * in child 0 and up to ROW_BYTE_SIZE two-digit hex cells after it. addr and rowIndex record where
 * the loaded window starts, so labels show file offsets rather than list positions. Focusing a
 * cell opens a KeyboardUtil for that row and cell, passes it the activity's change listener, and
 * reports the focus change to that listener.
 */
package com.ralmezo.HexEdit;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmezo.PS90HD.R;

import java.util.List;

public class HexEditAdapter extends BaseAdapter {

	private Context mContext;
	// 行数据
	private List<DataArray> datas;
	// 起始行
	private int rowIndex ,addr;
	// 键盘
	private KeyboardUtil keyboardUtil;
	// 布局
	private AbsListView.LayoutParams params;

	private OnListTextViewChangeListener mListTextViewChangeListener;

	@SuppressWarnings("deprecation")
	public HexEditAdapter(Context c, List<DataArray> datas, int addr) {
		this.mContext = c;
		this.datas = datas;
		this.addr = addr;
		// With a ROW_BYTE_SIZE of 16, addr 0x45 gives rowIndex 4, so the first label reads
		// 00000040h.
		this.rowIndex = addr / FileUtils.ROW_BYTE_SIZE;
		int height = (int) c.getResources().getDimension(R.dimen.hex_edit_row_height);
		// Each inflated row gets this fixed height from a dimension resource and fills the list
		// width.
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int rowCount, count;
		String rowNumberStr;
		DataArray rowData;
		
		if (convertView == null) {
			// HexEditItem
			convertView = View.inflate(mContext, R.layout.hex_edit_item, null);
			convertView.setLayoutParams(params);
		}
		count = ((LinearLayout) convertView).getChildCount();
		rowCount = FileUtils.ROW_BYTE_SIZE;
		// rowData:行数据
		rowData = datas.get(position);
		// 行号位置
		rowNumberStr = String.format("%08Xh:", (rowIndex + position) * FileUtils.ROW_BYTE_SIZE);
		TextView tvRowNum = (TextView) ((LinearLayout) convertView).getChildAt(0);
		tvRowNum.setText(rowNumberStr);
		for (int i = 0; i < count && i < rowCount; i++) {
			TextView tv = (TextView) ((LinearLayout) convertView).getChildAt(i + 1);
			// A short last row hides its unused cells rather than removing them, so the columns
			// stay aligned.
			if (i < rowData.size()) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(String.format("%02X", rowData.get(i)));
				// TYPE_NULL keeps the system input method off the cell, leaving input to the
				// custom KeyboardUtil.
				tv.setInputType(InputType.TYPE_NULL);
				tv.setFocusableInTouchMode(true);
				// Recycled row views get fresh listeners on each bind, so they carry this row's
				// position rather than one from a previous use.
				tv.setOnFocusChangeListener(new MyFocusChangeListener(position,i));
				tv.setOnTouchListener(new MyTvTouchListener(position,i,tv));
			} else {
				tv.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	public void setListTextViewChangeListener(OnListTextViewChangeListener mListTextViewChangeListener) {
		this.mListTextViewChangeListener = mListTextViewChangeListener;
	}

	public KeyboardUtil getKeyboardUtil() {
		return keyboardUtil;
	}

	public List<DataArray> getDatas() {
		return datas;
	}

	/**
	 * Appends without changing addr, so the new rows are labelled on from the current rowIndex.
	 */
	public void addData(List<DataArray> dataArrays) {
		datas.addAll(dataArrays);
		notifyDataSetChanged();
	}
	
	/**
	 * datas is cleared before refilling, so dataArrays must be a different list object, or the
	 * adapter would end up empty.
	 */
	public void reloadData(List<DataArray> dataArrays,int addr){
		datas.clear();
		this.addr = addr;
		this.rowIndex = addr/FileUtils.ROW_BYTE_SIZE;
		datas.addAll(dataArrays);
		notifyDataSetChanged();
	}

	class MyFocusChangeListener implements View.OnFocusChangeListener {
		private int position, index;

		public MyFocusChangeListener(int position, int index) {
			this.position = position;
			this.index = index;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			TextView tv = (TextView) v;
			if (!hasFocus) {
				v.setBackgroundColor(Color.TRANSPARENT);
			} else {
				DataArray data = datas.get(position);
				// The cell's shown value is written back into the row data before the keyboard
				// opens.
				data.set(index, (byte)Integer.parseInt(tv.getText().toString(), 16));
				// A new keyboard is made on each focus, and getKeyboardUtil returns the latest
				// one.
				keyboardUtil = new KeyboardUtil(mContext, tv, position, index);
				keyboardUtil.setEditChange(mListTextViewChangeListener);
				keyboardUtil.showKeyboard();
				v.setBackgroundColor(Color.GRAY);
			}
			if (mListTextViewChangeListener != null) {
				mListTextViewChangeListener.onTextViewFocusChange(hasFocus);
			}
		}
	}

	class MyTvTouchListener implements View.OnTouchListener {

		private int position, index;
		private TextView tv;

		public MyTvTouchListener(int position, int index, TextView tv) {
			this.position = position;
			this.index = index;
			this.tv = tv;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Returning false leaves the touch to the cell's default handling, so a tap still
			// focuses it.
			return false;
		}
	}

	/**
	 * Callbacks to the activity: the new hex text of a cell, and focus gained or lost on any cell.
	 */
	public interface OnListTextViewChangeListener {

		public void onListTextViewChangeListener(int position, int index, CharSequence s);
		
		public void onTextViewFocusChange(boolean hasFocus);
	}
}

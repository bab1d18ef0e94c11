package com.ralmezo.FileManagement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmezo.PS90HD.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a file list: "/b2" is the row back to the parent folder. items and paths are the
 * fragment's own lists, so the fragment calls notifyDataSetChanged after changing them.
 */
@SuppressLint("InflateParams")
public class SeltectFileAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> items;
	private List<String> paths;
	/**
	 * One state per row; initSelectedPosition sizes it to the row count.
	 */
	private List<Boolean> selected = new ArrayList<Boolean>();
	/**
	 * Rows of the folders entered, last one on top.
	 */
	private List<Integer> oldPositions = new ArrayList<Integer>();

	public SeltectFileAdapter(Context context, List<String> items, List<String> paths) {
		mInflater = LayoutInflater.from(context);
		this.items = items;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void initSelectedPosition(int count) {
		selected.clear();
		for (int i = 0; i < count; i++) {
			selected.add(false);
		}
	}

	public void setSelectFalse() {
		for (int i = 0; i < selected.size(); i++) {
			selected.set(i, false);
		}
	}

	public boolean getSelectedState(int position) {
		return selected.get(position);
	}

	public void setSelectedPosition(int position, boolean state) {
		selected.set(position, state);
	}

	public void setOldPosition(int position) {
		oldPositions.add(position);
	}

	/**
	 * The row remembered last, 0 when none is.
	 */
	public int showOldPosition() {
		if (oldPositions.size() == 0)
			return 0;
		return oldPositions.get(oldPositions.size() - 1);
	}

	/**
	 * Forgets the row remembered last.
	 */
	public void removeOldPosition(int position) {
		if (oldPositions.size() > 0)
			oldPositions.remove(oldPositions.size() - 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.file_list_item, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_fold_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_file_detail_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String item = items.get(position);
		if (item.equals("/b2")) {
			holder.iv_icon.setImageResource(R.drawable.back);
			holder.tv_name.setText(R.string.returntoupper);
		} else {
			if (new File(paths.get(position)).isDirectory()) {
				holder.iv_icon.setImageResource(R.drawable.bg_folder);
			} else {
				holder.iv_icon.setImageResource(R.drawable.bg_file);
			}
			holder.tv_name.setText(item);
		}
		// A recycled row may be highlighted from before, so both states are set.
		if (selected.get(position)) {
			convertView.setBackgroundResource(R.color.gray);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_name;
	}
}

/*
 * Renders the shared notice list as rows, each with an icon, title, time, a fixed content summary
 * and a checkbox. getView recycles row views through a holder kept in the view's tag. Each call
 * resets every styled property, so a recycled row never keeps another notice's look. The activity
 * toggles isCheckhide to switch checkbox visibility between browsing and edit mode.
 */
package com.ralmezo.Notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmezo.PS90HD.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class NoticeAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * True hides every checkbox; false shows them with each notice's check state.
	 */
	private boolean isCheckhide = true;
	private ArrayList<Notice> mData;
	private Notice mItem;

	/**
	 * Keeps the given list itself, so changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	public NoticeAdapter(Context mContext, ArrayList<Notice> mData) {
		this.mData = mData;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public boolean isCheckhide() {
		return isCheckhide;
	}

	public void setCheckhide(boolean isCheckhide) {
		this.isCheckhide = isCheckhide;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when earlier items are deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder mNoticeViewHolder;
		// A new row looks up its child views once and caches them in the tag; recycled rows reuse
		// that holder.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.notice_listview_item, null);
			mNoticeViewHolder = new NoticeViewHolder();

			mNoticeViewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.notice_listview_item_image);

			mNoticeViewHolder.mTv_title = (TextView) convertView
					.findViewById(R.id.notice_listview_item_title_textview);

			mNoticeViewHolder.mTv_time = (TextView) convertView
					.findViewById(R.id.notice_listview_item_time_textview);

			mNoticeViewHolder.mTv_content = (TextView) convertView
					.findViewById(R.id.notice_listview_item_content_textview);

			mNoticeViewHolder.check = (CheckBox) convertView
					.findViewById(R.id.notice_listview_item_checkbox);

			convertView.setTag(mNoticeViewHolder);
		} else {
			mNoticeViewHolder = (NoticeViewHolder) convertView.getTag();
		}
		mItem = mData.get(position);
		// Flag 0 gets the unread icon and bold text. Both branches set all four properties because
		// the view may be recycled from a row in the other state.
		if (mItem.getIsRead() == 0) {
			mNoticeViewHolder.iv_icon
					.setBackgroundResource(R.drawable.bg_notice_unread);
			mNoticeViewHolder.mTv_title.getPaint().setFakeBoldText(true);
			mNoticeViewHolder.mTv_time.getPaint().setFakeBoldText(true);
			mNoticeViewHolder.mTv_content.getPaint().setFakeBoldText(true);
		} else {
			mNoticeViewHolder.iv_icon
					.setBackgroundResource(R.drawable.bg_notice_read);
			mNoticeViewHolder.mTv_title.getPaint().setFakeBoldText(false);
			mNoticeViewHolder.mTv_time.getPaint().setFakeBoldText(false);
			mNoticeViewHolder.mTv_content.getPaint().setFakeBoldText(false);
		}

		mNoticeViewHolder.mTv_title.setText(mItem.getTitle());

		mNoticeViewHolder.mTv_time.setText(mItem.getTime());

		// The row shows a fixed summary string rather than the notice content: one for TEXT and
		// another for every other type.
		if (mItem.getType().equals("TEXT")) {
			mNoticeViewHolder.mTv_content.setText(R.string.receivetextmsg);
		} else {
			mNoticeViewHolder.mTv_content.setText(R.string.receivepushmsg);
		}

		// The checkbox state is set only while it is visible, and it is set again on each redraw
		// in edit mode.
		if (isCheckhide) {
			mNoticeViewHolder.check.setVisibility(View.GONE);
		} else {
			mNoticeViewHolder.check.setVisibility(View.VISIBLE);
			mNoticeViewHolder.check.setChecked(mItem.isCheck());
		}
		return convertView;
	}

	class NoticeViewHolder {
		public ImageView iv_icon;
		public TextView mTv_title;
		public TextView mTv_time;
		public TextView mTv_content;
		public CheckBox check;
	}
}

package com.ralmezo.rec;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmezo.Notification.NoticeActivity;
import com.ralmezo.PS90HD.R;

/**
 * A transparent layer over the whole screen holding a small bar of three icons (notification,
 * video, snapshot) docked at the left (anchor 0) or right (anchor 1) edge. Touches outside the
 * bar go through to the views below. A long press on the bar moves it to the other edge and keeps
 * that anchor in the "RecBar" preferences; a tap on the enabled notification icon opens the notices.
 */
public class RecBar extends FrameLayout {
	private LinearLayout bar;
	private ImageView notification;
	private ImageView video;
	private ImageView snapshot;
	private boolean isNotificationEnable = false;
	private int anchor = 1;

	public RecBar(Context context) {
		super(context);
		bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.VERTICAL);
		notification = addIcon(R.drawable.notification_disable);
		// Stays enabled, so that it takes taps and long presses; onClick checks isNotificationEnable.
		notification.setEnabled(true);
		video = addIcon(R.drawable.video_disable);
		snapshot = addIcon(R.drawable.snapshot_disable);
		addView(bar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		OnLongClickListener moveListener = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setAnchor(anchor == 0 ? 1 : 0);
				getContext().getSharedPreferences("RecBar", Context.MODE_PRIVATE)
						.edit().putInt("Anchor", anchor).commit();
				return true;
			}
		};
		bar.setOnLongClickListener(moveListener);
		notification.setOnLongClickListener(moveListener);
		notification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNotificationEnable)
					getContext().startActivity(new Intent(getContext(), NoticeActivity.class));
			}
		});
	}

	private ImageView addIcon(int resId) {
		ImageView icon = new ImageView(getContext());
		icon.setImageResource(resId);
		icon.setEnabled(false);
		bar.addView(icon);
		return icon;
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bar.getLayoutParams();
		lp.gravity = (anchor == 0 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
		bar.setLayoutParams(lp);
	}

	public void enableNotification(boolean isEnable) {
		isNotificationEnable = isEnable;
		notification.setImageResource(isEnable ? R.drawable.notification : R.drawable.notification_disable);
	}

	public void enableVideo(boolean isEnable) {
		video.setImageResource(isEnable ? R.drawable.video : R.drawable.video_disable);
		video.setEnabled(isEnable);
	}

	public void enableSnapshot(boolean isEnable) {
		snapshot.setImageResource(isEnable ? R.drawable.snapshot : R.drawable.snapshot_disable);
		snapshot.setEnabled(isEnable);
	}
}

package com.ralmezo.rec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralmezo.Notification.NoticeActivity;
import com.ralmezo.PS90HD.AppActivity;
import com.ralmezo.PS90HD.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecBarTest {
	@Test
	public void longPressMovesBarAndNotificationTapOpensNotices() {
		ActivityController<AppActivity> c = TestApp.start();
		AppActivity a = c.get();
		RecBar rec = (RecBar) ((ViewGroup) a.getGLSurfaceView().getParent()).getChildAt(1);
		ViewGroup bar = (ViewGroup) rec.getChildAt(0);
		View notification = bar.getChildAt(0);
		assertFalse(rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		for (int anchor : new int[] { 0, 1 }) {
			(anchor == 0 ? bar : notification).performLongClick();
			assertEquals(anchor == 0 ? Gravity.LEFT : Gravity.RIGHT,
					((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
			assertEquals(anchor, a.getSharedPreferences("RecBar", Context.MODE_PRIVATE).getInt("Anchor", -1));
		}
		notification.performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		AppActivity.enableRecBarNotification(true);
		notification.performClick();
		assertEquals(NoticeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		c.destroy();
	}
}

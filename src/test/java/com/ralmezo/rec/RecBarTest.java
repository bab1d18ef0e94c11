/*
 * Checks RecBar's touch handling on a started AppActivity: a long press on any of the bar's three
 * icons moves the bar to the other edge and stores the new anchor under RecBar/Anchor, and a tap
 * on the notification icon opens NoticeActivity only once the engine has enabled it. press sends a
 * down and an up event through the activity's window, so the event reaches the icon as a finger's
 * would.
 */
package com.ralmezo.rec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralmezo.Notification.NoticeActivity;
import com.ralmezo.PS90HD.AppActivity;
import com.ralmezo.PS90HD.TestApp;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecBarTest {
	/** A finger on v's centre, through the activity's window, held past the long-press timeout if asked. */
	static void press(AppActivity a, View v, boolean longPress) {
		// Window coordinates are used because the events go to the activity's window rather than
		// straight to v.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (longPress)
			shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		// Reusing t as the down time keeps both events in one gesture.
		a.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressMovesBarAndNotificationTapOpensNotices() {
		ActivityController<AppActivity> c = TestApp.start();
		AppActivity a = c.get();
		RecBar rec = (RecBar) ((ViewGroup) a.getGLSurfaceView().getParent()).getChildAt(1);
		ViewGroup bar = (ViewGroup) rec.getChildAt(0);
		View notification = bar.getChildAt(0);
		// A touch at 1,1 that misses the icons is not consumed by RecBar.
		assertFalse(rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		// Notification, video, snapshot: each long press moves the bar to the other edge.
		for (int i = 0; i < 3; i++) {
			// The first long press gives anchor 0 and LEFT and each later one flips it: i = 0, 1,
			// 2 gives 0, 1, 0.
			int anchor = i % 2 == 0 ? 0 : 1;
			press(a, bar.getChildAt(i), true);
			assertEquals(anchor == 0 ? Gravity.LEFT : Gravity.RIGHT,
					((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
			assertEquals(anchor, a.getSharedPreferences("RecBar", Context.MODE_PRIVATE).getInt("Anchor", -1));
		}
		// The notification icon is not enabled yet, so a tap starts nothing until
		// enableRecBarNotification(true).
		press(a, notification, false);
		assertNull(shadowOf(a).getNextStartedActivity());
		AppActivity.enableRecBarNotification(true);
		press(a, notification, false);
		assertEquals(NoticeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		c.destroy();
	}
}

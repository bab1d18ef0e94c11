/*
 * Checks under Robolectric that starting AppActivity through TestApp puts a RecBar on top of the
 * frame holding the GL surface view, with its bar at the left edge when the stored anchor is 0,
 * and that it starts NotificationService and binds it through exactly one connection.
 */
package com.ralmezo.PS90HD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralmezo.Notification.NotificationService;
import com.ralmezo.rec.RecBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {
    @Test
    public void startsWithRecBarAtStoredAnchorAndBindsNotificationService() {
        Application app = RuntimeEnvironment.getApplication();
        // The anchor is stored before the activity starts so that RecBar sees 0 when it is
        // created; commit writes synchronously, so the value is in place before TestApp.start.
        app.getSharedPreferences("RecBar", Context.MODE_PRIVATE).edit().putInt("Anchor", 0).commit();

        AppActivity activity = TestApp.start().get();

        ViewGroup frame = (ViewGroup) activity.getGLSurfaceView().getParent();
        // The RecBar must be the last child, drawn above the GL view; the gravity check reads the
        // layout params of its first child, the bar itself.
        assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof RecBar);
        RecBar recBar = (RecBar) frame.getChildAt(frame.getChildCount() - 1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) recBar.getChildAt(0).getLayoutParams();
        assertEquals(Gravity.LEFT, lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        // TestApp.start creates the service directly and only registers its binder, so the
        // recorded start and the one binding come from AppActivity's own startup.
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}

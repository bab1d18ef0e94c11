package com.ralmezo.PS90HD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ralmezo.Notification.NotificationService;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android would under Robolectric, and waits for background work. */
public final class TestApp {
    private TestApp() {
    }

    /** Does the host's part for NotificationService (create it, register its binder), then starts AppActivity to resumed. */
    public static ActivityController<AppActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificationService.class),
                service.onBind(new Intent(app, NotificationService.class)));
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper until done gives true, for at most ms milliseconds of real time. */
    public static boolean waitFor(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return true;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.call();
    }
}

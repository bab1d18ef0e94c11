/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper, called members only. With no renderer there is
 * no GL thread: runOnGLThread runs the task on the activity's UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity = null;
    private static boolean sActivityVisible = false;

    static void init(Activity activity) {
        sActivity = activity;
    }

    static void onResume() {
        sActivityVisible = true;
    }

    static void onPause() {
        sActivityVisible = false;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    public static void runOnGLThread(Runnable runnable) {
        sActivity.runOnUiThread(runnable);
    }
}

/*
 * Launches the app as the tests do, with the local CloudServer started first, renders the whole
 * window into a bitmap saved as target/start.png and prints the visible view tree. print walks the
 * hierarchy depth first, indenting two spaces per level, giving each view's class, screen
 * position, size and, where available, its resource name, text and disabled state.
 */
package com.ralmezo.PS90HD;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): launches the app under Robolectric as Android would, writes a picture of the
 * screen to target/start.png and prints what the screen shows. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // start gives the server already running in this process if there is one, so a second call
        // does not open the port again.
        CloudServer.start();
        AppActivity activity = TestApp.start().get();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with native graphics mode drawing fills
        // it with real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // The target directory may not exist yet, so it is created before the file is opened.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("AppActivity resumed; screen " + decor.getWidth() + "x" + decor.getHeight()
                + " written to " + png.getAbsolutePath());
        print(decor, "");
    }

    private static void print(View v, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE)
            return;
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        String what = v.getClass().getSimpleName() + " at " + at[0] + "," + at[1] + " " + v.getWidth() + "x"
                + v.getHeight();
        // Only ids above this bound are looked up by resource name; other ids are printed without
        // one.
        if (v.getId() != View.NO_ID && v.getId() > 0x7f000000)
            what += " " + v.getResources().getResourceEntryName(v.getId());
        if (v instanceof TextView)
            what += " \"" + ((TextView) v).getText() + "\"";
        if (!v.isEnabled())
            what += " (disabled)";
        System.out.println(indent + what);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}

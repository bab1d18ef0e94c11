package com.ralmezo.FileManagement;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import com.ralmezo.PS90HD.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTest extends FileManagementActivityTest {
	void shot(String n) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/build-files/" + n + ".png"));
		View p = popup() == null ? null : popup().getContentView();
		if (p != null && p.getWidth() > 0) {
			Bitmap c = Bitmap.createBitmap(p.getWidth(), p.getHeight(), Bitmap.Config.ARGB_8888);
			p.draw(new Canvas(c));
			c.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/build-files/" + n + "-pop.png"));
		}
	}
	@Test public void shots() throws Exception {
		android.widget.ListView l = lv(false);
		click(l, "docs");
		edit.performClick(); click(l, "a.txt"); idle();
		shot("edit");
		pop(R.id.btn_copy).performClick();
		shot("progress");
		View d = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Bitmap c = Bitmap.createBitmap(Math.max(1,d.getWidth()), Math.max(1,d.getHeight()), Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(c));
		c.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/build-files/dialog.png"));
	}
}

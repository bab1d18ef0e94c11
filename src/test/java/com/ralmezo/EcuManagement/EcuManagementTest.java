/*
 * Checks the ECU data screen and DatabaseManager under Robolectric. One test opens the screen
 * through AppActivity's intent, walks the folders and tries each way of closing it. The others
 * insert rows built by file() and compare query results and updated rows as compact strings from
 * names() and all(). Assertions count every row of the table, so each test expects it to start
 * empty.
 */
package com.ralmezo.EcuManagement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmezo.PS90HD.AppActivity;
import com.ralmezo.PS90HD.R;
import com.ralmezo.PS90HD.TestApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The ECU data management screen and DatabaseManager's queries and updates. */
@RunWith(RobolectricTestRunner.class)
public class EcuManagementTest {
	DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());

	/**
	 * Fixed filesize 1, edittime t, hashid h, usetime 0 and upload 0 make the other fields easy to
	 * tell apart in all().
	 */
	static FlashFile file(String name, String path, String state, String number, String filestate, String automatic) {
		FlashFile f = new FlashFile();
		f.setFilename(name);
		f.setFilepath(path);
		f.setFilesize("1");
		f.setEdittime("t");
		f.setState(state);
		f.setHashid("h");
		f.setNumber(number);
		f.setUsetime("0");
		f.setFilestate(filestate);
		f.setUpload("0");
		f.setAutomatic(automatic);
		f.setDoc_id("");
		return f;
	}

	/**
	 * Filename and path joined, rows separated by spaces, e.g. a/p b/p.
	 */
	static String names(List<FlashFile> files) {
		StringBuilder sb = new StringBuilder();
		for (FlashFile f : files)
			sb.append(f.getFilename()).append(f.getFilepath()).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Every field in column order; doc_id is empty in most rows, which leaves a trailing space.
	 */
	static String all(FlashFile f) {
		return f.getFilename() + f.getFilepath() + " " + f.getFilesize() + " " + f.getEdittime() + " " + f.getState() + " "
				+ f.getHashid() + " " + f.getNumber() + " " + f.getUsetime() + " " + f.getFilestate() + " "
				+ f.getUpload() + " " + f.getAutomatic() + " " + f.getDoc_id();
	}

	static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(lv.getAdapter().getItem(i).toString());
		return rows;
	}

	@Test
	public void openEcuDataManagementListsAndNavigates() throws Exception {
		// tree gives a.bin at the root and b.bin in sub; the rows added below decide what the
		// screen lists.
		File dir = EcuUploadTest.tree();
		File sub = new File(dir, "sub");
		FlashFile a = file("a.bin", dir.getPath(), "0", "0", "1", "1");
		a.setUsetime("3");
		db.insertFile(a);
		db.insertFile(file("b.bin", sub.getPath(), "0", "0", "0", "1"));
		Activity app = TestApp.start().get();
		// Only records the intent on app, which getNextStartedActivity then hands to the screen.
		AppActivity.openEcuDataManagement(dir.getPath(), "S1", "SN1");
		Intent intent = shadowOf(app).getNextStartedActivity();
		ActivityController<EcuManagementActivity> c = Robolectric.buildActivity(EcuManagementActivity.class, intent).setup();
		EcuManagementActivity act = c.get();
		ListView lv = (ListView) act.findViewById(R.id.lv_dir);
		TextView title = (TextView) act.findViewById(R.id.tv_title);
		String used = act.getString(R.string.usetime), state = act.getString(R.string.filestate);
		assertEquals(dir.getPath(), title.getText().toString());
		// At the root there is no return row: sub comes from the disk, then a.bin from the table.
		assertEquals("[sub, a.bin    " + used + "3    " + state + "1]", rows(lv).toString());

		shadowOf(lv).performItemClick(0);
		assertEquals(sub.getPath(), title.getText().toString());
		assertEquals("[" + act.getString(R.string.returntoupper) + ", b.bin    " + used + "0    " + state + "0]", rows(lv).toString());
		// Row 1 is a file row, so the folder stays the same.
		shadowOf(lv).performItemClick(1);
		assertEquals(sub.getPath(), title.getText().toString());
		shadowOf(lv).performItemClick(0);
		assertEquals(dir.getPath(), title.getText().toString());
		// Back at the root: sub and a.bin again.
		assertEquals(2, lv.getAdapter().getCount());

		act.findViewById(R.id.btn_back).performClick();
		assertTrue(act.isFinishing());
		c.destroy();
		// Closing by the button finishes the screen, so onDestroy starts AppActivity.
		assertEquals(AppActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// recreate destroys the screen without finishing it.
		c = Robolectric.buildActivity(EcuManagementActivity.class, intent).setup().recreate();
		assertNull(shadowOf(c.get()).getNextStartedActivity()); // a rotation starts nothing
		c.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(c.get().isFinishing());

		// With no dispDir extra, onCreate finishes at once.
		c = Robolectric.buildActivity(EcuManagementActivity.class, new Intent(app, EcuManagementActivity.class)).create();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void queriesGiveTheRightRows() {
		// Rows: a and d pending in /p with number 1, b uploaded in /p with number 2, c pending in
		// /q with number 0; automatic is 1 for a and d only.
		db.insertFile(file("a", "/p", "0", "1", "1", "1"));
		db.insertFile(file("b", "/p", "1", "2", "0", "0"));
		db.insertFile(file("c", "/q", "0", "0", "1", "0"));
		db.insertFile(file("d", "/p", "0", "1", "0", "1"));
		assertEquals("a/p b/p c/q d/p", names(db.findFlashFileAll()));
		// By number descending: b (2), then a and d (1) in insertion order.
		assertEquals("b/p a/p d/p", names(db.findFlashFileByPath("/p")));
		// Only a has filestate 1 in /p.
		assertEquals("a/p", names(db.findFlashFileByPathFileState("/p")));
		// State 0 rows from all folders: a and d (1), then c (0).
		assertEquals("a/p d/p c/q", names(db.findFlashFileByState()));
		assertEquals("a/p d/p", names(db.findFlashFileByStatePathAutomatic("/p", "1")));
		assertEquals("c/q", names(db.findFlashFileByStatePathAutomatic("/q", "0")));
		// b is the only /p row with automatic 0, but it is already uploaded.
		assertEquals("", names(db.findFlashFileByStatePathAutomatic("/p", "0")));
		// find matches on name and path only; the other fields are blank.
		assertTrue(db.find(file("a", "/p", "", "", "", "")));
		assertFalse(db.find(file("a", "/q", "", "", "", "")));
		assertEquals("b/p 1 t 1 h 2 0 0 0 0 ", all(db.findFlashFileUseTime(file("b", "/p", "", "", "", ""))));
		assertEquals("c/q 1 t 0 h 0 0 1 0 0 ", all(db.findFlashFileUseTime("/q", "c")));
		// A missing row comes back as an empty FlashFile, not null.
		assertNull(db.findFlashFileUseTime("/q", "a").getFilename());
		// Numbers order as numbers: 10 before 9.
		db.insertFile(file("e", "/r", "0", "9", "1", "1"));
		db.insertFile(file("f", "/r", "0", "10", "1", "1"));
		assertEquals("f/r e/r", names(db.findFlashFileByPath("/r")));
		assertEquals("f/r e/r", names(db.findFlashFileByPathFileState("/r")));
		assertEquals("f/r e/r", names(db.findFlashFileByStatePathAutomatic("/r", "1")));
		// f (10) and e (9) now head the pending list.
		assertEquals("f/r e/r a/p d/p c/q", names(db.findFlashFileByState()));
	}

	@Test
	public void updatesAndDeletesChangeOnlyTheirRow() {
		db.insertFile(file("a", "/p", "0", "0", "1", "1"));
		db.insertFile(file("a", "/q", "0", "0", "1", "1"));
		// Same name in two folders: only the /p row changes.
		db.updateFileState("1", "/p", "a");
		assertEquals("1 0", db.findFlashFileUseTime("/p", "a").getState() + " " + db.findFlashFileUseTime("/q", "a").getState());

		FlashFile cfg = file("a", "/p", "", "", "0", "");
		cfg.setUsetime("7");
		db.updateConfig(cfg);
		// The four-argument form takes path, name, usetime and filestate.
		db.updateConfig("/q", "a", "9", "0");
		assertEquals("a/p 1 t 1 h 0 7 0 0 1 ", all(db.findFlashFileUseTime("/p", "a")));
		assertEquals("a/q 1 t 0 h 0 9 0 0 1 ", all(db.findFlashFileUseTime("/q", "a")));

		FlashFile n = file("a", "/p", "0", "4", "1", "0");
		n.setFilesize("2");
		n.setEdittime("u");
		n.setHashid("g");
		n.setUpload("1");
		n.setDoc_id("x");
		// Changes every field but usetime 7 and filestate 0.
		db.updateFileExceptConfig(n);
		assertEquals("a/p 2 u 0 g 4 7 0 1 0 x", all(db.findFlashFileUseTime("/p", "a")));
		// updateFile overwrites those too, setting usetime 0 and filestate 1.
		db.updateFile(n);
		assertEquals("a/p 2 u 0 g 4 0 1 1 0 x", all(db.findFlashFileUseTime("/p", "a")));
		assertEquals("a/q 1 t 0 h 0 9 0 0 1 ", all(db.findFlashFileUseTime("/q", "a")));

		// There is no row at /r, so nothing is deleted.
		db.deleteFile(file("a", "/r", "", "", "", ""));
		assertEquals(2, db.findFlashFileAll().size());
		db.deleteFile(n);
		assertEquals("a/q", names(db.findFlashFileAll()));
	}
}

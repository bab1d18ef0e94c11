/*
 * These Robolectric tests drive the file manager through its two list pages: internal storage,
 * rooted at in, and SD card, rooted at ex. Both roots are temporary folders that trees() rebuilds
 * before each test. open() starts the screen through AppActivity.openFileManagement, as the app
 * does, and builds the activity from the intent that call queued. The helpers read rows back from
 * the adapter by their name text, click them by index and idle the main looper so that posted work
 * runs. Copy and delete results are polled with TestApp.waitFor, and ShadowStatFs block counts
 * decide whether a copy fits.
 */
package com.ralmezo.FileManagement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmezo.PS90HD.AppActivity;
import com.ralmezo.PS90HD.R;
import com.ralmezo.PS90HD.TestApp;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FileManagementActivityTest {
	/**
	 * Label of the row that leads to the parent folder. The tests find and click it by this text
	 * like any other name.
	 */
	static final String UP = "Back to parent folder";
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * in is the internal root and ex the SD root. TemporaryFolder removes both after each test.
	 */
	File in, ex;
	FileManagementActivity a;
	ActivityController<FileManagementActivity> c;
	Button edit;

	@Before public void trees() throws Exception {
		in = tmp.newFolder("in");
		ex = tmp.newFolder("ex");
		// Vehicles and VehiclesOld differ only by a suffix, so a test can show that only the exact
		// name Vehicles turns Copy off.
		mk(in, "docs/a.txt", "docs/sub/x.bin", "Vehicles/v.txt", "VehiclesOld/o.txt", "top.txt");
		mk(ex, "vehicles/europe/bmw/data.mdb", "vehicles/europe/bmw/LINK.TXT");
		// Gives each root 9999 total, free and available blocks so the space checks pass. Tests
		// lower a root to 100 to get "Not enough free space".
		ShadowStatFs.registerStats(in, 9999, 9999, 9999);
		ShadowStatFs.registerStats(ex, 9999, 9999, 9999);
		open(in.getPath(), ex.getPath());
		edit = (Button) a.findViewById(R.id.btn_edit);
	}

	/**
	 * Creates missing parent folders and writes each file's own relative path as its bytes, so
	 * "docs/a.txt" holds exactly that text, which the copy test reads back.
	 */
	static void mk(File root, String... names) throws Exception {
		for (String n : names) {
			File f = new File(root, n);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), n.getBytes());
		}
	}

	/**
	 * The app is started through TestApp before openFileManagement queues its intent. The activity
	 * is then built from that queued intent, so whatever it carries reaches onCreate. Each call
	 * replaces a and c.
	 */
	FileManagementActivity open(String i, String e) {
		TestApp.start();
		AppActivity.openFileManagement(i, e);
		c = Robolectric.buildActivity(FileManagementActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		a = c.setup().get();
		idle();
		return a;
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Each page's fragment root view is the ListView; sd picks the SD page.
	 */
	ListView lv(boolean sd) { return (ListView) (sd ? a.getCopySDFragment() : a.getCopyFileFragment()).getView(); }

	/**
	 * Inflates a fresh row from the adapter with no recycled view, so reading it does not depend
	 * on which rows the ListView has laid out.
	 */
	static View row(ListView l, int i) { return l.getAdapter().getView(i, null, l); }

	static List<String> names(ListView l) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			r.add(((TextView) row(l, i).findViewById(R.id.tv_file_detail_item_name)).getText().toString());
		return r;
	}

	/**
	 * Fails with the missing name as the message. Otherwise passes the row's index as both
	 * position and id.
	 */
	static void click(ListView l, String name) {
		int i = names(l).indexOf(name);
		assertTrue(name, i >= 0);
		l.performItemClick(row(l, i), i, i);
		idle();
	}

	static int icon(ListView l, String name) {
		return shadowOf(((ImageView) row(l, names(l).indexOf(name)).findViewById(R.id.iv_fold_icon)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * A selected row is recognised by this exact opaque gray. The cast expects every row
	 * background to be a ColorDrawable.
	 */
	static boolean gray(ListView l, String name) {
		return ((ColorDrawable) row(l, names(l).indexOf(name)).getBackground()).getColor() == 0xFFB0B0B0;
	}

	/**
	 * After Edit is pressed, the latest popup is the bar with the Copy and Delete buttons.
	 */
	static PopupWindow popup() { return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); }

	static Button pop(int id) { return (Button) popup().getContentView().findViewById(id); }

	String path() { return ((TextView) a.findViewById(R.id.tv_path)).getText().toString(); }

	static Set<String> set(String... s) { return new HashSet<>(Arrays.asList(s)); }

	@Test public void browseEntersFolderAndGoesBackUp() throws Exception {
		ListView l = lv(false);
		assertEquals(set("docs", "Vehicles", "VehiclesOld", "top.txt"), new HashSet<>(names(l)));
		assertEquals(R.drawable.bg_folder, icon(l, "docs"));
		assertEquals(R.drawable.bg_file, icon(l, "top.txt"));
		click(l, "docs");
		assertEquals(in + "/docs", path());
		assertEquals(UP, names(l).get(0));
		assertEquals(R.drawable.back, icon(l, UP));
		assertEquals(set(UP, "a.txt", "sub"), new HashSet<>(names(l)));
		// Files are added while inside docs so that the reload on going up must show them: 4
		// original entries + 30 = 34, with no parent row at the root.
		for (int i = 0; i < 30; i++)
			mk(in, "f" + i);
		click(l, UP);
		assertEquals(in.getPath(), path());
		assertEquals(34, names(l).size());
		int p = names(l).indexOf("docs");
		click(l, "docs");
		int q = names(l).indexOf("sub");
		click(l, "sub");
		click(l, UP);
		// Going up reselects the folder just left: first sub's index q inside docs, then docs'
		// index p at the root.
		assertEquals(q, l.getSelectedItemPosition());
		click(l, UP);
		assertEquals(p, l.getSelectedItemPosition());
	}

	@Test public void editSelectCopyToSd() throws Exception {
		ListView l = lv(false);
		click(l, "docs");
		edit.performClick();
		assertEquals("Cancel", edit.getText().toString());
		assertTrue(popup().isShowing());
		// In edit mode the parent row neither navigates nor selects. a.txt is still found below,
		// and the row stays ungray.
		click(l, UP);
		click(l, "a.txt");
		click(l, "sub");
		assertTrue(gray(l, "a.txt") && gray(l, "sub") && !gray(l, UP));
		Button copy = pop(R.id.btn_copy);
		assertEquals("Copy to SD card", copy.getText().toString());
		copy.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MessageProgress && ShadowDialog.getLatestDialog().isShowing());
		// The Edit text coming back marks the end of the copy. The selection keeps its path under
		// docs on the SD root.
		assertTrue(TestApp.waitFor(() -> "Edit".equals(edit.getText().toString()), 5000));
		assertEquals("docs/a.txt", new String(Files.readAllBytes(new File(ex, "docs/a.txt").toPath())));
		assertTrue(new File(ex, "docs/sub/x.bin").isFile());
		assertFalse(popup().isShowing() || ShadowDialog.getLatestDialog().isShowing() || gray(l, "a.txt"));
	}

	@Test public void vehiclesKeepsCopyOffAndFullDiskRefuses() throws Exception {
		ListView l = lv(false);
		edit.performClick();
		Button copy = pop(R.id.btn_copy), del = pop(R.id.btn_delete);
		// Selecting the folder named exactly Vehicles turns Copy off but leaves Delete on.
		// Clicking a selected row again unselects it.
		click(l, "Vehicles");
		assertTrue(!copy.isEnabled() && del.isEnabled());
		click(l, "Vehicles");
		click(l, "VehiclesOld");
		assertTrue(copy.isEnabled());
		click(l, "VehiclesOld");
		assertFalse(copy.isEnabled() || del.isEnabled());
		// Edit is turned off to browse into Vehicles and on again there: a file inside Vehicles
		// also keeps Copy off.
		edit.performClick();
		click(l, "Vehicles");
		edit.performClick();
		click(l, "v.txt");
		assertTrue(!copy.isEnabled() && del.isEnabled());
		edit.performClick();
		click(l, UP);
		edit.performClick();
		// With only 100 blocks on the SD root the copy is refused with a toast and nothing is
		// written.
		ShadowStatFs.registerStats(ex, 100, 100, 100);
		click(l, "top.txt");
		copy.performClick();
		idle();
		assertEquals("Not enough free space", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(ex, "top.txt").exists());
		ShadowStatFs.registerStats(ex, 9999, 9999, 9999);
		new File(ex, "top.txt").mkdir();
		// The selection survived the refused copy. A folder now stands at the target name, so the
		// copy ends in a toast that names top.txt.
		copy.performClick();
		assertTrue(TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("top.txt"), 5000));
	}

	@Test public void sdPageCopiesToInternalWithNameRules() throws Exception {
		a.findViewById(R.id.ll_sdcard).performClick();
		idle();
		ListView l = lv(true);
		assertEquals(ex.getPath(), path());
		assertEquals(Arrays.asList("vehicles"), names(l));
		edit.performClick();
		click(l, "vehicles");
		Button copy = pop(R.id.btn_copy);
		// Copying from SD to internal storage renames on the way: vehicles/europe/bmw becomes
		// Vehicles/Europe/BMW, data.mdb becomes data.MDB and LINK.TXT becomes link.txt. The
		// content is unchanged.
		assertEquals("Copy to Internal storage", copy.getText().toString());
		copy.performClick();
		assertTrue(TestApp.waitFor(() -> "Edit".equals(edit.getText().toString()), 5000));
		File bmw = new File(in, "Vehicles/Europe/BMW");
		assertEquals(set("data.MDB", "link.txt"), set(bmw.list()));
		assertEquals("vehicles/europe/bmw/data.mdb", new String(Files.readAllBytes(new File(bmw, "data.MDB").toPath())));
		ShadowStatFs.registerStats(in, 100, 100, 100);
		edit.performClick();
		click(l, "vehicles");
		copy.performClick();
		assertTrue(TestApp.waitFor(() -> "Not enough free space".equals(ShadowToast.getTextOfLatestToast()), 5000));
		edit.performClick();
		click(l, "vehicles");
		// The selected source is moved away before Copy, and the progress dialog must still close.
		new File(ex, "vehicles").renameTo(new File(ex, "gone"));
		copy.performClick();
		assertTrue(TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
	}

	@Test public void rotatingDuringCopyKeepsBothPages() throws Exception {
		edit.performClick();
		click(lv(false), "top.txt");
		pop(R.id.btn_copy).performClick();
		// Polls up to 500 × 10 ms for the copy to reach the SD root, then waits 300 ms more before
		// recreating.
		for (int i = 0; i < 500 && !new File(ex, "top.txt").exists(); i++)
			Thread.sleep(10);
		Thread.sleep(300);
		a = c.recreate().get();
		idle();
		// Recreation must start no activity and must rebuild both page views in the frame.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.frame)).getChildCount());
		assertEquals(in.getPath(), path());
		a.findViewById(R.id.ll_sdcard).performClick();
		idle();
		assertEquals(ex.getPath(), path());
	}

	@Test public void deleteReloadsAndEditAgainCancels() throws Exception {
		ListView l = lv(false);
		click(l, "docs");
		edit.performClick();
		click(l, "sub");
		pop(R.id.btn_delete).performClick();
		assertTrue(TestApp.waitFor(() -> "Edit".equals(edit.getText().toString()), 5000));
		assertFalse(new File(in, "docs/sub").exists());
		// After the delete, the list reloads in adapter order: the parent row, then a.txt.
		assertEquals(Arrays.asList(UP, "a.txt"), names(l));
		edit.performClick();
		click(l, "a.txt");
		assertTrue(gray(l, "a.txt"));
		// Pressing Edit again cancels: the label returns, the popup hides, the selection clears
		// and Delete is disabled.
		edit.performClick();
		assertEquals("Edit", edit.getText().toString());
		assertFalse(popup().isShowing() || gray(l, "a.txt") || pop(R.id.btn_delete).isEnabled());
	}

	@Test public void backFinishesAndMissingPathFinishesAtOnce() {
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
		open(in.getPath(), ex.getPath()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// A null SD path makes the activity finish during setup, before the copy page is made.
		assertTrue(open(in.getPath(), null).isFinishing());
		assertNull(a.getCopyFileFragment());
	}
}

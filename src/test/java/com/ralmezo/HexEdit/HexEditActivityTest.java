package com.ralmezo.HexEdit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmezo.PS90HD.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** What the hex editor does, each from an ACTION_VIEW intent on a file whose byte i is i & 0xFF. */
@RunWith(RobolectricTestRunner.class)
public class HexEditActivityTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	Activity a;
	ListView l;

	File file(String name, int size) throws Exception {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++)
			b[i] = (byte) i;
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), b);
		return f;
	}

	Activity open(Intent i) {
		// A finger drives this screen, so the window is in touch mode as on a device.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		a = Robolectric.buildActivity(HexEditActivity.class, i).setup().get();
		idle();
		l = (ListView) a.findViewById(R.id.listView);
		return a;
	}

	Activity open(File f) {
		return open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/** A finger down at (x, y), moved slowly by dy, and lifted. */
	static void touch(View v, float x, float y, int dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20 && dy != 0; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y + dy, 0));
		idle();
	}

	void drag(int dy) {
		touch(l, l.getWidth() / 2, l.getHeight() / 2, dy);
	}

	/** Column 0 is the address, 1 to 16 the bytes. */
	TextView cell(int r, int c) {
		return (TextView) ((ViewGroup) l.getChildAt(r)).getChildAt(c);
	}

	String text(int r, int c) {
		return cell(r, c).getText().toString();
	}

	boolean lit(int r, int b) {
		View v = cell(r, b + 1);
		return v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == 0xff888888;
	}

	void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Types text (if any) into the open custom dialog and clicks one of its buttons. */
	Dialog dialog(int button, String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (text != null)
			((TextView) d.findViewById(R.id.et_content)).setText(text);
		d.findViewById(button).performClick();
		idle();
		return d;
	}

	void back() {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void pagesScrollAndBackWithoutEdits() throws Exception {
		File f = file("a.bin", 1000);
		open(f);
		assertEquals(f.getPath(), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(15, l.getCount());
		assertEquals("F", ((TextView) ((ViewGroup) a.findViewById(R.id.ll_child_title)).getChildAt(16)).getText());
		assertEquals("00000000h:", text(0, 0));
		assertEquals("00000010h:", text(1, 0));
		assertEquals("1F", text(1, 16));
		drag(-600);
		assertEquals("000000F0h:", text(0, 0));
		assertEquals("F0", text(0, 1));
		// Back at the top, the previous page shows from its end.
		drag(600);
		assertEquals(14, l.getLastVisiblePosition());
		assertEquals("000000E0h:", text(l.getChildCount() - 1, 0));
		// After a jump to 0x10, the next page goes on from 0xF0: nothing is skipped.
		click(R.id.btn_goto);
		dialog(R.id.btn_confirm, "0x10");
		drag(-600);
		assertEquals("000000F0h:", text(0, 0));
		back();
		back();
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchNextPreviousAndNotFound() throws Exception {
		open(file("a.bin", 1000));
		// With no search yet, Previous asks for one. 0A0B is at 0x00A, 0x10A, 0x20A and 0x30A.
		click(R.id.btn_previous);
		dialog(R.id.btn_confirm, "0A0B");
		assertEquals("00000000h:", text(0, 0));
		assertTrue(lit(0, 10) && lit(0, 11) && !lit(0, 12));
		click(R.id.btn_next);
		click(R.id.btn_next);
		assertEquals("00000200h:", text(0, 0));
		click(R.id.btn_previous);
		assertEquals("00000100h:", text(0, 0));
		assertTrue(lit(0, 10) && lit(0, 11) && !lit(0, 9));
		click(R.id.btn_next);
		click(R.id.btn_next);
		assertEquals("00000300h:", text(0, 0));
		click(R.id.btn_next);
		assertEquals(a.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(R.id.btn_search);
		assertFalse(dialog(R.id.btn_confirm, "FFFE").isShowing());
		assertEquals(a.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
		assertEquals("00000300h:", text(0, 0));

		// Previous reads nothing before the file's start, and reaches a hit at offset 0.
		File f = new File(dir.getRoot(), "s.bin");
		Files.write(f.toPath(), new byte[] { 0x22, 0x33, 0x11, 0x22, 0x33 });
		open(f);
		click(R.id.btn_search);
		dialog(R.id.btn_confirm, "112233");
		ShadowToast.reset();
		click(R.id.btn_previous);
		assertEquals(a.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
		click(R.id.btn_search);
		dialog(R.id.btn_confirm, "22");
		click(R.id.btn_next);
		assertTrue(lit(0, 3));
		click(R.id.btn_previous);
		assertTrue(lit(0, 0) && !lit(0, 3));
	}

	@Test
	public void gotoOpensKeyboardOnCellBadInputKeepsDialog() throws Exception {
		open(file("a.bin", 1000));
		// A scroll within the page first; each jump shows its target in the first row.
		drag(-100);
		assertNotEquals("00000000h:", text(0, 0));
		// Hex, then decimal 0x205 while a cell has focus, then the file's length (pulled back to its last byte).
		String[][] gotos = { { "0x10", "00000010h:", "0" }, { "517", "00000200h:", "5" }, { "1000", "000003E0h:", "7" } };
		for (String[] in : gotos) {
			click(R.id.btn_goto);
			assertFalse(dialog(R.id.btn_confirm, in[0]).isShowing());
			int col = Integer.parseInt(in[2]);
			assertEquals(in[0], in[1], text(0, 0));
			assertTrue(in[0], lit(0, col) && cell(0, col + 1).isFocused());
			assertEquals(View.VISIBLE, a.findViewById(R.id.keyboard_view).getVisibility());
		}
		// The field takes hex digits and x only, so "zz" arrives empty.
		for (String in : new String[] { "zz", "0x" }) {
			ShadowToast.reset();
			click(R.id.btn_goto);
			assertTrue(in, dialog(R.id.btn_confirm, in).isShowing());
			assertEquals(a.getString(R.string.format_err), ShadowToast.getTextOfLatestToast());
			dialog(R.id.btn_cancel, null);
		}
	}

	@Test
	public void editByteBackAsksThenSaveAsWritesBeside() throws Exception {
		File f = file("a.bin", 1000);
		open(f);
		TextView c = cell(2, 4);
		touch(c, 2, 2, 0);
		KeyboardView kb = (KeyboardView) a.findViewById(R.id.keyboard_view);
		assertEquals(View.VISIBLE, kb.getVisibility());
		for (char ch : "AB".toCharArray())
			for (Keyboard.Key k : kb.getKeyboard().getKeys())
				if (k.codes[0] == ch)
					touch(kb, k.x + k.width / 2, k.y + k.height / 2, 0);
		assertEquals("AB", c.getText().toString());
		// The first Back only closes the keyboard; the next asks before losing the edit.
		back();
		assertEquals(View.INVISIBLE, kb.getVisibility());
		back();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.not_save), shadowOf(d).getMessage());
		d.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(a.isFinishing());
		// A name taken by a folder cannot be written: the dialog stays and the edit is kept.
		assertTrue(new File(f.getParentFile(), "d").mkdir());
		click(R.id.btn_save);
		assertTrue(dialog(R.id.btn_confirm, "d").isShowing());
		assertFalse(a.isFinishing());
		dialog(R.id.btn_confirm, "b.bin");
		assertTrue(a.isFinishing());
		byte[] b = Files.readAllBytes(new File(f.getParentFile(), "b.bin").toPath());
		assertEquals(1000, b.length);
		assertEquals((byte) 0xAB, b[0x23]);
		assertEquals(0x24, b[0x24]);
		assertEquals(0x23, Files.readAllBytes(f.toPath())[0x23]);
	}

	@Test
	public void tooLargeMissingOrNotViewCloses() throws Exception {
		assertTrue(open(file("big.bin", 5 * 1024 * 1024 + 1)).isFinishing());
		assertEquals(a.getString(R.string.exceed_size), ShadowToast.getTextOfLatestToast());
		assertTrue(open(new File(dir.getRoot(), "none.bin")).isFinishing());
		assertTrue(open(new Intent(Intent.ACTION_EDIT, Uri.fromFile(file("a.bin", 1000)))).isFinishing());
		assertFalse(open(file("c.bin", 5 * 1024 * 1024)).isFinishing());
	}
}

/*
 * Runs the ECU upload against a local CloudServer that stores the files it receives under a folder
 * per serial number. Each test builds a small file tree and runs the upload, either through
 * AppActivity.UploadEcuData or a fresh EcuDataUploadHelper. It then checks each file's flashfile
 * state, the bytes the server stored and the toast. runHelper joins the thread and drains the main
 * looper, so a toast posted with runOnUiThread is visible.
 */
package com.ralmezo.EcuManagement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cloud.CloudServer;
import com.ralmezo.PS90HD.AppActivity;
import com.ralmezo.PS90HD.R;
import com.ralmezo.PS90HD.TestApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** UploadEcuData and EcuDataUploadHelper against the stand-in cloud server. Run under flock /tmp/port80.lock. */
@RunWith(RobolectricTestRunner.class)
public class EcuUploadTest {
	static File put(File dir, String path, String text) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Two files of four bytes each, one in a subfolder, so relative upload paths are exercised.
	 */
	static File tree() throws Exception {
		File dir = Files.createTempDirectory("ecu").toFile();
		put(dir, "a.bin", "AAAA");
		put(dir, "sub/b.bin", "BBBB");
		return dir;
	}

	/**
	 * Looks up the row by parent folder and name, the same key recordFiles stores.
	 */
	static String state(File dir, String path) {
		File f = new File(dir, path);
		return new DatabaseManager(RuntimeEnvironment.getApplication()).findFlashFileUseTime(f.getParent(), f.getName()).getState();
	}

	static void runHelper(File dir, String session) throws Exception {
		EcuDataUploadHelper helper = new EcuDataUploadHelper();
		helper.setDispDir(dir.getPath());
		helper.setSessionId(session);
		helper.setSerialNo("SN1");
		helper.start();
		helper.join();
		// Runs the toast that run posted with runOnUiThread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		// null when no toast has been shown since the last reset.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void uploadEcuDataRecordsUploadsOnceAndNewHelperSendsOnlyChanges() throws Exception {
		final File up = new File(CloudServer.start().getUploadDir(), "SN1");
		TestApp.start();
		final File dir = tree();
		final String ok = RuntimeEnvironment.getApplication().getString(R.string.automatic_upload_success);
		AppActivity.UploadEcuData(dir.getPath(), "S1", "SN1");
		// The toast comes only after both files went up without a failure.
		assertTrue(TestApp.waitFor(() -> ok.equals(toast()), 10000));
		assertEquals("1", state(dir, "a.bin"));
		assertEquals("1", state(dir, "sub/b.bin"));
		assertArrayEquals("AAAA".getBytes(), Files.readAllBytes(new File(up, "a.bin").toPath()));
		assertArrayEquals("BBBB".getBytes(), Files.readAllBytes(new File(up, "sub/b.bin").toPath()));
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		FlashFile a = db.findFlashFileUseTime(dir.getPath(), "a.bin");
		// filesize 4 is the length of AAAA; the other fields are the defaults from recordFiles.
		assertEquals("4 0 1 1 0", a.getFilesize() + " " + a.getUsetime() + " " + a.getFilestate() + " " + a.getAutomatic() + " " + a.getNumber());

		// the one helper of the process has run: a second call records and uploads nothing
		File other = Files.createTempDirectory("ecu2").toFile();
		put(other, "c.bin", "CCCC");
		AppActivity.UploadEcuData(other.getPath(), "S1", "SN1");
		// Gives any started thread time to act before checking that nothing changed.
		Thread.sleep(1000);
		assertEquals(2, db.findFlashFileAll().size());
		assertFalse(new File(up, "c.bin").exists());

		// a new helper after a.bin changed sends a.bin alone and keeps the user's settings
		db.updateConfig(dir.getPath(), "a.bin", "5", "0");
		new File(up, "a.bin").delete();
		new File(up, "sub/b.bin").delete();
		// Six bytes now, so the hash differs from the stored one and a.bin goes back to state 0.
		put(dir, "a.bin", "AAAAAA");
		ShadowToast.reset();
		runHelper(dir, "S1");
		assertArrayEquals("AAAAAA".getBytes(), Files.readAllBytes(new File(up, "a.bin").toPath()));
		// b.bin's hash is unchanged and its state is 1, so it is not sent again.
		assertFalse(new File(up, "sub/b.bin").exists());
		a = db.findFlashFileUseTime(dir.getPath(), "a.bin");
		// State is 1 after the upload, size is the new 6, and usetime 5 and filestate 0 are kept.
		assertEquals("1 6 5 0", a.getState() + " " + a.getFilesize() + " " + a.getUsetime() + " " + a.getFilestate());
		assertEquals(ok, toast());
		assertEquals(2, db.findFlashFileAll().size());
	}

	@Test
	public void refusedOrUnreachableUploadsStayPending() throws Exception {
		CloudServer.stop();
		File up = new File(CloudServer.start().getUploadDir(), "SN1");
		TestApp.start();
		File dir = tree();
		// With an empty session id the server does not confirm, so both rows stay 0.
		runHelper(dir, "");
		assertEquals("0", state(dir, "a.bin"));
		assertEquals("0", state(dir, "sub/b.bin"));
		assertNull(toast());

		// With the server stopped the connection fails, so uploadFile returns false and the rows
		// stay pending.
		CloudServer.stop();
		runHelper(dir, "S1");
		assertEquals("0", state(dir, "a.bin"));
		assertEquals("0", state(dir, "sub/b.bin"));
		assertNull(toast());
		assertFalse(new File(up, "a.bin").exists());
	}
}

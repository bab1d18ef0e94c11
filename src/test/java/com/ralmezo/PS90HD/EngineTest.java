/*
 * Drives AppActivity's static entry points, its broadcast handling and Receiver under Robolectric,
 * overwriting Build.MODEL and Build.DISPLAY to pick the device branch each test needs. Each test
 * starts the activity through TestApp.start and keeps the controller in c, so lifecycle steps can
 * be driven and tearDown can destroy whatever is still alive and restore the build fields. Engine
 * calls are observed through the log file named by the ENGINE_LOG environment variable: engine()
 * returns only what was appended while one step ran and the main looper drained. Broadcasts the
 * app sends are read back from the shadow application and cleared after every check.
 */
package com.ralmezo.PS90HD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmezo.rec.RecBar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The engine's calls on AppActivity, Bluetooth, broadcasts and Receiver, through their own entry points. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	/**
	 * The real build values, captured at class load before any test overwrites them, are what
	 * tearDown puts back; KILL is the action killSent looks for.
	 */
	private static final String MODEL = Build.MODEL, DISPLAY = Build.DISPLAY, KILL = "com.xtool.action.KILLESFP";
	private ActivityController<AppActivity> c;
	/**
	 * Shadow of the application: holds the broadcasts sent and the activities started, which the
	 * tests read and clear.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	private AppActivity start(String model, String display) {
		build(model, display);
		// The controller is kept so tests can pause, resume and destroy the activity and tearDown
		// can clean up.
		return (c = TestApp.start()).get();
	}

	private static void build(String model, String display) {
		// The tests rely on AppActivity reading these fields on each call, so changing them
		// mid-test switches the device branch without restarting.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
		ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
	}

	@After
	public void tearDown() {
		// Some tests destroy the activity themselves; only one not yet destroyed is destroyed
		// here.
		if (c != null && !c.get().isDestroyed())
			c.destroy();
		build(MODEL, DISPLAY);
	}

	/** Runs r, idles the main looper and gives what the engine's stand-in logged meanwhile. */
	private static String engine(Runnable r) throws Exception {
		File log = new File(System.getenv("ENGINE_LOG"));
		// Output logged before the step is skipped by starting at this offset; a missing file
		// counts as 0 bytes, and if it is still missing afterwards the result is empty.
		int n = (int) log.length();
		r.run();
		// Work the step posted to the main thread runs here, so engine calls made from posted
		// tasks are in the log before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		byte[] b = log.exists() ? Files.readAllBytes(log.toPath()) : new byte[0];
		return new String(b, n, b.length - n);
	}

	private void send(Intent i) {
		// Idling after the send lets every receiver run before the next assertion.
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean killSent() {
		boolean sent = false;
		// Every recorded broadcast is checked; clearing afterwards means the next call sees only
		// broadcasts sent since this one.
		for (Intent i : app.getBroadcastIntents())
			sent |= KILL.equals(i.getAction());
		app.clearBroadcastIntents();
		return sent;
	}

	@Test
	public void deviceAndStorageCalls() {
		start("Pixel", "x");
		assertEquals(Environment.getExternalStorageDirectory() + "/", AppActivity.getStorageDirectory());
		assertTrue(new File(AppActivity.getDynamicLibraryPath()).isFile());
		assertEquals("N/A", AppActivity.getProductProperty("no.such.key"));
		// The value comes from the runtime's build properties, while an unknown key gives "N/A".
		assertEquals("35", AppActivity.getProductProperty("ro.build.version.sdk"));
		assertFalse(AppActivity.isSpecDevice());
		// A model containing PS90 HD with or without the space counts as the spec device; Pixel
		// does not.
		for (String m : new String[] { "PS90 HD", "X PS90HD" }) {
			build(m, "x");
			assertTrue(AppActivity.isSpecDevice());
		}
		// The DISPLAY suffix picks the link: -v1.0 gives UART type 0, -v1.1 type 1, and -v2.0 type
		// 0 with the system Bluetooth, which is what i % 2 and i == 2 encode.
		String[] v = { "-v1.0", "-v1.1", "-v2.0" };
		for (int i = 0; i < 3; i++) {
			build(MODEL, "b" + v[i]);
			assertEquals(i % 2, AppActivity.getUartBluetoothType());
			assertEquals(i == 2, AppActivity.isUseSystemBluetooth());
		}
		// 100 blocks in all, 10 free, 10 available: the free size is 10 × BLOCK_SIZE, so a 1-byte
		// firmware fits and one byte more than the free size does not.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		long free = AppActivity.getAvailableStorageSize();
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, free);
		assertTrue(AppActivity.isEnoughDiskForSystemFirmware(1));
		assertFalse(AppActivity.isEnoughDiskForSystemFirmware(free + 1));
		assertFalse(AppActivity.fixFileData("id", "a", "b"));
		assertTrue(AppActivity.isOldPartition());
	}

	@Test
	public void serialLinkOnSpecDevice() {
		start("PS90HD", "x-v2.0");
		// The CH34x stub echoes what is written, so the bytes read back in order as unsigned
		// values (0xC8 reads as 200, not -56), and 0xFFFF marks an empty buffer.
		assertTrue(AppActivity.openCH34xDevice(115200));
		assertTrue(AppActivity.sendCH34xDeviceData(new byte[] { 1, (byte) 0xC8 }));
		assertEquals(1, AppActivity.getCH34xDeviceData());
		assertEquals(0xC8, AppActivity.getCH34xDeviceData());
		assertEquals(0xFFFF, AppActivity.getCH34xDeviceData());
		AppActivity.sendCH34xDeviceData(new byte[] { 5, 6 });
		// Clearing drops the unread 5 and 6, so the next read is empty again.
		AppActivity.clearCH34xDeviceBuffer();
		assertEquals(0xFFFF, AppActivity.getCH34xDeviceData());
		ShadowLog.clear();
		// Escape codes 0 to 3 leave the logged modem lines at 4, 0, 2 and 0 in turn.
		for (byte i = 0; i < 4; i++)
			AppActivity.escapeCH34xDevice(i);
		String lines = "";
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("CH34x"))
			lines += l.msg.replaceAll(".*lines=", "");
		assertEquals("4020", lines);
		AppActivity.closeCH34xDevice();
		assertFalse(AppActivity.isCH34xDeviceConnected());
		// After an explicit close, resuming reopens the device and pausing closes it again.
		c.pause().resume();
		assertTrue(AppActivity.isCH34xDeviceConnected());
		c.pause();
		assertFalse(AppActivity.isCH34xDeviceConnected());
		// Once quitApp has run, resuming no longer reopens the device and a new open fails.
		AppActivity.quitApp();
		c.resume();
		assertFalse(AppActivity.openCH34xDevice(115200));
	}

	/**
	 * A pairing-request broadcast for d with the given variant, as the system sends it.
	 */
	private static Intent pairing(BluetoothDevice d, int variant) {
		return new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
				.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, variant);
	}

	@Test
	public void bluetoothPairingAndAcl() throws Exception {
		BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// The digits after OBD- in the name are what become the PIN: "OBD-1234" gives "1234"
		// below.
		shadowOf(d).setName("OBD-1234");
		start("PS90HD", "x-v1.1");
		// With a -v1.1 display the PIN request is not answered.
		send(pairing(d, BluetoothDevice.PAIRING_VARIANT_PIN));
		assertNull(shadowOf(d).getPin());
		c.destroy();
		start("PS90HD", "x-v2.0");
		// A request for another, unnamed device must leave d untouched, and a passkey confirmation
		// for d gets neither a PIN nor a confirmation.
		send(pairing(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"), BluetoothDevice.PAIRING_VARIANT_PIN));
		send(pairing(d, BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION)); // left to the user
		assertNull(shadowOf(d).getPin());
		assertNull(shadowOf(d).getPairingConfirmation());
		// On -v2.0 a PIN request for d sets the PIN from its name and confirms the pairing.
		send(pairing(d, BluetoothDevice.PAIRING_VARIANT_PIN));
		assertEquals("1234", new String(shadowOf(d).getPin()));
		assertTrue(shadowOf(d).getPairingConfirmation());
		c.destroy();
		start("Pixel", "x");
		// On an ordinary device each ACL connect and disconnect reaches the engine once, in order,
		// as connected true or false with the address.
		assertEquals("engine: nativeGetBluetoothState true 00:11:22:33:44:55\n"
				+ "engine: nativeGetBluetoothState false 00:11:22:33:44:55\n", engine(() -> {
			send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
			send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		}));
	}

	@Test
	public void broadcasts() {
		AppActivity a = start("Pixel", "x");
		Uri uri = Uri.parse("content://com.ralmezo.devidprovider");
		Cursor cur = a.getContentResolver().query(uri, null, null, null, null);
		// Before any id is broadcast the provider gives one row whose first column is null.
		assertTrue(cur.moveToFirst());
		assertNull(cur.getString(0));
		// The id reaches the provider only after the main looper has run the posted work; the
		// column is then looked up by the name devid.
		AppActivity.broadcastDevId("DEV42");
		shadowOf(Looper.getMainLooper()).idle();
		cur = a.getContentResolver().query(uri, null, null, null, null);
		assertTrue(cur.moveToFirst());
		assertEquals("DEV42", cur.getString(cur.getColumnIndex("devid")));
		AppActivity.setNotificationData("client", ""); // reaches the bound service (no login without a serial)
		// The kill broadcast goes out while the activity lives; after destroy the same call sends
		// nothing.
		AppActivity.NotifyKillESFolder();
		assertTrue(killSent());
		c.destroy();
		AppActivity.NotifyKillESFolder();
		assertFalse(killSent());
	}

	@Test
	public void receiverActions() throws Exception {
		String diag = "com.ralmezo.action.DIAGNOSE", veh = "com.ralmezo.action.VEHICLE";
		// With no activity started yet, the location text is written as is to location.txt in the
		// files directory, and a DIAGNOSE action starts nothing.
		send(new Intent("com.xtool.location.ACTION").putExtra("LOCATION", "1.5,2.5"));
		assertEquals("1.5,2.5", new String(Files.readAllBytes(Paths.get(
				RuntimeEnvironment.getApplication().getFilesDir().getPath(), "location.txt"))));
		send(new Intent(diag));
		assertNull(app.getNextStartedActivity());
		start("PS90HD", "x-v2.0");
		// Robolectric registers manifest receivers without their data filters: resolve and deliver as the host does
		Intent mount = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb1"));
		// The manifest resolves a MEDIA_MOUNTED intent with a file URI to Receiver, which is then
		// called directly.
		assertEquals(Receiver.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryBroadcastReceivers(mount, 0).get(0).activityInfo.name);
		Runnable mounted = () -> new Receiver().onReceive(RuntimeEnvironment.getApplication(), mount);
		// The engine gets the mount path taken from the intent's URI.
		assertEquals("engine: nativeCopyFromUpan /mnt/usb1\n", engine(mounted));
		app.clearBroadcastIntents();
		// A USB device attach makes the app send the kill broadcast.
		send(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		assertTrue(killSent());
		app.clearNextStartedActivities();
		for (String action : new String[] { diag, veh, Intent.ACTION_BOOT_COMPLETED }) {
			String log = engine(() -> send(new Intent(action)));
			// DIAGNOSE and VEHICLE are passed on to the engine, BOOT_COMPLETED is not, and all
			// three start AppActivity; == works because action holds the very constant compared.
			assertEquals(action == Intent.ACTION_BOOT_COMPLETED ? "" : "engine: nativeGetAction " + action + "\n", log);
			assertEquals(AppActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		}
		// Muting traced: at 0 ms both actions are dropped; after 1000 ms DIAGNOSE is passed again
		// while VEHICLE, muted for 2000 ms, is still dropped; after another 1000 ms VEHICLE is
		// passed too.
		Receiver.disableDiagnoseInterval(1000);
		Receiver.disableVehicleInterval(2000);
		assertEquals("", engine(() -> { send(new Intent(diag)); send(new Intent(veh)); }));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("engine: nativeGetAction " + diag + "\n",
				engine(() -> { send(new Intent(diag)); send(new Intent(veh)); }));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("engine: nativeGetAction " + veh + "\n", engine(() -> send(new Intent(veh))));
		// While paused, DIAGNOSE no longer reaches the engine, and after destroy a mount does not
		// either.
		c.pause();
		assertEquals("", engine(() -> send(new Intent(diag))));
		c.destroy();
		assertEquals("", engine(mounted));
	}

	@Test
	public void recBarFromEngine() {
		AppActivity a = start("Pixel", "x");
		ViewGroup f = (ViewGroup) a.getGLSurfaceView().getParent();
		// RecBar is the frame's second child, right after the GL view.
		RecBar bar = (RecBar) f.getChildAt(1);
		// An extra view on top pushes RecBar down; the call posts work that moves it back to the
		// last index, 2, once the looper idles.
		f.addView(new View(a));
		AppActivity.bringRecBarToFront();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(bar, f.getChildAt(2));
		ViewGroup icons = (ViewGroup) bar.getChildAt(0);
		// Row 0 holds the disabled icons and row 1 the enabled ones, in bar order notification,
		// video, snapshot; enabling runs first and disabling second, so both directions are
		// checked.
		int[][] ids = { { R.drawable.notification_disable, R.drawable.video_disable, R.drawable.snapshot_disable },
				{ R.drawable.notification, R.drawable.video, R.drawable.snapshot } };
		for (int on = 1; on >= 0; on--) {
			AppActivity.enableRecBarNotification(on == 1);
			AppActivity.enableRecBarVideo(on == 1);
			AppActivity.enableRecBarSnapshot(on == 1);
			for (int i = 0; i < 3; i++)
				assertEquals(ids[on][i], shadowOf(((ImageView) icons.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
	}
}

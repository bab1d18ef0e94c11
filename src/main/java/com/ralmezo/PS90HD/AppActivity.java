/*
 * Hosts the Cocos2d-x view and exposes static bridge methods that native code uses to reach
 * Android features: a CH34x USB serial adapter, Bluetooth, storage queries, a notification service
 * and other activities. onCreate creates the empty library file, registers Bluetooth receivers and
 * powers the adapter on depending on the device checks, creates the USB driver on the matching
 * model, starts and binds the notification service, and overlays the RecBar view. Every serial
 * helper works through the one static uartInterface field, which onPause closes and onResume
 * re-scans. Most static helpers reach the activity through Cocos2dxHelper.getActivity(), so they
 * need an AppActivity to have been created.
 */
package com.ralmezo.PS90HD;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.wch.wchusbdriver.CH34xAndroidDriver;
import com.ralmezo.EcuManagement.EcuDataUploadHelper;
import com.ralmezo.EcuManagement.EcuManagementActivity;
import com.ralmezo.FileManagement.FileManagementActivity;
import com.ralmezo.Notification.NotificationData;
import com.ralmezo.Notification.NotificationService;
import com.ralmezo.rec.RecBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxResizeLayout;

public class AppActivity extends Cocos2dxActivity {
	
	/**
	 * Shared upload worker; UploadEcuData configures and starts it only while its isHasRun()
	 * reports false.
	 */
	private static EcuDataUploadHelper mThreadHelper = new EcuDataUploadHelper();
	
	/**
	 * Static across instances: set true at the end of onCreate and false in onDestroy;
	 * NotifyKillESFolder and NotifyCopyFromUpan do nothing while it is false.
	 */
	private static boolean mbActivityRunningFlag = false;
	private static final String ACTION_USB_PERMISSION = "com.wch.wchusbdriver.USB_PERMISSION";
	/**
	 * Static so the static bridge methods can reach it; null off the matching model or when USB
	 * host is unsupported. escapeCH34xDevice and clearCH34xDeviceBuffer assume it is set, while
	 * the other serial helpers check for null first.
	 */
	private static CH34xAndroidDriver uartInterface = null;
	/**
	 * These flags make onDestroy unregister only the receivers that were registered; unregistering
	 * one that was never registered throws IllegalArgumentException.
	 */
	private boolean isRegisterPairingRequest = false;
	private boolean isRegisterStateChanged = false;
	private RecBar recBar;
	
	/**
	 * Set asynchronously by conn once the notification service binds, so it is null until then.
	 */
	private static NotificationData myNotificationData = null;
	
    static {
        // The native libraries must be loaded before any native method of this class runs.
        System.loadLibrary("xtool");
		System.loadLibrary("xtoolcpp");
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	try {      
          	// Opening with MODE_PRIVATE creates or truncates libscan.so in the private files
          	// directory, leaving it empty; getDynamicLibraryPath returns this same path.
          	FileOutputStream ostream = openFileOutput("libscan.so", Context.MODE_PRIVATE);  
          	ostream.close();
    	}
    	catch(IOException e) {      
    		e.printStackTrace();  
    	}    	
        // PIN pairing is answered automatically only on the matching model with system Bluetooth,
        // and only from API 19, where ACTION_PAIRING_REQUEST is public.
        if (isSpecDevice() && isUseSystemBluetooth() && !isRegisterPairingRequest &&
        		Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 以后的系统版本
			IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
			registerReceiver(pairingRequestReceiver, intentFilter);
			isRegisterPairingRequest = true;
        }
        // && binds tighter than ||, so this is (matching model and system Bluetooth) or any other
        // model; those devices track ACL connects and power the adapter on.
        if (isSpecDevice() && isUseSystemBluetooth() || !isSpecDevice()) {
            if (!isRegisterStateChanged) {
            	IntentFilter intentFilter = new IntentFilter();
            	intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            	intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            	registerReceiver(stateChangedReceiver, intentFilter);
            	isRegisterStateChanged = true;
            }
            // try to start Bluetooth device
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on hardware without Bluetooth, so the null check
            // keeps this step from failing there.
            if (adapter != null && !adapter.isEnabled())
            	adapter.enable();        	
        }
        
        if (isSpecDevice()) {
			// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in packages that
			// are in the stopped state.
			Intent intent = new Intent("com.xtool.breathe.ACTION");
			intent.putExtra("SOURCE", "com.xtool.diagnosis");
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(intent);
        }
        
		if (isSpecDevice()) {
			uartInterface = new CH34xAndroidDriver(
					(UsbManager)getSystemService(Context.USB_SERVICE),
					this, ACTION_USB_PERMISSION);
			// Without USB host support the driver is dropped, so every later null check treats the
			// serial port as absent.
			if (!uartInterface.UsbFeatureSupported()) {
				Log.d("XTOOL", "No Support USB host API");
				uartInterface = null;
			}
			if (uartInterface != null)
				uartInterface.SetTimeOut(2000, 2000);
		}

    	// The service is started and then bound, so it keeps running after onDestroy unbinds;
    	// binding delivers its interface to conn.
    	Intent intent = new Intent(this, NotificationService.class);
    	startService(intent);
    	bindService(intent, conn, Context.BIND_AUTO_CREATE);
    	
    	// The GL surface's parent is the Cocos2d-x resize layout; RecBar is added to it filling
    	// the whole layout, above the views added before it.
    	Cocos2dxResizeLayout frameLayout = (Cocos2dxResizeLayout)(getGLSurfaceView().getParent());
		recBar = new RecBar(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayout.addView(recBar, lp);
		recBar.setVisibility(View.VISIBLE);
		SharedPreferences sp = getSharedPreferences("RecBar", Context.MODE_PRIVATE);
		// With no stored value the anchor defaults to 1.
		recBar.setAnchor(sp.getInt("Anchor", 1));
		
		setActivityRunningFlag(true);
    }
    
    @Override
    protected void onResume() {
		super.onResume();
		
		if (uartInterface == null)
			return;
		
		// A result of 2 from ResumeUsbList closes the device again; any other result leaves it as
		// resumed.
		if (uartInterface.ResumeUsbList(0) == 2)
			uartInterface.CloseDevice();
	}
    
    @Override
    protected void onPause() {
    	// The port is closed before super.onPause so it is released whenever the activity leaves
    	// the foreground; onResume re-scans it.
    	closeCH34xDevice();
    	
    	super.onPause();
    }

	@Override
    protected void onDestroy() {
        if (isRegisterPairingRequest) {
        	unregisterReceiver(pairingRequestReceiver);
        	isRegisterPairingRequest = false;
        }
        if (isRegisterStateChanged) {
        	unregisterReceiver(stateChangedReceiver);
        	isRegisterStateChanged = false;
        }
        // Pairs with bindService in onCreate; the started service itself is not stopped here.
        unbindService(conn);
        setActivityRunningFlag(false);
        super.onDestroy();
    }
	
	/**
	 * Must run on the UI thread, which bringRecBarToFront ensures by posting this call.
	 */
	public void frontRecBar() {
    	Cocos2dxResizeLayout frameLayout = (Cocos2dxResizeLayout)(getGLSurfaceView().getParent());
		frameLayout.bringChildToFront(recBar);
	}
	
	public void enableNotification(boolean isEnable) {
		recBar.enableNotification(isEnable);
	}
	
	public void enableVideo(boolean isEnable) {
		recBar.enableVideo(isEnable);
	}
	
	public void enableSnapshot(boolean isEnable) {
		recBar.enableSnapshot(isEnable);
	}
	
	/**
	 * Does nothing when no activity is available; on the matching model it closes the port and
	 * drops the driver, so later serial calls see no device.
	 */
	public static void quitApp() {
		if (Cocos2dxHelper.getActivity() == null)
			return;
		if (isSpecDevice()) {
			closeCH34xDevice();
			uartInterface = null;
		}
	}
	
	/**
	 * get dynamic library path in local storage. 
	 */
	public static String getDynamicLibraryPath() {
		// Points at the empty file created in onCreate.
		return Cocos2dxHelper.getActivity().getFilesDir().getAbsolutePath() + "/libscan.so";
	}
	
	public static String getStorageDirectory() {		
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}
	
	/**
	 * Calls the hidden android.os.SystemProperties.get(key, default) by reflection with "N/A" as
	 * the default; any exception also yields "N/A", so an unset property and a failed lookup look
	 * the same to callers.
	 */
	public static String getProductProperty(String property) {
		String ret = "N/A";
		try {
			Class<?> SystemProperties = Cocos2dxHelper.getActivity()
					.getClassLoader()
					.loadClass("android.os.SystemProperties");
			Method get = SystemProperties.getMethod("get",
					new Class[] { String.class, String.class });
			Object[] params = new Object[] { new String(property),
					new String("N/A") };
			ret = (String) get.invoke(SystemProperties, params);
		} catch (Exception ex) {
		}
		return ret;
	}
	
	/**
	 * Loads a helper class with the class loader of another installed package's context and
	 * invokes fixPro with a null Context, this package name and the three arguments. The result is
	 * parsed as a boolean, and any failure, including a missing class or method, returns false.
	 */
	public static boolean fixFileData(String devId, String srcFile, String desFile) {
		boolean ret = false;
		try {
			Class<?> proGuard = Class.forName("com.xtool.pad.ProGuard", 
					true, Cocos2dxHelper.getActivity().createPackageContext(
							"com.android.providers.settings", Context.CONTEXT_INCLUDE_CODE |
							Context.CONTEXT_IGNORE_SECURITY).getClassLoader());
			Method fixPro = proGuard.getMethod("fixPro",
					new Class[] { Context.class, String.class, 
					String.class, String.class, String.class });
			Object[] params = new Object[] { null, 
					new String(Cocos2dxHelper.getActivity().getPackageName()),
					new String(devId), new String(srcFile), new String(desFile) };
			ret = Boolean.parseBoolean(fixPro.invoke(proGuard, params).toString());
		} catch (Exception ex) { }
		return ret;
	}
	
	/**
	 * Uses the same loading approach as fixFileData; if the lookup or the call fails, the result
	 * stays true.
	 */
	public static boolean isOldPartition() {
		boolean ret = true;
		try {
			Class<?> storageInfo = Class.forName("com.xtool.pad.StorageInfo", 
					true, Cocos2dxHelper.getActivity().createPackageContext(
							"com.android.providers.settings", Context.CONTEXT_INCLUDE_CODE |
							Context.CONTEXT_IGNORE_SECURITY).getClassLoader());
			Method isDiagSoftInSD = storageInfo.getMethod("isDiagSoftInSD");
			ret = Boolean.parseBoolean(isDiagSoftInSD.invoke(storageInfo).toString());
		} catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * True when Build.MODEL contains the target model name spelled with or without the space.
	 */
	public static boolean isSpecDevice() {
		boolean ret = false;
		if (Build.MODEL.indexOf("PS90 HD") != -1 || Build.MODEL.indexOf("PS90HD") != -1)
			ret = true;
			
		return ret;
	}
	
	/**
	 * Parses the text after "-v" in Build.DISPLAY: "-v1.1" gives 1.1, inside (1.099, 1.101), so 1
	 * is returned, while 1.0 and every other case return 0. The range checks absorb float
	 * rounding; "-v" at index 0 is ignored, and a suffix that is not a number throws
	 * NumberFormatException.
	 */
	public static int getUartBluetoothType() {
		int ret = 0;
		int pos = Build.DISPLAY.indexOf("-v");
		if (pos > 0) {
			String strVersion = Build.DISPLAY.substring(pos + 2);
			float fVersion = Float.valueOf(strVersion);
			if (fVersion > 0.999f && fVersion < 1.001f)
				ret = 0;
			else if (fVersion > 1.099 && fVersion < 1.101f)
				ret = 1;
		}
		
		return ret;
	}
	
	/**
	 * System Bluetooth is assumed unless the characters property is missing and the display
	 * version is below 2, e.g. "-v1.1" returns false; with no "-v" after index 0 it stays true.
	 */
	public static boolean isUseSystemBluetooth() {
		boolean ret = true;
		if (getProductProperty("ro.product.characters").equals("N/A")) {
			int pos = Build.DISPLAY.indexOf("-v");
			if (pos > 0) {
				String strVersion = Build.DISPLAY.substring(pos + 2);
				float fVersion = Float.valueOf(strVersion);
				if (fVersion < 1.999f)
					ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * Requires a connected driver; initialises the UART, then applies bps with the fixed framing
	 * arguments, and returns true only when both steps succeed.
	 */
	public static boolean openCH34xDevice(int bps) {
		boolean ret = false;
		if (uartInterface != null && uartInterface.isConnected()) {
			if (uartInterface.UartInit()) {
				if (uartInterface.SetConfig(bps, (byte) 8, (byte) 2, (byte) 2, (byte) 0))
					ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Success means the whole array was written: a short count or an IOException returns false, as
	 * does a missing or disconnected device.
	 */
	public static boolean sendCH34xDeviceData(byte[] data) {
		if (!isCH34xDeviceConnected())
			return false;
		
		boolean pass = true;
		int len = 0;
		try {
			len = uartInterface.WriteData(data, data.length);
		} catch (IOException e) {
			pass = false;
		}

		if (len != data.length)
			pass = false;
		
		return pass;
	}
	
	/**
	 * Reads one byte and widens it to 0..255 as a char, e.g. byte -1 becomes 255. 0xFFFF signals
	 * no driver or no byte read and cannot clash with a real byte.
	 */
	public static char getCH34xDeviceData() {
		char ret = 0xFFFF;
		if (uartInterface != null) {
			byte[] tmp = new byte[1];
			if (uartInterface.ReadData(tmp, 1) == 1) {
				if (tmp[0] < 0)
					ret = (char) (tmp[0] + 256);
				else
					ret = (char) tmp[0];
			}
		}
		
		return ret;
	}
	
	/**
	 * sets or clears the serial port control lines according to item (0..3).
	 * @param item
	 */
	public static void escapeCH34xDevice(byte item) {
		// Items 0 and 1 pass mask 4 as the first or second argument, and items 2 and 3 do the same
		// with mask 2; other values are ignored.
		switch (item) {
		case 0:
			uartInterface.Uart_Tiocmset(4, 0);
			break;
		case 1:
			uartInterface.Uart_Tiocmset(0, 4);
			break;		
		case 2:
			uartInterface.Uart_Tiocmset(2, 0);
			break;
		case 3:
			uartInterface.Uart_Tiocmset(0, 2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Ends only when a one-byte read returns something other than 1; needs a non-null driver.
	 */
	public static void clearCH34xDeviceBuffer() {
		// drain the device receive buffer
		byte[] tmp = new byte[1];
		while (uartInterface.ReadData(tmp, 1) == 1) ;
	}
	
	public static boolean isCH34xDeviceConnected() {
		boolean ret = false;
		if (uartInterface != null)
			ret = uartInterface.isConnected();
		
		return ret;
	}
	
	public static void closeCH34xDevice() {
		if (uartInterface != null)
			uartInterface.CloseDevice();
	}

	/**
	 * Calls the bound service through its interface; valid only after conn has received it.
	 */
	public static void setNotificationData(String clientId, String sn) {
		try {
			myNotificationData.setClientInfo(clientId, sn);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void bringRecBarToFront() {
		final AppActivity activity = (AppActivity)Cocos2dxHelper.getActivity();
		// View changes must happen on the UI thread, so the reorder is posted there whatever
		// thread calls this.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.frontRecBar();
			}
		});		
	}
	
	/**
	 * Implemented in the loaded native libraries; stateChangedReceiver calls the Bluetooth one on
	 * the GL thread.
	 */
	private static native void nativeGetBluetoothState(boolean val, String address);
	private static native void nativeCopyFromUpan(String dirName);
	
	/**
	 * This and the next two cast the current activity to AppActivity and call it on the caller's
	 * thread.
	 */
	public static void enableRecBarNotification(boolean isEnable) {
		AppActivity activity = (AppActivity)Cocos2dxHelper.getActivity();
		activity.enableNotification(isEnable);
	}
	
	public static void enableRecBarVideo(boolean isEnable) {
		AppActivity activity = (AppActivity)Cocos2dxHelper.getActivity();
		activity.enableVideo(isEnable);
	}
	
	public static void enableRecBarSnapshot(boolean isEnable) {
		AppActivity activity = (AppActivity)Cocos2dxHelper.getActivity();
		activity.enableSnapshot(isEnable); 
	}

	public static void broadcastDevId(String devId) {
		Intent intent = new Intent("com.ralmezo.action.SEND_DEVID_BROADCAST");
        intent.putExtra("devid", devId);           
		Cocos2dxHelper.getActivity().sendBroadcast(intent);
	}
	
	/**
	 * Uses the data partition only when the characters property is set and isOldPartition is
	 * false, otherwise external storage. The result is available blocks times block size, e.g.
	 * 1000 blocks of 4096 bytes give 4,096,000; the long getters are used from API 18, where they
	 * exist.
	 */
	@SuppressLint("NewApi")
	public static long getAvailableStorageSize() {
		boolean useExternal = true;
		if (!getProductProperty("ro.product.characters").equals("N/A") && !isOldPartition())
			useExternal = false;
		
		File path;
		if (useExternal)
			path = Environment.getExternalStorageDirectory();
		else
			path = Environment.getDataDirectory();
		
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    		blockSize = stat.getBlockSizeLong();
    	else
    		blockSize = stat.getBlockSize();
    	long availableBlocks;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    		availableBlocks = stat.getAvailableBlocksLong();
    	else
    		availableBlocks = stat.getAvailableBlocks();
		
        return availableBlocks * blockSize;
	}
	
	public static void openFileManagement(String internalPath, String externalPath) {
		Intent intent = new Intent(Cocos2dxHelper.getActivity(),
				FileManagementActivity.class);
		intent.putExtra("internalPath", internalPath);
	    intent.putExtra("externalPath", externalPath);
	    Cocos2dxHelper.getActivity().startActivity(intent);
	}
	
	/**
	 * get free disk to check if it is available for system firmware.
	 * @param sizeNeeded
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean isEnoughDiskForSystemFirmware(long sizeNeeded) {
		boolean ret = false;
		
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
    	long blockSize;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    		blockSize = stat.getBlockSizeLong();
    	else
    		blockSize = stat.getBlockSize();
    	long availableBlocks;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    		availableBlocks = stat.getAvailableBlocksLong();
    	else
    		availableBlocks = stat.getAvailableBlocks();
    	
    	// External storage must always have room; the data partition is chosen by the same rule as
    	// getAvailableStorageSize and, when chosen, must have room as well.
    	if (availableBlocks * blockSize >= sizeNeeded) {
    		// enough space on external storage; when the data partition is used,
    		// it must have enough space too.
    		boolean useExternal = true;
    		if (!getProductProperty("ro.product.characters").equals("N/A") && !isOldPartition())
    			useExternal = false;
    		
    		if (!useExternal) {
				stat = new StatFs(Environment.getDataDirectory().getPath());
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		    		blockSize = stat.getBlockSizeLong();
		    	else
		    		blockSize = stat.getBlockSize();
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		    		availableBlocks = stat.getAvailableBlocksLong();
		    	else
		    		availableBlocks = stat.getAvailableBlocks();
		    	
		    	if (availableBlocks * blockSize >= sizeNeeded)
		    		ret = true;
			}
    		else
    			ret = true;
    	}
    	
    	return ret;
	}
	
	public static void openEcuDataManagement(String dispDir, String session, String sn) {
		Intent intent = new Intent(Cocos2dxHelper.getActivity(),
				EcuManagementActivity.class);
		intent.putExtra("dispDir", dispDir);
	    intent.putExtra("session", session);
	    intent.putExtra("sn", sn);
	    Cocos2dxHelper.getActivity().startActivity(intent);
	}
	
	/**
	 * Calls made while isHasRun() is true are ignored and do not change the worker's settings.
	 */
	public static void UploadEcuData(String dispDir, String session, String sn) {
		System.out.println("dir=" + dispDir + "   sn=" + sn);
		if (mThreadHelper.isHasRun() == false) {
			mThreadHelper.setDispDir(dispDir);
			mThreadHelper.setSessionId(session);
			mThreadHelper.setSerialNo(sn);
			mThreadHelper.start();
		}
	}
	
	public static void NotifyKillESFolder() {
		 // Sends the broadcast only while an AppActivity exists, since it needs
		 // Cocos2dxHelper.getActivity().
		 if (IsActivityRunningFlag() == true)
		 {
			 String strAction = "com.xtool.action.KILLESFP";
			 System.out.println("==============sendBroadcast action=" + strAction);
	         Intent intentKill = new Intent();
	         intentKill.setAction(strAction);	        
	         Cocos2dxHelper.getActivity().sendBroadcast(intentKill);
		 }
	}
	
	private static void setActivityRunningFlag(boolean bFlag) {
		mbActivityRunningFlag = bFlag;
	}
	
	private static boolean IsActivityRunningFlag() {
		return mbActivityRunningFlag;
	}
	
	public static void NotifyCopyFromUpan(String strPath) {
		 if (IsActivityRunningFlag() == true)
		 {
			 nativeCopyFromUpan(strPath);
		 }
	}
	
    /**
     * For a device named "ABC-1234" the PIN sent is "1234"; only the first '-' splits, so "A-B-C"
     * gives "B-C", and a name ending in '-' gives an empty PIN.
     */
    @SuppressLint("NewApi")
	private final BroadcastReceiver pairingRequestReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
				// a PIN request is answered with the part of the device name after '-'; the user confirms the others
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = device.getName();
				int pos = name == null ? -1 : name.indexOf("-");
				if (pos >= 0 && intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT,
						BluetoothDevice.ERROR) == BluetoothDevice.PAIRING_VARIANT_PIN) {
					String pin = name.substring(pos + 1);
					device.setPin(pin.getBytes());
					device.setPairingConfirmation(true);
				}
			}
		}
	};
	
	/**
	 * ACL connects and disconnects are forwarded to native code on the GL thread with the device
	 * address; the device is captured in a final local so the posted task can read it later.
	 */
	private BroadcastReceiver stateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent == null)
        		return;
        	
            final String action = intent.getAction();           

    		if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
        		final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        		Cocos2dxHelper.runOnGLThread(new Runnable() {
        			@Override
        			public void run() {
        				nativeGetBluetoothState(true, device.getAddress());
        			}
        		});
        	}
        	if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
        		final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        		Cocos2dxHelper.runOnGLThread(new Runnable() {
        			@Override
        			public void run() {
        				nativeGetBluetoothState(false, device.getAddress());
        			}
        		});        		
        	}
        }
    };
    
    /**
     * Only stores the service interface; onServiceDisconnected leaves myNotificationData
     * unchanged.
     */
    private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			myNotificationData = NotificationData.Stub.asInterface(service);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
}

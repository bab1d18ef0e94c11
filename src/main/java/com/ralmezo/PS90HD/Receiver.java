/*
 * Handles system and app broadcasts. On a spec device, diagnose, vehicle and boot broadcasts bring
 * the main activity to the front. Diagnose and vehicle actions are then passed to native code on
 * the GL thread, but only if the activity is visible and the action is enabled. Other broadcasts
 * save a location string, report a mounted media path, or report a USB attach to the activity.
 */
package com.ralmezo.PS90HD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Handler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;

public  class Receiver extends BroadcastReceiver{
	final String ACTION_DIAGNOSE = "com.ralmezo.action.DIAGNOSE";
	final String ACTION_VEHICLE = "com.ralmezo.action.VEHICLE";
	final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	/**
	 * Static so a suppression window spans receiver instances; cleared by the disable methods and
	 * set back on the main looper after the delay.
	 */
	private static boolean isDiagnoseActionEnable = true;
	private static boolean isVehicleActionEnable = true;
	/**
	 * The GL-thread Runnable reads this field when it runs, not when it is posted.
	 */
	private String action;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		action = intent.getAction();
		if(AppActivity.isSpecDevice() && (action.equals(ACTION_DIAGNOSE)
				|| action.equals(ACTION_VEHICLE)
				|| action.equals(ACTION_BOOT_COMPLETED))){
			Intent i = new Intent(context, AppActivity.class);
			// NEW_TASK is required to start an activity from a non-activity context; SINGLE_TOP
			// reuses an instance already on top.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(i);
			if(action.equals(ACTION_DIAGNOSE)
				|| action.equals(ACTION_VEHICLE)
				){
				android.app.Activity a = Cocos2dxHelper.getActivity();
	        	if(a != null ){
	        		// A hidden activity means the action is dropped, not queued.
	        		if(Cocos2dxHelper.isActivityVisible()){
	        			Cocos2dxHelper.runOnGLThread(new Runnable() {
	        				
	        				@Override
	        				public void run() {
	        					if(action.equals(ACTION_DIAGNOSE) && isDiagnoseActionEnable){
				        			nativeGetAction(ACTION_DIAGNOSE);
				        		}else if(action.equals(ACTION_VEHICLE) && isVehicleActionEnable){
				        			nativeGetAction(ACTION_VEHICLE);
				        		}
	        				}
	        			});
	        		}
	        	}

			}
		}
		if(action.equals("com.xtool.location.ACTION")){
			String location = intent.getStringExtra("LOCATION");
			// FileWriter without append truncates, so only the latest location is kept.
			File filePath = new File(context.getFilesDir(),  "location.txt");
			FileWriter fileWriter;
			try {
				fileWriter = new FileWriter(filePath);
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
				bufferedWriter.write(location);
				bufferedWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			Uri uri = intent.getData();
			if ( uri != null ) {
				String strPath = uri.getPath();
				if ( strPath != null ) {
					AppActivity.NotifyCopyFromUpan(strPath);
				}
			}
		} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			AppActivity.NotifyKillESFolder();
		}
	}
	/**
	 * A second call before expiry posts another timer, and the first one re-enables early:
	 * disable(5000) at 0 then at 3000 re-enables at 5000.
	 */
	public static void disableDiagnoseInterval(int delay) {
		isDiagnoseActionEnable = false;
		// Needs a non-null Cocos2dxHelper activity.
		Handler h = new Handler(Cocos2dxHelper.getActivity().getMainLooper());
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isDiagnoseActionEnable = true;
			}
		}, delay);
	}
	/**
	 * Same windowing as the diagnose method, for vehicle actions.
	 */
	public static void disableVehicleInterval(int delay) {
		isVehicleActionEnable = false;
		Handler h = new Handler(Cocos2dxHelper.getActivity().getMainLooper());
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isVehicleActionEnable = true;
			}
		}, delay);
	}
	private static native void nativeGetAction(String action);
}

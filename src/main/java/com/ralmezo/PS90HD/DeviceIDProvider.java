package com.ralmezo.PS90HD;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * Lets other apps read the device id that AppActivity.broadcastDevId sends: every query answers a
 * DeviceIDCursor holding the last id received (null before any).
 */
public class DeviceIDProvider extends ContentProvider {
	private static final String PREFS_NAME = "DeviceIDProvider";
	private static final String KEY_DEVID = "devid";

	/** Keeps the broadcast device id in the provider's preferences, whether or not the provider runs. */
	public static class DevIdReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putString(KEY_DEVID, intent.getStringExtra("devid")).commit();
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return new DeviceIDCursor(getContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).getString(KEY_DEVID, null));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}

/*
 * Presents a single device ID string as a Cursor with one row and one column named "devid", so it
 * can be returned wherever a Cursor is expected. The position starts at -1 (before first), 0 is
 * the only row, and 1 or more counts as after last. Most move methods clamp into that range and
 * return true only when they land on row 0. Getters return the ID or a zero or null default, and
 * the observer, extras and notification methods do nothing.
 */
package com.ralmezo.PS90HD;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class DeviceIDCursor implements Cursor {

	private String devidString;
	private boolean closed;
	/**
	 * -1 before first, 0 the only row, 1 after last; moveToNext can push it higher.
	 */
	private int pos;
	
	public static final String COLUMN_NAME = "devid";
	
	public String getDeviceID() {
		return devidString;
	}
	
	public DeviceIDCursor(String devid) {
		devidString = devid;
		pos = -1;
		closed = false;
	}
	
	@Override
	public void close() {
		closed = true;
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
	}

	@Override
	@Deprecated
	public void deactivate() {
		
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		// A null or empty ID gives null instead of an empty array; other IDs are encoded with the
		// platform default charset.
		return TextUtils.isEmpty(devidString) ? null : devidString.getBytes();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getColumnIndex(String columnName) {
		// The match is case-sensitive; unknown names give -1, and a null name throws
		// NullPointerException.
		return columnName.equals(COLUMN_NAME) ? 0 : -1;
	}

	@Override
	public int getColumnIndexOrThrow(String columnName)
			throws IllegalArgumentException {
		if (!columnName.equals(COLUMN_NAME))
			throw new IllegalArgumentException();
		return 0;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnIndex == 0 ? COLUMN_NAME : null;
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { COLUMN_NAME };
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public double getDouble(int columnIndex) {
		return 0;
	}

	@Override
	public Bundle getExtras() {
		return null;
	}

	@Override
	public float getFloat(int columnIndex) {
		return 0;
	}

	@Override
	public int getInt(int columnIndex) {
		return 0;
	}

	@Override
	public long getLong(int columnIndex) {
		return 0;
	}

	@Override
	public Uri getNotificationUri() {
		return null;
	}

	@Override
	public int getPosition() {
		return pos;
	}

	@Override
	public short getShort(int columnIndex) {
		return 0;
	}

	@Override
	public String getString(int columnIndex) {
		// Returns the ID for any column and any position, even before first or after last.
		return devidString;
	}

	@Override
	public int getType(int columnIndex) {
		return Cursor.FIELD_TYPE_STRING;
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return true;
	}

	@Override
	public boolean isAfterLast() {
		// Any position above 0 counts as after last.
		return pos > 0;
	}

	@Override
	public boolean isBeforeFirst() {
		return pos < 0;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public boolean isFirst() {
		return pos == 0;
	}

	@Override
	public boolean isLast() {
		return pos == 0;
	}

	@Override
	public boolean isNull(int columnIndex) {
		// Only column 0 can be non-null, and only when an ID was given.
		return columnIndex != 0 || devidString == null;
	}

	/**
	 * From -1, move(1) reaches 0 and returns true; move(5) reaches 4, returns false and is clamped
	 * to 1.
	 */
	@Override
	public boolean move(int offset) {
		boolean ret = true;
		pos += offset;
		if (pos != 0)
			ret = false;
		
		if (pos < -1)
			pos = -1;
		else if (pos > 1)
			pos = 1;
		
		return ret;
	}

	@Override
	public boolean moveToFirst() {
		pos = 0;
		return true;
	}

	@Override
	public boolean moveToLast() {
		pos = 0;
		return true;
	}

	@Override
	public boolean moveToNext() {
		// Not clamped: from 1 the position goes to 2, and isAfterLast stays true.
		pos++;
		return pos == 0;
	}

	@Override
	public boolean moveToPosition(int position) {
		// Positions below -1 become -1 and those above 0 become 1; only position 0 returns true.
		boolean ret = false;
		if (position < -1)
			pos = -1;
		else if (position > 0)
			pos = 1;
		else
			pos = position;
		
		if (position == 0)
			ret = true;
		
		return ret;
	}

	@Override
	public boolean moveToPrevious() {
		// From 1 the position drops to 0 and true is returned; from -1 it reaches -2, is clamped
		// back to -1 and false is returned.
		boolean ret = true;
		pos--;
		if (pos != 0)
			ret = false;
		
		if (pos < -1)
			pos = -1;
		else if (pos > 0)
			pos = 0;
		
		return ret;
	}

	@Override
	public void registerContentObserver(ContentObserver observer) {
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	@Deprecated
	public boolean requery() {
		return false;
	}

	@Override
	public Bundle respond(Bundle extras) {
		return null;
	}

	@Override
	public void setExtras(Bundle extras) {
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

}

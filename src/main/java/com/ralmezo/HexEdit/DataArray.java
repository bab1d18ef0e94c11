/*
 * Holds one display row of at most ROW_BYTE_SIZE bytes; add throws IndexOutOfBoundsException once
 * the row is full.
 */
package com.ralmezo.HexEdit;

import java.util.ArrayList;
import java.util.List;

public class DataArray {
	List<Byte> arrays = new ArrayList<Byte>();

	public void add(byte data) {

		if (arrays.size() >= FileUtils.ROW_BYTE_SIZE) {
			throw new IndexOutOfBoundsException("max size 16,current size"
					+ arrays.size());
		}
		arrays.add(data);
	}

	public byte get(int location) {
		return arrays.get(location).byteValue();
	}

	public void set(int location, byte data) {
		arrays.set(location, data);
	}

	public int size() {
		return arrays.size();
	}
}

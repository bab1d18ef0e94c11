/*
 * Loads a whole file into a byte buffer and serves it in display rows of 16 bytes, 15 rows to a
 * page (240 bytes). Every read through getDataArrays sets currentAddr to where that read starts.
 * setCurrentPageBuffer and getCurrentPageIndex both count from that address, so edits land
 * relative to the last page fetched. A search records the match index and a copy of the bytes
 * searched for, keeping the previous pair as the "old" values. searchNext and searchPrev work from
 * that record, so a successful searchIndexByArray must come first. save writes the buffer back to
 * a file and clears the unsaved flag.
 */
package com.ralmezo.HexEdit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
	public static final int PAGE_ROW_SIZE = 15;  //15行要显示地址
	public static final int ROW_BYTE_SIZE = 16; //每行显示16个十六进制
	/**
	 * 15 rows × 16 bytes = 240 bytes per page.
	 */
	public static final int PAGE_BYTE_SIZE = PAGE_ROW_SIZE * ROW_BYTE_SIZE;
	private byte[] fileBuffer;
	private int currentAddr; //当前地址
	private int lastSearchIndex;
	private byte[] lastSearchData;
	private int lastGotoAddr;
	/**
	 * Holds the lastSearchIndex that the newest match of searchIndexByArray or searchPrev
	 * replaced.
	 */
	private int oldSearchIndex;
	private byte[] oldSearchData;
	private boolean isNotSave = false;//文件是否未保存

	public boolean isNotSave() {
		return isNotSave;
	}

	public void setLastGotoAddr(int lastGotoAddr) {
		this.lastGotoAddr = lastGotoAddr;
	}

	public FileUtils(String path) {
		FileInputStream in = null;
		try {
			File file = new File(path);
			in = new FileInputStream(file);
			if (null != in) {
				// If opening or reading throws IOException, the stack trace is printed and
				// fileBuffer stays null.
				fileBuffer = new byte[in.available()];
				in.read(fileBuffer);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getFileMaxLength() {
		return fileBuffer.length;
	}

	/**
	 * 是否是最后一页了
	 */
	public boolean isLastPage() {
		// For a 500-byte file: at currentAddr 240, 480 >= 500 is false; at 480, 720 >= 500 is
		// true.
		return currentAddr + PAGE_BYTE_SIZE >= fileBuffer.length;
	}

	/*
	 * 根据页号获取数据
	 */
	public List<DataArray> getDatasByPage(int pageIndex, int pageCount) {

		// pageIndex 2 and pageCount 1 give start 480 and length 240.
		int start = (pageIndex * PAGE_ROW_SIZE) * ROW_BYTE_SIZE;
		int length = (pageCount * PAGE_ROW_SIZE) * ROW_BYTE_SIZE;
		return getDataArrays(start, length);
	}

	public List<DataArray> getDatasByRow(int row) {

		int start = row * ROW_BYTE_SIZE;
		return getDataArrays(start, PAGE_BYTE_SIZE);
	}

	public List<DataArray> getDataArrays(int start, int length) {
		List<DataArray> ret = new ArrayList<DataArray>();

		// 根据情况当前的数据长度确定要读取的长度
		int endLength = fileBuffer.length - start;
		// For a 500-byte file with start 480: endLength is 20, so length becomes 20 and count
		// becomes 1 + 1 = 2 rows.
		if (endLength < length) {
			length = endLength;
		}

		int count = length / ROW_BYTE_SIZE;

		if (length % ROW_BYTE_SIZE != 0) {
			count += 1;
		}

		// This is set even when no rows come back, and later edits and page numbers are counted
		// from it.
		currentAddr = start;
		for (int index = 0; index < count; index++) {
			DataArray dataArray = new DataArray();
			for (int i = 0; i < ROW_BYTE_SIZE; i++) {
				int pos = index * ROW_BYTE_SIZE + i + start;
				// Stops the last row short at the end of the file, as in the 4-byte second row of
				// the example above.
				if (pos >= fileBuffer.length) {
					break;
				}
				dataArray.add(fileBuffer[pos]);
			}
			ret.add(dataArray);
		}
		return ret;
	}

	/**
	 * Scans forward from startIndex and returns the first full match of buff. A match cut off at
	 * the end of the buffer is skipped, and on no match it returns -1 with the search state
	 * unchanged.
	 */
	public int searchIndexByArray(byte[] buff, int startIndex) {

		for (int index = startIndex; index < fileBuffer.length; index++) {

			if (fileBuffer[index] == buff[0]) {
				for (int i = 0; i < buff.length; i++) {
					if (fileBuffer.length <= index + i) {
						break;
					}
					if (buff[i] != fileBuffer[index + i]) {
						break;
					}
					if (i == buff.length - 1) {
						oldSearchIndex = lastSearchIndex;
						lastSearchIndex = index;
						if (lastSearchData != null) {
							oldSearchData= Arrays.copyOf(lastSearchData, lastSearchData.length);
						}
						// buff is copied, so later changes by the caller do not change what
						// searchNext looks for.
						lastSearchData = Arrays.copyOf(buff, buff.length);
						return index;
					}
				}
			}
		}
		return -1;
	}

	public List<DataArray> searchNext() {
		// Searching resumes just past the end of the previous match, so a match starting inside it
		// is never reported.
		int index = searchIndexByArray(lastSearchData, lastSearchIndex
				+ lastSearchData.length);

		if (index == -1) {
			return null;
		} else {
			// Rounds the match down to its row start, e.g. 37 becomes 32, so the page opens on
			// that row.
			index = index - index % ROW_BYTE_SIZE;

			return getDataArrays(index, PAGE_BYTE_SIZE);
		}
	}

	public List<DataArray> searchPrev() {
		// Scans backward for a match ending before lastSearchIndex, comparing from the last search
		// byte. Only ends at which a whole match fits, starting at 0 or later, are tried.
		for (int index = lastSearchIndex - 1; index >= lastSearchData.length - 1; index--) {

			if (fileBuffer[index] == lastSearchData[lastSearchData.length - 1]) {
				int i = lastSearchData.length;
				for (; i > 0; i--) {
					// With a 3-byte pattern ending at index 10, i = 3, 2 and 1 compare the
					// pattern's bytes 2, 1 and 0 with buffer bytes 10, 9 and 8.
					if (lastSearchData[i - 1] != fileBuffer[index
							- (lastSearchData.length - i)]) {
						break;// 后面不匹配
					}
				}
				if (i == 0) {
					oldSearchIndex = lastSearchIndex;
					// Match start = end − length + 1, e.g. 10 − 3 + 1 = 8; lastSearchData and
					// oldSearchData are left as they were.
					lastSearchIndex = index - lastSearchData.length + 1;
					index = lastSearchIndex - lastSearchIndex % ROW_BYTE_SIZE;
					return getDataArrays(index, PAGE_BYTE_SIZE);
				}
			}
		}
		return null;
	}

	public int getAddr() {
		return currentAddr;
	}

	public int getCurrentPageIndex() {
		// Rounds up: currentAddr 0 gives 0, 240 gives 1, 250 gives 1 + 1 = 2.
		int pageIndex = currentAddr / PAGE_BYTE_SIZE;
		if (currentAddr % PAGE_BYTE_SIZE != 0) {
			pageIndex += 1;
		}

		return pageIndex;
	}

	public byte[] getLastSearchData() {
		return lastSearchData;
	}

	public int getLastSearchIndex() {
		return lastSearchIndex;
	}

	public String getSearchToString() {
		String ret = "";
		if (lastSearchData == null) {
			return ret;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < lastSearchData.length; i++) {
			// Each byte becomes two upper-case hex digits with no separator, e.g. 0x1A and 0xFF
			// give "1AFF".
			builder.append(String.format("%02X", lastSearchData[i] & 0xFF));
		}
		return builder.toString();
	}

	public List<DataArray> getDatasByAddr(int addr) {
		// Rounds down to a row start so the page opens on the row that holds addr.
		int index = addr - addr % ROW_BYTE_SIZE;
		return getDataArrays(index, PAGE_BYTE_SIZE);
	}

	public int getSearchRow() {
		// Index 37 gives row 2 and, in getSearchCell, cell 5.
		return lastSearchIndex / ROW_BYTE_SIZE;
	}

	public int getSearchCell() {
		return lastSearchIndex % ROW_BYTE_SIZE;
	}

	public int getLastGotoAddr() {
		return lastGotoAddr;
	}

	public int getOldSearchIndex() {
		return oldSearchIndex;
	}

	public byte[] getOldSearchData() {
		return oldSearchData;
	}

	public void set(int location, byte data) {
		// Writes an absolute position and does not mark the file unsaved, unlike
		// setCurrentPageBuffer.
		fileBuffer[location] = data;
	}

	public void setCurrentPageBuffer(int location, byte data) {
		isNotSave = true;
		// location counts from the last page fetched: with currentAddr 480, location 5 writes byte
		// 485.
		fileBuffer[currentAddr + location] = data;
	}

	/**
	 * Writes the whole buffer over the file at savePath, creating the file if needed. Returns
	 * false, and leaves the file unsaved, when writing fails.
	 */
	public boolean save(String savePath) {
		FileOutputStream out = null;
		File file = new File(savePath);
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			// FileOutputStream truncates an existing file, so its old contents are replaced by the
			// whole buffer.
			out = new FileOutputStream(file);
			out.write(fileBuffer);
			out.flush();
			out.close();
			isNotSave = false;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		return false;
	}
}

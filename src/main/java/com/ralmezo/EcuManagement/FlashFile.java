/*
 * Mutable holder for one flashfile row, filled by EcuDataUploadHelper and the tests and passed to
 * DatabaseManager; every column but id is kept as a String, number included.
 */
package com.ralmezo.EcuManagement;

/**
 * One row of the flashfile table.
 */
public class FlashFile {
	/**
	 * Only settable; no getter reads it back.
	 */
	private int id;
	private String filename;
	/**
	 * Parent directory of the file; together with filename it identifies the row for find, the
	 * updates and deleteFile.
	 */
	private String filepath;
	private String filesize;
	private String edittime;
	/**
	 * "0" while the file waits for upload, "1" after the server confirmed it.
	 */
	private String state;
	/**
	 * Lowercase hex MD5 of the file content, compared to detect changes and checked against the
	 * server's reply.
	 */
	private String hashid;
	/**
	 * Sort key: lists order by it numerically, descending.
	 */
	private String number;
	private String usetime;
	private String filestate;
	private String upload;
	private String automatic;
	private String doc_id;

	public void setId(int id) {
		this.id = id;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getEdittime() {
		return edittime;
	}

	public void setEdittime(String edittime) {
		this.edittime = edittime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getHashid() {
		return hashid;
	}

	public void setHashid(String hashid) {
		this.hashid = hashid;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUsetime() {
		return usetime;
	}

	public void setUsetime(String usetime) {
		this.usetime = usetime;
	}

	public String getFilestate() {
		return filestate;
	}

	public void setFilestate(String filestate) {
		this.filestate = filestate;
	}

	public String getUpload() {
		return upload;
	}

	public void setUpload(String upload) {
		this.upload = upload;
	}

	public String getAutomatic() {
		return automatic;
	}

	public void setAutomatic(String automatic) {
		this.automatic = automatic;
	}

	public String getDoc_id() {
		return doc_id;
	}

	public void setDoc_id(String doc_id) {
		this.doc_id = doc_id;
	}
}

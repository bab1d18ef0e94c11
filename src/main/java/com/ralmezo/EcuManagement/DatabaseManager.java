/*
 * Stores and reads FlashFile records in a SQLite table named flashfile, through one static helper
 * that every DatabaseManager instance shares. Every read method except find runs a parameterized
 * query, copies all thirteen columns of each row into a FlashFile through its setters, and closes
 * the cursor. Rows are keyed by the pair of filename and filepath rather than by id, which is read
 * but never written here. Each write method binds FlashFile fields or plain strings as SQL
 * arguments, runs a single statement through execSQL, and then closes the database handle.
 */
package com.ralmezo.EcuManagement;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Every constructor call closes and replaces the static helper, so all DatabaseManager instances
 * use whichever Context was passed most recently.
 */
public class DatabaseManager {
	/**
	 * Static and shared by every instance; no method keeps a database handle between calls, so
	 * each call takes one from whatever helper this field holds at that moment.
	 */
	static DatabaseHelper helper;

	public DatabaseManager(Context context) {
		// The null check covers the first construction, when the field is still null; the close
		// has to run before the reassignment, because once the field is replaced the old helper
		// can no longer be reached to close it.
		if (helper != null)
			helper.close();
		helper = new DatabaseHelper(context);
	}

	/**
	 * 查询全部文件列表
	 */
	public ArrayList<FlashFile> findFlashFileAll() {
		// Returns every row with no order by clause, so the order is whatever SQLite yields; an
		// empty table gives an empty list, never null.
		ArrayList<FlashFile> flashFileList = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from flashfile", null);
		// moveToNext returns false once it passes the last row, so the loop visits each row
		// exactly once and does not run at all for an empty result.
		while (c.moveToNext()) {
			FlashFile flashFile = new FlashFile();
			// Columns are looked up by name rather than position, so the mapping does not depend
			// on the column order that select * returns; id is the only column read as an int, and
			// every other column is read as a string.
			int id = c.getInt(c.getColumnIndex("id"));
			String filename = c.getString(c.getColumnIndex("filename"));
			String filepath = c.getString(c.getColumnIndex("filepath"));
			String filesize = c.getString(c.getColumnIndex("filesize"));
			String edittime = c.getString(c.getColumnIndex("edittime"));
			String state = c.getString(c.getColumnIndex("state"));
			String hashid = c.getString(c.getColumnIndex("hashid"));
			String number = c.getString(c.getColumnIndex("number"));
			String usetime = c.getString(c.getColumnIndex("usetime"));
			String filestate = c.getString(c.getColumnIndex("filestate"));
			String upload = c.getString(c.getColumnIndex("upload"));
			String automatic = c.getString(c.getColumnIndex("automatic"));
			String doc_id = c.getString(c.getColumnIndex("doc_id"));
			flashFile.setId(id);
			flashFile.setFilename(filename);
			flashFile.setFilepath(filepath);
			flashFile.setFilesize(filesize);
			flashFile.setEdittime(edittime);
			flashFile.setState(state);
			flashFile.setHashid(hashid);
			flashFile.setNumber(number);
			flashFile.setUsetime(usetime);
			flashFile.setFilestate(filestate);
			flashFile.setUpload(upload);
			flashFile.setAutomatic(automatic);
			flashFile.setDoc_id(doc_id);
			flashFileList.add(flashFile);
		}
		// The cursor is closed once all rows are copied; the database handle itself is not closed
		// in this method.
		c.close();
		return flashFileList;
	}

	/**
	 * 查询 FilePath 下文件列表（按 number 倒序，文件名正序）
	 * 
	 * @param filepath
	 * @return
	 */
	public ArrayList<FlashFile> findFlashFileByPath(String filepath) {
		ArrayList<FlashFile> flashFileList = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The match on filepath is exact string equality. Ties in number are broken by filename
		// ascending, so rows with numbers 3, 3 and 1 and names b, a and c come back as a, b, c.
		Cursor c = db.rawQuery("select * from flashfile where filepath=? order by number desc,filename",
				new String[] { filepath });
		while (c.moveToNext()) {
			FlashFile flashFile = new FlashFile();
			int id = c.getInt(c.getColumnIndex("id"));
			String filename = c.getString(c.getColumnIndex("filename"));
			// Reassigning the parameter does not affect the query, because its value was already
			// bound when rawQuery ran; after the loop it holds the last row's path, which nothing
			// reads.
			filepath = c.getString(c.getColumnIndex("filepath"));
			String filesize = c.getString(c.getColumnIndex("filesize"));
			String edittime = c.getString(c.getColumnIndex("edittime"));
			String state = c.getString(c.getColumnIndex("state"));
			String hashid = c.getString(c.getColumnIndex("hashid"));
			String number = c.getString(c.getColumnIndex("number"));
			String usetime = c.getString(c.getColumnIndex("usetime"));
			String filestate = c.getString(c.getColumnIndex("filestate"));
			String upload = c.getString(c.getColumnIndex("upload"));
			String automatic = c.getString(c.getColumnIndex("automatic"));
			String doc_id = c.getString(c.getColumnIndex("doc_id"));
			flashFile.setId(id);
			flashFile.setFilename(filename);
			flashFile.setFilepath(filepath);
			flashFile.setFilesize(filesize);
			flashFile.setEdittime(edittime);
			flashFile.setState(state);
			flashFile.setHashid(hashid);
			flashFile.setNumber(number);
			flashFile.setUsetime(usetime);
			flashFile.setFilestate(filestate);
			flashFile.setUpload(upload);
			flashFile.setAutomatic(automatic);
			flashFile.setDoc_id(doc_id);
			flashFileList.add(flashFile);
		}
		c.close();
		return flashFileList;
	}

	/**
	 * 查询FilePath 下文件列表（按 number 倒序，文件名正序）,且filestate=1
	 * 
	 * @param filepath
	 * @return
	 */
	public ArrayList<FlashFile> findFlashFileByPathFileState(String filepath) {
		ArrayList<FlashFile> flashFileList = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Same filter and ordering as findFlashFileByPath, plus a filter on filestate equal to 1;
		// filestate is written by insertFile, updateFile and both updateConfig methods.
		Cursor c = db.rawQuery(
				"select * from flashfile  where filestate=1 and filepath=? order by number desc,filename",
				new String[] { filepath });
		while (c.moveToNext()) {
			FlashFile flashFile = new FlashFile();
			int id = c.getInt(c.getColumnIndex("id"));
			String filename = c.getString(c.getColumnIndex("filename"));
			filepath = c.getString(c.getColumnIndex("filepath"));
			String filesize = c.getString(c.getColumnIndex("filesize"));
			String edittime = c.getString(c.getColumnIndex("edittime"));
			String state = c.getString(c.getColumnIndex("state"));
			String hashid = c.getString(c.getColumnIndex("hashid"));
			String number = c.getString(c.getColumnIndex("number"));
			String usetime = c.getString(c.getColumnIndex("usetime"));
			String filestate = c.getString(c.getColumnIndex("filestate"));
			String upload = c.getString(c.getColumnIndex("upload"));
			String automatic = c.getString(c.getColumnIndex("automatic"));
			String doc_id = c.getString(c.getColumnIndex("doc_id"));
			flashFile.setId(id);
			flashFile.setFilename(filename);
			flashFile.setFilepath(filepath);
			flashFile.setFilesize(filesize);
			flashFile.setEdittime(edittime);
			flashFile.setState(state);
			flashFile.setHashid(hashid);
			flashFile.setNumber(number);
			flashFile.setUsetime(usetime);
			flashFile.setFilestate(filestate);
			flashFile.setUpload(upload);
			flashFile.setAutomatic(automatic);
			flashFile.setDoc_id(doc_id);
			flashFileList.add(flashFile);
		}
		c.close();
		return flashFileList;
	}

	/**
	 * 文件记录是否存在
	 * 
	 * @param flashFile
	 * @return
	 */
	public boolean find(FlashFile flashFile) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from flashfile where filename=? and filepath=?",
				new String[] { flashFile.getFilename(), flashFile.getFilepath() });
		// Only existence is tested: the result is true when at least one row has this filename and
		// filepath, so duplicates still give true, and no column values are read.
		boolean result = c.moveToNext();
		c.close();
		// Unlike the list readers, this method also closes the database handle after closing the
		// cursor.
		db.close();
		return result;
	}

	/**
	 * 根据文件路径和文件名查询文件记录
	 * 
	 * @param flashFile_
	 * @return
	 */
	public FlashFile findFlashFileUseTime(FlashFile flashFile_) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from flashfile where filename=? and filepath=?",
				new String[] { flashFile_.getFilename(), flashFile_.getFilepath() });
		// Never returns null: when no row matches, the caller gets this freshly constructed
		// FlashFile unchanged, so a miss can only be told from a hit by inspecting its fields.
		FlashFile flashFile = new FlashFile();
		// Every matching row writes into the same object, so if several rows share a filename and
		// filepath, the last row returned wins; with no order by, SQLite decides which row that
		// is.
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			String filename = c.getString(c.getColumnIndex("filename"));
			String filepath = c.getString(c.getColumnIndex("filepath"));
			String filesize = c.getString(c.getColumnIndex("filesize"));
			String edittime = c.getString(c.getColumnIndex("edittime"));
			String state = c.getString(c.getColumnIndex("state"));
			String hashid = c.getString(c.getColumnIndex("hashid"));
			String number = c.getString(c.getColumnIndex("number"));
			String usetime = c.getString(c.getColumnIndex("usetime"));
			String filestate = c.getString(c.getColumnIndex("filestate"));
			String upload = c.getString(c.getColumnIndex("upload"));
			String automatic = c.getString(c.getColumnIndex("automatic"));
			String doc_id = c.getString(c.getColumnIndex("doc_id"));
			flashFile.setId(id);
			flashFile.setFilename(filename);
			flashFile.setFilepath(filepath);
			flashFile.setFilesize(filesize);
			flashFile.setEdittime(edittime);
			flashFile.setState(state);
			flashFile.setHashid(hashid);
			flashFile.setNumber(number);
			flashFile.setUsetime(usetime);
			flashFile.setFilestate(filestate);
			flashFile.setUpload(upload);
			flashFile.setAutomatic(automatic);
			flashFile.setDoc_id(doc_id);
		}
		c.close();

		return flashFile;
	}

	/**
	 * 根据文件路径和文件名查询文件记录
	 * 
	 * @param filepath
	 * @param filename_
	 * @return
	 */
	public FlashFile findFlashFileUseTime(String filepath, String filename_) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// The parameters are declared path first, but they are bound filename first to follow the
		// placeholder order in the where clause.
		Cursor c = db.rawQuery("select * from flashfile where filename=? and filepath=?",
				new String[] { filename_, filepath });
		FlashFile flashFile = new FlashFile();
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			String filename = c.getString(c.getColumnIndex("filename"));
			filepath = c.getString(c.getColumnIndex("filepath"));
			String filesize = c.getString(c.getColumnIndex("filesize"));
			String edittime = c.getString(c.getColumnIndex("edittime"));
			String state = c.getString(c.getColumnIndex("state"));
			String hashid = c.getString(c.getColumnIndex("hashid"));
			String number = c.getString(c.getColumnIndex("number"));
			String usetime = c.getString(c.getColumnIndex("usetime"));
			String filestate = c.getString(c.getColumnIndex("filestate"));
			String upload = c.getString(c.getColumnIndex("upload"));
			String automatic = c.getString(c.getColumnIndex("automatic"));
			String doc_id = c.getString(c.getColumnIndex("doc_id"));
			flashFile.setId(id);
			flashFile.setFilename(filename);
			flashFile.setFilepath(filepath);
			flashFile.setFilesize(filesize);
			flashFile.setEdittime(edittime);
			flashFile.setState(state);
			flashFile.setHashid(hashid);
			flashFile.setNumber(number);
			flashFile.setUsetime(usetime);
			flashFile.setFilestate(filestate);
			flashFile.setUpload(upload);
			flashFile.setAutomatic(automatic);
			flashFile.setDoc_id(doc_id);
		}
		c.close();

		return flashFile;
	}

	/**
	 * 查询 文件路径为filepath，state=0，且automatic 为指定值的文件
	 * 
	 * @param filepath
	 * @param automatic_
	 * @return
	 */
	public List<FlashFile> findFlashFileByStatePathAutomatic(String filepath, String automatic_) {
		ArrayList<FlashFile> flashFileList = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Keeps rows whose state is 0, whose automatic equals the given string, and whose path
		// matches exactly; automatic_ is bound first because its placeholder comes first.
		Cursor c = db.rawQuery(
				"select * from flashfile  where state=0 and automatic=? and filepath=? order by number desc,filename",
				new String[] { automatic_, filepath });
		while (c.moveToNext()) {
			FlashFile flashFile = new FlashFile();
			int id = c.getInt(c.getColumnIndex("id"));
			String filename = c.getString(c.getColumnIndex("filename"));
			filepath = c.getString(c.getColumnIndex("filepath"));
			String filesize = c.getString(c.getColumnIndex("filesize"));
			String edittime = c.getString(c.getColumnIndex("edittime"));
			String state = c.getString(c.getColumnIndex("state"));
			String hashid = c.getString(c.getColumnIndex("hashid"));
			String number = c.getString(c.getColumnIndex("number"));
			String usetime = c.getString(c.getColumnIndex("usetime"));
			String filestate = c.getString(c.getColumnIndex("filestate"));
			String upload = c.getString(c.getColumnIndex("upload"));
			String automatic = c.getString(c.getColumnIndex("automatic"));
			String doc_id = c.getString(c.getColumnIndex("doc_id"));
			flashFile.setId(id);
			flashFile.setFilename(filename);
			flashFile.setFilepath(filepath);
			flashFile.setFilesize(filesize);
			flashFile.setEdittime(edittime);
			flashFile.setState(state);
			flashFile.setHashid(hashid);
			flashFile.setNumber(number);
			flashFile.setUsetime(usetime);
			flashFile.setFilestate(filestate);
			flashFile.setUpload(upload);
			flashFile.setAutomatic(automatic);
			flashFile.setDoc_id(doc_id);
			flashFileList.add(flashFile);
		}
		c.close();
		return flashFileList;
	}

	/**
	 * 查询 state=0 的全部文件
	 * 
	 * @return
	 */
	public List<FlashFile> findFlashFileByState() {
		ArrayList<FlashFile> flashFileList = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Like the path-filtered readers but across every path: all rows with state 0, sorted by
		// number descending and then by filename.
		Cursor c = db.rawQuery("select * from flashfile  where state=0 order by number desc,filename", null);
		while (c.moveToNext()) {
			FlashFile flashFile = new FlashFile();
			int id = c.getInt(c.getColumnIndex("id"));
			String filename = c.getString(c.getColumnIndex("filename"));
			String filepath = c.getString(c.getColumnIndex("filepath"));
			String filesize = c.getString(c.getColumnIndex("filesize"));
			String edittime = c.getString(c.getColumnIndex("edittime"));
			String state = c.getString(c.getColumnIndex("state"));
			String hashid = c.getString(c.getColumnIndex("hashid"));
			String number = c.getString(c.getColumnIndex("number"));
			String usetime = c.getString(c.getColumnIndex("usetime"));
			String filestate = c.getString(c.getColumnIndex("filestate"));
			String upload = c.getString(c.getColumnIndex("upload"));
			String automatic = c.getString(c.getColumnIndex("automatic"));
			String doc_id = c.getString(c.getColumnIndex("doc_id"));
			flashFile.setId(id);
			flashFile.setFilename(filename);
			flashFile.setFilepath(filepath);
			flashFile.setFilesize(filesize);
			flashFile.setEdittime(edittime);
			flashFile.setState(state);
			flashFile.setHashid(hashid);
			flashFile.setNumber(number);
			flashFile.setUsetime(usetime);
			flashFile.setFilestate(filestate);
			flashFile.setUpload(upload);
			flashFile.setAutomatic(automatic);
			flashFile.setDoc_id(doc_id);
			flashFileList.add(flashFile);
		}
		c.close();
		return flashFileList;
	}

	/**
	 * 更新文件状态
	 * @param state
	 * @param path
	 * @param name
	 */
	public void updateFileState(String state,String path, String name) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The parameters arrive as state, path, name but are bound as state, name, path to follow
		// the placeholders. Swapping name and path would match no row rather than raise an error,
		// and a statement that updates zero rows passes silently.
		db.execSQL("update flashfile set state=? where filename=? and filepath=?",
				new String[] { state, name, path});
		db.close();
	}
	
	/**
	 * 更新文件配置
	 * 
	 * @param fileNew
	 */
	public void updateConfig(FlashFile fileNew) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Changes only usetime and filestate, the two columns that updateFileExceptConfig leaves
		// alone; every other column keeps its stored value.
		db.execSQL("update flashfile set usetime=?,filestate=? where filename=? and filepath=?",
				new String[] { fileNew.getUsetime(), fileNew.getFilestate(), fileNew.getFilename(),
						fileNew.getFilepath() });
		db.close();
	}

	/**
	 * 更新文件配置
	 * @param filepath
	 * @param fileName
	 * @param usetime
	 * @param filestate
	 */
	public void updateConfig(String filepath, String fileName, String usetime, String filestate) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// String form of the same statement, for callers that hold the four values without a
		// FlashFile; fileName is bound before filepath, which is the reverse of the parameter
		// order.
		db.execSQL("update flashfile set usetime=?,filestate=? where filename=? and filepath=?",
				new String[] { usetime, filestate, fileName, filepath });
		db.close();
	}

	/**
	 * 更新文件
	 * 
	 * @param fileNew
	 */
	public void updateFile(FlashFile fileNew) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Overwrites every column except id and the filename and filepath key, so a FlashFile
		// field left null is written as NULL over the stored value.
		db.execSQL(
				"update flashfile set filesize=?, edittime=?, state=? ,hashid=?,number=?,usetime=?,filestate=?,upload=?,automatic=?,doc_id=? where filename=? and filepath=?",
				new String[] { fileNew.getFilesize(), fileNew.getEdittime(), fileNew.getState(), fileNew.getHashid(),
						fileNew.getNumber(), fileNew.getUsetime(), fileNew.getFilestate(), fileNew.getUpload(),
						fileNew.getAutomatic(), fileNew.getDoc_id(), fileNew.getFilename(), fileNew.getFilepath() });
		db.close();
	}

	/**
	 * 更新文件，但用户的配置（usetime、filestate）保持不变
	 * 
	 * @param fileNew
	 */
	public void updateFileExceptConfig(FlashFile fileNew) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Same key and columns as updateFile minus usetime and filestate, so a refreshed record
		// keeps the configuration stored through updateConfig.
		db.execSQL(
				"update flashfile set filesize=?, edittime=?, state=? ,hashid=?,number=?,upload=?,automatic=?,doc_id=? where filename=? and filepath=?",
				new String[] { fileNew.getFilesize(), fileNew.getEdittime(), fileNew.getState(), fileNew.getHashid(),
						fileNew.getNumber(), fileNew.getUpload(), fileNew.getAutomatic(), fileNew.getDoc_id(),
						fileNew.getFilename(), fileNew.getFilepath() });
		db.close();
	}

	/**
	 * 插入文件
	 * 
	 * @param flashFile
	 */
	public void insertFile(FlashFile flashFile) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The id column is left out, so its value comes from the table definition. Nothing here
		// prevents a second row with the same filename and filepath, which find can detect
		// beforehand; a duplicate would make the single-record readers return only the last match
		// and would make updates and deletes act on every copy.
		db.execSQL(
				"insert into flashfile(filename ,filepath ,filesize, edittime, state ,hashid,number,usetime,filestate,upload,automatic,doc_id) values(?, ? ,? ,? ,? ,?,?,?,?,?,?,?)",
				new String[] { flashFile.getFilename(), flashFile.getFilepath(), flashFile.getFilesize(),
						flashFile.getEdittime(), flashFile.getState(), flashFile.getHashid(), flashFile.getNumber(),
						flashFile.getUsetime(), flashFile.getFilestate(), flashFile.getUpload(),
						flashFile.getAutomatic(), flashFile.getDoc_id() });
		db.close();
	}

	/**
	 * 删除文件
	 * @param flashFile
	 */
	public void deleteFile(FlashFile flashFile) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Removes every row that shares this filename and filepath. If either field is null, the
		// comparison with NULL is never true in SQL, so the statement removes nothing.
		db.execSQL("delete from flashfile where filename=? and filepath=?",
				new Object[] { flashFile.getFilename(), flashFile.getFilepath() });
		db.close();
	}
}

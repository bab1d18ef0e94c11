/*
 * Scans a directory tree into the flashfile table, then posts each pending file under it to an
 * upload endpoint keyed by session id and serial number. run first calls recordFiles, which walks
 * the tree and inserts or refreshes rows by content MD5. It then asks DatabaseManager for state 0
 * rows and calls uploadFile for each, marking a row state 1 only when the server echoes the same
 * hash. run reads the three set fields on the new thread, so they are set before start. A success
 * toast goes to the UI thread only when at least one file went up and none failed.
 */
package com.ralmezo.EcuManagement;

import android.app.Activity;
import android.widget.Toast;

import com.ralmezo.PS90HD.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records every file under dispDir in the flashfile table, then uploads each record with state 0
 * that lies under dispDir. A thread runs once, so isHasRun is set when it is started.
 */
public class EcuDataUploadHelper extends Thread {
	private final String UPLOAD = "http://ecu.example/ecu/upload/";
	private String mDispDir;
	private String mSessionId;
	private String mSerialNo;
	private boolean mHasRun = false;

	public void setDispDir(String dispDir) {
		mDispDir = dispDir;
	}

	public void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}

	public void setSerialNo(String serialNo) {
		mSerialNo = serialNo;
	}

	public boolean isHasRun() {
		return mHasRun;
	}

	@Override
	public synchronized void start() {
		// Set before super.start, so a caller checking isHasRun right after start already sees
		// true.
		mHasRun = true;
		super.start();
	}

	@Override
	public void run() {
		final Activity activity = Cocos2dxHelper.getActivity();
		DatabaseManager dbManager = new DatabaseManager(activity);
		// root's path is the prefix every uploaded file must have; if the folder is missing,
		// listFiles gives null and nothing is recorded.
		File root = new File(mDispDir);
		recordFiles(dbManager, root);

		int uploaded = 0;
		int failed = 0;
		// findFlashFileByState returns state 0 rows from every folder, ordered by number
		// descending, so rows outside dispDir are filtered out below.
		for (FlashFile flashFile : dbManager.findFlashFileByState()) {
			File file = new File(flashFile.getFilepath(), flashFile.getFilename());
			// The trailing slash keeps a sibling such as /data/ecu2/x from matching root
			// /data/ecu; rows whose file is gone are skipped and stay pending.
			if (!file.getPath().startsWith(root.getPath() + "/") || !file.exists())
				continue;
			// Relative path sent to the server: root /d and file /d/sub/b.bin give sub/b.bin.
			String path = file.getPath().substring(root.getPath().length() + 1);
			if (uploadFile(file, path, flashFile.getHashid())) {
				dbManager.updateFileState("1", flashFile.getFilepath(), flashFile.getFilename());
				uploaded++;
			} else {
				failed++;
			}
		}

		// No toast when nothing was pending or when any upload failed.
		if (uploaded > 0 && failed == 0) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, R.string.automatic_upload_success, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Adds each file the table lacks; a known file whose content changed goes back to state 0,
	 * keeping the user's usetime and filestate.
	 */
	private void recordFiles(DatabaseManager dbManager, File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (File file : files) {
			if (file.isDirectory()) {
				recordFiles(dbManager, file);
				continue;
			}
			String hashid;
			try {
				// A file that cannot be read or hashed gets no row and is scanned again on the
				// next run.
				hashid = md5(readFile(file));
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			FlashFile flashFile = new FlashFile();
			flashFile.setFilename(file.getName());
			flashFile.setFilepath(file.getParent());
			flashFile.setFilesize(String.valueOf(file.length()));
			flashFile.setEdittime(sdf.format(new Date(file.lastModified())));
			// These defaults are stored only through insertFile; state 0 marks the new row pending
			// upload.
			flashFile.setState("0");
			flashFile.setHashid(hashid);
			flashFile.setNumber("0");
			flashFile.setUsetime("0");
			flashFile.setFilestate("1");
			flashFile.setUpload("0");
			flashFile.setAutomatic("1");
			flashFile.setDoc_id("");
			if (!dbManager.find(flashFile)) {
				dbManager.insertFile(flashFile);
			} else if (!hashid.equals(dbManager.findFlashFileUseTime(flashFile).getHashid())) {
				dbManager.updateFileExceptConfig(flashFile);
			}
		}
	}

	/**
	 * Posts the file's bytes; true when the server answers ok with the same MD5 as hashid.
	 */
	private boolean uploadFile(File file, String path, String hashid) {
		try {
			// URLEncoder also encodes the slash, so sub/b.bin travels as sub%2Fb.bin in the query.
			HttpPost request = new HttpPost(UPLOAD + mSessionId + "/" + mSerialNo + "?path="
					+ URLEncoder.encode(path, "UTF-8"));
			request.addHeader("Content-Type", "application/octet-stream");
			request.addHeader("User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
			request.addHeader("Accept-Language", "en-US,en;q=0.5");
			// The file is read again here, so content that changed since hashing fails the hash
			// check and the row stays pending.
			request.setEntity(new ByteArrayEntity(readFile(file)));

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			JSONObject result = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
			// A reply without a code field throws JSONException and counts as a failure, like a
			// network error.
			return result.getInt("code") == 0 && hashid.equals(result.optString("hashid"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Loads the whole file into memory; used both for the hash and for the request body.
	 */
	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static String md5(byte[] data) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		// Each of the 16 digest bytes becomes two lowercase hex digits, giving the 32-character
		// hashid that the server must echo.
		for (byte b : MessageDigest.getInstance("MD5").digest(data))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}

/*
 * Browses a folder tree under internalPath and lets the user pick entries to copy to the same
 * relative place under externalPath, or to delete. getFolderFile fills the index-aligned items and
 * paths lists that back SeltectFileAdapter. Outside edit mode, onItemClick navigates; in edit mode
 * it toggles entries into arrfile. The activity's edit button toggles edit mode and shows a bottom
 * popup holding the copy and delete buttons. Copy first checks free space with StatFs, and both
 * copy and delete run on a worker thread, then post back to the view to close the progress dialog
 * and reset the selection.
 */
package com.ralmezo.FileManagement;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmezo.PS90HD.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CopyFileFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView lv_files;
	private SeltectFileAdapter m_SeltectFileAdapter;
	private TextView tv_path;
	private Button btn_edit, btn_copy, btn_delete;
	private View view, contentView;
	private PopupWindow popupWindow;
	/**
	 * Row labels; index i always pairs with paths index i, which onItemClick relies on to read
	 * both lists by one position.
	 */
	private List<String> items = new ArrayList<String>();
	private List<String> paths = new ArrayList<String>();
	/**
	 * True while the popup is open, so row clicks toggle selection instead of navigating.
	 */
	private boolean isEdit = false;
	/**
	 * Entries selected in edit mode; the worker threads read it, and the posted UI callbacks clear
	 * it.
	 */
	private List<File> arrfile = new ArrayList<File>();
	private MessageProgress mProgressDialog;
    /**
     * Sum in bytes of the selected entries, or -1 when any of them no longer exists, which skips
     * the copy.
     */
    private long totalSize;
    /**
     * Bytes of entries handled so far in the current copy run, reset to 0 when a run starts.
     */
    private long calcSize;
    /**
     * Failure of the last file that could not be copied, shown once the copy ends.
     */
    private Exception copyError;

    private String internalPath;
    private String externalPath;
    
    /**
     * Folder name appended to internalPath; when a selection equals that folder or lies inside it,
     * copy is disabled.
     */
    private byte[] vv = {'/','V','e','h','i','c','l','e','s'};
    
    /**
     * The framework uses this one when it recreates the fragment; the paths come from the arguments.
     */
    public CopyFileFragment() {}

    /**
     * The roots go into the arguments so that a fragment recreated through the empty constructor
     * still finds them in onCreateView.
     */
    public CopyFileFragment(String internalPath, String externalPath)
    {
    	Bundle args = new Bundle();
    	args.putString("internalPath", internalPath);
    	args.putString("externalPath", externalPath);
    	setArguments(args);
    }
    
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The roots are read back from the arguments on every view creation.
		internalPath = getArguments().getString("internalPath");
		externalPath = getArguments().getString("externalPath");
		view = inflater.inflate(R.layout.file_management, null);
		lv_files = (ListView) view.findViewById(R.id.lv_file);
		lv_files.setOnItemClickListener(this);
		lv_files.setEnabled(true);
		mProgressDialog = new MessageProgress(getContext());
		FileManagementActivity activity = (FileManagementActivity) getActivity();
		tv_path = activity.getTextView();
		btn_edit = activity.getBtnEdit();
		// The popup content holds the copy and delete buttons; this fragment listens to both, and
		// onClick dispatches by view id.
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog, null); 
		btn_copy = (Button)contentView.findViewById(R.id.btn_copy);
		// The copy label is the copy string followed by the sdcard string.
		btn_copy.setText(getString(R.string.btn_copy)+getString(R.string.sdcard));
		btn_delete = (Button)contentView.findViewById(R.id.btn_delete);
		btn_delete.setText(R.string.btn_delete);
		btn_copy.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		popupWindow = new PopupWindow(contentView,  
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT); 
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.file_management_anim_style);
		m_SeltectFileAdapter = new SeltectFileAdapter(getContext(), items, paths);
		lv_files.setAdapter(m_SeltectFileAdapter);
		// The first listing is the internal root, so no parent row is added.
		getFolderFile(internalPath);
		return view;
	}

	/**
	 * Refills items and paths, keeping the two lists index-aligned. Below the internalPath root, a
	 * "/b2" row pointing to the parent folder comes first. A missing path is retried with its last
	 * segment cut off, and that call alone sets the label and the lists. When listFiles returns
	 * null, both lists stay as they were.
	 */
	private void getFolderFile(String path) {
		int index;
		File f = new File(path);
		if (!f.exists()) 
        {  
            // Example: if /a/b/c is missing, the retry uses /a/b, and so on until an existing
            // folder is found; if no slash is left, lastIndexOf gives -1 and substring throws.
            index = path.lastIndexOf("/");  
            path = path.substring(0, index);  
            getFolderFile(path);  
            return;
        }
		tv_path.setText(path);
        
		File[] files = f.listFiles();
		if (files != null) {
			items.clear();
			paths.clear();
			File fi;
			List<File> listfile = new ArrayList<File>();
			for (File file : files) {
				listfile.add(file);
			}
			// An exact string match with internalPath marks the root; every other folder gets the
			// parent row at index 0.
			if (!path.equals(internalPath)){
				items.add("/b2");
				paths.add(f.getParent());
			}
			for (int i = 0; i < listfile.size(); i++) {
				fi = listfile.get(i);
				items.add(fi.getName());
				paths.add(fi.getPath());
			}
			// The adapter receives the new row count before the redraw, so its per-row selection
			// matches the refilled lists.
			m_SeltectFileAdapter.initSelectedPosition(items.size());
			m_SeltectFileAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Copies fromFile into the folder toFile, creating that folder first; a missing source is
	 * ignored. A directory's children go straight into toFile (recursing as toFile/childName),
	 * while a single file lands at toFile/name. Example: /in/a.txt to /out gives /out/a.txt, and
	 * the folder /in/d to /out/d puts d's children in /out/d.
	 */
	private void copyData(String fromFile, String toFile){
		File root = new File(fromFile);
		String name = root.getName();
		if (!root.exists())
			return; 

		File targetDir = new File(toFile);
		if (!targetDir.exists()){
			targetDir.mkdirs();
		}
		if (root.isDirectory()) {  
			File[] currentFiles = root.listFiles();
			if (currentFiles!=null){  
				for (int i=0; i<currentFiles.length; i++) { 
					if (currentFiles[i].isDirectory()) {
						// 递规文件夹
						copyData(currentFiles[i].getPath() + "/", 
								toFile + "/" + currentFiles[i].getName() + "/");
					}
					else {
						// 直接复制文件
						copyFile(currentFiles[i].getPath(), 
								toFile + "/" + currentFiles[i].getName());
					}
				}
			}
		}
		else
		{
			copyFile(fromFile, toFile + "/" + name);
		}
	}

	/**
	 * Overwrites toFile. Any exception is printed, kept in copyError and not rethrown; both
	 * streams are closed either way.
	 */
	private void copyFile(String fromFile, String toFile){
		try { 
			InputStream in = new FileInputStream(fromFile); 
			try {
				OutputStream out = new FileOutputStream(toFile); 
				try {
					byte bt[] = new byte[2048]; 
					int c; 
					// read returns -1 at end of stream; each chunk of up to 2048 bytes is written
					// with its real length c.
					while ((c = in.read(bt)) > 0) { 
						out.write(bt, 0, c); 
					} 	
				} finally {
					out.close(); 
				}
			} finally {
				in.close(); 
			}
		} catch (Exception ex) { 
			copyError = ex;
			ex.printStackTrace(); 
		}
	}

	/**
	 * Only an existing regular file is deleted; folders and missing paths are left alone, and the
	 * result of delete is not checked.
	 */
	private void delFile(String path){	 
		File file = new File(path);
		if (file.exists() && file.isFile()){
			file.delete();
		}
	}
	
	/**
	 * Empties the folder depth-first and only then deletes it, because File.delete succeeds only
	 * on an empty directory.
	 */
	private void delDirectory(String path){
		if (!path.endsWith("/")){
			path += "/";
		}
		File dirFile = new File(path);
		if ((dirFile.exists()) && (dirFile.isDirectory())){
			File[] files = dirFile.listFiles();
			if (files != null){
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()){
						delFile(files[i].getAbsolutePath());
					}
					else{
						delDirectory(files[i].getAbsolutePath());
					}
				}
			}
			dirFile.delete();
		}		
	}
	
	/**
	 * Branches on type so that a folder is removed with all its contents; a missing path does
	 * nothing.
	 */
	private void delData(String path){
		File file = new File(path);
		if (!file.exists()){
			return;
		}
		if (file.isDirectory()){
			delDirectory(path);
		}
		else{
			delFile(path);
		}
	}
	
	private void openPopWindow() { 
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0); 
    } 
	
	/**
	 * Adds up file lengths below f recursively; folders add nothing themselves, and a folder whose
	 * listFiles returns null counts as 0.
	 */
	private long getDirectorySize(File f){
		long ret = 0;
		File[] currentFiles = f.listFiles();
		if (currentFiles!=null){  
			for (int i=0; i<currentFiles.length; i++) { 
				if (currentFiles[i].isDirectory()){
					ret += getDirectorySize(currentFiles[i]);
				}
				else{
					ret += currentFiles[i].length();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns -1 for a missing entry, which the copy handler treats as a reason to skip the whole
	 * copy.
	 */
	private long getDataSize(File f){
		if (!f.exists()){
			return -1;
		}
		if (f.isDirectory()){
			return getDirectorySize(f);
		}
		return f.length();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaving edit mode greys out both popup buttons, hides the popup and drops the selection.
		// Entering it shows the popup with the selection cleared; the buttons stay disabled until
		// a row is picked.
		case R.id.btn_edit:
			if (isEdit) {
				isEdit = false;
				btn_edit.setText(getString(R.string.btn_edit));
				btn_copy.setEnabled(false);
				btn_copy.setTextColor(0xff808080);
				btn_delete.setEnabled(false);
				btn_delete.setTextColor(0xff808080);
				popupWindow.dismiss();
				arrfile.clear();
				m_SeltectFileAdapter.setSelectFalse();
				m_SeltectFileAdapter.notifyDataSetChanged();
			} else {
				isEdit = true;
				btn_edit.setText(getString(R.string.btn_cancel));
				openPopWindow();
				arrfile.clear();
				m_SeltectFileAdapter.setSelectFalse();
				m_SeltectFileAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_copy:
			// An empty selection makes copy do nothing.
			if (arrfile.size()>0)
			{
    			// Example: a 3 MB file plus a folder holding 5 MB gives 8 MB; if one entry has
    			// vanished, totalSize becomes -1 and nothing is copied or shown.
    			totalSize = 0;
    			for (File f : arrfile)
    			{
    				long len = getDataSize(f);
    				if (len < 0){
    					totalSize = -1;
    					break;
    				}
    				totalSize += len;
    			}
    			if (totalSize >= 0)
    			{
    				// StatFs measures the volume holding externalPath. The copy starts only if
    				// totalSize plus 2 MB is below free blocks times block size, so 8 MB selected
    				// needs more than 10 MB free.
    				StatFs stat = new StatFs(externalPath);
    				long blockSize;
    				// The long getters exist only from API 18; older devices use the int versions.
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
    				    blockSize = stat.getBlockSizeLong();
    				} else {
    				    blockSize = stat.getBlockSize();
    				}
    				long availableBlocks;
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
    				    availableBlocks = stat.getAvailableBlocksLong();
    				} else {
    				    availableBlocks = stat.getAvailableBlocks();
    				}
    				// keep 2 MB free on the target
    				if (totalSize + 2 * 1024 * 1024 < availableBlocks * blockSize)
    				{
    					mProgressDialog.show();
        				// The copy runs off the UI thread so the progress dialog stays responsive.
        				new Thread()
        				{
        					@Override
        					public void run()
        					{
        						calcSize = 0;
        						copyError = null;
        	        			for (File f : arrfile)
        	        			{
        	        				// realpath is the path relative to internalPath. Example: with
        	        				// internalPath /int, the file /int/a/b.txt gives /a/b.txt;
        	        				// cutting at /b.txt leaves /a, so the file goes to
        	        				// externalPath/a/b.txt. The folder /int/a is passed as
        	        				// externalPath/a, because copyData puts a folder's children
        	        				// directly into the target.
        	        				String realpath = f.getPath().substring(internalPath.length());
        	        				if (f.isFile()){
        	        					int tail = realpath.lastIndexOf("/" + f.getName());
        	        					copyData(f.getPath(), externalPath + realpath.substring(0, tail));
        	        				}
        	        				else{
        	        					copyData(f.getPath(), externalPath + realpath);
        	        				}
    	        					
        	        				// calcSize grows by the entry's size after each copyData call,
        	        				// whether or not that copy succeeded.
        	        				calcSize += getDataSize(f);
        	        			}
        	        			// Views may only be touched on the UI thread. A view already removed from its
        	        			// window drops the post, and a fragment already detached skips it.
        	        			view.post(new Runnable() {
									
									@Override
									public void run() {
										// The user may have left the screen by now, and getString
										// and getContext need an attached fragment.
										if (!isAdded())
											return;
										mProgressDialog.dismiss();
										isEdit = false;
			        					btn_edit.setText(getString(R.string.btn_edit));
										popupWindow.dismiss();
			        					arrfile.clear();
										m_SeltectFileAdapter.setSelectFalse();
										m_SeltectFileAdapter.notifyDataSetChanged();
										// Only the last failure is reported; a run without errors
										// shows no message.
										if (copyError != null)
											Toast.makeText(getContext(), copyError.getMessage(), Toast.LENGTH_LONG).show();
									}
								});
        					}
        				}.start();		
    				}
    				else
    				{
    					Toast.makeText(getContext(), R.string.disk_full, Toast.LENGTH_LONG).show();
    				}
    			}
			}
			break;
		// Deletes on a worker thread, then relists the folder named in the path label so that
		// removed rows disappear.
		case R.id.btn_delete:
			if (arrfile.size() > 0)
			{      			
				mProgressDialog.show();
				new Thread()
				{
					@Override
					public void run()
					{
	        			for (File f : arrfile)
	        			{
	        				delData(f.getPath());
	        			}
	        			view.post(new Runnable() {
							
							@Override
							public void run() {
								if (!isAdded())
									return;
								mProgressDialog.dismiss();
								isEdit = false;
	        					btn_edit.setText(getString(R.string.btn_edit));
	        					popupWindow.dismiss();
	        					arrfile.clear();
								m_SeltectFileAdapter.setSelectFalse();
								m_SeltectFileAdapter.notifyDataSetChanged();
								getFolderFile(tv_path.getText().toString());
							}
						});
        			}
				}.start();		
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// isBack tells whether row 0 is the parent row: a parent and its child have their last
		// slash at different indexes. Example: /int/a and /int/a/x give 4 and 6, so isBack is
		// true, while the siblings /int/x and /int/y both give 4. With a single row, isBack stays
		// true.
		boolean isBack = true;
		File file = new File(paths.get(position));
		if (paths.size() > 1)
		{
			int first = paths.get(1).lastIndexOf("/");
			int second = paths.get(0).lastIndexOf("/");
			isBack = first != second;
		}
		if (isEdit) {
			// The parent row's label never equals its folder's name, so a click on it is dropped
			// in edit mode; real rows pass because their label is the file name.
			if (isBack && !file.getName().equals(items.get(position)))
				return;
			// arrfile follows the adapter's state as read before it is flipped below; remove
			// matches by File.equals, which compares paths.
			if (m_SeltectFileAdapter.getSelectedState(position)) {
				arrfile.remove(file);
			} else {
				arrfile.add(file);
			}
			if (arrfile.size() > 0) {   		
				boolean flag = false;
				// Any selection equal to or inside the folder named by vv disables copy, while
				// delete stays enabled.
				String strVehiclesPath = internalPath + new String(vv);
				for (int i = 0; i<arrfile.size(); i++){
					String strFilePath = arrfile.get(i).getAbsolutePath();
					if (strFilePath.equals(strVehiclesPath) || strFilePath.startsWith(strVehiclesPath + "/")){
						flag = true;
						break;
					}
				}
				if (flag){
					btn_copy.setEnabled(false);
					btn_copy.setTextColor(0xff808080);
				}else{
					btn_copy.setEnabled(true);
					btn_copy.setTextColor(Color.BLACK);
				}
				btn_delete.setEnabled(true);
				btn_delete.setTextColor(Color.BLACK);
			} else {
				btn_copy.setEnabled(false);
				btn_copy.setTextColor(0xff808080);
				btn_delete.setEnabled(false);
				btn_delete.setTextColor(0xff808080);
			}
			// The adapter state is flipped only after arrfile is updated, so the two stay in step.
			m_SeltectFileAdapter.setSelectedPosition(position,
					!m_SeltectFileAdapter.getSelectedState(position));
			m_SeltectFileAdapter.notifyDataSetChanged();
		} else {
			// Going up through the parent row takes the position saved when the folder was
			// entered. The scroll is posted so that it runs after the relist below; entering a
			// folder saves the clicked position.
			if (items.get(position).equals("/b2")) {
				int oldPosition = m_SeltectFileAdapter.showOldPosition();
				m_SeltectFileAdapter.removeOldPosition(oldPosition);
				lv_files.post(new Runnable() {
					@Override
					public void run() {
						lv_files.setSelection(oldPosition);
					}

				});
				m_SeltectFileAdapter.notifyDataSetChanged();
			} else if (file.isDirectory()) {
				m_SeltectFileAdapter.setOldPosition(position);
			}
			// When a row's file has vanished since the listing, its parent folder is listed
			// instead.
			if (!file.exists()){
				String path = paths.get(position);
				int index = path.lastIndexOf("/");
				path = path.substring(0, index);
				getFolderFile(path);
				return;
			}
			// Outside edit mode, clicking a plain file does nothing.
			if (file.isDirectory()) {
				getFolderFile(paths.get(position));
			}
		}
	}
	
    /**
     * Each hide or show turns edit mode off, clears the selection and relists the root, so
     * switching panes never keeps a stale selection.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
    	isEdit = false;
    	btn_edit.setText(getString(R.string.btn_edit));
    	btn_copy.setEnabled(false);
		btn_copy.setTextColor(0xff808080);
		btn_delete.setEnabled(false);
		btn_delete.setTextColor(0xff808080);
		popupWindow.dismiss();
		arrfile.clear();
		getFolderFile(internalPath);
		m_SeltectFileAdapter.setSelectFalse();
		m_SeltectFileAdapter.notifyDataSetChanged();
        super.onHiddenChanged(hidden);
    }
}

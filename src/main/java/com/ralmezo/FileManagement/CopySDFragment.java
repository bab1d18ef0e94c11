/*
 * Lets the user browse folders under an external root path, pick entries in an edit mode, and then
 * copy them into the matching place under an internal root path or delete them. getFolderFile
 * fills the parallel items and paths lists that back the adapter. onItemClick either moves between
 * folders or adds and removes entries in arrfile. The popup's copy and delete buttons start a
 * worker thread that walks arrfile and then posts the UI reset back through the root view. Copying
 * first checks free space, and it rewrites the casing of some destination folder and file names.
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

/**
 * Serves as its own listener: clicks on the popup buttons and on the edit button id go to onClick,
 * and taps on list rows go to onItemClick.
 */
public class CopySDFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ListView lv_files;
	private Button btn_copy, btn_delete;
	/**
	 * Shown while a copy or delete thread runs; it is dismissed only from a posted UI-thread task.
	 */
	private MessageProgress mProgressDialog;
	
	/**
	 * Holds the copy and delete buttons, and is shown only while edit mode is on.
	 */
	private PopupWindow popupWindow;
	private View contentView;
	
	/**
	 * items and paths are parallel lists: index i is a row's label in items and its full path in
	 * paths. getFolderFile rebuilds both together, so they always match the adapter's row count.
	 */
	private List<String> items = new ArrayList<String>();
	private List<String> paths = new ArrayList<String>();
	
	private SeltectFileAdapter m_SeltectFileAdapter;
	
	private TextView tv_path;
	
	private Button btn_edit;
	
	/**
	 * While true, row taps select entries instead of opening folders.
	 */
	private boolean isEdit=false;
	
	/**
	 * Entries selected in edit mode. onItemClick fills this list, the copy and delete threads read
	 * it, and every exit from edit mode clears it.
	 */
	private List<File> arrfile=new ArrayList<>();
	
	/**
	 * internalPath is the copy destination root and the volume checked for free space.
	 * externalPath is the browse root: listing starts there, and it is the only folder listed
	 * without a "/b2" row.
	 */
	private String internalPath, externalPath;
	
	/**
	 * totalSize is the byte sum of the selection, or -1 if any selected entry is missing. calcSize
	 * adds up the bytes of entries processed so far. Both are written on the worker thread.
	 */
	private long totalSize, calcSize;
	
	/**
	 * Failure of the last file that could not be copied, shown once the copy ends.
	 */
	private Exception copyError;

	/**
	 * Root view, used by worker threads to post their results back to the UI thread.
	 */
	private View view;
	
	/**
	 * The framework uses this one when it recreates the fragment; the paths come from the arguments.
	 */
	public CopySDFragment() {}
	
	/**
	 * Stores both paths in the fragment arguments rather than in fields, because onCreateView
	 * reads them back from there.
	 */
	public CopySDFragment(String ipath, String epath){
		Bundle args = new Bundle();
		args.putString("internalPath", ipath);
		args.putString("externalPath", epath);
		setArguments(args);
	}
	
	@SuppressLint("InflateParams")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Requires arguments carrying both keys, as set by the two-argument constructor.
		internalPath = getArguments().getString("internalPath");
		externalPath = getArguments().getString("externalPath");
		view=inflater.inflate(R.layout.file_management, null);
		lv_files = (ListView) view.findViewById(R.id.lv_file);
		lv_files.setOnItemClickListener(this);
		lv_files.setEnabled(true);
		mProgressDialog=new MessageProgress(getContext());
		
		// Assumes the host is a FileManagementActivity. The path label and the edit button belong
		// to the activity, and this fragment writes into them.
		FileManagementActivity activity = (FileManagementActivity) getActivity();
		tv_path = activity.getTextView();
		btn_edit = activity.getBtnEdit();
		
		// The popup content is inflated on its own, so its buttons are found in contentView rather
		// than in the fragment view.
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog, null);
		btn_copy = (Button)contentView.findViewById(R.id.btn_copy);
		btn_copy.setText(getString(R.string.btn_copy) + getString(R.string.memory));
		btn_delete=(Button)contentView.findViewById(R.id.btn_delete);
		btn_delete.setText(R.string.btn_delete);
		btn_copy.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		popupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchable(true); 
		popupWindow.setAnimationStyle(R.style.file_management_anim_style);	//设置PopupWindow的弹出和消失效果
		
		// The adapter gets the same list instances, so clearing and refilling them and then
		// calling notifyDataSetChanged redraws the rows.
		m_SeltectFileAdapter = new SeltectFileAdapter(getContext(), items, paths);
		lv_files.setAdapter(m_SeltectFileAdapter);
		
		getFolderFile(externalPath);
		
		return view;
	}
	
	/**
	 * Shows one folder: the label becomes filePath and the rows become a parent row plus its
	 * entries. If listFiles returns null (not a directory or unreadable), the label changes but
	 * the old rows stay. Example: "/sd/A/B" lists "/b2" with path "/sd/A", then each child of B.
	 */
	private void getFolderFile(String filePath) {  
			
        File f = new File(filePath);
        
        // a missing folder falls back to its parent, and that call alone sets the label and the list
        if(!f.exists())
        {
        	int index = filePath.lastIndexOf("/");
        	filePath = filePath.substring(0, index);
        	getFolderFile(filePath);
        	return;
        }

        tv_path.setText(filePath);

        File[] files = f.listFiles();
        
        if (files != null) {  
            items.clear();  
            paths.clear();
            File file;  
            // Entries keep the order listFiles returns; nothing here sorts them.
            List<File> listfile = new ArrayList<File>();
            int count = files.length;
            for (int i = 0; i < count; i++) {  
                file = files[i];  
                listfile.add(file);  
            } 
            
               
            // The parent row is left out only when filePath equals externalPath exactly as a
            // string.
            if(!filePath.equals(externalPath))
            {
            	items.add("/b2");  
	        	paths.add(f.getParent());
            }
			
            for (int j = 0; j < listfile.size(); j++) {  
                file = listfile.get(j);  
                items.add(file.getName());
                paths.add(file.getPath());  
            }
            
		    // Called after both lists are final, so the count includes the parent row.
		    m_SeltectFileAdapter.initSelectedPosition(items.size());
            m_SeltectFileAdapter.notifyDataSetChanged();
        }  

    } 
	
	/**@param fromPath 待拷贝的文件
	 * @param toPath 目标文件
	 */
	private void copyData(String fromPath, String toPath){  
	    File fromFile = new File(fromPath);  
	    String strFileName = fromFile.getName();
	               
	    if(fromFile.exists()==false){  
	        return ;  
	    }
	
	    // Assumes toPath starts with internalPath plus "/", as the callers in onClick build it.
	    if(toPath.length()>internalPath.length())
	    {
	    	String sTmp = toPath.substring(internalPath.length()+1);
	    	String[] arrTmp = sTmp.split("/");
    		if(arrTmp.length>0 && arrTmp[0].equalsIgnoreCase("Vehicles"))
    		{
    			for (int i = 0; i < arrTmp.length; i++) {
    				switch (i) {
					case 0:
						arrTmp[0] = "Vehicles";
						break;
					// A second segment not in the list keeps the spelling it came with.
					case 1:
						if(arrTmp[1].equalsIgnoreCase("America"))
							arrTmp[1] = "America";
						else if(arrTmp[1].equalsIgnoreCase("Europe"))
							arrTmp[1] = "Europe"; 
						else if(arrTmp[1].equalsIgnoreCase("Asia"))
							arrTmp[1] = "Asia"; 
						else if(arrTmp[1].equalsIgnoreCase("Australia"))
							arrTmp[1] = "Australia"; 
						else if(arrTmp[1].equalsIgnoreCase("China"))
							arrTmp[1] = "China"; 
						else if(arrTmp[1].equalsIgnoreCase("EV"))
							arrTmp[1] = "EV"; 
						else if(arrTmp[1].equalsIgnoreCase("OBD"))
							arrTmp[1] = "OBD"; 
						else if(arrTmp[1].equalsIgnoreCase("WSC"))
							arrTmp[1] = "WSC"; 
						else if(arrTmp[1].equalsIgnoreCase("ImmoKey"))
							arrTmp[1] = "ImmoKey"; 
						else if(arrTmp[1].equalsIgnoreCase("Odometer"))
							arrTmp[1] = "Odometer"; 
						else if(arrTmp[1].equalsIgnoreCase("TPS"))
							arrTmp[1] = "TPS"; 
						else if(arrTmp[1].equalsIgnoreCase("OilRst"))
							arrTmp[1] = "OilRst"; 
						else if(arrTmp[1].equalsIgnoreCase("EPB"))
							arrTmp[1] = "EPB"; 
						else if(arrTmp[1].equalsIgnoreCase("TOOTHLEARN"))
							arrTmp[1] = "TOOTHLEARN"; 
						else if(arrTmp[1].equalsIgnoreCase("TPMS"))
							arrTmp[1] = "TPMS"; 
						else if(arrTmp[1].equalsIgnoreCase("ABS"))
							arrTmp[1] = "ABS"; 
						else if(arrTmp[1].equalsIgnoreCase("EPS"))
							arrTmp[1] = "EPS"; 
						else if(arrTmp[1].equalsIgnoreCase("ECURST"))
							arrTmp[1] = "ECURST"; 
						else if(arrTmp[1].equalsIgnoreCase("Airbag"))
							arrTmp[1] = "Airbag"; 
						else if(arrTmp[1].equalsIgnoreCase("GAS"))
							arrTmp[1] = "GAS"; 
						else if(arrTmp[1].equalsIgnoreCase("Adapter"))
							arrTmp[1] = "Adapter"; 
						else if(arrTmp[1].equalsIgnoreCase("FSECU"))
							arrTmp[1] = "FSECU"; 
						else if(arrTmp[1].equalsIgnoreCase("BMS"))
							arrTmp[1] = "BMS"; 
						else if(arrTmp[1].equalsIgnoreCase("OLHANG"))
							arrTmp[1] = "OLHANG";
						else if(arrTmp[1].equalsIgnoreCase("OLLIGHT"))
							arrTmp[1] = "OLLIGHT";
						else if(arrTmp[1].equalsIgnoreCase("OLELECPUMP"))
							arrTmp[1] = "OLELECPUMP";
						else if(arrTmp[1].equalsIgnoreCase("OLTRANMODE"))
							arrTmp[1] = "OLTRANMODE";
						else if(arrTmp[1].equalsIgnoreCase("OLINJECTOR"))
							arrTmp[1] = "OLINJECTOR";
						else if(arrTmp[1].equalsIgnoreCase("OLSUNROOF"))
							arrTmp[1] = "OLSUNROOF";
						else if(arrTmp[1].equalsIgnoreCase("OLRESETSRS"))
							arrTmp[1] = "OLRESETSRS";
						else if(arrTmp[1].equalsIgnoreCase("OLGEARBOX"))
							arrTmp[1] = "OLGEARBOX";
						else if(arrTmp[1].equalsIgnoreCase("OLHIDDENFUN"))
							arrTmp[1] = "OLHIDDENFUN";
						else if(arrTmp[1].equalsIgnoreCase("OLCYLINDER"))
							arrTmp[1] = "OLCYLINDER";
						else if(arrTmp[1].equalsIgnoreCase("OLCLUTCH"))
							arrTmp[1] = "OLCLUTCH";
						else if(arrTmp[1].equalsIgnoreCase("OLRESETSEAT"))
							arrTmp[1] = "OLRESETSEAT";
						else if(arrTmp[1].equalsIgnoreCase("OLTYRE"))
							arrTmp[1] = "OLTYRE";
						else if(arrTmp[1].equalsIgnoreCase("OLAVM"))
							arrTmp[1] = "OLAVM";
						else if(arrTmp[1].equalsIgnoreCase("OLRADAR"))
							arrTmp[1] = "OLRADAR";
						else if(arrTmp[1].equalsIgnoreCase("OLNAVIGATE"))
							arrTmp[1] = "OLNAVIGATE";
						else if(arrTmp[1].equalsIgnoreCase("Diesel"))
							arrTmp[1] = "Diesel"; 
						else if(arrTmp[1].equalsIgnoreCase("Electronic"))
							arrTmp[1] = "Electronic"; 
						else if(arrTmp[1].equalsIgnoreCase("Engine"))
							arrTmp[1] = "Engine"; 
						else if(arrTmp[1].equalsIgnoreCase("Machinery"))
							arrTmp[1] = "Machinery"; 
						else if(arrTmp[1].equalsIgnoreCase("SCR"))
							arrTmp[1] = "SCR";
						else if(arrTmp[1].equalsIgnoreCase("Agricultural"))
							arrTmp[1] = "Agricultural";
						else if(arrTmp[1].equalsIgnoreCase("Boat"))
							arrTmp[1] = "Boat";
						else if(arrTmp[1].equalsIgnoreCase("Program"))
							arrTmp[1] = "Program";
						else if(arrTmp[1].equalsIgnoreCase("HDImmoKey"))
							arrTmp[1] = "HDImmoKey";
						else if(arrTmp[1].equalsIgnoreCase("Calibration"))
							arrTmp[1] = "Calibration";
						else if(arrTmp[1].equalsIgnoreCase("HDOdometer"))
							arrTmp[1] = "HDOdometer";
						else if(arrTmp[1].equalsIgnoreCase("NaturalGas"))
							arrTmp[1] = "NaturalGas";
						else if(arrTmp[1].equalsIgnoreCase("DFSKZY"))
							arrTmp[1] = "DFSKZY";
						else if(arrTmp[1].equalsIgnoreCase("DFXKZY"))
							arrTmp[1] = "DFXKZY";
						else if(arrTmp[1].equalsIgnoreCase("DFRUICHI"))
							arrTmp[1] = "DFRUICHI";
						else if(arrTmp[1].equalsIgnoreCase("CHINAZT"))
							arrTmp[1] = "CHINAZT";
						else if(arrTmp[1].equalsIgnoreCase("KAIRUIZY"))
							arrTmp[1] = "KAIRUIZY";
						break;
					case 2:
						arrTmp[2] = arrTmp[2].toUpperCase();
						break;
					default:
						break;
					}
    			}
    		}
	    	
	    	// Rebuilds the path from its segments. split drops trailing empty strings, so a
	    	// trailing "/" on toPath is removed here.
	    	StringBuilder sbPath = new StringBuilder();
	    	sbPath.append("/");
	    	for (String sStr : arrTmp) {
	    		sbPath.append(sStr).append("/");
	    	}
	    	toPath = internalPath + sbPath.substring(0, sbPath.length()-1);
	    }
	    
	    File toFile = new File(toPath);
	    
	    // The destination folder is created even for a single file, since toPath names a folder.
	    // The mkdirs result is not checked; if it fails, copyFile records the failure in
	    // copyError.
	    if(toFile.exists()==false)
	    	toFile.mkdirs();
	               
	    if(fromFile.isDirectory()){ 
	
	        File[] currentFiles;
	        currentFiles = fromFile.listFiles();
	    
	    
	        // An unreadable source folder still leaves its empty destination folder behind.
	        if(currentFiles==null){  
	            return;  
	        }
	               
	        for(int i=0;i<currentFiles.length;i++){
	                          
	            // Subfolders recurse with their own destination folder; files keep their name
	            // apart from the casing rules in matchAndChangeFile.
	            if(currentFiles[i].isDirectory())
	            	copyData(currentFiles[i].getPath()+"/",toPath+"/"+currentFiles[i].getName()+"/");
	            else 
	            	copyFile(currentFiles[i].getPath(), toPath+"/"+matchAndChangeFile(currentFiles[i].getName()));
	        }  
	               
	    }
	    
	    else  
	        copyFile(fromPath,toPath+"/"+matchAndChangeFile(strFileName));  
	    
	}
	
	/**
	 * Maps the four listed names to a fixed lower-case spelling whatever case they arrive in, and
	 * forces an upper-case ".MDB" extension; other names pass unchanged. Example: "LINK.TXT"
	 * becomes "link.txt" and "Data.mdb" becomes "Data.MDB". A null name gives "", and names
	 * shorter than four characters skip the extension check.
	 */
	private String matchAndChangeFile(String strFileName){
	    	
	    	String strRet = "";
	    	String strTmp = "";
	    	
	    	if(strFileName==null)
	    		return strRet;
	    	
	    	strRet = strFileName;
	    	
	    	if("link.txt".equalsIgnoreCase(strFileName))
	    	{
	    		strRet="link.txt";
	    		return strRet;
	    	}
	    	if("vci.bin".equalsIgnoreCase(strFileName))
	    	{
	    		strRet="vci.bin";
	    		return strRet;
	    	}
	    	
	    	if("zoo.bin".equalsIgnoreCase(strFileName))
	    	{
	    		strRet="zoo.bin";
	    		return strRet;
	    	}
	    	
	    	if("link.json".equalsIgnoreCase(strFileName))
	    	{
	    		strRet="link.json";
	    		return strRet;
	    	}
	    	
	    	if(strFileName.length() >= 4)
	    	{
	    		strTmp = strFileName.substring(strFileName.length()-4);
	    		if(".MDB".equalsIgnoreCase(strTmp))
	    			strRet = strFileName.substring(0, strFileName.length()-4) + ".MDB";
	    	}

	    	return strRet;
	    }
	   
	/**
	 * Copies in 2048-byte chunks. Any exception is printed and kept in copyError, so one failed
	 * file does not stop the rest of the copy; both streams are closed either way.
	 */
	private void copyFile(String fromFile, String toFile){  
	    try {  
	           
	        InputStream in = new FileInputStream(fromFile);  
	        try {
	            // An existing destination file is overwritten, because FileOutputStream opens
	            // without appending.
	            OutputStream out = new FileOutputStream(toFile);  
	            try {
	                byte bt[] = new byte[2048];  
	                int c;  
	                while((c=in.read(bt))>0){  
	                    out.write(bt,0,c); //将内容写到新文件当中  
	                }  
	            } finally {
	                out.close();            
	            }
	        } finally {
	            in.close();  
	        }
	    } 
	    catch(Exception ex) {  
	        copyError = ex;
	        ex.printStackTrace();  
	    }  
	}  
	
	/**
	 * Deletes only a regular file. A missing path or a folder is ignored, and the delete result is
	 * not checked.
	 */
	private void delFile(final String filepath){
		File delfile = new File(filepath);
		if(delfile.exists())
		{
			if(delfile.isFile())
			{
				delfile.delete();
			}
		}
	}
	
	/**
	 * Empties the folder depth first and then removes it. A missing path or a non-folder returns
	 * at once.
	 */
	private void delDirectory(final String fpath){
		String dirPath = fpath;
		if(!dirPath.endsWith("/"))
			dirPath += "/";
		
		File dirFile = new File(dirPath);
		if(!dirFile.exists() || !dirFile.isDirectory())
		{
	        return ;
	    }
		//删除文件夹中的所有文件包括子目录
		File[] files = dirFile.listFiles();
		if(files!=null){
			for(int i=0;i<files.length;i++){
				if(files[i].isFile())
				{
					//删除子文件
					delFile(files[i].getAbsolutePath());
				}
				else
				{
					delDirectory(files[i].getAbsolutePath());
				}
			}
		}

		// File.delete removes only an empty directory, which is why the children go first. The
		// result is not checked.
		dirFile.delete();
	}
	
	/**
	 * Dispatches to folder or file deletion; a missing path does nothing.
	 */
	private void delData(String filepath){
		File file = new File(filepath);
		if(file.exists()){
			if(file.isDirectory())
				delDirectory(filepath);
			else
				delFile(filepath);
		}
	}
	
	private void openPopWindow()
	{
		popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);	//设置PopupWindow显示的位置
	}
	
	/**
	 * Sums file lengths recursively. A folder whose listFiles returns null counts as 0. Example:
	 * files of 10 and 20 bytes plus a subfolder holding a 5-byte file give 35.
	 */
	private long getDirectorySize(File f) {
	    long ret = 0;
	    File[] currentFiles = f.listFiles();
	    if(currentFiles!=null){  
	           
	        for(int i=0;i<currentFiles.length;i++){
	        	if(currentFiles[i].isDirectory())
	            	ret += getDirectorySize(currentFiles[i]);
	            else 
	            	ret += currentFiles[i].length();
	        }  
	           
	    }
	    return ret;
	}
	
	/**
	 * Returns -1 for a missing entry; the copy thread uses this as its signal to abort.
	 */
	private long getDataSize(File f){
		if(!f.exists())
			return -1;
		else{
			if(f.isDirectory())
				return getDirectorySize(f);
			else
				return f.length();
		}
	}

	/**
	 * The edit id toggles edit mode. The copy and delete ids run their work on a new thread while
	 * the progress dialog is shown.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_edit:
			// Leaving edit mode greys out both popup buttons, hides the popup and drops the
			// selection. Entering shows the popup with an empty selection, and onItemClick then
			// sets the button states.
			if(isEdit)  //处于编辑状态
			{
				isEdit = false;
				btn_edit.setText(getString(R.string.btn_edit));
				btn_copy.setEnabled(false);
				btn_copy.setTextColor(0xFF808080);
				btn_delete.setEnabled(false);
				btn_delete.setTextColor(0xFF808080);
				popupWindow.dismiss();
				arrfile.clear();
				
				m_SeltectFileAdapter.setSelectFalse();
				m_SeltectFileAdapter.notifyDataSetChanged();

			}
			else
			{
				isEdit = true;
				btn_edit.setText(getString(R.string.btn_cancel));
				openPopWindow();
				arrfile.clear();
				
				m_SeltectFileAdapter.setSelectFalse();
				m_SeltectFileAdapter.notifyDataSetChanged();
			}
			break;
			
		case R.id.btn_copy:
			// With nothing selected, the click does nothing.
			if(arrfile.size()>0)
			{
				mProgressDialog.show();
				// Size check and copy run off the UI thread; every view change is posted back through
				// the fragment's view, and skipped once the fragment is detached.
				new Thread()
				{
				    public void run()
				    {
				    	// Summing stops at the first missing entry and marks the whole selection
				    	// with -1, so nothing is copied.
				    	totalSize = 0;
				    	long len = 0;
				        for(File f : arrfile) {
							len = getDataSize(f);
							if(len<0)
							{
								totalSize = -1;
								break;
							}
							totalSize += len;
						}
				        
				        if(totalSize>=0)
				        {
					    	StatFs stat = new StatFs(internalPath);
					    	long blockSize, availableBlocks;	
					    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					    	{
					    		blockSize = stat.getBlockSizeLong();			//获得一个扇区的大小
					    	}
					    	else
					    	{
					    		blockSize = stat.getBlockSize();
					    	}
					    	
					    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					    	{
					    		availableBlocks = stat.getAvailableBlocksLong();	//获得可用的扇区的数量
					    	}
					    	else
					    	{
					    		availableBlocks = stat.getAvailableBlocks();
					    	}	
					    	
					    	// Needs 2 MiB of spare room on top of the selection. Example:
					    	// 4096-byte blocks with 1000 available give 4,096,000 bytes; a
					    	// 2,000,000-byte selection plus 2,097,152 is 4,097,152, so the
					    	// disk-full branch runs.
					    	if(totalSize+1024*1024*2<blockSize*availableBlocks)
					    	{
					    		calcSize =0;
					    		copyError = null;
					            for(File f : arrfile) 
						        {
					            	// Path relative to externalPath, which assumes every selected
					            	// path starts with it. Example: with externalPath "/ext", the
					            	// file "/ext/Vehicles/x.bin" gives "/Vehicles/x.bin", and
					            	// cutting at "/x.bin" makes the destination folder
					            	// internalPath + "/Vehicles". A folder keeps its full relative
					            	// path as its destination.
					            	String sRealPath = f.getPath().substring(externalPath.length());
					            	if(f.isFile())
					            	{
					            		int findex = sRealPath.lastIndexOf("/"+f.getName());
					            		copyData(f.getPath(), internalPath + sRealPath.substring(0,findex));
					            	}
					            	else
					            		copyData(f.getPath(), internalPath + sRealPath);
					            	
					            	calcSize += getDataSize(f);
								}
					            
					            view.post(new Runnable()
					            {		                
					                public void run()
					                {		     
					                	// getString and getContext need an attached fragment, so
					                	// the reset is skipped once the fragment is detached.
					                	if(!isAdded())
					                		return;
					                	mProgressDialog.dismiss();
					                	isEdit = false;
					    				btn_edit.setText(getString(R.string.btn_edit));
					    				popupWindow.dismiss();
					    				arrfile.clear();
					    				
					    				m_SeltectFileAdapter.setSelectFalse();
					    				m_SeltectFileAdapter.notifyDataSetChanged();
					    				// Only the last failure is reported; earlier ones were
					    				// overwritten in copyError.
					    				if(copyError!=null)
					    					Toast.makeText(getContext(), copyError.getMessage(), Toast.LENGTH_LONG).show();
					                }
					            });
					        }
					    	else
					        {
					        	view.post(new Runnable()
					            {		                
					                public void run()
					                {		     
					                	if(!isAdded())
					                		return;
					                	mProgressDialog.dismiss();
					                	isEdit = false;
					    				btn_edit.setText(getString(R.string.btn_edit));
					    				popupWindow.dismiss();
					    				arrfile.clear();
					    				
					    				m_SeltectFileAdapter.setSelectFalse();
					    				m_SeltectFileAdapter.notifyDataSetChanged();
					    				
					    				Toast.makeText(getContext(), R.string.disk_full, Toast.LENGTH_LONG).show();				    				
					                }
					            });										        
					        }
				        }
				        else
				        {
				        	// Nothing is copied, but the progress dialog still has to go.
				        	view.post(new Runnable()
				        	{
				        		public void run()
				        		{
				        			if(isAdded())
				        				mProgressDialog.dismiss();
				        		}
				        	});
				        }
				    }
				}.start();
			}
			break;
			
		// Deletes each selected entry on a worker thread, then reloads the folder shown in the
		// label.
		case R.id.btn_delete:
			if(arrfile.size()>0)
			{
				mProgressDialog.show();
				new Thread()
				{
				    public void run()
				    {
				        for(File f : arrfile) 
				        {            
							delData(f.getPath());
						}
				        
				        view.post(new Runnable()
			            {		                
			                public void run()
			                {		     
			                	if(!isAdded())
			                		return;
			                	mProgressDialog.dismiss();
			                	isEdit = false;
				    			btn_edit.setText(getString(R.string.btn_edit));
				    			popupWindow.dismiss();
				    			arrfile.clear();
				    			
				    			m_SeltectFileAdapter.setSelectFalse();
				    			m_SeltectFileAdapter.notifyDataSetChanged();
				    			
				    			// Reloading removes the deleted rows. If the folder itself was
				    			// deleted, getFolderFile falls back to its parent.
				    			getFolderFile((String) tv_path.getText());
				                
			                }
			            });
				    }
				}.start();
			}
			break;
		}
		
	}

	/**
	 * In edit mode, toggles the tapped row in arrfile and sets the popup buttons to match.
	 * Otherwise it opens folders, returns through the "/b2" row while restoring the earlier scroll
	 * position, and reloads when the tapped entry has vanished.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
				
		File file = new File(paths.get(position));
		
		boolean isBack = true;
		// Rows in one folder share the index of their last "/", while the "/b2" row holds the
		// parent path, which is one level shorter. Example: "/sd/A" and "/sd/A/B/x" give 3 and 5,
		// so the first row is the parent row. With a single row isBack stays true.
		if(paths.size()>1)
		{
			int index1 = paths.get(1).lastIndexOf("/");
			int index2 = paths.get(0).lastIndexOf("/");
			
			if(index1!=index2)
				isBack = true;
			else
				isBack = false;
		}
		
		if(isEdit)
		{	
			// Ignores the "/b2" row: its path is the parent, whose name differs from the label.
			// Example: label "/b2" with path "/sd/A" gives the name "A", so the tap returns.
			if(isBack && !file.getName().equals(items.get(position)))
				return;
			
			// The adapter's state before the flip decides between removing and adding; the flip
			// itself happens below. arrfile.remove matches by File.equals, which compares paths.
			if(m_SeltectFileAdapter.getSelectedState(position))
			{
				arrfile.remove(file);
			}
			else //false
			{
				arrfile.add(file);
			}
			
			// The buttons are enabled exactly when the selection is non-empty.
			if(arrfile.size()>0)
			{
				btn_copy.setEnabled(true);
				btn_copy.setTextColor(Color.BLACK);
				btn_delete.setEnabled(true);
				btn_delete.setTextColor(Color.BLACK);
			}
			else
			{
				btn_copy.setEnabled(false);
				btn_copy.setTextColor(0xFF808080);
				btn_delete.setEnabled(false);
				btn_delete.setTextColor(0xFF808080);
			}
			
			m_SeltectFileAdapter.setSelectedPosition(position, !m_SeltectFileAdapter.getSelectedState(position));
			m_SeltectFileAdapter.notifyDataSetChanged();
		}
		else
		{
			if(items.get(position).equals("/b2"))
			{	
    			// The position the adapter saved on the way down is restored after a post, so the
    			// scroll runs once the parent folder has been reloaded and redrawn.
    			final int oldPosition = m_SeltectFileAdapter.showOldPosition();
                m_SeltectFileAdapter.removeOldPosition(oldPosition);
                            
                
    			lv_files.post(new Runnable() {
			        @Override
			        public void run() {		        	 
			        	lv_files.setSelection(oldPosition);
			        }
    			});

            	m_SeltectFileAdapter.notifyDataSetChanged();
	    	}
			else
			{
				if(file.isDirectory())
				{
					// Remembers the row being opened, so coming back through "/b2" can scroll to
					// it.
					m_SeltectFileAdapter.setOldPosition(position);
				}
			}
			
			
			// A vanished entry reloads its own parent folder, dropping the stale rows. A tap on an
			// existing file outside edit mode does nothing further.
			if(file.exists()==false)	
    		{
    			String filePath = paths.get(position); 
    			int index = filePath.lastIndexOf("/");
        		filePath = filePath.substring(0, index);
        		getFolderFile(filePath);
    		}
    		else
    		{
    			if(file.isDirectory())
    			{
	    			getFolderFile(paths.get(position));    			
	    		}
    		}
		}
		
	}

	/**
	 * Any change of visibility, shown or hidden, leaves edit mode, clears the selection and lists
	 * externalPath again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		isEdit = false;
		btn_edit.setText(getString(R.string.btn_edit));
		btn_copy.setEnabled(false);
		btn_copy.setTextColor(0xFF808080);
		btn_delete.setEnabled(false);
		btn_delete.setTextColor(0xFF808080);
		popupWindow.dismiss();
		arrfile.clear();
		
		getFolderFile(externalPath);
		
		m_SeltectFileAdapter.setSelectFalse();
		m_SeltectFileAdapter.notifyDataSetChanged();
		super.onHiddenChanged(hidden);
	}
}

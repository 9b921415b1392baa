/*
 * Groups backup file entries by a key, writes each group's file names to a text file under the
 * backup root, and later deletes those text files. Callers fill the groups with addFile, then call
 * saveListToFile, which writes one file per key and records each file's path in includeMap under
 * the same key; delListFile then removes every recorded file and empties includeMap. The three
 * maps start as null and are created lazily: saveListToFile needs at least one addFile call first,
 * and delListFile and clearIncludeList need at least one addIncludeList call first. lastFileMillis
 * keeps generated file names distinct within one instance.
 */
package com.talletia.smartrouter.util;

import android.content.Context;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.Log.NewLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class PhoneBackupSyncUnit {
	/**
	 * Maps each key to its files in insertion order; duplicates are kept.
	 */
	public HashMap<String,ArrayList<PhoneBackupFileInfo>> fileListMap;
	/**
	 * Maps a file name to the first PhoneBackupFileInfo added under that name.
	 */
	public HashMap<String, PhoneBackupFileInfo> fileInfoMap;
	/**
	 * Maps each key to the path of the list file written for it.
	 */
	public HashMap<String,String> includeMap;
	public final Context context;
	public String date;
	/**
	 * The last timestamp handed out by nextFileMillis; it starts at 0.
	 */
	private long lastFileMillis;
	
	public PhoneBackupSyncUnit(Context context,String date){
		this.context = context;
		this.date = date;
	}
	
	/**
	 * Writes the string `context` to path + fileName, so `path` must end with a separator. The
	 * file is created if needed and then overwritten. Any failure is only logged, so callers
	 * cannot tell whether the write succeeded.
	 */
	public static void writeDataToFile(String context,String path,String fileName){   
        String realFilePath = path+fileName;
        FileOutputStream fos=null; 
        try {				
        	File mkF = new File(path);    
            if(!mkF.exists()){    
                mkF.mkdir();    
            }    
            File f = new File(realFilePath);   
            if (!f.exists()) { 
                f.getParentFile().mkdirs(); 
                f.createNewFile(); 
             } 
			 fos = new FileOutputStream(f); 
			 // getBytes() uses the platform default charset.
			 fos.write(context.getBytes());
			 fos.flush();
		} catch (Exception e) {
			NewLog.debug("PhoneBackupSyncUnit", "Error on write File:" + e);
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
				}
			}
		}
    } 
	
	/**
	 * Appends value to the list for key, creating the maps and the list on first use. It also
	 * indexes value by name in fileInfoMap, where an earlier entry with the same name wins.
	 */
	public void addFile(String key,PhoneBackupFileInfo value){
		if(fileListMap == null){
			fileListMap = new HashMap<String,ArrayList<PhoneBackupFileInfo>>();
		}
		if(fileInfoMap == null){
			fileInfoMap = new HashMap<String, PhoneBackupFileInfo>();
		}
		PhoneBackupFileInfo info = fileInfoMap.get(value.getName()); 
		if(info == null){
			fileInfoMap.put(value.getName(), value);
		}
		ArrayList<PhoneBackupFileInfo> fileArray = fileListMap.get(key);
		if(fileArray == null){
			fileArray = new ArrayList<PhoneBackupFileInfo>();
		}
		fileArray.add(value);
		fileListMap.put(key, fileArray);
	}
	
	public void addIncludeList(String key,String value){
		if(includeMap == null){
			includeMap = new HashMap<String, String>();
		}
		includeMap.put(key, value);
	}
	
	public void clearIncludeList(){
		// Requires includeMap to exist, so addIncludeList or saveListToFile must have run first.
		includeMap.clear();
	}
	
	public void clearMap(){
		if(fileListMap != null){
			fileListMap.clear();
		}
	}
	
	/**
	 * Deletes each recorded path that is an existing regular file, skipping directories and
	 * missing paths, and then empties includeMap. Requires includeMap to be non-null.
	 */
	public void delListFile(){
		Iterator<Entry<String, String>> iterator = includeMap.entrySet().iterator();
        while(iterator.hasNext()){
        	Map.Entry<String,String> mapEntry =  iterator.next();
        	String filePath =  mapEntry.getValue();
        	File delFile = new File(filePath);
        	if(delFile.isFile() && delFile.exists()){
        		delFile.delete();
        	}
        }
        this.clearIncludeList();
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}

	public HashMap<String, String> getIncludeMap() {
		return includeMap;
	}

	/**
	 * Returns a value that increases strictly within this instance. For example, if the last value
	 * was 1000 and the clock still reads 1000, it returns 1001; if the clock reads 1005, it
	 * returns 1005.
	 */
	private long nextFileMillis(){
		long now = System.currentTimeMillis();
		lastFileMillis = now > lastFileMillis ? now : lastFileMillis + 1;
		return lastFileMillis;
	}
	
	/**
	 * For each key, joins its file names with CRLF, writes them to the "file/" directory under the
	 * backup root, and records that path under the key in includeMap. Requires fileListMap to be
	 * non-null.
	 */
	public void saveListToFile(){
		Iterator<Entry<String, ArrayList<PhoneBackupFileInfo>>> iterator = fileListMap.entrySet().iterator();
        while(iterator.hasNext()){
        	Map.Entry<String,ArrayList<PhoneBackupFileInfo>> mapEntry =  iterator.next();
        	StringBuilder fileNameText = new StringBuilder();
        	String type = mapEntry.getKey();
        	ArrayList<PhoneBackupFileInfo> list = mapEntry.getValue();
        	NewLog.debug("PhoneBackupLog", "saveListToFile Key = " + mapEntry.getKey() + ", Value = " + mapEntry.getValue());
        	int i=0;
        	for(i=0;i<list.size();i++)
        	{
        		fileNameText.append(list.get(i).getName());
        		fileNameText.append("\r\n");
        	}
        	// The file name is the date, a hyphen and the current milliseconds, moved forward if
        	// needed so each group gets its own value, for example "d-1700000000000" for date "d".
        	String fileName = this.getDate() + "-"+ nextFileMillis();
        	writeDataToFile(fileNameText.toString(),AppApplication.fileIO.getBackupRootPath()+"file/",fileName);
        	this.addIncludeList(type, AppApplication.fileIO.getBackupRootPath()+"file/"+fileName);
	    }
	}
	
}

/*
 * Persists failed-login attempts and a per-account handling state in two private SharedPreferences
 * files. Each failure is stored under the current time in milliseconds as key, with the account as
 * value. Counting or clearing an account's failures therefore scans every entry and matches on
 * values. The second file maps an account to whatever handle string the caller saves.
 * cleanAccountRecords removes both the account's failures and its handle entry.
 */
package com.welvitor.homecare.Login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvitor.homecare.AppApplication;

import java.util.Iterator;
import java.util.Map;

public class LoginErrorData {
	
	public final String recordName = "loginErrorRecordInfo";
	public final String handledRecordName = "loginErrorRecordInfoHandled";
	
	public final SharedPreferences recordPrefs=AppApplication.getInstance().getSharedPreferences(recordName, Activity.MODE_PRIVATE);
	public final SharedPreferences handledPrefs=AppApplication.getInstance().getSharedPreferences(handledRecordName, Activity.MODE_PRIVATE);

	/**
	 * Both editors are created once and shared by every write. Each write ends in commit, which
	 * saves synchronously.
	 */
	public final SharedPreferences.Editor recordEditor=recordPrefs.edit();
	public final SharedPreferences.Editor handledEditor=handledPrefs.edit();
	
	public LoginErrorData(){
	}
	
	/*
	 * 保存输入错误记录
	 */
	public void saveLoginError(String account){
		// Two saves in the same millisecond share a key, so the later save replaces the earlier
		// one.
		recordEditor.putString(String.valueOf(System.currentTimeMillis()), account);
		recordEditor.commit();
	}
	
	/**
	 * Returns 0 for a null or empty account. Otherwise it counts the entries whose value equals
	 * the account: three saves for "a" and one for "b" give 3 for "a".
	 */
	public int getErrorTimes(String account){
		if(TextUtils.isEmpty(account)){
			return 0;
		}
		//筛选出用户名对应的错误信息
		int times = 0;
		Map<String, ?> errorInfos = recordPrefs.getAll();
		
		Iterator<String> iterator = errorInfos.keySet().iterator(); 
		 
	     while(iterator.hasNext()){ 
	    	 String key=iterator.next(); 
	    	 if(account.equals(errorInfos.get(key))){
	    		 times++;
	    	 }
	     }
		
		return times;
	}
	
	public void cleanAccountRecords(String account){
		if(TextUtils.isEmpty(account)){
			return;
		}
		//筛选出用户名对应的错误信息
		Map<String, ?> errorInfos = recordPrefs.getAll();
		Iterator<String> iterator = errorInfos.keySet().iterator();
	    while(iterator.hasNext()){
	    	 String key=iterator.next(); 
	    	 if(account.equals(errorInfos.get(key))){
	    		 // Removals are only queued on the shared editor and take effect at the commit
	    		 // after the loop.
	    		 recordEditor.remove(key);
	    	 }
	     }
	    recordEditor.commit();
	    
	    //删除处理后的记录
	    handledEditor.remove(account);
		handledEditor.commit();
	}
	
	public void saveHandleType(String account, String time){
		handledEditor.putString(account, time);
		handledEditor.commit();
	}
	
	public String getHandleType(String account){
		// Gives "" when nothing was saved, which callers treat as no pending handling.
		return handledPrefs.getString(account, "");
	}
}

/*
 * Holds fingerprint-login state in a lazily created, process-wide instance. startIdentify records
 * the allowed attempt count and the listener that receives results. The three capability checks
 * each report false, so toString, which prints those checks, shows false for all of them. Callers
 * either use getInstance, which builds the instance from the application context, or call
 * initInstance earlier to supply their own Context.
 */
package com.welvitor.homecare.utils.LoginUtils;

import android.content.Context;

import com.welvitor.homecare.AppApplication;

public class FingerPrintHelper {
    
    public final Context context;
	
	/**
	 * Number of identification attempts allowed, set either through setAvailableTimes or through
	 * startIdentify.
	 */
	public int availableTimes;
	
	public FingerprintHelperListener listener;
	
	public static FingerPrintHelper instance;
	

	/**
	 * Builds the shared instance on first use; after that, the same object is returned until the
	 * static field is replaced.
	 */
	public static FingerPrintHelper getInstance()
	{
		if (instance == null)
		{
		    instance = new FingerPrintHelper(AppApplication.getAppContext());
		}
		return instance;
	}
	
	/**
	 * Has no effect if getInstance or an earlier initInstance already created the instance, so the
	 * Context passed here is used only when this call runs first.
	 */
	public static void initInstance(Context context){
		if (instance == null)
		{
		    instance = new FingerPrintHelper(context);
		}
	}

    public FingerPrintHelper(Context context) {
        this.context = context;
    }

    public int getAvailableTimes() {
        return availableTimes;
    }

    public void setAvailableTimes(int availableTimes) {
        this.availableTimes = availableTimes;
    }

    public void setFingerprintHelperListener(FingerprintHelperListener listener) {
        this.listener = listener;
    }

    /**
     * 是否通过指纹解锁
     */
    public boolean isFingerprintEnable() {
        return false;
    }
    /**
     * 判断硬件是否可用
     */
    public boolean isHardwareEnable() {
        return false;
    }
    /**
     * 是否已经录入指纹
     */
    public boolean isRegisteredFingerprint(){
        return false;
    }

	/**
	 * 开始指纹识别
	 * availableTimes 次数
	 * listener 监听者;
	 */
    public void startIdentify(int availableTimes, FingerprintHelperListener listener) {
        // Only stores both arguments, overwriting any earlier attempt count and listener; no
        // identification is begun here.
        this.availableTimes = availableTimes;
        this.listener = listener;
    }

	/**
     * 恢复指纹识别的监听
     */
     public void resumeIdentify(){
	 }

	 /**
     * 重新开启指纹识别
     */
     public void restartIdentify(){

	 }

	/**
     * 停止指纹识别
     */
	 public void cancelIdentify(){

	 }
     
     //returns whether this machine support hardware,  
     //whether it has registered fingerprint and switch on/off, respectively  
     @Override
     public String toString() {
         StringBuffer s = new StringBuffer();
         s.append("nisHardwareEnable() ");
         s.append(isHardwareEnable()).append("\n");
         s.append("isRegisteredFingerprint() ");
         s.append(isRegisteredFingerprint()).append("\n");
         s.append("isFingerprintEnable() ");
         s.append(isFingerprintEnable());
         return s.toString();
     }
    
    /**
     * Result callbacks delivered to the listener registered through setFingerprintHelperListener
     * or startIdentify.
     */
    public interface FingerprintHelperListener{
		/**
		 * 识别成功;
		 */
		void onSucceed();    
		/**
		 *  识别不匹配
		 *  failedNumber
		 */
		void nNotMatch(int failedNumber);
		/***
		 * 识别错误,禁止使用
		 * iscontinue 是否继续使用
		 */
		void onFailed(boolean iscontinue);
		/**
		 * 捕获异常，出现该异常一般认为无法使用该硬件
		 */
		void onCatchException(Throwable throwable);

    }

}

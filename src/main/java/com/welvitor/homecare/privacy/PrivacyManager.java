/*
 * Checks whether the privacy agreement has changed and caches the result per name in a private
 * SharedPreferences file. checkPrivacy asks the server at most once a day per name, unless the
 * check is forced or the red dot is still pending. It stores the parsed PrivacyInfo and the check
 * date, then reports through a main-thread Handler to the one pending callback. Entry names are a
 * prefix plus the BlowfishECB-encrypted key, and an entry still under the plain key is moved to
 * the encrypted name when it is read or overwritten.
 */
package com.welvitor.homecare.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.DateUtil;
import com.welvitor.homecare.utils.LoginUtils.LoginDataManager;
import com.welvitor.homecare.utils.diagnosis.cameraNetwork.BlowfishECB;

import java.util.Date;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyManager {
    public Handler handler;
    public final int MSG_FAILED=0;
    public final int MSG_SUCCESS=1;
    /**
     * Only one callback is held at a time: a new request replaces it, and the handler clears it
     * after delivering any message.
     */
    public PrivacyCallback callback;

    public static PrivacyManager instance=new PrivacyManager();
    public static PrivacyManager getInstance(){
        return instance;
    }
    public PrivacyManager(){
        // Bound to the main looper, so callbacks run on the UI thread whichever thread the
        // response arrives on.
        handler=new PrivacyHandler(Looper.getMainLooper());
    }
    public class PrivacyHandler extends Handler{
        public PrivacyHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // On success, arg1 carries the upgrade value; a failure passes an empty message
            // string.
            switch (msg.what){
                case MSG_SUCCESS:
                    if(callback!=null)
                        callback.onSucess(msg.arg1);
                    break;
                case MSG_FAILED:
                    if(callback!=null)
                        callback.onFailed("");
                    break;
            }
            // Cleared after every message, so a callback fires at most once; a message sent with
            // no new callback set goes nowhere.
            callback=null;
        }
    }
    private SharedPreferences getPreferences(){
        return AppApplication.getInstance().getSharedPreferences("privacy_protocal", Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getEditor(){
        return getPreferences().edit();
    }
    /**
     * Returns true when the stored check date equals today's DateUtil string. If the entry is
     * still under the plain key, its value is moved to the encrypted name first, so later calls
     * take the else branch.
     */
    private boolean isCheckedToday(String key){
        if(getPreferences().getAll().containsKey("checkDate"+key)){
            String date=getPreferences().getString("checkDate"+key,  "");
            SharedPreferences.Editor editor = getEditor();
            editor.putString("checkDate"+new BlowfishECB(CylaRo.getInstence().getBlowfishKey()).encrypt(key), date);
            editor.remove("checkDate"+key);
            editor.commit();
            return date.equalsIgnoreCase(DateUtil.dateToStr(new Date(System.currentTimeMillis())));
        }else{
            String date= getPreferences().getString("checkDate"+new BlowfishECB(CylaRo.getInstence().getBlowfishKey()).encrypt(key), "");
            if(date.equalsIgnoreCase(DateUtil.dateToStr(new Date(System.currentTimeMillis()))))
                return true;
            return false;
        }
    }
    private void saveCheckDate(String key){
        SharedPreferences.Editor editor = getEditor();
        editor.putString("checkDate"+new BlowfishECB(CylaRo.getInstence().getBlowfishKey()).encrypt(key), DateUtil.dateToStr(new Date(System.currentTimeMillis())));
        if(getPreferences().getAll().containsKey("checkDate" + key))
            editor.remove("checkDate" + key);
        editor.commit();
    }
    /**
     * Null JSON is ignored. The record goes under the encrypted name and the plain-key entry is
     * dropped. For a non-empty key, the JSON is also put under the bare "data" name and today is
     * saved as the check date, so the empty key stores data only.
     */
    private void saveData(String key,String dataJsonString){
        if(dataJsonString == null)
            return;
        SharedPreferences.Editor editor = getEditor();
        editor.putString("data"+new BlowfishECB(CylaRo.getInstence().getBlowfishKey()).encrypt(key), dataJsonString);
        if(getPreferences().getAll().containsKey("data" + key))
            editor.remove("data" + key);
        editor.commit();
        if(!TextUtils.isEmpty(key)){
            editor.putString("data",dataJsonString);
            //保存检查日期
            saveCheckDate(key);
        }
        editor.commit();
    }
    public void checkPrivacy(final String name, final boolean forceUpdate, final PrivacyCallback callback){
        if (!TextUtils.isEmpty(name)) {
            // An empty name never requests. Otherwise the network is skipped when the name was
            // checked today, unless the check is forced or the red dot is set.
            if(forceUpdate||!isCheckedToday(name)||getInstance().showPrivacyDot()) {
                this.callback = callback;
                HttpAdapterManger.getOssxRequest().getPrivacyUpdateState(forceUpdate, new ZResponse("/api/privacy/check", new ResponseListener() {
                    @Override
                    public void onError(String returnCode, int arg) {
                        // Errors reach the callback only for forced checks; for unforced ones the
                        // stored callback stays until some later message.
                        if (forceUpdate) {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_FAILED;
                            msg.arg1 = arg;
                            handler.sendMessage(msg);
                        }
                    }
                    @Override
                    public void onSuccess(String action, Object retValue) {
                        if (retValue != null) {
                            // Re-evaluates the entry condition when the response arrives; it
                            // reduces to forced, or not checked today, or dot shown. A null
                            // retValue sends no message at all.
                            if (forceUpdate || (!(!forceUpdate && checkedTodayFor(PrivacyManager.this, name)) || getInstance().showPrivacyDot())) {
                                JSONObject result = (JSONObject) retValue;
                                try {
                                    PrivacyInfo privacyInfo = new Gson().fromJson(result.getJSONObject("result").toString(), PrivacyInfo.class);
                                    // An upgrade value of 1 turns the red dot on and any other
                                    // value turns it off; the same value is sent as arg1.
                                    PrivacyManager.getInstance().savePrivacyDot(privacyInfo.getUpgrade()==1);
                                    PrivacyManager.saveCheckDateFor(PrivacyManager.this, name);
                                    PrivacyManager.saveDataFor(PrivacyManager.this, name, privacyInfo.toJsonString());
                                    Message msg = handler.obtainMessage();
                                    msg.what = MSG_SUCCESS;
                                    msg.arg1 = privacyInfo.getUpgrade();
                                    handler.sendMessage(msg);
                                } catch (JSONException e) {
                                    if(LogSwitch.isLogOn)
                                        e.printStackTrace();
                                    // A malformed result is reported only for forced checks.
                                    if (forceUpdate) {
                                        Message msg = handler.obtainMessage();
                                        msg.what = MSG_FAILED;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        }
                    }
                }));
            }
        }
    }
    /**
     * These static helpers only forward to the instance's private methods.
     */
    private static boolean checkedTodayFor(PrivacyManager privacyManager, String name) {
        return privacyManager.isCheckedToday(name);
    }

    private static void saveCheckDateFor(PrivacyManager privacyManager, String name) {
        privacyManager.saveCheckDate(name);
    }

    private static void saveDataFor(PrivacyManager privacyManager, String name, String jsonString) {
        privacyManager.saveData(name, jsonString);
    }
    /**
     * Reads the cached PrivacyInfo, moving a plain-key entry to the encrypted name as
     * isCheckedToday does; returns null when nothing is stored.
     */
    public PrivacyInfo getPrivacy(String key){
        String privacyJson;
        if(getPreferences().getAll().containsKey("data"+key)){
            privacyJson=getPreferences().getString("data"+key,  "");
            SharedPreferences.Editor editor=getEditor();
            editor.putString("data"+new BlowfishECB(CylaRo.getInstence().getBlowfishKey()).encrypt(key), privacyJson);
            editor.remove("data" + key);
            editor.commit();
        }else{
            privacyJson=getPreferences().getString("data"+new BlowfishECB(CylaRo.getInstence().getBlowfishKey()).encrypt(key),"");
        }
        if(!TextUtils.isEmpty(privacyJson))
            return new Gson().fromJson(privacyJson, PrivacyInfo.class);
        return null;
    }
    public boolean isFirstUse(){
        // True only when MyPreferenceManager's curl version is exactly 1.
        return MyPreferenceManager.getInstance().getCurlVersion()==1;
    }
    public void savePrivacyDot(boolean value){
        SharedPreferences.Editor editor=getEditor();
        editor.putBoolean("showPrivacyDot",value);
        editor.commit();
    }
    //未登陆注册用户
    public void checkUnregisterPrivacy(PrivacyCallback callback){
        // Runs only when there is neither an AppApplication user name nor an account name from
        // LoginDataManager.
        if(TextUtils.isEmpty(AppApplication.UserName)
               &&TextUtils.isEmpty(new LoginDataManager(AppApplication.getAppContext(), null) .getNameFormAccount())){
            // Users who are not logged in are stored under the empty key; with no saved record
            // there is no prompt.
            PrivacyInfo privacyUnregisterUser=getPrivacy("");
            if(privacyUnregisterUser!=null){
                int userVersion=0;
                try{
                    // A missing or non-numeric agreed version counts as 0. Example: stored "3"
                    // with server version 4 posts success with arg1 1, while stored "4" posts
                    // nothing.
                    userVersion=Integer.valueOf(privacyUnregisterUser.getAgreedversion());
                }catch (Exception e){}
                if(AppApplication.getServerInfo().getNewPrivacyVersion()>userVersion){
                    //弹出提示
                    this.callback = callback;
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_SUCCESS;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
        }

    }
    /**
     * Records the server's current version and URL as agreed under the empty key; saveData then
     * writes no check date.
     */
    public void saveUnregisterUser(){
        PrivacyInfo info=new PrivacyInfo();
        info.setAgreedversion(""+AppApplication.getServerInfo().getNewPrivacyVersion());
        info.setAgreedversionurl(AppApplication.getServerInfo().getPrivacyUrl());
        saveData("",info.toJsonString());
    }
    public boolean showPrivacyDot(){
        // Without a logged-in user name the dot is never shown, whatever flag savePrivacyDot
        // stored.
        return !TextUtils.isEmpty(AppApplication.UserName)&&getPreferences().getBoolean("showPrivacyDot",false);
    }
}

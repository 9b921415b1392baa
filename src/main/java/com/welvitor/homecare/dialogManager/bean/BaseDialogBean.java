/*
 * Holds a dialog's texts, button titles, click listener and an optional display window and
 * frequency, and decides from shared preferences whether it may be shown. isValid and saveShowInfo
 * share the "dialog_detailer" file with DialogDateValid but use their own layout: the hash of
 * msgFlag maps to the flag itself, and once-a-day messages add a "#day" entry holding the local
 * date. isValid reads what saveShowInfo writes, so a message counts as seen only after
 * saveShowInfo has run. The nested Builder fills one bean through the setters and hands back that
 * same instance.
 */
package com.welvitor.homecare.dialogManager.bean;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.dialogManager.listener.DialogClickListener;

import java.text.SimpleDateFormat;

/**
 * dialog参数bean
 */
public class BaseDialogBean {
    /**
     * 开始和结束时间
     */
    public String startDate = "";
    public String endDate = "";
    /**
     * 频次类型 1 一天显示一次  2每次都显示 3只显示一次
     */
    public int freqType = 0;
    /**
     * 能标识该消息的唯一udi 可为null
     */
    public String msgFlag;
    /**
     * dialog title
     */
    public String title;
    /**
     * dialog content
     */
    public String desc;
    public String okBtnTitle;
    public String cancelBtnTitle;
    public DialogClickListener buttonClickListener;
    /**
     * 日期格式
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * 一天显示一次
     */
    public final static int ONCE_A_DAY = 1;
    /**
     * 每次都显示
     */
    public final static int EVERY_TIME = 2;
    /**
     * 只显示一次
     */
    public final static int ONLY_ONCE = 3;

    public DialogClickListener getButtonClickListener() {
        return buttonClickListener;
    }

    public String getCancelBtnTitle() {
        return cancelBtnTitle;
    }

    public String getDesc() {
        return desc;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getFreqType() {
        return freqType;
    }

    public String getMsgFlag() {
        return msgFlag;
    }

    public String getOkBtnTitle() {
        return okBtnTitle;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }
/*
 处理时间控制
 */
    public boolean isValid(){
        // No window and freqType 0 means untracked: always valid, and preferences are not read.
        if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate) && freqType == 0) {
            return true;
        }
        String current = dateFormat.format(System.currentTimeMillis());
        // The pattern is fixed-width, so string order equals time order; a current string greater
        // than endDate means the window has ended.
        if ((!TextUtils.isEmpty(startDate) && current.compareTo(startDate) < 0) || (!TextUtils.isEmpty(endDate) && current.compareTo(endDate) > 0)) {
            // 不在有效期内
            return false;
        }
        // An empty msgFlag is replaced in place, so saveShowInfo later uses the same key; empty
        // dates with type 3 give "3".
        if(TextUtils.isEmpty(msgFlag)){
            msgFlag = startDate+endDate+freqType;
        }
        String oriKey = ""+ msgFlag.hashCode();
        // 获取已经保存数据
        SharedPreferences sp = AppApplication.getInstance().getSharedPreferences("dialog_detailer", Activity.MODE_PRIVATE);
        // The bare hash key exists only after saveShowInfo has run for this flag, so its presence
        // means the message was shown before.
        if(sp.contains(oriKey)){
            // 是同一条消息
            if(freqType==ONCE_A_DAY){ // 一天显示一次
                // Refused only when the stored day equals today's local date; a missing #day entry
                // reads as "" and allows the dialog.
                return !today().equals(sp.getString(oriKey + "#day", ""));
            }else if(freqType==EVERY_TIME){ // 每次都显示
                return true;
            }else if(freqType==ONLY_ONCE){ // 只显示一次
                return false;
            }else{
                return true;
            }
        }
        return true;
    }

    // The day of the last display is kept under one key per message, so no key is added per day.
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
    }

    /**
     * 保存弹窗显示信息
     */
    public void saveShowInfo(){
        // Uses the same untracked and window checks as isValid, so nothing is recorded outside the
        // window.
        if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate) && freqType == 0) {
            return;
        }
        String current = dateFormat.format(System.currentTimeMillis());
        if ((!TextUtils.isEmpty(startDate) && current.compareTo(startDate) < 0) || (!TextUtils.isEmpty(endDate) && current.compareTo(endDate) > 0)) {
            // 不在有效期内
            return;
        }
        if(TextUtils.isEmpty(msgFlag)){
            msgFlag = startDate+endDate+freqType;
        }
        String oriKey = ""+ msgFlag.hashCode();
        // 获取已经保存数据
        SharedPreferences sp = AppApplication.getInstance().getSharedPreferences("dialog_detailer", Activity.MODE_PRIVATE);
        // Already recorded: only once-a-day messages refresh their day, and other types need
        // nothing more.
        if(sp.contains(oriKey)){
            if(freqType==ONCE_A_DAY){ // 一天保存一次
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(oriKey + "#day", today());
                edit.commit();
            }
        }else{
            SharedPreferences.Editor edit = sp.edit();
            // One commit writes the flag and, for once-a-day messages, the day together.
            edit.putString(oriKey,msgFlag);
            if(freqType==ONCE_A_DAY){ // 一天保存一次
                edit.putString(oriKey + "#day", today());
            }
            edit.commit();
        }
    }


    public void setButtonClickListener(DialogClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void setCancelBtnTitle(String cancelBtnTitle) {
        this.cancelBtnTitle = cancelBtnTitle;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setFreqType(int freqType) {
        this.freqType = freqType;
    }

    public void setMsgFlag(String msgFlag) {
        this.msgFlag = msgFlag;
    }

    public void setOkBtnTitle(String okBtnTitle) {
        this.okBtnTitle = okBtnTitle;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BaseDialogBean(){

    }

    public BaseDialogBean(String title, String desc, String okBtnTitle, String cancelBtnTitle, DialogClickListener buttonClickListener) {
        this.title = title;
        this.desc = desc;
        this.okBtnTitle = okBtnTitle;
        this.cancelBtnTitle = cancelBtnTitle;
        this.buttonClickListener = buttonClickListener;
    }
    /**
     * This Builder has no msgFlag setter; unless the flag is set on the bean afterwards, isValid
     * derives it from the dates and the type.
     */
    public static class Builder {
        /**
         * Created once in the constructor; builder() returns this same instance every time, so
         * setter calls made after building still change it.
         */
        public BaseDialogBean bean;

        public Builder() {
            bean = new BaseDialogBean();
        }

        public BaseDialogBean builder() {
            return bean;
        }

        public Builder setButtonClickListener(DialogClickListener buttonClickListener) {
            bean.setButtonClickListener(buttonClickListener);
            return this;
        }

        public Builder setCancelBtnText(String title) {
            bean.setCancelBtnTitle(title);
            return this;
        }

        public Builder setEndDate(String endDate) {
            bean.setEndDate(endDate);
            return this;
        }

        public Builder setFreqType(int freqType) {
            bean.setFreqType(freqType);
            return this;
        }

        public Builder setMessage(String desc) {
            bean.setDesc(desc);
            return this;
        }

        public Builder setOkBtnText(String title) {
            bean.setOkBtnTitle(title);
            return this;
        }

        public Builder setStartDate(String startDate) {
            bean.setStartDate(startDate);
            return this;
        }

        public Builder setTitle(String title) {
            bean.setTitle(title);
            return this;
        }
    }
}

/*
 * Extends the base dialog bean with two extra body texts and a listener for clicks on the content,
 * and keeps the inherited window, frequency and preference logic unchanged. Its Builder creates
 * one LinkDialogBean and returns it typed as BaseDialogBean, so callers must cast it back to reach
 * desc1, desc2 and the content listener.
 */
package com.welvitor.homecare.dialogManager.bean;

import com.welvitor.homecare.dialogManager.listener.DialogClickListener;
import com.welvitor.homecare.dialogManager.listener.DialogContentClickListener;

/**
 * dialog参数bean
 */
public class LinkDialogBean extends BaseDialogBean {
    /**
     * dialog body
     */
    public String desc1,desc2;
     public DialogContentClickListener contentClickListener;

    public DialogContentClickListener getContentClickListener() {
        return contentClickListener;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getDesc2() {
        return desc2;
    }


    public void setContentClickListener(DialogContentClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }



    public LinkDialogBean(){

    }

    /**
     * Sets only the inherited fields; desc1, desc2 and the content listener stay null until their
     * setters run.
     */
    public LinkDialogBean(String title, String desc, String okBtnTitle, String cancelBtnTitle, DialogClickListener buttonClickListener) {
       super(title,desc,okBtnTitle,cancelBtnTitle,buttonClickListener);
    }
    /**
     * This Builder has no date or frequency setters, so a bean built only through it keeps empty
     * dates and freqType 0, and its isValid returns true without reading preferences.
     */
    public static class Builder {
        public LinkDialogBean bean;

        public Builder() {
            bean = new LinkDialogBean();
        }

        /**
         * Returns the same bean on every call, typed as the base class.
         */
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
        public Builder setContentClickListener(DialogContentClickListener clickListener) {
            bean.setContentClickListener(clickListener);
            return this;
        }


        public Builder setMessage(String desc) {
            bean.setDesc(desc);
            return this;
        }

        public Builder setMessage1(String desc) {
            bean.setDesc1(desc);
            return this;
        }

        public Builder setMessage2(String desc) {
            bean.setDesc2(desc);
            return this;
        }

        public Builder setOkBtnText(String title) {
            bean.setOkBtnTitle(title);
            return this;
        }

        public Builder setTitle(String title) {
            bean.setTitle(title);
            return this;
        }
    }
}

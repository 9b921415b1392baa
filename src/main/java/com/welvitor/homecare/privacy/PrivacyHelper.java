/*
 * Keeps the privacy agreement state in a lazily created singleton backed by MyPreferenceManager.
 * init loads the stored agreed version, the agree flag and a stored version value, and userAgree
 * writes new values back. isAgreeVersionUpdata compares the stored agreed version with the
 * server's current privacy version.
 */
package com.welvitor.homecare.privacy;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.data.MyPreferenceManager;

public class PrivacyHelper {
    public static PrivacyHelper instance;
    public int agreeVersion = -1;
    public boolean firstInstall = false;
    public boolean hasShowDlg = false;
    public boolean hasAgree = false;

    public static PrivacyHelper getInstance(){
        if (instance == null){
            instance = new PrivacyHelper();
            instance.init();
        }
        return instance;
    }

    public void cancelAgree(){
        hasAgree = false;
        MyPreferenceManager.getInstance().setAgreePrivacy(hasAgree);
    }

    public void clear(){
        hasShowDlg = false;

    }

    public void init(){
        agreeVersion = MyPreferenceManager.getInstance().getAgreePrivacyVersion();
        int iVersion = MyPreferenceManager.getInstance().getCurlVersion();
        hasAgree = MyPreferenceManager.getInstance().getAgreePrivacy();
        // firstInstall holds only when nothing was agreed and getCurlVersion returns 1. In every
        // other case a stored agreed version of 0 is treated as already agreed and saved that way.
        if (!hasAgree && 1 ==iVersion) {
            firstInstall = true;
        } else{
            firstInstall = false;
            if (agreeVersion == 0){
                hasAgree = true;
                MyPreferenceManager.getInstance().setAgreePrivacy(hasAgree);
            }
        }
    }

    public boolean isAgreeVersionUpdata(){
        int curlVersion = AppApplication.getServerInfo().getPrivacyVersion();
        boolean res = false;
        // A first install or an agreed version of 0 always reports false. Otherwise agreed version
        // 3 against server version 4 reports true.
        if (!firstInstall && agreeVersion != 0){
            res = (agreeVersion < curlVersion);
        }
        return res;
    }

    public boolean isFristAgree(){
        return ( agreeVersion == 0 && !hasAgree);
    }

    public boolean isFristInstall(){
        return firstInstall;
    }

    public void userAgree(){
        agreeVersion = AppApplication.getServerInfo().getPrivacyVersion();
        firstInstall = false;
        hasAgree = true;

        MyPreferenceManager.getInstance().setAgreePrivacyVersion(agreeVersion);
        MyPreferenceManager.getInstance().setAgreePrivacy(hasAgree);
    }
}

/*
 * Callback contract reporting either a failure message or a success state.
 */
package com.welvitor.homecare.privacy;

public interface PrivacyCallback {
    void onFailed(String msg);
    void onSucess(int state);
}

// Stand-in for the Alipay payment SDK. There is no payment host here: pay() answers with the
// result string of a payment the user cancelled (status 6001). Only a test may set another
// result, through setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String RESULT_CANCELLED = "resultStatus={6001};memo={cancelled};result={}";

    private static volatile String testResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the result the next pay() calls return; null restores "cancelled". */
    public static void setResultForTest(String result) {
        testResult = result;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String result = testResult;
        return result != null ? result : RESULT_CANCELLED;
    }
}

// Stand-in for the Alibaba Cloud push SDK: Huawei vendor channel. No vendor channel exists
// here, so registration does nothing.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}

// Stand-in for the Alibaba Cloud push SDK: Xiaomi vendor channel. No vendor channel exists
// here, so registration does nothing.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}

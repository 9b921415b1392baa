// Stand-in for the Umeng social SDK: Sina Weibo sign-on handler (no sign-on host here).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}

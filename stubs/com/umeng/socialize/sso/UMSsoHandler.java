// Stand-in for the Umeng social SDK: single-sign-on handler base.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
}

/*
 * Declares the Java side of a native library that is loaded when the class initializes; every
 * method except setBuildDebug and getInstence is implemented in native code. The request classes
 * call getBusinessQuery or getPostBusinessQuery with an endpoint path, a key and a parameter map,
 * and append the returned string to their request URLs. The other members return strings, byte
 * arrays or an int, transform byte arrays, set up SSL from key stores and streams, or store a pair
 * of strings. What they compute is defined only on the native side.
 */
package lib.zte.homecare.znative;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;

public class CylaRo  {
    public static boolean buildDebug;
    public static void setBuildDebug(boolean flag){buildDebug=flag;};
    static  {
        // The library loads once, during class initialization; if loading fails, the class cannot
        // initialize and none of its methods can be used.
        System.loadLibrary("JniHomecare");
    }
    /**
     * In the shown calls, the first argument is the endpoint path and the key is a server or
     * device key; the result is appended directly after the server URL.
     */
    public  native String getBusinessQuery(String log, String key, Map<String, String> parameter);
    /** 获取请求路由器密码 */
    public native String getWebPwd(String userName,String lanIp);
    /**
     * POST variant that also takes the serialized JSON body.
     */
    public native String getPostBusinessQuery(String log, String key,String body, Map<String, String> parameter);
    public static CylaRo  cylaRo;
    /**
     * Creates the instance on the first call and returns that same one afterwards; all the native
     * methods are instance methods, so callers reach them through here.
     */
    public static CylaRo getInstence(){
        if (cylaRo==null){
            cylaRo=new CylaRo();
        }
        return  cylaRo;
    }
    public native void   initRouterSSL(KeyStore  kms,KeyStore clientkms,KeyManagerFactory clientkmf,InputStream ca,InputStream client);
    public native void setStringMap(String param1,String param2);
    /**
     * 混淆字符串信息
     */
    public native String getRouterWebName();
    public native String getAPPURL();
    public native String getClientSecret();
    public native String  getClientID();
    public native String getSSlMessage();
    public native byte[] getShaBytes(String param );
    public native int checkSignature();
    public native byte[] enOperator(byte[] src,byte[] key);
    public native byte[] deOperator(byte[] src,byte[] key);
    public native byte[] getSectetKey(String user,String passwd ,String cookie,byte[] seed,int key);
    public native String getPassword();
    public native String getLoginMessage(String name,Map<String, String> parameter);
    public native String getLandingQuery(Map<String, String> parameter);
    public native String getBase16Upper();
    public native String getBase16Lower();
    public native String getOriginNumber();
    public native String getOriginLower();
    public native String getOriginCapital();
    public native void initUmenSDK();
    public native String getSignation(int applicationid,String oid,String clientip , String time );
    public native String getWxID();
    public native String getNeteaseUUType();
    public native String getNeteaseUUSalt();
    public native String getPhoneNumber();
    public native String getCertificateResouce();
    public native String getQuery(Map<String, String> parameter);
    public native String getWxPayID();
    public native String getRsync();
    public native String getAes();
    public native String getAesShare();
    public native String getAesTag();
    public native String getAesTV();
    public native String getCiphermode();
    public native String getloginAK();  //登录ak
    public native String getBlowfishKey();
    public native String getOnlyAes();
    public native String getLockAK(String mac,String keys);
}

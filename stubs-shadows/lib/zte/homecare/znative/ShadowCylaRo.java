// Robolectric shadow standing in for the native JniHomecare library behind CylaRo. Skips
// System.loadLibrary and implements the native methods in Java. None of the maker's hidden
// values is reproduced: addresses, ids and keys come from settings that point at this machine.
// A setting is read from setSetting(...), then the system property of the same name, then the
// default below. Queries are "k=v&k=v" (keys sorted, URL-encoded) plus "&sign=" HmacSHA256 hex
// over that text keyed by "homecare.signKey" (or the key the caller passes). checkSignature
// always answers 0 (invalid): the app-signature check stays in force.
package lib.zte.homecare.znative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;

@org.robolectric.annotation.internal.DoNotInstrument // its package is instrumented; the shadow itself must not be
@Implements(value = CylaRo.class, isInAndroidSdk = false)
public class ShadowCylaRo {

    // The shadow itself is instrumented (its package is): it keeps no static initializer of its own,
    // which would clash with the __staticInitializer__ it implements for CylaRo.
    private static class S {
        private static final Charset UTF8 = Charset.forName("UTF-8");
        /**
         * DEFAULTS is filled once in the static block and never changed afterwards, so
         * resetSettings leaves it as it is.
         */
        private static final Map<String, String> DEFAULTS = new HashMap<String, String>();
        /**
         * SETTINGS holds the overrides made by tests through setSetting. It is checked before
         * system properties and defaults.
         */
        private static final Map<String, String> SETTINGS = new HashMap<String, String>();
        /**
         * STRING_MAP keeps the last value that setStringMap passed for each key. A later call with
         * the same key replaces it.
         */
        private static final Map<String, String> STRING_MAP = new HashMap<String, String>();

        static {
            // Port 18080 is the port MainScreenTest starts its CloudServer on, so getAPPURL points
            // the app at that server by default.
            DEFAULTS.put("homecare.cloud", "http://127.0.0.1:18080");
            DEFAULTS.put("homecare.signKey", "local-test-sign-key");
            DEFAULTS.put("homecare.operatorKey", "local-test-operator-key");
            DEFAULTS.put("homecare.clientId", "local-client");
            DEFAULTS.put("homecare.clientSecret", "local-client-secret");
            DEFAULTS.put("homecare.loginAk", "local-login-ak");
            DEFAULTS.put("homecare.routerWebName", "admin");
            // Unlike unknown keys, this key and the phoneNumber and certificate keys default to an
            // empty string, so getSetting returns "" for them, not null.
            DEFAULTS.put("homecare.sslMessage", "");
            // This value and the aesTV default are both 16 ASCII characters, that is 16 bytes in
            // UTF-8, which is one AES block.
            DEFAULTS.put("homecare.password", "0123456789abcdef");
            DEFAULTS.put("homecare.aes", "AES/ECB/PKCS5Padding");
            DEFAULTS.put("homecare.onlyAes", "AES");
            DEFAULTS.put("homecare.aesShare", "local-share-key!");
            DEFAULTS.put("homecare.aesTag", "AES");
            DEFAULTS.put("homecare.aesTV", "0123456789abcdef");
            DEFAULTS.put("homecare.ciphermode", "AES/CBC/PKCS5Padding");
            DEFAULTS.put("homecare.blowfishKey", "local-blowfish-key");
            // These alphabets are returned as set by the getBase16 and getOrigin getters.
            DEFAULTS.put("homecare.base16Upper", "0123456789ABCDEF");
            DEFAULTS.put("homecare.base16Lower", "0123456789abcdef");
            DEFAULTS.put("homecare.originNumber", "0123456789");
            DEFAULTS.put("homecare.originLower", "abcdefghijklmnopqrstuvwxyz");
            DEFAULTS.put("homecare.originCapital", "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            DEFAULTS.put("homecare.wxId", "local-wx-id");
            DEFAULTS.put("homecare.wxPayId", "local-wx-pay-id");
            DEFAULTS.put("homecare.neteaseUUType", "local");
            DEFAULTS.put("homecare.neteaseUUSalt", "local-salt");
            DEFAULTS.put("homecare.phoneNumber", "");
            DEFAULTS.put("homecare.certificate", "");
            DEFAULTS.put("homecare.rsync", "rsync");
        }
    }

    /** Sets a setting for tests; null removes it. */
    public static synchronized void setSetting(String key, String value) {
        // Removing the override lets getSetting fall back to the system property and then to the
        // default again.
        if (value == null) {
            S.SETTINGS.remove(key);
        } else {
            S.SETTINGS.put(key, value);
        }
    }

    public static synchronized String getSetting(String key) {
        String v = S.SETTINGS.get(key);
        if (v == null) {
            v = System.getProperty(key);
        }
        return v != null ? v : S.DEFAULTS.get(key);
    }

    /**
     * Only test state is cleared. The defaults and any system properties keep applying.
     */
    public static synchronized void resetSettings() {
        S.SETTINGS.clear();
        S.STRING_MAP.clear();
    }

    /** What setStringMap recorded under a key. */
    public static synchronized String getStringMapValue(String key) {
        return S.STRING_MAP.get(key);
    }

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    // ---- queries ----

    /** Sorted, URL-encoded "k=v" pairs joined with '&'. */
    public static String canonicalQuery(Map<String, String> parameter) {
        // The TreeMap copy sorts keys in natural String order. For example, {b="2", a="x y"} gives
        // "a=x+y&b=2", and a null value becomes an empty value.
        StringBuilder sb = new StringBuilder();
        if (parameter != null) {
            for (Map.Entry<String, String> e : new TreeMap<String, String>(parameter).entrySet()) {
                if (e.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue() == null ? "" : e.getValue()));
            }
        }
        // A null or empty map gives an empty string.
        return sb.toString();
    }

    /** HmacSHA256 hex of text keyed by key. */
    public static String sign(String key, String text) {
        // The result is 64 lower-case hex digits, two for each of the 32 HMAC bytes.
        return hex(hmac(key, text));
    }

    private static String signedQuery(String signKey, String signedText, Map<String, String> parameter) {
        String query = canonicalQuery(parameter);
        // A null or empty key passed by the caller falls back to the "homecare.signKey" setting.
        String key = signKey == null || signKey.length() == 0 ? getSetting("homecare.signKey") : signKey;
        String sign = sign(key, signedText + query);
        // What is signed is the prefix text followed by the query. For example, getQuery({a="1"})
        // gives "a=1&sign=" plus the HMAC of "a=1". An empty query gives "sign=..." with no
        // leading '&'.
        return query.length() == 0 ? "sign=" + sign : query + "&sign=" + sign;
    }

    @Implementation
    protected String getBusinessQuery(String log, String key, Map<String, String> parameter) {
        // The log part and a '?' come before the query in the signed text. Only this method and
        // getPostBusinessQuery can pass their own key.
        return signedQuery(key, (log == null ? "" : log) + "?", parameter);
    }

    @Implementation
    protected String getPostBusinessQuery(String log, String key, String body, Map<String, String> parameter) {
        // The body sits between two '?' separators, so the same query with a different body gets a
        // different signature.
        return signedQuery(key, (log == null ? "" : log) + "?" + (body == null ? "" : body) + "?", parameter);
    }

    @Implementation
    protected String getLandingQuery(Map<String, String> parameter) {
        // This gives the same string as getQuery for the same map: no prefix, and the setting's
        // key.
        return signedQuery(null, "", parameter);
    }

    @Implementation
    protected String getQuery(Map<String, String> parameter) {
        return signedQuery(null, "", parameter);
    }

    @Implementation
    protected String getLoginMessage(String name, Map<String, String> parameter) {
        // The name and a '?' are signed in front of the query, but only the query and the
        // signature are returned.
        return signedQuery(null, (name == null ? "" : name) + "?", parameter);
    }

    @Implementation
    protected String getSignation(int applicationid, String oid, String clientip, String time) {
        // The four fields are joined with '|', and the int is written in decimal.
        return sign(getSetting("homecare.signKey"), applicationid + "|" + oid + "|" + clientip + "|" + time);
    }

    // ---- derived secrets (from the settings key, never fixed values) ----

    @Implementation
    protected String getWebPwd(String userName, String lanIp) {
        // The first 16 hex digits cover 8 of the 32 HMAC bytes.
        return sign(getSetting("homecare.signKey"), "webpwd|" + userName + "|" + lanIp).substring(0, 16);
    }

    @Implementation
    protected String getLockAK(String mac, String keys) {
        return sign(getSetting("homecare.signKey"), "lockak|" + mac + "|" + keys);
    }

    /** Derives keyLen bytes from the inputs; they are also copied into seed when it has room. */
    @Implementation
    protected byte[] getSectetKey(String user, String passwd, String cookie, byte[] seed, int keyLen) {
        // The 32 HMAC bytes are repeated as needed. With keyLen 40, bytes 32 to 39 are bytes 0 to
        // 7 again. A negative keyLen gives an empty array.
        byte[] full = hmac(getSetting("homecare.signKey"), "secret|" + user + "|" + passwd + "|" + cookie);
        byte[] out = new byte[Math.max(0, keyLen)];
        for (int i = 0; i < out.length; i++) {
            out[i] = full[i % full.length];
        }
        if (seed != null) {
            // Only min(seed.length, keyLen) bytes are copied, so a longer seed keeps its tail
            // unchanged.
            System.arraycopy(out, 0, seed, 0, Math.min(seed.length, out.length));
        }
        return out;
    }

    @Implementation
    protected byte[] getShaBytes(String param) {
        try {
            // A null parameter is hashed as an empty string, and the result is always 32 bytes.
            return MessageDigest.getInstance("SHA-256").digest((param == null ? "" : param).getBytes(S.UTF8));
        } catch (GeneralSecurityException e) {
            // Every Java platform must support SHA-256, so this branch is not expected to run.
            return new byte[0];
        }
    }

    // ---- symmetric operator: AES/ECB/PKCS5Padding, key = first 16 bytes of SHA-256(key) ----

    @Implementation
    protected byte[] enOperator(byte[] src, byte[] key) {
        return operate(Cipher.ENCRYPT_MODE, src, key);
    }

    @Implementation
    protected byte[] deOperator(byte[] src, byte[] key) {
        return operate(Cipher.DECRYPT_MODE, src, key);
    }

    private static byte[] operate(int mode, byte[] src, byte[] key) {
        if (src == null) {
            return null;
        }
        try {
            // A null or empty key falls back to the "homecare.operatorKey" setting.
            byte[] material = key == null || key.length == 0
                    ? getSetting("homecare.operatorKey").getBytes(S.UTF8) : key;
            // Hashing and keeping 16 bytes turns key material of any length into an AES-128 key.
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(material), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"));
            return cipher.doFinal(src);
        } catch (GeneralSecurityException e) {
            // Failures such as a bad padding or a wrong input length on decryption give null
            // rather than an exception.
            return null;
        }
    }

    // ---- signature check: stays in force ----

    @Implementation
    protected int checkSignature() {
        return 0;
    }

    // ---- setup calls ----

    @Implementation
    protected void initRouterSSL(KeyStore kms, KeyStore clientkms, KeyManagerFactory clientkmf,
            InputStream ca, InputStream client) {
        // no certificates are shipped with the stand-in
    }

    @Implementation
    protected void setStringMap(String param1, String param2) {
        synchronized (ShadowCylaRo.class) {
            // The recorded value is always param2 as the caller passed it, even when a
            // "homecare.cmd." setting changes what putNDKkey receives.
            S.STRING_MAP.put(param1, param2);
        }
        // the library hands the pair back to the app's map (CommandConstants.putNDKkey, called from native only);
        // the command it makes of a key (e.g. a probe of a host) is the setting "homecare.cmd.<key>" when set
        String cmd = getSetting("homecare.cmd." + param1);
        lib.zte.homecare.utils.CommandConstants.putNDKkey(param1, cmd != null ? cmd : param2);
    }

    /**
     * Nothing is set up here. The call only returns.
     */
    @Implementation
    protected void initUmenSDK() {
    }

    // ---- settings ----

    @Implementation
    protected String getAPPURL() {
        // Each getter from here on returns a single setting, so a test can change any of them with
        // setSetting without touching the others.
        return getSetting("homecare.cloud");
    }

    @Implementation
    protected String getRouterWebName() {
        return getSetting("homecare.routerWebName");
    }

    @Implementation
    protected String getClientSecret() {
        return getSetting("homecare.clientSecret");
    }

    @Implementation
    protected String getClientID() {
        return getSetting("homecare.clientId");
    }

    @Implementation
    protected String getSSlMessage() {
        // This defaults to an empty string and not null, and initRouterSSL loads no certificates
        // either.
        return getSetting("homecare.sslMessage");
    }

    @Implementation
    protected String getPassword() {
        return getSetting("homecare.password");
    }

    @Implementation
    protected String getBase16Upper() {
        return getSetting("homecare.base16Upper");
    }

    @Implementation
    protected String getBase16Lower() {
        return getSetting("homecare.base16Lower");
    }

    @Implementation
    protected String getOriginNumber() {
        return getSetting("homecare.originNumber");
    }

    @Implementation
    protected String getOriginLower() {
        return getSetting("homecare.originLower");
    }

    @Implementation
    protected String getOriginCapital() {
        return getSetting("homecare.originCapital");
    }

    @Implementation
    protected String getWxID() {
        return getSetting("homecare.wxId");
    }

    @Implementation
    protected String getNeteaseUUType() {
        return getSetting("homecare.neteaseUUType");
    }

    @Implementation
    protected String getNeteaseUUSalt() {
        return getSetting("homecare.neteaseUUSalt");
    }

    @Implementation
    protected String getPhoneNumber() {
        return getSetting("homecare.phoneNumber");
    }

    @Implementation
    protected String getCertificateResouce() {
        // This also defaults to an empty string.
        return getSetting("homecare.certificate");
    }

    @Implementation
    protected String getWxPayID() {
        return getSetting("homecare.wxPayId");
    }

    @Implementation
    protected String getRsync() {
        return getSetting("homecare.rsync");
    }

    @Implementation
    protected String getAes() {
        return getSetting("homecare.aes");
    }

    @Implementation
    protected String getAesShare() {
        return getSetting("homecare.aesShare");
    }

    @Implementation
    protected String getAesTag() {
        return getSetting("homecare.aesTag");
    }

    @Implementation
    protected String getAesTV() {
        return getSetting("homecare.aesTV");
    }

    @Implementation
    protected String getCiphermode() {
        return getSetting("homecare.ciphermode");
    }

    @Implementation
    protected String getloginAK() {
        return getSetting("homecare.loginAk");
    }

    @Implementation
    protected String getBlowfishKey() {
        return getSetting("homecare.blowfishKey");
    }

    @Implementation
    protected String getOnlyAes() {
        return getSetting("homecare.onlyAes");
    }

    // ---- helpers ----

    private static String encode(String s) {
        try {
            // URLEncoder keeps letters, digits and ". - * _", turns a space into '+', and
            // percent-encodes everything else from its UTF-8 bytes. For example, "a b/c" becomes
            // "a+b%2Fc".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // A null key is treated as an empty one.
            byte[] k = (key == null ? "" : key).getBytes(S.UTF8);
            // SecretKeySpec rejects an empty key array, so a one-byte array is used instead when
            // the key is empty.
            mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, "HmacSHA256"));
            return mac.doFinal(text.getBytes(S.UTF8));
        } catch (GeneralSecurityException e) {
            // HmacSHA256 is available on every Java platform, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            // Each byte gives two lower-case hex digits, high nibble first. For example, 0x0A
            // becomes "0a", so the result has twice as many characters as there are bytes.
            sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }
}

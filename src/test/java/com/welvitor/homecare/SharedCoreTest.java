/*
 * Each test starts a CloudServer, points the SDK at its URL, registers USER with a camera named
 * "Hall", signs in and stores the token. It also clears the toast, the preference singleton and
 * the OpenHelperManager helper, so no state carries over between tests. The request tests check
 * URL building and signing, then follow replies into ResponseListener.onSuccess or onError,
 * including the toast shown on error. Other tests feed ResponseHandler malformed JSON directly,
 * check that MyPreferenceManager keeps a sealed lock pattern per user, and check that
 * LoginDataManager upgrades an account store from the previous database version.
 */
package com.welvitor.homecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.toolbox.JsonObjectRequest;
import com.httpRequestAdapter.HttpAdapterManger;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welvitor.homecare.data.Account;
import com.welvitor.homecare.data.DatabaseHelper;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.LoginUtils.LoginDataManager;
import com.welvitor.homecare.utils.ToastUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.DevData.Camera.CameraOssx;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.HomecareRequest.CameraRequest;
import lib.zte.homecare.volley.ResponseHandler;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.ShadowCylaRo;
import standin.CloudLogin;
import standin.CloudServer;

/** The shared core: signed requests and their replies, the preferences and the account store. */
@RunWith(RobolectricTestRunner.class)
public class SharedCoreTest {
    /**
     * Only CAMERA is registered with the cloud in signIn; the error test asks about a different
     * oid, so the server answers with ERR_NOT_FOUND.
     */
    static final String USER = "core@example.com", CAMERA = "HN1A00000000042";
    final Application app = RuntimeEnvironment.getApplication();
    CloudServer cloud;

    /** What a request's listener heard. */
    static class Heard implements ResponseListener<Object> {
        /**
         * Marked volatile so a value set on a callback thread is seen by await's polling loop.
         */
        volatile Object result;
        volatile Integer error;

        public void onSuccess(String api, Object object) {
            result = object;
        }

        public void onError(String api, int errorCode) {
            error = errorCode;
        }

        /**
         * Polls up to 6000 times with 10 ms sleeps, about 60 seconds, idling the main looper each
         * time so posted callbacks run. It stops at the first result or error and never fails by
         * itself; the assertions afterwards report a timeout. The final idle runs anything posted
         * after the answer, such as a toast.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 6000 && result == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void signIn() throws Exception {
        cloud = new CloudServer();
        cloud.start(0);
        ZTEHomecareSDK.changeServerHost(cloud.url());
        cloud.addAccount(USER, "Abc12345");
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        ZTEHomecareSDK.setAccessToken(CloudLogin.login(cloud, USER));
        ToastUtil.toast = null;
        MyPreferenceManager._instance = null;
        OpenHelperManager.setHelper(null);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    static ZDevHost camera(String oid) {
        ZDevHost dev = new ZDevHost();
        dev.setOid(oid);
        dev.setAk("device-ak");
        return dev;
    }

    @Test
    public void businessQueryIsSignedWithTheDeviceKeyAndTheReplyParsed() throws Exception {
        Heard heard = new Heard();
        JsonObjectRequest request = HttpAdapterManger.getCameraRequest()
                .getCamerHostInfo(camera(CAMERA), new ZResponse<Object>(CameraRequest.GetHostInfo, heard));
        Uri url = Uri.parse(request.getUrl());
        // Compares only scheme, authority and path with the server URL plus the API path; the
        // query is checked separately.
        assertEquals(cloud.url() + CameraRequest.GetHostInfo, url.getScheme() + "://" + url.getEncodedAuthority() + url.getPath());
        assertEquals(CAMERA, url.getQueryParameter("oid"));
        // the device's ak signs the api path with the sorted parameters
        assertEquals(ShadowCylaRo.sign("device-ak", CameraRequest.GetHostInfo + "?oid=" + CAMERA), url.getQueryParameter("sign"));
        heard.await();
        // The reply is parsed into a CameraOssx; "Hall" is the name given by addDevice in signIn.
        assertEquals("Hall", ((CameraOssx) heard.result).getConfig().getName());
    }

    @Test
    public void serverErrorCodeReachesTheErrorBranchWithItsMessage() throws Exception {
        Heard heard = new Heard();
        ZResponse<Object> response = new ZResponse<Object>(CameraRequest.GetTFStatus, heard);
        // true means a request was sent; with a null device nothing is sent, so the shared
        // response gets only one answer.
        assertTrue(HttpAdapterManger.getCameraRequest().getTFStatus(camera("HN1A00000000099"), response));
        assertFalse(HttpAdapterManger.getCameraRequest().getTFStatus(null, response));   // no device, no request
        heard.await();
        assertEquals(Integer.valueOf(CloudServer.ERR_NOT_FOUND), heard.error);
        assertNull(heard.result);
        // The server's own message becomes both the response's error string and the toast text.
        assertEquals("no such device", response.getErrorString());
        assertEquals("no such device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkFailureReachesTheErrorBranch() throws Exception {
        // With the server stopped before the request, the connection fails, which gives error -1
        // and the network-error string rather than any server text.
        cloud.stop();
        Heard heard = new Heard();
        HttpAdapterManger.getCameraRequest().getCamerHostInfo(camera(CAMERA), new ZResponse<Object>(CameraRequest.GetHostInfo, heard));
        heard.await();
        assertEquals(Integer.valueOf(-1), heard.error);
        assertEquals(app.getString(R.string.zhsdk_http_response_networkerror), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedRepliesEndAsErrorOrAreDropped() throws Exception {
        Heard noErrorObject = new Heard(), wrongShape = new Heard(), noStatus = new Heard();
        // A status of "error" with no error object ends in onError with -1.
        new ResponseHandler(new ZResponse<Object>("/api/x", noErrorObject)).onResponse(new JSONObject("{\"status\":\"error\"}"));
        ResponseHandler typed = new ResponseHandler(new ZResponse<Object>("/api/x", wrongShape));
        typed.setListType(CameraOssx.class);
        // Once setListType(CameraOssx) is set, "config" arrives as an array where an object is
        // expected; parsing fails and reports -1.
        typed.onResponse(new JSONObject("{\"status\":\"ok\",\"result\":{\"config\":[1,2]}}"));
        // A reply with no status reaches neither callback, so both fields stay null.
        new ResponseHandler(new ZResponse<Object>("/api/x", noStatus)).onResponse(new JSONObject("{\"result\":{}}"));
        assertEquals(Integer.valueOf(-1), noErrorObject.error);
        assertEquals(Integer.valueOf(-1), wrongShape.error);
        assertNull(noStatus.error);
        assertNull(noStatus.result);
    }

    @Test
    public void preferencesFollowTheSignedInUserAndSealThePattern() {
        MyPreferenceManager prefs = MyPreferenceManager.getInstance();
        // The lock pattern is stored under the last UID. The stored value differs from "0124", and
        // switching to another UID shows no pattern and an empty string.
        prefs.setLastUID("0086138000000001");
        prefs.setHasLockPattern(true);
        prefs.setLockPattern("0124");
        assertNotEquals("0124", MyPreferenceManager.userPreferences.getString("pattern", ""));
        prefs.setLastUID("0086138000000002");
        assertFalse(prefs.hasLockPattern());
        assertEquals("", prefs.getLockPattern());

        // Clearing the singleton acts like a fresh start; the last UID is read back from the
        // stored preferences.
        MyPreferenceManager._instance = null;                       // the next start
        prefs = MyPreferenceManager.getInstance();
        assertEquals("0086138000000002", prefs.getLastUID());
        prefs.setLastUID("0086138000000001");
        // Switching back to the first UID recovers "0124", so sealing can be reversed and the
        // pattern is kept per user.
        assertEquals("0124", prefs.getLockPattern());
        // a pattern an older version kept in plain text is sealed on its first read
        MyPreferenceManager.userPreferences.edit().putString("pattern", "4210").putBoolean("hasEncryptPattern", false).commit();
        // The first read returns the plain value and rewrites it sealed; the second read shows the
        // sealed copy still reads back as "4210".
        assertEquals("4210", prefs.getLockPattern());
        assertNotEquals("4210", MyPreferenceManager.userPreferences.getString("pattern", ""));
        assertEquals("4210", prefs.getLockPattern());
    }

    @Test
    public void accountStoreUpgradesPlainRowsAndOffersTheLastLogin() {
        // a store of the previous version: one row in plain text, one already sealed
        DatabaseHelper older = new DatabaseHelper(app, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION - 1);
        // Fields are set directly with newEncrypt false, so this row stays in plain text; the
        // second row goes through the setters and is sealed.
        Account plain = new Account();
        plain.name = "13800000001";
        plain.password = "Old12345";
        plain.lastLoginTs = 1;
        plain.newEncrypt = false;
        older.getAccountDataDao().create(plain);
        Account sealed = new Account();
        sealed.setName("13800000002");
        sealed.setPassword("New12345");
        sealed.setLastLoginTs(2);
        older.getAccountDataDao().create(sealed);
        older.close();

        LoginDataManager login = new LoginDataManager(app, null);   // opens the store as the login does
        // The last account is the one with the highest lastLoginTs: 2 is greater than 1, so
        // "13800000002".
        assertEquals("13800000002", login.getLastAccount().getName());
        assertTrue(login.isAutoLogin());
        assertEquals(new HashSet<String>(Arrays.asList("13800000001", "13800000002")),
                new HashSet<String>(Arrays.asList(login.getUserNames())));
        RuntimeExceptionDao<Account, Integer> dao = login.getmAccountDAO();
        // After the upgrade every row is flagged newEncrypt and no stored name starts with "138",
        // yet getUserNames above still gives the plain names.
        for (Account a : dao.queryForAll()) {
            assertTrue(a.isNewEncrypt());
            assertFalse(a.name.startsWith("138"));
        }
        // The row with lastLoginTs 1 is the formerly plain one; getPassword returns its original
        // text "Old12345".
        Account first = dao.queryForEq("lastLoginTs", 1L).get(0);
        assertEquals("Old12345", first.getPassword());
    }
}

/*
 * Builds and sends the HTTP calls of the door lock. Each device method returns at once on a null
 * device; otherwise it fills a parameter map and hands it to get or post. Those two pick the host,
 * append the query CylaRo builds from the api path, the device ak and the map, and wrap the
 * ZResponse in a ResponseHandler. The two binding methods take no ZDevHost and use the landing
 * query instead, and getBindServerURL's result can supply the serverUrl for
 * setLockAddProxiedDevice. One lazily created instance is shared through getInstence, and
 * getLockDevice is the only method that returns the queued request.
 */
package lib.zte.homecare.volley.HomecareRequest;

import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import lib.zte.homecare.entity.DevData.Lock.LockAddPerson;
import lib.zte.homecare.entity.DevData.Lock.LockBindUrl;
import lib.zte.homecare.entity.DevData.Lock.LockDuressHelp;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMemberKeys;
import lib.zte.homecare.entity.DevData.Lock.LockHostUpgrade;
import lib.zte.homecare.entity.DevData.Lock.LockMainSet;
import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHome;
import lib.zte.homecare.entity.DevData.LockOCF.LockPersonAndCode;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.ResponseHandler;
import lib.zte.homecare.volley.ServerAPI;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONObject;

/*-----------------------------------------------------------------------
@class desc 门锁接口: requests go to the lock's server (device url) signed with the lock's
 ak; proxyid names the lock gateway the lock hangs on.
------------------------------------------------------------------------*/
public class LockRequest extends BaseRequest {
    /**
     * Paths of the lock api. Each one is passed both to getServerURL and to the query builder, so
     * the same string names the endpoint and also enters the query.
     */
    public static final String GetServerUrl = "/api/getServerUrl";
    public static final String Register = "/api/register";
    public static final String LockInfo = "/api/lockinfo/v2";
    public static final String ListPerson = "/api/listperson";
    public static final String AddPerson = "/api/addperson";
    public static final String DelPerson = "/api/delperson";
    public static final String ChangePerson = "/api/changeperson";
    public static final String ModifyLock = "/api/modifylock";
    public static final String CommonLog = "/api/commonlog";
    public static final String WarningLog = "/api/warninglog/v2";
    public static final String ReadFlag = "/api/readflag";
    public static final String GetSafeGoHome = "/api/getsafegohome";
    public static final String SetSafeGoHome = "/api/v2/setsafegohome";
    public static final String DelSafeGoHome = "/api/v2/delsafegohome";
    public static final String SetSafeGoHomeEnable = "/api/v2/setSafegohomeenable";
    public static final String GetHostUpgrade = "/api/gethostupgrade";
    public static final String SetHostUpgrade = "/api/sethostupgrade";
    public static final String SetReboot = "/api/setreboot";
    public static final String SetRestore = "/api/setrestore";
    public static final String SetLockMode = "/api/setlockmode";
    public static final String SetVoiceStyle = "/api/setvoicestyle";
    public static final String SetVoiceLanguage = "/api/setvoicelanguage";
    public static final String GetTotalHelpInfo = "/api/getTotalHelpInfo";
    public static final String SetFingerHelpEnable = "/api/setFingerHelpEnable";
    public static final String SetFingerHelpInfo = "/api/setFingerHelpInfo";
    public static final String DelFingerHelpInfo = "/api/delFingerHelpInfo";
    public static final String SetKeyHelpEnable = "/api/setKeyHelpEnable";
    public static final String SetKeyHelpInfo = "/api/setKeyHelpInfo";
    public static final String DelHelpFriend = "/api/delhelpfriend";

    /**
     * Shared instance, created on the first getInstence call and reused after that. There are no
     * other instance fields, so it carries no per-call state.
     */
    private static LockRequest lockRequest;

    public static LockRequest getInstence() {
        if (lockRequest == null) {
            lockRequest = new LockRequest();
        }
        return lockRequest;
    }

    /**
     * Host for a device call: the device's own url when set, otherwise the default ServerAPI
     * hostname. TextUtils.isEmpty treats null as empty, so a null url also falls back. dev must be
     * non-null, and every caller checks that first.
     */
    private static String hostOf(ZDevHost dev) {
        return TextUtils.isEmpty(dev.getUrl()) ? ServerAPI.getHOSTNAME() : dev.getUrl();
    }

    /**
     * Starts the query map of a device call with the device oid. proxyid is added only when
     * non-null, so an empty string is still sent. Calls that pass null send oid alone, and callers
     * add their own fields to the returned mutable map.
     */
    private static Map<String, String> params(ZDevHost dev, String proxyid) {
        Map<String, String> params = new HashMap<>();
        params.put("oid", dev.getOid());
        if (proxyid != null) {
            params.put("proxyid", proxyid);
        }
        return params;
    }

    /**
     * The parse type is attached only when a type is given, the callback exists and its flavour is
     * TREATED. For any other flavour the handler is built without a list type, even for calls such
     * as getLockListPerson that pass one.
     */
    private static ResponseHandler handler(ZResponse zResponse, Type type) {
        ResponseHandler responseHandler = new ResponseHandler(zResponse);
        if (type != null && zResponse != null && zResponse.getFlavour() == ZResponse.TREATED) {
            responseHandler.setListType(type);
        }
        return responseHandler;
    }

    /**
     * Shared path of every device GET. The query string is built here from the api path, the
     * device ak and params, so params must be complete before this call; fields added to the map
     * afterwards do not reach the url. Returns the request that sendGetRequest gives back.
     */
    private JsonObjectRequest get(ZDevHost dev, String api, Map<String, String> params, ZResponse zResponse, Type type) {
        return sendGetRequest(getServerURL(hostOf(dev), api)
                + CylaRo.getInstence().getBusinessQuery(api, dev.getAk(), params), handler(zResponse, type));
    }

    /**
     * body must be non-null because its toString is taken here, and every caller swaps a null body
     * for an empty JSONObject. Posts never get a parse type.
     */
    private void post(ZDevHost dev, String api, Map<String, String> params, JSONObject body, ZResponse zResponse) {
        // The body text enters the signature, so the posted object must be the same one.
        sendPostRequest(getServerURL(hostOf(dev), api)
                + CylaRo.getInstence().getPostBusinessQuery(api, dev.getAk(), body.toString(), params),
                body, handler(zResponse, null));
    }

    /*------------------------------ 绑定 ------------------------------*/

    /** Asks the account server which lock server serves this gateway/lock. */
    public void getBindServerURL(String proxyid, String lockid, ZResponse zResponse) {
        // Only proxyid and lockid are sent, with no oid or ak. getServerURL gets just the path, so
        // the call goes to the default server rather than to a device host.
        Map<String, String> map = new HashMap<>();
        map.put("proxyid", proxyid);
        map.put("lockid", lockid);
        sendGetRequest(getServerURL(GetServerUrl) + CylaRo.getInstence().getLandingQuery(map),
                handler(zResponse, new TypeToken<LockBindUrl>() {}.getType()));
    }

    /** Registers the lock with the user at the lock server found by getBindServerURL. */
    public void setLockAddProxiedDevice(String uid, String username, String lockid, String serverUrl, ZResponse zResponse) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("username", username);
        map.put("lockid", lockid);
        // An empty or null serverUrl falls back to the default hostname, which is the same rule
        // hostOf applies to devices.
        String host = TextUtils.isEmpty(serverUrl) ? ServerAPI.getHOSTNAME() : serverUrl;
        sendGetRequest(getServerURL(host, Register) + CylaRo.getInstence().getLandingQuery(map), handler(zResponse, null));
    }

    /*------------------------------ 状态 ------------------------------*/

    /** count: how many recent events come with the state. Returns the request so it can be cancelled. */
    public JsonObjectRequest getLockDevice(ZDevHost dev, int count, ZResponse zResponse) {
        // Unlike the other device methods, this returns null for a null device. A caller that
        // keeps the request in order to cancel it must check for null.
        if (dev == null) return null;
        Map<String, String> params = params(dev, null);
        // count is sent as given, so 5 becomes count 5. No proxyid is sent for this call.
        params.put("count", String.valueOf(count));
        return get(dev, LockInfo, params, zResponse, new TypeToken<LockMainSet>() {}.getType());
    }

    public void getLockOpenLog(ZDevHost dev, String proxyid, int pagesize, long ctime, ZResponse zResponse) {
        // Passing null for type, date and nickname leaves all three out of the query, which gives
        // the unfiltered log.
        getLockOpenLog(dev, proxyid, pagesize, ctime, null, null, null, zResponse);
    }

    /** type/date/nickname filter the log; empty or null ones are not sent. */
    public void getLockOpenLog(ZDevHost dev, String proxyid, int pagesize, long ctime, String type, String date,
                               String nickname, ZResponse zResponse) {
        if (dev == null) return;
        Map<String, String> params = params(dev, proxyid);
        // pagesize and ctime are always sent, even when zero or negative. The filters below are
        // added only when non-empty.
        params.put("pagesize", String.valueOf(pagesize));
        params.put("ctime", String.valueOf(ctime));
        if (!TextUtils.isEmpty(type)) params.put("type", type);
        if (!TextUtils.isEmpty(date)) params.put("date", date);
        if (!TextUtils.isEmpty(nickname)) params.put("nickname", nickname);
        get(dev, CommonLog, params, zResponse, new TypeToken<LockMainSet>() {}.getType());
    }

    public void getLockWarning(ZDevHost dev, String proxyid, int pagesize, long ltime, ZResponse zResponse) {
        if (dev == null) return;
        Map<String, String> params = params(dev, proxyid);
        params.put("pagesize", String.valueOf(pagesize));
        // The warning log pages by ltime rather than ctime, which the open log uses. Both replies
        // parse as LockMainSet.
        params.put("ltime", String.valueOf(ltime));
        get(dev, WarningLog, params, zResponse, new TypeToken<LockMainSet>() {}.getType());
    }

    /** Marks the warnings up to ctime read. */
    public void setWarnReadFlag(ZDevHost dev, String proxyid, String ctime, ZResponse zResponse) {
        if (dev == null) return;
        Map<String, String> params = params(dev, proxyid);
        // ctime goes in as the caller's string, unchanged and unchecked.
        params.put("ctime", ctime);
        get(dev, ReadFlag, params, zResponse, null);
    }

    /*------------------------------ 成员与钥匙 ------------------------------*/

    public void getLockListPerson(ZDevHost dev, String proxyid, ZResponse zResponse) {
        if (dev == null) return;
        get(dev, ListPerson, params(dev, proxyid), zResponse, new TypeToken<LockFamilyMemberKeys>() {}.getType());
    }

    public void setLockAddPerson(ZDevHost dev, String proxyid, String nickname, String picture, String pictureurl,
                                 ZResponse zResponse) {
        if (dev == null) return;
        // The three person fields are put even when null, unlike the filters of getLockOpenLog.
        // The reply parses as LockAddPerson, the same type setModifyLockKeys uses.
        Map<String, String> params = params(dev, proxyid);
        params.put("nickname", nickname);
        params.put("picture", picture);
        params.put("pictureurl", pictureurl);
        get(dev, AddPerson, params, zResponse, new TypeToken<LockAddPerson>() {}.getType());
    }

    public void setLockDelPerson(ZDevHost dev, String proxyid, String uuid, ZResponse zResponse) {
        if (dev == null) return;
        Map<String, String> params = params(dev, proxyid);
        // Deletes by uuid. The reply parses as LockPersonAndCode from the LockOCF package.
        params.put("uuid", uuid);
        get(dev, DelPerson, params, zResponse, new TypeToken<LockPersonAndCode>() {}.getType());
    }

    /** body: the person with the keys bound to them. */
    public void setLockPersonKeys(ZDevHost dev, JSONObject body, ZResponse zResponse) {
        if (dev == null) return;
        // Sent as a POST with only oid in the query and no proxyid. A null body becomes an empty
        // JSON object before its text is taken and sent.
        post(dev, ChangePerson, params(dev, null), body == null ? new JSONObject() : body, zResponse);
    }

    /** Binds a key (keyid/keytype) to a person; an empty uuid makes a new person. */
    public void setModifyLockKeys(ZDevHost dev, String proxyid, String nickname, String keyid, String keytype,
                                  String uuid, String picture, ZResponse zResponse) {
        if (dev == null) return;
        Map<String, String> params = params(dev, proxyid);
        // All five fields are put as given, nulls included, and go with oid and proxyid in one GET
        // to ModifyLock.
        params.put("nickname", nickname);
        params.put("keyid", keyid);
        params.put("keytype", keytype);
        params.put("uuid", uuid);
        params.put("picture", picture);
        get(dev, ModifyLock, params, zResponse, new TypeToken<LockAddPerson>() {}.getType());
    }

    /*------------------------------ 安全回家 ------------------------------*/

    public void getLockSafeGoHome(ZDevHost dev, String proxyid, ZResponse zResponse) {
        if (dev == null) return;
        get(dev, GetSafeGoHome, params(dev, proxyid), zResponse, new TypeToken<LockSafeGoHome>() {}.getType());
    }

    public void setLockSafeGoHomeRule(ZDevHost dev, JSONObject body, ZResponse zResponse) {
        if (dev == null) return;
        // The rule travels as the POST body, with only oid in the query and no proxyid.
        post(dev, SetSafeGoHome, params(dev, null), body == null ? new JSONObject() : body, zResponse);
    }

    public void delsafegohome(ZDevHost dev, String shortid, ZResponse zResponse) {
        if (dev == null) return;
        // The safe-go-home delete and enable calls address a rule by shortid and send no proxyid,
        // unlike getLockSafeGoHome.
        Map<String, String> params = params(dev, null);
        params.put("shortid", shortid);
        get(dev, DelSafeGoHome, params, zResponse, null);
    }

    public void setSafegohomeenable(ZDevHost dev, String shortid, String enable, ZResponse zResponse) {
        if (dev == null) return;
        Map<String, String> params = params(dev, null);
        params.put("shortid", shortid);
        // enable is a string passed through as is; its value is not checked.
        params.put("enable", enable);
        get(dev, SetSafeGoHomeEnable, params, zResponse, null);
    }

    /*------------------------------ 网关 ------------------------------*/

    public void getHostUpgrade(ZDevHost dev, String proxyid, ZResponse zResponse) {
        if (dev == null) return;
        get(dev, GetHostUpgrade, params(dev, proxyid), zResponse, new TypeToken<LockHostUpgrade>() {}.getType());
    }

    /**
     * The three gateway actions differ only in their path. Each sends the same id field through
     * simpleSet.
     */
    public void setHostUpgrade(ZDevHost dev, String proxyid, String id, ZResponse zResponse) {
        simpleSet(dev, proxyid, SetHostUpgrade, "id", id, zResponse);
    }

    public void setLockReboot(ZDevHost dev, String proxyid, String id, ZResponse zResponse) {
        simpleSet(dev, proxyid, SetReboot, "id", id, zResponse);
    }

    public void setLockReset(ZDevHost dev, String proxyid, String id, ZResponse zResponse) {
        simpleSet(dev, proxyid, SetRestore, "id", id, zResponse);
    }

    /**
     * Shared body of single-field GETs. A null device returns early; otherwise oid, proxyid when
     * non-null and name with its value are sent, and no list type is set on the handler.
     */
    private void simpleSet(ZDevHost dev, String proxyid, String api, String name, String value, ZResponse zResponse) {
        if (dev == null) return;
        Map<String, String> params = params(dev, proxyid);
        params.put(name, value);
        get(dev, api, params, zResponse, null);
    }

    /*------------------------------ 门锁设置 ------------------------------*/

    /** type: which setting of the group is changed; value its new value. */
    public void setLockSecurity(ZDevHost dev, String proxyid, String type, String value, ZResponse zResponse) {
        typeValueSet(dev, proxyid, SetLockMode, type, value, zResponse);
    }

    public void setLockVoice(ZDevHost dev, String proxyid, String type, String value, ZResponse zResponse) {
        typeValueSet(dev, proxyid, SetVoiceStyle, type, value, zResponse);
    }

    public void setLockVoiceLanguage(ZDevHost dev, String proxyid, String type, String value, ZResponse zResponse) {
        typeValueSet(dev, proxyid, SetVoiceLanguage, type, value, zResponse);
    }

    /**
     * Shared body of the three setting calls: the api path chooses the group and type chooses the
     * setting inside it. For example, setLockVoice puts its type and value into the query for
     * SetVoiceStyle.
     */
    private void typeValueSet(ZDevHost dev, String proxyid, String api, String type, String value, ZResponse zResponse) {
        if (dev == null) return;
        Map<String, String> params = params(dev, proxyid);
        params.put("type", type);
        params.put("value", value);
        get(dev, api, params, zResponse, null);
    }

    /*------------------------------ 胁迫报警 ------------------------------*/

    public void getTotalHelpInfo(ZDevHost dev, ZResponse zResponse) {
        // The duress calls other than setLockDelHelpFriend take no proxyid, so oid is the only
        // device field they send.
        if (dev == null) return;
        get(dev, GetTotalHelpInfo, params(dev, null), zResponse, new TypeToken<LockDuressHelp>() {}.getType());
    }

    public void setFingerHelpEnable(ZDevHost dev, String enable, ZResponse zResponse) {
        if (dev == null) return;
        Map<String, String> params = params(dev, null);
        params.put("enable", enable);
        get(dev, SetFingerHelpEnable, params, zResponse, null);
    }

    public void setKeyHelpEnable(ZDevHost dev, String enable, ZResponse zResponse) {
        if (dev == null) return;
        Map<String, String> params = params(dev, null);
        params.put("enable", enable);
        get(dev, SetKeyHelpEnable, params, zResponse, null);
    }

    /**
     * Finger and key help info are posted as JSON bodies with only oid in the query. A null body
     * becomes an empty object.
     */
    public void setFingerHelpInfo(ZDevHost dev, JSONObject body, ZResponse zResponse) {
        if (dev == null) return;
        post(dev, SetFingerHelpInfo, params(dev, null), body == null ? new JSONObject() : body, zResponse);
    }

    public void setKeyHelpInfo(ZDevHost dev, JSONObject body, ZResponse zResponse) {
        if (dev == null) return;
        post(dev, SetKeyHelpInfo, params(dev, null), body == null ? new JSONObject() : body, zResponse);
    }

    public void delFingerHelpInfo(ZDevHost dev, String item, ZResponse zResponse) {
        if (dev == null) return;
        Map<String, String> params = params(dev, null);
        // item names the finger help entry to delete and is sent unchecked.
        params.put("item", item);
        get(dev, DelFingerHelpInfo, params, zResponse, null);
    }

    public void setLockDelHelpFriend(ZDevHost dev, String proxyid, String name, String number, ZResponse zResponse) {
        if (dev == null) return;
        // Removes a help friend by name and number. Unlike the rest of this group, it carries
        // proxyid when one is given.
        Map<String, String> params = params(dev, proxyid);
        params.put("name", name);
        params.put("number", number);
        get(dev, DelHelpFriend, params, zResponse, null);
    }
}

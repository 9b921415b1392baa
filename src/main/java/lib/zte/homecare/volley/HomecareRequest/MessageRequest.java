/*
 * Builds the message-center calls. Each public method fills a query map and passes it to get or
 * post, which target the server from getMessageCenterUrl. They append the query CylaRo builds from
 * the api path, the signed-in user's messagecenter key and the map. Optional arguments are boxed
 * types or Objects and go through put, which leaves out nulls, while primitive arguments are
 * always sent. No device is required, no public method returns the queued request, and one lazily
 * created instance is shared through getInstence.
 */
package lib.zte.homecare.volley.HomecareRequest;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.DevData.Camera.CameraCloudCalender;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.entity.emc.EventListMessages;
import lib.zte.homecare.volley.ResponseHandler;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONArray;
import org.json.JSONObject;

/*-----------------------------------------------------------------------
@class desc 消息中心接口 (/api/v3/emc/...) on the message-center server, signed with the
 message-center key of the signed-in user.
------------------------------------------------------------------------*/
public class MessageRequest extends BaseRequest {
    public static final String ListEmcSummary = "/api/v3/emc/list-emc-summary";
    public static final String ListEmcDetail = "/api/v3/emc/list-emc-detail";
    public static final String ListEmcPage = "/api/v3/emc/list-emc-page";
    public static final String MessageCalendar = "/api/v3/emc/message-calendar";
    public static final String RemoveMessageCalendar = "/api/v3/emc/remove-message-calendar";
    public static final String RemoveEmc = "/api/v3/emc/remove-emc";
    public static final String SetEmcRead = "/api/v3/emc/set-emc-read";
    public static final String SetSystemMessageRead = "/api/v3/emc/set-system-message-read";

    /**
     * Shared instance, made on the first getInstence call; the class holds no other state.
     */
    private static MessageRequest messageRequest;

    public static MessageRequest getInstence() {
        if (messageRequest == null) {
            messageRequest = new MessageRequest();
        }
        return messageRequest;
    }

    /**
     * Read again on every get and post, so calls made after a new sign-in use the new key. Sign-in
     * info with server keys must be present when a request is made.
     */
    private static String key() {
        return ZTEHomecareSDK.getSigninfo().getServerkeys().getMessagecenter();
    }

    private static void put(Map<String, String> params, String name, Object value) {
        // Null values are left out of the query.
        if (value != null) {
            // Non-null values become text through String.valueOf, so an Integer 3 becomes "3" and
            // a Long keeps all its digits.
            params.put(name, String.valueOf(value));
        }
    }

    private void get(String api, Map<String, String> params, ZResponse zResponse, Type type) {
        ResponseHandler responseHandler = new ResponseHandler(zResponse);
        // The list type is set only for a non-null TREATED callback with a given type; otherwise
        // the handler gets no type.
        if (type != null && zResponse != null && zResponse.getFlavour() == ZResponse.TREATED) {
            responseHandler.setListType(type);
        }
        sendGetRequest(getServerURL(getMessageCenterUrl(), api)
                + CylaRo.getInstence().getBusinessQuery(api, key(), params), responseHandler);
    }

    /**
     * Posts never get a parse type, and body must be non-null because its text is read here.
     * removeSelEmcList, the only caller, always passes one.
     */
    private void post(String api, Map<String, String> params, JSONObject body, ZResponse zResponse) {
        // The body text enters the signature, so the posted object must be the same one.
        sendPostRequest(getServerURL(getMessageCenterUrl(), api)
                + CylaRo.getInstence().getPostBusinessQuery(api, key(), body.toString(), params),
                body, new ResponseHandler(zResponse));
    }

    /**
     * Every list call here parses into EventListMessages, and a new Type is made on each call.
     */
    private static Type listType() {
        return new TypeToken<EventListMessages>() {}.getType();
    }

    /** 消息摘要: the newest message of each device/category. */
    public void listEmcSummary(int odm, String oid, ZResponse zResponse) {
        Map<String, String> params = new HashMap<>();
        // odm is always sent; oid is sent only when given.
        params.put("odm", String.valueOf(odm));
        put(params, "oid", oid);
        get(ListEmcSummary, params, zResponse, listType());
    }

    /**
     * 消息详情. begints/endts in ms; collect: merge repeated events.
     */
    public void listEmDetail(Integer odm, String oid, Integer cate, String tag, boolean collect,
                             Long begints, Long endts, Integer pagesize, ZResponse zResponse) {
        // Delegates with action set to null, so this detail call never sends action. odm passes as
        // an Integer into the Object parameter.
        listEmDetailExt(odm, oid, cate, null, tag, collect, begints, endts, pagesize, zResponse);
    }

    public void listEmDetailExt(Object odm, String oid, Integer cate, Integer action, String tag, boolean collect,
                                Long begints, Long endts, Integer pagesize, ZResponse zResponse) {
        Map<String, String> params = new HashMap<>();
        put(params, "odm", odm);
        put(params, "oid", oid);
        put(params, "cate", cate);
        put(params, "action", action);
        put(params, "tag", tag);
        // collect is always sent, as 1 or 0. For example, collect true, odm null and pagesize 20
        // send collect 1 and pagesize 20 with no odm field.
        params.put("collect", collect ? "1" : "0");
        put(params, "begints", begints);
        put(params, "endts", endts);
        put(params, "pagesize", pagesize);
        get(ListEmcDetail, params, zResponse, listType());
    }

    /** One page of messages; direction tells whether to load before or after ts. */
    public void getPageMessage(String oid, int odm, int pagesize, Integer cate, long ts, int direction, int span,
                               ZResponse zResponse) {
        Map<String, String> params = new HashMap<>();
        put(params, "oid", oid);
        // oid and cate are optional, but odm, pagesize, ts, direction and span are primitives and
        // always sent. No type is passed, so the handler gets no list type.
        params.put("odm", String.valueOf(odm));
        params.put("pagesize", String.valueOf(pagesize));
        put(params, "cate", cate);
        params.put("ts", String.valueOf(ts));
        params.put("direction", String.valueOf(direction));
        params.put("span", String.valueOf(span));
        get(ListEmcPage, params, zResponse, null);
    }

    /** Days that hold messages. */
    public void getMessageCalendar(String oid, int odm, Long begints, Long endts, ZResponse zResponse) {
        Map<String, String> params = new HashMap<>();
        put(params, "oid", oid);
        params.put("odm", String.valueOf(odm));
        put(params, "begints", begints);
        put(params, "endts", endts);
        get(MessageCalendar, params, zResponse, new TypeToken<CameraCloudCalender>() {}.getType());
    }

    public void removeMessageCalendar(String oid, String day, int odm, Long begints, Long endts, ZResponse zResponse) {
        Map<String, String> params = new HashMap<>();
        put(params, "oid", oid);
        // day and the two time bounds are optional; odm is always sent.
        put(params, "day", day);
        params.put("odm", String.valueOf(odm));
        put(params, "begints", begints);
        put(params, "endts", endts);
        get(RemoveMessageCalendar, params, zResponse, null);
    }

    /** Removes the messages of one device/category between cts and mts. */
    public void removeEmc(String oid, String odm, String id, Integer action, Integer cate, long cts, long mts,
                          ZResponse zResponse) {
        Map<String, String> params = new HashMap<>();
        put(params, "oid", oid);
        put(params, "odm", odm);
        put(params, "id", id);
        put(params, "action", action);
        put(params, "cate", cate);
        // cts and mts are always sent, while the id and category fields are optional. This GET and
        // the POST in removeSelEmcList share the RemoveEmc path.
        params.put("cts", String.valueOf(cts));
        params.put("mts", String.valueOf(mts));
        get(RemoveEmc, params, zResponse, null);
    }

    /** Removes the selected messages; the ids go in the body. */
    public void removeSelEmcList(String oid, String odm, String id, JSONArray ids, Integer action, int cate,
                                 ZResponse zResponse) {
        Map<String, String> params = new HashMap<>();
        put(params, "oid", oid);
        put(params, "odm", odm);
        put(params, "id", id);
        put(params, "action", action);
        // cate is a primitive here, so it is always sent; removeSelectEmcList maps a null cate to
        // 0 before calling.
        params.put("cate", String.valueOf(cate));
        JSONObject body = new JSONObject();
        try {
            // A null ids becomes an empty array, so the body always holds an ids array.
            body.put("ids", ids == null ? new JSONArray() : ids);
        } catch (Exception e) {
            // JSONObject.put only fails on a null key.
        }
        post(RemoveEmc, params, body, zResponse);
    }

    /** ids: comma separated message ids. */
    public void removeSelectEmcList(String oid, String odm, String id, String ids, Integer action, Integer cate,
                                    ZResponse zResponse) {
        // Splits on commas, trims each piece and drops blank ones. For example, "a, ,b," gives a
        // and b: split drops the trailing empty piece and the blank middle one is skipped. A null
        // ids gives an empty array.
        JSONArray array = new JSONArray();
        if (ids != null) {
            for (String one : ids.split(",")) {
                if (one.trim().length() > 0) {
                    array.put(one.trim());
                }
            }
        }
        removeSelEmcList(oid, odm, id, array, action, cate == null ? 0 : cate, zResponse);
    }

    /** Marks messages read up to mts (null: up to now). */
    public void setEmcRead(ZDevHost dev, String oid, String odm, String id, Integer action, Integer cate,
                           long cts, Long mts, ZResponse zResponse) {
        Map<String, String> params = new HashMap<>();
        // oid falls back to the device oid, and when both are null no oid is sent.
        put(params, "oid", oid != null ? oid : (dev != null ? dev.getOid() : null));
        put(params, "odm", odm);
        put(params, "id", id);
        put(params, "action", action);
        put(params, "cate", cate);
        params.put("cts", String.valueOf(cts));
        // A null mts becomes the current time in milliseconds at the moment of the call. cts is
        // always sent.
        params.put("mts", String.valueOf(mts != null ? mts : System.currentTimeMillis()));
        get(SetEmcRead, params, zResponse, null);
    }

    public void SetSystemMessageRead(int action, int cate, ZResponse zResponse) {
        Map<String, String> params = new HashMap<>();
        // Only action and cate are sent, with no oid, so this call is not tied to a device.
        params.put("action", String.valueOf(action));
        params.put("cate", String.valueOf(cate));
        get(SetSystemMessageRead, params, zResponse, null);
    }
}

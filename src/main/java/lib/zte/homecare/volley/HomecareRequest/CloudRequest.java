/*
 * Wraps the cloud-storage API for a device's recorded ts groups: listing one day, listing by page,
 * and deleting by selection or by time range. Each method puts the device's oid and its own fields
 * into a parameter map. CylaRo then builds the query string from the API path, the device's ak and
 * that map, and it is appended to the cloud-storage base URL from the server info. Listing calls
 * and the string and range deletes go out as GET, while the JSONArray deletes POST the streams as
 * a JSON body. Each method returns false only for a null device, and true once the request is
 * queued, not when the server accepts it.
 */
package lib.zte.homecare.volley.HomecareRequest;

import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.peltelin.LogSwitch;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.entity.TsListGroups;
import lib.zte.homecare.volley.ResponseHandler;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*-----------------------------------------------------------------------
@class desc 云存储相关接口
------------------------------------------------------------------------*/
public class CloudRequest extends BaseRequest {
    public static final String GetTsGroup = "/api/v3/cloud/get-camera-tsgroups";
    public static final String GetTsGroupByPage = "/api/v3/cloud/get-camera-tsgroups-page";

    public static final String SetRemoveTsGroup = "/api/v3/cloud/remove-camera-tsgroups";
    public static CloudRequest cloudRequest;

    /**
     * Returns the instance kept in the public static field, creating it on first use.
     */
    public static CloudRequest getInstence() {
        if(cloudRequest == null)
            cloudRequest = new CloudRequest();

        return cloudRequest;
    }

    /**
     * --------------------------------------------------------------------|
     *@method_desc 获取可存储文件列表
     *---------------------------------------------------------------------|
     */
    public boolean getTsGroups(@NonNull ZDevHost mDev, Long date,
                               int zoneOffsetIndex, @NonNull ZResponse zResponse) {
        if (mDev == null) {
            return false;
        }
        Map<String, String> params = new HashMap<>();
        params.put("oid", mDev.getOid());
        // The date flag is "0" for today and "1" for any earlier day. date is unboxed here, so it
        // must not be null.
        params.put("date", (date== 0 ? "0" : "1") + "");

        Calendar cal = Calendar.getInstance();//使用日历类
        // TimeZone.getAvailableIDs reads zoneOffsetIndex as a raw offset in milliseconds, and the
        // first matching ID is used below.
        String[] ids = TimeZone.getAvailableIDs(zoneOffsetIndex);
        int year = cal.get(Calendar.YEAR);//获取年份
        int month = cal.get(Calendar.MONTH);//获取月份
        int day = cal.get(Calendar.DATE);//获取日
        // Clearing drops the current hour, minute and second, so after set() the calendar holds
        // midnight of today's date in the chosen zone. Without it, the range would start at the
        // current time of day.
        cal.clear();
        TimeZone timeZone = TimeZone.getTimeZone(ids[0]);
        cal.setTimeZone(timeZone);
        cal.set(year, month, day);

        // date counts days back from that midnight M, in seconds: date 0 gives [M, M+86400] and
        // date 1 gives [M-86400, M].
        long startTs = cal.getTimeInMillis() / 1000 - 24 * 60 * 60* date;
        params.put("startts", String.valueOf(startTs));
        long endTs = cal.getTimeInMillis() / 1000 - 24 * 60 * 60* (date-1);
        params.put("endts", String.valueOf(endTs));


        ResponseHandler responseHandler = new ResponseHandler(zResponse);
        // Only TREATED responses get TsListGroups set as the handler's target type.
        if (zResponse != null && zResponse.getFlavour() == ZResponse.TREATED) {
            Type type = new TypeToken<TsListGroups>() {
            }.getType();
            responseHandler.setListType(type);
        }
        sendGetRequest(getServerURL(getCloudServerUrl(),GetTsGroup) + CylaRo.getInstence().getBusinessQuery(GetTsGroup, mDev.getAk(), params),responseHandler);

        return true;
    }
    /**
     * --------------------------------------------------------------------|
     *@method_desc   分页获取存储文件列表
     *---------------------------------------------------------------------|
     */
    public boolean getTsGroupsByPage(@NonNull ZDevHost mDev, Long endTs, int pageServices, int pageSize, @NonNull ZResponse zResponse) {
        if (mDev == null) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("oid", mDev.getOid());
        // ts is the current time in milliseconds.
        params.put("ts", System.currentTimeMillis() + "");

        params.put("endts", endTs + "");
        // pageServices is sent as the page number and pageSize as the page size, both as decimal
        // strings.
        params.put("pagenum", pageServices + "");
        params.put("pagesize", pageSize + "");

        ResponseHandler responseHandler = new ResponseHandler(zResponse);
        if (zResponse != null && zResponse.getFlavour() == ZResponse.TREATED) {
            Type type = new TypeToken<TsListGroups>() {
            }.getType();
            responseHandler.setListType(type);
        }
        sendGetRequest(getServerURL(getCloudServerUrl(),GetTsGroupByPage) + CylaRo.getInstence().getBusinessQuery(GetTsGroupByPage, mDev.getAk(), params),responseHandler);

        return true;
    }
    /**
     * --------------------------------------------------------------------|
     *@method_desc scope=sel: 删除指定的ts
     *---------------------------------------------------------------------|
     */
    public boolean setDelSelTsgroups(@NonNull ZDevHost mDev, String stream, @NonNull ZResponse zResponse) {
        if (mDev == null) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("oid", mDev.getOid());
        // Scope "sel" with a single stream string removes that selection through a GET query.
        params.put("scope", "sel");
        params.put("stream", stream);

        ResponseHandler responseHandler = new ResponseHandler(zResponse);

        sendGetRequest(getServerURL(getCloudServerUrl(),SetRemoveTsGroup) + CylaRo.getInstence().getBusinessQuery(SetRemoveTsGroup, mDev.getAk(), params),responseHandler);
        return true;
    }
    /**
     * --------------------------------------------------------------------|
     *@method_desc scope=day: 删除指定时间段内的数据
     *---------------------------------------------------------------------|
     */
    public boolean setDelTsgroups(@NonNull ZDevHost mDev, long startTs, long endTs, @NonNull ZResponse zResponse) {
        if (mDev == null) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("oid", mDev.getOid());
        // Scope "day" removes everything between startts and endts, which are passed through
        // unchanged.
        params.put("scope", "day");
        params.put("startts", startTs + "");
        params.put("endts", endTs + "");

        ResponseHandler responseHandler = new ResponseHandler(zResponse);

        sendGetRequest(getServerURL(getCloudServerUrl(),SetRemoveTsGroup) + CylaRo.getInstence().getBusinessQuery(SetRemoveTsGroup, mDev.getAk(), params),responseHandler);
        return true;
    }
    /**
     * --------------------------------------------------------------------|
     *@method_desc scope=sel: 删除指定的ts
     *---------------------------------------------------------------------|
     */
    public boolean setDelTsgroups(@NonNull ZDevHost mDev, JSONArray stream, @NonNull ZResponse zResponse) {
        if (mDev == null) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("oid", mDev.getOid());
        params.put("scope", "sel");

        // The streams go into a body of the form {"stream": [...]}. The body's string form is also
        // passed to getPostBusinessQuery, so the query is built from that body.
        JSONObject o = new JSONObject();
        try {
            o.put("stream", stream);
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        ResponseHandler responseHandler = new ResponseHandler(zResponse);

        sendPostRequest(getServerURL(getCloudServerUrl(),SetRemoveTsGroup) + CylaRo.getInstence().getPostBusinessQuery(SetRemoveTsGroup, mDev.getAk(),o.toString(),params), o, responseHandler);
        return true;
    }
    /**
     * --------------------------------------------------------------------|
     *@method_desc scope=sel: 删除指定的ts，不处理返回结果
     *---------------------------------------------------------------------|
     */
    public boolean setDelTsgroups(@NonNull ZDevHost mDev, JSONArray stream) {
        if (mDev == null) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("oid", mDev.getOid());
        params.put("scope", "sel");

        JSONObject o = new JSONObject();
        try {
            o.put("stream", stream);
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        // The ResponseHandler is built with a null ZResponse, so no caller listener is passed in
        // for the outcome.
        ResponseHandler responseHandler = new ResponseHandler(null);

        sendPostRequest(getServerURL(getCloudServerUrl(),SetRemoveTsGroup) + CylaRo.getInstence().getPostBusinessQuery(SetRemoveTsGroup, mDev.getAk(),o.toString(),params), o, responseHandler);
        return true;
    }
}

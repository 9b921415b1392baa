/*
 * Manages a router's parental-control rules and feature switch through a CPEDevice: listing,
 * adding, editing and deleting rule instances, reading or setting the global enable flag, and
 * reading the feature version. Each router request stores its listener in a field and sends the
 * call with a handler that is created once and bound to a ZCallback. That callback parses the
 * ZNetResult, shows timeout or business-error notices, and reports to the stored listener. Listing
 * runs in two phases: getParentList fetches instance paths into parentArray, then
 * requestParentInfo and parentInfoCallback page through them, pageSize at a time, filling
 * parentInfoDataList.
 */
package lib.zte.router.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZError;
import lib.zte.router.util.ZGetParmResponse;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZResponse;
import lib.zte.router.util.ZUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPEParentManage {

    /**
     * Notice texts are read from the SDK string resources when the object is built;
     * showResponseError uses businessErrorMessage as the prefix for router error ids.
     */
    public   String timeoutMessage=ZTERouterSDK.getString("zsdk_router_server_timeout");
    public   String businessErrorMessage=ZTERouterSDK.getString("zsdk_router_business_error");

  
    /**
     * Instance paths returned by the list call; startIndex, rangeStart and rangeEnd index into
     * this array while details are fetched page by page.
     */
    public JSONArray parentArray;
    //---------------------------------------------------------------------------------------
    public Handler listParentHandler = null;

    /**
     * Creates the handler on the router work thread on first use and reuses it for every later
     * list call, so all list replies go to listParentCallback.
     */
    public Handler onListParentCbHandler() {
        if (listParentHandler == null) {
            listParentHandler = RouterWorkThread.getInstance().getMyHandler(listParentCallback);
        }
        return listParentHandler;
    }

    public ZCallback listParentCallback = new ZCallback() {

        @Override
        public void handleMessage(ZNetResult msgObj) {
            // A missing reply counts as a timeout; the listener is still called, with whatever
            // parentInfoDataList holds.
            if (msgObj == null || msgObj.response == null) {
                ZNotify.Notify(timeoutMessage);
                if (parentListListener != null) {
                    parentListListener.onGetParentList();
                }
                return;
            }
            LogUtils.logd("ListParent", msgObj.response.toString());
            ZResponse res = ZResponse.parseResponse(msgObj.response);
            if (res.getResult()) {
                LogUtils.logd("ListAccessDevices", "success");
                try {
                    parentArray = msgObj.response.getJSONArray("result");
                    // Emptied here so a reply with no paths reports an empty list; when paths are
                    // present, the listener fires only after the last detail page in
                    // parentInfoCallback.
                    parentInfoDataList.clear();
                    if (parentArray.length() > 0) {
                        requestParentInfo();
                        return;
                    }
                } catch (JSONException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            } else {
                LogUtils.logd("ParentList", "fail");
                showResponseError(res);
            }
            // Reached on a router-side failure, on a parse error, or when there are no rule paths.
            if (parentListListener != null) {
                parentListListener.onGetParentList();
            }

        }
    };

    //---------------------------------------------------------------------------------------
    private void parseParentInfo(JSONObject params) {
        // Turns one detail page into entries, reading only the paths in the current
        // rangeStart..rangeEnd window from the reply's per-instance parameter map. A null or
        // failed reply adds nothing, but parentInfoCallback still moves on to the next page
        // because startIndex was already advanced when the request was built.
        ZGetParmResponse res = ZGetParmResponse.parseResponse(params);
        if (res == null || !res.getResult()) {
            if (res != null) {
                showResponseError(res);
            }
            return;
        }
        Map<String, Map<String, String>> inst_parmList = res.getInstParmList();
        // first page: start the list over
        if (startIndex <= pageSize) {
            parentInfoDataList.clear();
        }
        for (int jsonArrayIndex = rangeStart; jsonArrayIndex < rangeEnd; jsonArrayIndex++) {
            try {
                String strPath = parentArray.getString(jsonArrayIndex);
                Map<String, String> parmList = inst_parmList.get(strPath);
                // Paths that the router left out of the reply are skipped.
                if (parmList != null) {
                    String childId = parmList.get("ChildId");
                    String starthour = parmList.get("StartHour");
                    String startmin = parmList.get("StartMin");
                    String endhour = parmList.get("EndHour");
                    String endmin = parmList.get("EndMin");
                    // The rule's ChildId is treated as a MAC address and mapped to a drawable id
                    // through the OUI lookup.
                    int logoid = convertLogo(childId);
                    // parentInfoEntry is replaced for each rule, so after the loop it holds only
                    // the last entry built.
                    parentInfoEntry = new HashMap<String, Object>();
                    parentInfoEntry.put("instName", strPath);
                    parentInfoEntry.put("parentName", parmList.get("Name"));
                    // Enable and FilterMode are requested and copied only when newVersion is set,
                    // so entries built otherwise lack these keys.
                    if (newVersion) {
                        parentInfoEntry.put("parentEnable", parmList.get("Enable"));
                        parentInfoEntry.put("parentMode", parmList.get("FilterMode"));
                    }
                    parentInfoEntry.put("parentMac",childId);
                    parentInfoEntry.put("parentDeviceLogo", logoid);
                    parentInfoEntry.put("parentWeek", parmList.get("Week"));
                    // Times become hour:minute strings, with each part passed through ZUtil.format
                    // first.
                    parentInfoEntry.put("parentBeginTime", ZUtil.format(starthour) + ":" + ZUtil.format(startmin));
                    parentInfoEntry.put("parentEndTime", ZUtil.format(endhour) + ":" + ZUtil.format(endmin));
                    // A missing Alias is stored as an empty string, so readers of an entry built
                    // here get "" rather than null.
                    if (parmList.get("Alias")!=null){
                       parentInfoEntry.put("Alias",parmList.get("Alias"));
                    }else {
                       parentInfoEntry.put("Alias","");
                    }

                    parentInfoDataList.add(parentInfoEntry);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Selects the extra Enable and FilterMode keys in requests and entries; it stays false until
     * setbNewVersion changes it.
     */
    public boolean newVersion = false;

    public boolean isbNewVersion() {
        return newVersion;
    }

    public void setbNewVersion(boolean bNewVersion) {
        this.newVersion = bNewVersion;
    }

    /**
     * Holds the rows built by parseParentInfo, one map per rule; getParentData returns this same
     * list object, so delParentData and new fetches change what callers hold.
     */
    public List<Map<String, Object>> parentInfoDataList = new ArrayList<Map<String, Object>>();//client list
    public Map<String, Object> parentInfoEntry = null;

    /**
     * Opened lazily by convertLogo and kept for later lookups; null means it is not yet opened or
     * opening failed.
     */
    public SQLiteDatabase ouiDatabase = null;

    /**
     * Filled together on the first getLogoIdByCompany call and never cleared after that.
     */
    public Map<String, Integer> logoIdMap = new HashMap<String, Integer>();
    public List<String> companyNames = new ArrayList<String>();

    private Integer getLogoIdByCompany(String company) {
        // Returns 0 when no known vendor name is found, and convertLogo turns that into the
        // unknown icon.
        Integer logoid = 0;
        // The empty map marks the first call; companyNames then copies the keys in HashMap
        // iteration order.
        if (logoIdMap.size() == 0) {
            logoIdMap.put("Apple", ZTERouterSDK.getDrawableID("logo_1"));
            logoIdMap.put("Lenovo", ZTERouterSDK.getDrawableID("logo_2"));
            logoIdMap.put("Xiaomi", ZTERouterSDK.getDrawableID("logo_3"));
            logoIdMap.put("Samsung", ZTERouterSDK.getDrawableID("logo_4"));
            logoIdMap.put("ASUS", ZTERouterSDK.getDrawableID("logo_5"));
            logoIdMap.put("Sony", ZTERouterSDK.getDrawableID("logo_6"));
            logoIdMap.put("HTC", ZTERouterSDK.getDrawableID("logo_7"));
            logoIdMap.put("Amazon", ZTERouterSDK.getDrawableID("logo_8"));
            logoIdMap.put("Huawei", ZTERouterSDK.getDrawableID("logo_9"));
            logoIdMap.put("Hewlett-Packard", ZTERouterSDK.getDrawableID("logo_10"));
            logoIdMap.put("Dell", ZTERouterSDK.getDrawableID("logo_11"));
            logoIdMap.put("Meizu", ZTERouterSDK.getDrawableID("logo_12"));
            logoIdMap.put("Nokia", ZTERouterSDK.getDrawableID("logo_13"));
            logoIdMap.put("ACER", ZTERouterSDK.getDrawableID("logo_14"));
            logoIdMap.put("Motorola", ZTERouterSDK.getDrawableID("logo_15"));
            logoIdMap.put("LG", ZTERouterSDK.getDrawableID("logo_16"));
            logoIdMap.put("Letv", ZTERouterSDK.getDrawableID("logo_17"));
            logoIdMap.put("Telect", ZTERouterSDK.getDrawableID("logo_18"));
            logoIdMap.put("ZTE", ZTERouterSDK.getDrawableID("logo_19"));
            logoIdMap.put("FOXCONN", ZTERouterSDK.getDrawableID("logo_20"));
            logoIdMap.put("BlackBerry", ZTERouterSDK.getDrawableID("logo_21"));
            logoIdMap.put("Panasonic", ZTERouterSDK.getDrawableID("logo_22"));
            logoIdMap.put("CANON", ZTERouterSDK.getDrawableID("logo_23"));
            logoIdMap.put("Smartisan", ZTERouterSDK.getDrawableID("logo_24"));
            logoIdMap.put("oppo", ZTERouterSDK.getDrawableID("logo_25"));
            logoIdMap.put("vivo", ZTERouterSDK.getDrawableID("logo_29"));

            for (Map.Entry entry : logoIdMap.entrySet()) {
                companyNames.add((String) entry.getKey());
            }
        }
        // Case-insensitive substring match: "Apple, Inc." contains "apple" and yields logo_1's id.
        // The loop does not stop at a match, so when several names occur, the one later in
        // companyNames wins.
        for (int index = 0; index < companyNames.size(); index++) {
            if (company.toLowerCase(Locale.US).indexOf(companyNames.get(index).toLowerCase(Locale.US)) >= 0) {
                logoid = logoIdMap.get(companyNames.get(index));
            }

        }
        return logoid;
    }

    /*************************************
     * start
     **************************************/
    public int startIndex = 0;
    /**
     * startIndex is the next path to request and advances as each page's paths are queued;
     * rangeStart and rangeEnd hold the half-open window of the page in flight, which
     * parseParentInfo reads back when its reply arrives.
     */
    public int rangeStart = 0;
    public int rangeEnd = 0;
    /**
     * Number of paths per detail request; parseParentInfo also uses it as the threshold that
     * detects the first page.
     */
    public int pageSize = 5;

    private void requestParentInfo() {
        // Builds one get-parameter call for the next page of rule paths, with every path mapped to
        // the same key list.
        Map<String, List<String>> valueList = new HashMap<String, List<String>>();
        List<String> kvList = new ArrayList<String>();
        int jsonArraySize = parentArray.length();
        kvList.add("Name");
        if (newVersion) {
            kvList.add("Enable");
            kvList.add("FilterMode");

        }
        kvList.add("ChildId");
        kvList.add("Week");
        kvList.add("StartHour");
        kvList.add("EndHour");
        kvList.add("StartMin");
        kvList.add("EndMin");
        kvList.add("Alias");
        kvList.add("URLCnt");
        kvList.add("URL1");
        kvList.add("URL2");
        kvList.add("URL3");
        kvList.add("URL4");
        kvList.add("URL5");
        // Computes the window from startIndex: with 12 paths, 0 gives 0..5, 5 gives 5..10, and 10
        // gives 10..12 because the array ends inside the page. A startIndex at or past the end
        // gives an empty window.
        if (startIndex >= 0) {
            rangeStart = startIndex;
            if (jsonArraySize > startIndex && jsonArraySize <= startIndex + pageSize) {
                rangeEnd = jsonArraySize;
            } else if (jsonArraySize > startIndex + pageSize) {
                rangeEnd = startIndex + pageSize;
            } else {
                rangeEnd = startIndex;
            }
        }
        for (int jsonArrayIndex = rangeStart; jsonArrayIndex < rangeEnd; jsonArrayIndex++) {
            try {
                String strPath2 = parentArray.getString(jsonArrayIndex);
                valueList.put(strPath2, kvList);
                // startIndex advances once for each path queued, which lets parentInfoCallback
                // tell whether pages remain.
                startIndex++;
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        // The reply goes to parentInfoCallback through its reused handler.
        device.callGetParmMethod(valueList, onGetParentInfoCbHandler(), 10, true, true);
    }

    public Handler parentInfoHandler = null;

    /**
     * Same lazy handler pattern, bound to parentInfoCallback.
     */
    public Handler onGetParentInfoCbHandler() {
        if (parentInfoHandler == null) {
            parentInfoHandler = RouterWorkThread.getInstance().getMyHandler(parentInfoCallback);
        }
        return parentInfoHandler;
    }

    public ZCallback parentInfoCallback = new ZCallback() {

        @Override
        public void handleMessage(ZNetResult msgObj) {
            // A missing reply ends paging and reports whatever pages have arrived so far.
            if (msgObj == null || msgObj.response == null) {
                LogUtils.logd("CPEAccessDevice", "response null!");
                ZNotify.Notify(timeoutMessage);
            } else {
                LogUtils.logd("GetParentInfo", msgObj.response.toString());
                parseParentInfo(msgObj.response);
                // Requests continue until startIndex reaches the number of paths, so the listener
                // hears only once, after the last page.
                if (startIndex < parentArray.length()) {
                    requestParentInfo();
                    return;  
                }
            }
            if (parentListListener != null) {
                parentListListener.onGetParentList();
            }
        }
    };

    /**
     * Builds a LIKE filter on the first 6 characters of the MAC, which is the IEEE OUI prefix. For
     * example, "aa:bb:cc:11:22:33" becomes "mac LIKE 'aabbcc'". Only letters, digits and '%' are
     * kept, so separators and quote characters never reach the literal. The result is "" when
     * no letter or digit is left.
     */
    private String buildMacWhereClause(String mac) {
        String out = "";
        mac = mac.replaceAll("[^A-Za-z0-9%]", "");
        mac = (mac.length() > 6) ? mac.substring(0, 6) : mac;
        // A value made only of '%' would match every row, so at least one letter or digit is
        // required.
        if (mac.replace("%", "").length() > 0) {
            out = "mac LIKE '" + mac + "'";
        }
        if (out.length() > 0) {
            LogUtils.logd("CPEAccessDevice", "The WHERE clause is: '" + out + "'");
        }
        return out;
    }

    private SQLiteDatabase openOuiDatabase() {
        // Copies the bundled android_oui raw resource into the app's databases directory and opens
        // it; any failure returns null.
        SQLiteDatabase database = null;
        try {
            // The databases directory sits beside the files directory, inside the app's data
            // folder.
            String databasePath = ZTERouterSDK.getContext().getFilesDir().getParentFile().getPath() + "/databases";
            String databaseFilename = databasePath + "/android_oui.db";
            File dirFlie = new File(databasePath);
            if (!dirFlie.exists()) {
                dirFlie.mkdir();
            }
            // An existing copy is deleted, so the check that follows is true and the resource is
            // copied fresh on each open.
            if (new File(databaseFilename).exists()) {
                new File(databaseFilename).delete();
                LogUtils.logd("CPEAccessDevice", "databaseFilename delete");
            }
            if (!new File(databaseFilename).exists()) {
                LogUtils.logd("CPEAccessDevice", "databaseFilename copy");
                InputStream is = ZTERouterSDK.getContext().getResources().openRawResource(ZTERouterSDK.getRawID("android_oui"));
                try {
                    FileOutputStream fos = new FileOutputStream(databaseFilename);
                    try {
                        byte[] buffer = new byte[8192];
                        int count = 0;
                        // read returns -1 at end of stream, which ends the loop; the finally
                        // blocks close both streams even if copying fails.
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            }
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
        } catch (Exception e1) {
        }
        // Exceptions above are swallowed, which leaves database null.
        return database;
    }

    public int convertLogo(String mac) {
        // Opened on first use; a failed open leaves the field null, so the next call tries again
        // and copies the file anew.
        if (ouiDatabase == null) {
            ouiDatabase = openOuiDatabase();
        }
        if (ouiDatabase == null || !ouiDatabase.isOpen()) {
            LogUtils.logd("CPEAccessDevice", "DB was not opened!");
            return ZTERouterSDK.getDrawableID("unknownicon");
        }
        int logoid;
        String where = buildMacWhereClause(mac);
        // A MAC with no usable characters gives an empty filter and the unknown icon, with no
        // query run.
        if (where.length() == 0) {
            return ZTERouterSDK.getDrawableID("unknownicon");
        }
        // Looks up the MAC prefix in the oui table; SQLite LIKE without wildcards is an exact
        // match that ignores ASCII case, so "aabbcc" also finds "AABBCC".
        Cursor cursor = ouiDatabase.query("oui", new String[]{"mac", "company"}, where, null, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // Only the first matching row's company is used.
            Integer k = getLogoIdByCompany(cursor.getString(1).trim());
            LogUtils.logd("CPEAccessDevice", "company: " + cursor.getString(1).trim());
            if (k != 0) {
                logoid = k;
            } else {
                logoid = ZTERouterSDK.getDrawableID("unknownicon");
            }
        } else {
            LogUtils.logd("CPEAccessDevice", "mac: NULL");
            logoid = ZTERouterSDK.getDrawableID("unknownicon");
        }
        cursor.close();
        return logoid;
    }

    /*************************************
     * end
     **************************************/

    public void delParentData(int position) {
        try {
            // Removes only the local row, not the rule on the router; an out-of-range position is
            // ignored.
            parentInfoDataList.remove(position);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public List<Map<String, Object>> getParentData() {
        return parentInfoDataList;
    }

    public CPEDevice device = null;
    public GetParentListListener parentListListener = null;

    public interface GetParentListListener {
        public void onGetParentList();

        ;
    }

    public CPEParentManage(CPEDevice device) {
        // this.device is still null here, so the given device is always stored.
        if (this.device == null) {
            this.device = device;
        }
    }

    public void getParentList(GetParentListListener l) {
        // Paging state is reset so requestParentInfo starts at the first path; the listener field
        // is overwritten, so only the latest caller is notified.
        parentListListener = l;
        startIndex = 0;
        rangeStart = 0;
        rangeEnd = 0;
        // The reply lands in listParentCallback, which starts the detail pages.
        device.callListInstMethod("Device.PCUser", onListParentCbHandler(), 10, true, true);

    }
    
    /*************************************
     * Add Or Edit
     **************************************/
    public interface AddorEditParentListener {
        public void onAddorEdit(boolean bSuss, String instName);
    }
    public AddorEditParentListener addOrEditListener = null;
    public Handler addEditHandler = null;

    /**
     * Add and edit share one handler, callback and listener field, so a second call made before
     * the first reply replaces the listener that hears both replies.
     */
    public void AddParentInst(String ObjectPath, Map<String, String> parmList, AddorEditParentListener l) {
        addOrEditListener = l;
        device.callAddInstMethod(ObjectPath, parmList, onAddorEditParentInstCbHandler());
    }

    public void EditParentInst(Map<String, Map<String, String>> objectList, AddorEditParentListener l) {
        addOrEditListener = l;
        device.callSetParmMethod(objectList, onAddorEditParentInstCbHandler());
    }

    public Handler onAddorEditParentInstCbHandler() {
        if (addEditHandler == null) {
            addEditHandler = RouterWorkThread.getInstance().getMyHandler(addEditCallback);
        }
        return addEditHandler;
    }

    public ZCallback addEditCallback = new ZCallback() {

        @Override
        public void handleMessage(ZNetResult msgObj) {
            boolean bSuss = false;
            String instName = "";
            // When a listener is set it hears every outcome; instName stays "" and bSuss stays
            // false unless the router reports success and its result field can be read.
            if (msgObj.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
                LogUtils.logd("AddBlack", msgObj.response.toString());
                ZResponse res = ZResponse.parseResponse(msgObj.response);
                if (res.getResult()) {
                    try {
                        // The reply's result value is passed back as instName.
                        instName = msgObj.response.getString("result");
                        bSuss = true;
                    } catch (JSONException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    LogUtils.logd("AddBlack", "fail");
                    showResponseError(res);
                }
            } else if (msgObj.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
                ZNotify.Notify(timeoutMessage);
            } else {
                ZNotify.Notify(businessErrorMessage);
            }
            if (addOrEditListener != null) {
                addOrEditListener.onAddorEdit(bSuss, instName);
            }
        }
    };
    /*************************************
     * Add Or Edit
     **************************************/

    /*************************************
     * Delete
     **************************************/
    public interface DelParentInstListener {
        public void onDelParentInst(boolean flag);

        ;
    }

    public DelParentInstListener delParentInstListener = null;
    public Handler delParentHandler = null;

    public void DelParentInst(String objectPath, DelParentInstListener l) {
        delParentInstListener = l;
        device.callDeleteInstMethod(objectPath, onDelParentInstCbHandler());
    }

    public Handler onDelParentInstCbHandler() {
        if (delParentHandler == null) {
            delParentHandler = RouterWorkThread.getInstance().getMyHandler(delParentCallback);
        }
        return delParentHandler;
    }

    public ZCallback delParentCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msgObj) {
            Boolean bSuccess = false;
            // bSuccess is true only for an OK reply that the router marks as successful; a set
            // listener hears every outcome.
            if (msgObj.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
                LogUtils.logd("DelBlack", msgObj.response.toString());
                ZResponse res = ZResponse.parseResponse(msgObj.response);
                if (res.getResult()) {
                    bSuccess = true;
                } else {
                    LogUtils.logd("DelBlack", "fail");
                    showResponseError(res);
                }
            } else if (msgObj.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
                ZNotify.Notify(timeoutMessage);
            } else {
                ZNotify.Notify(businessErrorMessage);
            }
            if (delParentInstListener != null) {
                LogUtils.logd("DelBlack", "success");
                delParentInstListener.onDelParentInst(bSuccess);
            }
        }
    };
    /*************************************
     * Delete
     **************************************/

    /*************************************
     * get switch
     **************************************/
    public interface SwitchListListener {
        public void onSwitchEnable(boolean suc, String ssidEnable);

    }

    public SwitchListListener switchListListener = null;
    public Handler switchHandler = null;


    /**
     * Reads the Enable value of Device.PCEnableMode; the reply goes to switchCallback.
     */
    public void GetParentEnable(SwitchListListener l) {
        switchListListener = l;
        Map<String, List<String>> valueList = new HashMap<String, List<String>>();
        List<String> kvList = new ArrayList<String>();
        kvList.add("Enable");
        valueList.put("Device.PCEnableMode", kvList);
        device.callGetParmMethod(valueList, onGetSwitchParentCbHandler());
    }

    public Handler onGetSwitchParentCbHandler() {
        if (switchHandler == null) {
            switchHandler = RouterWorkThread.getInstance().getMyHandler(switchCallback);
        }
        return switchHandler;
    }

    public ZCallback switchCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msgObj) {
            Boolean succ = false;
            String ssidEnable = "";
            if (msgObj.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
                ZResponse res = ZResponse.parseResponse(msgObj.response);
                if (res.getResult()) {
                    try {
                        // Any exception here, for example when the Device.PCEnableMode entry is
                        // missing from the reply, leaves succ false and ssidEnable empty.
                        ZGetParmResponse resp = ZGetParmResponse.parseResponse(msgObj.response);
                        Map<String, Map<String, String>> tmp = resp.getInstParmList();
                        Map<String, String> retMap = tmp.get("Device.PCEnableMode");
                        ssidEnable = retMap.get("Enable");
                        succ = true;
                    } catch (Exception e1) {
                        if (LogSwitch.isLogOn) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    showResponseError(res);
                }
            } else if (msgObj.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
                ZNotify.Notify(timeoutMessage);
            } else {
                ZNotify.Notify(businessErrorMessage);
            }
            if (switchListListener != null) {
                switchListListener.onSwitchEnable(succ, ssidEnable);
            }
        }
    };
    /*************************************
     * get switch
     **************************************/

    /*************************************
     * get parent version
     **************************************/
    public interface GetVersiontListener {
        public void onGetVersion(Map<String, String> parmList, int timeout);

        ;
    }

    public GetVersiontListener versionListener = null;
    public Handler versionHandler = null;

    /**
     * Reads Enable and ParentCtrlVersion together; versionCallback hands the caller the raw
     * parameter map.
     */
    public void GetParentVersion(GetVersiontListener l) {
        versionListener = l;
        Map<String, List<String>> valueList = new HashMap<String, List<String>>();
        List<String> kvList = new ArrayList<String>();
        kvList.add("Enable");
        kvList.add("ParentCtrlVersion");
        valueList.put("Device.PCEnableMode", kvList);
        device.callGetParmMethod(valueList, onGetParentVersionCbHandler());
    }

    public Handler onGetParentVersionCbHandler() {
        if (versionHandler == null) {
            versionHandler = RouterWorkThread.getInstance().getMyHandler(versionCallback);
        }
        return versionHandler;
    }

    public ZCallback versionCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msgObj) {
            Map<String, String> retMap = null;
            // The status stays SUPPORT unless the transport fails: a router-side error keeps
            // SUPPORT but passes a null map, while a timeout or any other failure gives ERROR.
            int timeout = RouterToolStatus.SUPPORT;
            if (msgObj.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
                ZResponse res = ZResponse.parseResponse(msgObj.response);
                if (res.getResult()) {
                    try {
                        ZGetParmResponse resp = ZGetParmResponse.parseResponse(msgObj.response);
                        Map<String, Map<String, String>> tmp = resp.getInstParmList();
                        retMap = tmp.get("Device.PCEnableMode");
                    } catch (Exception e1) {
                        if (LogSwitch.isLogOn) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    showResponseError(res);
                }
            } else if (msgObj.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
                timeout = RouterToolStatus.ERROR;
                ZNotify.Notify(timeoutMessage);
            } else {
                timeout = RouterToolStatus.ERROR;
                ZNotify.Notify(businessErrorMessage);
            }
            if (versionListener != null) {
                versionListener.onGetVersion(retMap, timeout);
            }
        }
    };
    /*************************************
     * get parent version
     **************************************/

    /*************************************
     *  set parent parmList
     **************************************/
    public SwitchListListener setSwitchListener = null;
    public Handler setSwitchHandler = null;

    /**
     * Writes "true" or "false" to Device.PCEnableMode Enable. It uses its own listener and handler
     * fields, so it does not replace a pending GetParentEnable listener.
     */
    public void SetParentEnable(boolean isOn, SwitchListListener l) {
        setSwitchListener = l;
        Map<String, Map<String, String>> valueList = new HashMap<String, Map<String, String>>();
        Map<String, String> kvList = new HashMap<String, String>();
        kvList.put("Enable", isOn ? "true" : "false");
        valueList.put("Device.PCEnableMode", kvList);
        device.callSetParmMethod(valueList, onSetSwitchParentCbHandler());
    }

    public Handler onSetSwitchParentCbHandler() {
        if (setSwitchHandler == null) {
            setSwitchHandler = RouterWorkThread.getInstance().getMyHandler(setSwitchCallback);
        }
        return setSwitchHandler;
    }

    public ZCallback setSwitchCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msgObj) {
            Boolean succ = false;
            // The set reply carries no value back, so the listener receives an empty string along
            // with the success flag.
            String operateResault = "";
            if (msgObj.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
                ZResponse res = ZResponse.parseResponse(msgObj.response);
                if (res.getResult()) {
                    try {
                        succ = true;
                    } catch (Exception e1) {
                        if (LogSwitch.isLogOn) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    showResponseError(res);
                }
            } else if (msgObj.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
                ZNotify.Notify(timeoutMessage);
            } else {
                ZNotify.Notify(businessErrorMessage);
            }
            if (setSwitchListener != null) {
                setSwitchListener.onSwitchEnable(succ, operateResault);
            }
        }
    };
    /*************************************
     *  set parent parmList
     **************************************/

    private void showResponseError(ZResponse res) {
        // Notifies only when the response carries an error; a non-empty Business error id is
        // appended directly to the business error text, with no separator.
        ZError error = res.getError();
        if (error != null) {
            String errorText = businessErrorMessage;

            if (!TextUtils.isEmpty(error.getErrorId("Business"))) {
                errorText += error.getErrorId("Business");
            }
            ZNotify.Notify(errorText);
        }
    }
}

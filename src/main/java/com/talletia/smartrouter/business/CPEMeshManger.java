/*
 * Queries a router for its mesh topology and for the devices attached under a named mesh node, and
 * hands the results to listeners. getMeshData sends one topology request and passes the parsed
 * Device to a GetMeshDataListener. listMeshChild lists the instance names under a node, then
 * fetches their parameters in batches through getMeshDeviceStatus, collects one row map per device
 * in meshDeviceDataList and calls ListMeshChildListener once the last batch returns. Each reply
 * arrives in a ZCallback bound to a lazily created RouterWorkThread handler, and the batch flow
 * keeps its position in shared offset fields that listMeshChild resets. Byte counters kept per MAC
 * outlive a listing so later listings can turn them into speeds.
 */
package com.talletia.smartrouter.business;

import android.os.Handler;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.talletia.netshare.model.Device;
import com.talletia.smartrouter.entity.model.top.TopParamsMode;
import com.welvitor.homecare.utils.Log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZError;
import lib.zte.router.util.ZGetParmResponse;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPEMeshManger extends CPEAccessDevice
{
    public String logTag = CPEMeshManger.class.getSimpleName();

    /**
     * Timeout text that is shown whenever a reply or its response body is missing.
     */
    public String timeoutMessage2 = ZTERouterSDK.getString("zsdk_router_server_timeout");
    public String businessErrorMessage2 = ZTERouterSDK.getString("zsdk_router_business_error");

    /**
     * Field initializers run after super(device), so this is still null when the constructor body
     * checks it, and the constructor always assigns it.
     */
    public CPEDevice cpeDevice = null;
        /*
         * Mesh组网相关
         */
    public Handler getMeshHandler = null;
    /**
     * Set by getMeshData and read when the topology reply arrives; each call replaces the previous
     * listener.
     */
    public GetMeshDataListener getMeshDataListener = null;

    public CPEMeshManger(CPEDevice device)
    {
        super(device);
        if (cpeDevice == null)
        {
            cpeDevice = device;
        }
    }

    /**
     * Handles the topology reply: it logs the raw JSON, checks the result flag and maps the whole
     * response onto TopParamsMode to pull out the root Device.
     */
    public ZCallback getMeshCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult result)
        {
            Device mDevice = null;
            boolean isGetSuccess = false;
            // A null result or response body is reported as a timeout, but the listener below is
            // still called, with false and a null device.
            if (result != null)
            {
                JSONObject response = result.response;
                if (response != null)
                {
                    String responseStr = response.toString();
                    LogUtils.logd("ListParent", responseStr);

                    ZResponse zResponse = ZResponse.parseResponse(result.response);
                    if (zResponse.getResult())
                    {
                        LogUtils.logd("ListAccessDevices", "success");
                        try
                        {
                            Gson newGson = new Gson();
                            // Any parse error is swallowed, so isGetSuccess stays false; a null
                            // mapping also leaves it false.
                            TopParamsMode params = newGson.fromJson(responseStr, TopParamsMode.class);
                            if (params != null)
                            {
                                mDevice = params.getDevice();
                                isGetSuccess = true;
                            }
                        }
                        catch (Exception e)
                        {
                            if (LogSwitch.isLogOn)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        LogUtils.logd("zResponse.getResult() ", "fail");
                        notifyBusinessError(zResponse);
                    }
                }
                else
                {
                    ZNotify.Notify(timeoutMessage2);
                }
            }
            else
            {
                ZNotify.Notify(timeoutMessage2);
            }

            // Runs on every path, success or failure, so a caller waiting on the listener always
            // gets one answer per reply.
            if (getMeshDataListener != null)
            {
                getMeshDataListener.onGetMeshList(isGetSuccess, mDevice);
            }
        }
    };


    public interface GetMeshDataListener
    {
        void onGetMeshList(boolean isSuccess, Device device);
    }

    /**
     * Creates the handler on first use and reuses it afterwards, so every topology request is
     * delivered to getMeshCallback.
     */
    public Handler onGetMeshCbHandler()
    {
        if (getMeshHandler == null)
        {
            getMeshHandler = RouterWorkThread.getInstance().getMyHandler(getMeshCallback);
        }
        return getMeshHandler;
    }

    /**
     * Returns false without sending anything when there is no device; the listener is stored only
     * when a request is actually sent.
     */
    public boolean getMeshData(GetMeshDataListener getMeshDataListener)
    {
        JSONArray jsonArray = RouterGetJsonApi.getTopArray(null);
        if (cpeDevice != null)
        {
            this.getMeshDataListener = getMeshDataListener;
            cpeDevice.callGetMeshParmMethod(jsonArray, onGetMeshCbHandler(), 10, true, true);
            return true;
        }
        return false;
    }



    public Handler listMeshDevicesHandler = null;
    public ListMeshChildListener listMeshChildListener = null;

    /*******************************************获取指定设备的子设备接口**************************************/
    public interface ListMeshChildListener
    {
        void onGetMeshList();
    }

    /**
     * Batch flow state: batchSize instances are queried per request, at most maxDeviceCount2
     * instances in total, and queryOffset counts the names already sent, while batchStart and
     * batchEnd bound the current batch.
     */
    public int batchSize = 5;
    public int maxDeviceCount2 = 255;
    public int queryOffset = 0;
    public int batchStart = 0;
    public int batchEnd = 0;

    /**
     * Rows built by fillAccessDevices; they pile up across batches and are cleared when a new
     * listing's first batch comes back.
     */
    public List<Map<String, Object>> meshDeviceDataList = new ArrayList<Map<String, Object>>();
    /**
     * Instance names returned by the list call; getMeshDeviceStatus and fillAccessDevices both
     * index into it by batch position.
     */
    public JSONArray m_ListMeshDevs = null;

    /**
     * Handles the instance-list reply; when no listener is set the reply is dropped without any
     * notice.
     */
    public ZCallback listMeshDevicesCallback = new ZCallback()
    {
        @Override
        public void handleMessage(ZNetResult result)
        {
            if (listMeshChildListener != null)
            {
                if (result != null)
                {
                    JSONObject response = result.response;
                    if (response != null)
                    {
                        LogUtils.logd("ListAccessDevices", response.toString());
                        ZResponse zResponse = ZResponse.parseResponse(result.response);
                        if (zResponse.getResult())
                        {
                            LogUtils.logd(logTag, "ListAccessDevices success");
                            try
                            {
                                m_ListMeshDevs = result.response.getJSONArray("result");
                                // A non-empty list starts the batched status queries and returns,
                                // so the listener is called later by deviceStatusCallback instead
                                // of here.
                                if (m_ListMeshDevs.length() > 0)
                                {
                                    getMeshDeviceStatus(1);
                                    return;
                                }
                                else
                                {
                                    // An empty list clears earlier rows so the listener sees no
                                    // devices.
                                    meshDeviceDataList.clear();
                                }
                            }
                            catch (JSONException e)
                            {
                                if (LogSwitch.isLogOn)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            LogUtils.logd(logTag, "ListAccessDevices fail");
                            notifyBusinessError(zResponse);
                        }
                        // Reached on an empty list, a business error or a JSON error; each of
                        // these ends the listing here.
                        if (listMeshChildListener != null)
                        {
                            listMeshChildListener.onGetMeshList();
                        }
                        return;
                    }
                }
                // A missing result or response only raises the timeout notice; the listener is not
                // called on this path.
                ZNotify.Notify(timeoutMessage2);
            }
            else
            {
                return;
            }
        }
    };

    public Handler onListMeshDevicesCbHandler()
    {
        if (listMeshDevicesHandler == null)
        {
            listMeshDevicesHandler = RouterWorkThread.getInstance().getMyHandler(listMeshDevicesCallback);
        }
        return listMeshDevicesHandler;
    }

    /**
     * Resets the batch position before each listing, so a listing still in progress loses its
     * place if this is called again.
     */
    public boolean listMeshChild(ListMeshChildListener listener, String accessDeviceName)
    {
        queryOffset = 0;
        batchStart = 0;
        batchEnd = 0;

        listMeshChildListener = listener;
        // The node name is appended to the topology path as given, with no check for null or
        // empty.
        String uriString = "Device.TopoAccessDev." + accessDeviceName;

        return cpeDevice.callListInstMethod(uriString, onListMeshDevicesCbHandler(), 10, true, false);
    }

    public Handler deviceStatusHandler = null;
    public Map<String, Object> currentDeviceInfo = null;

    /**
     * Last byte totals per MAC, kept across listings so the next sample can be compared against
     * them.
     */
    public Map<String, Long> oldMeshUpMap = new HashMap<String, Long>();
    public Map<String, Long> oldMeshDownMap = new HashMap<String, Long>();
    public long previousUpBytes = -1;
    public long previousDownBytes= -1;

    /**
     * After each batch reply, requests the next batch while names remain, else calls the listener
     * once and clears it.
     */
    public ZCallback deviceStatusCallback = new ZCallback()
    {
        @Override
        public void handleMessage(ZNetResult result)
        {
            handleDeviceStatusResult(result);

            // Example with 12 names: batches cover 0–4, 5–9 and 10–11; after the third reply
            // queryOffset is 12, no longer below 12, so the listener fires.
            if (queryOffset < maxDeviceCount2 && queryOffset < m_ListMeshDevs.length())
            {
                getMeshDeviceStatus(1);
            }
            else
            {
                if (listMeshChildListener != null)
                {
                    listMeshChildListener.onGetMeshList();
                    // Clearing it means only one notification is sent per listMeshChild call.
                    listMeshChildListener = null;
                }
                else
                {
                    LogUtils.logd(logTag, "m_GetAccessDeviceListener = null");
                }
            }
        }
    };

    public Handler onGetMeshDeviceCbHandler()
    {
        if (deviceStatusHandler == null)
        {
            deviceStatusHandler = RouterWorkThread.getInstance().getMyHandler(deviceStatusCallback);
        }
        return deviceStatusHandler;
    }

    /**
     * Builds one get-parameter request covering the next batch of instance names, each asking for
     * the same ten fields.
     */
    public void getMeshDeviceStatus(int typeFlag)
    {
        Map<String, List<String>> dm = new HashMap<String, List<String>>();
        List<String> pl = new ArrayList<String>();
        // Caps the number of names queried; with 300 names lastPosition is 255.
        int lastPosition = m_ListMeshDevs.length() > maxDeviceCount2 ? maxDeviceCount2 : m_ListMeshDevs.length();

        pl.add("HostName");
        pl.add("MacAddr");
        pl.add("IpAddr");
        pl.add("AssocTime");

        pl.add("TxRateMbps");
        pl.add("RxRateMbps");
        pl.add("AccessType");
        pl.add("Rssi");
        pl.add("BytesSend");
        pl.add("BytesRecv");

        if (queryOffset >= 0)
        {
            batchStart = queryOffset;

            // Example with lastPosition 12 and queryOffset 10: 12 is above 10 and at most 15, so
            // batchEnd is 12.
            if (lastPosition > batchStart && lastPosition <= batchStart + batchSize)
            {
                batchEnd = lastPosition;
            }
            else if (lastPosition > batchStart + batchSize)
            {
                batchEnd = batchStart + batchSize;
            }
            else
            {
                // When nothing lies past batchStart the batch is empty.
                batchEnd = batchStart;
            }
        }

        // An empty batch sends no request, so no reply and no listener call follow from it.
        if (queryOffset >= batchEnd)
        {
            return;
        }
        for (int index = batchStart; index < batchEnd; index++)
        {
            try
            {
                // Every name maps to the same parameter list object, and queryOffset moves forward
                // once per name added, so the next call starts where this batch stopped.
                dm.put(m_ListMeshDevs.getString(index), pl);
                queryOffset++;
            }
            catch (JSONException e)
            {
                if (LogSwitch.isLogOn)
                {
                    e.printStackTrace();
                }
            }
        }

        LogUtils.logd(logTag, "getAccessDeviceStatus:" + dm.toString());

        cpeDevice.callGetParmMethod(dm, onGetMeshDeviceCbHandler(), 10, true, false);
    }

    /**
     * Resets the row list on a listing's first reply and passes the response body on to
     * fillAccessDevices.
     */
    private void handleDeviceStatusResult(ZNetResult result)
    {
        // queryOffset is already past the batch just sent, so it is at most batchSize only for the
        // first batch; with 12 names it is 5 on the first reply, which clears the list, and 10 and
        // 12 on the later replies, which add to it.
        if (queryOffset <= batchSize)
        {
            meshDeviceDataList.clear();
        }

        if (result != null)
        {
            JSONObject response = result.response;
            if (response != null)
            {
                if (result != null && result.response != null)
                {
                    LogUtils.logd(logTag, result.response.toString());
                    fillAccessDevices(result.response);
                }
                return;
            }
        }
        // Reports a timeout, but deviceStatusCallback still goes on to the next batch afterwards.
        LogUtils.logd(logTag, "CPEAccessDevice response null!");
        ZNotify.Notify(timeoutMessage2);
    }

    /**
     * Turns each instance in the current batch into a row map, using the same batchStart and
     * batchEnd that built the request.
     */
    private void fillAccessDevices(JSONObject response)
    {
        ZGetParmResponse zResponse = ZGetParmResponse.parseResponse(response);
        if (zResponse != null)
        {
            if (zResponse.getResult())
            {
                Map<String, Map<String, String>> m = zResponse.getInstParmList();
                String instName = null;

                // A parse failure for one instance is caught inside the loop, so that device is
                // skipped and the rest of the batch continues.
                for (int index = batchStart; index < batchEnd; index++)
                {
                    try
                    {
                        String accessDeviceName;
                        long speedUp;
                        long speedDown;

                        // 获取instName
                        try
                        {
                            instName = m_ListMeshDevs.getString(index);
                        }
                        catch (JSONException e)
                        {
                            if (LogSwitch.isLogOn)
                            {
                                e.printStackTrace();
                            }
                        }
                        // Parameters are keyed by instance name; a name missing from the reply
                        // adds no row.
                        Map<String, String> deviceInfo = m.get(instName);

                        if (deviceInfo != null)
                        {
                            accessDeviceName = deviceInfo.get("HostName");
                            // AssocTime and AccessType must be integer strings and the byte counts
                            // long strings, otherwise the exception skips this device.
                            int accessDeviceOnlineTime = Integer.parseInt(deviceInfo.get("AssocTime"));
                            String accessDeviceMacAddr = deviceInfo.get("MacAddr");
                            // Falls back to the MAC when the device reports no host name.
                            if (TextUtils.isEmpty(accessDeviceName))
                            {
                                accessDeviceName = accessDeviceMacAddr;
                            }
                            int deviceType = Integer.parseInt(deviceInfo.get("AccessType"));
                            String accessDeviceIP = deviceInfo.get("IpAddr");

                            long newUpBytes = Long.parseLong(deviceInfo.get("BytesSend"));
                            long newDownBytes = Long.parseLong(deviceInfo.get("BytesRecv"));
                            // -1 marks a MAC with no earlier sample; convertToSpeed receives it as
                            // the previous value.
                            if (oldMeshUpMap.containsKey(accessDeviceMacAddr))
                            {
                                previousUpBytes = oldMeshUpMap.get(accessDeviceMacAddr);
                            }
                            else
                            {
                                previousUpBytes = -1;
                            }
                            if (oldMeshDownMap.containsKey(accessDeviceMacAddr))
                            {
                                previousDownBytes = oldMeshDownMap.get(accessDeviceMacAddr);
                            }
                            else
                            {
                                previousDownBytes = -1;
                            }

                            speedUp = convertToSpeed(previousUpBytes, newUpBytes);
                            speedDown = convertToSpeed(previousDownBytes, newDownBytes);

                            // Counters are saved before the address filter, so devices that get
                            // filtered out still keep their byte history.
                            oldMeshUpMap.put(accessDeviceMacAddr, newUpBytes);
                            oldMeshDownMap.put(accessDeviceMacAddr, newDownBytes);

                            String accessDeviceUpSpeed = getStringSpeed(speedUp);
                            String accessDeviceDownSpeed = getStringSpeed(speedDown);

                            // 过滤IP为0.0.0.0的设备
                            if (accessDeviceIP.equals("0.0.0.0"))
                            {
                                continue;
                            }

                            // 接入设备头像
                            int accessDeviceLogo = convertLogo(accessDeviceMacAddr);
                            // 接入设备类型
                            int ifType = convertIfType(deviceType);
                            // 接入设备在线时间
                            String accessDeviceTime = convertWhenOnline(accessDeviceOnlineTime);
                            // 接入设备最后上线时间
                            String accessDeviceLastTime = deviceInfo.get("AssocTime");

                            currentDeviceInfo = new HashMap<>();
                            currentDeviceInfo.put("instName", instName);
                            currentDeviceInfo.put("accessDeviceName", accessDeviceName);
                            currentDeviceInfo.put("accessDeviceIP", accessDeviceIP);
                            currentDeviceInfo.put("accessDeviceUpSpeed", accessDeviceUpSpeed);
                            currentDeviceInfo.put("accessDeviceDownSpeed", accessDeviceDownSpeed);
                            currentDeviceInfo.put("accessDeviceLogo", accessDeviceLogo);
                            currentDeviceInfo.put("accessDeviceType", ifType);
                            currentDeviceInfo.put("detailOnlineTimeValue", accessDeviceTime);
                            currentDeviceInfo.put("detailLastLoginTimeValue", accessDeviceLastTime);
                            currentDeviceInfo.put("detailMacAddrValue", accessDeviceMacAddr);  // 设备Mac
                            // Total traffic is the sum of sent and received bytes, e.g. 1500 plus
                            // 2500 gives 4000 before formatting.
                            currentDeviceInfo.put("detailTotalFlowValue", getStringStream(newUpBytes + newDownBytes));
                            currentDeviceInfo.put("isMenuShow", false);
                            // Holds the raw AccessType value next to the converted
                            // accessDeviceType, and the raw AssocTime next to its converted form.
                            currentDeviceInfo.put("ifType", deviceType);
                            currentDeviceInfo.put("onlineDuration", accessDeviceOnlineTime);

                            meshDeviceDataList.add(currentDeviceInfo);
                        }
                    }
                    catch (Exception e)
                    {
                        LogUtils.logd(logTag, e.toString());
                    }
                }

                LogUtils.logd(logTag, "meshDeviceDataList:" + meshDeviceDataList.size());
            }
            else
            {
                notifyBusinessError(zResponse);
            }
        }
    }

    /**
     * Returns the live list itself, which the next listing clears and refills.
     */
    public List<Map<String, Object>> getMeshDeviceData()
    {
        return meshDeviceDataList;
    }

    /**
     * Notifies only when the reply carries an error, adding the Business error id to the message
     * when it is present.
     */
    private void notifyBusinessError(ZResponse zResponse)
    {
        ZError error = zResponse.getError();
        if (error != null)
        {
            String message = businessErrorMessage2;
            if (!TextUtils.isEmpty(error.getErrorId("Business")))
            {
                message = message + error.getErrorId("Business");
            }
            ZNotify.Notify(message);
        }
    }

    /**
     * Searches the topology tree depth first for an entry whose MAC or 5 GHz SSID MAC equals
     * deviceID.
     */
    public static boolean isExist(String deviceID, Device topDevice)
    {
        if (!TextUtils.isEmpty(deviceID) && topDevice != null)
        {
            for (Device subDevice : topDevice.getChildList())
            {
                // Only entries whose getIsDev() is 1 are compared, but the search recurses into
                // the children of every entry.
                if (subDevice.getIsDev() == 1)
                {
                    if (deviceID.equals(subDevice.getMac()) || deviceID.equals(subDevice.getSSIDMac5g()))
                    {
                        return true;
                    }
                }
                if (isExist(deviceID, subDevice))
                {
                    return true;
                }
            }
        }
        return false;
    }
}

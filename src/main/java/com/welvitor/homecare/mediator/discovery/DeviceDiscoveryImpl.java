/*
 * Finds UPnP cameras on the local Wi-Fi and hands them to the discovery UI after a fixed scan
 * window. onAttach builds the device list, the scanner (with this class as its result listener)
 * and the handler, and onDetach clears them, so doDiscovery and the callbacks only work between
 * the two. doDiscovery starts the scan and queues scanTimeoutTask, which after 10 s stops the
 * scanner and passes the collected devices to the UI. Meanwhile the scanner callbacks keep the
 * list in step, admitting only camera-type devices.
 */
package com.welvitor.homecare.mediator.discovery;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.welvitor.homecare.R;
import com.welvitor.homecare.common.base.AbstractMediator;
import com.welvitor.homecare.common.base.AbstractTask;
import com.welvitor.homecare.entity.UpnpDevices;
import com.welvitor.homecare.ui.discovery.DeviceDiscoveryUI;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.ToastUtil;

import com.welvitor.homecare.utils.upnp.UpnpScanner;

import org.teleal.cling.model.meta.Device;

/**
 * 获取摄像机
 */
public class DeviceDiscoveryImpl extends AbstractMediator<com.welvitor.homecare.ui.discovery.DeviceDiscoveryUI> implements DeviceDiscovery, UpnpScanner.UpnpScanResultListener {

    public static final String TAG = "DeviceDiscoveryImpl";

    // 摄像机的设备类型
    public static final String CAMERA_DEVICE_TYPE = "DigitalSecurityCamera";

    // 扫描超时时间
    public static final int SCAN_TIMEOUT_MS = 10 * 1000;

    /**
     * Cameras seen during the current scan; this same object is handed to the UI when the timeout
     * fires.
     */
    public UpnpDevices devices;

    public UpnpScanner scanner;

    public Handler handler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        devices = new UpnpDevices();

        scanner = new UpnpScanner(context, TAG, this);

        handler = new Handler();
    }

    @Override
    public void onDetach() {
        // The timeout is removed before the fields are nulled, so no queued task is left to run
        // against the cleared scanner and list.
        handler.removeCallbacks(scanTimeoutTask);
        handler = null;

        scanner.stopScan();
        scanner = null;

        devices.clear();
        devices = null;

        super.onDetach();
    }

    @Override
    public void doDiscovery() {
        // Without Wi-Fi only a toast is shown: no scan starts, no timeout is queued and the UI is
        // left as it was.
        if (!Connectivity.isConnectedWifi(mCTX)) {
            ToastUtil.makeText(R.string.please_connect_wifi_phone, Toast.LENGTH_SHORT);
            return;
        }

        mUI.onShowWorking();

        scanner.startScan();

        // Removing first means a second call restarts the 10 s window instead of queuing two
        // timeouts.
        handler.removeCallbacks(scanTimeoutTask);
        handler.postDelayed(scanTimeoutTask, SCAN_TIMEOUT_MS);
    }

    @Override
    public void onAddDevice(Device d) {
        NewLog.debug(TAG, "onAddDevice");

        NewLog.debug(TAG, "<deviceType> "       + d.getType().getType());
        NewLog.debug(TAG, "<serialNumber> "     + d.getDetails().getSerialNumber());
        NewLog.debug(TAG, "<manufacturer> "     + d.getDetails().getManufacturerDetails().getManufacturer());
        NewLog.debug(TAG, "<manufacturerURL> "  + d.getDetails().getManufacturerDetails().getManufacturerURI());
        NewLog.debug(TAG, "<modelDescription> " + d.getDetails().getModelDetails().getModelDescription());
        NewLog.debug(TAG, "<modelName> "        + d.getDetails().getModelDetails().getModelName());
        NewLog.debug(TAG, "<modelNumber> "      + d.getDetails().getModelDetails().getModelNumber());
        NewLog.debug(TAG, "<modelURL> "         + d.getDetails().getModelDetails().getModelURI());

        // 过滤掉非摄像机设备
        if (!d.getType().getType().equals(CAMERA_DEVICE_TYPE)) {
            return;
        }

        devices.add(d);
    }

    @Override
    public void onRemoveDevice(Device d) {
        NewLog.debug(TAG, "onRemoveDevice");

        NewLog.debug(TAG, "<deviceType> " + d.getType().getType());
        NewLog.debug(TAG, "<serialNumber> " + d.getDetails().getSerialNumber());

        // Removal is not filtered by type, so del is asked to drop any device the scanner reports
        // gone.
        devices.del(d);
    }

    public final AbstractTask scanTimeoutTask = new AbstractTask() {

        @Override
        public void taskRun(Object data) throws Exception {
            // 停止扫描
            scanner.stopScan();

            // 显示结果
            mUI.onShowResult(devices);
        }

        @Override
        public void taskFin(Object data) throws Exception {
            // nothing
        }
    };

}

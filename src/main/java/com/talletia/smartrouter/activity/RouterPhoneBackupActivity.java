/*
 * Lets the user pick phone photo and video folders, pick a USB partition on the router, and upload
 * those folders to it through PhoneBackupToRouterByRsyncManager, while showing progress, the last
 * backup time and the router download queue. Router and manager callbacks reach the screen only as
 * messages to one UiHandler: GET_USB_LIST after the USB list query, SET_RSYNC_PATH after the sync
 * path is set, and FROM_USB_CHOSE for every upload progress or status report. Folder choices are
 * kept in selectedPaths and stored per phone id as a colon-joined list. The chosen partition is
 * stored per router as "label=path" and split back into usbText and usbPath. onCreate must build
 * the handler, listener and manager before initView, because the view setup reads toggle defaults
 * from the manager.
 */
package com.talletia.smartrouter.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.Adapter.BackupLocalFolderAdapter;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.util.BackupDirectoryInfo;
import com.talletia.smartrouter.util.PhoneBackupDownloadTask;
import com.talletia.smartrouter.util.PhoneBackupToRouterByRsyncManager;
import com.talletia.smartrouter.view.CircleProgressBarView;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.DeviceUtils;
import com.welvitor.homecare.utils.Log.NewLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.entity.RouterUsbDeviceList;

/**
 * Screen state lives in public fields shared by the click listeners, the runnables and UiHandler,
 * all of which run on the main thread.
 */
public class RouterPhoneBackupActivity extends HomecareActivity
{

    //rsync
    public ArrayList<BackupDirectoryInfoForAdapter> directoryItems;
    public ListView directoryList;
    public BackupLocalFolderAdapter folderAdapter;

    public ToggleButton imageToggle;
    public ToggleButton videoToggle;

    public ScrollView scrollLayout;
    public Button uploadButton;
    public Button cancelButton;
    public TextView folderText;
    public TextView logText;
    public TextView usbText;
    public ImageView resultImage;
    public CircleProgressBarView progressBar;
    public FrameLayout progressLayout;

    /**
     * Raw colon-joined folder list read from preferences in loadSavedFolders.
     */
    public String savedFolderPref;


    public boolean syncPending;


    /**
     * True while the folder list replaces the main panel; back and home then call confirmSelection
     * instead of closing the screen.
     */
    public boolean browsing;

    /**
     * Comma-joined folder names shown in folderText.
     */
    public String selectedNames;

    public TextView downloadNumText;
    public LinearLayout downloadLayout;

    /**
     * Value 1 serves two uses: the request code for the USB chooser and the message code for
     * upload progress and status reports, so the two paths must stay apart by where they arrive
     * (onActivityResult versus UiHandler).
     */
    public static final int FROM_USB_CHOSE = 1;
    public static final int GET_USB_LIST = 0;
    public static final int SET_RSYNC_PATH = 3;

    public RelativeLayout showBackupLayout;
    public RelativeLayout showDownloadLayout;
    public RelativeLayout choseUsbLayout;
    public RelativeLayout selectedDirLayout;

    public LinearLayout showInfoLayout;//同步信息
    public LinearLayout settingLayout;// 上传设置

    public String deviceId;


    public String usbPath;// 在usb列表页面选中的并且保存到了配置中的路径
    public Handler handler;
    public CPEAccessDevice accessDevice;
    /**
     * Set true when an upload starts; cleared on cancel, on a failed path set and at 100 percent.
     */
    public boolean uploading;
    public Toolbar toolbar;
    public TextView titleView;


    /**
     * Manager from getInstance, fetched again in onResume so it always carries this screen's
     * rsyncListener.
     */
    public PhoneBackupToRouterByRsyncManager rsyncManager;

    /**
     * usb选择返回
     */
    final public CPEAccessDevice.ListUsbDevicesListener usbListener = new CPEAccessDevice.ListUsbDevicesListener() {
        @Override
        public void onGetUsbDevice(int error) {
            // The error code is not checked; the handler reloads the stored partition and matches
            // it against whatever list accessDevice now holds.
            handler.sendMessage(handler.obtainMessage(GET_USB_LIST));
        }
    };

    /**
     * 设置同步目录
     */
    final public CPEAccessDevice.SetRouterRsyncPathListener rsyncPathListener = new CPEAccessDevice.SetRouterRsyncPathListener() {
        @Override
        public void onSetRouterRsyncPath(boolean bSuccess) {
            // The result is boxed into msg.obj and unboxed in the SET_RSYNC_PATH case, which
            // either resets the screen or starts the upload.
            Message msg = handler.obtainMessage();
            msg.what = SET_RSYNC_PATH;
            msg.obj = bSuccess;
            handler.sendMessage(msg);
        }
    };

    public MyPhoneBackupListener rsyncListener;
    /**
     * The constructor passes fixed values to HomecareActivity; the title shown is set later in
     * onCreate from a resource string.
     */
    public RouterPhoneBackupActivity()
    {
        super(R.string.null_tilte,RouterPhoneBackupActivity.class,2);
    }

    /**
     * 下载列表刷新
     */
    final public Runnable downloadRefresher = new Runnable() {
        @Override
        public void run()
        {
            // onResume posts this runnable once. It posts itself again every 1000 ms only while
            // tasks remain, so an empty list ends the polling until the next onResume; onStop also
            // removes it.
            ArrayList<PhoneBackupDownloadTask> taskList =  getRsyncManager(RouterPhoneBackupActivity.this).getDownloadTaskList();

            if(taskList.isEmpty()){
                downloadLayout.setVisibility(View.GONE);
                NewLog.debug("tltest","taskList.size() == 0");

            }else{
                downloadLayout.setVisibility(View.VISIBLE);
                // The task count fills the format placeholder of the download counter string.
                downloadNumText.setText(String.format(getString(R.string.router_browse_download_num),taskList.size()));
                handler.postDelayed(this,1000) ;
            }
            for(int i = 0;i<taskList.size();i++)
            {
                NewLog.debug("tltest","taskList path:"+taskList.get(i).getTask().getPath()+"total:"+taskList.get(i).getTask().getSize()+"download:"+taskList.get(i).getTask().getDownload_size()+"getDownload_status:"+taskList.get(i).getTask().getDownload_status());
            }
        }
    };

    public Dialog tipDialog;

    /**
     * Static accessors take the activity explicitly so the anonymous runnables and listeners can
     * reach its fields.
     */
    public static PhoneBackupToRouterByRsyncManager getRsyncManager(RouterPhoneBackupActivity router)
    {
        return router.rsyncManager;
    }

    public static CPEAccessDevice.SetRouterRsyncPathListener getRsyncPathListener(RouterPhoneBackupActivity router)
    {
        return router.rsyncPathListener;
    }


    public static CPEAccessDevice getAccessDevice(RouterPhoneBackupActivity router)
    {
        return router.accessDevice;
    }



    public static Handler getMainHandler(RouterPhoneBackupActivity router)
    {
        return router.mainHandler;
    }

    /**
     * Created while the activity is constructed, so it posts to the thread that builds the
     * activity.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Posted from the folder row click after showDialog, so the dialog gets shown before this scan
     * of the phone's folders runs on the main thread.
     */
    final public Runnable listRefresher = new Runnable() {
        @Override
        public void run() {
            NewLog.debug("laty","showListViewRunnable start");
            ArrayList<BackupDirectoryInfo> dirList;
            // The two toggles act as filters: only image folders, only video folders, or both, as
            // the manager decides.
            dirList = getRsyncManager(RouterPhoneBackupActivity.this).getAllDirectoryFromSystem(imageToggle.isChecked(), videoToggle.isChecked());
            // Rows come back marked chosen when their path is already in selectedPaths, so earlier
            // choices stay ticked.
            directoryItems = buildDirectoryItems(dirList);

            folderAdapter.setData(directoryItems);
            folderAdapter.notifyDataSetChanged();
            hideDialog();
            NewLog.debug("laty","showListViewRunnable end");
        }
    };

    private void exitActivity() {
        RouterPhoneBackupActivity.this.finish();
    }

    /**
     * Commits the picker: restores the main panel, then rebuilds selectedPaths and the texts from
     * the rows the adapter reports as chosen.
     */
    private void confirmSelection() {
        browsing = false;
        setSelectMode(false);
        selectedNames = "";
        selectedPaths.clear();
        ArrayList<BackupDirectoryInfoForAdapter> listDataSet = folderAdapter.getSelectData();
        StringBuilder paths = new StringBuilder();
        StringBuilder showTxt = new StringBuilder();

        // Names are joined with "," for display and paths with ":" for storage; for chosen paths
        // "/a/Camera" and "/b/Video" this gives names like "Camera,Video" and the stored value
        // "/a/Camera:/b/Video" once the trailing separator is cut.
        for (int i = 0; i < listDataSet.size(); i++) {
            if (listDataSet.get(i).bChosed) {
                paths.append(listDataSet.get(i).info.name);
                paths.append(",");
                selectedPaths.add(listDataSet.get(i).info.folderPath);
                showTxt.append(listDataSet.get(i).info.folderPath);
                showTxt.append(":");
            }
        }

        selectedNames = paths.toString();
        String name = showTxt.toString();

        // Preferences are written only when at least one folder is chosen; with none chosen the
        // stored list stays as it was and just the label is cleared.
        if (!selectedNames.isEmpty()) {
            selectedNames = selectedNames.substring(0, selectedNames.length() - 1);
            name = name.substring(0, name.length() - 1);
            folderText.setText(selectedNames);
            MyPreferenceManager.getInstance().setRouterBackupFolder(deviceId, name);
        }

        if (name.isEmpty()) {
            folderText.setText("");
        }
    }
    /**
     * Chooses the partition label after the router's USB list arrives, starting from usbPath as
     * loaded from preferences.
     */
    public void updateUsbSelection() {
            if (usbPath == null || usbPath.isEmpty())
            {
                // With no stored path and exactly one disk, the first partition of that disk is
                // taken and stored as "label=path" under the current router's id.
                if (accessDevice.m_UsbDeviceList.size == 1) {
                    usbPath = accessDevice.m_UsbDeviceList.list.get(0).partitionList.get(0).DiskPath;
                    String usbLabel = getResources().getString(R.string.router_backup_usb_index) + "1";
                    usbText.setText(usbLabel);
                    MyPreferenceManager.getInstance().setRouterBackupUsbPath(CPEManage.getInstance().getCurrentCPEDeivce().getOid(), usbLabel + "=" + usbPath);
                }
            } else {
                // Looks for the stored path on every partition of every disk. For example, a match
                // at disk index 1 and partition index 0 on a two-disk router gives the label built
                // from the disk string plus "2", then "/", then the partition string plus "1".
                for (int i = 0; i < accessDevice.m_UsbDeviceList.size; i++) {
                    for (int j = 0; j < accessDevice.m_UsbDeviceList.list.get(i).partitionList.size(); j++) {
                        if (accessDevice.m_UsbDeviceList.list.get(i).partitionList.get(j).DiskPath.equals(usbPath)) {
                            if (accessDevice.m_UsbDeviceList.size == 1) {
                                usbText.setText(getResources().getString(R.string.router_backup_usb_index) + "1");
                            } else {
                                if (j == 0) {
                                    String usbLabel = getResources().getString(R.string.router_backup_usb_index) + (i + 1) + "/" + getResources().getString(R.string.router_backup_usb_partition_index) + (j + 1);
                                    usbText.setText(usbLabel);
                                }
                            }
                            // A match leaves usbPath as stored and skips the fallbacks below.
                            return;
                        }
                    }
                }

                //如果没找到,而只有一个磁盘，默认先选择那个
                if (accessDevice.m_UsbDeviceList.size == 1) {
                    usbPath = accessDevice.m_UsbDeviceList.list.get(0).partitionList.get(0).DiskPath;
                    String usbLabel = getResources().getString(R.string.router_backup_usb_index) + "1";
                    usbText.setText(usbLabel);
                    MyPreferenceManager.getInstance().setRouterBackupUsbPath(CPEManage.getInstance().getCurrentCPEDeivce().getOid(), usbLabel + "=" + usbPath);
                } else {
                    usbPath = "";
                    usbText.setText("");
                }
            }

            // Reached only when no match returned early; with no disks at all any chosen path is
            // dropped.
            if (accessDevice.m_UsbDeviceList.size == 0) {
                usbPath = "";
                usbText.setText("");
            }
    }


    /**
     * One list row: the folder info plus whether it is ticked.
     */
    public class BackupDirectoryInfoForAdapter{
        public BackupDirectoryInfo info;
        public boolean bChosed;
    }

    /**
     * Wraps each folder in a row and ticks it when its folderPath equals any entry in
     * selectedPaths; each folder is checked against the whole list, so the cost is folders times
     * selections.
     */
    public ArrayList<BackupDirectoryInfoForAdapter> buildDirectoryItems(ArrayList<BackupDirectoryInfo> infoList) {

        ArrayList<BackupDirectoryInfoForAdapter> list = new ArrayList<>();
        for (int i = 0; i < infoList.size(); i++) {
            BackupDirectoryInfoForAdapter dir = new BackupDirectoryInfoForAdapter();
            dir.info = infoList.get(i);
            dir.bChosed = false;
            for (int j = 0; j < selectedPaths.size(); j++) {
                if (dir.info.folderPath.equals(selectedPaths.get(j))) {
                    dir.bChosed = true;
                    break;
                }
            }
            list.add(dir);
        }
        return list;
    }

    /**
     * Absolute paths of the chosen folders; filled by loadSavedFolders and confirmSelection, read
     * by buildDirectoryItems and handed to the manager on upload.
     */
    public final ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Does nothing when no dialog has been created yet.
     */
    public void hideDialog() {
        if (tipDialog != null ) {
            tipDialog.dismiss();
        }
    }

    /**
     * Handles every message posted by the router and manager listeners on the main thread,
     * ignoring them once the activity is finishing.
     */
    public class UiHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                if (isFinishing())
                {
                    return;
                }
                switch (msg.what) {
                    case SET_RSYNC_PATH: {
                        // A failed path set returns the screen to its idle state with the failure
                        // image and text, since no upload was started.
                        boolean bSuccess = (boolean) msg.obj;
                        if (!bSuccess) {
                            progressLayout.setVisibility(View.GONE);
                            resultImage.setImageResource(R.drawable.router_backup_preparation3);
                            resultImage.setVisibility(View.VISIBLE);
                            logText.setText( getResources().getString(R.string.router_backup_sync_fail));
                            selectedDirLayout.setEnabled(true);
                            showBackupLayout.setEnabled(true);
                            uploadButton.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.GONE);
                            cancelButton.setEnabled(true);
                            imageToggle.setEnabled(true);
                            videoToggle.setEnabled(true);
                            uploading = false;
                            Toast.makeText( RouterPhoneBackupActivity.this, R.string.router_backup_set_rsync_path_error, Toast.LENGTH_SHORT).show();
                        } else {
                            // Upload starts only after the router has accepted usbPath, with the
                            // free space of that partition in megabytes as input.
                            getRsyncManager(RouterPhoneBackupActivity.this).upload(getUsbAvailableMb(usbPath));
                        }
                        break;
                    }
                    case GET_USB_LIST: {
                        hideDialog();
                        // Stored value has the form "label=path"; the label is shown at once and
                        // updateUsbSelection then checks the path against the new list.
                        String str = MyPreferenceManager.getInstance().getRouterBackupUsbPath(CPEManage.getInstance().getCurrentCPEDeivce().getOid());
                        usbPath = getPathPart(str);
                        usbText.setText(getLabelPart(str));
                        updateUsbSelection();
                        break;
                    }
                    case FROM_USB_CHOSE: {
                        // arg1 carries either a percent or a status: -1 nothing to sync, -2
                        // canceled, -3 sync failure, -4 an error reported through the listener.
                        // Each status path restores the upload button and re-enables folder,
                        // browse and toggle controls.
                        if (msg.arg1 == -1) {
                            Toast.makeText( RouterPhoneBackupActivity.this, getResources().getString(R.string.router_backup_none_to_sync), Toast.LENGTH_SHORT).show();

                            progressLayout.setVisibility(View.GONE);
                            resultImage.setVisibility(View.VISIBLE);

                            selectedDirLayout.setEnabled(true);
                            showBackupLayout.setEnabled(true);
                            logText.setText( getResources().getString(R.string.router_backup_none_to_sync));
                            uploadButton.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.GONE);
                            imageToggle.setEnabled(true);
                            videoToggle.setEnabled(true);
                        } else if (msg.arg1 == -2) // cancel
                        {
                            uploadButton.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.GONE);
                            cancelButton.setEnabled(true);

                            progressLayout.setVisibility(View.GONE);
                            resultImage.setVisibility(View.VISIBLE);
                            logText.setText( getResources().getString(R.string.router_backup_sync_canceled));

                            selectedDirLayout.setEnabled(true);
                            showBackupLayout.setEnabled(true);
                            imageToggle.setEnabled(true);
                            videoToggle.setEnabled(true);
                        }
                        else if (msg.arg1 == -3) {
                            progressLayout.setVisibility(View.GONE);
                            resultImage.setImageResource(R.drawable.router_backup_preparation3);
                            resultImage.setVisibility(View.VISIBLE);
                            logText.setText( getResources().getString(R.string.router_backup_sync_fail));
                            selectedDirLayout.setEnabled(true);
                            showBackupLayout.setEnabled(true);
                            uploadButton.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.GONE);
                            cancelButton.setEnabled(true);
                            imageToggle.setEnabled(true);
                            videoToggle.setEnabled(true);
                        } else if (msg.arg1 == -4) {
                            progressLayout.setVisibility(View.GONE);
                            resultImage.setImageResource(R.drawable.router_backup_preparation3);
                            resultImage.setVisibility(View.VISIBLE);
                            selectedDirLayout.setEnabled(true);
                            showBackupLayout.setEnabled(true);
                            uploadButton.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.GONE);
                            cancelButton.setEnabled(true);
                            imageToggle.setEnabled(true);
                            videoToggle.setEnabled(true);
                        } else {
                            // Any other value is a percent; at 100 or more the run counts as done
                            // and the time of completion is saved.
                            progressBar.setPercent(msg.arg1);
                            if (msg.arg1 >= 100) {
                                logText.setText( getResources().getString(R.string.router_backup_sync_finished));
                                uploadButton.setVisibility(View.VISIBLE);
                                cancelButton.setVisibility(View.GONE);
                                selectedDirLayout.setEnabled(true);
                                showBackupLayout.setEnabled(true);
                                imageToggle.setEnabled(true);
                                videoToggle.setEnabled(true);
                                uploading = false;
                                saveBackupTime();
                            }
                        }
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                // Exceptions while updating views are swallowed and printed only when logging is
                // on.
                if(LogSwitch.isLogOn)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the views and wires the click listeners; rsyncManager must already exist, since the
     * toggles read their start state from it.
     */
    public void initView(){
        uploadButton = (Button) findViewById(R.id.upload);
        cancelButton = (Button) findViewById(R.id.cancel_upload);
        uploadButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        logText = (TextView) findViewById(R.id.log);

        selectedDirLayout = (RelativeLayout) findViewById(R.id.selected_directory);
        showBackupLayout = (RelativeLayout) findViewById(R.id.show_backup);

        directoryList = (ListView) findViewById(R.id.select_directory);
        scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);
        settingLayout = (LinearLayout) findViewById(R.id.Setting);
        showInfoLayout = (LinearLayout) findViewById(R.id.show_info);
        folderText = (TextView) findViewById(R.id.folder_to_rsync_texview);

        usbText = (TextView) findViewById(R.id.show_chose_usb);
        progressLayout = (FrameLayout) findViewById(R.id.progressBar_layout);
        progressBar = (CircleProgressBarView) findViewById(R.id.progressBar);
        resultImage = (ImageView) findViewById(R.id.result_img);

        progressLayout.setVisibility(View.GONE);
        resultImage.setVisibility(View.VISIBLE);

        downloadLayout = (LinearLayout) findViewById(R.id.download_layout);
        downloadLayout.setVisibility(View.GONE);
        downloadNumText = (TextView) findViewById(R.id.download_num);

        showDownloadLayout = (RelativeLayout) findViewById(R.id.show_download);
        choseUsbLayout = (RelativeLayout) findViewById(R.id.chose_usb);
        imageToggle = (ToggleButton) findViewById(R.id.choose_image);
        videoToggle = (ToggleButton) findViewById(R.id.choose_video);

        //开始同步
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload needs, in order: a chosen partition, the manager's isAllowOp gate, and at
                // least one folder; failing the gate returns with no message.
                if (usbPath == null || usbPath.isEmpty()) {
                    Toast.makeText( RouterPhoneBackupActivity.this, getResources().getString(R.string.router_backup_usb_partition_none_tip), Toast.LENGTH_SHORT).show();
                } else {
                    if(!rsyncManager.isAllowOp(3))
                    {
                        return;
                    }
                    if (selectedPaths.isEmpty()) {
                        Toast.makeText( RouterPhoneBackupActivity.this, getResources().getString(R.string.router_backup_folder_empty), Toast.LENGTH_SHORT).show();
                    } else
                    {
                        // Only asks the router to set the sync path; the upload itself begins when
                        // SET_RSYNC_PATH reports success.
                        accessDevice.setRouterRsyncPath(usbPath, rsyncPathListener);

                        uploading = true;
                        cancelButton.setVisibility(View.VISIBLE);
                        uploadButton.setVisibility(View.GONE);
                        progressBar.setPercent(0);
                        progressLayout.setVisibility(View.VISIBLE);
                        resultImage.setVisibility(View.GONE);
                        resultImage.setImageResource(R.drawable.router_backup_preparation);
                        logText.setText( R.string.router_backup_info1);
                        // Clears any earlier cancel flag and hands the manager the chosen folders
                        // before the path reply can start the upload.
                        rsyncManager.setbSyncCanceled(false);
                        rsyncManager.addAllowDirectory(selectedPaths);
                        // Toggles stay disabled during the run so the media filter cannot change
                        // mid-upload; the handler enables them again.
                        imageToggle.setEnabled(false);
                        videoToggle.setEnabled(false);
                    }
                }
            }
        });

        //取消同步
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Cancel only sets the manager's flag; the screen shows the canceled state when a
                // -2 status comes back, and the button stays disabled until then.
                logText.setText( getResources().getString(R.string.router_backup_canceling_sync));

                uploading = false;
                getRsyncManager(RouterPhoneBackupActivity.this).setbSyncCanceled(true);
                cancelButton.setEnabled(false);
            }
        });

        //浏览
        showBackupLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each entry point passes a different code to isAllowOp; a refused check returns
                // with no message.
                if(!rsyncManager.isAllowOp(2))
                {
                    return;
                }

                Intent intent = new Intent( RouterPhoneBackupActivity.this, BrowsePhoneBackupActivity.class);
                // The browse screen gets the chosen partition path under "rsync_path".
                intent.putExtra("rsync_path",usbPath);
                startActivity(intent);
            }
        });

        //点击文件夹
        selectedDirLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!rsyncManager.isAllowOp(0))
                {
                    return;
                }
                // Switches to the folder picker and shows the wait dialog, which listRefresher
                // hides once the list is filled.
                browsing = true;
                setSelectMode(true);
                showDialog();
                getMainHandler( RouterPhoneBackupActivity.this).post(listRefresher);
            }
        });

        //下载列表
        downloadLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( RouterPhoneBackupActivity.this, PhonebackUpDownloadActivity.class);
                startActivity(intent);
            }
        });

        showDownloadLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Shows a tip with a fixed download folder path inserted into the format string.
                DialogUtil.showDialog( RouterPhoneBackupActivity.this, String.format(getResources().getString(R.string.router_backup_downlaod_path_tip2),"/DCIM/ZTE/"));
            }
        });

        choseUsbLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( RouterPhoneBackupActivity.this, PhoneBackupChoseUsbActivity.class);
                intent.putExtra("path",usbPath);
                // The chooser gets the current path under "path"; its answer arrives in
                // onActivityResult with request code FROM_USB_CHOSE.
                startActivityForResult(intent, FROM_USB_CHOSE);
            }
        });

        // Toggles start from the manager's settings and write each click back, so the filter
        // persists as long as the manager keeps it.
        imageToggle.setChecked(rsyncManager.isSupportImg());

        imageToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageToggle.isChecked()) {
                    getRsyncManager(RouterPhoneBackupActivity.this).setSupportImg(true);
                }else{
                    getRsyncManager(RouterPhoneBackupActivity.this).setSupportImg(false);
                }
            }
        });

        videoToggle.setChecked(rsyncManager.isSupportVideo());
        videoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoToggle.isChecked()) {
                    getRsyncManager(RouterPhoneBackupActivity.this).setSupportVideo(true);
                }else{
                    getRsyncManager(RouterPhoneBackupActivity.this).setSupportVideo(false);
                }
            }
        });
    }

    /**
     * Restores chosen folders for this phone from preferences; deviceId is set here and later used
     * by loadBackupState and saveBackupTime.
     */
    public void loadSavedFolders() {
        selectedNames = "";
        deviceId = DeviceUtils.getUniqueId();
        savedFolderPref = MyPreferenceManager.getInstance().getRouterBackupFolder(deviceId);
        // An empty stored value splits to one empty item, which the check below skips, leaving no
        // selection.
        String[] items = savedFolderPref.split(":");

        selectedPaths.clear();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && !items[i].isEmpty()) {
                selectedPaths.add(items[i]);
                names.append(getFileName(items[i]));
                names.append(",");
            }
        }
        selectedNames = names.toString();
        // Drops the trailing comma; for stored "/x/Camera:/y/Screenshots" the label becomes
        // "Camera,Screenshots".
        if (selectedNames.endsWith(",")) {
            selectedNames = selectedNames.substring(0, selectedNames.length() - 1);
        }
        folderText.setText(selectedNames);
    }

    /**
     * Returns the text after the last slash, e.g. "/sdcard/DCIM/Camera" gives "Camera"; a path
     * with no slash comes back unchanged and one ending in "/" gives an empty string.
     */
    public String getFileName(String path) {

        try {
            int index = path.lastIndexOf("/");
            if (index != -1) {
                return path.substring(index + 1);
            }
        } catch (Exception e) {
            if(LogSwitch.isLogOn)
            {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Finds the partition whose DiskPath equals usbPath and converts its Available text from bytes
     * to megabytes, e.g. "1073741824" gives 1024.0, then passes it through getFloatByTwoDecimal;
     * returns 0 when no partition matches.
     */
    public float getUsbAvailableMb(String usbPath) {
        for (int i = 0; i < accessDevice.m_UsbDeviceList.list.size(); i++) {
            for (int j = 0; j < accessDevice.m_UsbDeviceList.list.get(i).partitionList.size(); j++) {
                if (accessDevice.m_UsbDeviceList.list.get(i).partitionList.get(j).DiskPath.equals(usbPath)) {
                    float fb = Float.valueOf(accessDevice.m_UsbDeviceList.list.get(i).partitionList.get(j).Available) / 1024f / 1024f;

                    return PhoneBackupChoseUsbActivity.getFloatByTwoDecimal(fb);
                }
            }
        }
        return 0f;
    }

    /**
     * Splits "label=path" and returns the path; a missing "=" or a null input ends in the catch
     * and returns an empty string.
     */
    public String getPathPart(String str) {
        try {
            return str.split("=")[1];
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Returns the part before the first "="; a null input returns an empty string.
     */
    public String getLabelPart(String str) {
        try {
            return str.split("=")[0];
        } catch (Exception e) {

        }
        return "";
    }
    /**
     * 退出同步到USB选择分区页面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chooser closed without a result leaves the partition as it was.
        if (data == null) {
            return;
        }
        String res = data.getStringExtra("result");
        // The chooser may send back a newer USB list, which replaces the one from the router so
        // getUsbAvailableMb and updateUsbSelection see it.
        RouterUsbDeviceList usbList = (RouterUsbDeviceList) data.getSerializableExtra("router_data");
        if (usbList != null) {
            accessDevice.m_UsbDeviceList = usbList;
        }

        if (res != null && !res.isEmpty()) {
            // The result is stored for the current router before the request code is checked; only
            // FROM_USB_CHOSE then updates the label and usbPath.
            MyPreferenceManager.getInstance().setRouterBackupUsbPath(CPEManage.getInstance().getCurrentCPEDeivce().getOid(), res);
            switch (requestCode) {
                case FROM_USB_CHOSE: {
                    String usbLabel = getLabelPart(res);
                    if(usbLabel != null)
                    {
                        usbText.setText(usbLabel);
                    }
                    usbPath = getPathPart(res);
                    break;
                }
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.activity_router_phone_backup);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView=(TextView)findViewById(R.id.myTitle);
        titleView.setText(getResources().getString(R.string.router_backup_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Order matters here: the listener needs the handler, the manager needs the listener, and
        // initView reads the manager.
        handler = new UiHandler();
        rsyncListener = new MyPhoneBackupListener(handler);
        rsyncManager = PhoneBackupToRouterByRsyncManager.getInstance( RouterPhoneBackupActivity.this,rsyncListener);

        initView();
        // Runs after initView because it writes to folderText and logText.
        loadBackupState();

        // Created after initView, which binds directoryList.
        folderAdapter = new BackupLocalFolderAdapter( RouterPhoneBackupActivity.this, directoryList);
        directoryList.setAdapter(folderAdapter);

        // Stays up until the USB list answer arrives as GET_USB_LIST, or closes at once when there
        // is no access device.
        showDialog();
        // accessDevice is read only after the click listeners exist; those listeners use it when
        // clicked, not when set up.
        accessDevice = CPEBusinessAdapterAdapter.getCpeAccessDevice();
        if(accessDevice!=null)
        {
            accessDevice.listUsbDevices(usbListener);
        }
        else
        {
            hideDialog();
        }

    }

    /**
     * Must run loadSavedFolders first, since that sets deviceId, the key for the last backup time.
     */
    public void loadBackupState() {
        loadSavedFolders();
        String lastTime = MyPreferenceManager.getInstance().getRouterBackupLastTime(deviceId);
        if (lastTime.isEmpty()) {
            lastTime = getResources().getString(R.string.router_backup_last_time_no);
        }
        logText.setText(getResources().getString(R.string.router_backup_last_time) + lastTime);
    }

    /**
     * 保存上传时间
     */
    public void saveBackupTime()
    {
        // Time is formatted with two spaces between date and time, in the device's default time
        // zone, and stored under deviceId.
        SimpleDateFormat formatGmtTime = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String gmtTime = formatGmtTime.format(new Date(System.currentTimeMillis()));
        MyPreferenceManager.getInstance().setRouterBackupLastTime(deviceId, gmtTime);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press is handled here; key repeats go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (browsing) {
                confirmSelection();
            } else {
                exitActivity();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like back: close the folder picker if open, otherwise
        // close the screen.
        if (item.getItemId() == android.R.id.home) {
            if (browsing) {
                confirmSelection();
            } else {
                exitActivity();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        rsyncManager = PhoneBackupToRouterByRsyncManager.getInstance( RouterPhoneBackupActivity.this, rsyncListener);
        handler.post(downloadRefresher);
        // If the shared manager is still uploading from an earlier visit, the screen returns to
        // the running state; the percent starts at 0 until the next progress message.
        if(rsyncManager.isUploadindg()){
            showUploadingState();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        handler.removeCallbacks(downloadRefresher);
    }

    public void showUploadingState()
    {
        cancelButton.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.GONE);
        progressBar.setPercent(0);
        progressLayout.setVisibility(View.VISIBLE);
        resultImage.setVisibility(View.GONE);
        resultImage.setImageResource(R.drawable.router_backup_preparation);
        logText.setText( R.string.router_backup_info1);
    }

    /**
     * Swaps the main panel and the folder list; the upload button is hidden while picking.
     */
    public void setSelectMode(boolean isSelect)
    {
        if (isSelect)
        {
            scrollLayout.setVisibility(View.GONE);
            showInfoLayout.setVisibility(View.GONE);
            uploadButton.setVisibility(View.GONE);
            directoryList.setVisibility(View.VISIBLE);
        } else
        {
            scrollLayout.setVisibility(View.VISIBLE);
            showInfoLayout.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.VISIBLE);
            directoryList.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps a single TipDialog for the activity, created on first use and shown again only when it
     * is not already showing.
     */
    public void showDialog()
    {
        if(tipDialog != null)
        {
            if(!tipDialog.isShowing())
            {
                tipDialog.show();
            }
        }
        else
        {
            tipDialog = new TipDialog( RouterPhoneBackupActivity.this);
            tipDialog.show();

        }

    }

    /**
     * Turns upload callbacks from the manager into FROM_USB_CHOSE messages, so all views are
     * touched on the handler's thread.
     */
    public class MyPhoneBackupListener implements PhoneBackupToRouterByRsyncManager.PhoneBackupListener {

        public MyPhoneBackupListener(Handler handler)
        {
            this.uiHandler = handler;
        }

        public Handler uiHandler;
        @Override
        public void browse() {
            return;
        }

        @Override
        public void uploaddingFile(String desFilePath, int protress, boolean error, String toast) {
            if(uiHandler != null)
            {
                // Without an error the reported progress goes into arg1 unchanged, so the handler
                // reads negative values as the status codes it defines.
                if(!error)
                {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = FROM_USB_CHOSE;
                    msg.arg1 = protress;
                    msg.obj = desFilePath;
                    uiHandler.sendMessage(msg);
                }
                else
                {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = FROM_USB_CHOSE;
                    // An error always becomes status -4, with the toast text placed in msg.obj.
                    msg.arg1 = -4;
                    msg.obj = toast;
                    uiHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void downloadFile(String filePath, int protress, int wholeFileLength) {

        }

        @Override
        public void deletedFile(String filePath, int progress) {

        }
    }

}

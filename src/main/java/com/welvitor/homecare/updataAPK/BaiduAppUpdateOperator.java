/*
 * Operator whose dialog view follows the shared download state. getView binds the layout, sets the
 * starting state from whether the stored file is an APK with the expected version, fills text from
 * the manager's model and wires the buttons. download and the download button either install the
 * finished file or move the state to DOWNLOGING. The completion and failure callbacks store the
 * path and refresh. refreshDownloadState sets the button label, enabled flag and cancel
 * visibility, and broadcasts the same values.
 */
package com.welvitor.homecare.updataAPK;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Connectivity;

public class BaiduAppUpdateOperator extends AppUpdateOperator {

    public BaiduAppUpdateOperator(Context context, boolean forceUpdate) {
        super(context, forceUpdate);
    }

    public TextView messageView;
    public TextView titleView;
    public TextView versionView;
    public Button downloadButton;
    public Button cancelButton;
    public ImageView exitView;

    @Override
    public View getView() {
        super.getView();

        downloadButton = (Button) view.findViewById(R.id.download);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        messageView = (TextView) view.findViewById(R.id.message);
        titleView = (TextView) view.findViewById(R.id.title);
        versionView = (TextView) view.findViewById(R.id.version);
        netnoWifiTipView = (TextView) view.findViewById(R.id.netnoWifiTip);
        exitView= view.findViewById(R.id.exit);

        // The manager must hold a model here. If filePath points at an APK with the model's code,
        // the button offers install. Otherwise, a WILLDOWN or DOWNSUCC state has its file deleted
        // and drops to WILLDOWN, while DOWNLOGING and DOWNFAILT are kept. For example, DOWNSUCC
        // with an older APK is deleted and becomes WILLDOWN.
        if (isFileExist(filePath, AppUpdateManager.getInstance().getmUpMode().getCode())) {
            // setDown_state calls refreshDownloadState, which uses the buttons, so the
            // findViewById calls above must run first.
            setDown_state(DOWN_STATE.DOWNSUCC);
        } else {
            if (downloadState == DOWN_STATE.WILLDOWN || downloadState == DOWN_STATE.DOWNSUCC) {
                deletefile(filePath);
                setDown_state(DOWN_STATE.WILLDOWN);
            } else {
                setDown_state(downloadState);
            }
            filePath = null;
        }

        titleView.setText(AppUpdateManager.getInstance().getmUpMode().getTitle());
        messageView.setText(AppUpdateManager.getInstance().getmUpMode().getVersionlabel());
        versionView.setText(AppUpdateManager.getInstance().getmUpMode().getVersion());

        // The tip view is already bound above, so the tip appears when the connection is mobile
        // data.
        showMobileConnectTip(Connectivity.isConnectedMobile(context));
        cancelButton.setVisibility(downloadState==DOWN_STATE.DOWNLOGING?View.GONE:View.VISIBLE);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isExit lets notifications and the automatic install on completion
                // resume after an earlier clear.
                isExit = false;
                if (downloadState == DOWN_STATE.DOWNSUCC) {
                    installApk(filePath);
                } else {
                    if (downloadState != DOWN_STATE.DOWNLOGING) {
                        downloadState=DOWN_STATE.DOWNLOGING;
                    }
                }
                // Every click closes the dialog through the finish broadcast, whatever the state.
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return view;
    }

    /**
     * Writes the static state and immediately updates the views and the refresh broadcast.
     */
    public void setDown_state(DOWN_STATE down_state) {
        this.downloadState = down_state;
        refreshDownloadState();
    }

    public TextView netnoWifiTipView;

    public void showMobileConnectTip(boolean showFlag) {
        if (null!=netnoWifiTipView) {
            netnoWifiTipView.setVisibility(showFlag ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void downloadComplete(String filePath) {
        super.downloadComplete(filePath);
        // Kept in the static filePath so a later getView can verify the file and install it.
        this.filePath = filePath;
        // Installs automatically unless the user has exited through clear.
        if (!isExit) {
            installApk(filePath);
        }
        // These callbacks do not change downloadState themselves; the refresh uses whatever state
        // is current.
        refreshDownloadState();
    }

    @Override
    public void downloadFailed(String filePath) {
        super.downloadFailed(filePath);
        refreshDownloadState();
    }

    @Override
    public void downloadPercent(int percent, long size, long downloadedSize) {
        super.downloadPercent(percent, size, downloadedSize);
    }

    /**
     * The notification is cancelled and the system dialogs are closed before the state is acted
     * on.
     */
    @Override
    public void download() {
        UpdateNotification.cancel(context);
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // 关闭系统对话框
        context.sendBroadcast(closeDialog);
        if (downloadState == DOWN_STATE.DOWNSUCC) {
            installApk(filePath);
        } else {
            if (downloadState!=DOWN_STATE.DOWNLOGING) {
                setDown_state(DOWN_STATE.DOWNLOGING);
            }
        }
    }

    /**
     * isDownloading is false only in DOWNLOGING, so the button is disabled just while downloading.
     * The buttons must already be bound by getView.
     */
    private void refreshDownloadState() {
        if(isShowing()) {
            boolean isDownloading = true;
            int cancelVisible=View.VISIBLE;
            String stateString;
            switch (downloadState) {
                case DOWNLOGING:
                    stateString = context.getString(R.string.update_downloding);
                    isDownloading = false;
                    break;
                case DOWNSUCC:
                    stateString = context.getString(R.string.update_downsucc);
                    break;
                case DOWNFAILT:
                    stateString = context.getString(R.string.update_downfault);
                    break;
                default:
                    stateString = context.getString(R.string.update_download);
                    break;
            }
            downloadButton.setText(stateString);
            downloadButton.setEnabled(isDownloading);
            // Cancel is hidden during a download or for a forced update. For example, DOWNFAILT on
            // a non-forced update shows update_downfault, an enabled button and a visible cancel.
            if (downloadState==DOWN_STATE.DOWNLOGING || isForceUpdate()){
                cancelVisible=View.GONE;
            }
            cancelButton.setVisibility(cancelVisible);
            //send broadcast
            Intent refreshIntent=new Intent("upgrad.dialog.refresh");
            // cancelVisible is sent as the View visibility constant, so receivers can apply it
            // directly.
            refreshIntent.putExtra("state",stateString);
            refreshIntent.putExtra("enable",isDownloading);
            refreshIntent.putExtra("cancelVisible",cancelVisible);
            context.sendBroadcast(refreshIntent);

        }
    }
}

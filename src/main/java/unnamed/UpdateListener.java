/*
 * Handles the result of an update check for the More page. A new version brings an AlertDialog
 * titled with the version and showing the update log; both of its buttons go to one
 * UpdateDialogListener holding the same update info. Having no new version, and every other
 * status, each give a short toast instead.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.welvitor.homecare.R;
import com.welvitor.homecare.fragment.More;
import com.welvitor.homecare.utils.ToastUtil;

/**
 * The answer of "check for a new version" (the page turned Umeng's own popup off): a new version
 * is offered in a dialog whose buttons go to the page's dialog listener; otherwise a tip says why
 * there is none.
 */
public class UpdateListener implements com.umeng.update.UmengUpdateListener {
    private final More fragment;

    public UpdateListener(More fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUpdateReturned(int updateStatus, final UpdateResponse updateInfo) {
        // The reply can arrive after the page has gone. Without an activity, neither a dialog nor
        // a toast can be built, so nothing is shown.
        if (fragment.getActivity() == null) {
            return;
        }
        switch (updateStatus) {
            case UpdateStatus.Yes:
                // One listener serves both buttons. The positive button passes Update, which opens
                // the download, and cancel passes NotNow, which opens nothing.
                final UpdateDialogListener buttons = new UpdateDialogListener(fragment, updateInfo);
                new AlertDialog.Builder(fragment.getActivity())
                        .setTitle(updateInfo.version)
                        .setMessage(updateInfo.updateLog)
                        .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                buttons.onClick(UpdateStatus.Update);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                buttons.onClick(UpdateStatus.NotNow);
                            }
                        }).show();
                break;
            case UpdateStatus.No:
                ToastUtil.makeText(fragment.getActivity(), R.string.update_no_new_version, Toast.LENGTH_SHORT).show();
                break;
            // Every status other than Yes and No gets the network error tip, not only the two
            // named here.
            default:   // NoneWifi, Timeout
                ToastUtil.makeText(fragment.getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}

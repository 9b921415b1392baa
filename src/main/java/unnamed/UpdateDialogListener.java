/*
 * Acts on a dialog button's status code. Only the update status opens anything, and only when
 * there is a non-empty download path and the fragment is attached; the download path is then
 * opened with ACTION_VIEW.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.welvitor.homecare.fragment.More;

/** A button of the new-version dialog: "update" opens the new version's download; the others leave it. */
public class UpdateDialogListener implements UmengDialogButtonListener {
    private final More fragment;
    private final UpdateResponse updateInfo;

    /**
     * Without update info, onClick never opens anything, since it needs a non-null updateInfo.
     */
    public UpdateDialogListener(More fragment) {
        this(fragment, null);
    }

    UpdateDialogListener(More fragment, UpdateResponse updateInfo) {
        this.fragment = fragment;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClick(int status) {
        // A null activity means the fragment is detached. Its startActivity would then fail, so
        // the click is dropped.
        if (status == UpdateStatus.Update && updateInfo != null && !TextUtils.isEmpty(updateInfo.path)
                && fragment.getActivity() != null) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.path)));
        }
    }
}

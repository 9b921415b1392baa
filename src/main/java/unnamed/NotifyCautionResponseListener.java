/*
 * Handles the cloud's reply to marking a camera alarm read: on success the alarm's state becomes 0
 * and the row's unread badge is hidden, while on error both stay as they were.
 */
package unnamed;

import android.view.View;

import com.welvitor.homecare.entity.CameraCaution;
import com.welvitor.homecare.utils.volley.ResponseHandler;
import com.welvitor.homecare.view.CautionItemView;

import org.json.JSONObject;

/** The cloud marked the alarm read: the alarm and its row lose the unread mark. */
public class NotifyCautionResponseListener implements ResponseHandler.ResponseListener {
    private final CautionItemView item;
    private final CameraCaution caution;
    private final boolean inEditMode;

    public NotifyCautionResponseListener(CautionItemView item, CameraCaution caution, boolean inEditMode) {
        this.item = item;
        this.caution = caution;
        this.inEditMode = inEditMode;
    }

    @Override
    public void onSuccess(String url, JSONObject response) {
        caution.setState(0);
        item.unread.setVisibility(View.GONE);
    }

    /**
     * A failed request leaves the alarm unread and shows no message.
     */
    @Override
    public void onError(String url) {
    }
}

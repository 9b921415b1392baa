package unnamed;

import android.view.View;

import com.welvitor.homecare.utils.volley.ResponseHandler;
import com.welvitor.homecare.view.HelloVideoItemView;

import org.json.JSONObject;

/** The cloud marked the hello video read: its row loses the unread tag. */
public class MarkVideoReadResponseListener implements ResponseHandler.ResponseListener {
    private final HelloVideoItemView item;

    public MarkVideoReadResponseListener(HelloVideoItemView item) {
        this.item = item;
    }

    @Override
    public void onSuccess(String url, JSONObject response) {
        item.unread_tag.setVisibility(View.GONE);
    }

    @Override
    public void onError(String url) {
    }
}

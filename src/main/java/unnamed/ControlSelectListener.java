package unnamed;

import android.widget.Toast;

import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;
import com.welvitor.homecare.view.ZandraListItemView;
import com.welvitor.homecare.view.ZandraControlView;

import org.json.JSONObject;

/**
 * A segment of the host row's mode control was picked (0 out, 1 mute/cancel, 2 at home): asks the
 * cloud to set the host's defence to it; the control shows the new mode once the cloud accepts.
 */
public class ControlSelectListener implements ZandraControlView.ControlListener {
    private final ZandraListItemView item;
    private final SecHost host;

    public ControlSelectListener(ZandraListItemView item, SecHost host) {
        this.item = item;
        this.host = host;
    }

    @Override
    public void onSelected(final int state) {
        HomecareRequest.setDefence(host.getOid(), host.getOdm(), state,
                new ResponseHandler("/api/sechost/set-sechost-defence", item.getContext(), new ResponseHandler.ResponseListener() {
                    @Override
                    public void onSuccess(String url, JSONObject response) {
                        host.setDefencestatus(state);
                        item.controlView.setSelected(state);
                    }

                    @Override
                    public void onError(String url) {
                        item.controlView.setSelected(host.getDefencestatus());
                        ToastUtil.makeText(item.getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}

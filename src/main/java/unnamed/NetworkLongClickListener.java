/*
 * Copies the pressed row's key, a colon and newline, then the response GlobalLog.networkResponse
 * holds under that key; the keys list must line up with the rows by position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.welvitor.homecare.activity.DiagnoseActivity;
import com.welvitor.homecare.entity.GlobalLog;

import java.util.List;

/** Long click on a network row copies the response logged under that row's key. */
public class NetworkLongClickListener implements AdapterView.OnItemLongClickListener {
    public final DiagnoseActivity activity;
    public final List<String> keys;

    public NetworkLongClickListener(DiagnoseActivity activity, List<String> keys) {
        this.activity = activity;
        this.keys = keys;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // For key "k" logged with "v", the copied text is "k:\nv".
        DiagnoseActivity.copyText(activity, keys.get(position) + ":\n" + GlobalLog.networkResponse.get(keys.get(position)));
        return true;
    }
}

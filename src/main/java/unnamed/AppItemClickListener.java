/*
 * Rebuilds the app status rows on any item click, whichever row was tapped. The activity's status
 * is refreshed first, then every entry of GlobalLog.appStatus becomes one "key:\nvalue" row.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.welvitor.homecare.activity.DiagnoseActivity;
import com.welvitor.homecare.entity.GlobalLog;

import java.util.Map;

/** A click on the app status list reads the connection state again and redraws the rows. */
public class AppItemClickListener implements AdapterView.OnItemClickListener {
    public final DiagnoseActivity activity;

    public AppItemClickListener(DiagnoseActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The refresh runs before the adapter is cleared, so the rows are built from the updated
        // map.
        DiagnoseActivity.refreshAppStatus(activity);
        ArrayAdapter<String> adapter = DiagnoseActivity.getAppAdapter(activity);
        // Auto-notify is off so that clear and each add do not redraw one at a time;
        // notifyDataSetChanged redraws once at the end and turns auto-notify back on.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        // The row order is the map's own iteration order.
        for (Map.Entry<String, String> status : GlobalLog.appStatus.entrySet()) {
            adapter.add(status.getKey() + ":\n" + status.getValue());
        }
        adapter.notifyDataSetChanged();
    }
}

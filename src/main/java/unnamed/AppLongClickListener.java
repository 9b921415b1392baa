/*
 * A long click copies the string at the row's position in the list given at construction.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.welvitor.homecare.activity.DiagnoseActivity;

import java.util.List;

/** Long click on an app status row copies that row's text. */
public class AppLongClickListener implements AdapterView.OnItemLongClickListener {
    public final DiagnoseActivity activity;
    public final List<String> logs;

    public AppLongClickListener(DiagnoseActivity activity, List<String> logs) {
        this.activity = activity;
        this.logs = logs;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes logs directly, so logs must hold one entry per row, in row order.
        DiagnoseActivity.copyText(activity, logs.get(position));
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}

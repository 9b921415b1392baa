/*
 * Copies the long-pressed row's text through DiagnoseActivity.copyText, reading it from
 * GlobalLog.vlcStatus by position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.welvitor.homecare.activity.DiagnoseActivity;
import com.welvitor.homecare.entity.GlobalLog;

/** Long click on a player status row copies it. */
public class VlcLongClickListener implements AdapterView.OnItemLongClickListener {
    public final DiagnoseActivity activity;

    public VlcLongClickListener(DiagnoseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes GlobalLog.vlcStatus directly, so the list must match the rows the
        // adapter shows. Returning true consumes the press, so no item click follows it.
        DiagnoseActivity.copyText(activity, GlobalLog.vlcStatus.get(position));
        return true;
    }
}

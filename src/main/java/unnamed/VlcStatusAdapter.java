/*
 * An ArrayAdapter over the list it is given, so rows added to that list show once
 * notifyDataSetChanged is called.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.welvitor.homecare.activity.DiagnoseActivity;

import java.util.List;

/** DiagnoseActivity's player status rows, straight from GlobalLog.vlcStatus. */
public class VlcStatusAdapter extends ArrayAdapter<String> {
    public final DiagnoseActivity activity;

    public VlcStatusAdapter(DiagnoseActivity activity, Context context, int resource, List<String> rows) {
        // resource is the row layout, which ArrayAdapter's default row view expects to be a
        // TextView.
        super(context, resource, rows);
        this.activity = activity;
    }
}

package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.welvitor.homecare.activity.DiagnoseActivity;

import java.util.List;

/** DiagnoseActivity's app status rows ("key:\nvalue"); copyTexts holds what a long click copies. */
public class AppStatusAdapter extends ArrayAdapter<String> {
    public final DiagnoseActivity activity;
    public final List<String> copyTexts;

    public AppStatusAdapter(DiagnoseActivity activity, Context context, int resource, List<String> rows, List<String> copyTexts) {
        super(context, resource, rows);
        this.activity = activity;
        this.copyTexts = copyTexts;
    }
}

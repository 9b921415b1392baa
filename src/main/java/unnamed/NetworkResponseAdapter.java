package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.welvitor.homecare.activity.DiagnoseActivity;

import java.util.List;

/** DiagnoseActivity's network response rows ("key:\nvalue"); copyTexts holds the response keys, row by row. */
public class NetworkResponseAdapter extends ArrayAdapter<String> {
    public final DiagnoseActivity activity;
    public final List<String> copyTexts;

    public NetworkResponseAdapter(DiagnoseActivity activity, Context context, int resource, List<String> rows, List<String> copyTexts) {
        super(context, resource, rows);
        this.activity = activity;
        this.copyTexts = copyTexts;
    }
}

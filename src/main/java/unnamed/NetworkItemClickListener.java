package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.welvitor.homecare.activity.DiagnoseActivity;

/** A click on the network list redraws it from the log it shows. */
public class NetworkItemClickListener implements AdapterView.OnItemClickListener {
    public final DiagnoseActivity activity;

    public NetworkItemClickListener(DiagnoseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DiagnoseActivity.getNetworkAdapter(activity).notifyDataSetChanged();
    }
}

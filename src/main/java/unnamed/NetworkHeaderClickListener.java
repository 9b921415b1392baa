/*
 * Toggles the activity's network list between visible and gone on each header click; GONE, unlike
 * INVISIBLE, also frees the list's space.
 */
package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.DiagnoseActivity;

/** The network section header shows or hides its list. */
public class NetworkHeaderClickListener implements View.OnClickListener {
    public final DiagnoseActivity activity;

    public NetworkHeaderClickListener(DiagnoseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View list = DiagnoseActivity.getNetworkList(activity);
        list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}

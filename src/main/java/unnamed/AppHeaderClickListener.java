/*
 * The header is a plain toggle over the activity's app list.
 */
package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.DiagnoseActivity;

/** The app section header shows or hides its list. */
public class AppHeaderClickListener implements View.OnClickListener {
    public final DiagnoseActivity activity;

    public AppHeaderClickListener(DiagnoseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View list = DiagnoseActivity.getAppList(activity);
        // Any state other than VISIBLE counts as hidden, so an INVISIBLE list is shown on the next
        // click.
        list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}

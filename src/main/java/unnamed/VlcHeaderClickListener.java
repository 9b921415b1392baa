/*
 * Each click flips the vlc layout between VISIBLE and GONE; unlike INVISIBLE, GONE also frees the
 * space the layout took.
 */
package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.DiagnoseActivity;

/** The vlc section header shows or hides its list. */
public class VlcHeaderClickListener implements View.OnClickListener {
    public final DiagnoseActivity activity;

    public VlcHeaderClickListener(DiagnoseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View list = DiagnoseActivity.getVlcLayout(activity);
        // A layout that starts INVISIBLE counts as not visible, so the first click makes it
        // VISIBLE.
        list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}

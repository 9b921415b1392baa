/*
 * Starts DiagnoseActivity from the More fragment on each click. It uses startActivity with no
 * request code, so More gets nothing back when that screen closes.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.welvitor.homecare.activity.DiagnoseActivity;
import com.welvitor.homecare.fragment.More;

/** "Diagnose" on the old settings page opens the network diagnosis. */
public class DiagnoseClickListener implements View.OnClickListener {
    private final More fragment;

    public DiagnoseClickListener(More fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), DiagnoseActivity.class));
    }
}

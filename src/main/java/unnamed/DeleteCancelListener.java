/*
 * Hides the activity's indeterminate progress when the unbind dialog is cancelled. The fragment's
 * activity is cast to AppCompatActivity, so the fragment must be attached to one.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.welvitor.homecare.fragment.SecHostSensorFragment;

/** Unbinding is cancelled: the progress shown for the question goes away. */
public class DeleteCancelListener implements DialogInterface.OnClickListener {
    public final SecHostSensorFragment fragment;

    public DeleteCancelListener(SecHostSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((AppCompatActivity) fragment.getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }
}

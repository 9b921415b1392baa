/*
 * Forwards every click on the bound view to the target activity, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.AddSensor;

/** ButterKnife's click binding: calls AddSensor.snClear(). */
public class SnClearClickListener implements View.OnClickListener {
    public final AddSensor target;

    public SnClearClickListener(AddSensor target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.snClear();
    }
}

/*
 * Forwards any click on the bound view to the target AddSensor's pinClear, holding no state beyond
 * that target.
 */
package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.AddSensor;

/** ButterKnife's click binding: calls AddSensor.pinClear(). */
public class PinClearClickListener implements View.OnClickListener {
    public final AddSensor target;

    public PinClearClickListener(AddSensor target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.pinClear();
    }
}

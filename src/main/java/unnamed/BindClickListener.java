/*
 * A click runs the activity's bind action.
 */
package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.AddSensor;

/** ButterKnife's click binding: calls AddSensor.bind(). */
public class BindClickListener implements View.OnClickListener {
    public final AddSensor target;

    public BindClickListener(AddSensor target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.bind();
    }
}

package unnamed;

import android.view.View;

import com.welvitor.homecare.entity.CameraCaution;
import com.welvitor.homecare.view.CautionItemView;

/** The alarm row's check box marks the alarm for deletion (or unmarks it). */
public class CautionCheckClickListener implements View.OnClickListener {
    private final CautionItemView item;
    private final CameraCaution caution;

    public CautionCheckClickListener(CautionItemView item, CameraCaution caution) {
        this.item = item;
        this.caution = caution;
    }

    @Override
    public void onClick(View v) {
        caution.setToDelete(item.cb.isChecked());
    }
}

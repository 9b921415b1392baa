/*
 * Reuses CautionImage1ClickListener's click handling for the alarm's second snapshot by passing 1
 * as the extra constructor argument.
 */
package unnamed;

import com.welvitor.homecare.entity.CameraCaution;
import com.welvitor.homecare.view.CautionItemView;

/** The same for the alarm's second snapshot. */
public class CautionImage2ClickListener extends CautionImage1ClickListener {
    public CautionImage2ClickListener(CautionItemView item, CameraCaution caution, boolean inEditMode) {
        super(item, caution, inEditMode, 1);
    }
}

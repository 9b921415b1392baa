package unnamed;

import android.os.Bundle;
import android.view.View;

import com.welvitor.homecare.entity.CameraCaution;
import com.welvitor.homecare.utils.MessageCenterController;
import com.welvitor.homecare.view.CautionItemView;

import java.util.Date;

/**
 * A tap on an alarm's first snapshot: in edit mode it ticks the alarm for deletion; otherwise the
 * alarm is marked read (when unread) and the snapshot opens in the image viewer.
 */
public class CautionImage1ClickListener implements View.OnClickListener {
    final CautionItemView item;
    final CameraCaution caution;
    final boolean inEditMode;
    final int index;

    public CautionImage1ClickListener(CautionItemView item, CameraCaution caution, boolean inEditMode) {
        this(item, caution, inEditMode, 0);
    }

    CautionImage1ClickListener(CautionItemView item, CameraCaution caution, boolean inEditMode, int index) {
        this.item = item;
        this.caution = caution;
        this.inEditMode = inEditMode;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (inEditMode) {
            item.cb.performClick();
            return;
        }
        if (caution.getState() == 1) {
            CautionItemView.notifyCaution(item, caution, inEditMode);
        }
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", caution.getImageurls().get(index));
        bundle.putString("emid", caution.getCcid());
        bundle.putString("title", CautionItemView.sf.format(new Date(caution.getTs())));
        item.getContext().startActivity(MessageCenterController.getImageViewerIntent(item.getContext(), bundle));
    }
}

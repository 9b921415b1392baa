package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.CloudBuyTipsActivity;

/** Click on the cloud purchase tip page: calls CloudBuyTipsActivity.seeWhatIs(). */
public class SeeWhatIsClickListener implements View.OnClickListener {
    private final CloudBuyTipsActivity target;

    public SeeWhatIsClickListener(CloudBuyTipsActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.seeWhatIs();
    }
}

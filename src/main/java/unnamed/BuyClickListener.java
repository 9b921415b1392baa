package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.CloudBuyTipsActivity;

/** Click on the cloud purchase tip page: calls CloudBuyTipsActivity.buy(). */
public class BuyClickListener implements View.OnClickListener {
    private final CloudBuyTipsActivity target;

    public BuyClickListener(CloudBuyTipsActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.buy();
    }
}

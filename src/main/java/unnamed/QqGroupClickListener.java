package unnamed;

import android.view.View;
import android.widget.Toast;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AboutActivity;

/** About page, QQ group row: opens the group's join page in QQ by the group key. */
public class QqGroupClickListener implements View.OnClickListener {
    private final AboutActivity activity;

    public QqGroupClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.joinQQGroup(activity.getString(R.string.about_qq_group_key))) {
            Toast.makeText(activity, R.string.about_qq_not_installed, Toast.LENGTH_SHORT).show();
        }
    }
}

package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welvitor.homecare.utils.MessageCenterController;

/** "Look" on a push alarm: opens the screen the message center routes the push's bundle to, then closes. */
public class LookDefaultListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public LookDefaultListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = MessageCenterController.getJumpIntentForSplashActivity(activity, activity.getIntent().getBundleExtra("param"));
        if (intent != null) {
            activity.startActivity(intent);
        }
        dialog.dismiss();
        activity.finish();
    }
}

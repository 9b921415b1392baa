package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welvitor.homecare.activity.FAQActivity;

/** "Look" on a push that carries a web page: the page opens, the dialog screen closes. */
public class LookMessageListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final String url;

    public LookMessageListener(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, FAQActivity.class).putExtra("url", url));
        dialog.dismiss();
        activity.finish();
    }
}

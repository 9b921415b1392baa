package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/** Cancel on a push dialog: the dialog and its screen close. */
public class CancelReturnDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;

    public CancelReturnDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}

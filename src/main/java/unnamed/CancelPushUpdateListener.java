package unnamed;

import android.app.Activity;

/** The camera update offered by a push is declined: the dialog and its screen close. */
public class CancelPushUpdateListener extends CancelReturnDialogListener {
    public CancelPushUpdateListener(Activity activity) {
        super(activity);
    }
}

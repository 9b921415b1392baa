package unnamed;

import android.app.Activity;

/** OK on a plain push message (it was read): the dialog and its screen close. */
public class ConfirmMessageListener extends CancelReturnDialogListener {
    public ConfirmMessageListener(Activity activity) {
        super(activity);
    }
}

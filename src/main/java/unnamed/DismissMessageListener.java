package unnamed;

import android.app.Activity;

/** Cancel on a plain push message: the dialog and its screen close. */
public class DismissMessageListener extends CancelReturnDialogListener {
    public DismissMessageListener(Activity activity) {
        super(activity);
    }
}

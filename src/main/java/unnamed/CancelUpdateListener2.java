package unnamed;

import android.app.Activity;

/** The camera update offered by a push is declined: the dialog and its screen close. */
public class CancelUpdateListener2 extends CancelReturnDialogListener {
    public CancelUpdateListener2(Activity activity) {
        super(activity);
    }
}

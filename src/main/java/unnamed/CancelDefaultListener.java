package unnamed;

import android.app.Activity;

/** Cancel on a push alarm dialog: the dialog and its screen close. */
public class CancelDefaultListener extends CancelReturnDialogListener {
    public CancelDefaultListener(Activity activity) {
        super(activity);
    }
}

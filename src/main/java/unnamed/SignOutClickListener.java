/*
 * Builds a confirmation dialog on each click. Only the positive button sends the sign-out request,
 * passing the path, the fragment's current activity and the fragment itself to a ResponseHandler.
 * The cancel button has a null listener, so it only closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.welvitor.homecare.R;
import com.welvitor.homecare.fragment.Home;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;

/** "Sign out" asks for confirmation, then signs out at the cloud; Home's reply handler clears the session and goes to login. */
public class SignOutClickListener implements View.OnClickListener {
    /**
     * The activity is read from this fragment each time it is needed and is never cached, so it is
     * whatever activity is attached at that moment.
     */
    private final Home fragment;

    public SignOutClickListener(Home fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(fragment.getActivity())
                .setMessage(R.string.zhc_camera_quit_ensure)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is read again here, when the user confirms, rather than at
                        // the first click.
                        HomecareRequest.signOut(new ResponseHandler("/api/signout", fragment.getActivity(), fragment));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}

/*
 * Opens ResetPassword for a result; Home receives the outcome under REQ_RESET_PWD.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.welvitor.homecare.activity.ResetPassword;
import com.welvitor.homecare.fragment.Home;

/** "Change password" on the old account page opens the change-password screen. */
public class ChangePwdClickListener implements View.OnClickListener {
    private final Home fragment;

    public ChangePwdClickListener(Home fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The call starts from the fragment, not the activity, so the result comes back to Home's
        // own onActivityResult.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ResetPassword.class), Home.REQ_RESET_PWD);
    }
}

package unnamed;

import android.content.Intent;
import android.view.View;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.welvitor.homecare.fragment.Home;

/** "Change lock pattern": asks for a new pattern; Home saves it when it comes back (REQ_CREATE_PATTERN). */
public class ChangeLockPatternClickListener implements View.OnClickListener {
    private final Home fragment;

    public ChangeLockPatternClickListener(Home fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, fragment.getActivity(), LockPatternActivity.class);
        fragment.startActivityForResult(intent, Home.REQ_CREATE_PATTERN);
    }
}

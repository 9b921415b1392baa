package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.fragment.Home;

/**
 * The "use lock pattern" switch: stores the choice and shows the change-pattern row while it is on;
 * switching it on without a stored pattern asks for one first.
 */
public class LockPatternCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final Home fragment;

    public LockPatternCheckedListener(Home fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MyPreferenceManager.getInstance().setUseLockPattern(isChecked);
        if (fragment.changeLockPatternLayout != null) {
            fragment.changeLockPatternLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
        if (isChecked && TextUtils.isEmpty(MyPreferenceManager.getInstance().getLockPattern())) {
            Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, fragment.getActivity(), LockPatternActivity.class);
            fragment.startActivityForResult(intent, Home.REQ_CREATE_PATTERN);
        }
    }
}

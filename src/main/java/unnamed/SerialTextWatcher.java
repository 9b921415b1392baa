package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.welvitor.homecare.activity.AddSensor;

/** Typing in AddSensor's serial field shows its clear button while it has text and hides its error. */
public class SerialTextWatcher implements TextWatcher {
    public final AddSensor activity;

    public SerialTextWatcher(AddSensor activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.sn_btn_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        activity.sn_error_layout.setVisibility(View.GONE);
    }
}

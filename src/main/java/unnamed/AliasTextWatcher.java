package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.welvitor.homecare.activity.AddSensor;

/** Typing in AddSensor's alias field shows its clear button while it has text and hides its error. */
public class AliasTextWatcher implements TextWatcher {
    public final AddSensor activity;

    public AliasTextWatcher(AddSensor activity) {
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
        activity.pin_btn_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        activity.pin_error_layout.setVisibility(View.GONE);
    }
}

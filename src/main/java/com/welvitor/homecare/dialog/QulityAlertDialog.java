/*
 * Offers up to three quality options as radio rows in a bottom-aligned dialog. The chosen index is
 * reported through QulityListener.onSelect, and the dialog closes after a choice. The constructor
 * builds the dialog, fills and shows one row per option, and hides rows beyond the number of
 * options. selectedIndex tracks the choice and is updated both by the radio group's change
 * listener and by row taps, with toRadioId turning it into a button id.
 */
package com.welvitor.homecare.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.view.XRadioGroup;

public class QulityAlertDialog implements View.OnClickListener {

    public AlignBottomDialog alignDialog;
    public XRadioGroup radioGroup;
    public final QulityListener listener;
    public final String[] options;
    public int selectedIndex;

    public QulityAlertDialog(Context context, int selectedIndex, String[] options, QulityListener listener) {
        // The field is still null at this point in a constructor, so a new dialog is always
        // created.
        if (alignDialog == null) {
            alignDialog = new AlignBottomDialog(context, R.layout.layout_quality_dialog);
        }
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        this.options = options;
        initViews();
    }

    private void initViews() {
        // options must hold at least one entry, since options[0] is read unconditionally. Without
        // a content view nothing is wired, and radioGroup stays null.
        if (alignDialog.getContentView() != null) {
            ((TextView) alignDialog.getContentView().findViewById(R.id.radioText)).setText(options[0]);
            TextView et_Dric = (TextView) alignDialog.getContentView().findViewById(R.id.radioText2);
            if (options.length > 1) {
                et_Dric.setText(options[1]);
            }
            TextView et_ip = (TextView) alignDialog.getContentView().findViewById(R.id.radioText3);
            if (options.length > 2) {
                et_ip.setText(options[2]);
            }
            radioGroup = (XRadioGroup) alignDialog.getContentView().findViewById(R.id.who_group);
            alignDialog.getContentView().findViewById(R.id.qualityRelativeLayout).setOnClickListener(this);

            if (options.length > 1) {
                alignDialog.getContentView().findViewById(R.id.qualityRelativeLayout2).setVisibility(View.VISIBLE);
                alignDialog.getContentView().findViewById(R.id.qualityRelativeLayout2).setOnClickListener(this);
            } else {
                alignDialog.getContentView().findViewById(R.id.qualityRelativeLayout2).setVisibility(View.GONE);
            }

            if (options.length > 2) {
                alignDialog.getContentView().findViewById(R.id.qualityRelativeLayout3).setVisibility(View.VISIBLE);
                alignDialog.getContentView().findViewById(R.id.qualityRelativeLayout3).setOnClickListener(this);
            } else {
                alignDialog.getContentView().findViewById(R.id.qualityRelativeLayout3).setVisibility(View.GONE);
            }

            // The initial check comes before the listener is attached, so it does not report a
            // selection. An index of 2 or more, or a negative one, checks the third button.
            radioGroup.check(toRadioId(selectedIndex));
            radioGroup.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(XRadioGroup radioGroup, int radioId) {
                    // Any change of checked button sets the index, reports it and closes the
                    // dialog.
                    if (radioId == R.id.radioButton) {
                        selectedIndex = 0;
                    } else if (radioId == R.id.radioButton2) {
                        selectedIndex = 1;
                    } else if (radioId == R.id.radioButton3) {
                        selectedIndex = 2;
                    }
                    if (listener != null) {
                        listener.onSelect(selectedIndex);
                    }
                    alignDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // A row tap checks the matching radio button. The group's change listener then reports the
        // choice; a tap on the row already checked is reported here.
        int previousId = toRadioId(selectedIndex);
        if (view.getId() == R.id.qualityRelativeLayout) {
            selectedIndex = 0;
            radioGroup.check(R.id.radioButton);
        } else if (view.getId() == R.id.qualityRelativeLayout2) {
            selectedIndex = 1;
            radioGroup.check(R.id.radioButton2);
        } else if (view.getId() == R.id.qualityRelativeLayout3) {
            selectedIndex = 2;
            radioGroup.check(R.id.radioButton3);
        }
        // Example: with selectedIndex 1, tapping the second row keeps radioButton2 as the id, so
        // the choice is reported here. Tapping the first row changes the id, so reporting is left
        // to the change listener.
        if (toRadioId(selectedIndex) == previousId) {
            if (listener != null) {
                listener.onSelect(selectedIndex);
            }
            alignDialog.dismiss();
        }
    }

    public interface QulityListener {

        void onSelect(int index);
    }

    public void show() {
        if (alignDialog != null) {
            alignDialog.show();
        }
    }

    /**
     * Maps 0 and 1 to the first two buttons and every other value to the third.
     */
    private int toRadioId(int index) {
        switch (index) {
            case 0:
                return R.id.radioButton;

            case 1:
                return R.id.radioButton2;

            default:
                return R.id.radioButton3;
        }
    }
}

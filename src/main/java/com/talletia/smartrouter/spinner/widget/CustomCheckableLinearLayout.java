/*
 * A LinearLayout that implements Checkable, so a list in choice mode can check the whole row. The
 * flag is stored here and pushed down to the Checkable views inside.
 */
package com.talletia.smartrouter.spinner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/** A row that acts as one radio choice: its checked state is passed to the Checkable children (e.g. a RadioButton). */
public class CustomCheckableLinearLayout extends LinearLayout implements Checkable {
    private boolean checked;

    public CustomCheckableLinearLayout(Context context) {
        super(context);
    }

    public CustomCheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Calls the static overload below, which walks this layout's children.
        setChecked(this, checked);
        refreshDrawableState();
    }

    private static void setChecked(ViewGroup group, boolean checked) {
        // A Checkable child gets the state and is not searched further. Other ViewGroups are
        // searched recursively, so a RadioButton inside nested layouts is still reached.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setChecked((ViewGroup) child, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Toggle goes through setChecked, so the children follow the new state too.
        setChecked(!checked);
    }
}

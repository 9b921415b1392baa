/*
 * Shows a help title and a styled description in a dialog that is fully built in the constructor
 * and closes on an outside tap. show() skips a dialog that is already showing, so repeated calls
 * do not reshow it.
 */
package com.welvitor.homecare.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitor.homecare.R;

public class HelpDialog {

    public Dialog dialog;
    public final Context context;
    public final Spanned description;
    public final String title;

    public HelpDialog(final Context context, String title, Spanned description) {
        this.context = context;
        this.title = title;
        this.description = description;
        buildDialog();
    }

    private void buildDialog(){
        this.dialog = new Dialog(this.context, R.style.accessdevice_dialog);
        View contentView = View.inflate(this.context, R.layout.dialog_help, null);
        this.dialog.setContentView(contentView);
        this.dialog.setCanceledOnTouchOutside(true);

        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Width is the screen width less 80 px, so 1080 px gives 1000 px. The params object
        // present after setContentView is changed in place.
        layoutParams.width = this.context.getResources().getDisplayMetrics().widthPixels - 80;
        TextView titleView = (TextView) contentView.findViewById(R.id.help_title);
        titleView.setText(title);
        TextView descView = (TextView) contentView.findViewById(R.id.help_desc);
        descView.setText(description);
    }

    public void show(){
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}

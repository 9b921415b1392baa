/*
 * Builds a message dialog with a confirm and a cancel button and keeps it ready for show(). The
 * constructor creates the AlertDialog, sizes its window and inflates the content view, and show()
 * then attaches that view. Confirm runs the optional DoListener and closes the dialog, cancel only
 * closes it, and outside taps are ignored.
 */
package com.welvitor.homecare.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvitor.homecare.R;

public class AlertCenterDialog {

    public AlertDialog alertDialog;
    public View contentView;
    public DoListener doListener;
    public final String message;
    public final Context context;

    public AlertCenterDialog(Context context, String message)
    {
        this.context = context;
        this.message = message;
        buildViews();
    }

    private void buildViews()
    {
        this.alertDialog = new AlertDialog.Builder(this.context, R.style.Dialog).create();
        Window window = this.alertDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is six sevenths of the screen width in pixels. Multiplying before dividing keeps
        // integer precision: a 1080 px screen gives 6480 / 7 = 925 px.
        params.width = (6 * this.context.getResources().getDisplayMetrics().widthPixels / 7);
        params.dimAmount = 0.3F;
        window.setAttributes(params);
        this.alertDialog.setCanceledOnTouchOutside(false);
        this.contentView = View.inflate(this.context, R.layout.dialog_alert_in_center, null);
        TextView titleText = (TextView) this.contentView.findViewById(R.id.title);
        TextView contentText = (TextView) this.contentView.findViewById(R.id.content);
        TextView doSomethingText = (TextView) this.contentView.findViewById(R.id.do_something);
        TextView cancelText = (TextView) this.contentView.findViewById(R.id.cancel);
        // The title is cleared, so only the message text appears.
        titleText.setText("");
        contentText.setText(this.message);
        cancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertCenterDialog.this.alertDialog.dismiss();
            }
        });
        doSomethingText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The listener is read at click time, so setDoListener may be called any time
                // before the tap. With none set, the button just closes the dialog.
                if (AlertCenterDialog.this.doListener != null)
                    AlertCenterDialog.this.doListener.doSomething();
                AlertCenterDialog.this.alertDialog.dismiss();
            }
        });
    }

    public void dismiss()
    {
        // The guard lets dismiss() be called when the dialog is already closed.
        if ((this.alertDialog != null) && (this.alertDialog.isShowing()))
            this.alertDialog.dismiss();
    }

    public void setDoListener(DoListener doListener)
    {
        this.doListener = doListener;
    }

    public void show()
    {
        if (this.alertDialog != null)
        {
            this.alertDialog.show();
            this.alertDialog.setContentView(this.contentView);
            this.alertDialog.getWindow().clearFlags(131080);
            this.alertDialog.getWindow().setSoftInputMode(18);
        }
    }

    public static abstract interface DoListener
    {
        public abstract void doSomething();
    }
}

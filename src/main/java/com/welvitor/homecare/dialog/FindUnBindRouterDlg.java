/*
 * Tells the user an unbound router was found, shows its model name and offers to start binding.
 * One instance is shared through the static dlg field. getInstance reuses it, and dismiss() closes
 * the dialog, posts a DialogDismissEvent on the default EventBus and clears dlg, so the next
 * getInstance builds a fresh one. The bind button opens BindRouterActivity with isAutoSearch set
 * to true before dismissing, and cancel only dismisses. Outside touches do not cancel the dialog,
 * and the back key is consumed.
 */
package com.welvitor.homecare.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BindRouterActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.dialogManager.DialogDismissEvent;

import de.greenrobot.event.EventBus;

import lib.zte.router.business.CPEDevice;

public class FindUnBindRouterDlg {

    public Dialog dialog;
    public final Button cancelButton;
    public Context context;
    public final CPEDevice device;
    public final Button toBindButton;
    public final TextView routerModelText;
    /**
     * Holds the shared instance, with its Context and device, until dismiss() clears it.
     */
    public static FindUnBindRouterDlg dlg = null;


    public FindUnBindRouterDlg(final Context context, final CPEDevice device)
    {
        this.context = context;
        this.device = device;
        this.dialog = new Dialog(this.context, R.style.accessdevice_dialog);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.dlg_finded_unbind_router, null);
        // Width -1 fills the parent and height -2 wraps content. The layout must be added here
        // before the findViewById calls below can find its views.
        this.dialog.addContentView(layout, new ViewGroup.LayoutParams(-1, -2));
        toBindButton = ((Button) this.dialog.findViewById(R.id.to_bind));
        routerModelText = ((TextView) this.dialog.findViewById(R.id.router_model));
        cancelButton = ((Button) this.dialog.findViewById(R.id.cancel_bind));
        this.toBindButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(context, BindRouterActivity.class);
                intent.putExtra("isAutoSearch", true);
                context.startActivity(intent);
                // Dismissing after starting the activity also resets the shared instance and posts
                // the dismiss event.
                FindUnBindRouterDlg.this.dismiss();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                FindUnBindRouterDlg.this.dismiss();
            }
        });
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
            {
                // Consumes the back key only on non-repeated events; repeats and all other keys keep
                // default handling.
                return (keyCode == KeyEvent.KEYCODE_BACK) && (0 == event.getRepeatCount());
            }
        });
        routerModelText.setText(device.getModelName());
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The arguments are used only when no usable instance exists. An existing dialog keeps its
     * original context and device unless its activity is finishing.
     */
    public static FindUnBindRouterDlg getInstance(Context context, CPEDevice device){
        if (dlg == null || (dlg.context instanceof Activity && ((Activity) dlg.context).isFinishing())){
            dlg = new FindUnBindRouterDlg(context,device);
        }
        return dlg;
    }

    public void dismiss()
    {
        if (this.dialog != null)
        {
            this.dialog.dismiss();
            // The event is posted on each call while the dialog field is set, whether or not the
            // dialog was showing.
            EventBus.getDefault().post(new DialogDismissEvent());
            dlg = null;
        }
    }

    public void show()
    {
        // Any exception from showing is swallowed, and its stack trace is printed only when
        // LogSwitch.isLogOn is true.
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e){
            if (LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }
}

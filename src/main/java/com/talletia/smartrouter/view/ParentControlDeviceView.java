/*
 * Builds one device card for a parental-control list. getView inflates the card layout and fills
 * in the device name and logo. It then appends one ParentControlRuleView row for each rule in the
 * device's data. Before each row is built, the device name is copied into its rule, so that rule's
 * edit tap can forward it. A tap on the add-rule area opens ParentControlSettingActivity for a new
 * rule on this device.
 */
package com.talletia.smartrouter.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.smartrouter.activity.ParentControl.NewParentControlActivity;
import com.talletia.smartrouter.activity.ParentControl.ParentControlSettingActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Utils;

import lib.zte.router.util.ParentControlDeviceData;
import lib.zte.router.util.ParentControlRuleData;

public class ParentControlDeviceView {
    public final Context context;
    public final ParentControlDeviceData deviceData;
    public LinearLayout rulesLayout;
    public TextView deviceNameText;
    public ImageView deviceLogo;
    public RelativeLayout addRuleLayout;

    public ParentControlDeviceView(Context ctx, ParentControlDeviceData data) {
        this.context = ctx;
        this.deviceData = data;
    }

    public View getView() {
        // Inflated with no parent, so each call yields a fresh, detached card and rebinds the
        // public view fields to it.
        View view = View.inflate(context, R.layout.item_parentcontrol_device, null);
        rulesLayout = (LinearLayout) view.findViewById(R.id.device_rules_layout);
        deviceNameText = (TextView) view.findViewById(R.id.devicetName);
        deviceLogo = (ImageView) view.findViewById(R.id.device_Logo);
        addRuleLayout = (RelativeLayout) view.findViewById(R.id.add_new_rule_layout);
        deviceNameText.setText(deviceData.getDeviceName());
        deviceLogo.setImageResource(deviceData.getDeviceLogo());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // All four margins are zero dp, so rows sit flush; this one params object is shared by
        // every row added below.
        params.setMargins(Utils.dip2px(context, 0), Utils.dip2px(context, 0), Utils.dip2px(context, 0), Utils.dip2px(context, 0));
        for (ParentControlRuleData data : deviceData.getData()) {
            data.setDeviceName(deviceData.getDeviceName());
            ParentControlRuleView ruleView = new ParentControlRuleView(context, data);
            // Rows are appended in the order getData returns the rules.
            rulesLayout.addView(ruleView.getView(), params);
        }
        addRuleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ParentControlSettingActivity.class);
                intent.putExtra("devicename", deviceData.getDeviceName());
                // The device MAC goes under the ChildId key, the same key the rule view fills from
                // a rule's parentMac. The cast below requires the context to be a
                // NewParentControlActivity, which receives the result for request code 0.
                intent.putExtra("ChildId", deviceData.getDeviceMac());
                ((NewParentControlActivity) context).startActivityForResult(intent, 0);
            }
        });
        return view;
    }


}

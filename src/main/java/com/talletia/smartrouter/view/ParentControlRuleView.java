/*
 * Renders one parental-control rule as a row showing the time window, the active weekdays and an
 * on/off toggle, all read from the rule's map through MapHelper with defaults. getView inflates
 * the row, binds the widgets and calls initView, which fills them and attaches the listeners.
 * Toggling forwards the rule index and new state to the hosting activity's fragment, and a long
 * press asks that fragment to offer deletion. A tap opens ParentControlSettingActivity with the
 * rule's fields as extras. formatWeek turns the weekday bitmask into display text.
 */
package com.talletia.smartrouter.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talletia.smartrouter.activity.ParentControl.NewParentControlActivity;
import com.talletia.smartrouter.activity.ParentControl.ParentControlSettingActivity;
import com.talletia.smartrouter.util.MapHelper;
import com.welvitor.homecare.R;

import lib.zte.router.util.ParentControlRuleData;

public class ParentControlRuleView {
    public final Context context;
    public final ParentControlRuleData ruleData;
    public TextView dayRuleText;
    public TextView weekRuleText;
    public ToggleButton ruleSwitch;
    public LinearLayout parentEditLayout;

    public ParentControlRuleView(Context ctx, ParentControlRuleData data) {
        this.context = ctx;
        this.ruleData = data;
    }

    public View getView() {
        View view = View.inflate(context, R.layout.item_parentcontrol_rule, null);
        dayRuleText = (TextView) view.findViewById(R.id.day_rule);
        weekRuleText = (TextView) view.findViewById(R.id.week_rule);
        ruleSwitch = (ToggleButton) view.findViewById(R.id.switch_rule_toggle);
        parentEditLayout = (LinearLayout) view.findViewById(R.id.parentEdit);
        // initView uses the four widget fields, so it must run after the findViewById calls above.
        initView();
        return view;
    }

    public void initView() {
        if (ruleData != null) {
            // When either key is missing its time falls back to an empty string, so the text keeps
            // only the separator and the tip string.
            String dayInfo = MapHelper.getMapValue(ruleData.getRule(), "parentBeginTime", "") + " - "
                    + MapHelper.getMapValue(ruleData.getRule(), "parentEndTime", "") + context.getResources().getString(R.string.router_new_parent_control_tip1);
            dayRuleText.setText(dayInfo);
            // A missing week gives 0, which formatWeek renders as the week prefix with no day
            // names.
            int weekInt = MapHelper.getMapValue(ruleData.getRule(), "parentWeek", 0);
            String Week = formatWeek(weekInt);
            weekRuleText.setText(Week);
            boolean checked = MapHelper.getMapValue(ruleData.getRule(), "parentEnable", false);
            ruleSwitch.setChecked(checked);
        }
        // The listener is attached after setChecked above, so the initial state is not reported to
        // the fragment; only later toggles are.
        ruleSwitch.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Outside a NewParentControlActivity the change is dropped without notice.
                if (context instanceof NewParentControlActivity) {
                    ((NewParentControlActivity) context).newParentControlFragment.onCheckedChanged(ruleData.getIndex(), isChecked);
                }
            }
        });
        parentEditLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((NewParentControlActivity) context).newParentControlFragment.showDelBlack(ruleData.getIndex());
                return true; // the hold is handled: no tap after it
            }
        });
        parentEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ParentControlSettingActivity.class);
                // With null rule data the settings screen opens with no extras.
                if (ruleData != null) {
                    intent.putExtra("Week", MapHelper.getMapValue(ruleData.getRule(), "parentWeek", ""));
                    intent.putExtra("Name", MapHelper.getMapValue(ruleData.getRule(), "parentName", ""));
                    intent.putExtra("ChildId", MapHelper.getMapValue(ruleData.getRule(), "parentMac", ""));
                    intent.putExtra("InstName", MapHelper.getMapValue(ruleData.getRule(), "instName", ""));
                    intent.putExtra("parentBeginTime", MapHelper.getMapValue(ruleData.getRule(), "parentBeginTime", ""));
                    intent.putExtra("parentEndTime", MapHelper.getMapValue(ruleData.getRule(), "parentEndTime", ""));
                    // The device name comes from the rule itself, where the device card stored it
                    // before building this row.
                    intent.putExtra("devicename", ruleData.getDeviceName());
                }
                ((NewParentControlActivity) context).startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Returns a single every-day string for 0x7f. Otherwise it starts with the week prefix and
     * adds each set day in the order 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 and then 0x40, joined by
     * the strip separator. For example, 0x21 gives prefix + day1 + strip + day6. Bits above 0x7f
     * are ignored.
     */
    private String formatWeek(int week) {
        String strip = context.getString(R.string.parent_week_strip);
        String str = "";
        // 一周内任意一天
        if (week == 0x7f)
            return context.getString(R.string.parent_week_day);
        str = context.getString(R.string.router_new_parent_control_week_tip);
        // key stays empty until the first day is added, so the separator appears only between
        // names and never before the first one.
        String key = "";
        if ((week & 0x20) > 0) {
            str += key
                    + context.getString(R.string.parent_week_string_day1);
            key = strip;
        }

        if ((week & 0x10) > 0) {
            str += key
                    + context.getString(R.string.parent_week_string_day2);
            key = strip;
        }

        if ((week & 0x08) > 0) {
            str += key
                    + context.getString(R.string.parent_week_string_day3);
            key = strip;
        }

        if ((week & 0x04) > 0) {
            str += key
                    + context.getString(R.string.parent_week_string_day4);
            key = strip;
        }

        if ((week & 0x02) > 0) {
            str += key
                    + context.getString(R.string.parent_week_string_day5);
            key = strip;
        }

        if ((week & 0x01) > 0) {
            str += key
                    + context.getString(R.string.parent_week_string_day6);
            key = strip;
        }

        // The 0x40 day is checked last even though it is the highest bit, and key is not updated
        // here because nothing follows.
        if ((week & 0x40) > 0) {
            str += key
                    + context.getString(R.string.parent_week_string_day0);
        }


        return str;
    }


}

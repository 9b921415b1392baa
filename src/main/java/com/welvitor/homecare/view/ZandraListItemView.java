/*
 * A list row for one security host: a spinner of host names, the ring control and seven alarm
 * icons. The constructor inflates the row layout into itself and then injects the views, in that
 * order because injection looks the ids up among the children just inflated. bind is called per
 * host and resets all per-row state, so the row can be reused for another host: the spinner,
 * control state and listeners are replaced, and the icon levels restart at 0 before events raise
 * them.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MessageChildActivity;
import lib.zte.homecare.entity.emc.EventMessage;
import com.welvitor.homecare.entity.sechost.SecHost;

import java.util.ArrayList;
import java.util.List;

import unnamed.PoisonClickListener;
import unnamed.FireClickListener;
import unnamed.ThiefClickListener;
import unnamed.SosClickListener;
import unnamed.HostClickListener;
import unnamed.BreakdownClickListener;
import unnamed.UpgradeClickListener;
import unnamed.ControlSelectListener;
import unnamed.SettingClickListener;

public class ZandraListItemView extends RelativeLayout {
    @InjectView(R.id.host_name)
    public Spinner host_name;

    @InjectView(R.id.host_setting_param)
    public ImageView host_setting_param;


    @InjectView(R.id.control_view)
    public ZandraControlView controlView;

    @InjectView(R.id.host_poison)
    public ImageView host_poison;

    @InjectView(R.id.host_fire)
    public ImageView host_fire;

    @InjectView(R.id.host_sos)
    public ImageView host_sos;

    @InjectView(R.id.host_thief)
    public ImageView host_thief;

    @InjectView(R.id.host_host)
    public ImageView host_host;

    @InjectView(R.id.host_breakdown)
    public ImageView host_breakdown;

    @InjectView(R.id.host_upgrade)
    public ImageView host_upgrade;

    /**
     * Targets MessageChildActivity; it is created once per row, and its oid extra is rewritten on
     * each bind.
     */
    public Intent messageIntent;

    public ZandraListItemView(Context context) {
        super(context);
        messageIntent=new Intent(context, MessageChildActivity.class);
        LayoutInflater.from(context).inflate(R.layout.item_zandra_list, this);
        ButterKnife.inject(this);

    }

    /**
     * Replaces the click listeners on six icons with ones holding this host, and the one on the
     * upgrade icon with one holding only this row; putExtra overwrites any oid left from a
     * previous host.
     */
    public void InitOnClickListener(SecHost itemSecHost){
        messageIntent.putExtra("oid", itemSecHost.getOid());

        host_poison.setOnClickListener(new PoisonClickListener(this,itemSecHost));
        host_fire.setOnClickListener(new FireClickListener(this,itemSecHost));
        host_thief.setOnClickListener(new ThiefClickListener(this,itemSecHost));
        host_sos.setOnClickListener(new SosClickListener(this,itemSecHost));
        host_host.setOnClickListener(new HostClickListener(this,itemSecHost));
        host_breakdown.setOnClickListener(new BreakdownClickListener(this,itemSecHost));
        host_upgrade.setOnClickListener(new UpgradeClickListener(this));

    }


    public void  bind(SecHost itemSecHost, List<SecHost> hosts, AdapterView.OnItemSelectedListener listener) {

        // Names follow the order of hosts, so spinner position i stands for hosts.get(i).
        List<String> hostNames=new ArrayList<String>();
        for(int i=0;i<hosts.size();i++){
            hostNames.add(hosts.get(i).getName());
        }
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,hostNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        host_name.setAdapter(adapter);

        // There is no break: with duplicate names the last match is selected, and with no match
        // the spinner keeps its default selection.
        for(int i=0;i<hosts.size();i++){
            if(TextUtils.equals(hosts.get(i).getName(), itemSecHost.getName())){
                host_name.setSelection(i);
            }
        }

        host_name.setOnItemSelectedListener(listener);
        // An offline host, onlinestatus 0, maps to -1, which greys the control and blocks its
        // touches; otherwise the defence status is passed as the state code.
        controlView.setSelected(itemSecHost.getOnlinestatus() == 0 ? -1 : itemSecHost.getDefencestatus());
        controlView.setListener(new ControlSelectListener(this,itemSecHost));
        host_setting_param.setOnClickListener(new SettingClickListener(this,itemSecHost));
        InitOnClickListener(itemSecHost);
        // Every icon is reset to level 0 first so a reused row shows no alarms left from an
        // earlier host.
        host_thief.setImageLevel(0);
        host_fire.setImageLevel(0);
        host_host.setImageLevel(0);
        host_upgrade.setImageLevel(0);
        host_poison.setImageLevel(0);
        host_breakdown.setImageLevel(0);
        host_sos.setImageLevel(0);

        // An onlinestatus of 2 lights the upgrade icon even without a category 10 event.
        host_upgrade.setImageLevel(itemSecHost.getOnlinestatus()==2? 1 : 0);

        // A null list leaves the icons as set above; each event only raises a level to 1, so
        // repeats of one category change nothing.
        List<EventMessage>  events=itemSecHost.getMessages();
        if(events!=null){
            for(EventMessage item:events){
                switch (item.getCate()){
                    case 30: host_fire.setImageLevel(1);//火警
                        break;

                    case 35: host_thief.setImageLevel(1);//盗警
                        break;

                    case 12: host_sos.setImageLevel(1);//紧急呼救
                        break;


                    case 20: host_breakdown.setImageLevel(1);// 故障
                        break;

                    case 25: host_poison.setImageLevel(1);// 毒气
                        break;


                    case 10: host_upgrade.setImageLevel(1);// 软件升级
                        break;


                    // Any category not listed above lights the host icon.
                    default: host_host.setImageLevel(1);// 主机
                        break;
                }
            }

        }

    }

}

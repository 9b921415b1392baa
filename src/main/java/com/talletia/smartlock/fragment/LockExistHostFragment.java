/*
 * Lists the hosts already known to BindLockActivity so the user can pick one for the lock or start
 * adding a new host. onAttach copies the host ids from the activity's hostsId map. The map's
 * Boolean values decide whether connecting goes to LockOpenOCFWirelessHostFragment or
 * LockOpenExistHostFailFragment. selectedIndex is shared by the click handlers and
 * HostLockAdapter, which draws a selection mark on the chosen row. The adapter is built in
 * onActivityCreated, after onCreateView has found the list view.
 */
package com.talletia.smartlock.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.LockEventReporter;
import com.welvitor.homecare.utils.Utils;

import java.util.ArrayList;

public class LockExistHostFragment extends Fragment {
    public ListView hostListView;

    public TextView addNewHostView;

    public Button connectNewHostButton;

    public BindLockActivity bindActivity;

    /**
     * Snapshot of the hostsId keys taken in onAttach, in the map's key order. It does not follow
     * later changes to the map.
     */
    public ArrayList<String> hostIds;

    public HostLockAdapter adapter;

    /**
     * Index into hostIds. It defaults to 0, so the first host is used if the user taps connect
     * without picking a row.
     */
    public int selectedIndex;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new HostLockAdapter();
        hostListView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindActivity = (BindLockActivity)activity;
        ((BindLockActivity)getActivity()).isWirelessHost = true;
        hostIds = new ArrayList<>(bindActivity.hostsId.keySet());
    }

    @Nullable
    @Override
    public View onCreateView(
        LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_lock_choose_exist_host, null);

        hostListView = (ListView)root.findViewById(R.id.listview);
        addNewHostView = (TextView)root.findViewById(R.id.add_new_host);
        connectNewHostButton = (Button)root.findViewById(R.id.connect_new_host);
        hostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedIndex = i;
                // Only a redraw is needed, because getView reads selectedIndex to move the mark.
                adapter.notifyDataSetChanged();
            }
        });
        addNewHostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockEventReporter.setLockEvent("LockAddConnectNewHost");
                // uid is cleared so the new-host path does not start with a previously selected
                // host.
                bindActivity.uid = "";
                bindActivity.changeFragment(new LockChooseHostTypeFragment(), null);
            }
        });
        connectNewHostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen id is stored in the activity before branching so both next screens
                // can read it. The map value for that id picks the success or failure screen.
                bindActivity.uid = hostIds.get(selectedIndex);
                if (bindActivity
                    .hostsId
                    .get(hostIds.get(selectedIndex)))
                {
                    bindActivity.changeFragment(new LockOpenOCFWirelessHostFragment(), null);
                }
                else {
                    bindActivity.changeFragment(new LockOpenExistHostFailFragment(), null);
                }
            }
        });
        return root;
    }

    public class HostLockAdapter extends BaseAdapter {
        public final LayoutInflater layoutInflater;

        public final int itemHeight;

        public HostLockAdapter() {
            layoutInflater = LayoutInflater.from(bindActivity);
            // Scales an 88-unit row on a 1136-unit reference by the second value from
            // Utils.obtainResolution. With 1920 this gives 88*1920/1136 = 148 after integer
            // division; multiplying before dividing keeps that precision.
            itemHeight = 88 * Utils.obtainResolution(bindActivity)[1] / 1136;
        }

        @Override
        public int getCount() {
            return hostIds.size();
        }

        @Override
        public Object getItem(int position) {
            return hostIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Recycled rows reuse the holder stored in their tag, so findViewById runs only for
            // newly inflated rows.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.zte_host_item, null);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemHeight));
                viewHolder.gatewayIdView = (TextView)view.findViewById(R.id.gatewayId_tv);
                view.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)view.getTag();
            }

            String gatewayId = hostIds.get(position);
            viewHolder.gatewayIdView.setText(gatewayId);
            // Selection marks appear only when there are at least two hosts; with a single host,
            // any drawable left on a recycled row is cleared. setBounds is needed because
            // setCompoundDrawables uses each drawable's bounds as given.
            if (hostIds.size() > 1) {
                if (selectedIndex == position) {
                    Drawable drawable = getResources().getDrawable(R.drawable.select);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    viewHolder.gatewayIdView.setCompoundDrawables(null, null, drawable, null);
                }
                else {
                    Drawable drawable = getResources().getDrawable(R.drawable.select_no);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    viewHolder.gatewayIdView.setCompoundDrawables(null, null, drawable, null);
                }
            }
            else {
                viewHolder.gatewayIdView.setCompoundDrawables(null, null, null, null);
            }
            // The gateway id is set as the content description of both the text and the row so
            // accessibility services read it.
            viewHolder.gatewayIdView.setContentDescription(gatewayId);
            view.setContentDescription(gatewayId);
            return view;
        }

        public class ViewHolder {
            public TextView gatewayIdView;
        }
    }
}

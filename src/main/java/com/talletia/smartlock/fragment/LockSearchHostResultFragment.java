/*
 * Shows the outcome of a lock host search from the static hostList that BindLockActivity holds,
 * and lets the user pick one host to bind. Each onResume calls refreshHostList. It switches the
 * page between a not-found state, with retry and cancel, and a found state, with bind, and it
 * rebuilds HostLockAdapter over the same list. A row click marks the row in the adapter and copies
 * that host's proxyId, ip and type into the activity's uid, hostIp and deviceType. The bind button
 * then opens the next fragment according to deviceType.
 */
package com.talletia.smartlock.fragment;

import static com.talletia.smartlock.activity.BindLockActivity.hostList;

import android.app.Activity;
import android.database.DataSetObserver;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.LockEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class LockSearchHostResultFragment extends Fragment {

    /**
     * Set in onAttach. The listeners write the chosen host into this activity's fields and call
     * its changeFragment and finish.
     */
    private BindLockActivity bindActivity;

    private LinearLayout listTitleLayout;

    private ListView listView;

    private Button bindButton;

    private Button retryButton;

    private Button cancelButton;

    private TextView tipTitleText;

    private TextView tipDetailText;

    private ImageView resultImage;

    private HostLockAdapter hostAdapter;

    /**
     * Stays empty until a row is clicked. While it is empty, bind is refused whenever hostList
     * holds more than one host.
     */
    private String selectedProxyId = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindActivity = (BindLockActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_bind_lockhost_search_result, null);

        listTitleLayout = (LinearLayout) rootView.findViewById(R.id.gateway_listtitlely);
        listView = (ListView) rootView.findViewById(R.id.gateway_list_view);
        bindButton = (Button) rootView.findViewById(R.id.btn_bind);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);

        tipTitleText = (TextView) rootView.findViewById(R.id.result_tip1);
        tipDetailText = (TextView) rootView.findViewById(R.id.result_tip2);
        resultImage = (ImageView) rootView.findViewById(R.id.result_Image);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only row i gets the select icon, and every other row gets select_no.
                // setSelectedItem does not redraw, so the notify call is needed.
                hostAdapter.setSelectedItem(i);
                hostAdapter.notifyDataSetChanged();
                // getView sets each row's content description to its proxyId, so this holds the
                // clicked host's proxyId.
                selectedProxyId = view.getContentDescription().toString();

                // Position i indexes hostList directly because the adapter is built on that same
                // list. A host without "type" gets -1, which the bind handler ignores.
                bindActivity.uid = hostList.get(i).optString("proxyId");
                bindActivity.hostIp = hostList.get(i).optString("ip");
                bindActivity.deviceType = hostList.get(i).optInt("type", -1);
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewLog.debug("lock","hostlist size:"+hostList.size());
                LockEventReporter.setLockEvent("LockAddBind");
                // With exactly one host, no click is needed. Index 0 is the row that
                // refreshHostList preselects.
                if (hostList.size() == 1) {
                    bindActivity.uid = hostList.get(0).optString("proxyId");
                    NewLog.debug("lock","uid:"+bindActivity.uid);
                    bindActivity.hostIp = hostList.get(0).optString("ip");
                    NewLog.debug("lock","hostIp:"+bindActivity.hostIp);
                    bindActivity.deviceType = hostList.get(0).optInt("type", -1);
                    NewLog.debug("lock","deviceType:"+bindActivity.deviceType);
                } else {
                    // With several hosts, the item click has already filled uid, hostIp and
                    // deviceType, so only the selection is checked here.
                    if (selectedProxyId.isEmpty()) {
                        Toast.makeText(bindActivity, getString(R.string.smartlock_choose_one_device), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                NewLog.debug("lock","deviceType:"+bindActivity.deviceType);
                // Type 0 opens LockBindHostFragment and type 1 opens LockBindWirelessHostFragment.
                // Any other value, such as -1, leaves the page unchanged.
                if(bindActivity.deviceType == 0) {
                    bindActivity.changeFragment(new LockBindHostFragment(), "");

                } else if(bindActivity.deviceType == 1) {
                    bindActivity.changeFragment(new LockBindWirelessHostFragment(), "");

                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LockEventReporter.setLockEvent("LockAddConnected2");
                // Replaces this page with LockSearchHostFragment.
                bindActivity.changeFragment(new LockSearchHostFragment(), "");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindActivity.finish();
            }
        });


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the page matches hostList each time it comes back to the
        // foreground.
        refreshHostList();
    }

    private void refreshHostList() {

        // Null or empty means nothing was found. Bind is hidden, and retry and cancel are the only
        // ways on.
        if (hostList == null || hostList.isEmpty()) {
            tipTitleText.setText(this.getResources().getString(R.string.smartlock_bind_search_not_found_host));
            tipDetailText.setVisibility(View.VISIBLE);

            listView.setVisibility(View.VISIBLE);


            bindButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);

            resultImage.setImageDrawable(getResources().getDrawable(R.drawable.zigbee_unknown));
        } else {
            tipTitleText.setText(this.getResources().getString(R.string.smartlock_bind_search_found_host));
            tipDetailText.setVisibility(View.GONE);

            listView.setVisibility(View.VISIBLE);

            bindButton.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

            resultImage.setImageDrawable(getResources().getDrawable(R.drawable.lock_host_single));
        }

        // A new adapter is built on each refresh. This resets the adapter's selection to -1 unless
        // exactly one host exists.
        if (hostList != null && !hostList.isEmpty()) {
            hostAdapter = new HostLockAdapter(bindActivity, hostList);
            // Preselecting the single host lets its row show the select icon that matches the bind
            // handler's use of index 0.
            if (hostList.size() == 1) {
                hostAdapter.setSelectedItem(0);
            }
            listView.setAdapter(hostAdapter);
        }
    }


    /**
     * Lists hosts by their proxyId, each row with a selected or unselected icon at its right end.
     */
    public class HostLockAdapter extends BaseAdapter {

        /**
         * The default of -1 matches no position, so every row shows select_no.
         */
        private int selectedPosition = -1;

        private final int itemHeight;

        private final LayoutInflater inflater;

        private List<JSONObject> hosts;

        private final Activity context;

        /**
         * The constructor sets the row height. On a screen 1920 px high, 1920 * 88 / 1136 = 168960
         * / 1136, which truncates to 148 px. Multiplying before dividing keeps integer division
         * from losing more precision.
         */
        public HostLockAdapter(Activity context, List<JSONObject> hosts) {
            this.hosts = hosts;
            inflater = LayoutInflater.from(context);
            // Item height scaled from a 1136px-high reference screen
            itemHeight = Utils.obtainResolution(context)[1] * 88 / 1136;
            this.context = context;
        }

        @Override
        public int getCount() {
            return hosts.size();
        }

        @Override
        public Object getItem(int i) {
            return hosts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled view keeps its ViewHolder in its tag. Only a new view is inflated and
            // forced to the fixed itemHeight.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.zte_host_item, null);
                AbsListView.LayoutParams itemLayout = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        itemHeight);
                convertView.setLayoutParams(itemLayout);

                holder.gatewayIdText = (TextView) convertView.findViewById(R.id.gatewayId_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both the text and the whole row carry the proxyId as content description, and
            // onItemClick reads it from the row.
            String proxyId = hosts.get(i).optString("proxyId");
            holder.gatewayIdText.setText(proxyId);
            if (selectedPosition == i) {
                Drawable drawable = getResources().getDrawable(R.drawable.select);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be
                // set first or the icon has zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.gatewayIdText.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.select_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.gatewayIdText.setCompoundDrawables(null, null, drawable, null);
            }
            holder.gatewayIdText.setContentDescription(proxyId);
            convertView.setContentDescription(proxyId);
            return convertView;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Null observers are dropped here instead of going to the base class, whose observable
            // rejects null with an exception.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        /**
         * Swaps the backing list and redraws. The selected position is left as it was.
         */
        public void setData(List<JSONObject> hosts) {
            this.hosts = hosts;
            notifyDataSetChanged();
        }

        /**
         * Only stores the position. The caller must call notifyDataSetChanged to redraw, as
         * onItemClick does.
         */
        public void setSelectedItem(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        class ViewHolder {
            TextView gatewayIdText;
        }

    }
}

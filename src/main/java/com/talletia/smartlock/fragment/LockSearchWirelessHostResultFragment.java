/*
 * Shows the result of a wireless host search kept in the static BindLockActivity.hostList and lets
 * the user pick one host to bind the lock to. Every onResume rebuilds the screen from that shared
 * list: a null or empty list shows a failure tip with retry and cancel, and a non-empty one shows
 * the host list with a bind button. Tapping a row, or binding when there is exactly one host,
 * copies that host's proxyId, ip and type into fields of the hosting BindLockActivity. Bind then
 * swaps in LockBindWirelessHostFragment, and retry goes back to LockSearchWirelessHostFragment.
 */
package com.talletia.smartlock.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.talletia.smartlock.activity.ResetWirelessHostTipActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * 锁搜索无线网关结果
 */
public class LockSearchWirelessHostResultFragment extends Fragment {

    public ListView listView;
    public TextView tipText1, tipText2;
    public LinearLayout listTitleLayout;
    public ImageView resultImage;
    public Button bindButton, retryButton, cancelButton;
    /**
     * Set by casting in onAttach, so attaching this fragment to any other activity type throws
     * ClassCastException.
     */
    public BindLockActivity bindActivity;
    public HostLockAdapter hostAdapter;
    /**
     * The proxyId of the tapped row, read from the row's content description; it stays empty until
     * a row is tapped, which the bind button checks when there are several hosts.
     */
    public String selectedHost = "";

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

        View view = View.inflate(getActivity(), R.layout.fragment_search_wireless_host_result, null);

        listTitleLayout = (LinearLayout) view.findViewById(R.id.gateway_listtitlely);
        listView = (ListView) view.findViewById(R.id.gateway_list_view);
        bindButton = (Button) view.findViewById(R.id.btn_bind);
        retryButton = (Button) view.findViewById(R.id.btn_retry);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);

        tipText1 = (TextView) view.findViewById(R.id.result_tip1);
        tipText2 = (TextView) view.findViewById(R.id.result_tip2);
        resultImage = (ImageView) view.findViewById(R.id.result_Image);

        // This tip is visible only in the failure layout, where it opens the host reset
        // instructions.
        tipText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ResetWirelessHostTipActivity.class));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the row and redraws the list so the check icon moves; setSelectedItem
                // alone does not refresh.
                hostAdapter.setSelectedItem(position);
                hostAdapter.notifyDataSetChanged();
                // getView puts the host's proxyId into each row's content description, so this
                // yields the tapped host's id.
                selectedHost = view.getContentDescription().toString();
                // The position indexes hostList directly because the adapter wraps that same list;
                // type falls back to -1 when the JSON has no "type".
                bindActivity.uid = BindLockActivity.hostList.get(position).optString("proxyId");
                bindActivity.hostIp = BindLockActivity.hostList.get(position).optString("ip");
                bindActivity.deviceType = BindLockActivity.hostList.get(position).optInt("type", -1);
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one host no tap is needed, so its fields are copied here, matching the row
                // preselected in refreshResultView. With several, an empty selectedHost means
                // nothing was chosen: a toast is shown and the screen stays.
                if (BindLockActivity.hostList.size() == 1) {
                    bindActivity.uid = BindLockActivity.hostList.get(0).optString("proxyId");
                    bindActivity.hostIp = BindLockActivity.hostList.get(0).optString("ip");
                    bindActivity.deviceType = BindLockActivity.hostList.get(0).optInt("type", -1);
                } else {
                    if (selectedHost.isEmpty()) {
                        Toast.makeText(bindActivity, getString(R.string.smartlock_choose_one_device), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                bindActivity.changeFragment(new LockBindWirelessHostFragment(), "");
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindActivity.changeFragment(new LockSearchWirelessHostFragment(), "");
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindActivity.finish();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume so the screen follows whatever hostList holds at that moment.
        refreshResultView();
    }

    private void refreshResultView() {
        if (BindLockActivity.hostList == null || BindLockActivity.hostList.isEmpty()) {
            tipText1.setText(getResources().getString(R.string.smartlock_search_wireless_host_fail_tip));
            tipText2.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            bindButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            resultImage.setImageDrawable(getResources().getDrawable(R.drawable.lock_host_not_detected));
        } else {
            tipText1.setText(getResources().getString(R.string.smartlock_bind_search_found_host));
            tipText2.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            bindButton.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            resultImage.setImageDrawable(getResources().getDrawable(R.drawable.lock_find_wireless_host));
        }
        // A fresh adapter is made on each refresh, so any earlier selection is dropped; with a
        // single host, row 0 is preselected to match the bind button's single-host path.
        if (BindLockActivity.hostList != null && !BindLockActivity.hostList.isEmpty()) {
            hostAdapter = new HostLockAdapter(bindActivity, BindLockActivity.hostList);
            if (BindLockActivity.hostList.size() == 1) {
                hostAdapter.setSelectedItem(0);
            }
            listView.setAdapter(hostAdapter);
        }
    }

    /**
     * Renders one row per host JSON object, showing its proxyId and a selected or unselected icon
     * to its right.
     */
    public class HostLockAdapter extends BaseAdapter {
        public List<JSONObject> hosts;
        public final LayoutInflater inflater;
        public final int itemHeight;
        public final Activity context;
        /**
         * -1 means no row is selected, so every row shows the unselected icon.
         */
        public int selectedPosition = -1;

        public HostLockAdapter(Activity context, List<JSONObject> hosts) {
            this.hosts = hosts;
            this.inflater = LayoutInflater.from(context);
            // Scales an 88-unit row against a 1136-unit reference to the second value from
            // Utils.obtainResolution; for 1920 this gives 1920 * 88 / 1136 = 148 after integer
            // division. Multiplying first keeps the precision that dividing first would lose.
            this.itemHeight = Utils.obtainResolution(context)[1] * 88 / 1136;
            this.context = context;
        }

        @Override
        public int getCount() {
            return hosts.size();
        }

        @Override
        public Object getItem(int position) {
            return hosts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself; rows have no separate stable id.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            String proxyId;
            ViewHolder holder;

            // Inflates and caches the TextView only for new rows; recycled rows reuse the holder
            // stored in their tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.zte_host_item, null);
                // Gives every row the same fixed height computed in the constructor.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                view.setLayoutParams(layoutParams);
                holder.nameText = (TextView) view.findViewById(R.id.gatewayId_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            proxyId = hosts.get(position).optString("proxyId");
            holder.nameText.setText(proxyId);
            // setCompoundDrawables draws with the drawable's own bounds, so setBounds to the
            // minimum size must come first or the icon will not show at the intended size.
            if (selectedPosition == position) {
                Drawable drawable = getResources().getDrawable(R.drawable.select);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.nameText.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.select_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.nameText.setCompoundDrawables(null, null, drawable, null);
            }
            holder.nameText.setContentDescription(proxyId);
            // The item click listener reads the proxyId back from this description.
            view.setContentDescription(proxyId);

            return view;
        }

        /**
         * Replaces the whole list and redraws; the selected position is kept as it was.
         */
        public void setData(List<JSONObject> data) {
            this.hosts = data;
            notifyDataSetChanged();
        }

        /**
         * Only stores the index; callers must call notifyDataSetChanged for the list to show it.
         */
        public void setSelectedItem(int position) {
            this.selectedPosition = position;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // A null observer is ignored rather than passed on to BaseAdapter.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        public class ViewHolder {
            public TextView nameText;
        }
    }

}

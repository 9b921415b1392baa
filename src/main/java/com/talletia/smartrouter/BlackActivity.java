/*
 * Shows the router's blacklist of devices and lets the user remove entries. On every resume it
 * shows a loading dialog and posts refreshRunnable, which asks CPEAccessDevice for the list.
 * getBlackListener then posts updateRunnable, which re-reads the data, refreshes the adapter and
 * switches between the empty tip and the list. Each row's button opens a bottom dialog. Its
 * confirm button deletes by the row's "instName", and on success the matching local entry is
 * dropped and the view is refreshed. finish() returns the current black count to the caller as
 * "num".
 */
package com.talletia.smartrouter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.talletia.smartrouter.util.MapHelper;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;

import java.util.List;
import java.util.Map;

import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.util.ZNotify;

public class BlackActivity extends HomecareActivity {
    public BlackActivity() {
        super(R.string.null_tilte, BlackActivity.class, 2);
    }

    public Toolbar toolbar;
    public TextView myTitle;
    /**
     * Set to this in onCreate before initViews, which uses it to build the loading dialog.
     */
    public BlackActivity activity;
    public ListView listView;
    public LinearLayout blackLayout;
    public TextView tipsView;
    public TextView titleView;

    /**
     * Replaced by accessDevice.getBlackData() on every update; the adapter reads rows from this
     * field by position.
     */
    public List<Map<String, Object>> blackData;
    public CPEAccessDevice accessDevice;
    public MyAdapter adapter;
    public Dialog loadingDialog;

    /**
     * Created with no looper argument, so it posts to the thread that builds the activity; all
     * view updates are sent through it.
     */
    public final Handler handler = new Handler();
    /**
     * Written in onDestroy and read in getBlackListener, so a reply that arrives after destroy
     * neither posts an update nor touches the dialog; volatile makes the write visible to
     * whichever thread runs the listener.
     */
    private volatile boolean destroyed;

    public final CPEAccessDevice.GetBlackListener getBlackListener = new CPEAccessDevice.GetBlackListener() {
        @Override
        public void onGetBlack() {
            // The update is posted rather than run here so that the view changes happen on the
            // handler's thread.
            if (destroyed) return;
            handler.post(updateRunnable);
            loadingDialog.dismiss();
        }
    };

    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts the fetch; the result is delivered to getBlackListener, not returned here.
            accessDevice.listBlack(getBlackListener);
        }
    };

    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // notifyDataSetChanged runs before the visibility switch, so getCount sees the new
            // list. For example, with 3 entries the title is formatted with 3 and the list is
            // shown; with null or an empty list only the tip is shown.
            blackData = accessDevice.getBlackData();
            adapter.notifyDataSetChanged();
            if (blackData == null || blackData.isEmpty()) {
                tipsView.setVisibility(View.VISIBLE);
                blackLayout.setVisibility(View.GONE);
            } else {
                titleView.setText(getString(R.string.black_list_all_black_num, blackData.size()));
                blackLayout.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_black);

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        myTitle = (TextView) findViewById(R.id.myTitle);
        myTitle.setText(R.string.function_remote_management_black);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initViews must run first, because initListView adds to blackLayout and reads
        // accessDevice, which initViews sets.
        initViews();
        initListView();
        initExtra();

        RouterEventReporter.setRouterEvent("RTBlackList");
    }

    private void initExtra() {

    }

    /**
     * Builds the ListView in code so it fills blackLayout, with 1px gray dividers. blackData is
     * read once here so the adapter has data before the first refresh finishes.
     */
    private void initListView() {
        listView = new ListView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        listView.setLayoutParams(params);
        listView.setBackgroundResource(com.lzy.okserver.R.color.white);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.gray)));
        listView.setDividerHeight(1);
        blackLayout.addView(listView);

        blackData = accessDevice.getBlackData();
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        blackLayout = (LinearLayout) findViewById(R.id.black);
        tipsView = (TextView) findViewById(R.id.blackTips);
        titleView = (TextView) findViewById(R.id.blackTitle);
        accessDevice = CPEBusinessAdapterAdapter.getCpeAccessDevice();
        loadingDialog = new TipDialog(activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.add_black_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.black_list_icon) {
            // Opens the device list; the result then falls through to the superclass's return
            // value.
            Intent intent = new Intent(this, DeviceListActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from another screen shows the router's current
        // list.
        startLoading();
    }

    @Override
    public void onDestroy() {
        // Pending posts are removed before destroyed is set, so a queued update cannot touch views
        // of a destroyed activity.
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(updateRunnable);
        destroyed = true;
        loadingDialog.dismiss();
        super.onDestroy();

    }

    @Override
    public void finish() {
        // Runs for both home and back, so the caller always receives "num" with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("num", accessDevice.getBlackCount());
        this.setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    private void startLoading() {
        loadingDialog.show();
        handler.post(refreshRunnable);
    }

    public final class ViewHolder {
        public TextView blackDeviceName;
        public TextView blackDeviceMac;
        public ImageView blackDeviceLogo;
        public Button blackRecovery;
    }

    public class MyAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return blackData.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; rows are built straight from blackData by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.listview_black, null);

                holder.blackDeviceName = (TextView) view
                        .findViewById(R.id.blackDeviceName);
                holder.blackDeviceMac = (TextView) view
                        .findViewById(R.id.blackDeviceMac);
                holder.blackDeviceLogo = (ImageView) view
                        .findViewById(R.id.blackDeviceLogo);
                holder.blackRecovery = (Button) view.findViewById(R.id.blackRecovery);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Reads the keys "blackDeviceName", "blackDeviceMac" and "blackDeviceLogo" for this
            // row, passing "" and 0 as the defaults.
            holder.blackDeviceName.setText(MapHelper.getListMapValue(blackData, position, "blackDeviceName", ""));
            holder.blackDeviceMac.setText(MapHelper.getListMapValue(blackData, position, "blackDeviceMac", ""));
            holder.blackDeviceLogo.setImageResource(MapHelper.getListMapValue(blackData, position, "blackDeviceLogo", 0));

            // The listener is set again on every bind so that a recycled row's button acts on its
            // current position.
            holder.blackRecovery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouterEventReporter.setRouterEvent("RTBLDel");
                    showDeleteDialog(position);
                }
            });

            return view;
        }
    }

    private void showDeleteDialog(final int position) {
        // Reuses the history delete layout with blacklist texts. If the content view is null, the
        // dialog is still shown but no buttons are wired.
        final AlignBottomDialog dialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);
        if (dialog.getContentView() != null) {
            TextView pop_title = (TextView) dialog.getContentView().findViewById(R.id.pop_title);
            TextView pop_tips = (TextView) dialog.getContentView().findViewById(R.id.pop_tips);
            Button pop_delete = (Button) dialog.getContentView().findViewById(R.id.history_pop_delete);
            Button pop_cancel = (Button) dialog.getContentView().findViewById(R.id.history_pop_cancel);
            pop_title.setText(getString(R.string.black_list_pop_title));
            pop_tips.setText(getString(R.string.black_list_pop_tip));
            pop_tips.setVisibility(View.VISIBLE);
            pop_delete.setText(getString(R.string.black_list_ok_button_title));
            pop_cancel.setText(R.string.black_list_cancel_button_title);

            pop_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is read from blackData at click time, using the position
                    // captured when the row was bound.
                    String HWAddr = (String) blackData.get(position).get("instName");
                    accessDevice.delBlack(HWAddr, delBlackListenerFor(HWAddr));
                    dialog.dismiss();
                }
            });

            pop_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * On success the entry with hwAddr is removed locally, so the list updates without asking the
     * router again. A failed delete changes nothing.
     */
    private CPEAccessDevice.DelBlackListener delBlackListenerFor(final String hwAddr) {
        return new CPEAccessDevice.DelBlackListener() {
            @Override
            public void onDelBlack(boolean b) {
                // The reply is ignored once the activity is finishing; a failed delete changes
                // nothing.
                if (isFinishing()) return;
                if (b) {
                    ZNotify.Notify(BlackActivity.this, getString(R.string.listview_black_device_success));
                    List<Map<String, Object>> data = accessDevice.getBlackData();
                    // Searches by address rather than by the captured position, because the list
                    // may have changed since the click. Only the first match is removed, and a
                    // null address matches a null "instName".
                    for (int i = 0; data != null && i < data.size(); i++) {
                        Object name = data.get(i).get("instName");
                        if (hwAddr == null ? name == null : hwAddr.equals(name)) {
                            accessDevice.delBlackData(i);
                            break;
                        }
                    }
                    // Posted so the list and count refresh from the trimmed data on the handler
                    // thread.
                    handler.post(updateRunnable);
                }
            }
        };
    }

    @Override
    public boolean isRouter() {
        return true;
    }
}

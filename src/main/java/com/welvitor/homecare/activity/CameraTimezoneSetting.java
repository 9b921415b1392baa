/*
 * Lets the user pick a camera timezone from lists handed in by the caller, with the current
 * timezone repeated as a header row at the top. onCreate reads three parallel string lists, an
 * index map and the current index from the intent. It then prepends the header entry to the two
 * display lists only, so adapter positions are shifted by one relative to idList. A tap on a
 * non-header row sends a set-timezone request for the matching id, and onSuccess returns that id
 * as the "timezone" result extra and closes. selectedIndex is the state shared between the click
 * handler and the response callback.
 */
package com.welvitor.homecare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import java.util.HashMap;
import java.util.List;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class CameraTimezoneSetting extends HomecareActivity implements ResponseListener {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    private Toolbar toolbar;
    private TextView titleView;
    /**
     * Adapter position of the last tapped row; 0 is the header, and any other value p refers to
     * idList entry p - 1.
     */
    private int selectedIndex;
    private int currentIndex;
    private String oid;
    /**
     * Maps the caller's currentIndex to a position in the original, unshifted gmtList and
     * timezoneList.
     */
    private HashMap<Integer, Integer> indexList;
    private List<String> gmtList;
    private List<String> timezoneList;
    private List<String> idList;
    private RecyclerView recyclerView;

    public CameraTimezoneSetting() {
        super(R.string.null_tilte, CameraTimezoneSetting.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_timezone_set);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = getView(R.id.myTitle);
        titleView.setText(R.string.zhc_camera_setting_timezone);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gmtList = getIntent().getStringArrayListExtra("GMTList");
        timezoneList = getIntent().getStringArrayListExtra("timezoneList");
        idList = getIntent().getStringArrayListExtra("idList");
        indexList = (HashMap<Integer, Integer>) getIntent().getSerializableExtra("indexList");
        currentIndex = getIntent().getIntExtra("currentIndex", 0);
        oid = getIntent().getStringExtra("oid");

        //进行调整：将当前时区放在第一位
        Integer index = indexList.get(currentIndex);
        // The lookup indexes the lists as the caller sent them, so it has to happen before these
        // insertions. Example: with gmtList [A, B, C] and currentIndex mapped to 1, gmtList
        // becomes [B, A, B, C], so B appears both as the header and at position 2.
        if (index != null) {
            // idList is not shifted, so after this only the two display lists have grown by one,
            // and positions 1..n line up with idList entries 0..n-1.
            gmtList.add(0, gmtList.get(index));
            timezoneList.add(0, timezoneList.get(index));
        } else {
            // When no mapping exists an empty header is inserted, so position 0 stays the header.
            gmtList.add(0, "");
            timezoneList.add(0, "");
        }


        recyclerView = (RecyclerView) findViewById(R.id.timezone_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        TimezoneAdapter adapter = new TimezoneAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Kept in a field so onSuccess can tell whether the response came from a
                // non-header row and which id was sent.
                selectedIndex = position;
                if (selectedIndex != 0) {
                    // Position p sends idList.get(p - 1) parsed as an integer; in the example
                    // above, tapping position 2 sends the id at idList index 1, the same timezone
                    // as the header. The response comes back to this activity under the
                    // set-timezone URL key.
                    HttpAdapterManger.getCameraRequest().setTimezone(AppApplication.devHostPresenter.getDevHost(oid), Integer.valueOf(idList.get(selectedIndex - 1)), new ZResponse("/api/v3/set-timezone",CameraTimezoneSetting.this));
                } else {
                    // Tapping the header re-selects the current timezone, so the screen closes
                    // with no request and no result set.
                    finish();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSuccess(String url, Object data) {
        // Mirrors the click handler: a result is set only when a non-header row sent the request,
        // and the screen closes either way.
        if (selectedIndex != 0) {
            Intent intent = new Intent();
            intent.putExtra("timezone", Integer.valueOf(idList.get(selectedIndex - 1)));
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onError(String url, int errorcode) {

    }


    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Reads the activity's gmtList and timezoneList directly, so its item count and row text
     * always follow the shifted lists, header included.
     */
    public class TimezoneAdapter extends RecyclerView.Adapter<TimezoneAdapter.TimezoneViewHolder> {

        private OnRecyclerViewItemClickListener itemClickListener;

        public TimezoneAdapter() {
        }

        @Override
        public TimezoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view;
            // Position 0 uses the header layout and every other position the item layout; both
            // must contain timezone_title and timezone_gmt views for the holder to bind.
            if (viewType == TYPE_HEADER)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timezone_header, parent, false);
            else
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timezone, parent, false);

            return new TimezoneViewHolder(view);
        }

        public void setItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public int getItemCount() {
            return gmtList.size();
        }

        @Override
        public void onBindViewHolder(TimezoneViewHolder holder, int position) {
            // The holder records its bound position so its click handler can report it without
            // asking the adapter.
            holder.position = position;
            holder.titleView.setText(timezoneList.get(position));
            holder.gmtView.setText(gmtList.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return TYPE_HEADER; //表示为第0项
            else
                return TYPE_ITEM;
        }


        public class TimezoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView titleView;
            private final TextView gmtView;
            /**
             * Rewritten on every bind, since a recycled holder may show a different row each time.
             */
            private int position;

            public TimezoneViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.timezone_title);
                gmtView = (TextView) itemView.findViewById(R.id.timezone_gmt);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Taps that arrive before a listener is set are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        }
    }
}

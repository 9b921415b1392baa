/*
 * Shows one mesh sub-router's MAC, IP and picture, and keeps a list of its connected devices
 * refreshed by polling. After the view is created, onResume posts pollTask on refreshHandler.
 * pollTask asks CPEMeshManger for the child list, and meshChildListener relays the result back to
 * RefreshHandler as a message with arg2 3. The handler copies the manager's device data into
 * accessDevices, updates the count, the empty view and DeviceAdapter, then schedules the next
 * poll. The requestReady flag stops pollTask from sending again until a result has been handled,
 * and setMeshDevice must be called before onCreateView, which reads the device without a null
 * check.
 */
package com.talletia.smartrouter.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talletia.netshare.utils.RouterGlideUrl;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.business.CPEMeshManger;
import com.talletia.smartrouter.entity.MeshDevice;
import com.talletia.smartrouter.util.MapHelper;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.router.util.ZUtil;

/**
 * a simple Fragment subclass
 */
public class SubRouterFragment extends Fragment implements ResponseListener {
    /**
     * Tag passed to NewLog when the mesh-list callback fires.
     */
    public String logTag = SubRouterFragment.class.getSimpleName();
    /**
     * widgets
     */
    private PullToRefreshScrollView refreshScrollView;
    private TextView routerMacView;
    private TextView routerIpView;
    private TextView accessDeviceNumView;
    private LinearLayout loadingLayout;
    private RelativeLayout recycleLayout;
    private RelativeLayout emptyDataLayout;
    private ImageView routeImage;
    private RecyclerView userListView;
    private DeviceAdapter adapter;
    private ImageView loadingImage;
    public AnimationDrawable loadingAnimation;
    private View rootView;
    /**
     * Sub-router shown here; its MAC is also the key passed to listMeshChild on every poll.
     */
    private MeshDevice meshDevice;

    /**
     * Snapshot of the manager's device maps, replaced as a whole on each handled result;
     * DeviceAdapter reads it by position, and it is only reassigned in handleMessage just before
     * the adapter is notified.
     */
    private List<Map<String, Object>> accessDevices = new ArrayList<Map<String, Object>>();
    private CPEMeshManger meshManager;
    /**
     * True when pollTask may send a request: it is cleared when listMeshChild reports a request
     * sent, and set again when RefreshHandler handles the result.
     */
    public boolean requestReady = true;
    /**
     * While true, scheduleNextPoll posts nothing, so polling stops after the current cycle.
     */
    private boolean paused = false;
    private Handler refreshHandler;

    public static SubRouterFragment newInstance() {
        return new SubRouterFragment();
    }

    /**
     * The delay depends on whether devices are known: with a non-empty list the next poll comes
     * after 5000 ms, and an empty list (including before the first result) is retried after 2000
     * ms.
     */
    private void scheduleNextPoll() {
        if (!paused) {
            if (accessDevices != null && accessDevices.size() > 0) {
                refreshHandler.postDelayed(pollTask, 5000);
            } else {
                refreshHandler.postDelayed(pollTask, 2000);
            }
        }
    }

    /**
     * Lets a host start or stop polling by running the lifecycle hooks directly. Pausing does not
     * remove a task already queued, so one pending pollTask can still run; only onDestroy clears
     * the queue.
     */
    public void changePause(boolean pause) {
        if (pause) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once per fragment and shared by the poll, which sends requests, and the handler,
        // which reads the device data.
        meshManager = CPEBusinessAdapterAdapter.getMeshManage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subrouter, container, false);
        rootView.setFitsSystemWindows(true);

        routerMacView = (TextView) rootView.findViewById(R.id.routemac);
        routerIpView = (TextView) rootView.findViewById(R.id.routeip);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        emptyDataLayout = (RelativeLayout) rootView.findViewById(R.id.empty_data_layout);
        routeImage = (ImageView) rootView.findViewById(R.id.route_img);
        userListView = (RecyclerView) rootView.findViewById(R.id.view_user_list);
        loadingImage = (ImageView) rootView.findViewById(R.id.loading_img);
        accessDeviceNumView = (TextView) rootView.findViewById(R.id.access_devnum);
        recycleLayout = (RelativeLayout) rootView.findViewById(R.id.recycleRl);
        refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
        // The cast assumes the layout's loading image holds an AnimationDrawable.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();

        // Type and IP of the sub-router are passed to RouterGlideUrl together with the image
        // folder for that type.
        String routerRealType = meshDevice.getRealType();
        String routerRealIp = meshDevice.getIp();
        String folderPath = AppApplication.fileIO.getRouterImageDirectory(routerRealType);
        RouterGlideUrl glideUrl = new RouterGlideUrl(getActivity(), com.talletia.netshare.R.mipmap.app3_router_default_ash, "meshRouter", routerRealIp, routerRealType, folderPath, routeImage);
        glideUrl.showImage();


        routerMacView.setText(meshDevice.getMac());
        routerIpView.setText(meshDevice.getIp());

        userListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DeviceAdapter();
        userListView.setAdapter(adapter);
        // The list sits inside the pull-to-refresh scroll view, so its own nested scrolling is
        // turned off and the outer view does the scrolling.
        userListView.setNestedScrollingEnabled(false);

        loadingAnimation.start();
        // Created on the thread running onCreateView, so results it handles update views on that
        // thread; it must exist before onResume calls scheduleNextPoll.
        refreshHandler = new RefreshHandler();
        // Runs on every layout pass and is never removed. It sizes the list area to the scroll
        // view's height minus the value Utils.dip2px returns for 200; for example, a 1600 px
        // scroll view and a returned 600 give a 1000 px list area.
        routerMacView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int refreshHeight = refreshScrollView.getHeight();
                int dip200 = Utils.dip2px(200.0F);
                ViewGroup.LayoutParams params = recycleLayout.getLayoutParams();
                params.height = refreshHeight - dip200;
                recycleLayout.setLayoutParams(params);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        paused = true;
        // Drops any queued pollTask and undelivered result messages so nothing runs after the
        // fragment is destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // paused is cleared before scheduling because scheduleNextPoll posts nothing while it is
        // true.
        paused = false;
        scheduleNextPoll();
        super.onResume();
    }

    /**
     * poll client task
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Issues a new request only after the previous result has been handled; the flag
                // is set back to true in the handler's result branch. The task reposts itself only
                // when the request could not be sent; otherwise polling continues only when a
                // result arrives or the fragment resumes.
                if (requestReady) {
                    // The return value of listMeshChild is taken as whether a request was sent:
                    // true clears the flag until the result arrives.
                    requestReady = !meshManager.listMeshChild(meshChildListener, meshDevice.getMac());
                    if (requestReady)
                        scheduleNextPoll();
                }
            } catch (Exception e) {
                // Failures are swallowed and printed only when logging is on; nothing reschedules
                // the poll from here.
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }
        }
    };

    /**
     * list access device callback listener
     */
    private final CPEMeshManger.ListMeshChildListener meshChildListener = new CPEMeshManger.ListMeshChildListener() {
        @Override
        public void onGetMeshList() {
            // Results arriving with no live activity are dropped without reaching the handler.
            if (getActivity() == null || getActivity().isFinishing())
                return;
            NewLog.debug(logTag, "onGetAccessDevice");
            // The result goes through the handler so the view updates run on its thread; 3 is the
            // only arg2 value handleMessage acts on.
            Message msg = refreshHandler.obtainMessage();
            msg.arg2 = 3;
            refreshHandler.sendMessage(msg);
        }
    };

    /**
     * The instance is kept as given; its MAC and IP are read when the view is created, and its MAC
     * again on every poll.
     */
    public void setMeshDevice(MeshDevice subRouter) {
        meshDevice = subRouter;
    }

    public class RefreshHandler extends Handler {
        public RefreshHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (getActivity().isFinishing())
                    return;
                // Only arg2 3, sent by meshChildListener, is handled; other messages go straight
                // to the base handler.
                if (msg.arg2 == 3) {
                    loadingLayout.setVisibility(View.GONE);
                    // The data is copied into a new list, so the adapter keeps the same rows until
                    // the next result replaces them.
                    accessDevices = new ArrayList<>(meshManager.getMeshDeviceData());
                    requestReady = true;
                    loadingAnimation.stop();
                    accessDeviceNumView.setText(String.format(getString(R.string.router_mesh_connect_device), accessDevices.size()));
                    // An empty result shows the empty view instead of the list; the adapter is
                    // notified only when there are rows.
                    if (accessDevices.size() == 0) {
                        emptyDataLayout.setVisibility(View.VISIBLE);
                        recycleLayout.setVisibility(View.GONE);
                    } else {
                        emptyDataLayout.setVisibility(View.GONE);
                        recycleLayout.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    // Rescheduling here continues the loop; because the rows were just replaced,
                    // the delay is 5000 ms if any device was returned and 2000 ms otherwise.
                    scheduleNextPoll();
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }
        }
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_access_device,   //here is your custom item layout
                    parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, final int position) {
            // Each field is read by key from the row's map through MapHelper, passing a fallback
            // of "" or 0.
            String macAddr = MapHelper.<String>getListMapValue(accessDevices, position, "detailMacAddrValue", "");
            int deviceType = MapHelper.<Integer>getListMapValue(accessDevices, position, "ifType", 0);
            String devName = MapHelper.<String>getListMapValue(accessDevices, position, "accessDeviceName", "");
            // A nameless device with ifType 1 is labelled as a PC; any other nameless device shows
            // an empty name.
            if (TextUtils.isEmpty(devName) && deviceType == 1) {
                holder.nameView.setText(getString(R.string.connect_dev_detail_PC));
            } else {
                holder.nameView.setText(devName);
            }
            // A row whose MAC matches, ignoring case, the value ZUtil.getMyMacAddr returns gets
            // the "my" icon after its name. Other rows clear the icon, because a recycled holder
            // may still carry it from an earlier row.
            if (macAddr != null && macAddr.equalsIgnoreCase(ZUtil.getMyMacAddr(getActivity()))) {
                Drawable drawable = getResources().getDrawable(R.drawable.my);
                // The left bound starts at 10, so the icon is drawn 10 px narrower than its
                // minimum width.
                drawable.setBounds(10, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.nameView.setCompoundDrawables(null, null, drawable, null);
            } else {
                holder.nameView.setCompoundDrawables(null, null, null, null);
            }
            holder.upSpeedView.setText(MapHelper.<String>getListMapValue(accessDevices, position, "accessDeviceUpSpeed", ""));
            holder.downSpeedView.setText(MapHelper.<String>getListMapValue(accessDevices, position, "accessDeviceDownSpeed", ""));
            holder.logoView.setImageResource(MapHelper.<Integer>getListMapValue(accessDevices, position, "accessDeviceLogo", 0));
            String timeStr = MapHelper.<String>getListMapValue(accessDevices, position, "detailOnlineTimeValue", "");
            // An empty online time shows the unknown-time string instead.
            if (TextUtils.isEmpty(timeStr)) {
                holder.accessTimeView.setText(getResources().getString(R.string.zsdk_router_access_unknow));
            } else {
                holder.accessTimeView.setText(timeStr);
            }
            // ifType picks the connection label: 1 is 2.4G wireless, 2 is 5G wireless, and every
            // other value is wired.
            if ((int) accessDevices.get(position).get("ifType") == 1) {
                // 2.4g
                holder.accessTypeView.setText(getResources().getText(R.string.router_main_access_type_wireless_24G));
            } else if ((int) accessDevices.get(position).get("ifType") == 2) {
                // 5g
                holder.accessTypeView.setText(getResources().getText(R.string.router_main_access_type_wireless_5G));
            } else {
                // wired
                holder.accessTypeView.setText(getResources().getText(R.string.router_main_access_type_wired));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows accessDevices, which stays empty until the first result is
            // handled.
            return accessDevices.size();
        }

        public class DeviceViewHolder extends RecyclerView.ViewHolder {
            public final TextView nameView;
            public final TextView upSpeedView;
            public final TextView downSpeedView;
            public final ImageView logoView;
            public final TextView accessTypeView;
            public final TextView accessTimeView;
            public final TextView limitSpeedView;
            public final LinearLayout rateLimitLayout;

            /**
             * Looks up the row's views once per inflated item so that binding only sets their
             * values.
             */
            public DeviceViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.accessDeviceName);
                upSpeedView = (TextView) itemView.findViewById(R.id.accessDeviceUpSpeed);
                downSpeedView = (TextView) itemView.findViewById(R.id.accessDeviceDownSpeed);
                logoView = (ImageView) itemView.findViewById(R.id.accessDeviceLogo);
                accessTypeView = (TextView) itemView.findViewById(R.id.access_type);
                accessTimeView = (TextView) itemView.findViewById(R.id.access_time);
                limitSpeedView = (TextView) itemView.findViewById(R.id.limite_speed);
                rateLimitLayout = (LinearLayout) itemView.findViewById(R.id.layout_rate_limite);
            }
        }
    }

    @Override
    public void onSuccess(String url, Object response) {

    }

    @Override
    public void onError(String url, int errorCode) {

    }
}

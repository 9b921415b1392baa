/*
 * Lists the router's access points, lets the user pick one, and then either pushes the
 * configuration with password sync on or hands it to a password-entry screen. When the view is
 * created, a loading dialog appears and one list request asks for the AP instance ids. Each id
 * then gets its own info request, and the replies are gathered into apList. A ConfigRouterMessage
 * on EventBus ends the loading phase when every reply has arrived, when the list request fails or
 * is empty, or after a 10-second fallback. onEventMainThread then hands apList to the adapter.
 */
package com.talletia.smartrouter.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.Adapter.WifiAPListAdapter;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.business.RouterGetJsonApi;
import com.talletia.smartrouter.business.RouterSetJsonApi;
import com.talletia.smartrouter.entity.WifiDataInfo;
import com.talletia.smartrouter.entity.WifiResult;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.RouterUtils;
import com.welvitor.homecare.utils.eventbus.ConfigRouterMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRouterAPSelectFragment extends Fragment {
    public RecyclerView recyclerView;
    /**
     * Read twice. onCreate falls back to false when the argument is absent, but onViewCreated
     * reads it again with a default of true, and that later value is the one the selection
     * callback sees.
     */
    public boolean isSync;
    /**
     * JSON array text from the arguments. When it is empty or fails to parse, the chosen AP is
     * merged into a null base array.
     */
    public String content;
    public TipDialog dialog;
    /**
     * Number of AP instance ids in the last list reply. wifiInfoCallback compares receivedCount
     * with it to know when all per-AP replies are in, and both are reset on each successful list
     * reply.
     */
    public int count;
    public int receivedCount;
    /**
     * Holds the ParamList arrays of APs whose ESSID is non-empty. This list is what the adapter
     * receives each time loading ends.
     */
    public List<JSONArray> apList = new ArrayList<>();
    public WifiAPListAdapter adapter;
    /**
     * Created in onCreate on the main thread. It only ever holds the 10-second loading fallback,
     * which onEventMainThread cancels.
     */
    public Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSync = getArguments().getBoolean("isSync");
        content = getArguments().getString("content");
        handler = new Handler();
        // Registered from onCreate to onDestroy. Any ConfigRouterMessage posted on the default bus
        // during that time ends loading here, not only the ones this class posts.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config_ap_select_wifi, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle);
        isSync = getArguments().getBoolean("isSync", true);
        dialog = new TipDialog(getActivity(), "");
        adapter = new WifiAPListAdapter(getActivity(), new WifiAPListAdapter.SelectCallback() {
            @Override
            public void select(JSONArray array) {
                JSONArray jsonArray = null;
                // An empty content skips parsing. A parse error is only logged, and jsonArray
                // stays null.
                if (!TextUtils.isEmpty(content)) {
                    try {
                        jsonArray = new JSONArray(content);
                    } catch (JSONException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
                // data merges the chosen AP entry into the base array. The sync flag is added
                // afterwards: "true" for the direct push, "false" for the text handed to the
                // password screen.
                final JSONArray data = RouterSetJsonApi.setConnectScanWifi(jsonArray, array);
                final WifiDataInfo wifiDataInfo = new WifiDataInfo();
                // The SSID and password come from the chosen ParamList and travel to the next
                // screen as wifiData.
                wifiDataInfo.setSs_id_24(RouterUtils.getValue(array, "ESSID"));
                wifiDataInfo.setPw_24(RouterUtils.getValue(array, "WPAPSK"));
                if (isSync) {//同步密码
                    dialog.show();
                    CPEManage.getInstance().getCurrentCPEDeivce().getWLANManage().configRouter(RouterSetJsonApi.enableSynchroniz(data, "true"), new CPEWLANManage.SetWANWLANListener() {
                        @Override
                        public void onSetWANWLANListener(final ZNetResult result) {
                            // The dialog and fragment swap are moved onto the UI thread because
                            // the listener's thread is not the main one. An answer that comes
                            // after this screen has left is dropped.
                            if (!isAdded()) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    dialog.dismiss();
                                    // Success needs a non-null result, RESULT_OK, a response, and
                                    // a parsed response whose result is true. Every other case
                                    // opens the result screen as a failure.
                                    if (result != null && ZNetResult.RESULT_TYPE.RESULT_OK == result.resultTpe && result.response != null && ZResponse.parseResponse(result.response).getResult()) {
                                        Fragment fragment = new ConfigRouterWaitFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("wifiData", wifiDataInfo);
                                        bundle.putString("title", getString(R.string.router_mode_ap));
                                        fragment.setArguments(bundle);
                                        ((ConfigRouterCommonActivity) getActivity()).changeFragment(fragment, true);
                                    } else {
                                        WifiResult wifiResult = new WifiResult();
                                        // Result code 1 marks the failure. The router's error
                                        // message is attached only when one is present; otherwise
                                        // the result screen gets no description.
                                        wifiResult.setResult(1);
                                        if (result != null && result.getZError() != null && !TextUtils.isEmpty(result.getZError().getMessage())) {
                                            wifiResult.setResultDesc(result.getZError().getMessage());
                                        }
                                        Fragment fragment = new ConfigRouterWifiResultFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("result", wifiResult);
                                        bundle.putString("title", getString(R.string.router_mode_ap));
                                        fragment.setArguments(bundle);
                                        ((ConfigRouterCommonActivity) getActivity()).changeFragment(fragment, true);
                                    }
                                }
                            });
                        }
                    });
                } else {//不同步密码，跳转输入密码页面
                    Fragment fragment = new ConfigRouterWifiFragment();
                    Bundle bundle = new Bundle();
                    // The password screen gets the merged array as text with sync off, plus the
                    // chosen SSID and password.
                    bundle.putString("content", RouterSetJsonApi.enableSynchroniz(data, "false").toString());
                    bundle.putSerializable("wifiData", wifiDataInfo);
                    bundle.putString("title", getString(R.string.router_wifi_config));
                    fragment.setArguments(bundle);
                    ((ConfigRouterCommonActivity) getActivity()).changeFragment(fragment, true);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The dialog stays up until onEventMainThread dismisses it.
        dialog.show();
        CPEManage.getInstance().getCurrentCPEDeivce().callListInstMethod("Device.ListAp", RouterWorkThread.getInstance().getMyHandler(apListCallback));
    }


    /**
     * Handles the AP list reply. Each instance id in the "result" array triggers one info request,
     * whose reply goes to wifiInfoCallback.
     */
    public ZCallback apListCallback = new ZCallback() {

        @Override
        public void handleMessage(ZNetResult result) {
            // A failed list reply ends loading at once with whatever apList already holds, which
            // is empty on the first load.
            if (result == null || ZNetResult.RESULT_TYPE.RESULT_OK != result.resultTpe || result.response == null || !ZResponse.parseResponse(result.response).getResult()) {
                EventBus.getDefault().post(new ConfigRouterMessage());
                return;
            }
            // Reset before parsing so counts from an earlier list reply do not mix with this one.
            count = 0;
            receivedCount = 0;
            apList.clear();

            try {
                JSONArray jsonArray = result.response.getJSONArray("result");
                count = jsonArray.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        CPEManage.getInstance().getCurrentCPEDeivce().callGetParmMethod(RouterGetJsonApi.getWifiInfo(jsonArray.getString(i), null), RouterWorkThread.getInstance().getMyHandler(wifiInfoCallback));
                    }
                }
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            // count stays 0 when the array is empty or "result" is missing, so loading ends right
            // away with an empty list. If getString throws partway through, count stays above the
            // number of requests sent, so only the fallback below can end loading.
            if (count == 0) {
                EventBus.getDefault().post(new ConfigRouterMessage());
            } else {
                // Fallback for info replies that never arrive. For example, with 4 ids and only 3
                // replies, whatever those 3 added is shown after 10 seconds. When the last reply
                // arrives first, onEventMainThread removes this fallback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ConfigRouterMessage());
                    }
                }, 10000);
            }
        }
    };

    public ZCallback wifiInfoCallback = new ZCallback() {

        @Override
        public void handleMessage(ZNetResult result) {
            // Counted before the success check, so failed replies still count toward completion.
            // With count 3 and one failure, the third reply posts the message and apList holds at
            // most 2 entries.
            receivedCount++;
            if (result != null && ZNetResult.RESULT_TYPE.RESULT_OK == result.resultTpe && result.response != null && ZResponse.parseResponse(result.response).getResult()) {
                try {
                    JSONArray jsonArray = result.response.getJSONArray("result").getJSONObject(0).getJSONArray("ParamList");
                    // Entries with an empty ESSID are dropped and never shown.
                    if (!TextUtils.isEmpty(RouterUtils.getValue(jsonArray, "ESSID"))) {
                        apList.add(jsonArray);
                    }
                } catch (JSONException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
            // This still posts if the fallback has already fired, in which case the adapter gets
            // the list a second time.
            if (receivedCount == count) {
                EventBus.getDefault().post(new ConfigRouterMessage());
            }
        }
    };

    /**
     * The message's contents are ignored. Pending fallbacks are removed so the dialog is not
     * dismissed and the list not set again by a later timeout.
     */
    public void onEventMainThread(ConfigRouterMessage message) {
        handler.removeCallbacksAndMessages(null);
        dialog.dismiss();
        adapter.setWifiApList(apList);
    }

    /**
     * The title comes from the arguments on every resume, and the skip button is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((ConfigRouterCommonActivity) getActivity()).changeTitle(getArguments().getString("title"));
        ((ConfigRouterCommonActivity) getActivity()).changeSkipShow(false);
    }
}

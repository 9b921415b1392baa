/*
 * Searches for wireless lock hosts for 8 seconds and then moves to
 * LockSearchWirelessHostResultFragment. onCreate clears the shared hostList, schedules the timeout
 * on the handler and starts a HostSearchTask that carries the handler. The handler turns replies
 * into host entries and adds each new serial number once. Once the timeout sets searching, later
 * replies are ignored. The search image animates from onResume until onDestroyView, which also
 * cancels the pending timeout and messages.
 */
package com.talletia.smartlock.fragment;

import static com.talletia.smartlock.activity.BindLockActivity.hostList;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.HostSearchTask;
import com.talletia.smartlock.MessageData;
import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Log.NewLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockSearchWirelessHostFragment extends Fragment {

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, so
     * replies are handled there rather than on the search task's thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The timeout sets this flag. After the result page is shown, every later message
                // is dropped, so hostList stops changing.
                if (searching) {
                    return;
                }
                // Only messages with what 1 and a non-null obj are handled. An obj that is not a
                // JSONArray throws, and the catch below handles it.
                if (msg.what == 1 && msg.obj != null) {
                    JSONArray resultList = (JSONArray) msg.obj;
                    if (resultList.length() > 0) {
                        JSONObject result = null;
                        for (int i = 0; i < resultList.length(); i++) {
                            result = resultList.getJSONObject(i);

                            String hostIP = result.optString("ipAddress");

                            // A reply without a "result" object or without a non-empty
                            // SerialNumber is skipped. For example, SerialNumber "AB12" from
                            // ipAddress X becomes {proxyId: "AB12", ip: X, type: 1}.
                            if (result.optJSONObject("result") == null) {
                                continue;
                            }

                            String serialNo = result.optJSONObject("result").optString("SerialNumber");

                            if (TextUtils.isEmpty(serialNo)) {
                                continue;
                            }

                            boolean found = false;

                            // Matching ignores case, so "ab12" and "AB12" count as one host, and
                            // repeated replies add one entry.
                            for (JSONObject _host : hostList) {
                                if (serialNo.equalsIgnoreCase(_host.optString("proxyId"))) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                JSONObject host = new JSONObject();
                                try {
                                    host.put("proxyId", serialNo);
                                    host.put("ip", hostIP);
                                    // Every host found here gets type 1, which
                                    // LockSearchHostResultFragment's bind handler routes to
                                    // LockBindWirelessHostFragment.
                                    host.put("type", 1);
                                    hostList.add(host);
                                } catch (JSONException e) {
                                    if (LogSwitch.isLogOn) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Any failure stops processing of this one message only. Hosts already added from
                // it stay in hostList.
                NewLog.debug("LockSearchHostFragment", e.getLocalizedMessage());
            }
        }
    };

    private ImageView searchImage;
    private BindLockActivity bindActivity;
    private boolean searching;
    private AnimationDrawable searchAnimation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindActivity = (BindLockActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing must come before the search starts, so hosts from an earlier search are not
        // mixed into this one.
        hostList.clear();
        // After the search timeout, ignore further results and show the result page
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searching = true;
                bindActivity.changeFragment(new LockSearchWirelessHostResultFragment(), null);
            }
        }, 8000L);
        // The timeout is already scheduled, so the page moves on after 8000 ms however many
        // replies arrive, including none.
        startSearch();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_lock_searching_wireless_host, null);
        searchImage = (ImageView) rootView.findViewById(R.id.searchBoyunImg);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Expects the layout to give this image an AnimationDrawable. setOneShot(false) makes it
        // loop until stopped.
        searchAnimation = (AnimationDrawable) searchImage.getDrawable();
        searchAnimation.setOneShot(false);
        searchAnimation.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timeout runnable was posted on this same handler, so this cancels it along with any
        // queued search results.
        handler.removeCallbacksAndMessages(null);
        searchAnimation.setOneShot(true);
        searchAnimation.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startSearch() {
        // The search task gets the handler inside MessageData. Its messages must carry the what
        // and obj that handleMessage checks.
        MessageData msgData = new MessageData();
        msgData.setType(1);
        msgData.setHandler(handler);
        HostSearchTask task = new HostSearchTask();
        task.execute(msgData);
    }

}

/*
 * Shows a searching animation while HostSearchTask looks for lock hosts, and collects each
 * distinct responder into the static BindLockActivity.hostList shared with the rest of the binding
 * flow. onCreate clears that list, calls the activity's begainSearch, starts the search and
 * schedules a switch to LockSearchHostResultFragment after 4 seconds. Setting searchDone at that
 * switch makes resultHandler ignore any later replies. onAttach must run first because onCreate
 * uses the cast activity.
 */
package com.talletia.smartlock.fragment;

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
import com.welvitor.homecare.entity.Gateway;
import com.welvitor.homecare.utils.Log.NewLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockSearchHostFragment extends Fragment {

    public ImageView searchImage;
    public AnimationDrawable animationDrawable;
    public static final int NO_RESULT_CODE = 0;

    public BindLockActivity activity;
    public boolean searchDone;
    public List<Gateway> gateways;

    public final Handler uiHandler = new Handler();
    /**
     * Handles what-1 messages carrying a JSONArray of replies. A reply is added as {proxyId, ip,
     * type 1} when it has a result whose ModelName isn't A200 and a non-empty SerialNumber, unless
     * a host with that proxyId, compared ignoring case, is already listed. Any exception stops the
     * rest of the batch and is only logged.
     */
    public final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (!searchDone && msg.what == 1 && msg.obj != null) {
                    JSONArray responses = (JSONArray)msg.obj;
                    if (responses.length() > 0) {
                        for (int i = 0; i < responses.length(); i++) {
                            JSONObject response = responses.getJSONObject(i);
                            String responseIP = response.optString("ipAddress");

                            if (response.optJSONObject("result") != null
                                    && !"A200".equals(response.optJSONObject("result").optString("ModelName"))) {
                                String proxyId = response.optJSONObject("result").optString("SerialNumber");

                                if (!TextUtils.isEmpty(proxyId)) {
                                    boolean found = false;
                                    for (JSONObject host : BindLockActivity.hostList) {
                                        if (proxyId.equalsIgnoreCase(host.optString("proxyId"))) {
                                            found = true;
                                            break;
                                        }
                                    }

                                    if (!found) {
                                        JSONObject hostInfo = new JSONObject();

                                        try {
                                            hostInfo.put("proxyId", proxyId);
                                            hostInfo.put("ip", responseIP);
                                            hostInfo.put("type", 1);
                                            BindLockActivity.hostList.add(hostInfo);

                                        } catch (JSONException e) {
                                            if (LogSwitch.isLogOn) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                NewLog.debug("LockSearchHostFragment", e.getLocalizedMessage());
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException under any other host activity, and onCreate depends
        // on this field.
        this.activity = (BindLockActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from an empty list so hosts from an earlier search don't carry into this one.
        BindLockActivity.hostList.clear();
        activity.begainSearch();
        // Ends the search after 4 seconds no matter how many hosts replied; the result fragment
        // sees whatever hostList holds at that moment.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchDone = true;
                activity.changeFragment(new LockSearchHostResultFragment(), null);
            }
        }, 4000);
        startHostSearch();
    }

    private void startHostSearch() {
        MessageData messageData = new MessageData();
        messageData.setType(1);
        messageData.setHandler(resultHandler);
        new HostSearchTask().execute(messageData);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_bind_lock_searching, null);
        searchImage = (ImageView) view.findViewById(R.id.searchBoyunImg);
        animationDrawable = (AnimationDrawable) searchImage.getDrawable();
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending 4-second switch so it can't change fragments after this one is
        // destroyed.
        uiHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the looping animation started in onCreateView.
        animationDrawable.setOneShot(true);
        animationDrawable.stop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}

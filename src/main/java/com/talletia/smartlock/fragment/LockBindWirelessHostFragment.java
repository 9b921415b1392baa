/*
 * Runs the two-step binding with a wireless host. onCreate builds a main-looper Handler and sends
 * a Login JSON-RPC request to activity.hostIp on port 8001, whose reply the handler receives as
 * what 2. A result code of 1 posts BIND_HOST_SUC, which updates the bind row and sends a Pjoin
 * request, whose reply arrives as what 3. Code 0 there posts OPEN_HOST_SUC, which enables "next"
 * and tells the activity to start waiting. Any other code or an unparsable reply posts
 * OPEN_HOST_FAIL, which offers "retry" or cancel, while a failed login jumps straight to
 * LockAddLockResultFragment.
 */
package com.talletia.smartlock.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.MessageData;
import com.talletia.smartlock.WirelessHostOperate;
import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接绑定感知设备 页面
 */
public class LockBindWirelessHostFragment extends Fragment {
    /**
     * Internal message codes start at 4 so they share the handler's switch with the reply types 2
     * and 3 set by requestLogin and requestPjoin without clashing.
     */
    public static final int BIND_HOST_SUC = 4;
    public static final int BIND_HOST_FAIL = 5;
    public static final int OPEN_HOST_SUC = 6;
    public static final int OPEN_HOST_FAIL = 7;
    /**
     * Bound to the main looper so handleMessage can touch views whatever thread posts to it; it is
     * handed to each MessageData so replies come back here.
     */
    public Handler handler;
    /**
     * False while a view exists. onCreateView clears it and onDestroyView sets it, so the handler
     * drops late replies instead of writing to detached views.
     */
    private boolean viewDestroyed;

    public ImageView bindStartImg;
    public ImageView bindMiddleImg;
    public ImageView bindEndImg;
    public LinearLayout normalShowLayout;
    public ProgressBar bindProgressBar;
    public ProgressBar openHostProgressBar;
    public ImageView bindHostImg;
    public ImageView openHostImg;
    public TextView bindHostTip;
    public TextView openHostTip;
    public LinearLayout openHostLayout;
    public LinearLayout confirmLayout;
    public Button doneButton;
    public Button cancelButton;
    public LinearLayout errorShowLayout;

    /**
     * Set in onAttach, which runs before onCreate, so requestLogin can already read
     * activity.hostIp.
     */
    public BindLockActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BindLockActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before the view, because requestLogin is sent at the end of this
        // method and its reply needs a live handler.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (viewDestroyed) {
                    return;
                }
                switch (msg.what) {
                    // optJSONObject returns null when "result" is missing, so the chained optInt
                    // throws a NullPointerException; the catch turns that, a cast failure or bad
                    // JSON into BIND_HOST_FAIL.
                    case 2://login返回结果
                        try {
                            if (new JSONObject((String) msg.obj).optJSONObject("result").optInt("code") == 1) {
                                handler.sendEmptyMessage(BIND_HOST_SUC);
                                // This break leaves the switch from inside the try, so the failure
                                // message below is only sent when the code is not 1.
                                break;
                            }
                            handler.sendEmptyMessage(BIND_HOST_FAIL);
                        } catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(BIND_HOST_FAIL);
                        }
                        break;
                    // Pjoin treats code 0 as success, unlike Login, which needs 1.
                    case 3://Pjoin返回结果
                        try {
                            if (new JSONObject((String) msg.obj).optJSONObject("result").optInt("code") == 0) {
                                handler.sendEmptyMessage(OPEN_HOST_SUC);
                                break;
                            }
                            handler.sendEmptyMessage(OPEN_HOST_FAIL);
                        } catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(OPEN_HOST_FAIL);
                        }
                        break;
                    case BIND_HOST_SUC://绑定感知网关成功,开启感知设备
                        normalShowLayout.setVisibility(View.VISIBLE);
                        errorShowLayout.setVisibility(View.GONE);
                        bindStartImg.setImageResource(R.drawable.lock_connect_wireless_host);
                        bindEndImg.setImageResource(R.drawable.lock_host_router);
                        bindProgressBar.setVisibility(View.GONE);
                        bindHostImg.setVisibility(View.VISIBLE);
                        bindHostTip.setText(AppApplication.getInstance().getString(R.string.smartlock_bind_host_success));
                        openHostLayout.setVisibility(View.VISIBLE);
                        // Pjoin is only requested after a successful login, so the two requests
                        // never run at the same time.
                        requestPjoin();
                        break;
                    case BIND_HOST_FAIL://绑定感知网关失败,进入结果界面
                        activity.isOpenHostFail=true;
                        activity.changeFragment(new LockAddLockResultFragment(), null);
                        break;
                    case OPEN_HOST_SUC://开启感知设备成功
                        // Stops the looping frame animation started in onCreateView; the cast
                        // assumes the layout gives bindMiddleImg an AnimationDrawable background.
                        AnimationDrawable drawable3 = (AnimationDrawable) bindMiddleImg.getBackground();
                        drawable3.setOneShot(true);
                        drawable3.stop();
                        bindMiddleImg.clearAnimation();
                        bindProgressBar.setVisibility(View.GONE);
                        bindHostImg.setVisibility(View.VISIBLE);
                        bindHostTip.setText(getString(R.string.smartlock_bind_host_success));
                        openHostProgressBar.setVisibility(View.GONE);
                        openHostImg.setVisibility(View.VISIBLE);
                        openHostTip.setText(getString(R.string.smartlock_bind_open_host_success));
                        confirmLayout.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.VISIBLE);
                        doneButton.setText(getString(R.string.next));
                        cancelButton.setVisibility(View.GONE);
                        // Sets the static flag on BindLockActivity and then sends what 3 to the
                        // activity's own handler, marked there as the start of the UDP wait.
                        BindLockActivity.udpWait = true;
                        activity.handler.sendEmptyMessage(3);//开始等待UDP
                        break;
                    case OPEN_HOST_FAIL:
                        AnimationDrawable drawable4 = (AnimationDrawable) bindMiddleImg.getBackground();
                        drawable4.setOneShot(true);
                        drawable4.stop();

                        // The failure path still marks the bind step as done, because only Pjoin
                        // failed; it swaps in the error layout and switches doneButton to the
                        // retry label.
                        normalShowLayout.setVisibility(View.GONE);
                        errorShowLayout.setVisibility(View.VISIBLE);
                        bindProgressBar.setVisibility(View.GONE);
                        bindHostImg.setVisibility(View.VISIBLE);
                        bindHostTip.setText(getString(R.string.smartlock_bind_host_success));
                        openHostProgressBar.setVisibility(View.GONE);
                        openHostImg.setVisibility(View.VISIBLE);
                        openHostImg.setImageResource(R.drawable.wrong);
                        openHostTip.setText(getString(R.string.smartlock_bind_open_host_fail));
                        confirmLayout.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.VISIBLE);
                        // doneButton's label doubles as its state: the click listener compares it
                        // with these strings to choose the next screen.
                        doneButton.setText(getString(R.string.retry));
                        cancelButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        requestLogin();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_bind_wireless_host, null);
        // Reset on each view creation, because the fragment instance can outlive one view and get
        // a new one.
        viewDestroyed = false;
        bindStartImg = (ImageView) view.findViewById(R.id.bind_host_start_img);
        bindMiddleImg = (ImageView) view.findViewById(R.id.bind_host_middle_img);
        bindEndImg = (ImageView) view.findViewById(R.id.bind_host_end_img);
        normalShowLayout = (LinearLayout) view.findViewById(R.id.normal_show_layout);
        errorShowLayout = (LinearLayout) view.findViewById(R.id.error_show_layout);
        bindProgressBar = (ProgressBar) view.findViewById(R.id.bind_host_progressbar);
        openHostProgressBar = (ProgressBar) view.findViewById(R.id.open_host_progressbar);
        bindHostImg = (ImageView) view.findViewById(R.id.bind_host_img);
        openHostImg = (ImageView) view.findViewById(R.id.open_host_img);
        bindHostTip = (TextView) view.findViewById(R.id.bind_host_tip);
        openHostTip = (TextView) view.findViewById(R.id.open_host_tip);
        openHostLayout = (LinearLayout) view.findViewById(R.id.open_host_layout);
        confirmLayout = (LinearLayout) view.findViewById(R.id.confirm_layout);
        doneButton = (Button) view.findViewById(R.id.done);
        cancelButton = (Button) view.findViewById(com.lzy.okserver.R.id.cancel);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With "next" it moves on to LockBindIntroduceFragment, and with "retry" it goes
                // back to LockSearchWirelessHostFragment; any other label makes the click do
                // nothing.
                if (doneButton.getText().equals(getString(R.string.next))) {//下一步
                    activity.changeFragment(new LockBindIntroduceFragment(), null);
                } else if (doneButton.getText().equals(getString(R.string.retry))) {//重试
                    activity.changeFragment(new LockSearchWirelessHostFragment(), null);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // Loops until OPEN_HOST_SUC or OPEN_HOST_FAIL stops it; BIND_HOST_FAIL leaves it running
        // because it replaces the fragment.
        AnimationDrawable drawable = (AnimationDrawable) bindMiddleImg.getBackground();
        drawable.setOneShot(false);
        drawable.start();
        return view;
    }

    /**
     * 请求login
     */
    private void requestLogin() {
        MessageData messageData = new MessageData(activity.hostIp, 8001);
        // The type must match the handler's case 2 so the login reply is parsed as such.
        messageData.setType(2);
        messageData.setHandler(handler);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("jsonrpc", "2.0");
            jsonObject.put("id", "2");
            jsonObject.put("method", "Login");
            JSONObject paramsJsonObject = new JSONObject();
            paramsJsonObject.put("Username", ((BindLockActivity) getActivity()).uid);
            // The password is the last six characters of uid; with a ten-character uid this is
            // substring(4). A uid shorter than six throws StringIndexOutOfBoundsException, which
            // the JSONException catch does not handle.
            paramsJsonObject.put("Password", ((BindLockActivity) getActivity()).uid.substring(((BindLockActivity) getActivity()).uid.length() - 6));
            jsonObject.put("params", paramsJsonObject);
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        // If put failed, the fields added before it are still sent.
        messageData.setMsgContent(jsonObject.toString());
        new WirelessHostOperate().execute(messageData);
    }

    /**
     * 开启网关绑定功能
     */
    private void requestPjoin() {
        MessageData messageData = new MessageData(activity.hostIp, 8001);
        // Type 3 routes the reply to the handler's Pjoin case.
        messageData.setType(3);
        messageData.setHandler(handler);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("jsonrpc", "2.0");
            jsonObject.put("id", "3");
            jsonObject.put("method", "Pjoin");
            JSONObject paramsJsonObject = new JSONObject();
            // The duration is sent as the string "240", not as a number.
            paramsJsonObject.put("duration", "240");
            jsonObject.put("params", paramsJsonObject);
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        messageData.setMsgContent(jsonObject.toString());
        new WirelessHostOperate().execute(messageData);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
        // A null token removes every pending message, including queued codes 4 to 7; replies that
        // arrive later are blocked by the viewDestroyed check.
        handler.removeCallbacksAndMessages(null);
    }
}

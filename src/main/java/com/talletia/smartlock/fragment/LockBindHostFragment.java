/*
 * Drives the bind-host and open-host steps of adding a lock, turning result codes into screen
 * states on a main-looper Handler. onCreate builds that handler and registers OpenHostReceive for
 * the "open.host.for.result" broadcast. The receiver forwards the broadcast's "result" extra as
 * the message code after one second. onCreateView finds the views, starts the middle animation,
 * and passes the handler to lockActivity.smf.loginHost. BIND_HOST_SUC reveals the open-host row
 * and calls startBindLock. BIND_HOST_FAIL jumps to LockAddLockResultFragment. The two open-host
 * codes stop the animation and label the done button Next or Retry, and the done listener branches
 * on that label. The receiver lives from onCreate to onDestroy, while queued messages are dropped
 * in onDestroyView.
 */
package com.talletia.smartlock.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Log.NewLog;

public class LockBindHostFragment extends Fragment{
    public BindLockActivity lockActivity;
    /**
     * Broadcast action the receiver is registered for. Senders put one of the codes below in the
     * "result" int extra.
     */
    public final static String action = "open.host.for.result";
    public Handler handler;
    /**
     * Message codes handled by the handler. OpenHostReceive passes the "result" extra straight
     * through as msg.what, so a missing extra becomes 0, which matches no case and is ignored.
     */
    public static final int BIND_HOST_SUC = 1;
    public static final int BIND_HOST_FAIL = 2;
    public static final int OPEN_HOST_SUC = 3;
    public static final int OPEN_HOST_FAIL = 4;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    public OpenHostReceive openHostReceiver;

    public ImageView bindStartImage; //开始设备图标
    public ImageView bindMiddleImage; //中间正动态网状图标
    public ImageView bindEndImage; //结束设备图标
    public ProgressBar bindProgressBar; // 星型进度图标
    public TextView bindHostTip; //绑定host的提示
    public TextView openHostTip; //打开接口的提示
    /**
     * Open-host progress row. BIND_HOST_SUC makes it visible after the host bind succeeds.
     */
    public LinearLayout openHostLayout; //绑定Host成功后，是否在做打开接口动作
    public ProgressBar openHostProgressBar;
    public ImageView bindHostImage;
    public ImageView openHostImage;
    public LinearLayout confirmLayout;
    public Button doneButton;
    public Button cancelButton;


    /**
     * The normal and error containers are toggled against each other: BIND_HOST_SUC shows normal
     * and hides error, while OPEN_HOST_FAIL does the reverse.
     */
    public LinearLayout normalShowLayout; //所有可见的内容放在这个layout里面
    public LinearLayout errorShowLayout; //所有看到的内容放在这个layout里面

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lockActivity = (BindLockActivity) activity;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so the view updates below run on the UI thread even when the
        // message is sent from another thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){ //根据不同的状态显示不同的页面
                    case BIND_HOST_SUC: //绑定host 成功,进入到打开接口这个动画页
                        // Updates the bind-host row to done and reveals the open-host row while
                        // its progress bar is still showing.
                        normalShowLayout.setVisibility(View.VISIBLE);
                        errorShowLayout.setVisibility(View.GONE);
                        bindStartImage.setImageResource(R.drawable.lock_host);
                        bindEndImage.setImageResource(R.drawable.lock_host_router);
                        bindProgressBar.setVisibility(View.GONE);
                        bindHostImage.setVisibility(View.VISIBLE);
                        bindHostTip.setText(getString(R.string.smartlock_bind_host_success));
                        openHostLayout.setVisibility(View.VISIBLE);
                        // startBindLock is requested only after the host bind has succeeded.
                        lockActivity.startBindLock();
                        break;
                    case BIND_HOST_FAIL:  //绑定失败
                        // Read and then cleared by LockAddLockResultFragment.initView, which shows
                        // the host-failure state for it.
                        lockActivity.isOpenHostFail = true;
                        lockActivity.changeFragment(new LockAddLockResultFragment(),null);
                        break;
                    case OPEN_HOST_SUC:
                        //将中间换回成 静止图片
                        AnimationDrawable bindMiddleAniS = (AnimationDrawable) bindMiddleImage.getBackground();
                        bindMiddleAniS.setOneShot(true);
                        bindMiddleAniS.stop();
                        bindMiddleImage.clearAnimation();

                        bindProgressBar.setVisibility(View.GONE);
                        bindHostImage.setVisibility(View.VISIBLE);
                        bindHostTip.setText(getString(R.string.smartlock_bind_host_success));

                        openHostProgressBar.setVisibility(View.GONE);
                        openHostImage.setVisibility(View.VISIBLE);
                        openHostTip.setText(getString(R.string.smartlock_bind_open_host_success));

                        confirmLayout.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.VISIBLE);
                        // The button label doubles as state: the done click listener compares this
                        // text to decide where to go next.
                        doneButton.setText(getString(R.string.next));
                        cancelButton.setVisibility(View.GONE);
                        break;
                    case OPEN_HOST_FAIL:
                        //将中间换回成 静止图片
                        AnimationDrawable bindMiddleAniF = (AnimationDrawable) bindMiddleImage.getBackground();
                        bindMiddleAniF.setOneShot(true);
                        bindMiddleAniF.stop();

                        // On failure, the error container replaces the normal one, and the
                        // open-host icon is switched to the "wrong" image.
                        normalShowLayout.setVisibility(View.GONE);
                        errorShowLayout.setVisibility(View.VISIBLE);

                        bindProgressBar.setVisibility(View.GONE);
                        bindHostImage.setVisibility(View.VISIBLE);
                        bindHostTip.setText(getString(R.string.smartlock_bind_host_success));

                        openHostProgressBar.setVisibility(View.GONE);
                        openHostImage.setVisibility(View.VISIBLE);
                        openHostImage.setImageResource(R.drawable.wrong);
                        openHostTip.setText(getString(R.string.smartlock_bind_open_host_fail));

                        confirmLayout.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.VISIBLE);
                        // A "retry" label routes the done button to endBindLock and then back to
                        // host search.
                        doneButton.setText(getString(R.string.retry));
                        cancelButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(action);
        openHostReceiver = new OpenHostReceive(handler);
        // Registered on the activity rather than the view, so broadcasts can arrive even while
        // this fragment has no view.
        lockActivity.registerReceiver(openHostReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NewLog.debug("lock", "LockBIndHostFragment -- oncreate");
        View view = View.inflate(getActivity(), R.layout.fragment_bind_host,null);
        bindStartImage = (ImageView)view.findViewById(R.id.bind_host_start_img);
        bindMiddleImage = (ImageView) view.findViewById(R.id.bind_host_middle_img);
        bindEndImage = (ImageView) view.findViewById(R.id.bind_host_end_img);
        normalShowLayout = (LinearLayout) view.findViewById(R.id.normal_show_layout);
        errorShowLayout = (LinearLayout) view.findViewById(R.id.error_show_layout);
        bindProgressBar = (ProgressBar) view.findViewById(R.id.bind_host_progressbar);
        openHostProgressBar = (ProgressBar) view.findViewById(R.id.open_host_progressbar);
        bindHostImage = (ImageView) view.findViewById(R.id.bind_host_img);
        openHostImage = (ImageView) view.findViewById(R.id.open_host_img);
        bindHostTip = (TextView) view.findViewById(R.id.bind_host_tip);
        openHostTip = (TextView) view.findViewById(R.id.open_host_tip);
        openHostLayout = (LinearLayout) view.findViewById(R.id.open_host_layout);
        confirmLayout = (LinearLayout) view.findViewById(R.id.confirm_layout);
        doneButton = (Button) view.findViewById(R.id.done);
        cancelButton = (Button) view.findViewById(R.id.cancel);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Labels are compared with string resources. Any other label, such as the layout's
                // initial text, makes the click do nothing.
                if(getDoneButton(LockBindHostFragment.this).getText().equals(getString(R.string.next))){ //点击下一步，进入到添加Lock页面
                    getLockActivity(LockBindHostFragment.this).changeFragment(new LockBindIntroduceFragment(), null);
                }else if(getDoneButton(LockBindHostFragment.this).getText().equals(getString(R.string.retry))){
                    // endBindLock is called before returning to host search.
                    getLockActivity(LockBindHostFragment.this).endBindLock();
                    getLockActivity(LockBindHostFragment.this).changeFragment(new LockSearchHostFragment(), null);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLockActivity(LockBindHostFragment.this).finish();
            }
        });

        // 开始动画
        AnimationDrawable bindMiddleAni = (AnimationDrawable) bindMiddleImage.getBackground();
        bindMiddleAni.setOneShot(false);
        bindMiddleAni.start();

        // Called after all the view lookups; the handler's cases write to those view fields.
        lockActivity.smf.loginHost(handler,lockActivity.uid);

        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate.
        lockActivity.unregisterReceiver(openHostReceiver);
        super.onDestroy();
    }

@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every message still queued at this point, such as the one-second delayed results,
        // so they do not run against the old views.
        handler.removeCallbacksAndMessages(null); //去掉延时显示结果的消息
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Static accessors over the fragment's fields. getDoneButton and getLockActivity are used by
     * the click listeners.
     */
    public static LinearLayout getNormalShowLayout(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.normalShowLayout;
    }

    public static LinearLayout getErrorShowLayout(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.errorShowLayout;
    }

    public static ProgressBar getOpenHostProgressBar(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.openHostProgressBar;
    }

    public static ImageView getOpenHostImage(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.openHostImage;
    }

    public static TextView getOpenHostTip(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.openHostTip;
    }

    public static LinearLayout getConfirmLayout(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.confirmLayout;
    }

    public static Button getDoneButton(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.doneButton;
    }

    public static Button getCancelButton(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.cancelButton;
    }

    public static ImageView getBindStartImage(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.bindStartImage;
    }

    public static ImageView getBindEndImage(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.bindEndImage;
    }

    public static ProgressBar getBindProgressBar(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.bindProgressBar;
    }

    public static ImageView getBindHostImage(LockBindHostFragment lockBindHostFragment){
        return lockBindHostFragment.bindHostImage;
    }
    public static TextView getBindHostTip(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.bindHostTip;
    }

    public static LinearLayout getOpenHostLayout(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.openHostLayout;
    }

    public static BindLockActivity getLockActivity(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.lockActivity;
    }

    public static ImageView getBindMiddleImage(LockBindHostFragment lockBindHostFragment) {
        return lockBindHostFragment.bindMiddleImage;
    }

    /**
     * Static nested receiver that holds only the handler it was given, not the fragment.
     */
    public static class OpenHostReceive extends BroadcastReceiver {
        public Handler handler;

        /**
         * With this constructor handler stays null, so onReceive only logs.
         */
        public OpenHostReceive() {}

        public OpenHostReceive(Handler handler){
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            NewLog.debug("lock", "openHostReceive:"+intent.getIntExtra("result",0));
            if(handler != null){
                // Example: a broadcast with result 3 posts OPEN_HOST_SUC, which runs one second
                // later and shows the Next button.
                handler.sendEmptyMessageDelayed(intent.getIntExtra("result",0), 1000);
            }
        }
    }
}

/*
 * Shows the waiting screen while the activity tries to add a lock to the host. When the view is
 * created, it picks the host picture from the activity's isWirelessHost flag and starts a looping
 * "processing" frame animation. It also starts two 60-second countdowns at once: the
 * CountdownView, and a text counter driven by a Handler runnable that ticks every second. It then
 * asks the activity to start its own countdown. onDestroy stops both countdowns, and onCreateView
 * relies on onAttach having already stored the activity.
 */
package com.talletia.smartlock.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.widget.CountdownView;

public class LockAddLockFragment extends Fragment{

    /**
     * Set in onAttach by casting the host; attaching this fragment to any activity other than
     * BindLockActivity throws ClassCastException.
     */
    public BindLockActivity lockActivity;
    public Button bindButton;
    public Button tip2Button;
    public ImageView processingImage;
    public ImageView hostImage;
    public CountdownView countdownView;
    public TextView leftSecondText;//说明文字
    public AnimationDrawable hostAnimation;
    /**
     * Seconds shown in leftSecondText. It is reset to 60 on each onCreateView and counted down by
     * leftSecondRunnable, never going below 0.
     */
    public int leftSeconds;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * runnable's text updates run on that thread.
     */
    public final Handler handler = new Handler();
    public final Runnable leftSecondRunnable = new Runnable() {
        @Override
        public void run() {
            // The text is written before the decrement. After "60s" is set in onCreateView, the
            // first tick shows "60s" again and drops the value to 59; the next tick shows "59s".
            leftSecondText.setText(leftSeconds + "s");
            if(leftSeconds > 0){
                leftSeconds--;
            }else{
                leftSeconds = 0;
            }
            // The runnable reposts itself every second even at zero, so "0s" keeps being rewritten
            // until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Static accessors that let code holding an instance read or write its counter, text view and
     * handler.
     */
    public static int getLeftSeconds(LockAddLockFragment lockAddLockFragment) {
        return lockAddLockFragment.leftSeconds;
    }

    public static int setLeftSeconds(LockAddLockFragment lockAddLockFragment, int leftSeconds) {
        lockAddLockFragment.leftSeconds = leftSeconds;
        return leftSeconds;
    }

    public static TextView getLeftSecondText(LockAddLockFragment lockAddLockFragment) {
        return lockAddLockFragment.leftSecondText;
    }

    public static Handler getHandler(LockAddLockFragment lockAddLockFragment) {
        return lockAddLockFragment.handler;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lockActivity = (BindLockActivity) activity;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with no parent, using the attached activity as the context.
        View view = View.inflate(lockActivity, R.layout.fragment_lock_add_lock,null);
        bindButton = (Button) view.findViewById(R.id.btn_bind_lock);
        tip2Button = (Button) view.findViewById(R.id.tip2);
        processingImage = (ImageView) view.findViewById(R.id.processing);
        hostImage = (ImageView) view.findViewById(R.id.host);
        countdownView = (CountdownView) view.findViewById(R.id.left_time);
        leftSecondText = (TextView) view.findViewById(R.id.left_second); //剩余时间文字

        if(lockActivity.isWirelessHost){
            hostImage.setImageResource(R.drawable.lock_connect_wireless_host);
        }else{
            hostImage.setImageResource(R.drawable.lock_host);
        }

        //倒计时view 设置
        leftSeconds = 60;
        countdownView.setShowLeft();
        countdownView.setEndTime(60);
        leftSecondText.setText(leftSeconds + "s");

        //入网状态 动画
        hostAnimation = (AnimationDrawable)processingImage.getDrawable();
        hostAnimation.setOneShot(false);
        hostAnimation.start(); // 开始

        //时间动画
        handler.postDelayed(leftSecondRunnable, 1000);

        //开始轮询绑定门锁
        lockActivity.startCountDown();

        //绑定(bindButton)按钮设置不可见
        bindButton.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //轮询类的动画要结束掉
        countdownView.skip();
        // Without this, the self-reposting runnable would keep running after the fragment is
        // destroyed.
        handler.removeCallbacks(leftSecondRunnable);
    }
}

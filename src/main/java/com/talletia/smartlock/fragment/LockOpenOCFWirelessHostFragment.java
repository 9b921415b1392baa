/*
 * Shows the progress of binding a wireless host and opening it, driven by messages delivered to
 * messageHandler. onCreateView wires the views and passes the handler to the host activity's
 * getDeviceInfo. The handler then updates the screen for a LOGIN_SUC, FAIL or OPEN_SUC code, and
 * OPEN_SUC moves on to the bind-introduce screen. Three private methods set what is visible:
 * showBindingState for waiting, showBindSuccess for a finished bind step, and showOpenFail for the
 * error panel with retry and cancel. The done button's text decides whether a tap retries or moves
 * on.
 */
package com.talletia.smartlock.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

public class LockOpenOCFWirelessHostFragment extends Fragment {
    public ImageView startImage, middleImage, endImage, bindHostImage, openHostImage;
    public LinearLayout normalLayout, errorLayout, openHostLayout, confirmLayout;
    public ProgressBar bindProgressBar, openProgressBar;
    public TextView bindHostTip, openHostTip;
    public Button doneButton, cancelButton;
    public BindLockActivity bindActivity;

    /**
     * Values of Message.what that the handler switches on. Any other value is ignored.
     */
    public static final int LOGIN_SUC = 0, FAIL = 1, OPEN_SUC = 2;
    /**
     * Created in onCreate on the thread that runs the fragment's lifecycle, so its messages are
     * handled there and may change views. Its queue is cleared in onDestroyView.
     */
    public Handler messageHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOGIN_SUC:
                        showBindSuccess();
                        break;
                    case OPEN_SUC:
                        bindActivity.changeFragment(new LockBindIntroduceFragment(), null);
                        bindActivity.getBindState();
                        break;
                    case FAIL:
                        // showOpenFail must run after showBindSuccess. showBindSuccess makes
                        // normalLayout visible and hides errorLayout, and showOpenFail reverses
                        // both, so the error panel ends up shown with the bind step marked done.
                        showBindSuccess();
                        showOpenFail();
                        break;
                }
            }
        };

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_bind_wireless_host, null);
        startImage = (ImageView) view.findViewById(R.id.bind_host_start_img);
        middleImage = (ImageView) view.findViewById(R.id.bind_host_middle_img);
        endImage = (ImageView) view.findViewById(R.id.bind_host_end_img);
        normalLayout = (LinearLayout) view.findViewById(R.id.normal_show_layout);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_show_layout);
        bindProgressBar = (ProgressBar) view.findViewById(R.id.bind_host_progressbar);
        openProgressBar = (ProgressBar) view.findViewById(R.id.open_host_progressbar);
        bindHostImage = (ImageView) view.findViewById(R.id.bind_host_img);
        openHostImage = (ImageView) view.findViewById(R.id.open_host_img);
        bindHostTip = (TextView) view.findViewById(R.id.bind_host_tip);
        openHostTip = (TextView) view.findViewById(R.id.open_host_tip);
        openHostLayout = (LinearLayout) view.findViewById(R.id.open_host_layout);
        confirmLayout = (LinearLayout) view.findViewById(R.id.confirm_layout);
        doneButton = (Button) view.findViewById(R.id.done);
        cancelButton = (Button) view.findViewById(com.lzy.okserver.R.id.cancel);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the button's current text, which showOpenFail sets to the
                // retry string. Text that matches neither string makes the tap do nothing.
                if (doneButton.getText().equals(getString(R.string.next))) {
                    bindActivity.changeFragment(new LockBindIntroduceFragment(), null);
                } else if (doneButton.getText().equals(getString(R.string.retry))) {
                    // Retry restarts the looping animation that showOpenFail stopped. It then
                    // resets the views to the waiting state and calls getDeviceInfo again with the
                    // same handler.
                    AnimationDrawable animation = (AnimationDrawable) middleImage.getBackground();
                    animation.setOneShot(false);
                    animation.start();
                    showBindingState();
                    bindActivity.getDeviceInfo(messageHandler);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the whole host activity, not just this screen.
                bindActivity.finish();
            }
        });
        // Called on every view creation, so each new instance of this screen starts its own
        // attempt. The handler already exists because onCreate runs before onCreateView.
        bindActivity.getDeviceInfo(messageHandler);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // middleImage is set in onCreateView, which runs before this method. setOneShot(false)
        // makes the background animation repeat until showOpenFail stops it. The background must
        // be an AnimationDrawable or the cast throws.
        AnimationDrawable animation = (AnimationDrawable) middleImage.getBackground();
        animation.setOneShot(false);
        animation.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before onCreateView, where the listeners and the getDeviceInfo call first use it.
        bindActivity = (BindLockActivity) activity;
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
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every message and callback queued at that moment, so none of them
        // reaches the handler after the views are gone.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Marks the bind step done. Its progress bar is replaced by its image, the start and end icons
     * switch to host and router, and the open-host row appears. Text is changed only while the
     * activity's isFinish flag is false, but the visibility changes always apply.
     */
    private void showBindSuccess() {
        normalLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        startImage.setImageResource(R.drawable.lock_connect_wireless_host);
        endImage.setImageResource(R.drawable.lock_host_router);
        bindProgressBar.setVisibility(View.GONE);
        bindHostImage.setVisibility(View.VISIBLE);
        openHostLayout.setVisibility(View.VISIBLE);
        if (!bindActivity.isFinish) {
            bindHostTip.setText(AppApplication.getInstance().getString(R.string.smartlock_bind_host_success));
        }
    }

    /**
     * Returns the screen to its waiting state. Both progress bars spin, both result images are
     * hidden, the open-host row is hidden and the phone-to-host icons are shown. Text again
     * changes only while isFinish is false.
     */
    private void showBindingState() {
        errorLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
        openHostLayout.setVisibility(View.GONE);
        bindProgressBar.setVisibility(View.VISIBLE);
        bindHostImage.setVisibility(View.GONE);
        startImage.setImageResource(R.drawable.lock_cellphone);
        endImage.setImageResource(R.drawable.lock_connect_wireless_host);
        openProgressBar.setVisibility(View.VISIBLE);
        openHostImage.setVisibility(View.GONE);

        if (!bindActivity.isFinish) {
            bindHostTip.setText(R.string.smartlock_bind_host_tip);
            openHostTip.setText(getString(R.string.smartlock_bind_open_host_tip));
        }
    }

    /**
     * Stops the middle animation and swaps the normal panel for the error panel. It shows both
     * step images, with the wrong icon for the open step, and reveals the done and cancel buttons.
     * Setting the done text to the retry string here is what lets the click listener take its
     * retry branch.
     */
    private void showOpenFail() {
        AnimationDrawable animation = (AnimationDrawable) middleImage.getBackground();
        animation.setOneShot(true);
        animation.stop();

        normalLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        bindProgressBar.setVisibility(View.GONE);
        bindHostImage.setVisibility(View.VISIBLE);
        openProgressBar.setVisibility(View.GONE);
        openHostImage.setVisibility(View.VISIBLE);
        openHostImage.setImageResource(R.drawable.wrong);
        confirmLayout.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        if (!bindActivity.isFinish) {
            openHostTip.setText(getString(R.string.smartlock_bind_open_host_fail));
            doneButton.setText(getString(R.string.retry));
            bindHostTip.setText(getString(R.string.smartlock_bind_host_success));
        }
    }
}

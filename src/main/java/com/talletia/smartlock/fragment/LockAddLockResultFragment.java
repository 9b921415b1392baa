/*
 * Shows the final outcome of the add-lock flow by reading flags that other steps leave on
 * BindLockActivity. If isOpenHostFail is set, it shows a host failure and clears the flag.
 * Otherwise, lockBindResult chooses between lock success and lock failure. Success offers only OK,
 * which calls AppApplication.finishToActivity with MainActivity. Either failure offers Retry,
 * which restarts at the wireless-host or host-search step depending on isWirelessHost, and Cancel,
 * which finishes the activity. onCreate also resets the static BindLockActivity.udpWait flag.
 */
package com.talletia.smartlock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.utils.EventReporter.LockEventReporter;

public class LockAddLockResultFragment extends Fragment{
    public BindLockActivity lockActivity;
    public Button okButton;
    public Button retryButton;
    public Button cancelButton;
    public ImageView resultIcon; //不同的结果显示不同的图标
    public TextView resultTip; //不同的结果显示不同的文字说明
    public LinearLayout moreTip; //失败结果 提供更多说明链接

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lockActivity = (BindLockActivity) activity;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This static flag is cleared each time a result screen is created, whatever the outcome
        // turns out to be.
        BindLockActivity.udpWait = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(lockActivity, R.layout.fragment_lock_add_lock_result,null);
        okButton = (Button) view.findViewById(R.id.ok);
        retryButton = (Button) view.findViewById(R.id.retry);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        resultIcon = (ImageView) view.findViewById(R.id.resultIcon);
        resultTip = (TextView) view.findViewById(R.id.resultTip);
        moreTip = (LinearLayout) view.findViewById(R.id.more_tip);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppApplication.finishToActivity(MainActivity.class);

            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry path depends on the host type chosen earlier: wireless hosts go back
                // to LockOpenOCFWirelessHostFragment, and all others go back to
                // LockSearchHostFragment.
                if(getBindLockActivity(LockAddLockResultFragment.this).isWirelessHost){
                    getBindLockActivity(LockAddLockResultFragment.this).changeFragment(new LockOpenOCFWirelessHostFragment(), null);
                }else{
                    getBindLockActivity(LockAddLockResultFragment.this).changeFragment(new LockSearchHostFragment(), null);
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBindLockActivity(LockAddLockResultFragment.this).finish();
            }
        });

        initView();

        return view;
    }

    /**
     * Static accessor used by the click listeners to reach the stored activity.
     */
    public static BindLockActivity getBindLockActivity(LockAddLockResultFragment lockAddLockResultFragment) {
        return lockAddLockResultFragment.lockActivity;
    }

    /**
     * isOpenHostFail takes priority over lockBindResult. When the host step failed, the lock
     * result is never looked at.
     */
    private void initView(){
        if(lockActivity.isOpenHostFail){ //绑定Host失败
            // The flag is cleared once it has been consumed. A later result screen then reflects
            // the lock result, unless LockBindHostFragment sets the flag again on BIND_HOST_FAIL.
            lockActivity.isOpenHostFail = false;
            okButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            resultIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.error));
            resultTip.setText(getString(R.string.smartlock_bind_host_fail));
            moreTip.setVisibility(View.GONE);
        }else{ //绑定host成功,已经再次打开添加接口
            if(lockActivity.lockBindResult){ //绑定Lock成功
                // The "LockAddOk" event is reported only on this branch; neither failure branch
                // reports one.
                LockEventReporter.setLockEvent("LockAddOk");
                okButton.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);

                resultIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hook));
                resultTip.setText(getString(R.string.smartlock_bind_lock_ok));
                moreTip.setVisibility(View.GONE);
            }else{ //绑定lock 失败
                // Lock failure uses the same Retry/Cancel buttons and error icon as host failure;
                // it differs only in its message and in showing moreTip.
                okButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);

                resultIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.error));
                resultTip.setText(getString(R.string.smartlock_bind_lock_error));
                // The extra help link appears only when the lock itself failed to bind, not when
                // the host failed.
                moreTip.setVisibility(View.VISIBLE);
            }

        }
    }
}

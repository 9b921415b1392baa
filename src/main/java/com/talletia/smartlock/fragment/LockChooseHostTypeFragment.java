/*
 * Lets the user choose between a wireless and a wired host while binding a lock, records the
 * choice in the hosting BindLockActivity, and moves the flow on through its changeFragment. For a
 * new wireless host it first requests the camera permission and launches the QR scanner. The
 * scanner's result returns through onActivityResult and selects one of three follow-up screens.
 * Both buttons also report the chosen network type and a lock event. Every handler casts
 * getActivity() to BindLockActivity, so the fragment must be hosted there.
 */
package com.talletia.smartlock.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.client.android.CaptureActivity;
import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.LockEventReporter;
import com.welvitor.homecare.utils.EventReporter.LockSetEventReporter;
import com.welvitor.homecare.utils.permission.PERMISSION_STATE;
import com.welvitor.homecare.utils.permission.RxListener;
import com.welvitor.homecare.utils.permission.RxPermissionUtil;

public class LockChooseHostTypeFragment extends Fragment
{
    @Nullable
    @Override
    public View onCreateView(
        LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = View.inflate(getActivity(), R.layout.fragment_bind_lock_choose_host_type, null);
        root.findViewById(R.id.wireless_host).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((BindLockActivity)getActivity()).isWirelessHost = true;
                // isWirelessHost is set before branching so later fragments can read the choice.
                // isExistHost decides between searching for an already set-up host and scanning a
                // new host's code.
                if (((BindLockActivity)getActivity()).isExistHost)
                {
                    ((BindLockActivity)getActivity()).changeFragment(new LockSearchWirelessHostFragment(), null);
                }
                else
                {
                    RxPermissionUtil.getPermission(getActivity(), getString(R.string.zhc_permission_camera_tip), getString(R.string.zhc_permission_camera_next), getString(R.string.zhc_permission_camera_message),
                            new RxListener() {
                                @Override
                                public void onResult(PERMISSION_STATE permissionState) {
                                    // The scanner opens when permission is granted and also when
                                    // the request ends in PERMISSION_ERROR; any other state leaves
                                    // the user on this screen.
                                    if(permissionState == PERMISSION_STATE.PERMISSION_OK || permissionState == PERMISSION_STATE.PERMISSION_ERROR){
                                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                        // The "add" extra tells CaptureActivity which kind of
                                        // device is being added. Request code 0 is not checked
                                        // when the result comes back.
                                        intent.putExtra("add", "wireless_host");
                                        startActivityForResult(intent, 0);
                                    }
                                }
                            }, Manifest.permission.CAMERA);

                }
                // Reporting runs after either branch, so it also happens when the camera request
                // is declined.
                LockSetEventReporter.setEVENT_LSNetwork(
                    ((BindLockActivity)getActivity()).lockID, getString(R.string.smartlock_bind_wireless_host));
                LockEventReporter.setLockEvent("LockAddWirelessHost");
            }
        });

        root.findViewById(R.id.wire_host).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((BindLockActivity)getActivity()).isWirelessHost = false;
                // Without an existing host, the wired path goes to a preparation screen instead of
                // the scanner.
                if (((BindLockActivity)getActivity()).isExistHost)
                {
                    ((BindLockActivity)getActivity()).changeFragment(new LockSearchHostFragment(), null);
                }
                else
                {
                    ((BindLockActivity)getActivity()).changeFragment(new LockSearchHostPrepareFragment(), null);
                }
                LockSetEventReporter.setEVENT_LSNetwork(
                    ((BindLockActivity)getActivity()).lockID, getString(R.string.smartlock_bind_wire_host));
                LockEventReporter.setLockEvent("LockAddWireHost");
            }
        });
        return root;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not examined, so any RESULT_OK delivered to this fragment is treated as a
        // scan result; a cancelled scan changes nothing.
        if (resultCode == Activity.RESULT_OK)
        {
            // The scanner returns its text under the "data" extra, and an empty value leaves the
            // screen as it is. The literal "no-scan-code" leads to manual entry. Any other text
            // opens the connection tip without arguments, so the tip shows its generic message.
            String uid = data.getStringExtra("data");
            if (!TextUtils.isEmpty(uid))
            {
                // Scanned code has the form "<ssid>#<uid>"
                if (uid.contains("#") && uid.contains("HNA200_"))
                {
                    // The text before the first "#" becomes ssid and the next segment becomes uid,
                    // so "HNA200_A#12" gives ssid "HNA200_A" and uid "12"; any further segments
                    // are dropped.
                    String[] uids = uid.split("#");
                    ((BindLockActivity)getActivity()).ssid = uids[0];
                    ((BindLockActivity)getActivity()).uid = uids[1];
                    ((BindLockActivity)getActivity())
                        .changeFragment(new LockConnectingWirelessHostFragment(), null);
                }
                else if ("no-scan-code".equals(uid))
                {
                    ((BindLockActivity)getActivity()).changeFragment(new LockManualAddHomehostFragment(), null);
                }
                else
                {
                    ((BindLockActivity)getActivity())
                        .changeFragment(new LockConnectWirelessHostTipFragment(), null);
                }
            }
        }
    }
}

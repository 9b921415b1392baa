/*
 * Lets the user choose which radio bands, 2.4G, 5G or both, the router scans while setting up AP
 * mode, and then moves on to picking a network. channelMode holds the choice, starting at both.
 * Each new choice moves the check mark and is sent to the current device at once, with no result
 * handler. Next sends an enable-scan request whose answer is handled by scanCallback. On success
 * scanCallback opens ConfigRouterAPSelectFragment, passing on the "content" argument, the sync
 * toggle state and the AP mode title.
 */
package com.talletia.smartrouter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.business.RouterSetJsonApi;
import com.welvitor.homecare.R;

import lib.zte.router.business.CPEManage;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZResponse;

public class ConfigRouterAPFragment extends Fragment implements View.OnClickListener {
    /**
     * Values sent to the router as strings; for example CHANNEL5G is sent as "2".
     */
    public static final int CHANNEL24G = 1;
    public static final int CHANNEL5G = 2;
    public static final int CHANNEL24AND5G = 3;

    private RelativeLayout channelAllLayout;
    private ImageView channelAllIcon;
    private RelativeLayout channel5Layout;
    private ImageView channel5Icon;
    private RelativeLayout channel24Layout;
    private ImageView channel24Icon;
    private ToggleButton syncToggle;
    private Button nextButton;

    private int channelMode = CHANNEL24AND5G;

    /**
     * Exactly one of the three check icons is visible after this call. The setting is sent with a
     * null handler, so its result is not checked and a failure is not shown.
     */
    private void setChannel(int channelMode) {
        channelAllIcon.setVisibility(channelMode == CHANNEL24AND5G ? View.VISIBLE : View.GONE);
        channel5Icon.setVisibility(channelMode == CHANNEL5G ? View.VISIBLE : View.GONE);
        channel24Icon.setVisibility(channelMode == CHANNEL24G ? View.VISIBLE : View.GONE);

        // Depends on CPEManage already having a current device.
        CPEManage.getInstance().getCurrentCPEDeivce().callSetParmMethod(RouterSetJsonApi.setScanFrequence(null, String.valueOf(channelMode)), null, 10, false, true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config_ap, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        channelAllLayout = (RelativeLayout) view.findViewById(R.id.channel_all_layout);
        channelAllIcon = (ImageView) view.findViewById(R.id.channel_all);
        channel5Layout = (RelativeLayout) view.findViewById(R.id.channel5_layout);
        channel5Icon = (ImageView) view.findViewById(R.id.channel5);
        channel24Layout = (RelativeLayout) view.findViewById(R.id.channel24_layout);
        channel24Icon = (ImageView) view.findViewById(R.id.channel24);
        syncToggle = (ToggleButton) view.findViewById(R.id.config_sync);
        nextButton = (Button) view.findViewById(R.id.next);

        channelAllLayout.setOnClickListener(this);
        channel24Layout.setOnClickListener(this);
        channel5Layout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Sends the default choice to the router each time the view is created, so on first
        // display "3" is sent even if the user changes nothing.
        setChannel(channelMode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.channel_all_layout:
                channelMode = CHANNEL24AND5G;
                setChannel(channelMode);
                break;
            case R.id.channel24_layout:
                channelMode = CHANNEL24G;
                setChannel(channelMode);
                break;
            case R.id.channel5_layout:
                channelMode = CHANNEL5G;
                setChannel(channelMode);
                break;
            case R.id.next:
                // Unlike a band choice, this request gets a callback, because moving on depends on
                // the router accepting it.
                CPEManage.getInstance().getCurrentCPEDeivce().callSetParmMethod(RouterSetJsonApi.enableScanFrequence(null, "true"),
                        RouterWorkThread.getInstance().getMyHandler(scanCallback), 10, false, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Casts without checking, so this fragment must be hosted by ConfigRouterCommonActivity
        // and must have arguments.
        super.onResume();
        ((ConfigRouterCommonActivity) getActivity()).changeTitle(getArguments().getString("title"));
        ((ConfigRouterCommonActivity) getActivity()).changeSkipShow(false);
    }

    /**
     * Moves on only when the result is OK, has a response, and the parsed response reports
     * success. Anything else shows a toast and stays on this screen. An answer that comes after
     * this screen has left is dropped.
     */
    private ZCallback scanCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult result) {
            if (!isAdded()) {
                return;
            }
            if (result != null && ZNetResult.RESULT_TYPE.RESULT_OK == result.resultTpe && result.response !=
                    null && ZResponse.parseResponse(result.response).getResult()) {
                // The toggle is read when the answer arrives, so its state at that moment, not at
                // the Next tap, is passed on as "isSync".
                Fragment fragment = new ConfigRouterAPSelectFragment();
                Bundle bundle = new Bundle();
                bundle.putString("content", getArguments().getString("content"));
                bundle.putBoolean("isSync", syncToggle.isChecked());
                bundle.putString("title", getString(R.string.router_mode_ap));
                fragment.setArguments(bundle);
                ((ConfigRouterCommonActivity) getActivity()).changeFragment(fragment, true);
            } else {
                Toast.makeText(getActivity(), getString(R.string.router_mode_ap_trigger), Toast.LENGTH_SHORT).show();
            }
        }
    };
}

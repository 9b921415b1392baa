/*
 * Offers the router's connection modes as buttons, hiding bridge, AP and auto-detect when the
 * current device's ability flags do not report them, and stores skiptag 1 in the private
 * "fragmentskip" preferences. A click picks the next page, a title and, for bridge, AP and DHCP, a
 * JSON string from RouterSetJsonApi. It packs the non-empty ones into that page's arguments as
 * "title" and "content" and asks the hosting ConfigRouterCommonActivity to switch to it. The host
 * must be that activity, and this page needs arguments holding its own "title" before it resumes.
 */
package com.talletia.smartrouter.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.business.RouterSetJsonApi;
import com.welvitor.homecare.R;

import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.entity.RouterAbility;

/**
 * 路由器上网模式选择Fragment
 *
 */
public class ConfigRouterModeFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Opened on "fragmentskip" in onViewCreated; editor is the editor used to write skiptag there.
	 */
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	
	@Override
	public void onClick(View v)
	{
		String title = null;
        String content = null;
        Fragment fragment = null;
        // Keys go in only when their value is non-empty, so the PPPoE and auto-detect pages
        // receive a title but no content.
        Bundle bundle = new Bundle();

        int id = v.getId();
        switch (id) {
        case R.id.pppoe: // 拨号连接
            fragment = new ConfigRouterPPOEFragment();
            title = getString(R.string.router_mode_ppoe);
            break;

        case R.id.bridge: // 桥接连接
            // Bridge and DHCP both lead to the Wi-Fi page; only the content JSON they carry
            // differs.
            fragment = new ConfigRouterWifiFragment();
            content = RouterSetJsonApi.setBridgeJson(null, 1).toString();
            title = getString(R.string.router_wifi_config);
            break;

        case R.id.ap: // AP连接
            fragment = new ConfigRouterAPFragment();
            content = RouterSetJsonApi.setUpWlanSwichJson(null, 1).toString();
            title = getString(R.string.router_wifi_config);
            break;

        case R.id.dhcp: // DHCP连接
            fragment = new ConfigRouterWifiFragment();

            content = RouterSetJsonApi.setDhcpJsonArray(null).toString();
            title = getString(R.string.router_wifi_config);
            break;

        case R.id.auto: // 自动检测连接
            fragment = new ConfigRouterAutoDetectFragment();
            title = getString(R.string.router_mode_auto);
            break;

        default:
            break;
        }

        if (fragment != null) {
            if (!TextUtils.isEmpty(content)) {
                bundle.putString("content", content);
            }

            if (!TextUtils.isEmpty(title)) {
                bundle.putString("title", title);
            }

            fragment.setArguments(bundle);
        }
        ((ConfigRouterCommonActivity)getActivity()).changeFragment(fragment, true);
	
	}

	@Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_select_unbind_networking_mode, null);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
	public void onResume()
	{
		// Each return to this page resets the host's title from this page's own arguments, shows
		// the skip control and clears the host's skip flag.
		super.onResume();
		((ConfigRouterCommonActivity)getActivity()).changeTitle(getArguments().getString("title"));
		((ConfigRouterCommonActivity)getActivity()).changeSkipShow(true);
		((ConfigRouterCommonActivity)getActivity()).setbSkip(false);
	}
	
	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // All five get the click listener first; the ability check below may then hide some, while
        // PPPoE and DHCP always stay as the layout has them.
        view.findViewById(R.id.pppoe).setOnClickListener(this);
        view.findViewById(R.id.dhcp).setOnClickListener(this);
        view.findViewById(R.id.bridge).setOnClickListener(this);
        view.findViewById(R.id.ap).setOnClickListener(this);
        view.findViewById(R.id.auto).setOnClickListener(this);

        //根据路由器的能力决定是否显示相关按钮
        CPEDevice cpe = CPEManage.getInstance().getCurrentCPEDeivce();
        // With no current device or no ability data, visibility is left as inflated. A flag shows
        // its button only when it equals exactly 1; 0 or any other value hides it with GONE, which
        // also frees its space.
        if (cpe != null) {
            RouterAbility ability = cpe.getRouterAbility();
            if (ability != null) {
                view.findViewById(R.id.bridge).setVisibility(ability.getBridge() == 1 ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.ap).setVisibility(ability.getRepeater() == 1 ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.auto).setVisibility(ability.getAutoDetect() == 1 ? View.VISIBLE : View.GONE);
            }
        }

        //向配置主Activity发送标识信息
        preferences = ((ConfigRouterCommonActivity)getActivity()).getSharedPreferences("fragmentskip", ConfigRouterCommonActivity.MODE_PRIVATE);
        // commit writes to storage synchronously, so skiptag is stored before this method returns.
        editor = preferences.edit();
        editor.putInt("skiptag", 1);
        editor.commit();
    }
}

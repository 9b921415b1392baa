/*
 * Hosts a three-tab router screen inside R.id.fragment_container. The router tab shows
 * MainRouterFragmentV3, the top tab shows MainRouterFragmentTop and the toolbox tab shows
 * RouterToolBoxFragment, and switchContent swaps between them by hiding the current child and
 * adding or showing the target. initFragments builds all three children on the first onCreateView
 * but attaches only the V3 fragment; the other two are added on their first switch. The top and
 * toolbox tabs both require canEnterToolBox, which is set from outside, and require the V3
 * fragment to have fetched router abilities. EventBus messages update the toolbox's connection
 * flag or force a return to the router tab, and the fragment stays registered from onCreate to
 * onDestroy.
 */
package com.talletia.smartrouter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.RouterConnectedMessage;
import com.welvitor.homecare.utils.eventbus.ShowRouterFramgent;

import de.greenrobot.event.EventBus;

import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.entity.RouterAbility;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterEntranceFragment extends BaseFragment
{
    //自身View组件
    private ImageView topTab;//两台路由切换tab按钮
    private ImageView routerTab;//单台路由操作按钮
    private ImageView toolTab;//工具箱按钮
    private TextView topTabText;//两台路由切换tab文字
    private TextView routerTabText;//单台路由操作按钮
    private TextView toolboxTabText;//工具箱按钮
	private LinearLayout topTabLayout;//两台路由切换tab布局
    private LinearLayout routerTabLayout;//单台路由操作布局
    private LinearLayout toolTabLayout;//工具箱布局

    // 切换的fragment
    private Fragment currentFragment;

    // 第一个页面
    private MainRouterFragmentV3 v3Fragment;
	private MainRouterFragmentTop topFragment;
	private boolean canEnterToolBox = false; //首次离线登录工具箱时，需要提示以下
    //工具箱页面
    private RouterToolBoxFragment toolBoxFragment;

    /**
     * Creates the three children, passes each the user data and commits only the V3 fragment,
     * which becomes currentFragment. It must run after onCreateView has found the tab views,
     * because it marks the router tab as selected.
     */
    private void initFragments()
    {
        toolBoxFragment = RouterToolBoxFragment.newInstance();
        topFragment = new MainRouterFragmentTop();
        // The V3 fragment starts selected and the top fragment unselected, which matches the
        // router tab highlighted below.
        topFragment.setSelect(false);
        v3Fragment = new MainRouterFragmentV3();
        v3Fragment.setUserData(getUserData());
        v3Fragment.setRouterEntranceFragment(RouterEntranceFragment.this);
        v3Fragment.setSelect(true);
        toolBoxFragment.setUserData(getUserData());
        topFragment.setUserData(getUserData());
        // The activity's fragment manager is used, so the children are attached to the activity's
        // R.id.fragment_container rather than to this fragment's child manager.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, v3Fragment);
		// commitAllowingStateLoss lets the commit go ahead even after the activity has saved its
		// state, but the transaction may then not survive a restore.
		transaction.commitAllowingStateLoss();
        routerTab.setSelected(true);
        routerTabText.setSelected(true);
        toolTab.setSelected(false);
        toolboxTabText.setSelected(false);
        currentFragment = v3Fragment;
    }
	
    /**
     * Does nothing when the target is already current. On a first visit the target is added to the
     * container, and on later visits it is only shown, so each child keeps its view and state
     * across tab switches. currentFragment changes only after the commit call returns. Any
     * exception, for example from a null getActivity(), is swallowed and leaves currentFragment
     * unchanged.
     */
    public void switchContent( Fragment to)
    {
        try
        {
            if (currentFragment != to)
            {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                if (!to.isAdded())
                {    // 先判断是否被add过
                    transaction.hide(currentFragment).add(R.id.fragment_container, to).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
                }
                else
                {
                    transaction.hide(currentFragment).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
                }
                currentFragment = to;
            }
        }
        catch (Exception ex)
        {
			if(LogSwitch.isLogOn)
            ex.printStackTrace();
        }
    }
	
	/**
	 * Restores the blue tint, turns light status-bar mode off and shows the V3 fragment. It then
	 * highlights only the router tab's image and label and tells both main fragments which one is
	 * selected. It is called by the router tab click, by isBack and whenever the view is
	 * recreated.
	 */
	private void selectRouterTab()
	{
        ((HomecareActivity)getActivity()).setmTintColor(R.color.tint_color_blue);
        // A styling failure is printed only when LogSwitch.isLogOn is set, and it does not stop
        // the tab switch.
        try {
            StatusBarCompat.setLightStatusBar(getActivity().getWindow(), false);
        }
        catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
        switchContent(v3Fragment);
        routerTab.setSelected(true);
        routerTabText.setSelected(true);
        topTab.setSelected(false);
        topTabText.setSelected(false);
        toolTab.setSelected(false);
        toolboxTabText.setSelected(false);
		v3Fragment.changeSelect(true);
		topFragment.changeSelect(false);
	}

    /**
     * Returns true only while the V3 fragment is current. From the top or toolbox tab, it switches
     * back to the router tab first and then returns false.
     */
    public boolean isBack()
    {
        if (currentFragment instanceof MainRouterFragmentV3)
        {
            return true;
        }
        else
        {
		    selectRouterTab();
            return false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration lasts for the whole fragment lifetime, including periods with no view. For
        // this reason the ShowRouterFramgent handler checks for a missing layout.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_router_entrance, container, false);
        routerTab = (ImageView) view.findViewById(R.id.tab_router);
        topTab = (ImageView) view.findViewById(R.id.tab_top);
        toolTab = (ImageView) view.findViewById(R.id.tab_tool);
        routerTabText = (TextView) view.findViewById(R.id.tab_router_text);
        topTabText = (TextView) view.findViewById(R.id.tab_top_text);
        toolboxTabText = (TextView) view.findViewById(R.id.tab_toolbox_text);
		topTabLayout = (LinearLayout) view.findViewById(R.id.tab_top_layout);
        routerTabLayout = (LinearLayout) view.findViewById(R.id.tab_router_layout);
        toolTabLayout = (LinearLayout) view.findViewById(R.id.tab_tool_layout);

        routerTabLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectRouterTab();
            }
        });
		topTabLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
				// If the current device has no abilities yet, this requests them, and the reply is
				// handled by abilityCallback. The request is sent even when the checks below then
				// refuse the switch.
				CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
				//获取配置能力，外部调用
                if (cpeDevice != null && cpeDevice.getRouterAbility() == null)
				{
					cpeDevice.callRouterAbility(RouterWorkThread.getInstance().getMyHandler(abilityCallback), 10, true, false);
				}
				
				// The top tab uses the same gate as the toolbox tab. If canEnterToolBox is false,
				// or the V3 fragment has no abilities yet, a toast is shown and the selection
				// stays as it was.
				if (!checkCanEnterToolBox())//判断是否是离线用户，离线用户不能进入工具箱
				{
					ToastUtil.makeText(getString(R.string.router_offline_no_access_toolbox));
					return;
				}
				else
				{
					if (!v3Fragment.isHasGetAbility())//没有获取到路由器能力不能进入工具箱
					{
						ToastUtil.makeText(getString(R.string.dialog_tip));
						return;
                    }
				}
                ((HomecareActivity)getActivity()).setmTintColor(R.color.tint_color_blue);
                try {
                    StatusBarCompat.setLightStatusBar(getActivity().getWindow(), false);
                }
                catch (Exception ex) {
                    if (LogSwitch.isLogOn) {
                                                ex.printStackTrace();
                    }
                }
				// User data is pushed again here, so the top fragment sees the latest value even
				// if it has changed since initFragments.
				topFragment.setUserData(getUserData());
                switchContent(topFragment);
                topTab.setSelected(true);
                topTabText.setSelected(true);
                routerTab.setSelected(false);
                routerTabText.setSelected(false);
                toolTab.setSelected(false);
                toolboxTabText.setSelected(false);
				v3Fragment.changeSelect(false);
				topFragment.changeSelect(true);
            }
        });
        // Runs the same two checks as the top tab and then reports an "RTExtend" event. It applies
        // the toolbox title tint with light status-bar mode on, shows the toolbox and asks it to
        // retry fetching tool support. Neither main fragment stays selected while the toolbox is
        // showing.
        toolTabLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
				if (!checkCanEnterToolBox())//判断是否是离线用户，离线用户不能进入工具箱
				{
					ToastUtil.makeText(getString(R.string.router_offline_no_access_toolbox));
					return;
				}
				else
				{
					if (!v3Fragment.isHasGetAbility())//没有获取到路由器能力不能进入工具箱
					{
						ToastUtil.makeText(getString(R.string.dialog_tip));
						return;
                    }
                    RouterEventReporter.setRouterEvent("RTExtend");
				}
                ((HomecareActivity)getActivity()).setmTintColor(R.color.router_toolbox_title_color);
                try {
                    StatusBarCompat.setLightStatusBar(getActivity().getWindow(), true);
                }
                catch (Exception ex) {
                    if (LogSwitch.isLogOn) {
                                                ex.printStackTrace();
                    }
                }
                switchContent(toolBoxFragment);
                // On the first visit the add transaction is committed asynchronously, so this call
                // runs before the toolbox's onCreate and does nothing because its tool group is
                // still null.
                toolBoxFragment.retryGetToolsSupport();
                routerTabText.setSelected(false);
                topTabText.setSelected(false);
                topTab.setSelected(false);
                routerTab.setSelected(false);
                toolTab.setSelected(true);
                toolboxTabText.setSelected(true);
				v3Fragment.changeSelect(false);
				topFragment.changeSelect(false);
            }
        });
        
		// v3Fragment outlives the view as a field, so the children are built only once. When
		// onCreateView runs again, the existing children are reused and the router tab is
		// reselected, which also sets the highlighting on the new tab views.
		if (v3Fragment == null)
		{
			initFragments();
		}
		else
		{
			selectRouterTab();
		}
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void reflashFragment()
    {
        // Refreshes only after initFragments has run. Only the V3 and top fragments receive new
        // user data here; toolBoxFragment does not.
        if (v3Fragment != null)
        {
            v3Fragment.setUserData(getUserData());
            v3Fragment.reflashFragment();
			topFragment.setUserData(getUserData());
            topFragment.reflashFragment();
        }
    }

    /**
     * v3Fragment is non-null only after the first onCreateView.
     */
    @Override
    public void setToFinish(boolean toFinish)
    {
        v3Fragment.setToFinish(toFinish);
    }
	
	/******获取路由器配置能力回调******/
    private ZCallback abilityCallback = new ZCallback()
    {
        @Override
        public void handleMessage(ZNetResult zResult)
        {
            if (zResult != null && ZNetResult.RESULT_TYPE.RESULT_OK == zResult.resultTpe)
            {
                if (zResult.response != null)
                {
                    ZResponse response = ZResponse.parseResponse(zResult.response);
                    if (response.getResult())
                    {
                        try
                        {
                            JSONObject object = zResult.response.getJSONObject("result");
                            RouterAbility ability = new Gson().fromJson(object.toString(), RouterAbility.class);
                            CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
                            if (cpeDevice != null)
                            {
                                cpeDevice.setRouterAbility(ability);
                            }
                        }
                        catch (JSONException e)
                        {
                            if (LogSwitch.isLogOn)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    };	
    /**
     * canEnterToolBox starts false and is written only here, so both gated tabs refuse until an
     * outside caller enables them.
     */
    public void setCanEnterToolBox(boolean canEnterToolBox)
	{
		this.canEnterToolBox = canEnterToolBox;
	}

	private boolean checkCanEnterToolBox()
	{
		return canEnterToolBox;
	}
    /**
     * Copies the connection state into the toolbox only when the message's oid matches the current
     * device's oid. Events that arrive before a device or the toolbox exists are dropped. The
     * toolbox registers for the same event only from its own onCreate, so this copy sets
     * isConnected even before that point.
     */
    public void onEvent(RouterConnectedMessage message)
    {
        CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        if (cpeDevice == null || toolBoxFragment == null)
        {
            return;
        }
        String oid1 = cpeDevice.getOid();
        String oid2 = message.getOid();
        if (oid1.equals(oid2))
        {
            toolBoxFragment.isConnected = message.isConnected();
        }
    }
    /**
     * Performs a click on the router tab layout so that the normal selectRouterTab path runs.
     * Nothing happens when no view exists yet.
     */
    public void onEvent(ShowRouterFramgent framgent)
    {
        if(routerTabLayout!=null){
            routerTabLayout.performClick();
        }
    }
}

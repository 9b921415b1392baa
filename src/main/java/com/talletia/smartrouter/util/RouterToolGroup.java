/*
 * Builds and keeps the router tool box: a fixed set of tool entries, each opening one settings
 * screen when clicked, with a status that says whether the connected router supports it. The
 * constructor fills the map, creates the query listeners, then sets statuses from the router's
 * capability table, or, when there is none, queries the router feature by feature through manager
 * objects whose callbacks write the status back. Every status change made by those callbacks is
 * shared through the map entries and, in most cases, announced with a RefreshToolBoxMessage on the
 * default EventBus so the screen can reload the list. Entries left in the error status can be
 * queried again later through handleIsRetryGetToolsSupport.
 */
package com.talletia.smartrouter.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BlackActivity;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.GuestWifiiActivity;
import com.talletia.smartrouter.RouterAdministratorActivity;
import com.talletia.smartrouter.RouterExtendLampActivity;
import com.talletia.smartrouter.RouterFWUpgradeActivity;
import com.talletia.smartrouter.RouterOptimizteActivity;
import com.talletia.smartrouter.RouterSecurityActivity;
import com.talletia.smartrouter.RouterTimerRebootActivity;
import com.talletia.smartrouter.WlanSettingMoreActivity;
import com.talletia.smartrouter.WlanSleepModeActivity;
import com.talletia.smartrouter.activity.FamilyConcernActivity;
import com.talletia.smartrouter.activity.ParentControl.NewParentControlActivity;
import com.talletia.smartrouter.activity.RouterNetGameAcceleActivity;
import com.talletia.smartrouter.activity.RouterPhoneBackupActivity;
import com.talletia.smartrouter.activity.RouterTestActivity;
import com.talletia.smartrouter.entity.RouterToolBoxItem;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.utils.EventReporter.RouterHomeEventReporter;
import com.welvitor.homecare.utils.EventReporter.RouterSetEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.RefreshToolBoxMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.homecare.entity.DevData.Router.RouterCapAbility;
import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWANManage;
import lib.zte.router.business.RouterManage;
import lib.zte.router.business.RouterSecurityManage;
import lib.zte.router.entity.RouterAbility;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZNotify;

public class RouterToolGroup {
	/**
	 * Reused output buffer for getTools; it is cleared and refilled on each call, so a caller
	 * holding an earlier result sees its contents replaced.
	 */
	public final ArrayList<RouterToolBoxItem> toolList = new ArrayList<RouterToolBoxItem>();
	/**
	 * Keyed by the fully qualified class name of the screen each entry opens; every click handler,
	 * status update and retry looks entries up by that same key. Being a LinkedHashMap, it hands
	 * entries to getTools in the order the constructor puts them, and putting an existing key
	 * again would replace that entry in place.
	 */
	public final LinkedHashMap<String, RouterToolBoxItem> toolMap = new LinkedHashMap<String, RouterToolBoxItem>();
	public final Router router;
	
	/**
	 * Defaults used by updateAbilityStatus when no current CPE device or RouterAbility is present:
	 * three features count as supported and acceleration as unsupported.
	 */
	public int smartRebootState = 1;
	public int aclState = 1;
	public int guestWifiState = 1;
	public int accelerationState = 0;
	/**
	 * Callback objects created by initListeners; they must exist before fetchSupportInfo or
	 * reTryFunc hands them to a manager.
	 */
	public RouterManage.GetAdministratorListener administratorListener;
	public RouterManage.GetTimeRebootListener timeRebootListener;
	public CPEAccessDevice.GetFamilyConcernSettingListener familyConcernListener;
	public RouterManage.GetLampStateListener lampStateListener;
	public CPEWANManage.GetWanSpeedListener wanSpeedListener;
	public CPEAccessDevice.ListUsbDevicesListener usbDevicesListener;
	public RouterSecurityManage.GetRouterSecurityMainInfoListener securityMainInfoListener;
	/**
	 * Assigned by fetchSupportInfo and reused by reTryFunc to send the same queries again.
	 */
	public RouterManage routerManage;
	public CPEAccessDevice accessDevice;
	public CPEWANManage wanManage;
	public RouterSecurityManage securityManage;
	
	public String selectedKey;
	
	/**
	 * Every click listener below captures this context to start its screen, so the group holds the
	 * context for as long as the entries live.
	 */
	public RouterToolGroup(final Context context, Router router){	
		this.router = router;
		// wifi 设置
		toolMap.put(WlanSettingMoreActivity.class.getName(), new RouterToolBoxItem(1, WlanSettingMoreActivity.class.getName(),
				R.drawable.wifi_extendedfunction, R.string.sudoku_wifi_set, 0,false,
				new View.OnClickListener() {
					@Override
			     	public void onClick(View v) {
						// Each click handler marks its entry with bDoNext = true when it goes on
						// to open the screen; handlers that refuse to open it set false instead,
						// so the flag records the outcome of the last click.
						RouterToolBoxItem item  =toolMap.get(WlanSettingMoreActivity.class.getName());
						if(item != null){
							item.bDoNext = true;
						}
					    Intent intent = new Intent(context, WlanSettingMoreActivity.class);
					    context.startActivity(intent);
					    sendEventReporter(R.string.sudoku_wifi_set);
				    }
			       }));
	    // Read once while building, so the diagnosis click handler always passes the capability
	    // table as it was at construction.
	    final RouterCapAbility  capAbility = router.getRouterCapAbility();
        // 路由诊断
	    toolMap.put(RouterOptimizteActivity.class.getName(), new RouterToolBoxItem(2, RouterOptimizteActivity.class.getName(),
				R.drawable.router_toolbox_02, R.string.sudoku_diagnosis,0,false,
				new View.OnClickListener() {
					@Override
			     	public void onClick(View view) {
						RouterToolBoxItem item  =toolMap.get(RouterOptimizteActivity.class.getName());
						if(item != null){
							item.bDoNext = true;
						}
						Intent intent = new Intent(context, RouterOptimizteActivity.class);
						// The extra is only added when a capability table exists; the diagnosis
						// screen otherwise gets no "CapAbility" entry.
						if(capAbility!=null){
				           intent.putExtra("CapAbility", capAbility);
						}
						context.startActivity(intent);
						    
					}
				}));
		// 家长管理
		toolMap.put(NewParentControlActivity.class.getName(), new RouterToolBoxItem(3, NewParentControlActivity.class.getName(),
				R.drawable.router_toolbox_03, R.string.sudoku_parent_mgr,0,false,
				new View.OnClickListener() {
					@Override
			     	public void onClick(View view) {
						RouterToolBoxItem item  =toolMap.get(NewParentControlActivity.class.getName());
						if(item != null){
							item.bDoNext = true;
						}
					    
						Intent intent = new Intent(context, NewParentControlActivity.class);
						context.startActivity(intent);
					}
				}));
		// 路由器安全
		toolMap.put(RouterSecurityActivity.class.getName(), new RouterToolBoxItem(4, RouterSecurityActivity.class.getName(),
				R.drawable.router_toolbox_04, R.string.sudoku_security,0,false,
				new View.OnClickListener(){
					@Override
			     	public void onClick(View v) {
						RouterToolBoxItem item  =toolMap.get(RouterSecurityActivity.class.getName());
						if(item != null){
							item.bDoNext = true;
						}
					    Intent intent = new Intent(context, RouterSecurityActivity.class);
					    context.startActivity(intent);
					}
				}));
		// 访客Wifi
		toolMap.put(GuestWifiiActivity.class.getName(), new RouterToolBoxItem(5, GuestWifiiActivity.class.getName(),
				R.drawable.router_toolbox_16, R.string.sudoku_visitor,0,false,
				new View.OnClickListener() {
					@Override
			     	public void onClick(View view) {
						RouterToolBoxItem item  =toolMap.get(GuestWifiiActivity.class.getName());
						if(item != null){
							item.bDoNext = true;
						}
						Intent intent = new Intent(context, GuestWifiiActivity.class);
						context.startActivity(intent);
					}
				}));
		// 路由器 中的密码
		toolMap.put(RouterAdministratorActivity.class.getName(), new RouterToolBoxItem(6,RouterAdministratorActivity.class.getName(),
				R.drawable.administrator_passwordextendedfunction, R.string.router_extend_administrator_setting, 0,false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RouterToolBoxItem item  =toolMap.get(RouterAdministratorActivity.class.getName());
						if(item != null){
							item.bDoNext = true;
						}
						
						Intent intent = new Intent(context,
								RouterAdministratorActivity.class);
						// The title is resolved from resources at click time, so it follows the
						// current locale.
						intent.putExtra("title", context.getString(R.string.admin_password_set));
						context.startActivity(intent);
						sendEventReporter(R.string.router_extend_administrator_setting);
					}
				}));

		// wifi 定时
		toolMap.put(WlanSleepModeActivity.class.getName(), new RouterToolBoxItem(7,WlanSleepModeActivity.class.getName(),
				R.drawable.wifi_timing_switch, R.string.router_extend_wifi_switch, 0,false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RouterToolBoxItem item  =toolMap.get(WlanSleepModeActivity.class.getName());
						if(item != null){
							item.bDoNext = true;
						}
						Intent intent = new Intent(context,
						WlanSleepModeActivity.class);
						context.startActivity(intent);
						sendEventReporter(R.string.router_extend_wifi_switch);
					}
				}));

		// reboot
		toolMap.put(RouterTimerRebootActivity.class.getName(), new RouterToolBoxItem(8,RouterTimerRebootActivity.class.getName(),
				R.drawable.router_switch, R.string.router_extend_reboot, 0,false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RouterToolBoxItem item  =toolMap.get(RouterTimerRebootActivity.class.getName());
						if(item != null){
							item.bDoNext = true;
						}
						Intent intent = new Intent(context,
								RouterTimerRebootActivity.class);
						context.startActivity(intent);
						sendEventReporter(R.string.router_extend_reboot);
					}
				}));

		// 指示灯
		toolMap.put(RouterExtendLampActivity.class.getName(), new RouterToolBoxItem(9,RouterExtendLampActivity.class.getName(), R.drawable.indicator_light, R.string.router_extend_lamp,
				0,false, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RouterToolBoxItem item  =toolMap.get(RouterExtendLampActivity.class.getName());
						if(item != null){
							item.bDoNext = true;
						}
						Intent intent = new Intent(context,
								RouterExtendLampActivity.class);
						context.startActivity(intent);
						sendEventReporter(R.string.router_extend_lamp);
					}
				}));

		// 亲情关注
		toolMap.put(FamilyConcernActivity.class.getName(), new RouterToolBoxItem(10, FamilyConcernActivity.class.getName(), R.drawable.familyconcern, R.string.family_concern_title,
				0,false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RouterToolBoxItem item  =toolMap.get(FamilyConcernActivity.class.getName());
						if(item != null){
							item.bDoNext = true;
						}
						Intent intent = new Intent(context,
								FamilyConcernActivity.class);
						context.startActivity(intent);
						sendEventReporter(R.string.family_concern_title);
					}
				}));
		// 远程管理 黑名单
		toolMap.put(BlackActivity.class.getName(), new RouterToolBoxItem(11,BlackActivity.class.getName(), R.drawable.router_toolbox_09, R.string.function_remote_management_black,
				0,false,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RouterToolBoxItem item  =toolMap.get(BlackActivity.class.getName());
						if(item != null){
							item.bDoNext = true;
						}
						Intent intent = new Intent(context,
								BlackActivity.class);
						context.startActivity(intent);
						
						sendEventReporter(R.string.function_remote_management_black);
						
					}
				}));
		// 手机备份
		toolMap.put(RouterPhoneBackupActivity.class.getName(), new RouterToolBoxItem(12,RouterPhoneBackupActivity.class.getName(),
				R.drawable.router_mobile_backup,  R.string.router_backup_title,0,false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Backup only opens when a current CPE device exists and reports being in
						// the LAN; with no device, or from outside the LAN, the entry is marked
						// not continued and a notice is shown.
						CPEDevice currentCPEDeivce=CPEManage.getInstance().getCurrentCPEDeivce();
						
						if(currentCPEDeivce!=null && currentCPEDeivce.IsInLAN())
						{
							RouterToolBoxItem item  =toolMap.get(RouterPhoneBackupActivity.class.getName());
							if(item != null){
								item.bDoNext = true;
							}
							Intent intent = new Intent(context,
									RouterPhoneBackupActivity.class);
							context.startActivity(intent);
							
							// Backup reports through the settings event reporter with the device
							// oid, not through sendEventReporter like most other entries.
							RouterSetEventReporter.setEVENT_RTExtBackup(currentCPEDeivce.getOid());
						}
						else
						{
							RouterToolBoxItem item  =toolMap.get(RouterPhoneBackupActivity.class.getName());
							if(item != null){
								item.bDoNext = false;
							}
							ZNotify.Notify(context,context.getString(R.string.option_lan_notify));
						}
					}
				}));
		
		// 路由器升级
		toolMap.put(RouterFWUpgradeActivity.class.getName(), new RouterToolBoxItem(14, RouterFWUpgradeActivity.class.getName(),
				R.drawable.software_upgrade, R.string.router_set_router_upgrade,0,false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//是否是体验中心账号，是不需要使用升级功能
						if(AppApplication.isExperience){
							RouterToolBoxItem item  =toolMap.get(RouterFWUpgradeActivity.class.getName());
							if(item != null){
								item.bDoNext = false;
							}
							ToastUtil.makeText(context.getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
						}else{
							RouterToolBoxItem item  =toolMap.get(RouterFWUpgradeActivity.class.getName());
							if(item != null){
								item.bDoNext = true;
							}
							Intent intent = new Intent(context,RouterFWUpgradeActivity.class);
							context.startActivity(intent);
							sendEventReporter(R.string.router_set_router_upgrade);
						}
					}
				}));
		
		// 路由器体检
		toolMap.put(RouterTestActivity.class.getName(), new RouterToolBoxItem(15,RouterTestActivity.class.getName(),
				R.drawable.router_toolbox_15, R.string.router_test_title,0,false,
				new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						RouterToolBoxItem item  =toolMap.get(RouterTestActivity.class.getName());
						if(item != null){
							item.bDoNext = true;
						}
                        Intent intent = new Intent(context,
								RouterTestActivity.class);
						context.startActivity(intent);
						sendEventReporter(R.string.router_test_title);
					}
				}));
		// 网游加速
		toolMap.put(RouterNetGameAcceleActivity.class.getName(), new RouterToolBoxItem(16,RouterNetGameAcceleActivity.class.getName(),
				R.drawable.router_toolbox_yy, R.string.router_yy_title,0,true,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RouterToolBoxItem item  =toolMap.get(RouterNetGameAcceleActivity.class.getName());
						if(item != null){
							item.bDoNext = true;
						}
						Intent intent = new Intent(context,RouterNetGameAcceleActivity.class);
						context.startActivity(intent);
						sendEventReporter(R.string.router_yy_title);
					}
				}));
		
		// Order matters: entries must be in the map before any status is written, listeners must
		// exist before getToolsSupport may pass them to managers, and updateAbilityStatus runs
		// last so its four entries end with its values, whatever getToolsSupport set.
		initListeners();
		getToolsSupport();
	    updateAbilityStatus();
	}

	/**
	 * Copies four feature flags from the current device's RouterAbility into the public state
	 * fields, then maps each to an entry status: 1 when the flag equals 1, otherwise 2.
	 */
	private void updateAbilityStatus()
	{
		CPEDevice cpe = CPEManage.getInstance().getCurrentCPEDeivce();
		// Without a device or ability record the fields keep their previous values, which on first
		// use are the declared defaults.
		if (cpe != null) {
			RouterAbility ra = cpe.getRouterAbility();
			if (ra != null) {
				smartRebootState = ra.getSmartReboot();
				aclState = ra.getAcl();
				guestWifiState = ra.getGuestWiFi();
				accelerationState = ra.getAcceleration();
			}
		}
		
		// Both branches look up the same key; only the status written differs, so any flag value
		// other than 1, such as 0 or -1, gives status 2.
		if (smartRebootState == 1) {
			RouterToolBoxItem rtItem = toolMap.get(WlanSleepModeActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		} else {
			RouterToolBoxItem rtItem = toolMap.get(WlanSleepModeActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}
		
		if (aclState == 1) {
			RouterToolBoxItem rtItem = toolMap.get(BlackActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		} else {
			RouterToolBoxItem rtItem = toolMap.get(BlackActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}
		
		if (guestWifiState == 1) {
			RouterToolBoxItem rtItem = toolMap.get(GuestWifiiActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		} else {
			RouterToolBoxItem rtItem = toolMap.get(GuestWifiiActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}
		
		// With the default accelerationState of 0 and no RouterAbility, the game acceleration
		// entry ends at status 2; it becomes 1 only when getAcceleration() returns 1.
		if (accelerationState == 1) {
			RouterToolBoxItem rtItem = toolMap.get(RouterNetGameAcceleActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		} else {
			RouterToolBoxItem rtItem = toolMap.get(RouterNetGameAcceleActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}
	}

	/**
	 * Sets entry statuses from the router's capability table, one capability per entry, 1 for a
	 * value of 1 and 2 for anything else. Returns false only when the table is absent, which tells
	 * getToolsSupport to ask the router directly instead.
	 */
	private boolean updateCapAbilityStatus()
	{
		// 如果不支持,状态就是不可见
		RouterCapAbility capAbility = router.getRouterCapAbility();
		// With no table no entry is touched, so statuses stay as they were constructed or last
		// set.
		if (capAbility == null) {
			return false;
		}
		if(capAbility.getAdminiStratorPass()==1)
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterAdministratorActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterAdministratorActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}
		
		if(capAbility.getRebootSchedule()==1)
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterTimerRebootActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterTimerRebootActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}
		
		if(capAbility.getLed()==1)
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterExtendLampActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterExtendLampActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}
			
		if(capAbility.getFamilyConcern()==1)
		{
			RouterToolBoxItem rtItem = toolMap.get(FamilyConcernActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(FamilyConcernActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}
		
		if(capAbility.getMobileBackups()==1)
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterPhoneBackupActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterPhoneBackupActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}
		
		if(capAbility.getQuickCheck()==1)
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterTestActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterTestActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}
		
		if(capAbility.getSafeProtect()==1)
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterSecurityActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterSecurityActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}
		
		// This capability changes no entry; a value of 1 only triggers the request in
		// requestSplashAdv.
		if(capAbility.getCjdShare()==1)
		{
			requestSplashAdv();
		}

		if(capAbility.getWifiSetting()==1)
		{
			RouterToolBoxItem rtItem = toolMap.get(WlanSettingMoreActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(WlanSettingMoreActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}

		// The diagnosis entry is hidden only when both capabilities are 0. For example,
		// networkOptimization 0 with signal intensity 1 still gives status 1.
		if(capAbility.getNetworkOptimization()==0&&capAbility.getSignalIntensityl()==0)
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterOptimizteActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterOptimizteActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}

		if(capAbility.getParentControl()==1)
		{
			RouterToolBoxItem rtItem = toolMap.get(NewParentControlActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(NewParentControlActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}

		if(capAbility.getFirmwareUpdate()==1)
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterFWUpgradeActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterFWUpgradeActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}

		if(capAbility.getWifiSchedule()==1)
		{
			RouterToolBoxItem rtItem = toolMap.get(WlanSleepModeActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(WlanSleepModeActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}

		// The blacklist entry has no capability check here and is always set to 1.
		RouterToolBoxItem rItem = toolMap.get(BlackActivity.class.getName());
		if (rItem != null)
			rItem.status = 1;
		
		if(capAbility.getVisitorNetwork()==1)
		{
			RouterToolBoxItem rtItem = toolMap.get(GuestWifiiActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(GuestWifiiActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}
		if(capAbility.getVisitorNetwork()==1)
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterNetGameAcceleActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 1;
		}
		else
		{
			RouterToolBoxItem rtItem = toolMap.get(RouterNetGameAcceleActivity.class.getName());
			if (rtItem != null)
				rtItem.status = 2;
		}

		// Reaching here means every mapped entry got a status from the table.
		return true;
	}

	
	/**
	 * Fallback for routers without a capability table. Seven entries are resolved by asking the
	 * router, each manager receiving the listener that writes that entry's status; the other eight
	 * entries are simply marked visible at the end.
	 */
	private void fetchSupportInfo()
	{
		// Router 中的密码，定时 reboot，指示灯
		routerManage = CPEBusinessAdapterAdapter.getRouterManage(CPEManage.getInstance().getCurrentCPEDeivce());
		if(routerManage!=null)
		{
			routerManage.getAdministrator(administratorListener);
			routerManage.getTimeReboot(timeRebootListener);
			routerManage.getLampState(lampStateListener);
		}
		// 亲情关注 手机备份
		accessDevice=CPEBusinessAdapterAdapter.getCpeAccessDevice();
		if(accessDevice!=null)
		{
			accessDevice.getFamilyConcernSetting(familyConcernListener);
			accessDevice.checkRouterSupportPhoneBackup(usbDevicesListener);
		}
		// get wan speed 路由器体检
		wanManage = CPEBusinessAdapterAdapter.getRouterWanManage();
		if(wanManage!=null)
		{
			wanManage.getWanSpeed(wanSpeedListener);
		}
		
		securityManage = CPEBusinessAdapterAdapter.getSecurityManage();
		if(securityManage!=null)
		{
			securityManage.getRouterSecurityMainInfo(securityMainInfoListener);
		}
		
		/*
		 * 首页广告位获取 参数
		 */
		requestSplashAdv();
		
		//展示所有
		RouterToolBoxItem rtItem = 
		toolMap.get(WlanSettingMoreActivity.class.getName());
		if (rtItem != null){
			rtItem.status = 1;
		}
		rtItem =	
		toolMap.get(RouterOptimizteActivity.class.getName());
		if (rtItem != null){
			rtItem.status = 1;
		}
		rtItem = 
		toolMap.get(NewParentControlActivity.class.getName());
		if (rtItem != null){
			rtItem.status = 1;
		}
		rtItem = 
		toolMap.get(RouterFWUpgradeActivity.class.getName());
		if (rtItem != null){
			rtItem.status = 1;
		}
		
		rtItem = 
		toolMap.get(WlanSleepModeActivity.class.getName());
		if (rtItem != null){
			rtItem.status = 1;
		}
		
		RouterToolBoxItem rItem = toolMap.get(BlackActivity.class.getName());
		if (rItem != null)
			rItem.status = 1;
		
		rtItem = 
		toolMap.get(GuestWifiiActivity.class.getName());
		if (rtItem != null){
			rtItem.status = 1;
		}
		rtItem = 
		toolMap.get(RouterNetGameAcceleActivity.class.getName());
		if(rtItem!=null){
			rtItem.status = 1;
		}
	}
	
	/**
	 * Records a tool-box click with the current device's oid and the resolved label text. Any
	 * exception is swallowed, including the NullPointerException raised when no current CPE device
	 * exists, so a failed report never interrupts the click that opened the screen.
	 */
	public static void sendEventReporter(final @StringRes int res) {

        try {
            RouterHomeEventReporter.setEVENT_RHExtFunc(CPEManage.getInstance().getCurrentCPEDeivce().getOid(),
                    AppApplication.getAppContext().getString(res));
        } catch (Exception e) {
            // The stack trace is only printed when the shared log switch is on; otherwise the
            // failure is silent.
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }
	
	//register back function call.
	public void initListeners() {
		// Each listener maps the router's answer to one entry's status: SUPPORT to 1, NOSUPPORT to
		// 2, ERROR to 3, and in most cases posts RefreshToolBoxMessage after a change. Answers
		// matching none of these leave the status unchanged and post nothing.
		administratorListener = new RouterManage.GetAdministratorListener() {

			@Override
			public void onGetAdministrator(RouterManage manage, int state) {
				if (state == RouterToolStatus.SUPPORT) {
					RouterToolBoxItem rtItem = toolMap.get(RouterAdministratorActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 1;
						// The refresh is posted only when the entry exists, so a missing key
						// produces neither a status change nor a refresh.
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				} else if (state == RouterToolStatus.NOSUPPORT) {
					RouterToolBoxItem rtItem = toolMap.get(RouterAdministratorActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 2;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				}else if (state == RouterToolStatus.ERROR) {
					 RouterToolBoxItem rtItem = toolMap.get(RouterAdministratorActivity.class.getName());
					 if (rtItem != null){
					   rtItem.status = 3;
					   EventBus.getDefault().post(new RefreshToolBoxMessage());
					 }
				}
			}
		};

		timeRebootListener = new RouterManage.GetTimeRebootListener() {

			@Override
			public void onGetTimeReboot(RouterManage manage, int state) {
				if (state == RouterToolStatus.SUPPORT) {
					RouterToolBoxItem rtItem = toolMap.get(RouterTimerRebootActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 1;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				} else if (state == RouterToolStatus.NOSUPPORT) {
					RouterToolBoxItem rtItem = toolMap.get(RouterTimerRebootActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 2;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				}else if (state == RouterToolStatus.ERROR) {
					RouterToolBoxItem rtItem = toolMap.get(RouterTimerRebootActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 3;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				}
			}
		};

		familyConcernListener = new CPEAccessDevice.GetFamilyConcernSettingListener() {

			@Override
			public void onGetFamilyConcernSetting(CPEAccessDevice accessDevice,
					int state) {
				if (state == RouterToolStatus.SUPPORT) {
					RouterToolBoxItem rtItem = toolMap.get(FamilyConcernActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 1;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				} else if (state == RouterToolStatus.NOSUPPORT) {
					RouterToolBoxItem rtItem = toolMap.get(FamilyConcernActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 2;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				}else if (state == RouterToolStatus.ERROR) {
					RouterToolBoxItem rtItem = toolMap.get(FamilyConcernActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 3;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				}
			}
		};

		lampStateListener = new RouterManage.GetLampStateListener() {

			@Override
			public void onGetLampState(int object, boolean bState) {
				// Here the answer is a lamp state code, not a RouterToolStatus: 0 gives 1, 1 gives
				// 2, and any other value, such as 5, gives 3, so this entry can become retryable
				// for codes the other listeners would ignore.
				if (object == 0x00) {
					RouterToolBoxItem rtItem = toolMap.get(RouterExtendLampActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 1;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				} else if (object == 0x01) {
					RouterToolBoxItem rtItem = toolMap.get(RouterExtendLampActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 2;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				}else{
					RouterToolBoxItem rtItem = toolMap.get(RouterExtendLampActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 3;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				}
			}
		};
		
		wanSpeedListener = new CPEWANManage.GetWanSpeedListener() {

			@Override
			public void onGetWanSpeed(int uploadSpeed, int deviceId) {
				// The support state arrives in the second parameter, named deviceId; the speed
				// value is not read.
				if (deviceId == RouterToolStatus.SUPPORT) {
					RouterToolBoxItem rtItem = toolMap.get(RouterTestActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 1;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				} else if (deviceId == RouterToolStatus.NOSUPPORT) {
					RouterToolBoxItem rtItem = toolMap.get(RouterTestActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 2;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				}else if (deviceId == RouterToolStatus.ERROR) {
					RouterToolBoxItem rtItem = toolMap.get(RouterTestActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 3;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				}
			}
		};
		
		usbDevicesListener = new CPEAccessDevice.ListUsbDevicesListener() {
			
			@Override
			public void onGetUsbDevice(int bState) {
				// Status changes here are not followed by a RefreshToolBoxMessage post, so the
				// list only shows them on its next reload.
				if (bState == RouterToolStatus.SUPPORT) {
					RouterToolBoxItem rtItem = toolMap.get(RouterPhoneBackupActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 1;
					}
				}else if (bState ==  RouterToolStatus.NOSUPPORT) {
					RouterToolBoxItem rtItem = toolMap.get(RouterPhoneBackupActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 2;
					}
				}else if (bState == RouterToolStatus.ERROR) {
					RouterToolBoxItem rtItem = toolMap.get(RouterPhoneBackupActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 3;
					}
				}
			}
		};
		
		securityMainInfoListener = new RouterSecurityManage.GetRouterSecurityMainInfoListener() {

			@Override
			public void onGetRouterSecurityMainInfo(
					RouterSecurityManage.T_RouterSecurityMainInfo info, int bState) {
				if (bState == RouterToolStatus.SUPPORT) {
					RouterToolBoxItem rtItem = toolMap.get(RouterSecurityActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 1;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				}else if (bState == RouterToolStatus.NOSUPPORT) {
					RouterToolBoxItem rtItem = toolMap.get(RouterSecurityActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 2;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				}else if (bState == RouterToolStatus.ERROR) {
					RouterToolBoxItem rtItem = toolMap.get(RouterSecurityActivity.class.getName());
					if (rtItem != null){
						rtItem.status = 3;
						EventBus.getDefault().post(new RefreshToolBoxMessage());
					}
				}
			}
		};
	}
	
	/**
	 * 工具集合
	 * @return
	 */
	public ArrayList<RouterToolBoxItem> getTools(){
		// Builds a fresh snapshot each call by walking the map in insertion order; statuses are
		// read live from the shared entry objects, not copied.
		toolList.clear();
		Iterator iterator =  toolMap.entrySet().iterator(); 
		
		while(iterator.hasNext()) {
		    Map.Entry entry = (Map.Entry) iterator.next();
		    
		    toolList.add((RouterToolBoxItem) entry.getValue()); 
		}
		return toolList;
	}
	
	/**
	 * 按能力表更新工具状态，没有能力表时向路由器查询
	 */
	public void getToolsSupport(){
		// Capability table first; only when it is missing are the per-feature queries sent.
		if(!updateCapAbilityStatus()){
		   fetchSupportInfo();
		}
	}
	
	/**
	 * handle retry request func
	 * 
	 */
	public void handleIsRetryGetToolsSupport() {
		// Only entries at status 3, the error value written by the listeners, are queried again.
		// Other entries, including those still at 0, are left alone.
		Iterator iterator =  toolMap.entrySet().iterator(); 

		while(iterator.hasNext()) {
		    Map.Entry<String, RouterToolBoxItem> entry = (Map.Entry) iterator.next();
		    
		    if(entry.getValue().status == 3){
		    	// Resetting to 0 before re-querying means a second call while the answer is
		    	// pending does not send the same query twice. Only values are changed, never the
		    	// map's keys, so the iteration stays valid.
		    	entry.getValue().status = 0;
		    	reTryFunc(entry.getKey());
		    }
		}
	}
	
	/**
	 * Dispatches a retry by entry key to the same manager call fetchSupportInfo made, relying on
	 * the manager fields it stored. Keys with no branch, such as the Wi-Fi settings entry, send
	 * nothing.
	 */
	public void reTryFunc(String string){
		NewLog.debug("laty","retry get: "+string);
		if(string.equals(RouterAdministratorActivity.class.getName())){
			routerManage.getAdministrator(administratorListener);
		}else if(string.equals(RouterTimerRebootActivity.class.getName())){
			routerManage.getTimeReboot(timeRebootListener);
		}else if(string.equals(RouterExtendLampActivity.class.getName())){
			routerManage.getLampState(lampStateListener);
		}else if(string.equals(FamilyConcernActivity.class.getName())){
			accessDevice.getFamilyConcernSetting(familyConcernListener);
		}else if(string.equals(RouterPhoneBackupActivity.class.getName())){
			accessDevice.checkRouterSupportPhoneBackup(usbDevicesListener);
		}else if(string.equals(RouterTestActivity.class.getName())){
			wanManage.getWanSpeed(wanSpeedListener);
		}else if(string.equals(FAQActivity.class.getName())){
			
		}else if(string.equals(RouterSecurityActivity.class.getName())){
			securityManage.getRouterSecurityMainInfo(securityMainInfoListener);
		}
	}
	
	/**
	 * 获取广告图url
	 */
	public void requestSplashAdv(){
		
		// Needs a current CPE device: its oid is appended as the dsn parameter, and without a
		// device no request is made. Example: base + "/getcjd?dsn=" + oid.
		CPEDevice currentCPEDeivce = CPEManage.getInstance().getCurrentCPEDeivce();
		if (currentCPEDeivce == null) {
			return;
		}
		String url = AppApplication.getServerInfo().getRouterreportcardurl() 
    			+ "/getcjd?dsn=" + currentCPEDeivce.getOid();
		
		// The request is bound to the application instance rather than a screen context, so it is
		// not tied to any activity's lifetime.
		AQuery homeCareAQ = new AQuery(AppApplication.getInstance());
	    
	    homeCareAQ.ajax(url, String.class, new AjaxCallback<String>() {
          @Override
          public void callback(String url, String json, AjaxStatus status) {
          }
      });
		
	}
}

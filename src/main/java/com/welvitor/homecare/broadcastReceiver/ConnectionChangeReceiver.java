/*
 * Refreshes server-side settings whenever the device regains connectivity, or when the user
 * accepts the privacy terms. Once connected, it starts UPnP discovery on Wi-Fi and requests app
 * upgrade data, system notices and server info. The server-info reply, delivered to onSuccess,
 * stores the configuration and remote address, and with exactly two STUN servers restarts the P2P
 * reachability check and requests ads. onSuccess also parses "/api/v1/marketall" replies into
 * discovery lists and saves them in shared preferences.
 */
package com.welvitor.homecare.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.privacy.PrivacyManager;
import com.welvitor.homecare.updataAPK.AppUpdateManager;
import com.welvitor.homecare.utils.AdvViewUtils;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.OpSharedPreferenceByListOBJ;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.AgreePrivateEvent;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceList;
import com.welvitor.homecare.utils.stun.CheckP2Pable;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

import lib.zte.homecare.entity.DiscoveryEntity;
import lib.zte.homecare.entity.ServerInfo;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 网络变化的广播接收类
 */
public class ConnectionChangeReceiver extends BroadcastReceiver implements ResponseListener {

	/**
	 * Set only in onReceive, so onSuccess uses the Context of the latest broadcast, or null if the
	 * request came from onEvent before any broadcast arrived.
	 */
	public  Context context;
	/**
	 * Kept so that a newer server-info reply cancels the check still running against the old STUN
	 * endpoints.
	 */
	public CheckP2Pable p2pChecker;
	/**
	 * Each instance registers itself with EventBus, so every created receiver gets onEvent for
	 * AgreePrivateEvent.
	 */
	public ConnectionChangeReceiver() {
		/*
		*注册事件总线，接收同意隐私协议事件
		 */
		EventBus.getDefault().register(this);
	}

	@Override
    public void onReceive(Context context, Intent intent) {

		this.context=context;

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

        	refreshOnConnected(context);

		}
    }

	/**
	 * Does nothing while the privacy agreement is still pending; onEvent runs this again once it
	 * is accepted.
	 */
	private void refreshOnConnected(Context context){
		if (PrivacyManager.getInstance().isFirstUse())
			return;
		if(Connectivity.isConnected(context)) {
			if (Connectivity.isConnectedWifi(context)){
				AppApplication.getInstance().startUpnp();
			}

			//请求最新版本数据
			AppUpdateManager.getInstance().getAppUpgradeInfoFromServer(AppApplication.getInstance(), AppApplication.getServerInfo().getApp_act());
			//请求公告
			AdvViewUtils.getSystemNotice();


			 // The reply comes back to onSuccess with "/api/server-info" as requestAction.
			 HttpAdapterManger.getOssxRequest().getServerInfo(new ZResponse("/api/server-info", this));

		}
	}

	/**
	 * Static, so it is shared across instances; it is updated only when a server-info reply lists
	 * exactly two STUN servers.
	 */
	public static  String wifiSSID="";
	/**
	 * Called by greenrobot EventBus by method name, using the application instance because no
	 * broadcast Context may exist yet.
	 */
	public void onEvent(AgreePrivateEvent event){
		refreshOnConnected(AppApplication.getInstance());
	}

	@Override
	public void onSuccess(String requestAction, Object data) {
		try {
			if ("/api/server-info".equals(requestAction)){
				ServerInfo serverInfo= (ServerInfo) data;
				// Replaces the stored ServerInfo only when Utils.isSameObject reports a
				// difference.
				if(!Utils.isSameObject(serverInfo,AppApplication.getServerInfo())){
					AppApplication.setServerInfo(serverInfo);
				}
				AppApplication.appRmtAddr=serverInfo.getRmtaddress();
				String newWIFISSID=Connectivity.getWifiSSID(context);
				// With any count other than two, no P2P check is started and no ads are requested.
				if (serverInfo.getStunservers().length==2){
					wifiSSID=newWIFISSID;
					if (p2pChecker!=null){
						p2pChecker.cancel(true);
					}
					p2pChecker=new CheckP2Pable(context);
					// The endpoints are static on CheckP2Pable and must be set before execute
					// starts the new check.
					CheckP2Pable.setEndPoint1(serverInfo.getStunservers()[0]);
					CheckP2Pable.setEndPoint2(serverInfo.getStunservers()[1]);
					p2pChecker.execute();

					if (!AppApplication.isAdvDataGet) {
						AdvViewUtils.requestAdvInfo(AppApplication.getAppContext());
					}
				}
			}else {
				if( "/api/v1/marketall".equals(requestAction)){
					// "operate" is required and a missing one throws into the catch; "ad" is
					// optional.
					JSONArray jsonArray=((JSONObject)data).getJSONObject("result").getJSONArray("operate");
					//ad
					JSONArray jsonArrayAd= ((JSONObject)data).getJSONObject("result").optJSONArray("ad");

					Gson gson=new Gson();
					Type listType = new TypeToken<List<DiscoveryEntity>>(){}.getType();
					AppApplication.discoveryInfos=gson.fromJson(jsonArray.toString(), listType);

					// When "ad" is absent, discoveryInfosAd keeps its earlier value, and that
					// value still decides whether RefreshDeviceList is posted.
					if(jsonArrayAd != null){
						AppApplication.discoveryInfosAd=gson.fromJson(jsonArrayAd.toString(), listType);
					}

					// Only the operate list is saved, under file "discoveryItems" and key
					// "values"; ads are kept in memory only.
					OpSharedPreferenceByListOBJ<DiscoveryEntity> sharedPreferenceByList=new OpSharedPreferenceByListOBJ<DiscoveryEntity>(AppApplication.getAppContext(),"discoveryItems");
					sharedPreferenceByList.setDataList("values", AppApplication.discoveryInfos);
					if(AppApplication.discoveryInfosAd != null && !AppApplication.discoveryInfosAd.isEmpty()){
						EventBus.getDefault().post(new RefreshDeviceList());
					}

				}
			}


		}catch (Exception e){
			// Any parse or cast failure is logged when logging is on and passed to
			// ExceptionHandler instead of being thrown.
			if(LogSwitch.isLogOn)e.printStackTrace();
			ExceptionHandler.handleError(AppApplication.getInstance(),e);
		}
	}

	/**
	 * Failures are ignored, so a failed request leaves the previously stored server settings in
	 * place.
	 */
	@Override
	public void onError(String requestAction, int dropId) {
	}
}

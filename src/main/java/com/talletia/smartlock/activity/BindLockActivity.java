/*
 * Drives the smart-lock binding screen, in which a gateway host is told over its device property
 * channel to open lock joining, the lock that joins is identified, and the lock is registered with
 * the cloud. onCreate sorts the user's hosts and shows the first fragment, and the fragments then
 * call back into the public methods here. Binding starts with startBindLock, an optional
 * startCountDown and one of three join paths: handler message 4, onDeviceJoin, or getBindState
 * polling. The first two paths end in the two HTTP steps of onSuccess, while getBindState reports
 * success directly. Progress is shared through the flags lockBindResult, isTimeout and isFinish,
 * and through uid and lockID, which every request uses.
 */
package com.talletia.smartlock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import cc.miterio.wioi.sdk.Native;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.R;
import com.talletia.smartlock.DeviceJoinTask;
import com.talletia.smartlock.MessageData;
import com.talletia.smartlock.fragment.LockAddLockResultFragment;
import com.talletia.smartlock.fragment.LockChooseHostFragment;
import com.talletia.smartlock.fragment.LockExistHostFragment;
import com.talletia.smartlock.sdk.CmdListenerManage;
import com.talletia.smartlock.sdk.CmdManager;
import com.talletia.smartlock.sdk.DateUtil;
import com.talletia.smartlock.sdk.DevicePropertyAction;
import com.talletia.smartlock.sdk.ICmdListener;
import com.talletia.smartlock.sdk.SearchMainFrame;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.utils.EventReporter.AddDevEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.zte.homecare.entity.DevData.Lock.LockBindUrl;
import lib.zte.homecare.entity.cloud.CloudAnswerArrayAsync;
import lib.zte.homecare.entity.cloud.CloudAnswerAsync;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.entity.homehost.Host;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;
import lib.zte.homecare.net.cloud.CloudRpcCallback;
import lib.zte.homecare.net.cloud.CloudRpcCallbackArray;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门锁配置Activity
 */
public class BindLockActivity extends HomecareActivity implements DevicePropertyAction.onDeviceProperty,
        ICmdListener.DeviceJoinListener, ResponseListener, ICmdListener.TableReadListener {

    public Toolbar toolbar;
    public TextView connectWifiText;
    public SearchMainFrame smf;
    public Context context;
    public Host host;
    public DevicePropertyAction devicePropertyAction;

	public static final List<JSONObject> hostList = new ArrayList<JSONObject>();
    public boolean lockBindResult;
    public boolean isTimeout;
    public boolean isFinish;
    public boolean isFromSetting;
    public int type;
    public int deviceType;

    /**
     * Static, so its value is shared by every instance of this activity and outlives each one;
     * onDestroy and handler message 4 reset it to false.
     */
    public  static boolean udpWait = false;
    public boolean isExistHost;

    public String uid = "";
	public String ssid;
    public String hostIp = "";
    public String lockID = "";
    public final Native nativeSdk = new Native();
    
	public boolean isWirelessHost;	
	
	public boolean isOpenHostFail;

	public static final int HOST_WIRE_BY_TYPE = 0;
	public static final int HOST_WIRE_A200_TYPE = 1;

	/**总共等待时间 60s**/
    public final int TIMEOUT = 60 * 1000;
    /**
     * Default lock server address taken from the application's request configuration; onSuccess
     * replaces it only when the server returns a non-empty URL.
     */
    public String serverUrl = AppApplication.requestUrl.optString("rot-01.ztehome.com.cn");
    public final int lockJoinCode = 104;
    /**
     * Milliseconds between startBindLock and the no-response command, and again between that
     * command and the failure broadcast.
     */
    public final int searchDelay = 2000;
    public final HashMap<String, String> hostOdmMap = new HashMap<String, String>();
    /**
     * Maps each host id to whether its devState equals 3; onCreate picks the first fragment by
     * whether this map is empty.
     */
    public final HashMap<String, Boolean> hostsId = new HashMap<String, Boolean>();
    
    public BindLockActivity() {
        super(R.string.app_name, BindLockActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.welvitor.homecare.R.layout.activity_add_lock);
        isFromSetting = getIntent().getBooleanExtra("fromSetting", false);
        toolbar = (Toolbar) findViewById(com.welvitor.homecare.R.id.toolbar_actionbar_portrait);
        connectWifiText = (TextView) findViewById(com.welvitor.homecare.R.id.connectWifiText);
        if (isFromSetting) {
            connectWifiText.setText(getString(com.welvitor.homecare.R.string.smartlock_setting_network_config));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(
                com.welvitor.homecare.R.drawable.nav_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Registered here and removed in both finish and onDestroy, so the listeners are also
        // dropped when the activity is destroyed without finish being called.
        CmdListenerManage.getInstance().addDjListener(this);
        CmdListenerManage.getInstance().addTrListener(this);

        this.context = this;
        smf = new SearchMainFrame(this);
        devicePropertyAction = new DevicePropertyAction(this.context);
        devicePropertyAction.setDeviceProperty(this);

        nativeSdk.nativeInitilize("0300aabbdd");
    	// Hosts whose odm is "62" go to hostOdmMap and hosts whose odm is "6" go to hostsId; hosts
    	// with any other odm are ignored.
    	if(AppApplication.devHostPresenter.getDevHosts() != null){
    		for(DevHost tmpDevHost : AppApplication.devHostPresenter.getDevHosts()){
    			if("62".equals(tmpDevHost.getOdm())) {
    				hostOdmMap.put(tmpDevHost.getOid(), tmpDevHost.getOdm());
    			} else if("6".equals(tmpDevHost.getOdm())){
    				hostsId.put(tmpDevHost.getOid(), tmpDevHost.getDevState() == 3);
    			} 
    		}
    	}
        // With no qualifying host the user is sent to choose a host, and otherwise to the fragment
        // for an existing host.
        if (hostsId.isEmpty()) {
            changeFragment(new LockChooseHostFragment(), null);
        } else {
            changeFragment(new LockExistHostFragment(), null);
        }
    }

    /**
     * Reply to a p1 command. It cancels both pending no-response runnables so that only one result
     * broadcast is sent, then broadcasts 3 when Status is 0. It broadcasts 4 for any other status,
     * and also when deviceData is null or has no integer Status, because result then stays -1.
     */
    @Override
    public void devicePropertySet(int command, String Did,
			JSONObject deviceData) {
    	int result = -1;
		handler.removeCallbacks(searchLockNoResponseRunable);
		handler.removeCallbacks(finishRunnable);
		try {
			if (null != deviceData) {
				result = deviceData.getInt("Status");
			}
		} catch (JSONException e1) {
            if(LogSwitch.isLogOn){
                e1.printStackTrace();
            }
		}
		int state = 3;
		if (result == 0) {
			state = 3;
		} else {
			state = 4;
		}

		NewLog.debug("lock", "open Host state:" +state);
		Intent intent = new Intent("open.host.for.result");
		intent.putExtra("result", state);
		sendBroadcast(intent);
	}

    @Override
    public void devicePropertyGet(int command, String Did,
			JSONObject deviceData) {

	}

    @Override
    public void devicePropertyP4(int command, String Did,
			JSONObject deviceData) {

	}
    
    /**
     * The delayed runnable is posted before the command is sent, so the fallback is armed even if
     * building or sending the command throws.
     */
    public void startBindLock() {
    	//等待一段时间如果没收到网关的响应，就直接跳到配网失败的结论页面
    	
		handler.postDelayed(searchLockNoResponseRunable, searchDelay);
        try {
        	type = 0;
            JSONObject json = new JSONObject();
            json.put("G", 240);
            String timeStamp = DateUtil.getTimeStamp();
            json.put("Timestamp", timeStamp);
            String value = CmdManager.deviceProperty("p1", json.toString());
            devicePropertyAction.deviceProperty(uid, "p1", timeStamp, value);
        }catch (Exception e1) {
            if(LogSwitch.isLogOn){
                e1.printStackTrace();
            }
        }
    }
    
    /**
     * Sends the p1 command with G set to 0; finish, onBindFailed and the register success path all
     * call it, so the host gets this command however binding ends.
     */
    public void endBindLock() {
        try {
        	type = 1;
            JSONObject json = new JSONObject();
            json.put("G", 0);
            String timeStamp = DateUtil.getTimeStamp();
            json.put("Timestamp", timeStamp);
            String value = CmdManager.deviceProperty("p1", json.toString());
            devicePropertyAction.deviceProperty(uid, "p1", timeStamp, value);
        }catch (Exception e1) {
        	if(LogSwitch.isLogOn){
                e1.printStackTrace();
            }
        }
    }
    
    /**
     * Only arms the timer; success and onBindFailed remove it, and finish clears every pending
     * callback.
     */
    public void startCountDown() {
    	handler.postDelayed(handleTimeoutRunnable, TIMEOUT);
    }
    
    /**
     * Marking isTimeout stops onDeviceJoin from requesting a server URL and stops getBindState
     * from scheduling another poll.
     */
    public final Runnable handleTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			lockBindResult = false;
			isTimeout = true;
			changeFragment(new LockAddLockResultFragment(), null);
		}
	};
	
	/**
	 * Runs when no device property reply arrived within searchDelay. It sends a p1 command with G
	 * 249 and then arms finishRunnable, so without any reply the failure broadcast comes about
	 * 4000 ms after startBindLock (2000 + 2000).
	 */
	public final Runnable searchLockNoResponseRunable = new Runnable() {
		@Override
		public void run() {
			try {
				   type = 0;
		           JSONObject json = new JSONObject();
		           json.put("G", 249);
		           String timeStamp = DateUtil.getTimeStamp();
		           json.put("Timestamp", timeStamp);
		           String value = CmdManager.deviceProperty("p1", json.toString());
		           devicePropertyAction.deviceProperty(uid, "p1", timeStamp, value);
			} catch (Exception e) {
				if(LogSwitch.isLogOn){
	                e.printStackTrace();
	            }
			}
			
			handler.postDelayed(finishRunnable, searchDelay);
		}
	};
	
	/**
	 * Broadcasts the same action as devicePropertySet with result 4, so listeners handle this
	 * silent-host case as a failed reply.
	 */
	public final Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			int state = 4;
			lockBindResult = false;
			Intent intent = new Intent("open.host.for.result");
			intent.putExtra("result", state);
			sendBroadcast(intent);
		}
	};

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                exitPage();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event of a held back key closes the page; repeats fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitPage(){
        finish();
    }

    public void changeFragment(Fragment fragment, String title) {
        changeFragment(fragment, title, false);
    }
    
    /**
     * After finish sets isFinish, late network or timer callbacks are dropped here instead of
     * replacing fragments on a closing activity. The commitAllowingStateLoss call lets those
     * callbacks commit even after the activity state has been saved, where commit would throw.
     */
    public void changeFragment(Fragment fragment, String title, boolean addHistory) {
        if (isFinish) {
            return;
        }

        if (!TextUtils.isEmpty(title)) {
            connectWifiText.setText(title);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addHistory) {
            transaction.addToBackStack(null);
        }
        transaction.replace(com.welvitor.homecare.R.id.mainLayout, fragment, "fragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
    }

    /**
     * Clears isTimeout so that an earlier timeout does not block onDeviceJoin in the new attempt,
     * then runs the search on a separate thread.
     */
    public void begainSearch() {
        isTimeout = false;
        new Thread(new SearchRunnable()).start();
    }

    /**
     * endBindLock runs first so its command is sent before teardown. Removing every callback and
     * message then cancels the timeout, no-response, finish and polling runnables.
     */
    @Override
    public void finish() {
    	endBindLock();
        isFinish = true;
        isTimeout = false;
        handler.removeCallbacksAndMessages(null);
        CmdListenerManage.getInstance().removeDjListener(this);
        CmdListenerManage.getInstance().removeTrListener(this);
        super.finish();
    }

    /**
     * Message 3 starts a DeviceJoinTask that reports back to this handler and allows it 240 tries.
     * Message 4 carries a JSON object whose params supply the proxy id (the host uid) and the lock
     * MAC, and it starts the server URL lookup just as onDeviceJoin does.
     */
    public final Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    MessageData md = new MessageData();
                    md.setType(4);
                    md.setHandler(this);
                    md.setTryTimes(240);
                    new DeviceJoinTask().execute(md);
                    break;
                case 4:
                	BindLockActivity.udpWait = false;
                    try {
                        JSONObject jsonObject = ((JSONObject)msg.obj).optJSONObject("params");
                        String proxyId = jsonObject.optString("proxyId");
                        String devicemac = jsonObject.optString("devicemac");

                        lockID = devicemac;
                        uid = proxyId;
                        HttpAdapterManger.getLockRequest().getBindServerURL(proxyId, devicemac, new ZResponse("/api/getServerUrl", BindLockActivity.this));
                    } catch (Exception e) {
                        if(LogSwitch.isLogOn){
                            e.printStackTrace();
                        }
                    }
                    break;
            }

        }
    };

    @Override
    public void onDeviceJoin(String deviceId, int code, int delayTime) {
        NewLog.debug("lock", "ondeviceJoin:" + delayTime +"  lockId:"+deviceId);
        switch (delayTime) {
            case 104:
            	lockID = deviceId;
                if (!isTimeout) {
                    HttpAdapterManger.getLockRequest().getBindServerURL(uid, lockID,new ZResponse("/api/getServerUrl", BindLockActivity.this));
                }
                break;
        }
    }

    @Override
    public void onSuccess(String function, Object object) {
        try {
            if ("/api/getServerUrl".equals(function)) {
                LockBindUrl url = (LockBindUrl) object;
                String serverurl = url.getUrl();
                if (!TextUtils.isEmpty(serverurl)) {
                    // An empty URL keeps the current serverUrl, which is the configured default or
                    // a URL from an earlier reply.
                    serverUrl = serverurl;
                }
                HttpAdapterManger.getLockRequest().setLockAddProxiedDevice(uid, AppApplication.UserName, lockID, serverUrl, new ZResponse("/api/register", BindLockActivity.this));
            } else if ("/api/register".equals(function)) {
            	AddDevEventReporter.setEVENT_ADLFail(lockID, uid, "succ");
            	endBindLock();
            	handler.removeCallbacks(handleTimeoutRunnable);
                lockBindResult = true;
                changeFragment(new LockAddLockResultFragment(), null);
                // Tells device-list screens to refresh so the new lock appears.
                EventBus.getDefault().post( new RefreshDeviceListMessage(false, true, false, lockID));
            }
        } catch (Exception e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
            ExceptionHandler.handleError(BindLockActivity.this,e);
        }
    }

    /**
     * Shared failure path for HTTP errors and failed cloud polls; the numeric code is reported as
     * the event result, while "succ" is used for success.
     */
    private void onBindFailed(int code) {
    	AddDevEventReporter.setEVENT_ADLFail(lockID, uid, String.valueOf(code));
    	endBindLock();
    	handler.removeCallbacks(handleTimeoutRunnable);
        lockBindResult = false;
        changeFragment(new LockAddLockResultFragment(), null);
    }

    @Override
    public void onError(String function, int code) {
    	onBindFailed(code);
    }

    public class SearchRunnable implements Runnable {
        @Override
        public void run() {
            smf.start();
        }
    }
    
    @Override
	public void onDestroy() {
		udpWait = false;
		smf.stop();
		nativeSdk.wioiUninit();
		CmdListenerManage.getInstance().removeDjListener(this);
		CmdListenerManage.getInstance().removeTrListener(this);
		super.onDestroy();
	}
	
	/**
	 * Static helpers let the anonymous cloud callbacks below set the host, start addSensor or
	 * reach the private onBindFailed.
	 */
	public static Host setHost(BindLockActivity a, Host host){
		return a.host = host;
	}
	
	public static void callAddSensor(BindLockActivity a, Handler handler){
		a.addSensor(handler);
	}

	public static void callBindFailed(BindLockActivity a, int code){
		a.onBindFailed(code);
	}

	/**
	 * Two-step cloud call. Message 0 means the host was fetched and is followed by 2 when the
	 * smartlock sensor was added or 1 when adding it failed; a failed fetch sends only 1. A null
	 * handler suppresses the messages, but the steps still run.
	 */
	public void getDeviceInfo(final Handler handler){
		isTimeout = false;   // a new attempt (as the result page's Retry starts), as in begainSearch
        CloudRpcBuilder.create()
                .homeHostAPI
                .operateGet(AppApplication.getServerInfo().getHomehostURL() + "/api/homehost/v1/host/" + uid)
                .onAsync(new CloudRpcCallback() {
                    @Override
                    public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                    	if(handler != null) handler.sendEmptyMessage(0);
                    	Gson gson = new Gson();
                        Host host = gson.fromJson(cloudAnswerAsync.getContent(), Host.class);
                        BindLockActivity.setHost(BindLockActivity.this, host);
                        BindLockActivity.callAddSensor(BindLockActivity.this, handler);
                    }

                    @Override
                    public void onFail(CloudError cloudError) {
                    	if(handler != null) handler.sendEmptyMessage(1);
                    }
                });
	}
	/**
	 * Needs host to be set by a successful getDeviceInfo, because the POST target comes from that
	 * host's links.
	 */
	private void addSensor(final Handler resultHandler){
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("sensorType", "smartlock");
    	CloudRpcBuilder.create()
        .homeHostAPI
        .operatePost(host.getLinks().getAddSensor().getHref(), requestBody)
        .onAsync(new CloudRpcCallback() {
            @Override
            public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
            	if(resultHandler != null) resultHandler.sendEmptyMessage(2);
            }

            @Override
            public void onFail(CloudError cloudError) {
            	if(resultHandler != null) resultHandler.sendEmptyMessage(1);
            }
        });		
    }
    /**
     * Polls the host's join records for smart-lock joins, with time set to 30 as a query
     * parameter. An empty list schedules bindLockRunnable one second later, so polling repeats
     * about once a second until a record appears, the timeout fires, the page finishes or a
     * request fails.
     */
    public void getBindState() {
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("time", "30");
    	params.put("devicetype", "oic.d.smartlock");
        CloudRpcBuilder.create()
        .withQueryAPI
        .operateGetArray(AppApplication.getServerInfo().getHomehostURL() + "/api/homehost/v1/host/" + uid + "/joinrecord", params)
        .onAsync(new CloudRpcCallbackArray() {
            @Override
            public void onSucc(CloudAnswerArrayAsync cloudAnswerAsync) {
            	// A non-empty list is treated as a successful bind and shows the same success
            	// result as the register path.
            	if (cloudAnswerAsync.getContent().size() > 0) {
            		AddDevEventReporter.setEVENT_ADLFail(lockID, uid, "succ");
                	handler.removeCallbacks(handleTimeoutRunnable);
                    lockBindResult = true;
                    changeFragment(new LockAddLockResultFragment(), null);
                    EventBus.getDefault().post( new RefreshDeviceListMessage(false, true, false, lockID));
            	} else {
            		if(!lockBindResult && !isTimeout && !isFinish){
            			handler.postDelayed(bindLockRunnable, 1000);
            		}
            	}
            }

            @Override
            public void onFail(CloudError cloudError) {
            	BindLockActivity.callBindFailed(BindLockActivity.this, cloudError.getCode()); 
            }
        });
    }
    /**
     * Wrapped as a field so that the timeout and finish paths can remove this exact callback from
     * handler.
     */
    public final Runnable bindLockRunnable = new Runnable() {
		@Override
		public void run() {
			getBindState();
		}
	};

	@Override
	public void onTableRead(String tableName, String result) {
		
	}
}

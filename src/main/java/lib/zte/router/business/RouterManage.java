/*
 * Reads and changes router settings (administrator password, device info, firmware version and
 * upgrade, reboot, scheduled reboot, LED lamp) by sending requests through the CPEDevice held in
 * cpeDevice. Each request method stores its listener in a field, then passes a Handler that
 * RouterWorkThread builds around one of the ZCallback fields; the handler is created on first use
 * and reused. Each callback sends the ZNetResult through a static dispatch method to a private
 * process method, or handles it inline for the set-lamp request. The process method parses the
 * reply, updates shared fields such as currentVersion, serverVersion, pd, upgradeResult,
 * m_timeRebootCfg and rebootPending, shows a ZNotify message on a missing reply or business error,
 * then calls the stored listener. One listener field serves each request kind, so a second request
 * of the same kind sent before the first reply replaces the listener that receives that reply.
 */
package lib.zte.router.business;

import android.os.Handler;
import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZError;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZGetParmResponse;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路由器管理类
 */
public class RouterManage
{
	/**
	 * 下挂LED开启
	 */
	public final int lampStateOn = 1;
	/**
	 * 下挂LED关闭
	 */
	public final int lampStateOff = 0;
    /**
     * 下挂LED设置回调
     */
    public interface SetLampStateListener
    {
        /**
         * isOk is true only when a reply arrived and its parsed result is true; a missing reply or
         * a business error gives false.
         */
        public void onSetLampState(boolean isOk);
    }
    /**
     * isOpen is only meaningful when State is 0: on timeout, connection error or failure it
     * arrives as true, and on a missing reply as false.
     */
    public interface GetLampStateListener
    {
        /**
         *
         * @param State
         *         0: 成功, 1: 失败, LAMP_CONNECT_ERROR (2): 连接断开, LAMP_CONNECT_TIMEOUT (3): 连接超时
         * @param isOpen
         */
        public void onGetLampState(int State, boolean isOpen);
    }


	/**
	 * Wrapped by onGetLampStateCbHandler into the handler sent with the getLampState request, so
	 * each lamp-state reply reaches processLampState.
	 */
	public ZCallback     getLampStateCallback = new ZCallback ()
	{
		@Override
		public void handleMessage (ZNetResult msg) throws ZException
		{
			RouterManage.dispatchLampState(RouterManage.this, msg);
		}
	}                                 ;

	// 连接断开
	public static final int LAMP_CONNECT_ERROR = 2;

	// 连接超时
	public static final int LAMP_CONNECT_TIMEOUT = 3;
	
	
	/**
	 * status is one of RouterToolStatus.ERROR, SUPPORT or NOSUPPORT, as chosen in
	 * processAdministrator; on SUPPORT the password read back is in the manager's pd field.
	 */
	public interface GetAdministratorListener
	{
		public void onGetAdministrator(RouterManage rt, int status);
	}

	/**
	 * Called even when the reply is missing or failed, so the listener must read currentVersion,
	 * MAC and ModelName from the passed manager knowing they may still hold earlier values or
	 * "reboot success".
	 */
	public interface GetDevInfoListener
	{
		public void onGetDevInfo(RouterManage rt);
	}

	/**
	 * version is null whenever the request failed or no reply came; isNewVersion is then false,
	 * because getLatestVersion resets it before sending.
	 */
	public interface GetLatestVersionListener
	{
		public void onGetLatestVersion(boolean isNew, String version);
	}

	/**
	 * On SUPPORT, m_timeRebootCfg holds the Day and RealTime1 just read, unless they failed to
	 * parse as integers, in which case it keeps its previous value.
	 */
	public interface GetTimeRebootListener
	{
		public void onGetTimeReboot(RouterManage rt, int status);
	}

	public interface SetAdministratorListener
	{
		public void onSetAdministrator(boolean isOk);
	}

	/**
	 * Called only when the reboot request succeeds; a missing reply or a business error produces a
	 * notice but no callback.
	 */
	public interface SetRebootListener
	{
		public void onSetReboot();
	}

	public interface SetTimeRebootListener
	{
		public void onSetTimeReboot(boolean isOk);
	}

	/**
	 * upgradeResult is 0 when the reply's OpResult is "0" and 1 in every other case, including a
	 * missing reply.
	 */
	public interface UpgradeVersionListener
	{
		public void onUpgradeVersion(int upgradeResult);
	}

    /**
     * Set by getLampState and called by processLampState; each call to getLampState replaces it.
     */
    public GetLampStateListener       getLampStateListener        = null;

    /**
     * Created once by onGetLampStateCbHandler and reused for every later lamp-state request.
     */
    public Handler                   getLampStateHandler         = null;

	/**
	 * Target of every request method; assigned once in the constructor.
	 */
	public CPEDevice cpeDevice = null;

	public Handler getAdministratorHandler = null;

	public Handler getDeviceInfoHandler = null;

	public Handler getLatestVersionHandler = null;

	public Handler getTimeRebootHandler = null;

	public Handler setAdministratorHandler = null;

	public Handler setRebootHandler = null;

	public Handler setTimeRebootHandler = null;

	public Handler upgradeVersionHandler = null;

	public GetAdministratorListener getAdministratorListener = null;

	public GetLatestVersionListener getLatestVersionListener = null;

	public GetTimeRebootListener getTimeRebootListener = null;

	public SetAdministratorListener setAdministratorListener = null;

	public SetRebootListener setRebootListener = null;

	public SetTimeRebootListener setTimeRebootListener = null;

	public UpgradeVersionListener upgradeVersionListener = null;

	public GetDevInfoListener getDevInfoListener = null;
	
	/**
	 * Reset to false by getLatestVersion and set from the IsNewVersion field of a successful
	 * reply.
	 */
	public boolean isNewVersion = false;

	/**
	 * Filled only by a successful GetLatestVersion reply; getServerVersion and isUpgradeSuccess
	 * read it, so getLatestVersion must run first.
	 */
	public String serverVersion = "";

	/**
	 * Cleared by reboot and upgradeVersion and refilled from SoftwareVersion by processDeviceInfo,
	 * or set to "reboot success" for the error code handled there.
	 */
	public String currentVersion = "";

	public String description = "";
	
	/**
	 * 1 means failure or no result yet; upgradeVersion resets it to 1 before each request.
	 */
	public int upgradeResult = 1;
	
	/**
	 * Updated only when a device-info reply contains a MAC entry, which only
	 * getDeviceInfo(listener) asks for.
	 */
	public String MAC;
	
	/**
	 * Localized text shown through ZNotify whenever a reply or its response body is missing.
	 */
	public String timeoutMessage = ZTERouterSDK.getString("zsdk_router_server_timeout");
	
	/**
	 * Prefix of the notice built by reportBusinessError, which appends the reply's Business error
	 * id when there is one.
	 */
	public String businessErrorMessage = ZTERouterSDK.getString("zsdk_router_business_error");

	public String ModelName;

	/**
	 * Replaced only by a successful, parseable scheduled-reboot read and never cleared, so after a
	 * failed read it still holds the last good values.
	 */
	public T_TimeRebootCfg m_timeRebootCfg;
	
	/**
	 * Password read by the last successful getAdministrator reply.
	 */
	public String pd = "";

	/**
	 * Set by getDeviceInfoForReboot and cleared by processDeviceInfo on every reply, so it affects
	 * only the next device-info reply.
	 */
	public boolean rebootPending = false;

	/**
	 * Forwards reboot replies to processSetReboot through onSetRebootCbHandler.
	 */
	public ZCallback setRebootCallback =new ZCallback()
	{

		@Override
		public void handleMessage (ZNetResult msg)
		{
			RouterManage.dispatchSetReboot(RouterManage.this, msg);
		}

	};


	public ZCallback latestVersionCallback =new ZCallback()
	{

		@Override
		public void handleMessage (ZNetResult msg)
		{
			RouterManage.dispatchLatestVersion(RouterManage.this, msg);
		}

	};

	public ZCallback upgradeVersionCallback =new ZCallback()
	{

		@Override
		public void handleMessage (ZNetResult msg)
		{
			RouterManage.dispatchUpgradeVersion(RouterManage.this, msg);
		}

	};

	/**
	 * Shared by all three device-info requests, so every such reply lands in processDeviceInfo and
	 * the single getDevInfoListener.
	 */
	public ZCallback deviceInfoCallback =new ZCallback()
	{

		@Override
		public void handleMessage (ZNetResult msg) throws ZException
		{
			RouterManage.dispatchDeviceInfo(RouterManage.this, msg);
		}

	};
	
	public ZCallback administratorCallback = new ZCallback()
	{

		@Override
		public void handleMessage (ZNetResult msg) throws ZException
		{
			RouterManage.dispatchAdministrator(RouterManage.this, msg);
		}

	};

	public ZCallback setAdministratorCallback = new ZCallback()
	{

		@Override
		public void handleMessage (ZNetResult msg) throws ZException
		{
			RouterManage.dispatchSetAdministrator(RouterManage.this, msg);
		}

	};

	public ZCallback timeRebootCallback =new ZCallback()
	{
		@Override
		public void handleMessage (ZNetResult msg) throws ZException
		{
			RouterManage.dispatchTimeReboot(RouterManage.this, msg);
		}

	};
	public ZCallback setTimeRebootCallback = new ZCallback()
	{

		@Override
		public void handleMessage (ZNetResult msg) throws ZException
		{

			RouterManage.dispatchSetTimeReboot(RouterManage.this, msg);
		}

	};
	
	/**
	 * Set by setLampState and called from setLampStateCallback with the outcome.
	 */
	public SetLampStateListener setLampStateListener = null;
    /**
     * Builds the set-lamp handler on first use; the field it caches is declared just below and
     * starts null.
     */
    public Handler onSetLampStateCbHandler () {
        if (null == setLampStateHandler) {
            setLampStateHandler = RouterWorkThread.getInstance().getMyHandler(setLampStateCallback);
        }
        return setLampStateHandler;
    }
	public Handler                   setLampStateHandler         = null;
	/**
	 * Unlike the other callbacks, this one parses the set-lamp reply inline rather than through a
	 * dispatch method.
	 */
	public ZCallback       setLampStateCallback          = new ZCallback()
	{
		@Override
		public void handleMessage (ZNetResult msg) throws ZException
		{
			boolean isOk = false;
			// A missing reply is treated as a timeout: the listener gets false first, then the
			// timeout notice is shown.
			if (msg == null || msg.response == null)
			{
				LogUtils.logd("RouterManger", "response null!");
				if (setLampStateListener != null) {
					setLampStateListener.onSetLampState(isOk);
				}
				ZNotify.Notify(timeoutMessage);
				return;
			}
			if(msg!=null&&msg.response!=null)
			{
				ZResponse pZResponse = ZResponse.parseResponse(msg.response);
				if (pZResponse.getResult())
					isOk = true;
				else
				{
					// The listener still runs below with isOk false after the notice.
					reportBusinessError(pZResponse);
				}
			}

			if (setLampStateListener != null)
			{
				setLampStateListener.onSetLampState(isOk);
			}
		}
	}                                 ;

	// 回调线程中转到对应的处理方法
	public static void dispatchSetReboot(RouterManage manage, ZNetResult result)
	{
		manage.processSetReboot(result);
	}

	public static void dispatchLatestVersion(RouterManage manage, ZNetResult result)
	{
		manage.processLatestVersion(result);
	}

	public static void dispatchUpgradeVersion(RouterManage manage, ZNetResult result)
	{
		manage.processUpgradeVersion(result);
	}

	public static void dispatchDeviceInfo(RouterManage manage, ZNetResult result)
	{
		manage.processDeviceInfo(result);
	}

	public static void dispatchAdministrator(RouterManage manage, ZNetResult result)
	{
		manage.processAdministrator(result);
	}

	public static void dispatchSetAdministrator(RouterManage manage, ZNetResult result)
	{
		manage.processSetAdministrator(result);
	}

	public static void dispatchTimeReboot(RouterManage manage, ZNetResult result)
	{
		manage.processTimeReboot(result);
	}

	public static void dispatchSetTimeReboot(RouterManage manage, ZNetResult result)
	{
		manage.processSetTimeReboot(result);
	}

	public static void dispatchLampState(RouterManage manage, ZNetResult result)
	{
		manage.processLampState(result);
	}

	/**
	 * 获取到下挂LED 状态
	 * @param znetresult
	 */
	private void processLampState (ZNetResult znetresult)
	{
		// Defaults to the connection-error code so any path that sets nothing else reports 2.
		int State              =LAMP_CONNECT_ERROR;
		boolean isOpen =true;
		// A missing reply reports code 2 with isOpen false and shows the timeout notice.
		if (znetresult == null || znetresult.response == null)
		{
			State =LAMP_CONNECT_ERROR;
			LogUtils.logd("RouterManage", "response null!");
			ZNotify.Notify(timeoutMessage);
			if (null != getLampStateListener)
            {
                getLampStateListener.onGetLampState(State, false);
            }
			return;
		}
		// The result type is checked before the body, so a timeout that still carries a response
		// reports 3 and keeps isOpen true.
		if (znetresult.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT)
		{//超时
			State =LAMP_CONNECT_TIMEOUT;
		}
		else if(znetresult.resultTpe==ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR)
		{
			State = LAMP_CONNECT_ERROR;
		}
		else if (znetresult != null && znetresult.response != null)
		{
			// The value sits at result[0].ParamList[0].Value; Boolean.valueOf returns true only
			// for "true" in any case, so "TRUE" gives open and "1" gives closed.
			if(znetresult.getZResponse()!=null && znetresult.getZResponse().getResult())
			{
				try {
					JSONObject temp;
					temp = znetresult.response.getJSONArray("result").getJSONObject(0).getJSONArray("ParamList").getJSONObject(0);
					isOpen = Boolean.valueOf(temp.getString("Value")) ;
					State =0;
				}catch (JSONException e){
					// Any missing key or array entry in that path gives state 1 while isOpen keeps
					// its default true.
					State =1;
				}

			}
			else
			{
				// A failed result shows the reply's error message, when present, before reporting
				// state 1.
				if (znetresult.getZError() != null)
				{
					ZNotify.Notify(znetresult.getZError().getMessage()) ;
				}

				State = 1;
			}
		}

		if(null != getLampStateListener){
			getLampStateListener.onGetLampState (State, isOpen);
		}
	}

	/**
	 * 管理员
	 * @param net
	 */
	private void processAdministrator(ZNetResult net)
	{
		// Starts as ERROR, which is what the listener gets when no reply arrives.
		int status = RouterToolStatus.ERROR;
		if (net == null || net.response == null)
		{
			LogUtils.logd("RouterManage", "response null!");	
			ZNotify.Notify(timeoutMessage);
			if (getAdministratorListener != null)
				getAdministratorListener.onGetAdministrator(this, status);
			return;
		}
		if(net!=null&&net.response!=null)
		{

			boolean isSupport = true;

			// Parses the Device.Auth.1 node requested by getAdministrator, where pd is taken from
			// its Password entry.
			ZGetParmResponse pZResponse = ZGetParmResponse.parseResponse(net.response);
			if(pZResponse!=null&&pZResponse.getResult())
			{
				Map<String, Map<String, String>> map = pZResponse.getInstParmList();

				Map<String, String> tempMap = map.get("Device.Auth.1");
				
				pd = tempMap.get("Password"); 	   //密码
				
				// Only a missing EnableGetPassword entry gives NOSUPPORT. A reply whose result is
				// false reports ERROR.
				if(null == tempMap.get("EnableGetPassword")){//是否支持
					isSupport = false;
				}
			}
			// The status is worked out only when a listener is set; without one, pd is still
			// updated.
			if(getAdministratorListener != null){
				if(pZResponse==null||!pZResponse.getResult()){
					status = RouterToolStatus.ERROR;
				}else if(isSupport){
					status = RouterToolStatus.SUPPORT;
				}else {
					status = RouterToolStatus.NOSUPPORT;
				}
				getAdministratorListener.onGetAdministrator(this, status);
			}
		}
	}

	/**
	 * 设备信息
	 * @param net
	 */
	private void processDeviceInfo(ZNetResult net)
	{
		// Even with no reply the listener is called and rebootPending is cleared, so the next
		// reply is not treated as following a reboot.
		if (net == null || net.response == null)
		{
			LogUtils.logd("RouterManage", "response null!");
			if (getDevInfoListener != null)
			{
				getDevInfoListener.onGetDevInfo(this);
			}
			rebootPending = false;
			return;
		}
		if (net != null && net.response != null)
		{
			LogUtils.logd("GetDeviceInfo", net.response.toString());
			ZGetParmResponse pZResponse = ZGetParmResponse.parseResponse(net.response);
			if (pZResponse != null && pZResponse.getResult())
			{
				Map<String, Map<String, String>> map = pZResponse
						.getInstParmList();
				Map<String, String> tempMap = map.get("Device.DeviceInfo");

				currentVersion = tempMap.get("SoftwareVersion"); 	  //版本

				// MAC and ModelName keep their earlier values when the reply lacks them, as it
				// does for getDeviceInfo() and getDeviceInfoForReboot.
				if (tempMap.containsKey("MAC"))
					MAC = tempMap.get("MAC"); 						      //MAC

				if (tempMap.containsKey("ModelName"))
					ModelName = tempMap.get("ModelName");				//模块名
			}
			else
			{
				// Only this error code, and only after getDeviceInfoForReboot, sets currentVersion
				// to "reboot success"; other failures leave it as it was, empty after reboot.
				if (net.getCode() != null && net.getCode().equals("-32009"))
				{
					if (rebootPending)
					{
						currentVersion = "reboot success";
					}
				}
			}
			rebootPending = false;
			if (getDevInfoListener != null)
			{
				getDevInfoListener.onGetDevInfo(this);
			}
		}
	}

	/**
	 * 是否有新版本
	 * @param net
	 */
	private void processLatestVersion(ZNetResult net)
	{
		// Listener gets the current isNewVersion, false after getLatestVersion's reset, and a null
		// version.
		if (net == null || net.response == null)
		{
			LogUtils.logd("RouterManage", "response null!");
			ZNotify.Notify(timeoutMessage);
			if (getLatestVersionListener != null)
			{
				getLatestVersionListener.onGetLatestVersion(isNewVersion, null);
			}
			return;
		}
		if (net != null && net.response != null)
		{
			LogUtils.logd("GetLatestVersion", net.response.toString());
			ZResponse pZResponse = ZResponse.parseResponse(net.response);
			if (pZResponse.getResult()) {
				LogUtils.logd("GetLatestVersion", "success");
				JSONObject temp;
				try
				{
					// Reads IsNewVersion, Version and Description from the result object in that
					// order.
					temp = net.response.getJSONObject("result");
					String isNewVersionStr = temp.getString("IsNewVersion");
					// "1" or "true" in any case gives true; "0", "false" or anything else gives
					// false.
					isNewVersion = isNewVersionStr.equals("1") || isNewVersionStr.equalsIgnoreCase("true");
					serverVersion = temp.getString("Version");
					description = temp.getString("Description");
				}
				catch (JSONException e)
				{
					// Fields read before a missing key keep their new values, and the listener
					// still runs below, possibly with an empty serverVersion.
					if(LogSwitch.isLogOn) e.printStackTrace();
				}

				if (getLatestVersionListener != null)
				{
					getLatestVersionListener.onGetLatestVersion(isNewVersion, serverVersion);
				}
			} else {
				LogUtils.logd("GetLatestVersion", "fail");
				// Shows the business error, then reports the current isNewVersion with a null
				// version.
				reportBusinessError(pZResponse);
				if (getLatestVersionListener != null)
				{
					getLatestVersionListener.onGetLatestVersion(isNewVersion, null);
				}
			}
		}
	}
	/**
	 * 获取计划重启信息
	 * @param net
	 */
	private void processTimeReboot(ZNetResult net)
	{
		// Starts as ERROR, which the listener gets when no reply arrives.
		int status = RouterToolStatus.ERROR;
		if (net == null || net.response == null)
		{
			LogUtils.logd("RouterManage", "response null!");
			ZNotify.Notify(timeoutMessage);
			if (getTimeRebootListener != null)
			{
				getTimeRebootListener.onGetTimeReboot(this, status);
			}
			return;
		}
		if (net != null && net.response != null)
		{
			// Also stores the read schedule in m_timeRebootCfg when present.
			boolean isSupport = parseTimeRebootResult(net);
			ZGetParmResponse pZResponse = ZGetParmResponse.parseResponse(net.response);
			// A reply counts as read only if its type is RESULT_OK and its parsed result is true;
			// this is checked first because the parse step reports support even for unread
			// replies.
			boolean isRead = net.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK && pZResponse != null && pZResponse.getResult();
			if (getTimeRebootListener != null)
			{
				if(!isRead){
					status = RouterToolStatus.ERROR;
				}else if(isSupport){
					status = RouterToolStatus.SUPPORT;
				}else{
					status = RouterToolStatus.NOSUPPORT;
				}
				getTimeRebootListener.onGetTimeReboot(this, status);
			}
		}
	}

	/**
	 * Returns false only when an OK, successful reply has a parameter list without the
	 * Device.Management.SmartReboot node; every other case returns true.
	 */
	private boolean parseTimeRebootResult(ZNetResult net) {
		boolean isSupport = true;
		if (net.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
			ZGetParmResponse pZResponse = ZGetParmResponse.parseResponse(net.response);
			if (pZResponse != null && pZResponse.getResult()) {
				Map<String, Map<String, String>> tResult = pZResponse.getInstParmList();
				if (tResult != null) {
					try {
						Map<String, String> temp = tResult.get("Device.Management.SmartReboot");
						if (temp != null) {
							// Day "3" and RealTime1 "120" give a new config holding 3 and 120; a
							// missing or non-numeric value throws, is caught, and leaves the old
							// config and a true result.
							int day = Integer.parseInt(temp.get("Day"));
							int realtime = Integer.parseInt(temp.get("RealTime1"));
							m_timeRebootCfg = new T_TimeRebootCfg();
							m_timeRebootCfg.Day = day;
							m_timeRebootCfg.RealTime1 = realtime;
						} else {
							isSupport = false;
						}
					} catch (Exception e) {
						if (LogSwitch.isLogOn) {
							e.printStackTrace();
						}
					}

				}
			}
		}
		return isSupport;
	}

	/**
	 * Same flow as the set-lamp callback: a missing reply gives the listener false before the
	 * timeout notice, a business error gives false after its notice.
	 */
	private void processSetAdministrator(ZNetResult net)
	{
		boolean isOk = false;
		if (net == null || net.response == null)
		{
			LogUtils.logd("RouterManger", "response null!");
			if (setAdministratorListener != null)
			{
				setAdministratorListener.onSetAdministrator(isOk);
			}
			ZNotify.Notify(timeoutMessage);
			return;
		}
		if (net != null && net.response != null)
		{
			ZResponse pZResponse = ZResponse.parseResponse(net.response);
			if (pZResponse.getResult())
				isOk = true;
			else
			{
				LogUtils.logd("SetInstRename", "fail");
				reportBusinessError(pZResponse);
			}
		}

		if (setAdministratorListener != null)
		{
			setAdministratorListener.onSetAdministrator(isOk);
		}
	}
	/**
	 * Calls the listener only on success, unlike the other set methods, which also report failure.
	 */
	private void processSetReboot(ZNetResult net)
	{
		if (net == null || net.response == null)
		{
			LogUtils.logd("RouterManage", "response null!");
			ZNotify.Notify(timeoutMessage);
			return;
		}
		if (net != null && net.response != null)
		{
			LogUtils.logd("SetReboot", net.response.toString());
			ZResponse pZResponse = ZResponse.parseResponse(net.response);
			if (pZResponse.getResult()) {
				LogUtils.logd("SetReboot", "success");
				if (setRebootListener != null)
				{
					setRebootListener.onSetReboot();
				}
			} else {
				LogUtils.logd("SetReboot", "fail");
				reportBusinessError(pZResponse);
			}
		}
	}

	/**
	 * Same outcome rules as processSetAdministrator, for the scheduled-reboot settings.
	 */
	private void processSetTimeReboot(ZNetResult net)
	{
		boolean isOk = false;
		if (net == null || net.response == null)
		{
			LogUtils.logd("RouterManger", "response null!");
			if (setTimeRebootListener != null)
			{
				setTimeRebootListener.onSetTimeReboot(isOk);
			}
			ZNotify.Notify(timeoutMessage);
			return;
		}
		if (net != null && net.response != null)
		{
			ZResponse pZResponse = ZResponse.parseResponse(net.response);
			if (pZResponse.getResult())
				isOk = true;
			else
			{
				LogUtils.logd("SetInstRename", "fail");
				reportBusinessError(pZResponse);
			}
		}

		if (setTimeRebootListener != null)
		{
			setTimeRebootListener.onSetTimeReboot(isOk);
		}
	}
	/**
	 * With no reply, the listener gets upgradeResult, which upgradeVersion reset to 1.
	 */
	private void processUpgradeVersion(ZNetResult net)
	{
		if (net == null || net.response == null)
		{
			LogUtils.logd("RouterManage", "response null!");	
			ZNotify.Notify(timeoutMessage);
			if (upgradeVersionListener != null)
				upgradeVersionListener.onUpgradeVersion(upgradeResult);
			return;
		}
		if (net != null && net.response != null)
		{
			LogUtils.logd("UpgradeVersion", net.response.toString());
			ZResponse pZResponse = ZResponse.parseResponse(net.response);
			if (pZResponse.getResult()) {
				LogUtils.logd("UpgradeVersion", "success");
				JSONObject temp;
				try {
					temp = net.response.getJSONObject("result");
					// OpResult "0" sets 0 and any other value sets 1; a missing OpResult throws
					// and leaves the 1 that upgradeVersion set.
					if (temp.getString("OpResult").equals("0")) {
						upgradeResult = 0;
					} else {
						upgradeResult = 1;
					}
				} catch (JSONException e) {
					if(LogSwitch.isLogOn) e.printStackTrace();
				}

				if (upgradeVersionListener != null)
					upgradeVersionListener.onUpgradeVersion(upgradeResult);
			} else {
				LogUtils.logd("UpgradeVersion", "fail");
				reportBusinessError(pZResponse);
				if (upgradeVersionListener != null)
					upgradeVersionListener.onUpgradeVersion(upgradeResult);
			}
		}
	}

	/**
	 * Shows a notice only when the reply carries an error; the text is businessErrorMessage
	 * followed by the Business error id when that id is not empty.
	 */
	private void reportBusinessError(ZResponse resp) {
		ZError error = resp.getError();
		if (error != null) {
			String msg = businessErrorMessage;
			if (!TextUtils.isEmpty(error.getErrorId("Business"))) {
				msg += error.getErrorId("Business");
			}
			ZNotify.Notify(msg);
		}
	}

	/**
	 * The field is still null when this runs, so the check always passes and the argument is
	 * stored.
	 */
	public RouterManage(CPEDevice cpeDevice)
	{
		if (this.cpeDevice == null)
		{
			this.cpeDevice = cpeDevice;
		}
	}
	
	/**
	 * 是否在内网
	 * @return
	 */
	public boolean IsInLAN(){
		// Reports false when no device was given.
		if(cpeDevice!=null)
			return cpeDevice.IsInLAN();
		else 
			return false;
	}

	/**
	 * 获取管理员信息
	 * @param listener
	 */
	public void getAdministrator(GetAdministratorListener listener)
	{
		// Asks for the Password and EnableGetPassword entries of Device.Auth.1;
		// processAdministrator reads them back.
		getAdministratorListener = listener;
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> getList = new ArrayList<String>();
		getList.add("Password");
		getList.add("EnableGetPassword");
		map.put("Device.Auth.1", getList);

		cpeDevice.callGetParmMethod(map, onGetDeviceAdministratorHandler());
	}

	public String getCurrentVersion()
	{
		if(currentVersion.length()>0)
			return currentVersion;
		else
			return "";
	}

	/**
	 * 获取升级版本信息
	 * @return
	 */
	public String getDescription()
	{
		if(description.length()>0)
			return description;
		else
			return "";
	}

	/**
	 * 获取设备版本信息
	 */
	public void getDeviceInfo()
	{
		// Asks only for SoftwareVersion and leaves getDevInfoListener as it was, so the reply goes
		// to whatever listener an earlier getDeviceInfo(listener) stored.
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> getList = new ArrayList<String>();
		getList.add("SoftwareVersion");
		map.put("Device.DeviceInfo", getList);

		cpeDevice.callGetParmMethod(map, onGetDeviceInfoCbHandler(), 10, true, true);
	}

	public void getDeviceInfoForReboot()
	{
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> getList = new ArrayList<String>();
		// Set before sending so processDeviceInfo can tell this request apart when the reply
		// fails.
		rebootPending = true;
		getList.add("SoftwareVersion");
		map.put("Device.DeviceInfo", getList);

		cpeDevice.callGetParmMethod(map, onGetDeviceInfoCbHandler(), 10, true, true);
	}

    /**
     * 得到下挂灯状态
     */
    public void getLampState(GetLampStateListener getLampStateListener)
    {
        // The reply is handled by processLampState, which reads the EnableLEDCfg value back.
        this.getLampStateListener = getLampStateListener;
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        List<String> getList = new ArrayList<String>();
        getList.add("EnableLEDCfg");
        map.put("Device.Led", getList);
        cpeDevice.callGetParmMethod(map, onGetLampStateCbHandler());
    }

	public void getLatestVersion(GetLatestVersionListener listener)
	{
		getLatestVersionListener = listener;
		// Reset before sending so a failed or missing reply reports no new version and
		// getServerVersion returns empty.
		serverVersion = "";
		isNewVersion = false;
		JSONObject params = new JSONObject();

		cpeDevice.callMethod("GetLatestVersion", params, onGetLatestVersionCbHandler());
	}

	/**
	 * 获取服务器版本(需要先执行getLatestVersion())
	 * @return
	 */
	public String getServerVersion()
	{
		if(serverVersion.length()>0)
			return serverVersion;
		else
			return "";
	}

	public void getTimeReboot(GetTimeRebootListener listener)
	{
		// Asks for Day and RealTime1 of the SmartReboot node; processTimeReboot reports whether
		// the node exists.
		getTimeRebootListener = listener;
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> getList = new ArrayList<String>();
		getList.add("Day");
		getList.add("RealTime1");
		map.put("Device.Management.SmartReboot", getList);
		cpeDevice.callGetParmMethod(map, onGetTimeRebootHandler());
	}

	/**
	 * 系统重启
	 * @param listener
	 * @return
	 */
	public boolean reboot(SetRebootListener listener)
	{
		setRebootListener = listener;
		// Cleared so that a later device-info read shows whether a version was read after the
		// reboot.
		currentVersion = "";

		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		Map<String, String> setlist = new HashMap<String, String>();
		setlist.put("Reboot", "1");
		map.put("Device.Management", setlist);

		cpeDevice.callSetParmMethod(map, onSetRebootCbHandler());
		// Returns true as soon as the request is sent; the outcome comes only through
		// setRebootListener.
		return true;
	}

	/**
	 * 升级是否成功
	 * @return
	 */
	public boolean isUpgradeSuccess()
	{
		// With serverVersion "V2" and currentVersion "V2" this returns true; if either is empty,
		// as after reboot or upgradeVersion before a new read, it returns false.
		if(serverVersion.length()>0&&currentVersion.length()>0)
		{
			return currentVersion.equals(serverVersion);
		}

		return false;
	}

	/**
	 * Each handler getter creates its handler from RouterWorkThread on first use and returns the
	 * same instance afterwards.
	 */
	public Handler onGetDeviceAdministratorHandler()
	{
		if (getAdministratorHandler == null)
		getAdministratorHandler = RouterWorkThread.getInstance().getMyHandler(administratorCallback);
		return getAdministratorHandler;
	}


	public Handler onGetDeviceInfoCbHandler()
	{
		if (getDeviceInfoHandler == null)
		getDeviceInfoHandler = RouterWorkThread.getInstance().getMyHandler(deviceInfoCallback);
		return getDeviceInfoHandler;
	}

    public Handler onGetLampStateCbHandler () {
        if (getLampStateHandler == null ){
            getLampStateHandler = RouterWorkThread.getInstance().getMyHandler(getLampStateCallback);
        }
        return getLampStateHandler;
    }


	public Handler onGetLatestVersionCbHandler()
	{
		if (getLatestVersionHandler == null)
		getLatestVersionHandler = RouterWorkThread.getInstance().getMyHandler(latestVersionCallback);
		return getLatestVersionHandler;
	}


	public Handler onGetTimeRebootHandler()
	{
		if(getTimeRebootHandler == null)
		getTimeRebootHandler = RouterWorkThread.getInstance().getMyHandler(timeRebootCallback);
		return getTimeRebootHandler;
	}


	public Handler onSetDeviceAdministratorHandler()
	{
		if(setAdministratorHandler == null)
		setAdministratorHandler = RouterWorkThread.getInstance().getMyHandler(setAdministratorCallback);
		return setAdministratorHandler;
	}


	public Handler onSetRebootCbHandler()
	{
		if(setRebootHandler == null)
		setRebootHandler = RouterWorkThread.getInstance().getMyHandler(setRebootCallback);
		return setRebootHandler;
	}


	public Handler onSetTimeRebootHandler()
	{
		if(setTimeRebootHandler == null)
		setTimeRebootHandler = RouterWorkThread.getInstance().getMyHandler(setTimeRebootCallback);
		return setTimeRebootHandler;
	}


	public Handler onUpgradeVersionCbHandler()
	{
		if(upgradeVersionHandler==null)
		upgradeVersionHandler = RouterWorkThread.getInstance().getMyHandler(upgradeVersionCallback);
		return upgradeVersionHandler;
	}

	/**
	 * 设置密码
	 * @param newPassword
	 * @param listener
	 */
	public void setAdministrator(String newPassword, SetAdministratorListener listener)
	{
		// Writes the new password to Device.Auth.1; processSetAdministrator reports the outcome.
		setAdministratorListener = listener;

		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		Map<String, String> setlist = new HashMap<String, String>();
		setlist.put("Password", newPassword);
		map.put("Device.Auth.1", setlist);
		cpeDevice.callSetParmMethod(map, onSetDeviceAdministratorHandler());
	}

    /**
     * 下挂LED设置
     * @param isOpen
     * @param setLampStateListener
     */
    public void setLampState(boolean isOpen, SetLampStateListener setLampStateListener){
        this.setLampStateListener = setLampStateListener;
        Map<String, Map<String, String>> map =new HashMap<String, Map<String, String>>();
        Map<String, String> setlist = new HashMap<String, String>();
        // Sends "true" or "false", the same form that processLampState reads back with
        // Boolean.valueOf.
        setlist.put("EnableLEDCfg", Boolean.toString(isOpen));
        map.put("Device.Led", setlist);
        cpeDevice.callSetParmMethod(map, onSetLampStateCbHandler());

    }

	public void setTimeReboot(String Day, String Realtime,
			SetTimeRebootListener listener)
	{
		// Day and Realtime are sent as given, with no check of their form.
		setTimeRebootListener = listener;
		Map<String, Map<String, String>> map =new HashMap<String, Map<String, String>>();
		Map<String, String> setlist = new HashMap<String, String>();
		setlist.put("Day", Day);
		setlist.put("RealTime1", Realtime);
		map.put("Device.Management.SmartReboot", setlist);

		cpeDevice.callSetParmMethod(map, onSetTimeRebootHandler());
	}

	public void upgradeVersion(UpgradeVersionListener listener)
	{
		upgradeVersionListener = listener;
		// Both reset before sending so a missing or failed reply reports 1 and isUpgradeSuccess
		// stays false until device info is read again.
		currentVersion = "";
		upgradeResult = 1;
		JSONObject params = new JSONObject();
		cpeDevice.callMethod("UpgradeVersion", params, onUpgradeVersionCbHandler());
	}

	/**
	 * Unlike the overload without a listener, this also asks for MAC and ModelName.
	 */
	public void getDeviceInfo(GetDevInfoListener listener)
	{
		getDevInfoListener = listener;
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> getList = new ArrayList<String>();
		getList.add("SoftwareVersion");
		getList.add("MAC");
		getList.add("ModelName");
		map.put("Device.DeviceInfo", getList);
		cpeDevice.callGetParmMethod(map, onGetDeviceInfoCbHandler(),10,true,true);
	}

	/**
	 * Holds the scheduled-reboot values that parseTimeRebootResult parses from the Day and
	 * RealTime1 entries.
	 */
	public static class T_TimeRebootCfg
	{
		public int	Day;
		public int	RealTime1;
	}
}

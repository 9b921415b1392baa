/*
 * Binder returned by MQTTMgrService.onBind that lets a bound caller reach the service instance and
 * store a token string.
 */
package lib.zte.router.net.mqtt;

import android.os.Binder;

public class MqttServiceBinder extends Binder{
	public MQTTMgrService service;
	public String activityToken;
	public MqttServiceBinder(MQTTMgrService service) {
		super();
		this.service = service;
	}

	public void setActivityToken(String token){
		activityToken = token;
	}
	
	public String getActivityToken(){
		return activityToken;
	}
	
	public MQTTMgrService getService(){
		return service;
	}
}

/*
 * React Native module "Nativework" that lets JavaScript drive native navigation and app-wide
 * events. It posts messages on the default EventBus, finishes or starts activities relative to the
 * current one, opens the Wi-Fi settings, reports the locale language and forwards event keys to
 * BaseEventReporter. Every method catches exceptions and rethrows them as
 * JSApplicationCausedNativeException, so a failure reaches JavaScript as an error. For
 * getLocalLanguage, which takes a promise, this means a failure never reaches JavaScript as a
 * rejection.
 */
package react.bridge;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSApplicationCausedNativeException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.entity.DevHost.LockHost;
import com.welvitor.homecare.utils.EventReporter.BaseEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.eventbus.ChangeFragmentMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceMessage;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class RCTNativeworkModule extends ReactContextBaseJavaModule
{
	private static final String TAG = "RCTNativeworkModule";
	
	public RCTNativeworkModule(ReactApplicationContext reactContext) 
	{
         super(reactContext);
    }

    @Override
    public String getName() 
    {
         return "Nativework";
    }
    
    /**
     * Posts a ChangeFragmentMessage carrying the screen name, then unwinds the activity stack to
     * MainActivity through AppApplication.finishToActivity.
     */
    @ReactMethod
    public void gotoDeviceScreen(String screen)
    {
    	NewLog.debug(TAG, "we will goto \"" + screen + "\" screen...");
    	
    	try
    	{
			EventBus.getDefault().post(new ChangeFragmentMessage(screen));
	        AppApplication.finishToActivity(MainActivity.class);
		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
			throw new JSApplicationCausedNativeException("goto \"" + screen + "\" screen failed!");
		}
    }
    
    @ReactMethod
    public void exitCurrentScreen()
    {
    	try
    	{
			// getCurrentActivity returns null when no activity is attached. The resulting
			// NullPointerException is caught and rethrown below.
			Activity activity = getCurrentActivity();
	    	NewLog.debug(TAG, "Activity \"" + activity.getLocalClassName() + "\" will finish...");
	        activity.finish();
		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
			throw new JSApplicationCausedNativeException("current Activity finish failed! ");
		}
    }
    
    /**
     * The screen argument must be a fully qualified class name that Class.forName can load. Each
     * entry of args becomes an intent extra of the matching type. For example, {id: 3, name: "a",
     * on: true} gives the extras id=3 as an int, name="a" as a String and on=true as a boolean.
     */
    @ReactMethod
    public void startScreen(String screen, ReadableMap args)
    {
    	NewLog.debug(TAG, "Activity \"" + screen + "\" will start...");
    	
    	try
    	{
    		Activity activity = getCurrentActivity();
			Class activityClazz = Class.forName(screen);
			Intent intent = new Intent(activity, activityClazz);   
			ReadableMapKeySetIterator iter = args.keySetIterator();
	        while(iter.hasNextKey())
	        {
	        	String name = iter.nextKey();
	        	switch(args.getType(name))
	        	{
	        	case Number:
	        		// JavaScript numbers are read with getInt, so the receiving activity must read
	        		// this extra as an int.
	        		intent.putExtra(name, args.getInt(name));
	        		break;
	        	case String:
	        		intent.putExtra(name, args.getString(name));
	        		break;
	        	case Boolean:
	        		intent.putExtra(name, args.getBoolean(name));
	        		break;
	        	// Null, map and array values are only logged and left out of the intent. The
	        	// activity is still started with the remaining extras.
	        	default:
		        	Log.e(TAG, "Type of \"" + name + "\" is illegal!");
	        		break;
	        	}
	        }
	        
	        activity.startActivity(intent);  
		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
			throw new JSApplicationCausedNativeException("Activity \"" + screen + "\" start failed! ");
		}
    }
    
    @ReactMethod
    public void startLockScreen(String oid)
    {
    	NewLog.debug(TAG, "SmartLock \"" + oid + "\" activity will start...");
    	
    	try
    	{
    		// An unknown oid yields null and the method returns quietly. A host that is not a
    		// LockHost fails the cast and is rethrown as an error.
    		LockHost host = (LockHost)AppApplication.devHostPresenter.getDevHost(oid);
    		if(host != null)
    		{
    			host.startActivity(getCurrentActivity());
    		}  
		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
			throw new JSApplicationCausedNativeException("SmartLock \"" + oid + "\" activity start failed! ");
		}
    }
    
    @ReactMethod
    public void refreshDevice(String oid)
    {
    	NewLog.debug(TAG, "we will refresh \"" + oid + "\" ...");
    	
    	try
    	{
			// Only posts the oid on the EventBus; any refresh work is done by the message's
			// subscribers.
			EventBus.getDefault().post(new RefreshDeviceMessage(oid));
		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
			throw new JSApplicationCausedNativeException("refreshDevice failed!");
		}
    }
    
    @ReactMethod
    public void refreshDeviceList(final ReadableMap arg)
    {
    	NewLog.debug(TAG, "we will refresh DeviceList ...");
    	
    	try
    	{
    		RefreshDeviceListMessage msg;
    		
    		String reflashOid = arg.getString("reflashOid");
    		// A null or empty reflashOid selects the three-flag message. Any other value adds that
    		// oid as a fourth argument.
    		if(reflashOid == null || reflashOid.isEmpty())
    		{
				msg = new RefreshDeviceListMessage(arg.getBoolean("forDelete"), arg.getBoolean("forUpdate"),arg.getBoolean("forCaution"));
    		}
    		else
    		{
    			msg = new RefreshDeviceListMessage(arg.getBoolean("forDelete"), arg.getBoolean("forUpdate"), arg.getBoolean("forCaution"), reflashOid);
    		}
    		
			EventBus.getDefault().post(msg);
		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
			throw new JSApplicationCausedNativeException("refreshDeviceList failed!");
		}
    }
    
    @ReactMethod
    public void popToWifiSystem()
    {
    	try
    	{
    		Activity activity = getCurrentActivity();
    		// Opens the system Wi-Fi settings screen on top of the current activity.
    		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);           
    		activity.startActivity(intent);

		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
			throw new JSApplicationCausedNativeException("popToWifiSystem failed!");
		}
    }
    
    @ReactMethod
    public void getLocalLanguage(Promise promise)
    {
    	try
    	{	
    		WritableMap retval = Arguments.createMap();
    		// Resolves a map such as {lang: "en"}, using the language code of the JVM default
    		// locale.
    		retval.putString("lang", Locale.getDefault().getLanguage());
    		promise.resolve(retval);
		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
			throw new JSApplicationCausedNativeException("getLocalLanguage failed!");
		}
    }
    
    @ReactMethod
    public void eventReporter(String key, ReadableMap arg)
    {
    	try
    	{
			// Only the key is forwarded to BaseEventReporter.onEvent.
			BaseEventReporter.onEvent(key);
		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
			throw new JSApplicationCausedNativeException("eventReporter failed!");
		}
    }
}

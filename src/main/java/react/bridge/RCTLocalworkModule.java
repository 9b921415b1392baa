/*
 * Read-only React Native module "Localwork" that exposes the app's device host list and other app
 * state to JavaScript. Most methods loop over AppApplication.devHostPresenter.getDevHosts() and
 * filter by odm, oid or host class. They resolve the promise either with bridge arrays of maps or
 * with JSON strings built by Gson. In every method, any exception (a failed cast, a null, a
 * serialization error) goes to promise.reject, so JavaScript sees a rejection rather than a thrown
 * error.
 */
package react.bridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.entity.DevHost.CameraHost;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.DevHost.DevHostOdm;
import com.welvitor.homecare.entity.DevHost.ShareCameraHost;
import com.welvitor.homecare.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.ViewSetting;
import lib.zte.homecare.entity.DevData.Lock.LockMainSet;
import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.homecare.entity.homehost.Host;

public class RCTLocalworkModule extends ReactContextBaseJavaModule
{
	private static final String TAG = "RCTLocalworkModule";
	
	public RCTLocalworkModule(ReactApplicationContext reactContext) 
	{
         super(reactContext);
    }

    @Override
    public String getName() 
    {
         return "Localwork";
    }
    
    /**
     * Resolves an array of maps with seven host fields. An odm of "all" matches every host; any
     * other value keeps only hosts whose odm is equal to it. For example, "camera" over the hosts
     * [camera, shared camera, router] yields a single map.
     */
    @ReactMethod
    public void getDeviceHosts(String odm, Promise promise)
    {		
    	try
    	{
    		WritableArray retval = Arguments.createArray();
    		
    		List<DevHost> hosts = AppApplication.devHostPresenter.getDevHosts();
			for (DevHost host : hosts) 
			{
				// A null odm fails the "all" test and then throws at odm.equals; the catch turns
				// that into a rejection.
				if ("all".equals(odm) || odm.equals(host.getOdm())) 
				{
					// Shared camera hosts are left out even when "all" is requested.
					if(host instanceof ShareCameraHost) 
					{
						continue;
					}
					
					WritableMap retmap = Arguments.createMap();
					retmap.putString("oid", host.getOid());
					retmap.putString("ak", host.getAk());
					retmap.putString("odm", host.getOdm());
					retmap.putString("url", host.getUrl());
					retmap.putString("name", host.getName());
					retmap.putInt("simulate", host.getSimulate());
					retmap.putString("xsn", host.getXsn());
					
					retval.pushMap(retmap);
				}
			}
			
			promise.resolve(retval);
		}
    	catch(Exception e)
    	{
    		promise.reject(e);
		}
    }
    
    /**
     * Returns the same seven fields as getDeviceHosts for owned camera hosts only, plus the camera
     * type and a support flag derived from the camera's capability value.
     */
    @ReactMethod
    public void getCameraHosts(Promise promise)
    {	
    	try
    	{
    		WritableArray retval = Arguments.createArray();
    		
    		List<DevHost> hosts = AppApplication.devHostPresenter.getDevHosts();
			for (DevHost host : hosts) 
			{
				if(host instanceof CameraHost && !(host instanceof ShareCameraHost))
				{	
					WritableMap retmap = Arguments.createMap();
					retmap.putString("oid", host.getOid());
					retmap.putString("ak", host.getAk());
					retmap.putString("odm", host.getOdm());
					retmap.putString("url", host.getUrl());
					retmap.putString("name", host.getName());
					retmap.putInt("simulate", host.getSimulate());
					retmap.putString("xsn", host.getXsn());

					// The host's resident data is cast to Camera. If one camera host's data is
					// null or of another class, the whole call rejects instead of skipping that
					// host.
					Camera cam = (Camera)host.getResideUserData();
					retmap.putString("type", cam.getType());
					retmap.putBoolean("support", Utils.isSupportLocklink(cam.getCapAbility()));

					retval.pushMap(retmap);
				}
			}
			
			promise.resolve(retval);
		}
    	catch(Exception e)
    	{
    		promise.reject(e);
		}
    }
    
    /**
     * Returns seq/viewurl pairs for the first host whose oid matches. An unknown oid resolves to
     * an empty array, and the break keeps later hosts with the same oid from adding entries.
     */
    @ReactMethod
    public void getCameraAOV(String oid, Promise promise)
    {	
    	try
    	{
    		WritableArray retval = Arguments.createArray();
    		
    		List<DevHost> hosts = AppApplication.devHostPresenter.getDevHosts();
			for (DevHost host : hosts) 
			{
				if(host.getOid().equals(oid))
				{	
					Camera cam = (Camera)host.getResideUserData();
					List<ViewSetting> viewSettings = cam.getViewSettings();
					
					for(ViewSetting item : viewSettings)
					{
						WritableMap retmap = Arguments.createMap();
						retmap.putInt("seq", item.getSeq());
						retmap.putString("viewurl", item.getViewurl());
						
						retval.pushMap(retmap);
					}
					
					break;
				}
			}
			
			promise.resolve(retval);
		}
    	catch(Exception e)
    	{
    		promise.reject(e);
		}
    }
    
    /**
     * Resolves a JSON string of one host's resident data, or "{}" when no host matches both oid
     * and odm, when that host's data is null, or when odm falls into the default branch.
     */
    @ReactMethod
    public void getDeviceHostData(String oid, String odm, Promise promise)
    {	
    	try
    	{
    		String retval = "{}";
    		
    		List<DevHost> hosts = AppApplication.devHostPresenter.getDevHosts();
			for (DevHost host : hosts) 
			{
				if(host.getOid().equals(oid))
				{	
					// A host whose oid matches but whose odm differs is passed over and the search
					// continues. The loop breaks only on a match of both.
					if(host.getOdm().equals(odm))
					{	
						Object odmdata = host.getResideUserData();
						if(odmdata != null)
						{
							// The Gson type is picked from odm, not from the object, so odm
							// decides which class's fields are written. The casts are implicit,
							// and a mismatch surfaces as a rejection from the catch.
							switch(DevHostOdm.fromString(odm))
							{
							case camera:
							{
								retval = new Gson().toJson(odmdata, new TypeToken<Camera>() {}.getType());
								break;
							}
							case router:
							{
								retval = new Gson().toJson(odmdata, new TypeToken<Router>() {}.getType());
								break;
							}
							case host:
							{
								retval = new Gson().toJson(odmdata, new TypeToken<Host>() {}.getType());
								break;
							}
							case lock:
							{
								retval = new Gson().toJson(odmdata, new TypeToken<LockMainSet>() {}.getType());
								break;
							}
							default:
							{	
								retval = "{}";
								break;
							}
							}
						}
						
						break;
					}
				}
			}
			
			promise.resolve(retval);
		}
    	catch(Exception e)
    	{
    		promise.reject(e);
		}
    }
    
    /**
     * Collects the Host data of every host whose odm string equals DevHostOdm.host and skips null
     * data. It resolves a JSON array string, which is "[]" when nothing matches.
     */
    @ReactMethod
    public void getHomeHosts(Promise promise)
    {	
    	try
    	{
    		List<Host> hostlist = new ArrayList<Host>();
    		
    		List<DevHost> hosts = AppApplication.devHostPresenter.getDevHosts();
			for (DevHost host : hosts) 
			{
				if(host.getOdm().equals(DevHostOdm.host.toString()))
				{
					Host data = (Host)host.getResideUserData();
					if(data != null)
						hostlist.add(data);
				}
			}
			
			// The array is serialized to a string, so JavaScript receives text and must parse it
			// itself.
			JsonArray array =  new Gson().toJsonTree(hostlist).getAsJsonArray();
			promise.resolve(array.toString());
		}
    	catch(Exception e)
    	{
    		promise.reject(e);
		}
    }
    
    /**
     * The scene set and the server info below are each serialized whole by Gson and resolved as
     * JSON strings.
     */
    @ReactMethod
    public void getSceneSet(Promise promise)
    {	
    	try
    	{
    		promise.resolve(new Gson().toJson(AppApplication.scenePresenter.getSceneSet()));
		}
    	catch(Exception e)
    	{
    		promise.reject(e);
		}
    }
    
    @ReactMethod
    public void getServerInfo(Promise promise)
    {
    	try
    	{
    		promise.resolve(new Gson().toJson(ZTEHomecareSDK.getServerInfo()));
    	}
    	catch(Exception e)
    	{
    		promise.reject(e);
    	}
    }
}

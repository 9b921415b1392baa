/*
 * Exposes a React Native module named "DialogView" that shows a native dialog over the current
 * activity. The JavaScript promise is resolved with "confirm" or "cancel" from inside the button
 * click listeners, so it settles only when one of those buttons is clicked.
 */
package react.bridge;

import com.facebook.react.bridge.JSApplicationCausedNativeException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.welvitor.homecare.utils.Log.NewLog;

import com.welvitor.homecare.utils.DialogUtil;

public class RCTDialogViewModule extends ReactContextBaseJavaModule
{
	private static final String TAG = "DialogViewModule";
	
	public RCTDialogViewModule(ReactApplicationContext reactContext) 
	{
        super(reactContext);
    }

    @Override
    public String getName() 
    {
        return "DialogView";
    }
    
    /**
     * Both listeners capture the same promise. Whichever button is clicked decides the string
     * JavaScript receives, and this method itself never resolves or rejects it.
     */
    @ReactMethod
    public void show(String title, String message, String confirmString, String cancelString, final Promise promise)
    {
    	NewLog.debug(TAG, "show(" + title + ", " + message + ", " + confirmString + ", " + cancelString + ")");
    	
    	try
    	{
    		DialogUtil.Button confirm = new DialogUtil.Button(confirmString, new DialogUtil.ButtonClickListener() 
    		{	
    			@Override
    			public void onClick() 
    			{
    				promise.resolve("confirm");
    			}
    		}); 
    		
    		DialogUtil.Button cancel = new DialogUtil.Button(cancelString, new DialogUtil.ButtonClickListener() 
       		{	
       			@Override
       			public void onClick() 
       			{
       				promise.resolve("cancel");
       			}
       		}); 
    		
    		// A null cancelString replaces the cancel button with null before it is handed to
    		// DialogUtil, so the dialog is built with only the confirm button.
    		if(cancelString == null)
    			cancel = null;
    		
    		// getCurrentActivity is passed unchecked, so the dialog is attached to whatever
    		// activity React Native currently holds.
    		DialogUtil.showDialog(getCurrentActivity(), title, message, confirm, cancel);
		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
			// Any exception raised while building or showing the dialog is rethrown to the
			// JavaScript caller as an exception, not turned into a promise rejection.
			throw new JSApplicationCausedNativeException("show DialogView failed! ");
		}
    	
    }
}

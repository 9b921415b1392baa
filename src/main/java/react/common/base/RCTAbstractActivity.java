/*
 * Base activity that hosts one React Native screen on the ReactInstanceManager shared through
 * AppApplication. Subclasses choose the screen with getMainComponentName and getLaunchOptions,
 * which onCreate reads when it starts the root view, and they add behaviour through the empty
 * onMy* hooks. Lifecycle callbacks forward to the React instance and call their hook inside a
 * try/catch, so an Exception from a hook is printed only when LogSwitch.isLogOn and is otherwise
 * dropped.
 */
package react.common.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.peltelin.LogSwitch;
import com.githang.statusbar.StatusBarCompat;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Utils;

import java.lang.ref.WeakReference;

public abstract class RCTAbstractActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

    /** The app's single React instance (AppApplication's ReactNativeHost). */
    public ReactInstanceManager getReactInstanceManager() {
        return AppApplication.getInstance().getReactNativeHost().getReactInstanceManager();
    }

    /** Emits a device event to the JS side; dropped while no react context runs. */
    public void sendEvent(String eventName, WritableMap params) {
        ReactContext context = getReactInstanceManager().getCurrentReactContext();
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }

    /**
     * Skips this class's empty onBackPressed and runs the platform default, so a caller of this
     * method still gets normal back handling.
     */
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    public void onMyCreate(Bundle savedInstanceState) {}

    public void onMyStart(){}

    public void onMyResume() {}

    public void onMyPause() {}

    public void onMyDestroy() {}

    public void onMyStop() {}

    /**
     * Defaults that onCreate uses when a subclass overrides neither: null launch options and a
     * null component name.
     */
    public Bundle getLaunchOptions() {
        return null;
    }
    public String getMainComponentName(){
        return null;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the window is created;
        // FLAG_SECURE then marks the window content as secure, which keeps it out of screenshots.
        this.setTheme(R.style.Theme_Homecare_React_NoActionBar);
        StatusBarCompat.setStatusBarColor(this, Utils.resToColor(com.cylaro.base.R.color.zbase_colorWhitePrimary),true);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        try {
            // onMyCreate runs before the content view exists, so subclass setup such as event
            // registration is in place before the React app starts; if any step throws, the rest
            // of this block is skipped and the activity is not added to allActivity.
            onMyCreate(savedInstanceState);
            setContentView(R.layout.activity_react_native);
            ((ReactRootView) findViewById(R.id.react_root_view)).startReactApplication(getReactInstanceManager(), getMainComponentName(), getLaunchOptions());
            AppApplication.allActivity.add( new WeakReference(this));
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            onMyStart();
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes this activity as both the current host and the back-button handler.
        getReactInstanceManager().onHostResume(this, this);
        try {
            onMyResume();
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        getReactInstanceManager().onHostPause();
        try {
            onMyPause();
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onStop() {
        // Teardown runs the hook first and calls super in finally, so super still runs when the
        // hook throws an Error that the catch does not take.
        try {
            onMyStop();
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        } finally {
            super.onStop();
        }
    }

    @Override
    public void onDestroy() {
        try {
            onMyDestroy();
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        } finally {
            // The root view is null when onCreate failed before setContentView, hence the check;
            // the app is unmounted before the React instance hears that the host is destroyed.
            ReactRootView rootView = (ReactRootView) findViewById(R.id.react_root_view);
            if (rootView != null) {
                rootView.unmountReactApplication();
            }
            getReactInstanceManager().onHostDestroy(this);
            super.onDestroy();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Base fragment that shows a React Native screen inside BaseFragment's page, using the same
 * AppApplication ReactInstanceManager as RCTAbstractActivity. Subclasses pick the screen with
 * getMainComponentName and getLaunchOptions, which onCreateView reads, and they extend behaviour
 * through the empty onMy* hooks. Setup callbacks call super before their hook. onPause, onStop,
 * onDestroy, onDestroyView and onDetach call the hook first and call super in finally. Each hook
 * call sits in a try/catch that prints the stack trace only when LogSwitch.isLogOn, so an
 * Exception from a hook does not leave the lifecycle callback.
 */
package react.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.githang.statusbar.StatusBarCompat;
import com.cylaro.base.R;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.utils.Utils;

public abstract class RCTAbstractFragment extends BaseFragment {

    @Override
    public void reflashFragment(){
        // super and the hook share one try, so when super.reflashFragment throws, onMyRefresh is
        // skipped.
        try{
            super.reflashFragment();
            onMyRefresh();
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }

    public void onMyRefresh(){}

    public void onMyViewStateRestored(Bundle savedInstanceState){}

    public void onMyCreate(Bundle savedInstanceState){}
    public void onMyResume() {}
    public void onMyPause() {}
    public void onMyStop() {}
    public void onMyDestroy() {}
    public void onMyStart(){}
    public void onMyActivityCreated(Bundle savedInstanceState){}
    public void onMyAttach(Context context){}
    public void onMyDestroyView(){}
    public void onMyDetach(){}
    public Bundle getLaunchOptions() {
        return null;
    }
    public String getMainComponentName(){
        return null;
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            this.onMyActivityCreated(savedInstanceState);
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.onMyAttach(context);
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Colours the host activity's status bar before super.onCreate, using the
        // zbase_colorWhitePrimary resource from the imported com.cylaro.base R class.
        StatusBarCompat.setStatusBarColor(getActivity(), Utils.resToColor(R.color.zbase_colorWhitePrimary),true);
        super.onCreate(savedInstanceState);
        try {
            onMyCreate(savedInstanceState);
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view returned by BaseFragment takes precedence; only when it is null is a
        // ReactRootView built and started with this fragment's component name and launch options.
        // The result is kept in the inherited view field, which onDestroy checks.
        this.view = super.onCreateView(inflater, container, savedInstanceState);
        if (this.view == null) {
            ReactRootView root = new ReactRootView(getActivity());
            root.startReactApplication(AppApplication.getInstance().getReactNativeHost().getReactInstanceManager(),
                    getMainComponentName(), getLaunchOptions());
            this.view = root;
        }
        return this.view;
    }

    @Override
    public void onDestroy() {
        try {
            onMyDestroy();
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }finally {
            // Only a ReactRootView built in onCreateView is unmounted, and a view supplied by
            // super is left alone; onHostDestroy is called with the host activity in either case.
            if (view instanceof ReactRootView) {
                ((ReactRootView) view).unmountReactApplication();
            }
            AppApplication.getInstance().getReactNativeHost().getReactInstanceManager().onHostDestroy(getActivity());
            super.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            onMyDestroyView();
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }finally {
            super.onDestroyView();
        }
    }

    @Override
    public void onDetach() {
        try {
            onMyDetach();
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }finally {
            super.onDetach();
        }
    }

    @Override
    public void onPause() {
        // Unlike RCTAbstractActivity, which pauses super and React before its hook, this runs the
        // hook first, then super, then onHostPause in finally, so React is paused even when the
        // hook throws an Error.
        try {
            onMyPause();
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }finally {
            super.onPause();
            AppApplication.getInstance().getReactNativeHost().getReactInstanceManager().onHostPause();
        }
    }

    @Override
    public void onResume() {
        // After super.onResume, React is told the host resumed; when the host activity does not
        // implement DefaultHardwareBackBtnHandler, null goes in as the back handler.
        super.onResume();
        // The activity showing the page becomes the React instance's current activity (as RCTAbstractActivity does).
        AppApplication.getInstance().getReactNativeHost().getReactInstanceManager().onHostResume(getActivity(),
                getActivity() instanceof DefaultHardwareBackBtnHandler ? (DefaultHardwareBackBtnHandler) getActivity() : null);
        try {
            onMyResume();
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
    public void onStop() {
        try {
            onMyStop();
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }finally {
            super.onStop();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        try {
            onMyViewStateRestored(savedInstanceState);
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }

}

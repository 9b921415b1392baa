/*
 * Hosts the React Native component "AutomationMainApp" and gives it the presenter's scene set as
 * JSON at launch. Whenever an EVSceneRefresh arrives on the default EventBus, it sends a fresh
 * copy as "onSceneRefresh". Events reach it only between onMyCreate and onMyDestroy.
 */
package react.ui;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.Log.NewLog;

import de.greenrobot.event.EventBus;

import javax.annotation.Nullable;

import react.bridge.event.EVSceneRefresh;
import react.common.base.RCTAbstractActivity;

public class RCTSceneListActivity extends RCTAbstractActivity {
    private static final String TAG = "RCTSceneListActivity";

    @Nullable
    @Override
    public String getMainComponentName() {
        return "AutomationMainApp";
    }

    @Nullable
    @Override
    public Bundle getLaunchOptions() {
        Bundle initialProperties = new Bundle();
        // The key "sceneSet" matches the refresh payload, so the script reads both the same way.
        initialProperties.putString("sceneSet",
                new Gson().toJson(AppApplication.scenePresenter.getSceneSet()));
        return initialProperties;
    }

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onMyDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Greenrobot EventBus finds this handler by its onEvent name and parameter type.
     */
    public void onEvent(EVSceneRefresh event) {
        NewLog.debug(TAG, "EVSceneRefresh");
        WritableMap data = Arguments.createMap();
        data.putString("sceneSet",
                new Gson().toJson(AppApplication.scenePresenter.getSceneSet()));
        sendEvent("onSceneRefresh", data);
    }
}

/*
 * Activity hosting the AutomationMainApp React component, opened to create or edit a scene. Its
 * launch options carry the intent's editing flag, scene type and scene id, plus the current scene
 * set as JSON. While the activity lives, it listens on the default EventBus and pushes each
 * refreshed scene set to JS.
 */
package react.ui.automation;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.welvitor.homecare.AppApplication;

import de.greenrobot.event.EventBus;

import react.bridge.event.EVSceneRefresh;
import react.common.base.RCTAbstractActivity;

public class RCTAutomationActivity extends RCTAbstractActivity {

    /**
     * true是编辑场景状态,false是新建场景状态
     */
    public static final String INPUT_IS_EDITING = "IsEditing";

    public static final String INPUT_TYPE = "SceneType";

    /**
     * 编辑模式下小场景的id
     */
    public static final String INPUT_ID = "SceneID";

    public static final String COMPONENT_NAME = "AutomationActivity";


    @Override
    public Bundle getLaunchOptions() {

        // Intent extras are renamed to lower-camel keys; isEditing defaults to false, and the
        // scene type and id stay null when absent. sceneSet is the Gson JSON of scenePresenter's
        // current set, in the same form that onEvent sends.
        boolean isEditing = getIntent().getBooleanExtra(INPUT_IS_EDITING, false);
        String sceneType = getIntent().getStringExtra(INPUT_TYPE);
        String sceneID = getIntent().getStringExtra(INPUT_ID);
        Bundle launch = new Bundle();
        launch.putBoolean( "isEditing", isEditing);
        launch.putString( "sceneType", sceneType);
        launch.putString( "sceneID", sceneID);
        launch.putString("sceneSet", new Gson().toJson(AppApplication.scenePresenter.getSceneSet()));

        return launch;
    }


    @Override
    public String getMainComponentName() {
        return "AutomationMainApp";
    }

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        // The base onCreate calls this before starting the React app, and onMyDestroy unregisters,
        // so events arrive only between those two points.
        EventBus.getDefault().register(this);
    }

    /** The bus needs a subscriber method: like the scene list, the editor gets the refreshed scene set. */
    public void onEvent(EVSceneRefresh event) {
        WritableMap data = Arguments.createMap();
        data.putString("sceneSet", new Gson().toJson(AppApplication.scenePresenter.getSceneSet()));
        sendEvent("onSceneRefresh", data);
    }

    @Override
    public void onMyDestroy() {
        EventBus.getDefault().unregister(this);
    }
}

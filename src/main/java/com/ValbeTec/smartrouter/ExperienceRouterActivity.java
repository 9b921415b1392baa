/*
 * Opens the router demo screen and fills a router entrance fragment with a virtual router's data.
 * On resume it clears connection retries and marks the current router device as being on the local
 * network. On destroy it clears the business adapter.
 */
package com.ValbeTec.smartrouter;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.fragment.RouterEntranceFragment;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import java.lang.reflect.Type;

import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.virtualBusiness.VirtualRouterHost;

public class ExperienceRouterActivity extends HomecareActivity {

    public RouterEntranceFragment routerEntranceFragment;

    public ExperienceRouterActivity() {
        super(R.string.null_tilte, ExperienceRouterActivity.class, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_center_router);
        routerEntranceFragment = new RouterEntranceFragment();
        Gson gson = new Gson();
        Type type = new TypeToken<Router>(){}.getType();
        // The virtual router goes through its string form, so its toString must yield JSON that
        // Gson can map onto Router.
        Router router = gson.fromJson(VirtualRouterHost.getRouter().toString(), type);
        routerEntranceFragment.setUserData(router);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.routerFragment, routerEntranceFragment, "fragment")
                .setTransition(4099)
                .commitAllowingStateLoss();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CPEBusinessAdapterAdapter.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is set only after onCreate has run, and the device is marked in-LAN only
        // when a current device exists.
        if (routerEntranceFragment != null) {
            CPEManage.getInstance().clearConnRetry();
            CPEDevice deviceEnity = CPEManage.getInstance().getCurrentCPEDeivce();
            if (deviceEnity != null) {
                deviceEnity.setInLAN(true);
            }
        }
    }

}

/*
 * Shows the React Native component "HostMainApp" inside a fragment and passes it the host entity
 * set as the fragment's user data. getLaunchOptions sends the host's oid and a Gson JSON copy of
 * the whole Host object. onMyCreate tints the status bar with the host main color.
 */
package react.ui.homehost;

import android.os.Bundle;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylaro.base.R;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.Utils;

import lib.zte.homecare.entity.homehost.Host;

import react.common.base.RCTAbstractFragment;

public class RCTHostMainFragment extends RCTAbstractFragment {
    public static final String TAG = "RCTHostMain";

    public static BaseFragment newInstance() {
        return new RCTHostMainFragment();
    }

    @Override
    public Bundle getLaunchOptions() {
        // The cast assumes the user data was set to a Host before launch. Any other type throws
        // ClassCastException, and null user data fails at getOid.
        Host host = (Host) getUserData();
        String hostId = host.getOid();
        String hostStr = new Gson().toJson(getUserData(), new TypeToken<Host>(){}.getType());
        Bundle b = new Bundle();
        b.putString("oid", hostId);
        b.putString("host", hostStr);
        return b;
    }

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        //修改statusbar背景颜色
        StatusBarCompat.setStatusBarColor(getActivity(),Utils.resToColor(R.color.zbase_host_main_color), false);
    }

    @Override
    public void onMyRefresh() {
        NewLog.debug(TAG,"onMyRefresh");

    }


    @Override
    public String getMainComponentName() {
        return "HostMainApp";
    }


}

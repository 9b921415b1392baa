package com.talletia.smartrouter.screens;

import static com.talletia.smartrouter.RouterStandin.waitFor;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ValbeTec.smartrouter.ExperienceRouterActivity;
import com.talletia.smartrouter.RouterStandin;
import com.talletia.smartrouter.WlanSettingMoreActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.UnbindRouterHost;
import com.welvitor.homecare.fragment.DeviceFragment;

import java.util.concurrent.Callable;

import lib.zte.router.ZTERouterSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Binding a router found on the LAN from its device-list entry, and the demo (virtual) router's screens. */
@RunWith(RobolectricTestRunner.class)
public class RouterBindAndDemoTest {
    @Test
    public void anUnboundRouterOnTheLanIsBoundToTheAccountAfterItsWebLogin() throws Exception {
        final RouterStandin lan = new RouterStandin();
        lan.open();
        try {
            AppApplication.UserName = "ann@example.com";
            AppApplication.access_token = "token-ann";
            AppApplication.searchRouterList.put(lan.router.oid, lan.cpe);
            UnbindRouterHost found = new UnbindRouterHost();
            found.setOid(lan.router.oid);
            AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            DeviceFragment.DeviceListViewHolder row = new DeviceFragment().new DeviceListViewHolder(
                    LayoutInflater.from(main).inflate(R.layout.item_device_list, null));
            found.updateItemView(row);
            row.deviceNum.performClick(); // "bind"
            found.dialog.usernameInput.setText("admin");
            found.dialog.passwordInput.setText("admin");
            found.dialog.okButton.performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "token-ann".equals(lan.router.boundUser());
                }
            });
        } finally {
            AppApplication.searchRouterList.clear();
            lan.stop();
        }
    }

    @Test
    public void theDemoRouterShowsItsBundledNetworks() throws Exception {
        AppApplication.isExperience = true; // as the experience centre sets it before opening the demo router
        ShadowChoreographer.setPaused(true); // the router home's endless loading animation: frames only as time passes
        ZTERouterSDK.clearVertualRouterData();
        try {
            final Activity demo = Robolectric.buildActivity(ExperienceRouterActivity.class).setup().get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    TextView title = (TextView) demo.findViewById(R.id.myTitle);
                    return title != null && "Demo Router".equals(title.getText().toString());
                }
            });
            final WlanSettingMoreActivity wifi = Robolectric.buildActivity(WlanSettingMoreActivity.class).setup().get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "Demo-2.4G".equals(wifi.name2GInput.getText().toString());
                }
            });
        } finally {
            ShadowChoreographer.setPaused(false);
            AppApplication.isExperience = false;
        }
    }
}

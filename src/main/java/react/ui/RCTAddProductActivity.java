/*
 * Activity hosting the AddProductApp React component, with launch options copied from its intent
 * extras.
 */
package react.ui;

import android.os.Bundle;
import android.text.TextUtils;

import react.common.base.RCTAbstractActivity;

public class RCTAddProductActivity extends RCTAbstractActivity {

    public static final String INPUT_ENTRANCE = "entrance";

    public static final String ENTRANCE_MAINSCREEN = "mainScreen";
    public static final String ENTRANCE_Oid = "oid";
    public static final String ENTRANCE_Homehost = "homeHost";
    public static final String ENTRANCE_HostSsid = "hostSsid";

    @Override
    public Bundle getLaunchOptions() {
        // entrance is passed on as read, so it is null when the extra is missing. hostSsid and oid
        // become "" when missing or empty; for example, an intent with no oid extra yields oid =
        // "". Each Bundle key equals the extra's name.
        String entrance = getIntent().getStringExtra(INPUT_ENTRANCE);
        Bundle launch = new Bundle();
        launch.putString( INPUT_ENTRANCE, entrance);

        String homeHost = TextUtils.isEmpty(getIntent().getStringExtra(ENTRANCE_HostSsid)) ? "" :  getIntent().getStringExtra(ENTRANCE_HostSsid);
        launch.putString( ENTRANCE_HostSsid, homeHost);

        String oid = !TextUtils.isEmpty(getIntent().getStringExtra(ENTRANCE_Oid)) ? getIntent().getStringExtra(ENTRANCE_Oid) : "";
        launch.putString( ENTRANCE_Oid, oid);

        return launch;
    }

    @Override
    public String getMainComponentName() {
        return "AddProductApp";
    }
}

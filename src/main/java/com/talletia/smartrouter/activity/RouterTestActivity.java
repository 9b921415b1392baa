/*
 * Starts a WAN speed query as soon as the screen opens and again on each tap of the start button.
 * While a query is outstanding, the button is disabled and a testing message is shown. The
 * listener's answer is posted to the UI thread, where it re-enables the button and shows the
 * level, a not-supported text or a failure text.
 */
package com.talletia.smartrouter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import lib.zte.router.business.CPEWANManage;
import lib.zte.router.util.RouterToolStatus;

/** Router check-up (toolbox item 15): reads the router's WAN speed level (Device.SpeedDiag) and shows it. */
public class RouterTestActivity extends HomecareActivity {
    private TextView resultView;
    private Button startButton;

    public RouterTestActivity() {
        super(R.string.router_test_title, RouterTestActivity.class, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_test);
        resultView = (TextView) findViewById(R.id.router_test_result);
        startButton = (Button) findViewById(R.id.router_test_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        });
        // Both views are bound above, and startTest needs them, so the automatic first run must
        // come after the bindings.
        startTest();
    }

    private void startTest() {
        // Disabling the button keeps a second query from starting before the first one answers.
        startButton.setEnabled(false);
        resultView.setText(R.string.router_test_testing);
        CPEBusinessAdapterAdapter.getRouterWanManage().getWanSpeed(new CPEWANManage.GetWanSpeedListener() {
            @Override
            public void onGetWanSpeed(final int level, final int status) {
                // The listener's thread is not assumed, so view updates are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startButton.setEnabled(true);
                        // SUPPORT formats level into router_test_level, and NOSUPPORT shows the
                        // not-supported text. Any other status counts as failure, and level is
                        // ignored in both of those cases.
                        if (status == RouterToolStatus.SUPPORT) {
                            resultView.setText(getString(R.string.router_test_level, level));
                        } else {
                            resultView.setText(status == RouterToolStatus.NOSUPPORT ? R.string.router_test_nosupport : R.string.router_test_fail);
                        }
                    }
                });
            }
        });
    }
}

/*
 * Hosts MessageChildFragment for the message category given in the "cate" extra and sets the
 * toolbar title from that category. For two cate values it also sends a system-message read
 * request. Leaving through back or home starts MainActivity first when the application holds no
 * main activity.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.emc.EMCate;
import com.welvitor.homecare.fragment.MessageChildFragment;
import com.welvitor.homecare.utils.EventReporter.MsgEventReporter;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class MessageChildActivity extends HomecareActivity implements
        ResponseListener {

    /**
     * Title view from the layout, exposed through getMyTitle and setMyTitle. onCreate assigns it
     * before the switch writes to it.
     */
    public TextView titleView;

    public MessageChildActivity() {
        super(R.string.null_tilte, MessageCenterActivity.class, 5);
    }

    public TextView getMyTitle() {
        return titleView;
    }

    @Override
    public void onBackPressed() {
        // If no main activity is alive, MainActivity is started before finishing, so the user
        // lands there instead of leaving the task.
        if (AppApplication.getInstance().mainActivity == null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_child);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setMyTitle((TextView) findViewById(R.id.myTitle));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MessageChildFragment.newInstance())
                    .commit();
        }

        // -1 is used when the extra is missing; it is neither 90 nor 95, so no read request is
        // sent.
        int cate = getIntent().getIntExtra("cate", -1);

        switch (cate) {
            case EMCate.ADVERT:
                titleView.setText(R.string.message_advert);
                MsgEventReporter.setMsgEvent("MsgActivity");
                break;
            case EMCate.FAULT:
                titleView
                        .setText(R.string.message_center_tf_nas_fault_system);
                break;
            case EMCate.NOTICE:
                MsgEventReporter.setMsgEvent("MsgSys");
                titleView.setText(R.string.message_center_system);
                break;
            case EMCate.ADMIN_PASSWORD:
                titleView
                        .setText(R.string.message_center_adminstrator_password);
                break;
            case EMCate.WIFI_PASSWORD:
                titleView.setText(R.string.message_center_wifi_password);
                break;
            case EMCate.FAMILY_CONCERN:
                titleView.setText(R.string.family_concern_title);
                break;

            default:
                break;

        }

        // For these two cate values, marks the category read on the server, passing the "action"
        // extra (-1 if absent). The reply is ignored because onSuccess and onError are empty.
        if (90 == cate
                || 95 == cate) {
            int action = getIntent().getIntExtra("action", -1);

            HttpAdapterManger.getMessageRequest().SetSystemMessageRead(action,
                    cate,
                    new ZResponse("/api/v3/emc/set-system-message-read",
                            MessageChildActivity.this));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like onBackPressed but still passes the item on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (AppApplication.getInstance().mainActivity == null) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setMyTitle(TextView title) {
        this.titleView = title;
    }

    @Override
    public void onError(String tag, int errorNo) {

    }

    @Override
    public void onSuccess(String tag, Object response) {

    }

}

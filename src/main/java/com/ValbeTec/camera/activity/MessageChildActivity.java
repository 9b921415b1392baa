/*
 * Hosts MessageChildFragment under a toolbar whose title depends on the integer "cate" extra of
 * the launching Intent. FAULT, NOTICE and ADVERT get their own titles; any other value, including
 * a missing extra read as -1, leaves the title unchanged. Leaving by Up or Back launches
 * MainActivity first when the application holds no main activity instance.
 */
package com.ValbeTec.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ValbeTec.camera.fragment.MessageChildFragment;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.entity.emc.EMCate;

public class MessageChildActivity  extends HomecareActivity
{
    public TextView titleView;
    public MessageChildActivity(){
        super(R.string.null_tilte,MessageCenterActivity.class,2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_child);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView myTv = (TextView) findViewById(R.id.myTitle);
        // Stores the title view before the switch below, which writes into titleView.
        setMyTitle(myTv);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When state is restored, the fragment manager restores the fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.container, MessageChildFragment.newInstance()).
                    commit();
        }
        // read cate
        int cate = getIntent().getIntExtra("cate",-1);
        switch (cate)
        {
            case EMCate.FAULT://for NAS
                titleView.setText(R.string.message_center_tf_nas_fault_system);
                break;
            case EMCate.NOTICE:
                titleView.setText(R.string.message_center_system);
                break;
            case EMCate.ADVERT:
                titleView.setText(R.string.message_advert);
                break;
            default:
                break;
        }
    }
    /**
     * After finishing, this falls through to the base handler rather than returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if(AppApplication.getInstance().mainActivity==null)
            {
                startActivity(new Intent(this,MainActivity.class));
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // When the application's main activity reference is null, MainActivity is started before
        // finishing, so closing this screen still leads to the main screen.
        if(AppApplication.getInstance().mainActivity==null) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    public void setMyTitle(TextView myTitle) {
        this.titleView = myTitle;
    }
    public TextView getMyTitle() {
        return this.titleView;
    }
}

/*
 * Explains what to do when the camera gives no voice prompt during network setup. onCreate reads
 * oid and capability from the intent and then picks the tip text. Types with the HS562 prefix get
 * a span-decorated version whose tappable part opens CameraNetworkConfigActivity with the same oid
 * and capability. Other types, or a missing capability, get the plain HTML-rendered tip.
 */
package com.welvitor.homecare.activity.SmartConfig;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraNetworkConfigActivity;
import com.welvitor.homecare.activity.HomecareActivity;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

public class CameraNetSettingNoVoiceActivity extends HomecareActivity {
    public TextView title;
    public TextView content;
    public String oid;
    public CameraModel capability;

    public CameraNetSettingNoVoiceActivity() {
        super(R.string.null_tilte, SmartConfig_wifi.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_net_setting_no_voice);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        title = (TextView) getView(R.id.myTitle);
        title.setText(R.string.zhc_camera_net_no_voice_tip);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        content = (TextView) findViewById(R.id.content);
        oid = getIntent().getStringExtra("oid");
        capability = (CameraModel) getIntent().getSerializableExtra("capability");

        if( capability!=null && capability.getType().startsWith("HS562")) {
            content.setText(buildClickableTip());
            // LinkMovementMethod sends taps to the ClickableSpan, and without it the linked text
            // would not respond.
            content.setMovementMethod(LinkMovementMethod.getInstance());
        }else
            content.setText(Html.fromHtml(getString(R.string.zhc_camera_net_no_voice_tip4)));
    }

    private SpannableString buildClickableTip() {
        // The three spans below share the fixed range 70 to 79 of the rendered text. That text
        // must therefore be at least 79 characters long, and the range must cover the words meant
        // to be the link. Any change to the string resource means checking these offsets again.
        SpannableString spStr = new SpannableString(Html.fromHtml(getString(R.string.zhc_camera_net_no_voice_tip4_562)));
        //下划线
        spStr.setSpan(new UnderlineSpan(),70,79, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //部分内容可点击
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A new activity is started without finishing this one, so Back returns here.
                Intent intent = new Intent(CameraNetSettingNoVoiceActivity.this, CameraNetworkConfigActivity.class);
                intent.putExtra("oid", oid);
                intent.putExtra("capability", capability);
                startActivity(intent);
            }
        },70,79, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //前景色
        spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#0071ff")),70,79, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spStr;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen instead of going to a parent.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by finishing directly, and the event is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

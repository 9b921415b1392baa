/*
 * Shows a help page whose title and HTML-formatted body depend on the "showType" intent extra.
 * "connect_fail" and "wan_fail" each pick their own pair of strings. Any other value, including a
 * missing extra, leaves both help views at their layout defaults.
 */
package com.talletia.smartrouter.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

public class RouterHelpActivity extends HomecareActivity {

    public TextView titleText;
    public Toolbar toolbar;
    public String showType;
    public TextView helpTitle;
    public TextView helpContent;

    public RouterHelpActivity() {
        super( R.string.null_tilte, RouterHelpActivity.class,2);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_help);
        // This is null when the caller omits the extra. The comparisons below put the literal
        // first, so null just matches neither case.
        showType = getIntent().getStringExtra("showType");
        //title
        titleText = (TextView) findViewById(R.id.myTitle);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        helpTitle = (TextView)findViewById(R.id.help_title);
        helpContent = (TextView)findViewById(R.id.help_content);
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up indicator is replaced with the white back drawable before it is enabled.
        actionBar.setHomeAsUpIndicator(R.drawable.back_white);
        actionBar.setDisplayHomeAsUpEnabled(true);

        titleText.setText(getResources().getString(R.string.setting_help_center_title));

        if ("connect_fail".equals(showType)){
            helpTitle.setText(getResources().getString(R.string.router_help_connect_fail_title));
            // Html.fromHtml turns the markup in the string resource into styled text instead of
            // showing the tags literally.
            helpContent.setText(Html.fromHtml(getResources().getString(R.string.router_help_connect_fail_info)));
        } else if ("wan_fail".equals(showType)){
            helpTitle.setText(getResources().getString(R.string.router_help_wan_fail_title));
            helpContent.setText(Html.fromHtml(getResources().getString(R.string.router_help_wan_fail_info)));
        }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the help page; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

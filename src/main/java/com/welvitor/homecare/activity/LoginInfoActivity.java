/*
 * Shows the device and time of the last login, taken from the static fields
 * AppApplication.LastLoginDevice and LastLoginTs, under a toolbar whose back arrow closes the
 * screen.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

public class LoginInfoActivity extends HomecareActivity{
	
	public Toolbar toolbar;
	public TextView titleView;
	
	public LoginInfoActivity(){
		super(R.string.null_tilte, LoginInfoActivity.class, 5);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_info);
		toolbar=(Toolbar)findViewById(R.id.toolbar_actionbar_portrait);
		titleView=(TextView)getView(R.id.myTitle);
		titleView.setText(R.string.zhc_login_info);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		((TextView)findViewById(R.id.login_device)).setText(AppApplication.LastLoginDevice);
		((TextView)findViewById(R.id.login_time)).setText(AppApplication.LastLoginTs);
	}
	
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow comes as android.R.id.home. It closes this screen instead of
		// moving up to a parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}

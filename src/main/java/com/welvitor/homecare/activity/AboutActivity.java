/*
 * Shows the about screen: a toolbar with a back arrow, tappable phone and QQ entries, a clickable
 * website link, a clickable agreement link and the installed app version. onCreate sets the layout
 * first, then wires the toolbar and calls initViews, which looks up the views inside that layout.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.ExceptionHandler;

import unnamed.QqGroupClickListener;
import unnamed.TelClickListener;

public class AboutActivity extends HomecareActivity {
	public TextView tvTelNumber;
	TextView tvWebsite;
	TextView tvVersion;
	TextView tvAgreement;
	Toolbar toolbar;
	TextView titleView;
	TextView tvQq;
	ActionBar actionBar;

	public AboutActivity() {
		super(R.string.null_tilte, AboutActivity.class, 2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		super.onCreateTintManager();
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		titleView = (TextView) findViewById(R.id.myTitle);
		titleView.setText(R.string.about_us);
		// setSupportActionBar must run before getSupportActionBar, or the next line gets no action
		// bar to configure.
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.back_white);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
	}

	private void initViews() {
		/* 联系我们模块 */
		tvTelNumber = (TextView) findViewById(R.id.about_tel_number);
		tvWebsite = (TextView) findViewById(R.id.about_website_url);
		tvVersion = (TextView) findViewById(R.id.about_us_version);
		tvAgreement = (TextView) findViewById(R.id.text_agreement_url);
		tvQq = (TextView) findViewById(R.id.about_qq);
		tvQq.setOnClickListener(new QqGroupClickListener(this));
		tvTelNumber.setOnClickListener(new TelClickListener(
				AboutActivity.this));
		// 官网
		SpannableString ss = new SpannableString("www.vendor.example");
		// The URL span covers the whole text, from 0 to its length, so tapping any character opens
		// the site.
		ss.setSpan(new URLSpan("http://www.vendor.example"), 0, "www.vendor.example".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end take on the link colour as well.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.url_color_blue)), 0, "www.vendor.example".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(new UnderlineSpan(), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvWebsite.setText(ss);
		// Without LinkMovementMethod the TextView draws the URLSpan but ignores taps on it.
		tvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
		// 协议
		String str = getString(R.string.login_agreement_2);
		SpannableString ss2 = new SpannableString(str);
		// The agreement link text and its target both come from string resources, so they can
		// change per locale without touching this code.
		ss2.setSpan(new URLSpan(getString(R.string.login_agreement_url)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.url_color_blue)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ss2.setSpan(new UnderlineSpan(), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgreement.setText(ss2);
		tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		try {
			// Prefixes the installed versionName with V, so versionName 1.2 is shown as V1.2.
			tvVersion.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup is for this app's own package name; if it is ever not found, the version
			// text is left unset and the error goes to ExceptionHandler.
			e.printStackTrace();
			ExceptionHandler.handleError(AboutActivity.this, e);
		}
	}

	/**
	 * Appends key to a fixed deep-link URI and tries to open it. It returns true if an activity
	 * started, and false if startActivity threw because no installed app handles the link.
	 */
	public boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true so the options menu is shown, but nothing is added to it here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		if (id == R.id.action_copy_right) {
			// Opens the agreement URL in whatever app handles ACTION_VIEW. There is no return, so
			// the item is also passed on to the superclass.
			Uri uri = Uri.parse(getString(R.string.agreenment_url));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Shows a radar-style screen that drives a device discovery object through three visual states:
 * ready, working and result. onMyCreate looks up every view, then creates a DeviceDiscoveryImpl
 * and passes this activity to it through onAttach as its DeviceDiscoveryUI. onMyDestroy detaches
 * it and clears the field. A tap on the top radar image calls doDiscovery. The three onShow
 * methods are the UI callbacks that swap images, start or stop the rotation, and animate the
 * result list open. They read the view fields set in onMyCreate, so they can only run after it has
 * finished.
 */
package com.welvitor.homecare.ui.discovery;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.common.base.AbstractActivity;
import com.welvitor.homecare.entity.UpnpDevices;
import com.welvitor.homecare.mediator.discovery.DeviceDiscovery;
import com.welvitor.homecare.mediator.discovery.DeviceDiscoveryImpl;
import com.welvitor.homecare.utils.AnimUtils;
import com.welvitor.homecare.utils.Utils;

public class DeviceDiscoveryActivity extends AbstractActivity implements DeviceDiscoveryUI{

    /**
     * Length in milliseconds of one turn of the rotation started on the top radar image in
     * onShowWorking.
     */
    public static final int RADAR_ROTATE_DURATION=2000;
    /**
     * Milliseconds used by both the margin and the height animations in onShowResult, so the
     * description and the result panel move together.
     */
    public static final int ANIM_DURATION = 500;
    /**
     * Set in onMyCreate and nulled in onMyDestroy, so it is only usable between those two calls.
     */
    public DeviceDiscovery discovery;
    
    public TextView radarStartView;
    public ImageView radarTopView;
    public ImageView radarBottomView;
    public TextView  descriptionView;
    public LinearLayout resultLayout;
    public TextView  resultTitleView;
    public RecyclerView    resultListView;
    
    
    public DeviceDiscoveryActivity() {
        super(DeviceDiscoveryActivity.class);
    }//end constructor

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_device_discovery);
        
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        
        // The toolbar now acts as the action bar. The back icon replaces the default up indicator,
        // and the built-in title is hidden in favour of the custom myTitle view.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        TextView title = (TextView) findViewById(R.id.myTitle);
        title.setText(R.string.zhc_cfg_diagnose_detect);
        
        
        //init controls.
        this.radarStartView = (TextView) findViewById(R.id.device_discovery_radar_start);
        this.radarTopView = (ImageView) findViewById(R.id.device_discovery_radar_top);
        // A tap starts a scan. onShowWorking and onShowResult turn clickable off, so no second
        // scan can start from this view until onShowReady turns it on again.
        this.radarTopView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 DeviceDiscoveryActivity.this.getDiscovery().doDiscovery();
				 
			}
		});
        this.radarBottomView = (ImageView) findViewById(R.id.device_discovery_radar_bottom);
        this.descriptionView = (TextView) findViewById(R.id.device_discovery_description);
        
        this.resultLayout = (LinearLayout) findViewById(R.id.device_discovery_layout_result);
        this.resultTitleView = (TextView) findViewById(R.id.device_discovery_result_title);
        this.resultListView = (RecyclerView) findViewById(R.id.device_discovery_result_listview);
        
        //init business.
        this.discovery=new DeviceDiscoveryImpl();
        // Attached only after all view fields are assigned, because the UI callbacks use them.
        this.discovery.onAttach(this);
        
        //present ready state.
        this.onShowReady();
    }

    @Override
    public void onMyDestroy() {
        this.discovery.onDetach();
        this.discovery = null;
    }

    @Override
    public void onShowReady() {
    	// Ready state: start label visible, button image on top, nothing below, and tapping
    	// enabled.
    	this.descriptionView.setText(R.string.zhc_cfg_dev_discovery_des1);
    	
    	this.radarStartView.setVisibility(View.VISIBLE);
    	this.radarTopView.setImageResource(R.drawable.diagnostic_button);
    	this.radarTopView.setClickable(true);
    	// Resource id 0 clears the image instead of loading one.
    	this.radarBottomView.setImageResource(0);//set a empty content.
    }//end onShowReady

    @Override
    public void onShowResult(UpnpDevices devices) {
    	this.descriptionView.setText(R.string.zhc_cfg_dev_discovery_des3);
    	
    	//first stop radar...
    	this.radarTopView.clearAnimation();
    	
    	
    	//hide top-radar text 
    	this.radarStartView.setVisibility(View.GONE);
        this.radarTopView.setImageResource(0);
    	this.radarTopView.setClickable(false);
    	
        //change image. first
        this.radarBottomView.setImageResource(R.drawable.devicedetection04);
    	
        //set result list.
        String title=Utils.resToString(R.string.zhc_cfg_dev_discovery_result_title1)+" "+devices.size()+" "+Utils.resToString(R.string.zhc_cfg_dev_discovery_result_title2);
        this.resultTitleView.setText(title);
        // A new adapter and layout manager replace any earlier ones each time results are shown.
        DeviceListAdapter lAdapter=new DeviceListAdapter(this, devices);
        this.resultListView.setLayoutManager(new LinearLayoutManager(this));
        this.resultListView.setAdapter(lAdapter);
        this.resultListView.setItemAnimator(new DefaultItemAnimator());
        
        //change margin of description view to bottom.
        ValueAnimator moveAnimator=ValueAnimator.ofInt(
        		((RelativeLayout.LayoutParams)this.descriptionView.getLayoutParams()).bottomMargin,
        		58);
        moveAnimator.setDuration(ANIM_DURATION);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int margin=(Integer) animation.getAnimatedValue();
				// Params are read, changed and set again on each frame so the layout pass picks up
				// the new margin.
				RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) getDescriptionView().getLayoutParams();
				layoutParams.bottomMargin=margin;
				getDescriptionView().setLayoutParams(layoutParams);
			}
		});
        moveAnimator.start();
        
        
        //change height of result list .
        ValueAnimator rAnimator=ValueAnimator.ofInt(0,  AppApplication.screenHeight/3);
        rAnimator.setDuration(ANIM_DURATION);
        rAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height=(Integer) animation.getAnimatedValue();
				// The cast requires the result layout to sit inside a LinearLayout; any other
				// parent type throws ClassCastException here.
				LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) getResultLayout().getLayoutParams();
				layoutParams.height=height;
				getResultLayout().setLayoutParams(layoutParams);
			}
		});
        rAnimator.start();
    }//end onShowResult

    @Override
    public void onShowWorking() {
    	// Working state: label hidden, scanning images shown, tapping disabled.
    	this.descriptionView.setText(R.string.zhc_cfg_dev_discovery_des2);
        
    	this.radarStartView.setVisibility(View.GONE);
        this.radarTopView.setImageResource(R.drawable.devicedetection03);
        this.radarTopView.setClickable(false);
        this.radarBottomView.setImageResource(R.drawable.devicedetection02);
    	
        //start rotate radarTopView ...
        this.radarTopView.startAnimation(AnimUtils.rotateAnimCenter(RADAR_ROTATE_DURATION));
    }//end onShowWorking
    
    /**
     * Private accessors that let the anonymous listeners reach this instance's fields.
     */
    private DeviceDiscovery getDiscovery(){
        return this.discovery;
    }
    
    private TextView getDescriptionView(){
    	return this.descriptionView;
    }
    
    private LinearLayout getResultLayout(){
    	return this.resultLayout;
    }
}//end class

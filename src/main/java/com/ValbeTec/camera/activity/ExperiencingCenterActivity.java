/*
 * Shows a three-page ViewPager tour of demo photos for camera, router and lock, with dot
 * indicators, arrow buttons and a caption. onPageSelected keeps pageIndex and selectedIndex in
 * step with the visible page and updates the dots, the caption and which arrows are enabled. The
 * enter button sets AppApplication.isExperience and opens the experience screen for selectedIndex;
 * onResume clears the flag when this screen comes back to the front. demoPhotoIds, productTitleIds
 * and the three dot views are indexed together, so they must stay the same length.
 */
package com.ValbeTec.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ValbeTec.smartlock.ExperienceLockActivity;
import com.ValbeTec.smartrouter.ExperienceRouterActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.ExpEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ExperiencingCenterActivity extends HomecareActivity implements ViewPager.OnPageChangeListener{

	public Toolbar toolbar;
	public TextView titleText;
	public ActionBar actionBar;
	public ViewPager viewPager;
	public ViewPagerAdapter pagerAdapter;
	public ImageView preImage;
	public ImageView nextImage;
	public Button enterButton;
	public TextView describeText;
	public List<View> pageViews;
	/**
	 * The dot currently focused; onPageSelected reads it to unfocus the old dot.
	 */
	public int pageIndex;
	/**
	 * Chooses the screen the enter button opens; it starts at 0, matching the first page.
	 */
	public int selectedIndex;
	public ArrayList<View> dotViews;

	/**
	 * This page order fixes what selectedIndex 0, 1 and 2 open in the enter button's switch.
	 */
	public static final int[] demoPhotoIds = { R.drawable.demo_photo1, R.drawable.demo_photo2, R.drawable.demo_photo3};
	public static final int[] productTitleIds = { R.string.experiencing_center_camera, R.string.experiencing_center_router, R.string.experiencing_center_lock};

	public ExperiencingCenterActivity() {
		super(R.string.null_tilte, ExperiencingCenterActivity.class, 5);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.experiencing_center_acvitity_layout);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		titleText = (TextView) getView(R.id.myTitle);
		titleText.setText(R.string.experiencing_center_tip);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		pageViews = new ArrayList<View>();
        dotViews = new ArrayList<View>();
        dotViews.add(findViewById(R.id.dot_1));
        dotViews.add(findViewById(R.id.dot_2));
        dotViews.add(findViewById(R.id.dot_3));
        // Focuses the dot for the first page, which is the one shown at start.
        dotViews.get(0).setBackgroundResource(R.drawable.dot_focused);
        LayoutInflater inflater = LayoutInflater.from(this);
        for(int i=0; i< demoPhotoIds.length; i++) {
        	View pageView = inflater.inflate(R.layout.viewpager_custom, null);
        	((ImageView) pageView.findViewById(R.id.img)).setImageResource(demoPhotoIds[i]);
            if(i == 2) {		//滑到第三张图片时向右微移
            	// 30 dp turned into pixels for the screen density and used as left padding on the
            	// third photo only.
            	int paddingLeft = Utils.dip2px(this, 30);
            	pageView.findViewById(R.id.img).setPadding(paddingLeft, 0, 0, 0);
            }
        	pageViews.add(pageView);
        }
        preImage = (ImageView) findViewById(R.id.pre);
        nextImage = (ImageView) findViewById(R.id.next);
        // Page 0 has no page before it, and onPageSelected is not called for it, so its left
        // arrow starts disabled here.
        preImage.setEnabled(false);
        enterButton = (Button) findViewById(R.id.enter);
        describeText = (TextView) findViewById(R.id.product_describe);
        // The caption starts on the camera entry to match page 0.
        describeText.setText(productTitleIds[0]);
        
        // These listeners read the viewPager field only when clicked, after onCreate has assigned
        // it below.
        preImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ViewPager clamps an out-of-range item, so a press at an end leaves the page
				// unchanged.
				viewPager.setCurrentItem(viewPager.getCurrentItem()-1,true);
			}
		});
        
        nextImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewLog.debug("tltest" , "next");
				viewPager.setCurrentItem(viewPager.getCurrentItem()+1,true);
			}
		});
        
        enterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Set before launching so the started screen runs in experience mode; onResume
			    // resets it when this screen is shown again.
			    AppApplication.isExperience = true;
				Intent intent ;
				switch (selectedIndex) {
				case 0:
					ExpEventReporter.setEVENT_ExpCamera();
					intent = new Intent(ExperiencingCenterActivity.this, ValbeTecCameraActivity.class);
					startActivity(intent);
					break;
				case 1:
					ExpEventReporter.setEVENT_ExpRouter();
					intent = new Intent(ExperiencingCenterActivity.this, ExperienceRouterActivity.class);
					startActivity(intent);
					break;
				case 2:
					ExpEventReporter.setEVENT_ExpLock();
					intent = new Intent(ExperiencingCenterActivity.this, ExperienceLockActivity.class);
					startActivity(intent);
					break;
				default:
				    // Reached only if selectedIndex is outside 0 to 2; nothing is launched, so the
				    // flag is undone.
				    AppApplication.isExperience = false;
					break;
				}
				
			}
		});
        
        //给ViewPager设置适配器
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        //设置ViewPager页面滚动监听器
        viewPager.setOnPageChangeListener(this);
        
        
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			// Returning true keeps the base handler from also handling the up press.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		NewLog.debug("tltest" , "onPageSelected:" + index);
		// Unfocus the previous dot before focusing the new one; pageIndex then records the new
		// page for the next change.
		dotViews.get(pageIndex).setBackgroundResource(R.drawable.dot_normal);
        dotViews.get(index).setBackgroundResource(R.drawable.dot_focused);
        pageIndex = index;
        // The left arrow is disabled on page 0 and the right arrow on page 2, so the arrows cannot
        // step past either end.
        switch (index) {
		case 0:
			selectedIndex = 0;
			describeText.setText(productTitleIds[index]);
			nextImage.setEnabled(true);
			preImage.setEnabled(false);
			break;
		case 1:
			selectedIndex = 1;
			describeText.setText(productTitleIds[index]);
			nextImage.setEnabled(true);
			preImage.setEnabled(true);
			break;
		case 2:
			selectedIndex = 2;
			describeText.setText(productTitleIds[index]);
			nextImage.setEnabled(false);
			preImage.setEnabled(true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Serves the prebuilt page views. instantiateItem attaches the stored view and returns it as
	 * the key, so isViewFromObject is a plain identity check and destroyItem detaches that same
	 * view for later reuse.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		public final List<View> pageViews;
		
		public ViewPagerAdapter(List<View> views) {
			this.pageViews = views;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}
		
		@Override
		public int getCount() {
			// Returns 0 for a null or empty list.
			return (pageViews != null && !pageViews.isEmpty()) ? pageViews.size() : 0;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page be recreated when notifyDataSetChanged is called.
			return POSITION_NONE;
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Ends experience mode whenever this screen returns, including after a launched experience
	    // screen closes.
	    AppApplication.isExperience = false;
	}
}

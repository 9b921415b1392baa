/*
 * Hosts three pages for one mesh sub-router (router, topology and toolbox) in a ViewPager with
 * swiping disabled, so pages change only through setCurrentItem calls from the tab methods.
 * onCreate reuses fragments the FragmentManager restored under the pager's tags or creates new
 * ones. It then reads a "device" JSON extra into a MeshDevice and hands that to all three
 * fragments. Each tab method restyles the status bar, toolbar and title for its page and marks its
 * tab icon selected. switchTab sends page selection and onResume through these same methods,
 * keeping the styling in step with the current page.
 */
package com.talletia.smartrouter.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.talletia.smartrouter.entity.MeshDevice;
import com.talletia.smartrouter.fragment.SubRouterFragment;
import com.talletia.smartrouter.fragment.SubRouterTopFragment;
import com.talletia.smartrouter.fragment.SubToolboxFragment;
import com.welvitor.homecare.R;
import com.welvitor.homecare.SystemBarTintManager.SystemBarTintManager;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.view.CustomViewPager;

import java.util.ArrayList;

import lib.zte.homecare.utils.CommandConstants;

public class SubRouteFrameActivity extends HomecareActivity {

    public Toolbar toolbar;

    /**
     * Page indices. They also fix the order in which fragments are added to the list and the
     * position part of each pager fragment tag.
     */
    public final static int TAB_ROUTER = 0;
    public final static int TAB_TOPGRAPH = 1;
    public final static int TAB_TOOLBOX = 2;

    public SubRouteFrameActivity() {
        super(R.string.null_tilte, SubRouteFrameActivity.class, 2);
    }

    public SubRouterFragment routerFragment; //主界面Fragment
    public SubRouterTopFragment topographFragment; //拓扑界面Fragment
    public SubToolboxFragment toolboxFragment; //工具箱界面Fragment

    public CustomViewPager viewPager; // ViewPager，用来切换Fragment
    public RelativeLayout routerTabLayout; //路由title
    public RelativeLayout topographTabLayout; //拓扑title
    public RelativeLayout toolboxTabLayout; //工具箱title
    public ImageView routerTabIcon; //路由Tab图标
    public ImageView topographTabIcon; //拓扑Tab图标
    public ImageView toolboxTabIcon; //工具箱Tab图标
    public TextView routerTabText; //路由Tab文字
    public TextView topographTabText; //拓扑Tab文字
    public TextView toolboxTabText; //工具箱Tab文字
    /**
     * Indexed by the TAB_ constants. The pager adapter reads its count and items straight from
     * this list.
     */
    public final ArrayList<Fragment> fragments = new ArrayList<Fragment>(3);
    public long  lastClickTime;
    public MeshDevice meshDevice;
    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subrouter_frame);
        toolbar = (Toolbar) getView(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (CustomViewPager) getView(R.id.sub_viewPager);
        titleView= (TextView) getView(R.id.myTitle);

        // 初始化各种布局和键
        routerTabIcon = (ImageView) getView(R.id.tab_router);
        topographTabIcon = (ImageView) getView(R.id.topological_graph);
        toolboxTabIcon = (ImageView) getView(R.id.tool_box);
        routerTabText = (TextView) getView(R.id.tab_router_text);
        topographTabText = (TextView) getView(R.id.topological_graph_text);
        toolboxTabText = (TextView) getView(R.id.tool_box_text);

        // After a configuration change the FragmentManager restores the pager's fragments itself.
        // Looking them up by tag reuses those instances instead of building extra copies that
        // would never be shown.
        routerFragment = (SubRouterFragment) findPagerFragment(TAB_ROUTER);
        if (routerFragment == null)
            routerFragment = SubRouterFragment.newInstance();
        topographFragment = (SubRouterTopFragment) findPagerFragment(TAB_TOPGRAPH);
        if (topographFragment == null)
            topographFragment = SubRouterTopFragment.newInstance();
        toolboxFragment = (SubToolboxFragment) findPagerFragment(TAB_TOOLBOX);
        if (toolboxFragment == null)
            toolboxFragment = SubToolboxFragment.newInstance();
        // add(index, …) works only because the indices arrive in order 0, 1, 2 on an empty list.
        fragments.add(TAB_ROUTER, routerFragment);
        fragments.add(TAB_TOPGRAPH, topographFragment);
        fragments.add(TAB_TOOLBOX, toolboxFragment);

        // With swiping off, pages change only through setCurrentItem. An offscreen limit of 3
        // keeps all three fragments alive while switching.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // Any page change, including programmatic setCurrentItem calls, restyles the toolbar
        // through switchTab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switchTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        try
        {

            Bundle bundle = getIntent().getExtras();
            {
                if(bundle!=null){
                    //传递json后的数据
                    String json = bundle.getString("device");
                    // The JSON is stored in CommandConstants with itself as the key, then read
                    // back from that map. A null lookup leaves meshDevice unset.
                    CommandConstants.putkey(json,json);
                    json= CommandConstants.getMap().get(json);
                    if (json != null)
                        meshDevice = new Gson().fromJson(json, MeshDevice.class);
                    // All three fragments receive the same MeshDevice instance. Any exception in
                    // this block, including from parsing, is only printed when LogSwitch.isLogOn
                    // is set.
                    routerFragment.setMeshDevice(meshDevice);
                    topographFragment.setMeshDevice(meshDevice);
                    toolboxFragment.setMeshDevice(meshDevice);
                    titleView.setText(meshDevice.getName());
                }
            }

        }
        catch (Exception e)
        {
            if(LogSwitch.isLogOn)
                e.printStackTrace();
        }

        onCreateTintManager();
    }

    @Override
    public void onCreateTintManager()
    {
        // Translucent status is turned on only on API 19 (KitKat) and later. The tint manager then
        // colours the area behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setTranslucentStatus(true);
        }
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        // When the theme field equals 5, the status bar becomes white with dark icons where Utils
        // allows changing the text colour. Otherwise it is tinted with the primary text colour.
        // Every other theme gets the blue tint.
        if (theme == 5)
        {
            if (Utils.isCanModifyStatusbarTextcolor())
            {
                StatusBarCompat.setStatusBarColor(this, Utils.resToColor(com.cylaro.base.R.color.zbase_colorWhitePrimary), true);
            }
            else
            {
                setmTintColor(R.color.zhc_colorTextPrimary);
            }
        }
        else
        {
            setmTintColor(R.color.tint_color_blue);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {                    //KeyEvent.KEYCODE_BACK 告诉我们这个是返回键
            // The back key is consumed for both down and up events, but the activity finishes only
            // on the down event.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {    //表示按下了返回键
                finish();
            }
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike the back key, the toolbar's up button also sets RESULT_CANCELED with no
                // data.
                setResult(Activity.RESULT_CANCELED, null);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reapplies the current page's toolbar and status-bar styling whenever the activity comes
        // back to the foreground.
        switchTab(viewPager.getCurrentItem());
    }


    private Fragment findPagerFragment(int position) {
        // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>". For
        // example, position 1 of a pager with id 42 is found under "android:switcher:42:1".
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }

    /**
     * Only the icons are toggled. The tab text views keep their state.
     */
    private void setTabSelection(boolean routerSelected, boolean topographSelected, boolean toolboxSelected) {
        routerTabIcon.setSelected(routerSelected);
        topographTabIcon.setSelected(topographSelected);
        toolboxTabIcon.setSelected(toolboxSelected);

    }

    public void setTitle(String value)
    {
        titleView.setText(value);
    }
    /**
     * 路由Tab的点击事件
     *
     * @param view
     */
    public void RouterClick(View view) {
        // RouterClick() does not move the pager, so the page is set here. The router page is
        // resumed and the topology page paused.
        RouterClick();
        viewPager.setCurrentItem(TAB_ROUTER, false);
        routerFragment.changePause(false);
        topographFragment.changePause(true);
    }

    /**
     * 拓扑Tab的点击事件
     *
     * @param view
     */
    public void TopgraphClick(View view) {
       // The no-argument method already moves the pager to the topology page. Pause states are
       // then swapped the opposite way from RouterClick(View).
       TopgraphClick();
       routerFragment.changePause(true);
       topographFragment.changePause(false);
    }

    /**
     * 工具箱Tab的点击事件
     *
     * @param view
     */
    public void toolboxClick(View view) {
      // Leaves both fragments' pause states as they were.
      toolboxClick();
    }

    public int getPage()
    {
        return  viewPager.getCurrentItem();
    }

    /**
     * Indices outside 0..2 are ignored.
     */
    private void switchTab(int index) {
        switch (index) {
            case TAB_ROUTER:
                RouterClick();
                break;
            case TAB_TOPGRAPH:
                TopgraphClick();
                break;
            case TAB_TOOLBOX:
                toolboxClick();
                break;
            default:
                break;
        }
    }
    public void toolboxClick() {
        // The toolbox page uses the light style: a status bar with dark icons, a dark back arrow,
        // a coloured toolbar background and a black title. This is the reverse of the other two
        // pages.
        setmTintColor(R.color.router_toolbox_title_color);
        try
        {
            // Failures of setLightStatusBar are caught and only printed, so the rest of the
            // restyling still runs.
            StatusBarCompat.setLightStatusBar(getWindow(),true);
        }
        catch (Exception e)
        {
            if(LogSwitch.isLogOn)
                e.printStackTrace();
        }
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.nav_back);
        super.setTheme(R.style.whiteToolbar);
        toolbar.setBackgroundResource(R.color.router_toolbox_title_color);
        titleView.setText(R.string.router_toolbox_title);
        titleView.setTextColor(Color.BLACK);
        setTabSelection(false, false, true);
        viewPager.setCurrentItem(TAB_TOOLBOX, false);
    }
    public void RouterClick()
    {
        setmTintColor(R.color.tint_color_blue);
        try
        {
            StatusBarCompat.setLightStatusBar(getWindow(),false);
        }
        catch (Exception e)
        {
            if(LogSwitch.isLogOn)
                e.printStackTrace();
        }
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_white);
        super.setTheme(R.style.blueToolbar);
        toolbar.setBackgroundResource(R.color.transparent);
        // Falls back to the generic router label when no device was passed in.
        titleView.setText( (meshDevice == null) ? getString(R.string.router_tab_router_text) : meshDevice.getName());
        titleView.setTextColor(Color.WHITE);

        setTabSelection(true, false, false);
    }
    public void TopgraphClick() {
        setmTintColor(R.color.tint_color_blue);
        try
        {
            StatusBarCompat.setLightStatusBar(getWindow(),false);
        }
        catch (Exception e)
        {
            if(LogSwitch.isLogOn)
                e.printStackTrace();
        }
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_white);
        super.setTheme(R.style.blueToolbar);
        toolbar.setBackgroundResource(R.color.transparent);
        titleView.setText(R.string.sub_router_topbtn);
        titleView.setTextColor(Color.WHITE);
        setTabSelection(false, true, false);
        // Unlike RouterClick(), this moves the pager itself. When called from onPageSelected, the
        // pager is already on this page.
        viewPager.setCurrentItem(TAB_TOPGRAPH, false);

    }

    /**
     * getItem hands back the fragments already built in onCreate rather than creating new ones.
     * The count follows the list size, which is 3 after onCreate.
     */
    public final FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    };

}

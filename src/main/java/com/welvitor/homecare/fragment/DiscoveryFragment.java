/*
 * Shows a discovery tab made of an ad banner built from AppApplication.advInfoList and a list of
 * entries held in AppApplication.discoveryInfos. refreshData rebuilds both from that shared state,
 * reloading the entry list from the "discoveryItems" preference store that onSuccess writes after
 * the "/api/v1/marketall" response. A second preference file, "discoveryItemsRead", stores a count
 * under "ItemNums" and URLs under "item_0", "item_1" and so on; list rows show a "new" marker
 * until their URL appears there. The fragment listens on EventBus between onCreate and onDestroy,
 * and refreshData needs the views bound in onCreateView.
 */
package com.welvitor.homecare.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltelin.LogSwitch;
import com.google.gson.reflect.TypeToken;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.PrizeDrawActivity;
import com.welvitor.homecare.utils.AdvViewUtils;
import com.welvitor.homecare.utils.EventReporter.DiscoveryEventReporter;
import com.welvitor.homecare.utils.EventReporter.MyEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.OpSharedPreferenceByListOBJ;
import com.welvitor.homecare.utils.eventbus.AppDiscoveryAdvMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceList;
import com.welvitor.homecare.view.AdvLayout;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.zte.homecare.entity.DiscoveryEntity;
import lib.zte.homecare.utils.Utils;
import lib.zte.homecare.volley.ResponseListener;

/**
 * Implements ResponseListener so that AdvViewUtils.requestAdvInfo, started by the retry button,
 * reports back through onSuccess or onError.
 */
public class DiscoveryFragment extends Fragment implements ResponseListener {

    public Banner banner;
    /**
     * Rebuilt by refreshData in the same order as AppApplication.advInfoList, so banner position i
     * corresponds to advInfoList entry i.
     */
    public String[] advUrls;
    public AdvLayout advLayout;
    public RecyclerView recyclerView;
    public DiscoveryAdapter adapter;
    public LinearLayout loadingLayout;
    public TextView loadingRefresh;
    public ImageView loadingImg;
    public TextView loadingText;
    public View divideArea;
    /**
     * Last value passed to setUserVisibleHint; onResume checks it before opening a pending
     * insurance page.
     */
    public boolean userVisible;

    /**
     * Static accessors that the retry click listener in onCreateView uses to reach the loading
     * views.
     */
    public static TextView getLoadingRefresh(DiscoveryFragment discoveryFragment) {
        return discoveryFragment.loadingRefresh;
    }

    public static TextView getLoadingText(DiscoveryFragment discoveryFragment) {
        return discoveryFragment.loadingText;
    }

    public static ImageView getLoadingImg(DiscoveryFragment discoveryFragment) {
        return discoveryFragment.loadingImg;
    }

    /**
     * Configures the banner from advUrls. With zero or one URL it uses style 0 and does not
     * auto-play; with two or more it uses style 1 and auto-plays every 2000 ms. For example, three
     * URLs give style 1 with auto-play. refreshData calls it only when advUrls is non-empty.
     */
    private void initBanner(){
        if(advUrls.length  <= 1){
            banner.setBannerStyle(0);
        }else {
            banner.setBannerStyle(1);
        }

        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        if(advUrls.length > 1){
            //设置是否自动轮播
            banner.isAutoPlay(true);
        }else {
            banner.isAutoPlay(false);
        }
        //设置轮播时间
        banner.setDelayTime(2000);
        // A fixed-size list view backed by advUrls, handed to the banner as its image set.
        List<String> images = Arrays.asList(advUrls);
        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Shows the default banner drawable until Glide finishes loading the image at this
                // path.
                Glide.with(context).load(path).placeholder(R.drawable.app3_banner_default).into(imageView);
            }

            @Override
            public ImageView createImageView(Context context) {
                return null;
            }
        });
        //设置图片集合
        banner.setImages(images);

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Reads advInfoList at click time by banner position, so it relies on the list
                // still matching the advUrls built in refreshData.
                DiscoveryEventReporter.setDiscoveryEvent("DiscoveryActivity", AppApplication.advInfoList.get(position).clickUrlTitle);
                Intent intent = new Intent(getActivity(), FAQActivity.class);
                intent.putExtra("url", AppApplication.advInfoList.get(position).clickUrl);
                intent.putExtra("title", AppApplication.advInfoList.get(position).clickUrlTitle);
                startActivity(intent);
            }
        });
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    public DiscoveryFragment() {
    }

    /**
     * Puts the loading area into its failed state. Any running frame animation is stopped before
     * the image is swapped, so the spinner does not keep running behind the failure icon.
     * refreshData's empty branch repeats these same steps.
     */
    public void showLoadFailed(){
        loadingLayout.setVisibility(View.VISIBLE);
        loadingRefresh.setVisibility(View.VISIBLE);
        Drawable drawable = loadingImg.getDrawable();
        if(drawable != null && (drawable instanceof AnimationDrawable)){
            if(((AnimationDrawable) drawable).isRunning()){
                ((AnimationDrawable) drawable).stop();
            }
        }
        loadingText.setText(R.string.zhc_shopping_webview_error);
        loadingImg.setImageResource(R.drawable.load_failed);
    }

    public void reloadData(){
        refreshData();
    }

    /**
     * Reads the URLs already marked as read. It uses the "ItemNums" count and keys "item_0" up to
     * "item_(n-1)". A missing key yields an empty string, and a count of 0 yields an empty list.
     */
    public List<String> getSharedPreData(){
        List<String> urls = new ArrayList<>();
        String hasShown = "";
        SharedPreferences pref = getActivity().getSharedPreferences("discoveryItemsRead",Context.MODE_PRIVATE);
        int nums = pref.getInt("ItemNums", 0);

        for(int i = 0; i < nums; i++){
            hasShown = pref.getString("item_"+i, "");
            urls.add(hasShown);
        }
        return urls;
    }

    /**
     * Seeds the read list once with four fixed entries so those items start without the "new"
     * marker. If any read entries already exist, it returns without writing.
     */
    public void intSharedPreData(){
        if(!getSharedPreData().isEmpty()){
            return;
        }
        List<String> urls = new ArrayList<>();
        urls.add(AppApplication.requestUrl.optString("MzA4MjE4OTkwMQ==&hid=4"));
        urls.add(AppApplication.requestUrl.optString("open.51bzg.com/mall"));
        urls.add("homecare://local.valbetec");
        urls.add(AppApplication.requestUrl.optString("MzA4MjE4OTkwMQ==&hid=3"));

        SharedPreferences pref = getActivity().getSharedPreferences("discoveryItemsRead",Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        // The count is written together with the keys item_0 to item_3 in the same editor, so
        // getSharedPreData sees a consistent set.
        ed.putInt("ItemNums", urls.size());
        for(int i=0;i<urls.size();i++){
            String hasRead = urls.get(i);
            ed.putString("item_"+i, hasRead);
        }
        // commit writes synchronously, so the seeded list is on disk before onCreate continues.
        ed.commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Registration is paired with the unregister in onDestroy; onEvent is only delivered while
        // registered.
        EventBus.getDefault().register(this);
        intSharedPreData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        banner = (Banner)view.findViewById(R.id.banner);
        advLayout = (AdvLayout) view.findViewById(R.id.advLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.item_recyclerview);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        loadingRefresh = (TextView) view.findViewById(R.id.loading_refresh);
        loadingImg = (ImageView) view.findViewById(R.id.loading_img);
        loadingText = (TextView) view.findViewById(R.id.loading_tv);
        divideArea = view.findViewById(R.id.divide_area);

        // The adapter must be attached before refreshData runs, because refreshData calls
        // adapter.notifyDataSetChanged and toggles the views bound above.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DiscoveryAdapter();
        recyclerView.setAdapter(adapter);
        refreshData();
        // The retry button switches the area back to the loading text and animated image, then
        // re-requests ad info. The result comes back through onSuccess or onError.
        loadingRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoadingRefresh(DiscoveryFragment.this).setVisibility(View.INVISIBLE);
                getLoadingText(DiscoveryFragment.this).setText(R.string.loading_and_wait);
                getLoadingImg(DiscoveryFragment.this).setImageResource(R.drawable.device_loading);
                Drawable drawable = getLoadingImg(DiscoveryFragment.this).getDrawable();
                if (drawable != null && (drawable instanceof AnimationDrawable)) {
                    ((AnimationDrawable) drawable).start();
                }
                AdvViewUtils.requestAdvInfo(AppApplication.getAppContext(), DiscoveryFragment.this);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onError(String tag, int statusCode) {
        showLoadFailed();
    }

    /**
     * Called by EventBus when an AppDiscoveryAdvMessage is posted; it redraws the banner and list
     * from the current shared state.
     */
    public void onEvent(AppDiscoveryAdvMessage appAdvMessage){
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible && !TextUtils.isEmpty(AppApplication.UserName)) {
            // A pending "param" bundle on the activity intent carries the "insuranceurl" and
            // "discoveryTitle" keys that the not-logged-in branch of the insurance row builds.
            // Once a user name exists and the tab is visible, the page is opened here.
            if (getActivity().getIntent().hasExtra("param")) {
                MyEventReporter.setEVENT_MyInsurancePlan();
                Bundle param = getActivity().getIntent().getBundleExtra("param");
                Intent mIntent = new Intent(getActivity(), PrizeDrawActivity.class);
                // Appends the user id to the stored prefix, for example
                // "…?uuid=HOMECARE_INTELIGENT-" followed by the uid, matching the URL the
                // logged-in branch builds directly.
                mIntent.putExtra("url", param.getString("insuranceurl") + AppApplication.signinfo.getUser().getUid());
                mIntent.putExtra("title",param.getString("discoveryTitle"));
                mIntent.putExtra("needLogin",true);
                startActivity(mIntent);
                // Removing the extra stops the same page from opening again on the next resume.
                getActivity().getIntent().removeExtra("param");
            }
        }
        // The banner and list are redrawn on every resume, which also refreshes the "new" markers
        // after an item was clicked.
        refreshData();
    }

    @Override
    public void onSuccess(String tag, Object response) {
        try{
            if ("/api/v1/marketall".equals(tag)) {
                OpSharedPreferenceByListOBJ opSharedPreferenceByListOBJ = new OpSharedPreferenceByListOBJ(AppApplication.getAppContext(), "discoveryItems");
                opSharedPreferenceByListOBJ.setDataList("values", AppApplication.discoveryInfos);
                if(AppApplication.discoveryInfos != null && !AppApplication.discoveryInfos.isEmpty()){
                    reloadData();
                }else {
                    showLoadFailed();
                }
                if (AppApplication.discoveryInfosAd != null && !AppApplication.discoveryInfosAd.isEmpty()) {
                    EventBus.getDefault().post(new RefreshDeviceList());
                }
            }
        }catch(Exception ex){
            if(LogSwitch.isLogOn)
                ex.printStackTrace();
            ExceptionHandler.handleError(AppApplication.getInstance(),ex);
        }
    }

    /**
     * Rebuilds advUrls from advInfoList. It shows the banner and hides the divider when there is
     * at least one ad, and does the reverse when there are none. It then reloads the entry list
     * from preferences into the global list that the adapter reads.
     */
    public void refreshData() {
        advUrls = new String[AppApplication.advInfoList.size()];
        for (int i = 0; i < AppApplication.advInfoList.size(); i++) {
            advUrls[i] = AppApplication.advInfoList.get(i).advUrlAndroid;
        }
        if(advUrls.length > 0){
            advLayout.setVisibility(View.VISIBLE);
            divideArea.setVisibility(View.GONE);
            initBanner();
        }else {
            advLayout.setVisibility(View.GONE);
            divideArea.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        OpSharedPreferenceByListOBJ opSharedPreferenceByListOBJ = new OpSharedPreferenceByListOBJ(AppApplication.getAppContext(), "discoveryItems");
        Type type = new TypeToken<List<DiscoveryEntity>>() {
        }.getType();
        // Both a null and an empty result fall through to the failed branch below.
        List<DiscoveryEntity> discoveryInfos = opSharedPreferenceByListOBJ.getDataList("values", type);
        // Replaces the shared list that getItemCount and onBindViewHolder read by index.
        AppApplication.discoveryInfos = discoveryInfos;
        if(AppApplication.discoveryInfos != null && AppApplication.discoveryInfos.size() > 0){
            // Hides the loading area only when at least one entry was loaded.
            loadingLayout.setVisibility(View.GONE);
        }else {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingRefresh.setVisibility(View.VISIBLE);
            Drawable drawable = loadingImg.getDrawable();
            if(drawable != null && (drawable instanceof AnimationDrawable)){
                if(((AnimationDrawable) drawable).isRunning()){
                    ((AnimationDrawable) drawable).stop();
                }
            }
            loadingText.setText(R.string.zhc_shopping_webview_error);
            loadingImg.setImageResource(R.drawable.load_failed);
        }
    }

    /**
     * Marks a URL as read. It scans the stored entries linearly and appends only if the URL is
     * absent, so duplicates are never stored. Example: with ItemNums 4 and a new URL, it writes
     * item_4 and sets ItemNums to 5.
     */
    public void saveSharedData(String parm1){
        boolean exist = false;
        String hasClick = "";
        int i =0;
        SharedPreferences pref = getActivity().getSharedPreferences("discoveryItemsRead",Context.MODE_PRIVATE);
        int ItemNums = pref.getInt("ItemNums", 0);

        for(i=0; i < ItemNums; i++){
            hasClick = pref.getString("item_"+i, "");
            if(hasClick.equals(parm1)){
                exist = true;
                break;
            }
        }

        if(!exist){
            SharedPreferences.Editor ed = pref.edit();
            ed.putInt("ItemNums", ItemNums + 1);
            ed.putString("item_" + ItemNums, parm1);
            ed.commit();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stores the hint that onResume uses to decide whether to launch the pending insurance
        // page.
        this.userVisible = isVisibleToUser;
    }

    /**
     * Binds rows straight from AppApplication.discoveryInfos, so that list must be non-null
     * whenever the RecyclerView asks for a count or binds a row.
     */
    public class DiscoveryAdapter extends RecyclerView.Adapter<DiscoveryAdapter.ItemViewHolder> {

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView newItemView;
            public final ImageView iconView;

            public ItemViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.content);
                newItemView = (TextView) view.findViewById(R.id.newItem);
                iconView = (ImageView) view.findViewById(R.id.icon);
            }
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            final String iconUrl = AppApplication.discoveryInfos.get(position).getAndroid_image();
            final String title = AppApplication.discoveryInfos.get(position).getTitle();
            final String clickUrl=AppApplication.discoveryInfos.get(position).getAndroid_url();
            final int urlType = AppApplication.discoveryInfos.get(position).getUrlType();
            boolean hasClick = false;
            // Reads the read-list preferences on every bind. The "new" marker is shown unless this
            // row's click URL equals a stored entry.
            List<String> urlsHasClick = getSharedPreData();
            String tempUrl = "";
            for(int i=0; i<urlsHasClick.size(); i++){
                tempUrl = urlsHasClick.get(i);
                if(tempUrl.equals(clickUrl)){
                    hasClick = true;
                    break;
                }
            }
            if(hasClick){
                holder.newItemView.setVisibility(View.GONE);
            }else {
                holder.newItemView.setVisibility(View.VISIBLE);
            }
            holder.titleView.setText(title);
            Glide.with(getActivity())
                    .load(iconUrl)
                    .into(holder.iconView);
            // Every click reports the title, dispatches on urlType, and then records clickUrl as
            // read, even when urlType matches no case. The marker only disappears once the row is
            // bound again.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscoveryEventReporter.setDiscoveryEvent("DiscoveryLottery", title);
                    switch (urlType) {
                        // lottery page without login
                        case 0: {
                                Intent intent = new Intent(getActivity(),PrizeDrawActivity.class);
                                // Types 0 and 2 open the same page and differ only in the
                                // needLogin extra.
                                intent.putExtra("needLogin",false);
                                intent.putExtra("url", clickUrl);
                                intent.putExtra("title",title);
                                startActivity(intent);
                            }
                            break;
                        // insurance product, requires a logged-in user
                        case 1: {
                            // When no user is logged in, the URL prefix without a uid and the
                            // title go to LoginController. onResume reads them back from the
                            // intent "param" bundle once the user name is set.
                            if (TextUtils.isEmpty(AppApplication.UserName)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("insuranceurl", AppApplication.getServerInfo().getInsuranceurl() + "?uuid=HOMECARE_INTELIGENT-");
                                bundle.putString("discoveryTitle", title);
                                LoginController.autoController(getActivity(), bundle, false);
                            } else {
                                MyEventReporter.setEVENT_MyInsurancePlan();
                                Intent mIntent = new Intent(getActivity(), PrizeDrawActivity.class);
                                mIntent.putExtra("url", AppApplication.getServerInfo().getInsuranceurl() + "?uuid=HOMECARE_INTELIGENT-" + AppApplication.signinfo.getUser().getUid());
                                mIntent.putExtra("needLogin",true);
                                mIntent.putExtra("title",title);
                                startActivity(mIntent);
                            }
                        }
                        break;
                        // lottery page with login
                        case 2: {
                            Intent intent = new Intent(getActivity(),PrizeDrawActivity.class);
                            intent.putExtra("needLogin",true);
                            intent.putExtra("url", clickUrl);
                            intent.putExtra("title",title);
                            startActivity(intent);
                        }
                            break;
                        // open in external browser
                        case 3: {
                            // Opens the URL with ACTION_VIEW through Utils.startActivity.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                            Utils.startActivity(getActivity(), intent);
                        }
                        break;
                    }
                    saveSharedData(clickUrl);
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent for layout parameters but does not attach, as RecyclerView
            // adds the view itself.
            return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_discovery, parent, false));
        }

        @Override
        public int getItemCount() {
            return AppApplication.discoveryInfos.size();
        }
    }

}

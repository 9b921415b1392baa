/*
 * Shows the mesh topology around one sub router as a tree and keeps it refreshed while the
 * fragment is visible. onResume starts a poll: listMeshChildRunnable asks the mesh manager for the
 * child list, meshChildListener copies the result and messages UiHandler, and UiHandler swaps the
 * loading view for the tree, rebuilds it with buildTreeData and schedules the next poll.
 * buildTreeData nests parent router, sub router and child devices as JSON, turns that into a
 * Device with Gson and hands it to the presenter. The paused flag, needLoad and the single handler
 * link these steps, and onPause clears everything queued on that handler.
 */
package com.talletia.smartrouter.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talletia.netshare.base.DensityUtils;
import com.talletia.netshare.model.Device;
import com.talletia.netshare.model.NodeModel;
import com.talletia.netshare.model.TreeModel;
import com.talletia.netshare.ui.EditMapContract;
import com.talletia.netshare.ui.EditMapPresenter;
import com.talletia.netshare.view.ScaleFrameLayout;
import com.talletia.netshare.view.TreeView;
import com.talletia.netshare.view.TreeViewItemClick;
import com.talletia.netshare.view.TreeViewItemLongClick;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.business.CPEMeshManger;
import com.talletia.smartrouter.entity.MeshDevice;
import com.talletia.smartrouter.imagebrowse.utils.WindowUtil;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view of the edit-map contract, so the presenter drives the TreeView through the
 * overridden methods near the end.
 */
public class SubRouterTopFragment extends Fragment implements ResponseListener,EditMapContract.View {
    public PullToRefreshScrollView scrollView;
    public View rootView;
    public EditMapContract.Presenter presenter;
    public TreeView treeView;
    public ScaleFrameLayout scaleLayout;
    public ImageView loadingImg;
    public AnimationDrawable loadingAnimation;
    public Handler handler;
    /**
     * Root node last parsed by buildTreeData; replaced on every result that reaches UiHandler.
     */
    public Device device;
    /**
     * Must be set through setMeshDevice before polling runs, because listMeshChildRunnable reads
     * its MAC and buildTreeData reads its parent and own fields.
     */
    public MeshDevice meshDevice;
    public CPEMeshManger meshManager;
    public String tag = SubRouterTopFragment.class.getSimpleName();
    /**
     * Gates listMeshChildRunnable so that at most one child-list request is started per poll. It
     * is set back to true when a result arrives in UiHandler, or stays true when the request
     * could not be sent, and the runnable then reposts itself.
     */
    public boolean needLoad = true;
    /**
     * Starts true so nothing is polled until onResume clears it; postRefresh returns early while
     * it is true.
     */
    public Boolean paused = true;
    public String routerImagePath;
    /**
     * Replaced by a fresh copy each time meshChildListener fires; an empty list makes postRefresh
     * retry after 2000 ms instead of 5000 ms.
     */
    public List<Map<String, Object>> meshDataList = new ArrayList<>();

    public static SubRouterTopFragment newInstance() {
        return new SubRouterTopFragment();
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here on the main thread, so its messages and posted runnables run on the main
        // looper.
        handler = new UiHandler();
        meshManager = CPEBusinessAdapterAdapter.getMeshManage();
        EventBus.getDefault().register(this);
    
        routerImagePath = AppApplication.fileIO.getRouterImagePath();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_top_subrouter , container, false);
        rootView.setFitsSystemWindows(true);
        scrollView = (PullToRefreshScrollView)rootView.findViewById(R.id.pull_refresh_scrollview);
        treeView = (TreeView)rootView.findViewById(R.id.edit_map_tree_view);
        scaleLayout = (ScaleFrameLayout)rootView.findViewById(R.id.scale_layout);
        loadingImg = (ImageView)rootView.findViewById(R.id.loading_img);

        // initView must run first because it assigns loadingAnimation, which is started just
        // below.
        initView();
        initTreeView();

        //设置loading图片动画
        loadingAnimation.start();

        return rootView;
    }

    private void initView(){
        // Assumes the layout gives loading_img an animation-list drawable; any other drawable type
        // makes this cast throw.
        loadingAnimation = (AnimationDrawable) loadingImg.getDrawable();

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Only calls isOnline on the current device and then ends the pull gesture at
                // once; the tree itself is refreshed by the poll, not by this gesture.
                try{
                    CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
                    if (device != null) {
                        device.isOnline();
                    }
                    scrollView.onRefreshComplete();
                }catch (Exception e){
                    if(LogSwitch.isLogOn)
                        e.printStackTrace();
                    // Completes the refresh in the error path too, so a failure never leaves the
                    // pull-to-refresh spinner showing.
                    scrollView.onRefreshComplete();
                }

            }
        });
    }

    /**
     * Runs on every poll result, so the whole tree is rebuilt from meshDataList each time rather
     * than updated node by node.
     */
    private void buildTreeData() {
        //初始化 presenter
        presenter = new EditMapPresenter(this);
        presenter.start();

        try {
            JSONObject master = new JSONObject();
            master.put("isMaster", true);
            master.put("IsDev", 1);

            //设置主路由真实名称 子路由第一行
            master.put("firstName", meshDevice.getParentType());
            master.put("deviceType", meshDevice.getParentType());
            master.put("secondName", meshDevice.getParentMac());
            master.put("threeName", meshDevice.getParentIP());

            master.put("IP", meshDevice.getParentIP());
            master.put("isFirst", true);
            master.put("canClick", false);
            master.put("isBigPic", true);
            master.put("routerImgPath", routerImagePath);

            // Nesting is master -> one sub-router node -> one node per child device; with two
            // entries in meshDataList the tree has four nodes in three levels.
            JSONArray topArray = new JSONArray();
            JSONObject firstLevel1 = new JSONObject();
            firstLevel1.put("IP", meshDevice.getIp());
            firstLevel1.put("firstName", meshDevice.getName());
            firstLevel1.put("deviceType", meshDevice.getName());
            firstLevel1.put("Mac", "");
            firstLevel1.put("IsDev", 1);
            firstLevel1.put("isFirst", false);
            firstLevel1.put("canClick", false);
            firstLevel1.put("isBigPic", true);
            firstLevel1.put("Band", meshDevice.getBand());
            firstLevel1.put("logo", 0);
            // The sub router's band is shown as text through getAccessTypeName, for example band 2
            // becomes the 5 GHz access-type string.
            firstLevel1.put("secondName", getAccessTypeName(meshDevice.getBand()));
            firstLevel1.put("threeName", meshDevice.getIp());
            firstLevel1.put("routerImgPath", routerImagePath);

            JSONArray subArray = new JSONArray();
            for(int i=0; i<meshDataList.size(); i++){
                JSONObject temp = new JSONObject();

                // Each map must hold Integer values under ifType and accessDeviceLogo; a missing
                // key unboxes null and throws, which is not a JSONException, so the exception
                // escapes this method and is caught in UiHandler.
                int ifType = (Integer)meshDataList.get(i).get("ifType");
                temp.put("firstName", meshDataList.get(i).get("accessDeviceName"));
                temp.put("secondName", meshDataList.get(i).get("detailMacAddrValue"));
                temp.put("threeName", meshDataList.get(i).get("accessDeviceIP"));
                // ifType doubles as the band argument, so an unmatched logo still gets a PC,
                // default or unknown icon from the interface type.
                temp.put("logo", getLogoDrawableRes((Integer)meshDataList.get(i).get("accessDeviceLogo"), ifType));
                temp.put("IsDev", "0");
                temp.put("isFirst", false);
                temp.put("canClick", false);
                temp.put("isBigPic", false);
                temp.put("Band", ifType);

                subArray.put(temp);
            }

            firstLevel1.put("ChildList", subArray);

            topArray.put(firstLevel1);

            master.put("ChildList", topArray);

            Gson gson = new Gson();

            // The JSON keys must match the field names of Device for Gson to fill them; unmatched
            // keys are ignored.
            device = gson.fromJson(master.toString(), Device.class);

            presenter.readFromData(device);
        } catch (JSONException e) {
            if(LogSwitch.isLogOn)
                e.printStackTrace();
        }
    }

    private void initTreeView(){
        //初始化 presenter
        presenter = new EditMapPresenter(this);
        presenter.start();

        //设置 布局参数
        int horizontalPadding = DensityUtils.dp2px(getContext().getApplicationContext(), 15.0F);
        int verticalPadding = DensityUtils.dp2px(getContext().getApplicationContext(), 80.0F);
        treeView.setTreeLayoutType(horizontalPadding, verticalPadding, WindowUtil.getInstance().getScreenWidth(getActivity()), WindowUtil.getInstance().getScreenHeight(getActivity()), TreeView.LayoutManager.TYPE_UD);

        treeView.setTreeViewItemLongClick(new TreeViewItemLongClick() {

            @Override
            public void onLongClick(View view) {
                presenter.editNote();
            }
        });
        treeView.setTreeViewItemClick(new TreeViewItemClick() {

            @Override
            public void onItemClick(View view) {

            }
        });
    }

    /**
     * 延时执行刷新操作
     */
    private void postRefresh(){
        //如果控件没显示就直接返回
        if(paused){
            return;
        }
    
        //如果有最新数据 5000ms 没有2000ms
        int postTime = 2000;
        if(meshDataList != null && meshDataList.size() > 0){
            postTime = 5000;
        }
    
        // Only listMeshChildRunnable is queued here; keepLiveRunnable has its own schedule started
        // in onResume.
        handler.postDelayed(listMeshChildRunnable, postTime);
    }
    
    /**
     * 取消刷新
     */
    private void cancelRefresh(){
        // A null token removes every pending callback and message on this handler, including
        // keepLiveRunnable and an undelivered result message, so nothing queued before a pause
        // runs after it.
        handler.removeCallbacksAndMessages(null);
    }
    
    
    /**
     * 暂停或恢复刷新
     * @param hidden 是否隐藏
     */
    public void changePause(boolean hidden) {
        // Calls the lifecycle callbacks directly, so hiding stops polling and keep-alive, and
        // showing restarts both exactly as a real pause and resume would.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        cancelRefresh();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        postRefresh();
        // Keep-alive first runs 5000 ms after resuming and then repeats itself every 30000 ms
        // until onPause clears the handler.
        handler.postDelayed(keepLiveRunnable, 5000);
    }
    
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending handler work was already removed by onPause, which the framework calls before
        // onDestroy; this unregistration pairs with the register call in onCreate.
        paused = true;
        EventBus.getDefault().unregister(this);
    }
    
    public class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // If the fragment is detached, getActivity() is null and the call throws; the
                // catch below swallows that along with any other exception.
                if (getActivity().isFinishing()) {
                    return;
                }
                // 4 is the only value meshChildListener sets on arg2, so only its result messages
                // trigger a rebuild.
                if (msg.arg2 == 4) {
                    // Re-opens the gate before postRefresh, so the next run of
                    // listMeshChildRunnable may send a new request.
                    needLoad = true;
                    //停止动画
                    loadingAnimation.stop();
                    scaleLayout.setVisibility(View.VISIBLE);
                    // After the first result the tree layout stays visible and the pull-to-refresh
                    // scroll view stays hidden; later results only rebuild the tree.
                    scrollView.setVisibility(View.GONE);
                    
                    buildTreeData();
                    postRefresh();
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                if(LogSwitch.isLogOn)
                    e.printStackTrace();
            }
        }
    }
    
    public final Runnable listMeshChildRunnable = new Runnable() {
        @Override
        public void run() {
            if (needLoad) {
                // listMeshChild reports whether the request was sent: if it was, needLoad becomes
                // false and polling waits for the listener; if not, it stays true and the runnable
                // is posted again after the usual delay.
                needLoad = !meshManager.listMeshChild(meshChildListener, meshDevice.getMac());
                if (needLoad)
                    postRefresh();
            }
        }
    };
    
    public final Runnable keepLiveRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
                if (cpeDevice != null)
                    cpeDevice.keepLive();
                // Re-posted only when no exception occurs; a throw stops the keep-alive chain
                // until the next onResume starts it again.
                handler.postDelayed(this, 30000);
            }catch (Exception e){
                if(LogSwitch.isLogOn)
                    e.printStackTrace();
            }
        }
    };
    
    public final CPEMeshManger.ListMeshChildListener meshChildListener = new CPEMeshManger.ListMeshChildListener() {
        @Override
        public void onGetMeshList() {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            NewLog.debug(tag, "onGetAccessDevice");
            // Copied into a new list so later changes to the manager's data do not alter the list
            // the tree is built from.
            meshDataList = new ArrayList<>(meshManager.getMeshDeviceData());
            
            //更改状态
            Message message = handler.obtainMessage();
            message.arg2 = 4;
            handler.sendMessage(message);
        }
    };
    
    @Override
    public String getDefaultPlanStr() {
    
        return getString(R.string.sub_router_meshtop);
    }
    
    @Override
    public void focusingMid() {
        treeView.focusMidLocation();
    }
    
    @Override
    public NodeModel<Device> getCurrentFocusNode() {
        return treeView.getCurrentFocusNode();
    }
    
    /**
     * EventBus delivers RefreshDevMessage posts to this method by its onEvent name, through the
     * registration made in onCreate.
     */
    public void onEvent(RefreshDevMessage refreshDevMessage) {
        CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
        if (device != null) {
            boolean isExperience = AppApplication.isExperience;
        }
    }
    
    /**
     * Matches the SDK's logo index against the drawable IDs for logo_1 to logo_25 and logo_29; for
     * example, an unmatched index with band 1 returns the PC icon and with band 3 returns the
     * unknown icon.
     */
    private int getLogoDrawableRes(int meshLogoIndex, int band) {
        if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_1")) {
            return R.drawable.router_mesh_logo_1;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_2")) {
            return R.drawable.router_mesh_logo_2;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_3")) {
            return R.drawable.router_mesh_logo_3;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_4")) {
            return R.drawable.router_mesh_logo_4;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_5")) {
            return R.drawable.router_mesh_logo_5;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_6")) {
            return R.drawable.router_mesh_logo_6;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_7")) {
            return R.drawable.router_mesh_logo_7;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_8")) {
            return R.drawable.router_mesh_logo_8;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_9")) {
            return R.drawable.router_mesh_logo_9;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_10")) {
            return R.drawable.router_mesh_logo_10;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_11")) {
            return R.drawable.router_mesh_logo_11;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_12")) {
            return R.drawable.router_mesh_logo_12;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_13")) {
            return R.drawable.router_mesh_logo_13;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_14")) {
            return R.drawable.router_mesh_logo_14;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_15")) {
            return R.drawable.router_mesh_logo_15;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_16")) {
            return R.drawable.router_mesh_logo_16;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_17")) {
            return R.drawable.router_mesh_logo_17;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_18")) {
            return R.drawable.router_mesh_logo_18;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_19")) {
            return R.drawable.router_mesh_logo_19;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_20")) {
            return R.drawable.router_mesh_logo_20;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_21")) {
            return R.drawable.router_mesh_logo_21;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_22")) {
            return R.drawable.router_mesh_logo_22;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_23")) {
            return R.drawable.router_mesh_logo_23;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_24")) {
            return R.drawable.router_mesh_logo_24;
        } else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_25")) {
            return R.drawable.router_mesh_logo_25;
        }else if (meshLogoIndex == ZTERouterSDK.getDrawableID("logo_29")) {
            return R.drawable.router_mesh_logo_29;
        } else {
            if (band == 1) {
                return R.drawable.router_mesh_logo_pc;
            } else if (band == 2) {
                return R.drawable.router_mesh_logo_0;
            } else {
                return R.drawable.router_mesh_logo_unknown;
            }
        }
    }
    
    @Override
    public void setTreeViewData(TreeModel<Device> treeModel) {
        // Called by the presenter with the model built from the Device passed to readFromData.
        treeView.setTreeModel(treeModel);
    }
    
    @Override
    public void setPresenter(EditMapContract.Presenter presenter) {
        // Keeps the first presenter it is given; later calls are ignored while the field is
        // non-null, so buildTreeData's direct assignment is what replaces it.
        if(this.presenter == null){
            this.presenter = presenter;
        }
    }
    
    @Override
    public void onSuccess(String reqTag, Object result) {
    
    }
    
    @Override
    public void onError(String reqTag, int status) {
    
    }
    
    /**
     * Maps 0, 1 and 2 to the wired, 2.4 GHz and 5 GHz labels; any other value gives an empty
     * string, so the node shows a blank second line.
     */
    private String getAccessTypeName(long accessType) {
       if (0L == accessType) {
           return getString(R.string.router_main_access_type_wired);
       } else if (1L == accessType) {
           return getString(R.string.router_main_access_type_wireless_24G);
       } else if (2L == accessType) {
           return getString(R.string.router_main_access_type_wireless_5G);
       } else {
           return "";
       }
    }

    @Override
    public void showEditNoteDialog() {
        //noting
    }

    public void setMeshDevice(MeshDevice meshDevice){
        this.meshDevice = meshDevice;
    }
}

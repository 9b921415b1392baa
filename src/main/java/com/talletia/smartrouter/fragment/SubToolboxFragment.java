/*
 * Shows a two-cell tool grid for one sub router: reboot and indicator-lamp settings. Icons from
 * drawableIds and titles from itemTitles are paired by index into SimpleAdapter rows, and a tap's
 * grid position chooses the action. Reboot sends a request carrying the sub router's MAC through
 * the current CPE device and closes the activity on a successful reply; the lamp cell opens
 * RouterExtendLampActivity for that MAC. meshDevice comes from setMeshDevice, and when it is unset
 * an empty MAC is sent.
 */
package com.talletia.smartrouter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.talletia.smartrouter.RouterExtendLampActivity;
import com.talletia.smartrouter.business.RouterSetJsonApi;
import com.talletia.smartrouter.entity.MeshDevice;
import com.welvitor.homecare.R;

import java.util.ArrayList;
import java.util.HashMap;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZResponse;

import org.json.JSONObject;

public class SubToolboxFragment extends Fragment implements ResponseListener{
    public View rootView;
    /**
     * Parallel to itemTitles: index i in both arrays makes grid cell i, and that index is the
     * position handled in the click switch.
     */
    public int[] drawableIds = {R.drawable.router_toolbox_17, R.drawable.indicator_light};
    public ArrayList<String> itemTitles = new ArrayList();
    public MeshDevice meshDevice;
    
    public static SubToolboxFragment newInstance() {
        return new SubToolboxFragment();
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titles are added in onCreate, which runs before onCreateView reads them by index; the
        // add order must match drawableIds.
        itemTitles.add(getString(R.string.router_sub_device_reboot));
        itemTitles.add(getString(R.string.router_extend_lamp));
    }
    
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subtool, container, false);
        rootView.setFitsSystemWindows(true);
        GridView gridView = (GridView) rootView.findViewById(R.id.grid_view);
        ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
        // Bounded by drawableIds.length, so itemTitles must hold at least as many entries or
        // get(i) throws.
        for (int i = 0; i < drawableIds.length; i++) {
            HashMap<String,  Object> map = new HashMap();
            map.put("itemImage", drawableIds[i]);
            map.put("itemText", itemTitles.get(i));
            meumList.add(map);
        }
    
        // The from and to arrays pair by position: itemImage goes to img_shoukuan and itemText to
        // txt_shoukuan; SimpleAdapter sets an Integer value on an ImageView as an image resource.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), meumList, R.layout.fragment_subtool_item,
                new String[]{ "itemImage", "itemText" }, new int[]{ R.id.img_shoukuan, R.id.txt_shoukuan });
    
        gridView.setAdapter(adapter);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        //重启子路由
                        CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
                        // Assumes a current CPE device exists; the callback runs through
                        // RouterWorkThread's handler rather than directly.
                        device.callSetParmMethod(RouterSetJsonApi.setSubRouterReboot(null,
                            meshDevice != null ? meshDevice.getMac() : ""),
                            RouterWorkThread.getInstance().getMyHandler(new ZCallback() {
                                @Override
                                public void handleMessage(ZNetResult result) {
                                    // The activity is finished only when the call succeeded, a
                                    // response body exists, the parsed result is true and the
                                    // fragment is still attached.
                                    if (result != null
                                            && result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
                                        JSONObject response = result.response;
                                        if(response != null){
                                            ZResponse zResponse = ZResponse.parseResponse(response);
                                            if (zResponse.getResult() && getActivity() != null) {
                                                //kill activity
                                                getActivity().finish();
                                            }
                                        }
                                    }
                                }
                            }),
                            10, false, false);
                        break;
                    case 1:
                        Intent intent = new Intent(getActivity(), RouterExtendLampActivity.class);
                        // The lamp screen receives isSubRouter true plus the MAC, or an empty
                        // string when no mesh device was set.
                        intent.putExtra("isSubRouter", true);
                        intent.putExtra("mac", meshDevice != null ? meshDevice.getMac() : "");
                        getActivity().startActivity(intent);
                        break;
                }
            }
        });
        
        return rootView;
    }
    
    @Override
    public void onSuccess(String tag, Object result) {
    
    }
    
    @Override
    public void onError(String tag, int errorCode) {
    
    }

    public void setMeshDevice(MeshDevice meshDevice){
        this.meshDevice = meshDevice;
    }

    /**
     * Static accessor that returns the given fragment's meshDevice field, which is null until
     * setMeshDevice is called.
     */
    public static MeshDevice getMeshDevice(SubToolboxFragment subToolboxFragment) {
        return subToolboxFragment.meshDevice;
    }
}

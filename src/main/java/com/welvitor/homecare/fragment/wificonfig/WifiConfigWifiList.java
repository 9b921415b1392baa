/*
 * Shows the Wi-Fi networks a device at WifiConfigWithUPNP.ipCameraConfigured can see, and lets the
 * user pick one or enter one by hand. getWifiList shows a progress indicator and sends an HTTP
 * request to the device. The shared responseHandler turns the XML reply into WifiInfo records in
 * wifiInfos, the same list that backs wifiAdapter. A tap on a network stores it in the static
 * WifiConfigWithUPNP.wifiInfo and opens WifiConfigStep3. A tap on the footer clears that field and
 * sets USER_INPUT_WIFI_INFO before opening the same step.
 */
package com.welvitor.homecare.fragment.wificonfig;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welvitor.homecare.R;
import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.entity.WifiInfo;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 显示可选的Wifi列表
 */

public class WifiConfigWifiList extends WifiConfigBaseFragment{
    private static final String LOG_TAG = LogUtils.makeLogTag(WifiConfigWifiList.class);


    /**
     * Set in onCreate from the activity intent's "oid" extra. It chooses which request path
     * getWifiList takes.
     */
    private boolean isCamera;           //是否是摄像头
    private ArrayAdapter<WifiInfo> wifiAdapter; //wifi列表数据组装适配器
    private ListView listView;
    /**
     * The adapter is built over this exact list instance. Because it is final, the parser can
     * clear and refill it in place, and the rows update after notifyDataSetChanged.
     */
    private final List<WifiInfo> wifiInfos = new ArrayList<WifiInfo>(); //WIFI热点列表


    public static WifiConfigWifiList newInstance() {
        return new WifiConfigWifiList();
    }


    //wifi扫描并获取wifi列表---------------------------------------------------------------------------------------------------------

    //须联网
    private void requestWifiScanPost() {
        AsyncHttpClient client = new AsyncHttpClient();

        String url = WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_ScanAP_lua.lua";
        String urlNew = url;
        if(!urlNew.startsWith("http://")){
            urlNew = "http://" + url;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("IF_ACTION", "Apply");
        requestParams.put("ScanChannel", "4294967295");
        requestParams.put("ScanMode", "2");

        client.post(urlNew, requestParams, responseHandler);
    }

    /**
     * Used by both request paths. paramName and currentTag are fields, so they keep their values
     * between parser events. A ParaName is remembered and then applied to the next ParaValue.
     * Example: <ParaName>Essid</ParaName><ParaValue>Home</ParaValue> sets the current record's
     * essid to "Home".
     */
    private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        private String paramName, currentTag;

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after success or failure, so the indicator shown in getWifiList is hidden
            // either way. The null check covers a fragment that is no longer attached.
            if (getActivity() != null)
                ((AppCompatActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String content = new String(responseBody);

            LogUtils.logd(LOG_TAG, "get list result:" + content);

            InputStream inputStream = new ByteArrayInputStream(content.getBytes());

            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(inputStream, "utf-8");

                int eventType = parser.getEventType();

                WifiInfo wifiInfo = null;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            // Clearing at the start makes each reply replace the earlier results
                            // instead of adding to them.
                            wifiInfos.clear();
                            break;
                        case XmlPullParser.START_TAG:
                            currentTag = parser.getName();
                            if ("Instance".equals(currentTag)) {
                                // Each Instance element starts a fresh record. A ParaValue seen
                                // before the first Instance is dropped, because wifiInfo is still
                                // null.
                                wifiInfo = new WifiInfo();
                            } else if ("IF_ERRORSTR".equals(currentTag)) {
                                String text = parser.nextText();
                                // Any value other than SUCC stops parsing with the list already
                                // cleared, and the adapter is notified of it.
                                if (!"SUCC".equals(text)) {//认证失败
                                    ToastUtil.makeText(R.string.wifi_auth_error, Toast.LENGTH_SHORT).show();
                                    wifiAdapter.notifyDataSetChanged();
                                    return;
                                }
                            } else if ("ParaName".equals(currentTag)) {
                                // nextText moves the parser onto the element's end tag. The loop's
                                // next() then moves past it.
                                paramName = parser.nextText();
                            } else if ("ParaValue".equals(currentTag)) {
                                if (wifiInfo != null) {
                                    if ("_InstID".equals(paramName)) {
                                        wifiInfo.set_InstID(Integer.parseInt(parser.nextText()));
                                    } else if ("Essid".equals(paramName)) {
                                        wifiInfo.setEssid(parser.nextText());
                                    } else if ("Channel".equals(paramName)) {
                                        wifiInfo.setChannel(Integer.parseInt(parser.nextText()));
                                    } else if ("MacAddr".equals(paramName)) {
                                        wifiInfo.setMacAddr(parser.nextText());
                                    } else if ("AuthMode".equals(paramName)) {
                                        wifiInfo.setAuthMode(Integer.parseInt(parser.nextText()));
                                    } else if ("EncrypType".equals(paramName)) {
                                        wifiInfo.setEncrypType(Integer.parseInt(parser.nextText()));
                                    } else if ("Signal".equals(paramName)) {
                                        wifiInfo.setSignal(Integer.parseInt(parser.nextText()));
                                    } else if ("Standard".equals(paramName)) {
                                        wifiInfo.setStandard(Integer.parseInt(parser.nextText()));
                                    } else if ("ListConnectStatus".equals(paramName)) {
                                        wifiInfo.setListConnectStatus(Integer.parseInt(parser.nextText()));
                                    } else if ("WEPKeyIndex".equals(paramName)) {
                                        wifiInfo.setWepKeyIndex(Integer.parseInt(parser.nextText()));
                                    } else if ("WEPAuthMode".equals(paramName)) {
                                        wifiInfo.setWepAuthMode(Integer.parseInt(parser.nextText()));
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("Instance".equals(parser.getName())) {
                                // A record enters the list only when its Instance closes, so a
                                // reply cut off mid-Instance leaves that record out.
                                wifiInfos.add(wifiInfo);
                            }
                            break;
                    }
                    eventType = parser.next(); //继续扫描下一个
                }

                if (getActivity() != null)
                    ((AppCompatActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                // Reached only after END_DOCUMENT. This single notification makes the rows show
                // the fully parsed list.
                wifiAdapter.notifyDataSetChanged();
            } catch (XmlPullParserException e) {
                // The list was cleared at START_DOCUMENT, so after a parse error the rows show
                // only the records completed before the error.
                wifiAdapter.notifyDataSetChanged();
                if (LogSwitch.isLogOn) e.printStackTrace();

                ExceptionHandler.handleError(getActivity(), e);
            } catch (IOException e) {
                wifiAdapter.notifyDataSetChanged();
                if (LogSwitch.isLogOn) e.printStackTrace();

                ExceptionHandler.handleError(getActivity(), e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failure only logs. wifiInfos and the rows keep their earlier contents.
            if (LogSwitch.isLogOn) error.printStackTrace();
        }


    };

    /**
     * Non-camera path: a scan POST, then a separate GET of the list page, handled by
     * responseHandler.
     */
    private  void requestWifiScanAndList(){
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        String url = "http://" + WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_ScanAP_lua.lua";

        RequestParams requestParams = new RequestParams();
        requestParams.put("IF_ACTION", "Apply");
        requestParams.put("ScanChannel", "4294967295");
        requestParams.put("ScanMode", "2");

        // The reply to this scan request is not used; the list comes from the GET sent once the
        // scan has finished.
        asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs whether the POST succeeded or failed, so the GET is sent in both
                // cases. It reuses the same client.
                asyncHttpClient.get("http://" + WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_ListAP_lua.lua", responseHandler);
            }
        });

    }

    /**
     * Shows the indeterminate progress indicator. responseHandler's onFinish hides it when the
     * reply or failure arrives.
     */
    public void getWifiList() {
        if (getActivity() != null)
            ((AppCompatActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);

        if (isCamera)
            requestWifiScanPost();
        else {
            requestWifiScanAndList();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so wifiAdapter already exists before any
        // reply can call notifyDataSetChanged on it.
        getWifiList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity is non-null here because onCreate runs after the fragment is attached.
        isCamera = Utils.isCamera(getActivity().getIntent().getStringExtra("oid"));

        mOnNavigateChange.setNextVisibility(View.VISIBLE);
        mOnNavigateChange.setNextText(R.string.refresh);
        mOnNavigateChange.setNextActionRefresh();
        mOnNavigateChange.setNextEnabled(true);

        mOnNavigateChange.setPrevVisibility(View.VISIBLE);
        // Starting with no selection keeps an earlier choice from reaching WifiConfigStep3 when
        // the user goes back.
        WifiConfigWithUPNP.wifiInfo = null; //清除选中值
        mOnNavigateChange.setPrevAction(WifiConfigStep3.newInstance()); //返回时跳转到WifiConfigStep3

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_config_wifi_list, container,
                false);
        listView = (ListView) view.findViewById(R.id.listView);

        wifiAdapter = new ArrayAdapter<WifiInfo>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, wifiInfos){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a new row for every position and ignores convertView. The row's text
                // and icon come straight from wifiInfos at the same position.
                View wifiInfoItem = View.inflate(getActivity(), android.R.layout.simple_list_item_1, null);

                TextView text1 = (TextView)wifiInfoItem.findViewById(android.R.id.text1);
                text1.setText(wifiInfos.get(position).getEssid());

                // AuthMode 1 rows are greyed out. The click listener refuses them with the
                // wep_not_support message.
                if (wifiInfos.get(position).getAuthMode() == 1){
                    text1.setTextColor(Color.parseColor("#B3B3CA"));
                }

                Drawable d;
                // AuthMode 0 gets the plain icon. Every other value gets the lock icon.
                if(wifiInfos.get(position).getAuthMode()==0)
                    d = getResources().getDrawable(R.drawable.wifi_level); //WiFi信号强度图标
                else
                    d = getResources().getDrawable(R.drawable.wifi_level_lock);
                // setCompoundDrawables uses the bounds as given, so they must be set first, or the
                // icon would have zero size.
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                // The drawable level picks the strength image. For example, signal 60 gives level
                // 3.
                d.setLevel(toSignalLevel(wifiInfos.get(position).getSignal())); //自动转换等级图标处理

                text1.setCompoundDrawables(null, null, d, null);

                return wifiInfoItem;
            }
        };
        
        // The footer comes after all list items. It is the entry point for typing a network that
        // is not listed.
        View addWifiView = View.inflate(getActivity(), R.layout.wifi_config_add_ssid, null);//footer

        listView.addFooterView(addWifiView);
        listView.setAdapter(wifiAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //列表按钮回调函数
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items take positions 0 to size-1, and the footer takes position size. Example:
                // with 3 networks, positions 0–2 are networks and position 3 is the footer, which
                // sets USER_INPUT_WIFI_INFO instead of choosing a record.
                if (position < wifiInfos.size()) {

                    if (wifiAdapter.getItem(position).getAuthMode() == 1) {
                        Toast.makeText(getActivity(), R.string.wep_not_support, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // This static field is how the chosen network reaches WifiConfigStep3.
                    WifiConfigWithUPNP.wifiInfo = wifiAdapter.getItem(position);
                } else {
                    WifiConfigWithUPNP.wifiInfo = null;
                    WifiConfigWithUPNP.USER_INPUT_WIFI_INFO = true;
                }

                mOnNavigateChange.changeContent( WifiConfigStep3.newInstance());
            }
        });

        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);

        // Shown while the adapter holds no networks, for example before the first reply or after a
        // failed SUCC check.
        listView.setEmptyView(emptyView);

        return view;
    }

    /**
     * Maps a 0–100 signal value to levels 1–4 in steps of 25. The upper bound of each step is
     * inclusive: 25 gives 1, 26 gives 2, and 100 gives 4. Values outside 0–100 give 0. The Integer
     * is unboxed, so it must not be null.
     */
    private int toSignalLevel(Integer signal) {
        if(signal >= 0 && signal <= 25)
            return 1;
        else if(signal > 25 && signal <= 50)
            return 2;
        else if(signal > 50 && signal <= 75)
            return 3;
        else if(signal > 75 && signal <= 100)
            return 4;
        else return 0;
    }
}

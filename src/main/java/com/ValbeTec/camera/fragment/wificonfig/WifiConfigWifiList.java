/*
 * Shows the Wi-Fi networks a device reports and lets the user pick one, or tap the footer row to
 * type one in, before moving on to WifiConfigStep3. onCreate reads the intent's "oid" extra to
 * decide whether the device is a camera. onActivityCreated then calls getWifiList, which shows the
 * activity's spinner and sends either a single scan POST (camera) or a scan POST followed by a
 * list GET. Both routes end in responseHandler, which parses the XML reply into the shared
 * wifiInfos list behind the adapter built in onCreateView. The chosen network is passed on through
 * the static WifiConfigWithUPNP.wifiInfo field.
 */
package com.ValbeTec.camera.fragment.wificonfig;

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

import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.LogUtils;
import com.welvitor.homecare.utils.Utils;
import com.peltelin.LogSwitch;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.WifiInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 摄像机的 Wifi列表
 */
public class WifiConfigWifiList extends WifiConfigBaseFragment {
    private static final String TAG = LogUtils.makeLogTag(WifiConfigWifiList.class);
    /**
     * Set in onCreate and read by getWifiList to choose between postScanRequest and
     * requestWifiList.
     */
    private boolean isCamera;//是否摄像机;
    private ArrayAdapter<WifiInfo> adapter;
    private ListView listView;
    /**
     * The parser and the adapter share this one list, so filling it and calling
     * notifyDataSetChanged is all it takes to refresh the rows.
     */
    private final List<WifiInfo> wifiInfos = new ArrayList<>();

    /**
     * Parses the device's XML reply and rebuilds wifiInfos. The reply holds Instance elements with
     * ParaName/ParaValue pairs; the handler remembers the last ParaName and uses it to pick which
     * WifiInfo setter gets the next ParaValue.
     */
    private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        private String currentElement;
        // The last ParaName text seen, kept between parser events so that each ParaValue is
        // matched to the name that came before it.
        private String currentName;


        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] t1, Throwable e) {
            // Nothing else happens on failure: the list keeps its old rows, and onFinish still
            // hides the spinner.
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

        // Runs after success or failure, so the spinner is hidden in both cases; the null check
        // covers a fragment that was detached before the reply arrived.
        @Override
        public void onFinish() {
            super.onFinish();
            if (getActivity() != null) {
                ((AppCompatActivity) getActivity())
                        .setSupportProgressBarIndeterminateVisibility(false);

            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            String result = new String(response);
            com.welvitor.homecare.utils.Log.LogUtils.logd(TAG, "get list result:" + result);
            XmlPullParser pullParser = Xml.newPullParser();//得到pull解析器；
            try {
                // The body was decoded with the platform default charset above and is turned back
                // into bytes the same way, then read as UTF-8.
                pullParser.setInput(new ByteArrayInputStream(result.getBytes()), "utf-8");//并制指定解析的数据和编码方式；
                int eventType = pullParser.getEventType();//得到Xml的解析事件；
                WifiInfo wifiInfo = null;
                //XML文档还没有结束，继续解析：
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:        //XML解析开始事件；
                            // The list is emptied only when a reply is actually parsed, so rows
                            // from the previous request stay on screen until then.
                            wifiInfos.clear();
                            break;
                        case XmlPullParser.START_TAG:
                            currentElement = pullParser.getName();
                            if ("Instance".equals(currentElement)) {
                                // Each Instance gets a fresh object; ParaValue elements before the
                                // first Instance are skipped because wifiInfo is still null.
                                wifiInfo = new WifiInfo();
                            } else if ("IF_ERRORSTR".equals(currentElement)) {
                                String status = pullParser.nextText();
                                // Any status other than "SUCC" shows a toast and stops parsing
                                // right here. The adapter is notified of the cleared list, and the
                                // spinner is left to onFinish.
                                if (!"SUCC".equals(status)) {
                                    Toast.makeText(AppApplication.getInstance(), R.string.wifi_auth_error, Toast.LENGTH_SHORT).show();
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            } else if ("ParaName".equals(currentElement)) {
                                currentName = pullParser.nextText();

                            } else if ("ParaValue".equals(currentElement) && wifiInfo != null) {
                                if ("_InstID".equals(currentName)) {
                                    // Numeric fields go through Integer.parseInt; a non-numeric
                                    // value throws NumberFormatException, which neither catch
                                    // block below handles, so it leaves onSuccess.
                                    wifiInfo.set_InstID(Integer.parseInt(pullParser.nextText()));
                                } else if ("Essid".equals(currentName)) {
                                    wifiInfo.setEssid(pullParser.nextText());
                                } else if ("Channel".equals(currentName)) {
                                    wifiInfo.setChannel(Integer.parseInt(pullParser.nextText()));
                                } else if ("MacAddr".equals(currentName)) {
                                    wifiInfo.setMacAddr(pullParser.nextText());
                                } else if ("AuthMode".equals(currentName)) {
                                    wifiInfo.setAuthMode(Integer.parseInt(pullParser.nextText()));
                                } else if ("EncrypType".equals(currentName)) {
                                    wifiInfo.setEncrypType(Integer.parseInt(pullParser.nextText()));
                                } else if ("Signal".equals(currentName)) {
                                    wifiInfo.setSignal(Integer.parseInt(pullParser.nextText()));
                                } else if ("Standard".equals(currentName)) {
                                    wifiInfo.setStandard(Integer.parseInt(pullParser.nextText()));
                                } else if ("ListConnectStatus".equals(currentName)) {
                                    wifiInfo.setListConnectStatus(Integer.parseInt(pullParser.nextText()));
                                } else if ("WEPKeyIndex".equals(currentName)) {
                                    wifiInfo.setWepKeyIndex(Integer.parseInt(pullParser.nextText()));
                                } else if ("WEPAuthMode".equals(currentName)) {
                                    wifiInfo.setWepAuthMode(Integer.parseInt(pullParser.nextText()));
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("Instance".equals(pullParser.getName())) {
                                // The object is added when its Instance closes; the next Instance
                                // start replaces the local reference, so each list entry is a
                                // separate object.
                                wifiInfos.add(wifiInfo);
                            }
                            break;
                    }
                    eventType = pullParser.next();
                }
                if (getActivity() != null) {
                    ((AppCompatActivity) getActivity())
                            .setSupportProgressBarIndeterminateVisibility(false);

                }
                adapter.notifyDataSetChanged();
            } catch (XmlPullParserException e) {
                // On malformed XML the entries parsed so far stay in the list and are shown, and
                // the error goes to ExceptionHandler.
                adapter.notifyDataSetChanged();
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                ExceptionHandler.handleError(getActivity(), e);
            } catch (IOException e) {
                adapter.notifyDataSetChanged();
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                ExceptionHandler.handleError(getActivity(), e);
            }
        }

    };

    /**
     * Maps the device's signal value to a drawable level for getView: 0–25 gives 1, 26–50 gives 2,
     * 51–75 gives 3, 76–100 gives 4, and anything outside 0–100 gives 0. Example: 60 gives 3. A
     * null value fails when it is unboxed.
     */
    private int toSignalLevel(Integer signal) {
        int level = 0;
        if (signal >= 0 && signal <= 25) {
            level = 1;
        } else if (signal > 25 && signal <= 50) {
            level = 2;
        } else if (signal > 50 && signal <= 75) {
            level = 3;
        } else if (signal > 75 && signal <= 100) {
            level = 4;
        }
        return level;
    }

    /**
     * Non-camera path. It sends the scan POST and, once the scan has finished, the list GET on one
     * client. Only the GET response is parsed into the list.
     */
    private void requestWifiList() {
        // The scan POST's reply is not parsed. loopj calls onFinish whether the POST succeeded or
        // failed, so the list GET is sent afterwards on the same client either way.
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        String postUrl = "http://"
                + WifiConfigWithUPNP.ipCameraConfigured
                + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_ScanAP_lua.lua";
        RequestParams params = new RequestParams();
        params.put("IF_ACTION", "Apply");
        params.put("ScanChannel", "4294967295");
        params.put("ScanMode", "2");
        final String getUrl = "http://" + WifiConfigWithUPNP.ipCameraConfigured
                + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_ListAP_lua.lua";
        asyncHttpClient.post(postUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                asyncHttpClient.get(getUrl, responseHandler);
            }
        });
    }

    /**
     * Camera path: a single scan POST whose own reply goes to responseHandler and is parsed as the
     * network list. The scheme is added only when the stored address lacks it, whereas
     * requestWifiList always adds it.
     */
    private void postScanRequest() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        String postUrl = WifiConfigWithUPNP.ipCameraConfigured
                + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_ScanAP_lua.lua";
        if (!postUrl.startsWith("http://")) {
            postUrl = "http://" + postUrl;
        }
        RequestParams params = new RequestParams();
        params.put("IF_ACTION", "Apply");
        params.put("ScanChannel", "4294967295");
        params.put("ScanMode", "2");
        asyncHttpClient.post(postUrl, params, responseHandler);
    }

    public static WifiConfigWifiList newInstance() {

        return new WifiConfigWifiList();
    }

    /**
     * Shows the spinner before the request, and responseHandler hides it. Runs from
     * onActivityCreated, after onCreate has set isCamera and onCreateView has created the adapter
     * that the handler notifies.
     */
    public void getWifiList() {
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity())
                    .setSupportProgressBarIndeterminateVisibility(true);
        }
        if (isCamera) {
            postScanRequest();
        } else {
            requestWifiList();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getWifiList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the intent's oid extra; this has to happen before onActivityCreated calls
        // getWifiList.
        isCamera = Utils.isCamera(getActivity().getIntent()
                .getStringExtra("oid"));
        mOnNavigateChange.setNextVisibility(View.VISIBLE);
        mOnNavigateChange.setNextText(R.string.refresh);
        mOnNavigateChange.setNextActionRefresh();
        mOnNavigateChange.setNextEnabled(true);
        mOnNavigateChange.setPrevVisibility(View.VISIBLE);
        // Clears any earlier selection, so WifiConfigStep3 gets no network unless one is picked on
        // this screen, including when the user goes back through the previous action.
        WifiConfigWithUPNP.wifiInfo = null;
        mOnNavigateChange.setPrevAction(WifiConfigStep3.newInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wifi_config_wifi_list,
                container, false);
        listView = (ListView) v.findViewById(R.id.listView);
        // Backed by wifiInfos; getView builds its own row and reads the list by position instead
        // of using the default text binding.
        adapter = new ArrayAdapter<WifiInfo>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, wifiInfos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a new row on every call; convertView is not reused.
                View itemView = View.inflate(getActivity(), android.R.layout.simple_list_item_1, null);
                TextView text = (TextView) itemView.findViewById(android.R.id.text1);
                text.setText(wifiInfos.get(position).getEssid());
                // Auth mode 1 rows are greyed out; the click handler refuses them too.
                if (wifiInfos.get(position).getAuthMode() == 1) {
                    text.setTextColor(Color.parseColor("#B3B3CA"));
                }
                Drawable drawable;
                // Auth mode 0 shows the open icon and every other mode shows the lock. Bounds are
                // set explicitly because setCompoundDrawables draws with the bounds it is given,
                // and the level comes from toSignalLevel.
                if (wifiInfos.get(position).getAuthMode() == 0) {
                    drawable = getResources().getDrawable(R.drawable.wifi_level);
                } else {
                    drawable = getResources().getDrawable(R.drawable.wifi_level_lock);
                }

                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                drawable.setLevel(toSignalLevel(wifiInfos.get(position).getSignal()));
                text.setCompoundDrawables(null, null, drawable, null);
                return itemView;
            }
        };

        View addSsidView = View.inflate(getActivity(), R.layout.wifi_config_add_ssid, null);
        // The footer sits at position wifiInfos.size(), which is how the click handler tells it
        // apart from network rows.
        listView.addFooterView(addSsidView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below wifiInfos.size() are networks; any other position is the footer,
                // which clears the selection and sets USER_INPUT_WIFI_INFO for manual entry.
                // Example: with 3 networks, position 3 is the footer.
                if (position < wifiInfos.size()) {
                    // Auth mode 1 gets a toast and stays on this screen, so no navigation happens.
                    if (adapter.getItem(position).getAuthMode() == 1) {
                        Toast.makeText(getActivity(), R.string.wep_not_support, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    WifiConfigWithUPNP.wifiInfo = adapter.getItem(position);
                } else {
                    WifiConfigWithUPNP.wifiInfo = null;
                    WifiConfigWithUPNP.USER_INPUT_WIFI_INFO = true;
                }
                mOnNavigateChange
                        .changeContent(WifiConfigStep3.newInstance());
            }
        });
        TextView emptyView = (TextView) v.findViewById(R.id.empty_view);
        // The ListView shows this view while the adapter is empty.
        listView.setEmptyView(emptyView);
        return v;
    }
}

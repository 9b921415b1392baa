/*
 * Adds (binds) or deletes a sensor on a home gateway through its HostSecurity web page, then polls
 * the same page until the gateway reports a result. The constructor at once sends an Apply or
 * Delete form post. When that post finishes, queryCount is reset and bindQuery or deleteQuery
 * starts polling with a Cancel post. Each poll reply is parsed for an IF_ERRORID value, and
 * notifyResult maps it to a StateListener callback or to another poll five seconds later.
 * queryCount is shared by the polling chain and caps it; isSensor is a separate static check of a
 * 15-digit key.
 */
package com.welvitor.homecare.utils;

import android.os.Handler;
import android.util.Xml;

import com.peltelin.LogSwitch;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welvitor.homecare.utils.Log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 *
 * 添加或者删除传感器
 * */
public class SensorUtils {

    public static final String logTag = LogUtils.makeLogTag(SensorUtils.class);
    public static final int BIND = 1;
    public final String name;
    public final String deviceId;
    public final String host;
    /**
     * Only 1 (BIND) selects binding; the constructor treats any other value as a delete.
     */
    public final int action;//1-绑定/添加  2-删除

    /**
     * Counts the poll attempts of the current operation: reset to 0 when the initial post finishes
     * and incremented by each bindQuery or deleteQuery call.
     */
    public int queryCount;

    public final StateListener listener;
    /**
     * One client per instance, reused for the initial post and for every poll.
     */
    public final AsyncHttpClient httpClient = new AsyncHttpClient();
    public static final int DELETE = 2;


    public SensorUtils(String name, String deviceId, String host, @Action int action, StateListener listener) {
        this.name = name;
        this.deviceId = deviceId;
        this.host = host;
        this.action = action;
        this.listener = listener;

        // Work starts inside the constructor, so the listener must be supplied here; there is no
        // separate start call.
        if (action == BIND) bind();
        else delete();
    }


    public void bind() {

        String url = "http://" + host + "/getpage.lua?pid=1005&nextpage=Localnet_HostSecurity_lua.lua";

        RequestParams param = new RequestParams();
        param.put("IF_ACTION", "Apply");
        param.put("_InstID", "-1");
        param.put("Name", name);
        param.put("ID", deviceId);
        param.put("Btn_cancel_HostSecurity", "");
        param.put("Btn_apply_HostSecurity", "");

        httpClient.post(url, param, new AsyncHttpResponseHandler() {

            // onFinish runs after success and after failure alike, so polling begins whatever the
            // outcome of the Apply post.
            @Override
            public void onFinish() {
                super.onFinish();
                queryCount = 0;
                bindQuery();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                LogUtils.logd(logTag, new String(bytes));
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

        });

    }

    public void bindQuery() {
        // Pre-increment: the first poll makes the count 1, and the call that would make it 5
        // reports failure instead of posting, so one operation sends at most four poll posts.
        if (++queryCount >= 5) {  //超时
            if (listener != null) listener.onFailure();
            return;
        }

        String url = "http://" + host + "/getpage.lua?pid=1005&nextpage=Localnet_HostSecurity_lua.lua";

        RequestParams param = new RequestParams();
        // A Cancel post whose _InstID is the device id serves as the status query; the reply XML
        // carries IF_ERRORID.
        param.put("IF_ACTION", "Cancel");
        param.put("_InstID", deviceId);
        param.put("Name", name);
        param.put("ID", deviceId);
        param.put("Btn_cancel_HostSecurity", "");
        param.put("Btn_apply_HostSecurity", "");

        httpClient.post(url, param, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                LogUtils.logd(logTag, new String(bytes));
                // A reply without a readable IF_ERRORID yields -1, which notifyResult's default
                // branch reports as failure.
                int id = parseErrorId(bytes);
                notifyResult(id);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A transport failure of any poll ends the operation at once without another
                // attempt.
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });


    }

    public void delete() {

        String url = "http://" + host + "/getpage.lua?pid=1005&nextpage=Localnet_HostSecurity_lua.lua";

        RequestParams param = new RequestParams();
        param.put("IF_ACTION", "Delete");
        param.put("_InstID", deviceId);
        // Delete sends an empty Name; the entry is addressed by _InstID and ID, both set to the
        // device id.
        param.put("Name", "");
        param.put("ID", deviceId);
        param.put("Btn_cancel_HostSecurity", "");
        param.put("Btn_apply_HostSecurity", "");

        httpClient.post(url, param, new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                queryCount = 0;
                deleteQuery();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                LogUtils.logd(logTag, new String(bytes));
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    public void deleteQuery() {
        // Same four-poll cap as bindQuery, using the same queryCount field.
        if (++queryCount >= 5) {  //超时
            if (listener != null) listener.onFailure();
            return;
        }

        String url = "http://" + host + "/getpage.lua?pid=1005&nextpage=Localnet_HostSecurity_lua.lua";

        RequestParams param = new RequestParams();
        param.put("IF_ACTION", "Cancel");
        param.put("_InstID", deviceId);
        param.put("Name", "");
        param.put("ID", deviceId);
        param.put("Btn_cancel_HostSecurity", "");
        param.put("Btn_apply_HostSecurity", "");

        httpClient.post(url, param, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                LogUtils.logd(logTag, new String(bytes));
                int id = parseErrorId(bytes);
                notifyResult(id);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });


    }

    //根据id调用相应的解决函数
    private void notifyResult(int id) {

        // Without a listener nothing is reported and no further poll is scheduled, so polling
        // stops here.
        if (listener == null) return;

        switch (id) {
            case 0:
                // Code 0 reports add success but still schedules another query, so polling goes on
                // until another code or the poll cap ends it, and onAddSucc can fire more than
                // once.
                listener.onAddSucc();   //添加成功
                // new Handler() attaches to the calling thread's Looper, so this must run on a
                // thread that has one; the Runnable runs on that thread five seconds later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindQuery();
                    }
                }, 5 * 1000);
                //5s后重新查询一次
                break;
            case 1:
                //新的传感器正在添加
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindQuery();
                    }
                }, 5 * 1000);
                break;
            // Code 2 keeps polling with deleteQuery even when this instance started with bind.
            case 2:
                //正在删除
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteQuery();
                    }
                }, 5 * 1000);
                break;
            // Codes 3 and 5 end with onSucc, 4 and 6 with onFailure, and 7 and 8 with onExist;
            // none of these schedules another poll.
            case 3:
                listener.onSucc();      //删除成功
                break;
            case 4:
                listener.onFailure();      //添加失败
                break;
            case 5:
                listener.onSucc();      //删除成功
                break;
            case 6:
                listener.onFailure();      //删除失败
                break;
            case 7:
                listener.onExist();     //设备已存在
                break;
            case 8:
                listener.onExist();     //设备重复
                break;
            default:
                listener.onFailure();
                break;
        }

    }

    public interface StateListener {

        void onSucc();          //删除成功

        void onAddSucc();       //添加成功

        void onFailure();       //超时或失败

        void onExist();         //设备已存在 or 重复
    }

    //解析返回的XML
    private int parseErrorId(byte[] infos) {
        // Pull-parses the reply as UTF-8 and returns the integer text of the first IF_ERRORID
        // element, e.g. <IF_ERRORID>3</IF_ERRORID> gives 3; no such element, malformed XML or
        // non-numeric text gives -1.
        XmlPullParser parser = Xml.newPullParser();
        int id = -1;

        try {
            parser.setInput(new ByteArrayInputStream(infos), "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("IF_ERRORID".equals(parser.getName())) {
                            // nextText reads the element's text; a non-integer value throws
                            // NumberFormatException, which is caught below.
                            id = Integer.parseInt(parser.nextText());
                            return id;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        } catch (IOException | NumberFormatException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Marker annotation with no members and no retention, so it adds no check on the action value.
     */
    public @interface Action {
    }

    //key值规定大小
    public static boolean isSensor(String key) {
        // Accepts exactly 15 characters read as five 3-digit groups, each from 0 to 255; e.g.
        // "192168001010255" splits into 192, 168, 1, 10, 255 and passes, while "192168256010255"
        // fails on 256. A null key, a non-digit group or any other length gives false.
        boolean b = true;
        try {
            if (key.length() == 15) {
                for (int i = 0; i < 15; ) {
                    // i is advanced before substring, so the groups are [0,3), [3,6) and so on,
                    // ending at [12,15).
                    i += 3;
                    int a = Integer.parseInt(key.substring(i - 3, i));
                    if (a > 255 || a < 0) {
                        b = false;
                    }
                }
            } else {
                b = false;
            }
        } catch (Exception e) {
            b = false;
        }
        return b;
    }
}

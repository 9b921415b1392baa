/*
 * Binds or deletes a sensor by posting form requests to a getpage.lua page on the given host, then
 * polling the same page until its XML reply reports a final state. The constructor starts the
 * chosen flow at once; the first post's onFinish resets retryCount and begins polling. Each poll
 * parses the first IF_ERRORID element, and notifyListener either schedules another poll five
 * seconds later or reports the outcome to the StateListener. retryCount is shared by both flows
 * and caps polling at four queries per flow.
 */
package com.ValbeTec.camera.utils;

import android.os.Handler;
import android.util.Xml;

import com.peltelin.LogSwitch;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Desc : 绑定与删除传感器
 */
public class SensorUtils {

    /**
     * Counts status queries since the last initial post; bindQuery and deleteQuery report
     * onFailure instead of querying once it reaches 5.
     */
    public int retryCount;
    public final int action;
    public final String host;
    public final String id;
    public final String name;
    public final StateListener listener;
    public final AsyncHttpClient httpClient = new AsyncHttpClient();

    public final static String logTag = LogUtils.makeLogTag(SensorUtils.class);

    // 期望操作
    public @interface Action {
    }

    /**
     * Values for the action argument; any value other than BIND runs the delete flow.
     */
    public static final int BIND = 1; //绑定
    public static final int DELETE = 2; //删除

    /**
     * Codes read from IF_ERRORID; notifyListener turns each into a listener call or another poll.
     */
    private static final int STATE_FAIL = -1; //错误状态
    private static final int STATE_BINDING = 0; //正在绑定
    private static final int STATE_BIND_WAITING = 1; //继续查询绑定状态
    private static final int STATE_SERVER_PROCESSING = 2; //正在删除
    private static final int STATE_BIND_SUCC = 3; //绑定成功
    private static final int STATE_BIND_FAIL = 4; //绑定失败
    private static final int STATE_DELETE_SUCC = 5; //删除成功
    private static final int STATE_DELETE_FAIL = 6; //删除失败
    private static final int STATE_DOUBLE_BIND = 7; // 重复绑定
    private static final int STATE_DEVICE_EXIST = 8;// 已存在

    /**
     * The request is sent from inside the constructor, so the listener must be ready before
     * construction; BIND selects bind() and every other value selects delete().
     */
    public SensorUtils(String name, String id, String host, @Action int action, StateListener listener) {
        this.name = name;
        this.id = id;
        this.host = host;
        this.action = action;
        this.listener = listener;

        switch (action) {
            case BIND:
                bind();
                break;
            default:
                delete();
                break;
        }
    }

    /**
     * 绑定
     */
    public void bind() {
        String url = "http://" + host + "/getpage.lua?pid=1005&nextpage=Localnet_HostSecurity_lua.lua";
        RequestParams params = new RequestParams();
        params.put("IF_ACTION", "Apply");
        params.put("_InstID", "-1");
        params.put("Name", name);
        params.put("ID", id);
        params.put("Btn_cancel_HostSecurity", "");
        params.put("Btn_apply_HostSecurity", "");

        // AsyncHttpResponseHandler calls onFinish after either onSuccess or onFailure, so polling
        // starts even when this post fails.
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                retryCount = 0;
                bindQuery();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                com.welvitor.homecare.utils.Log.LogUtils.logd(logTag, new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * 查询绑定状态
     */
    public void bindQuery() {
        // Incremented before the check, so after the reset to 0 the queries run with counts 1 to 4
        // and the fifth call reports failure without sending.
        retryCount++;
        if (retryCount < 5) {
            String url = "http://" + host + "/getpage.lua?pid=1005&nextpage=Localnet_HostSecurity_lua.lua";
            RequestParams params = new RequestParams();
            params.put("IF_ACTION", "Cancel");
            // Unlike the apply post, which sends _InstID -1, the status query identifies the entry
            // by the sensor id.
            params.put("_InstID", id);
            params.put("Name", name);
            params.put("ID", id);
            params.put("Btn_cancel_HostSecurity", "");
            params.put("Btn_apply_HostSecurity", "");

            httpClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    com.welvitor.homecare.utils.Log.LogUtils.logd(logTag, new String(responseBody));
                    // A missing tag or an unparsable body yields -1, which notifyListener treats
                    // as STATE_FAIL.
                    int code = parseErrorCode(responseBody);
                    notifyListener(code);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (null != listener) {
                        listener.onFailure();
                    }
                }

            });
        } else {
            if (null != listener) {
                listener.onFailure();
            }
        }
    }

    /**
     * Same flow as bind() but with IF_ACTION Delete and an empty Name; its onFinish starts
     * deleteQuery polling.
     */
    public void delete() {
        String url = "http://" + host + "/getpage.lua?pid=1005&nextpage=Localnet_HostSecurity_lua.lua";
        RequestParams params = new RequestParams();
        params.put("IF_ACTION", "Delete");
        params.put("_InstID", id);
        params.put("Name", "");
        params.put("ID", id);
        params.put("Btn_cancel_HostSecurity", "");
        params.put("Btn_apply_HostSecurity", "");

        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                retryCount = 0;
                deleteQuery();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                com.welvitor.homecare.utils.Log.LogUtils.logd(logTag, new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    public void deleteQuery() {
        retryCount++;
        if (retryCount < 5) {
            String url = "http://" + host + "/getpage.lua?pid=1005&nextpage=Localnet_HostSecurity_lua.lua";
            RequestParams params = new RequestParams();
            params.put("IF_ACTION", "Cancel");
            params.put("_InstID", id);
            params.put("Name", "");
            params.put("ID", id);
            params.put("Btn_cancel_HostSecurity", "");
            params.put("Btn_apply_HostSecurity", "");

            httpClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    com.welvitor.homecare.utils.Log.LogUtils.logd(logTag, new String(responseBody));
                    int code = parseErrorCode(responseBody);
                    notifyListener(code);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (null != listener) {
                        listener.onFailure();
                    }
                }
            });
        } else {
            if (null != listener) {
                listener.onFailure();
            }
        }
    }

    /**
     * The three waiting states re-poll after 5000 ms instead of finishing, and only the retry cap
     * in the query methods ends that loop.
     */
    private void notifyListener(int state) {
        if (null == listener) return;
        switch (state) {
            case STATE_BINDING: // 正在绑定
                // onAddSucc fires on every poll that returns STATE_BINDING, so it can be called
                // more than once per bind.
                listener.onAddSucc();

                // new Handler() binds to the Looper of the current thread, so the delayed poll
                // runs on the thread delivering this response.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        bindQuery();
                    }
                }, 5000);
                break;
            case STATE_BIND_WAITING: // 继续查询绑定状态
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        bindQuery();
                    }
                }, 5000);
                break;
            case STATE_SERVER_PROCESSING: //正在删除
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        deleteQuery();
                    }
                }, 5000);
                break;
            case STATE_BIND_SUCC: // 绑定成功
            case STATE_DELETE_SUCC: // 删除成功
                listener.onSucc();
                break;
            case STATE_BIND_FAIL: // 绑定失败
            case STATE_DELETE_FAIL: // 删除失败
                listener.onFailure();
                break;
            case STATE_DOUBLE_BIND: // 设备重复绑定
            case STATE_DEVICE_EXIST: // 已存在
                listener.onExist();
                break;
            case STATE_FAIL: // 错误
            default:
                listener.onFailure();
                break;
        }
    }

    // 解析xml错误码，取第一个IF_ERRORID
    private int parseErrorCode(byte[] responseBody) {
        int result = -1;
        XmlPullParser parser = Xml.newPullParser();
        try {
            // 打开xml
            parser.setInput(new ByteArrayInputStream(responseBody), "utf-8");
            // 获得事件类型
            int event = parser.getEventType();
            // 当事件类型不是结束符的时候
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("IF_ERRORID".equals(parser.getName())) {
                            // Returns on the first IF_ERRORID start tag, so later ones are
                            // ignored; nextText reads the element's text content.
                            return Integer.parseInt(parser.nextText());
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            // XML, IO and number format errors are swallowed and leave the result at -1.
            if (LogSwitch.isLogOn) e.printStackTrace();
        }

        return result;
    }

    /**
     * 功能描述: 判断是否是传感器的id
     *
     * @param id String
     * @return boolean
     */
    public static boolean isSensor(String id) {
        // Accepts exactly 15 characters split into five 3-digit groups, each 0 to 255:
        // "192168001002003" gives 192, 168, 1, 2, 3 and counts as a sensor id.
        boolean isSensor = false;
        try {
            int endIndex = 3;
            int len = 15;
            if (id.length() == len) {
                boolean isNumber = true;
                for (int i = 0; i < len; i += endIndex) {
                    // Non-numeric text throws NumberFormatException and a null id throws
                    // NullPointerException; both are caught below and leave the result false.
                    int part = Integer.parseInt(id.substring(i, i + endIndex));
                    // The loop keeps going after a failing group, but one failure is enough to
                    // make the result false.
                    if (part > 255 || part < 0) {
                        isNumber = false;
                    }
                }

                isSensor = isNumber;
            }
        } catch (Exception e) {
        }

        return isSensor;
    }

    /**
     * 回调
     */
    public interface StateListener {

        /**
         * 功能描述：添加传感器成功
         */
        void onAddSucc();

        /**
         * 功能描述：操作成功
         */
        void onSucc();

        /**
         * 功能描述：已存在
         */
        void onExist();

        /**
         * 功能描述：失败
         */
        void onFailure();
    }
}

/*
 * Exposes cloud and host-management calls to JavaScript as the "Network" native module, each
 * settling a React Native Promise. Host path requests and linkage requests are funnelled into
 * doHostTask or doLinkageTask. Each of those picks an RPC operation from a request-type code and
 * blocks on it in a new thread. It then resolves with the response content serialized as a JSON
 * string, or rejects with the cloud error code and message. Bind, unbind and rename calls instead
 * use a listener-based HTTP adapter whose callbacks settle the promise, and the WiFi calls hand
 * the promise to a HostNetworkConfigurationManager listener. Apart from the host names written by
 * the rename callback, no state is kept between calls.
 */
package react.bridge;

import com.facebook.react.bridge.NativeArgumentsParseException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.common.base.AbstractTask;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.DevHost.DevHostOdm;
import com.welvitor.homecare.utils.Log.NewLog;

import lib.zte.homecare.entity.cloud.CloudAnswerArraySync;
import lib.zte.homecare.entity.cloud.CloudAnswerSync;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.entity.linkage.Linkage;
import lib.zte.homecare.net.cloud.CloudRpc;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONObject;

public class RCTNetworkModule extends ReactContextBaseJavaModule {

    private final static String TAG = "RCTNetworkModule";

    /**
     * Request-type codes shared by doHostTask and doLinkageTask. The host dispatcher handles only
     * DEL, SET, GET and PUT, and the linkage dispatcher only ADD, DEL, SET, GET and QUERY, so any
     * other code reaches that dispatcher's default branch and throws.
     */
    private final static int REQ_ADD = 1;
    private final static int REQ_DEL = 2;
    private final static int REQ_SET = 3;
    private final static int REQ_GET = 4;
    private final static int REQ_QUERY = 5;
    private final static int REQ_PUT = 6;


    public RCTNetworkModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods under this name, as NativeModules.Network.
        return "Network";
    }


    @ReactMethod
    public void hostGetRequest(String pathSegments, Promise promise) {
        NewLog.debug(TAG,"hostGetRequest");
        // Path segments are forwarded unchanged; a GET carries no body, so null is passed.
        doHostTask(REQ_GET, pathSegments, null, promise);
    }

    /**
     * Follows the same flow as doHostTask's GET but uses the array-returning call, so the resolved
     * string is a JSON array, "[]" when a successful response has no content.
     */
    @ReactMethod
    public void hostGetArrayRequest(final String pathSegments, final Promise promise) {
        NewLog.debug(TAG,"hostGetArrayRequest");

        // The blocking onSync call runs on its own thread, so the bridge thread is not held while
        // the request is in flight.
        Thread thread = new Thread(new AbstractTask() {

            @Override
            public void taskRun(Object object) throws Exception {
                CloudAnswerArraySync answer = CloudRpcBuilder.create().homeHostAPI.operateGetArray(pathSegments).onSync();
                if (answer.isSucc()) {
                    JsonArray content = answer.getContent() == null ? new JsonArray() : answer.getContent();
                    promise.resolve(content.toString());
                } else {
                    // A missing error is replaced by a default-constructed CloudError, so reject
                    // still receives a code and message instead of failing on null.
                    CloudError error = answer.getError() == null ? new CloudError() : answer.getError();
                    promise.reject(String.valueOf(error.getCode()), error.getMsg());
                }
            }

            @Override
            public void taskFin(Object object) throws Exception {

            }
        });

        thread.start();
    }


    @ReactMethod
    public void hostPostRequest(String pathSegments, String body, Promise promise) {
        NewLog.debug(TAG,"hostPostRequest");
        // The body is parsed on the calling thread before any thread starts. Malformed JSON, or a
        // non-object body such as "[1]", makes Gson throw here, so no request is sent.
        JsonObject bodyJson = new JsonParser().parse(body).getAsJsonObject();
        // REQ_SET maps to operatePost in doHostTask, so this call issues a POST despite the
        // constant's name.
        doHostTask(REQ_SET, pathSegments, bodyJson, promise);
    }

    @ReactMethod
    public void hostDelRequest(String pathSegments, Promise promise) {
        NewLog.debug(TAG,"hostDelRequest");
        doHostTask(REQ_DEL, pathSegments, null, promise);
    }


    @ReactMethod
    public void hostPutRequest(String pathSegments, String body, Promise promise) {
        NewLog.debug(TAG,"hostPutRequest");
        // Same parsing as hostPostRequest; the resulting object becomes the PUT body.
        JsonObject bodyJson = new JsonParser().parse(body).getAsJsonObject();
        doHostTask(REQ_PUT, pathSegments, bodyJson, promise);
    }

    /**
     * Shared worker for the host GET, POST, DELETE and PUT calls. type selects the homeHostAPI
     * operation, and body is read only by POST and PUT. A successful content {"a":1} resolves as
     * the string {"a":1}.
     */
    private void doHostTask(final int type, final String pathSegments,final JsonObject body, final Promise promise) {

        Thread thread = new Thread(new AbstractTask() {

            @Override
            public void taskRun(Object object) throws Exception {


                CloudRpc cloudRpc = CloudRpcBuilder.create();
                CloudAnswerSync cloudAnswerSync;

                switch (type) {
                    case REQ_SET:
                        cloudAnswerSync = cloudRpc.homeHostAPI.operatePost(pathSegments,body).onSync();
                        break;
                    case REQ_DEL:
                        cloudAnswerSync = cloudRpc.homeHostAPI.operateDelete(pathSegments).onSync();
                        break;
                    case REQ_GET:
                        cloudAnswerSync = cloudRpc.homeHostAPI.operateGet(pathSegments).onSync();
                        break;
                    case REQ_PUT:
                        cloudAnswerSync = cloudRpc.homeHostAPI.operatePut(pathSegments,body).onSync();
                        break;
                    default:
                        // None of the public host methods pass ADD or QUERY, so this branch is
                        // reached only by a code this dispatcher has no operation for.
                        throw new NativeArgumentsParseException("Invalid request type " + type);
                }

                if (cloudAnswerSync.isSucc()) {
                    // A successful response without content resolves as "{}", so JS can parse
                    // every resolved value as a JSON object.
                    JsonObject content = cloudAnswerSync.getContent() == null ? new JsonObject() : cloudAnswerSync.getContent();
                    promise.resolve(content.toString());
                } else {
                    CloudError error = cloudAnswerSync.getError() == null ? new CloudError() : cloudAnswerSync.getError();
                    promise.reject(String.valueOf(error.getCode()), error.getMsg());
                }

            }

            @Override
            public void taskFin(Object object) throws Exception {

            }
        });

        thread.start();
    }


    @ReactMethod
    public void addLinkage(String linkage, Promise promise) {

        NewLog.debug(TAG,"addLinkage");

        // Gson maps the JSON string's fields onto a Linkage; a malformed string throws here,
        // before any request starts.
        Gson gson = new Gson();
        Linkage linkageObj = gson.fromJson(linkage, Linkage.class);

        // A linkage being added has no id yet, so the path argument is null.
        doLinkageTask(REQ_ADD, null, linkageObj, promise);
    }

    @ReactMethod
    public void delLinkage(String id, Promise promise) {

        NewLog.debug(TAG,"delLinkage");
        // The id serves as the path segment for delete, set and get.
        doLinkageTask(REQ_DEL, id, null, promise);
    }

    @ReactMethod
    public void setLinkage(String id, String linkage, Promise promise) {
        NewLog.debug(TAG,"setLinkage");
        Gson gson = new Gson();
        Linkage linkageObj = gson.fromJson(linkage, Linkage.class);
        doLinkageTask(REQ_SET, id, linkageObj, promise);
    }

    @ReactMethod
    public void getLinkage(String id, Promise promise) {
        NewLog.debug(TAG,"getLinkage");
        doLinkageTask(REQ_GET, id, null, promise);

    }

    @ReactMethod
    public void queryLinkage(Promise promise) {
        NewLog.debug(TAG,"queryLinkage");
        doLinkageTask(REQ_QUERY, null, null, promise);

    }

    /**
     * Same flow as doHostTask but dispatched to linkageAPI. pathSegments carries the linkage id
     * and linkage carries the deserialized object, each null where the operation does not use it;
     * QUERY needs neither.
     */
    private void doLinkageTask(final int type, final String pathSegments,final Linkage linkage, final Promise promise) {

        Thread thread = new Thread(new AbstractTask() {

            @Override
            public void taskRun(Object object) throws Exception {


                CloudRpc cloudRpc = CloudRpcBuilder.create();
                CloudAnswerSync cloudAnswerSync;

                switch (type) {
                    case REQ_ADD:
                        cloudAnswerSync = cloudRpc.linkageAPI.add(linkage).onSync();
                        break;
                    case REQ_DEL:
                        cloudAnswerSync = cloudRpc.linkageAPI.del(pathSegments).onSync();
                        break;
                    case REQ_SET:
                        cloudAnswerSync = cloudRpc.linkageAPI.set(pathSegments,linkage).onSync();
                        break;
                    case REQ_GET:
                        cloudAnswerSync = cloudRpc.linkageAPI.get(pathSegments).onSync();
                        break;
                    case REQ_QUERY:
                        cloudAnswerSync = cloudRpc.linkageAPI.query().onSync();
                        break;
                    default:
                        throw new NativeArgumentsParseException("Invalid request type " + type);
                }

                if (cloudAnswerSync.isSucc()) {
                    JsonObject content = cloudAnswerSync.getContent() == null ? new JsonObject() : cloudAnswerSync.getContent();
                    promise.resolve(content.toString());
                } else {
                    CloudError error = cloudAnswerSync.getError() == null ? new CloudError() : cloudAnswerSync.getError();
                    promise.reject(String.valueOf(error.getCode()), error.getMsg());
                }

            }

            @Override
            public void taskFin(Object object) throws Exception {

            }
        });

        thread.start();
    }

    @ReactMethod
    public void bindHost(String id, String bindCode, final Promise promise) {

        // The adapter reports through onSuccess or onError rather than returning an answer, so no
        // thread is started here.
        ResponseListener resultListener = new ResponseListener() {
            @Override
            public void onSuccess(String apiName, Object object) {
                try {
                    // The listener acts only when the callback carries the same API name given to
                    // ZResponse below. The response object is ignored, and JS receives true.
                    if(apiName.equals("/api/bind-homehost"))
                    {
                        promise.resolve(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }

            @Override
            public void onError(String apiName, int type) {//type是具体错误
                // The numeric error type becomes the rejection code as a string, e.g. type 3 gives
                // code "3", with the fixed message "onError".
                promise.reject(String.valueOf(type), "onError");
            }
        };

        // The API name tagged on ZResponse must equal the string checked in onSuccess, or success
        // is never reported to JS.
        HttpAdapterManger.getOssxRequest().bindHomehost(id, bindCode,new ZResponse("/api/bind-homehost",resultListener));
    }

    @ReactMethod
    public void unbindHost(String id, final Promise promise) {

        ResponseListener resultListener = new ResponseListener() {
            @Override
            public void onSuccess(String apiName, Object object) {
                try {
                    if(apiName.equals("/api/unbind-host"))
                    {
                        promise.resolve(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }

            @Override
            public void onError(String apiName, int type) {
                promise.reject(String.valueOf(type), "onError");
            }
        };
        // Same pattern as bindHost, with its own API name; the onSuccess check and this ZResponse
        // tag must stay equal.
        HttpAdapterManger.getOssxRequest().unbindHosts(id, 6,new ZResponse("/api/unbind-host",resultListener));
    }

    @ReactMethod
    public void renameHost(final String oid, final String name, final Promise promise) {

        ResponseListener resultListener = new ResponseListener() {
            @Override
            public void onSuccess(String apiName, Object object) {
                try {
                    if(apiName.equals("/api/upsert-hostname"))
                    {
                        // The application's cached host list is updated in place, so every cached
                        // host with this oid shows the new name without a refetch. An exception
                        // here rejects with that exception instead of resolving true.
                        for(DevHost devHost : AppApplication.devHostPresenter.getDevHosts())
                        {
                            if(devHost.getOid().equals(oid))
                                devHost.setName(name);
                        }

                        promise.resolve(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject(e);

                }
            }

            @Override
            public void onError(String apiName, int type) {
                promise.reject(String.valueOf(type), "onError");
            }
        };
        // The rename goes through the nickname call with the host type string; oid and name are
        // final because the callback above reads them.
        HttpAdapterManger.getOssxRequest().OssxSetNickName(oid,name, DevHostOdm.host.toString(),new ZResponse("/api/upsert-hostname",resultListener));

    }

    @ReactMethod
    public void renameSensor(String id, String oid, String name,final Promise promise) {

        ResponseListener resultListener = new ResponseListener() {
            @Override
            public void onSuccess(String apiName, Object object) {
                try {
                    if(apiName.equals("/api/upsert-bridgedname"))
                    {
                        promise.resolve(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }

            @Override
            public void onError(String apiName, int type) {
                promise.reject(String.valueOf(type), "onError");
            }
        };

        // A sensor rename passes the id, host type, sensor oid and name; unlike renameHost, no
        // cached list is touched.
        HttpAdapterManger.getOssxRequest().SetBridgedName(id, DevHostOdm.host.toString(), oid, name,new ZResponse("/api/upsert-bridgedname",resultListener));
    }



    //wifi配网接口
    @ReactMethod
    public void connectToHomeRouter(String ssid, String password, final Promise promise) {

        // Only the SSID is logged; the password stays out of the log.
        NewLog.debug(TAG,"connectToHomeRouter(" + ssid + ")");

        HostNetworkConfigurationManager.HostConnectWiFiListener connectWiFiListener = new HostNetworkConfigurationManager.HostConnectWiFiListener() {
            @Override
            public void onConnectWiFi(boolean isHasHostConnectWifi) {
                // This listener only resolves, with true or false, so JS checks the value rather
                // than catching a rejection.
                if (isHasHostConnectWifi)
                    promise.resolve(true);
                else
                    promise.resolve(false);
            }
        };

        // A new manager is created for each call and given the listener that settles the promise.
        HostNetworkConfigurationManager hostNetworkConfigurationManager = new HostNetworkConfigurationManager();
        hostNetworkConfigurationManager.wirelessHostConnectWiFi(ssid,password,connectWiFiListener);
    }

    @ReactMethod
    public void getSsidList(final Promise promise) {
        NewLog.debug(TAG,"getSsidList");
        HostNetworkConfigurationManager.GetWiFiListListener getWiFiListListener = new HostNetworkConfigurationManager.GetWiFiListListener() {
            @Override
            public void onGetWiFiList(JSONObject respJson) {
                // The scan result reaches JS as a JSON string to be parsed there.
                promise.resolve(respJson.toString());
            }
        };
        HostNetworkConfigurationManager hostNetworkConfigurationManager = new HostNetworkConfigurationManager();
        hostNetworkConfigurationManager.scanWiFi(getWiFiListListener);

    }

}

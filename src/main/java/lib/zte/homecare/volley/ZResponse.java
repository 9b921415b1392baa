/*
 * Carries what a request caller passes in: the api name, the listener for results, a flavour
 * saying whether a typed result is wanted, and error-display settings. The request classes read
 * the flavour to decide whether to give their ResponseHandler a target type.
 */
package lib.zte.homecare.volley;

public class ZResponse<T> {
    /* 未使用解析 */
    public static final int UNTREATED = 0x01;
    /* 已处理 */
    public static final int TREATED  = 0x00;
    public static final String TAG = "ZResponse";
    public String api;
    public boolean autoShowErrorTips = true;
    public String errorString = "";
    public ResponseListener<T> listener;
    public int flavour;

    /**
     * Defaults flavour to TREATED (0), so the request methods that check it will set a target type
     * for callers of this constructor.
     */
    public ZResponse(String api, ResponseListener<T> listener) {
        setApi(api);
        this.listener = listener;
        this.flavour = TREATED;
    }

    public ZResponse(String api, int flavour, ResponseListener<T> listener) {
        setApi(api);
        this.listener = listener;
        this.flavour = flavour;
    }

    public String getApi() {
        return api;
    }

    public String getErrorString() {
        return errorString;
    }

    @Flavour
    public int getFlavour() {
        return flavour;
    }

    public ResponseListener<T> getListener() {
        return listener;
    }

    public boolean isAutoShowErrorTips() {
        return autoShowErrorTips;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setAutoShowErrorTips(boolean autoShowErrorTips) {
        this.autoShowErrorTips = autoShowErrorTips;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public void setFlavour(@Flavour int flavour) {
        this.flavour = flavour;
    }

    public void setListener(ResponseListener<T> listener) {
        this.listener = listener;
    }

    /**
     * The annotation declares no members and no retention, so it marks flavour values without
     * limiting them to TREATED or UNTREATED.
     */
    public static @interface Flavour {
    }
}

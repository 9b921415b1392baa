/*
 * Holds the outcome of one request: how it was sent, an optional MQTT session id, the raw JSON
 * reply and error details. The reply is parsed into a ZResponse only on demand by getZResponse,
 * which getZError builds on. The separately stored zError and error message are set by callers and
 * do not depend on the parsed reply.
 */
package lib.zte.router.util;

import lib.zte.router.logic.SmartAPI;

import org.json.JSONObject;

public class ZNetResult {

    public String mqttSessionId = null;
    public SmartAPI.SEND_TYPE sendType;
    public ZResponse zResponse = null;
    public String strErrorMessage = "";
    public ZError zError = null;
    public RESULT_TYPE resultTpe;
    public JSONObject response;

    /**
     * Reads the zResponse field directly without parsing, so it returns null until getZResponse
     * has run or zResponse has been assigned.
     */
    public String getCode() {
        if (null != zResponse && null != zResponse.getError()) {
            return zResponse.getError().getCode();
        }
        return null;
    }

    public String getMqttSessionId() {
        return mqttSessionId;
    }

    public void SetMqttSessionId(String mqttSessionId) {
        this.mqttSessionId = mqttSessionId;
    }

    public SmartAPI.SEND_TYPE getSendType() {
        return sendType;
    }

    public ZNetResult(SmartAPI.SEND_TYPE sendType) {
        this.sendType = sendType;
    }

    public ZNetResult(SmartAPI.SEND_TYPE sendType, String mqttSessionId) {
        this.mqttSessionId = mqttSessionId;
        this.sendType = sendType;
    }

    public String getStrErrorMessage() {
        return strErrorMessage;
    }

    public ZError getZError() {
        if (null != getZResponse()) {
            return zResponse.getError();
        }

        return null;
    }

    /**
     * Caches the parsed reply; if parsing yields null, the next call parses again.
     */
    public ZResponse getZResponse() {
        if (zResponse == null) {
            zResponse = ZResponse.parseResponse(response);
        }
        return zResponse;
    }

    public void setzError(ZError zError) {
        this.zError = zError;
    }

    public ZError getzError() {
        return zError;
    }

    public void setStrErrorMessage(String strErrorMessage) {
        this.strErrorMessage = strErrorMessage;
    }

    public void setErrorMessage(String strErrorMessage){
        setStrErrorMessage(strErrorMessage);
    }

    public enum RESULT_TYPE{
        RESULT_OK,//正常情况
        RESULT_CONNECT_ERROR,//发送错误
        RESULT_TIMEOUT//接收消息超时
    }


}

/*
 * Carries the common JSON-RPC fields of a response, mapped by Gson: the protocol version string,
 * the request id and an optional error object.
 */
package com.talletia.smartrouter.entity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseParamsModel implements Serializable {
    @SerializedName("jsonrpc")
    public String jsonRpc;

    @SerializedName("id")
    public String id;

    /**
     * Null when the parsed JSON has no "error" key.
     */
    @SerializedName("error")
    public ErrorModel errorModel;

    public ErrorModel getErrorModel() {
        return errorModel;
    }

    public String getId() {
        return id;
    }

    public String getJsonRpc() {
        return jsonRpc;
    }

    public void setErrorModel(ErrorModel errorModel) {
        this.errorModel = errorModel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJsonRpc(String jsonRpc) {
        this.jsonRpc = jsonRpc;
    }
}

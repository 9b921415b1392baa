/*
 * Holds the error object of a response, with its code, message and data all kept as strings.
 */
package com.talletia.smartrouter.entity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorModel implements Serializable {
    @SerializedName("code")
    public String code;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        // Any code other than "-1" overwrites the stored message with the result of getErrorId(),
        // so only code "-1" keeps the received message. The code must be non-null when this is
        // called.
        if (!code.equals("-1")) {
            message = getErrorId();
        }
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorId() {
        return "";
    }
}

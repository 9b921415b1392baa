/*
 * One name/value pair that Gson reads from the JSON keys "Name" and "Value"; GetParamMode turns a
 * list of these into one flat JSON object keyed by name.
 */
package com.talletia.smartrouter.entity.model.get;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetModel implements Serializable {
    @SerializedName("Name")
    public String name;
    @SerializedName("Value")
    public String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

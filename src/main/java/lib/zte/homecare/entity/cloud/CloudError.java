package lib.zte.homecare.entity.cloud;

import java.io.Serializable;

/**
 * Error of a cloud call: HTTP or server code and its message.
 */
public class CloudError implements Serializable {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

/*
 * Holds a stream-token reply: a token string, an int reqtype, a reqserver string and a nested
 * CameraTokenStream with the LAN address. Each accessor reads or writes its public field
 * unchanged.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;

/**
 * Reply of get-stream-token: token for the stream, reqtype how to reach it, reqserver "host:port" of the relay.
 */
public class CameraToken implements Serializable {
    public String token;
    public int reqtype;
    /**
     * Kept as one "host:port" string; a caller that needs the two parts must split it at the colon
     * itself.
     */
    public String reqserver;
    public CameraTokenStream streamUrl;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getReqtype() {
        return reqtype;
    }

    public void setReqtype(int reqtype) {
        this.reqtype = reqtype;
    }

    public String getReqserver() {
        return reqserver;
    }

    public void setReqserver(String reqserver) {
        this.reqserver = reqserver;
    }

    public CameraTokenStream getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(CameraTokenStream streamUrl) {
        this.streamUrl = streamUrl;
    }
}

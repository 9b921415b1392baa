/*
 * Hands callers the request groups for the cloud services (object storage, router, cloud, push,
 * capability, camera, lock, message) through static getters, and keeps no state of its own.
 */
package com.httpRequestAdapter;

import lib.zte.homecare.volley.HomecareRequest.CameraRequest;
import lib.zte.homecare.volley.HomecareRequest.CapabilityRequest;
import lib.zte.homecare.volley.HomecareRequest.CloudRequest;
import lib.zte.homecare.volley.HomecareRequest.LockRequest;
import lib.zte.homecare.volley.HomecareRequest.MessageRequest;
import lib.zte.homecare.volley.HomecareRequest.OssxRequest;
import lib.zte.homecare.volley.HomecareRequest.PushRequest;
import lib.zte.homecare.volley.HomecareRequest.RouterRequest;

/**
 * One entry point for the cloud request groups: each getter hands out the shared instance
 * of that group.
 */
public class HttpAdapterManger {

    /**
     * Every getter only forwards to that class's static getInstence(). Which instance comes back,
     * and whether it is reused between calls, is decided by that class, not here.
     */
    public static OssxRequest getOssxRequest() {
        return OssxRequest.getInstence();
    }

    public static RouterRequest getRouterRequest() {
        return RouterRequest.getInstence();
    }

    public static CloudRequest getCloudRequest() {
        return CloudRequest.getInstence();
    }

    public static PushRequest getPushRequest() {
        return PushRequest.getInstence();
    }

    public static CapabilityRequest getCapabilityRequest() {
        return CapabilityRequest.getInstence();
    }

    public static CameraRequest getCameraRequest() {
        return CameraRequest.getInstence();
    }

    public static LockRequest getLockRequest() {
        return LockRequest.getInstence();
    }

    public static MessageRequest getMessageRequest() {
        return MessageRequest.getInstence();
    }
}

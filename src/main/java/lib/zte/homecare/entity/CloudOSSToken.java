/*
 * Seven string fields of a credential reply, each with a getter and setter that store and return
 * the value as is. All stay null until set, and being Serializable the object can travel in an
 * Intent or Bundle.
 */
package lib.zte.homecare.entity;

import java.io.Serializable;

/**
 * Temporary upload credentials for the cloud object store (get-ossupload-token).
 */
public class CloudOSSToken implements Serializable {
    /**
     * Nothing here validates, merges or expires these values; a newer reply must overwrite each
     * field, as setters replace values outright.
     */
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String endpoint;
    public String bucketName;
    public String key;
    /**
     * A separate string from endpoint, bucketName and key; this class does not derive one from the
     * others.
     */
    public String downloadUrl;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}

package com.welvitor.homecare.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row for the latest snapshot of a camera: where the picture is and how it is
 * encrypted (same values as lib.zte.homecare.entity.DevData.Camera.CameraSnap, plus the camera
 * oid and the time it was taken).
 */
@DatabaseTable(tableName = "cameraSnap")
public class CameraSnap {
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(canBeNull = true, index = true)
    public String oid;

    @DatabaseField(canBeNull = true)
    public String url;

    @DatabaseField(canBeNull = true)
    public String mediakey;

    @DatabaseField(canBeNull = true)
    public int encryptmethod;

    @DatabaseField(canBeNull = true)
    public long ts;

    public int getId() {
        return id;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediakey() {
        return mediakey;
    }

    public void setMediakey(String mediakey) {
        this.mediakey = mediakey;
    }

    public int getEncryptmethod() {
        return encryptmethod;
    }

    public void setEncryptmethod(int encryptmethod) {
        this.encryptmethod = encryptmethod;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}

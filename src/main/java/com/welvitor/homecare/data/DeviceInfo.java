/*
 * Maps a row of the deviceInfo table, holding a required oid string, a required integer id and an
 * optional dev_info string.
 */
package com.welvitor.homecare.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "deviceInfo")
public class DeviceInfo {
    @DatabaseField(canBeNull = false)
    public String oid;

    /**
     * Unlike AppDeviceUUid, id here is a plain column and not generated, so callers must set it
     * themselves; no field is declared as the table key.
     */
    @DatabaseField(canBeNull = false)
    public int id;

    @DatabaseField(canBeNull = true)
    public String dev_info;

    public String getDev_info() {
        return dev_info;
    }

    public int getId() {
        return id;
    }

    public String getOid() {
        return oid;
    }

    public void setDev_info(String dev_info) {
        this.dev_info = dev_info;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }
}

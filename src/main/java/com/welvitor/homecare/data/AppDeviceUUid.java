package com.welvitor.homecare.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Each row gets its id from the database on insert; uuid must be set first, since its column
 * rejects null.
 */
@DatabaseTable(tableName = "aapUUID")
public class AppDeviceUUid {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(canBeNull = false)
    public String uuid;

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

/*
 * Mutable message keyed by oid; its only constructor requires an oid and stores it through setOid,
 * so there is no empty form.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 本地网络监视设备成功
 */
public class LocalDeviceMonitoringSucc {
    public  String oid;


    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public LocalDeviceMonitoringSucc(String  ooid)
    {
        setOid(ooid);
    }


}

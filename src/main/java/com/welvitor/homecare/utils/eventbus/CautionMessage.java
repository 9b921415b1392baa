/*
 * Message holding a device oid; built with no argument, oid stays null until setOid is called.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 硬件告警消息
 */
public class CautionMessage {
    public  String oid;

    public CautionMessage()
    {

    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public CautionMessage(String  ooid)
    {
        setOid(ooid);
    }


}

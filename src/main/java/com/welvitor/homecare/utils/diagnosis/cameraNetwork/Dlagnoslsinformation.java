package com.welvitor.homecare.utils.diagnosis.cameraNetwork;

public class Dlagnoslsinformation {

    public String oid;

    // 设备类型
    public String cType;

    public DlagnoslsListen dlagnoslsListen;

    public Dlagnoslsinformation(String oid, String cType, DlagnoslsListen dlagnoslsListen) {
        this.oid = oid;
        this.dlagnoslsListen = dlagnoslsListen;
        this.cType = cType;
    }

    public DlagnoslsListen getDlagnoslsListen() {
        return dlagnoslsListen;
    }

    public String getOid() {
        return oid;
    }

    public String getcType() {
        return cType;
    }

    public void setDlagnoslsListen(DlagnoslsListen dlagnoslsListen) {
        this.dlagnoslsListen = dlagnoslsListen;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setcType(String cType) {
        this.cType = cType;
    }

}

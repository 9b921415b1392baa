/*
 * Holds the camera id (oid), its device type and a DiagnosisListen for a camera network diagnosis
 * in one mutable object. The fields are public, so the getters and setters are not the only way to
 * reach them.
 */
package com.welvitor.homecare.utils.diagnosis.cameraNetwork;

public class Diagnosisinformation {

    public String oid;

    // 设备类型
    public String cType;

    public DiagnosisListen diagnosisListen;

    /**
     * No argument is checked, so null values are stored as given.
     */
    public Diagnosisinformation(String oid, String cType, DiagnosisListen diagnosisListen) {
        this.oid = oid;
        this.diagnosisListen = diagnosisListen;
        this.cType = cType;
    }

    public DiagnosisListen getDiagnosisListen() {
        return diagnosisListen;
    }

    public String getOid() {
        return oid;
    }

    public String getcType() {
        return cType;
    }

    public void setDiagnosisListen(DiagnosisListen diagnosisListen) {
        this.diagnosisListen = diagnosisListen;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setcType(String cType) {
        this.cType = cType;
    }

}

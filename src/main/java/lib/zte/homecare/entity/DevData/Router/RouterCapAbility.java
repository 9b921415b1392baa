/*
 * Flat set of fifteen int feature flags, each with a plain getter and setter that do no
 * validation. Because the fields are ints rather than booleans, any value can be stored: after
 * setLed(2), a check written as == 1 reports the feature unsupported while a check written as != 0
 * reports it supported. A fresh instance has every flag at 0, so every feature reads as
 * unsupported until a value is written.
 */
package lib.zte.homecare.entity.DevData.Router;

import java.io.Serializable;

/**
 * Router functions the app may offer; 1 supported, 0 not.
 */
public class RouterCapAbility implements Serializable {
    /**
     * Field names feed the default serialVersionUID that Java computes for a Serializable class
     * without one, so renaming any field stops instances serialized earlier from deserializing.
     */
    public int adminiStratorPass;
    public int cjdShare;
    public int familyConcern;
    public int firmwareUpdate;
    public int led;
    public int mobileBackups;
    public int networkOptimization;
    public int parentControl;
    public int quickCheck;
    public int rebootSchedule;
    public int safeProtect;
    /**
     * Referenced by this exact spelling in its getter and setter; renaming it means renaming both
     * as well.
     */
    public int signalIntensityl;
    public int visitorNetwork;
    public int wifiSchedule;
    public int wifiSetting;

    public int getAdminiStratorPass() {
        return adminiStratorPass;
    }

    public void setAdminiStratorPass(int adminiStratorPass) {
        this.adminiStratorPass = adminiStratorPass;
    }

    public int getCjdShare() {
        return cjdShare;
    }

    public void setCjdShare(int cjdShare) {
        this.cjdShare = cjdShare;
    }

    public int getFamilyConcern() {
        return familyConcern;
    }

    public void setFamilyConcern(int familyConcern) {
        this.familyConcern = familyConcern;
    }

    public int getFirmwareUpdate() {
        return firmwareUpdate;
    }

    public void setFirmwareUpdate(int firmwareUpdate) {
        this.firmwareUpdate = firmwareUpdate;
    }

    public int getLed() {
        return led;
    }

    public void setLed(int led) {
        this.led = led;
    }

    public int getMobileBackups() {
        return mobileBackups;
    }

    public void setMobileBackups(int mobileBackups) {
        this.mobileBackups = mobileBackups;
    }

    public int getNetworkOptimization() {
        return networkOptimization;
    }

    public void setNetworkOptimization(int networkOptimization) {
        this.networkOptimization = networkOptimization;
    }

    public int getParentControl() {
        return parentControl;
    }

    public void setParentControl(int parentControl) {
        this.parentControl = parentControl;
    }

    public int getQuickCheck() {
        return quickCheck;
    }

    public void setQuickCheck(int quickCheck) {
        this.quickCheck = quickCheck;
    }

    public int getRebootSchedule() {
        return rebootSchedule;
    }

    public void setRebootSchedule(int rebootSchedule) {
        this.rebootSchedule = rebootSchedule;
    }

    public int getSafeProtect() {
        return safeProtect;
    }

    public void setSafeProtect(int safeProtect) {
        this.safeProtect = safeProtect;
    }

    public int getSignalIntensityl() {
        return signalIntensityl;
    }

    public void setSignalIntensityl(int signalIntensityl) {
        this.signalIntensityl = signalIntensityl;
    }

    public int getVisitorNetwork() {
        return visitorNetwork;
    }

    public void setVisitorNetwork(int visitorNetwork) {
        this.visitorNetwork = visitorNetwork;
    }

    public int getWifiSchedule() {
        return wifiSchedule;
    }

    public void setWifiSchedule(int wifiSchedule) {
        this.wifiSchedule = wifiSchedule;
    }

    public int getWifiSetting() {
        return wifiSetting;
    }

    public void setWifiSetting(int wifiSetting) {
        this.wifiSetting = wifiSetting;
    }
}

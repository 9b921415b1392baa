package lib.zte.router.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A device under parental control with its rules. The logo is kept as the text of a drawable
 * resource id (as the device list stores it) and read back as that id.
 */
public class ParentControlDeviceData {
    public String deviceName;
    public String deviceMac;
    public String deviceLogo;
    public List<ParentControlRuleData> data = new ArrayList<>();

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    /** The drawable id, or 0 when the stored text is not a number. */
    public int getDeviceLogo() {
        try {
            return deviceLogo == null ? 0 : Integer.parseInt(deviceLogo.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setDeviceLogo(String deviceLogo) {
        this.deviceLogo = deviceLogo;
    }

    public List<ParentControlRuleData> getData() {
        return data;
    }

    public void setData(List<ParentControlRuleData> data) {
        this.data = data;
    }
}

package lib.zte.router.util;

import java.util.Map;

/**
 * One parental-control rule of a device: its position in the list and the rule's values
 * (parentBeginTime, parentEndTime, parentWeek ...).
 */
public class ParentControlRuleData {
    public int index;
    public String deviceName;
    public Map<String, Object> rule;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Map<String, Object> getRule() {
        return rule;
    }

    public void setRule(Map<String, Object> rule) {
        this.rule = rule;
    }
}

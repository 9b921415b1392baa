package lib.zte.homecare.entity;

import java.io.Serializable;

/**
 * A time rule of an alarm or recording setting: id orders the rules (0 all day, 1 and 2 time
 * periods), enabled, daypart "hhmm-hhmm", weekdays (e.g. "1,2,3").
 */
public class MotiondetectTrigger implements Serializable, Comparable<MotiondetectTrigger> {
    public int id;
    public boolean enabled;
    public String daypart;
    public String weekdays;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDaypart() {
        return daypart;
    }

    public void setDaypart(String daypart) {
        this.daypart = daypart;
    }

    public String getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }

    /** Orders by id, so index 0 is the all-day rule after sorting. */
    @Override
    public int compareTo(MotiondetectTrigger other) {
        return id < other.id ? -1 : (id == other.id ? 0 : 1);
    }
}

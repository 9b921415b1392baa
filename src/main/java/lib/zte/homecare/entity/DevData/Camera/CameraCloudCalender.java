/*
 * Holds the list of calendar day strings; the setter stores the caller's own list rather than a
 * copy, so later changes to that list show here.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Days (yyyyMMdd) that hold cloud recordings or messages.
 */
public class CameraCloudCalender implements Serializable {
    public ArrayList<String> calendar;

    public ArrayList<String> getCalendar() {
        return calendar;
    }

    public void setCalendar(ArrayList<String> calendar) {
        this.calendar = calendar;
    }
}

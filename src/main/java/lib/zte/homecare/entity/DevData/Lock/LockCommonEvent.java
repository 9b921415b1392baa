/*
 * Holds one lock event as a Serializable record and turns its ctime, read as milliseconds since
 * the epoch, into display text: a dotted date header, a 24-hour time and a weekday name.
 * SimpleDateFormat and Calendar do the formatting, so the device's default time zone and locale
 * shape the output. The isFakeData flag changes all three results: the date gets a space and an
 * SDK-supplied suffix, while the time and weekday come back empty. The other fields are plain
 * values behind getters and setters.
 */
package lib.zte.homecare.entity.DevData.Lock;

import com.peltelin.LogSwitch;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lib.zte.homecare.ZTEHomecareSDK;

public class LockCommonEvent implements Serializable {

    public int action;
    public int cate;
    public long ctime;
    public String eventId;
    public int flag;
    public int section;
    /**
     * Starts as an empty LockEventType, so getParams returns non-null unless setParams is given
     * null.
     */
    public LockEventType params = new LockEventType();
    public long ocfTime;
    public long locklinkTime;
    public String locklinkURL;
    public boolean isFakeData;

    public int getAction() {
        return action;
    }

    public int getCate() {
        return cate;
    }

    public long getCtime() {
        return ctime;
    }

    public String getEventId() {
        return eventId;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Formats ctime as yyyy.MM.dd. For example, ctime 86400000 in a UTC zone gives "1970.01.02".
     * For fake data, the text that ZTEHomecareSDK.getString returns for the fake-event key is
     * appended after a space. Any exception while building either part, including that lookup,
     * returns "". The stack trace is printed only when LogSwitch.isLogOn.
     */
    public String getHeadDate() {
        SimpleDateFormat format;
        Date date;
        String tstr = "";
        try {
            date = new Date(ctime);
            if (!isFakeData) {
                format = new SimpleDateFormat("yyyy.MM.dd");
            } else {
                format = new SimpleDateFormat("yyyy.MM.dd");
                tstr = " " + ZTEHomecareSDK.getString("zhsdk_http_smartlock_main_lock_fake_event_time");
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();

            return "";
        }
        return format.format(date) + tstr;
    }

    public long getLocklinkTime() {
        return locklinkTime;
    }

    public String getLocklinkURL() {
        return locklinkURL;
    }

    public long getOcfTime() {
        return ocfTime;
    }

    public LockEventType getParams() {
        return params;
    }

    public int getSection() {
        return section;
    }

    /**
     * Returns "" for fake data before reading ctime. Otherwise it formats ctime as HH:mm on a
     * 24-hour clock, so ctime 0 in a UTC zone gives "00:00".
     */
    public String getTime() {
        if (isFakeData) return "";
        SimpleDateFormat format;
        Date date = null;
        try {
            date = new Date(ctime);
            format = new SimpleDateFormat("HH:mm");
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();

            return "";
        }
        return format.format(date);
    }

    /**
     * Fake data returns "" without reading ctime. Calendar.DAY_OF_WEEK numbers the days from 1 for
     * Sunday to 7 for Saturday, and each number maps to its own SDK string key. A value outside 1
     * to 7 falls through to "".
     */
    public String getWeekday() {
        if (isFakeData) return "";

        Calendar instance = java.util.Calendar
                .getInstance();
        instance.setTimeInMillis(ctime);
        switch ((instance.get(Calendar.DAY_OF_WEEK))) {
            case 1:
                return ZTEHomecareSDK.getString("zhsdk_http_sunday");
            case 2:
                return ZTEHomecareSDK.getString("zhsdk_http_monday");
            case 3:
                return ZTEHomecareSDK.getString("zhsdk_http_tuesday");
            case 4:
                return ZTEHomecareSDK.getString("zhsdk_http_wednesday");
            case 5:
                return ZTEHomecareSDK.getString("zhsdk_http_thursday");
            case 6:
                return ZTEHomecareSDK.getString("zhsdk_http_friday");
            case 7:
                return ZTEHomecareSDK.getString("zhsdk_http_saturday");
            default:
                break;
        }
        return "";
    }

    public boolean isFakeData() {
        return isFakeData;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setFakeData(boolean isFakeData) {
        this.isFakeData = isFakeData;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setLocklinkTime(long locklinkTime) {
        this.locklinkTime = locklinkTime;
    }

    public void setLocklinkURL(String locklinkURL) {
        this.locklinkURL = locklinkURL;
    }

    public void setOcfTime(long ocfTime) {
        this.ocfTime = ocfTime;
    }

    public void setParams(LockEventType params) {
        this.params = params;
    }

    public void setSection(int section) {
        this.section = section;
    }

}

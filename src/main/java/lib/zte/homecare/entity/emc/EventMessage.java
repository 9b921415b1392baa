/*
 * Holds one message-center event and derives display text from it. The three date-string getters
 * share a private format helper applied to ctime, and getWeekday reads the day of the week from a
 * Calendar and maps it to a localized string from ZTEHomecareSDK. getShortDurationTime turns
 * duration into minutes and seconds. Only section and select have setters; every other field is
 * written directly.
 */
package lib.zte.homecare.entity.emc;

import com.peltelin.LogSwitch;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lib.zte.homecare.ZTEHomecareSDK;

/**
 * One message-center event. ctime/atime are epoch milliseconds (atime: when it was read, 0
 * unread); params carries the event's extra values (oid, odm, picurl ...). The display getters
 * format ctime in the device's default time zone; section and select are list state.
 */
public class EventMessage implements Serializable {
    public String id;
    public String oid;
    public String odm;
    public int action;
    public int cate;
    public long ctime;
    public long atime;
    public String title;
    public String content;
    public String imageUrl;
    public String thumbUrl;
    public String videoUrl;
    /** Clip length in seconds. */
    public int duration;
    /**
     * Starts as an empty HashMap rather than null, so get on a fresh instance returns null for a
     * missing key instead of throwing. Because the field is public, a later assignment can still
     * replace the map with null.
     */
    public Map<String, String> params = new HashMap<>();
    public EMCImageEncrypt imageEncrypt;
    public EMCThumbEncrypt thumbEncrypt;
    public EMCVideoEncrypt videoEncrypt;
    public int section;
    public boolean select;

    public String getId() {
        return id;
    }

    public String getOid() {
        return oid;
    }

    public String getOdm() {
        return odm;
    }

    public int getAction() {
        return action;
    }

    public int getCate() {
        return cate;
    }

    public long getCtime() {
        return ctime;
    }

    public long getAtime() {
        return atime;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public EMCImageEncrypt getEMCImageEncrypt() {
        return imageEncrypt;
    }

    public EMCThumbEncrypt getEMCThumbEncrypt() {
        return thumbEncrypt;
    }

    public EMCVideoEncrypt getEmcVideoEncrypt() {
        return videoEncrypt;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public boolean isSelect() {
        return select;
    }

    public void setIsSelect(boolean select) {
        this.select = select;
    }

    /**
     * Builds a new SimpleDateFormat on every call, in the default locale and time zone, so no
     * instance of that non-thread-safe class is shared. An invalid pattern throws
     * IllegalArgumentException and yields an empty string; the stack trace prints only while
     * LogSwitch.isLogOn is true.
     */
    private String format(String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new Date(ctime));
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
            return "";
        }
    }

    /** "yyyy.MM.dd" of ctime; groups the list by day. */
    public String getHeadDate() {
        return format("yyyy.MM.dd");
    }

    /** "yyyy-MM-dd" of ctime. */
    public String getHeadTime() {
        return format("yyyy-MM-dd");
    }

    /** "HH:mm" of ctime (24-hour clock). */
    public String getHourAndMinTime() {
        return format("HH:mm");
    }

    /** Clip length as "mm:ss". */
    public String getShortDurationTime() {
        // Negative durations clamp to 0, so there is never a minus sign: -3 gives "00:00". For
        // 125, minutes 125/60 = 2 and seconds 125%60 = 5 give "02:05". Minutes are not capped at
        // 59, so 3725 gives "62:05".
        int seconds = Math.max(0, duration);
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Localized weekday of ctime. */
    public String getWeekday() {
        // Calendar.getInstance uses the default time zone, so the same ctime can fall on different
        // weekdays on devices set to different zones.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(ctime);
        switch (instance.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return ZTEHomecareSDK.getString("zhsdk_http_sunday");
            case Calendar.MONDAY:
                return ZTEHomecareSDK.getString("zhsdk_http_monday");
            case Calendar.TUESDAY:
                return ZTEHomecareSDK.getString("zhsdk_http_tuesday");
            case Calendar.WEDNESDAY:
                return ZTEHomecareSDK.getString("zhsdk_http_wednesday");
            case Calendar.THURSDAY:
                return ZTEHomecareSDK.getString("zhsdk_http_thursday");
            case Calendar.FRIDAY:
                return ZTEHomecareSDK.getString("zhsdk_http_friday");
            case Calendar.SATURDAY:
                return ZTEHomecareSDK.getString("zhsdk_http_saturday");
            // DAY_OF_WEEK always lies between SUNDAY and SATURDAY, so this branch only completes
            // the switch.
            default:
                return "";
        }
    }
}

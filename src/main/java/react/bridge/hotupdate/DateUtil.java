package react.bridge.hotupdate;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Time stamps for the hot update log. */
public class DateUtil {

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    }
}

package lib.zte.homecare.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The current time in the given SimpleDateFormat pattern (device time zone). */
public class DateFormatter {
    public static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}

package app.nettest;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 延迟计算timezone
 *
 *
 */
public class TimeZoneHolder {

    /**
     * Default time zone ID read once at class load; later changes to the default are not seen.
     */
    public static final String timeZoneId;

    static {
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        timeZoneId = timeZone.getID();
    }

}

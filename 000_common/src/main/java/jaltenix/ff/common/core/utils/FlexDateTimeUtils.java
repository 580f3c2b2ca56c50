/*
 * Static helpers that format, parse and shift dates using a caller-given pattern and time zone;
 * formatting and parsing share a private builder of strict SimpleDateFormat instances.
 */
package jaltenix.ff.common.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;

/** Date helpers with an explicit pattern and time zone. */
public final class FlexDateTimeUtils {

    private FlexDateTimeUtils() {
    }

    public static String dateToString(Date pDate, String pPattern, TimeZone pTimeZone) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe to share.
        return format(pPattern, pTimeZone).format(pDate);
    }

    public static Date stringToDate(String pValue, String pPattern, TimeZone pTimeZone) throws FlexCheckedException {
        try {
            return format(pPattern, pTimeZone).parse(pValue);
        } catch (ParseException e) {
            throw new FlexCheckedException("Cannot parse date " + pValue + " with pattern " + pPattern, e);
        }
    }

    /** Adds the days to the given date in place (in the time zone's calendar) and returns it. */
    public static Date addDays(Date pDate, int pDays, TimeZone pTimeZone) {
        Calendar calendar = Calendar.getInstance(pTimeZone);
        calendar.setTime(pDate);
        // Calendar days in pTimeZone, so across a daylight-saving change wall-clock time is kept.
        calendar.add(Calendar.DAY_OF_MONTH, pDays);
        // Writes back into pDate, so the caller's object changes too.
        pDate.setTime(calendar.getTimeInMillis());
        return pDate;
    }

    public static boolean inPast(Date pDate) {
        return pDate.before(new Date());
    }

    private static SimpleDateFormat format(String pPattern, TimeZone pTimeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pPattern);
        // Strict parsing: out-of-range fields such as month 13 fail instead of rolling over.
        format.setLenient(false);
        format.setTimeZone(pTimeZone);
        return format;
    }
}

/*
 * Turns date values into upper-case English text for Groovy scripts. Timestamps become day, month
 * and year with hours and minutes in UTC, other dates become day, month and year only, and all
 * other values pass through unchanged.
 */
package jaltenix.css.migration.groovy;

import java.sql.Timestamp;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

public class MigrationGroovyUtils
{
  private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter
      .ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

  private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter
      .ofPattern("dd-MMM-yyyy HH:mm", Locale.ENGLISH);

  public static String formatTimestampForGroovy(final Timestamp param)
  {
    // The param must be non-null; upper-casing turns a month abbreviation such as Jan into JAN.
    return param.toInstant()
        .atZone(ZoneOffset.UTC)
        .format(DATE_TIME_FORMATTER)
        .toUpperCase();
  }

  public static String formatDateForGroovy(final Date param)
  {
    // java.sql.Date is read through toLocalDate because its toInstant throws
    // UnsupportedOperationException.
    if (param instanceof java.sql.Date sqlDateParam)
    {
      return sqlDateParam.toLocalDate().format(DATE_FORMAT).toUpperCase();
    }
    return param.toInstant()
        .atZone(ZoneOffset.UTC)
        .format(DATE_FORMAT)
        .toUpperCase();
  }

  public static Object formatJavaValueForGroovy(final Object param)
  {
    // Timestamp is tested first because it is a subclass of java.util.Date and would otherwise
    // lose its time part; null matches neither test and is returned as null.
    if (param instanceof Timestamp timestampParam)
    {
      return formatTimestampForGroovy(timestampParam);
    }
    else if (param instanceof Date dateParam)
    {
      return formatDateForGroovy(dateParam);
    }
    else
    {
      return param;
    }
  }
}

package jaltenix.css.core.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jaltenix.css.core.CoreConstants;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class CoreUtils {

  private static final FlexLogger LOG = FlexLogger.getLogger(CoreUtils.class.getName());

  public static String toUpperSnakeCase(@Nullable final String pTargetText) {
    if (FlexCommonUtils.isEmpty(pTargetText)) {
      return "";
    }
    return FlexCommonUtils.fromPascalOrCamelCaseToUppercaseSnakeCase(pTargetText).replaceAll("\\s", "");
  }

  /**
   * The index is counted in encounter order only for sequential streams; on a parallel stream
   * indexes may not match positions.
   */
  public static <T, R> Stream<R> mapWithIndex(final Stream<T> stream, final BiFunction<T, Integer, R> mapper) {
    Objects.requireNonNull(stream);
    Objects.requireNonNull(mapper);

    final AtomicInteger index = new AtomicInteger();

    return stream.map(e -> mapper.apply(e, index.getAndIncrement()));
  }

  public static String toSafeLowerCase(@Nullable final String pToLowerCase) {
    return pToLowerCase == null ? "" : pToLowerCase.toLowerCase();
  }

  /**
   * Sanitizes a filename by removing characters invalid in file names, trimming
   * spaces and dots at both ends and limiting its length
   * 
   * @param name       filename or directory name
   * @param pMaxLength maximum length (capped at 255)
   * @return sanitized name
   */
  public static String sanitizeFilename(String name, final int pMaxLength) {
    if (FlexCommonUtils.isEmpty(name)) {
      return "";
    }

    // 1. Remove characters that are invalid in file names
    name = name.replaceAll("[\\\\/:*?\"<>|]", "");

    // 2. Trim whitespace and dots at start/end
    name = name.replaceAll("^[ .]+", "");
    name = name.replaceAll("[ .]+$", "");

    // Length is clamped to 0..255, so a negative maximum yields an empty string and e.g. 300 is
    // cut to 255.
    int maxLen = Math.min(255, Math.max(0, pMaxLength));
    if (name.length() > maxLen) {
      name = name.substring(0, maxLen);
    }
    return name;
  }

  public static void logFullMessageInChunks(String pMethodName, String pMessage,
      BiConsumer<String, String> pLogFunction) {
    Objects.requireNonNull(pLogFunction);
    if (FlexCommonUtils.isEmpty(pMessage)) {
      return;
    }
    // Messages longer than 3900 characters are logged as numbered parts like "(1/3): ...", one log
    // call each.
    int maxMessageSize = 3900;
    List<String> selectChunks = FlexCommonUtils.splitStringIntoChunks(pMessage, maxMessageSize);
    if (FlexCommonUtils.isNotEmpty(selectChunks) && selectChunks.size() > 1) {
      // split into chunks and log chunk by chunk
      for (int index = 0; index < selectChunks.size(); index++) {
        String currentChunk = selectChunks.get(index);
        String message = String.format("(%s/%s): %s", index + 1, selectChunks.size(), currentChunk);
        pLogFunction.accept(pMethodName, message);
      }
    } else {
      // print full message
      pLogFunction.accept(pMethodName, pMessage);
    }
  }

  /**
   * Uses time-based retry (waits the given number of seconds between retries,
   * retries while the retry condition holds and the maximum number of seconds
   * since start has not passed)
   *
   * @param <T>              return type of checked supplier
   * @param pFunction        function to execute
   * @param pRetryWhile      while this condition occurs
   * @param pIntervalSeconds how often to retry
   * @param pMaxRetrySeconds when should retrying stop
   * @return T
   */
  public static <T> T useRetries(final CheckedSupplier<T> pFunction, final BiFunction<T, Exception, Boolean> pRetryWhile, 
      int pIntervalSeconds, int pMaxRetrySeconds) {
    // mark current time as start time, retry until max retries
    long startTime = System.currentTimeMillis();
    boolean shouldRetry = true;
    T result = null;
    while (shouldRetry) {
      Exception exception = null;
      try {
        result = pFunction.get();
      } catch (Exception e) {
        exception = e;
      }
      // Stops once the condition is false or the elapsed whole seconds reach the maximum; the
      // final result, possibly null after an exception, is returned and the exception is dropped.
      shouldRetry = pRetryWhile.apply(result, exception) && (((System.currentTimeMillis() - startTime) / 1000) < pMaxRetrySeconds);
      if (shouldRetry) {
        LOG.logInfo("useRetries", "Retrying again in {0} seconds", new Object[] { pIntervalSeconds });
        // Sleep happens after the time check, so total time can exceed the maximum by up to one
        // interval.
        FlexCommonUtils.sleep(pIntervalSeconds * 1000L);
      }
    }
    return result;
  }

  /**
   * Leading and trailing quotes are stripped and only their surplus is kept, e.g. "''a'" becomes
   * "'a", then escaped and wrapped to give "'''a'". Null returns null, not a SQL NULL literal.
   */
  public static String safeQuoteSqlParameter(final Object pValue) {
    if (pValue == null) {
      return null;
    }

    String strValue = pValue.toString();

    if (FlexCommonUtils.isEmpty(strValue)) {
      return "''";
    }

    int before = 0;
    int after = 0;

    while (strValue.startsWith("'")) {
      strValue = strValue.substring(1);
      before++;
    }
    while (strValue.endsWith("'")) {
      strValue = strValue.substring(0, strValue.length() - 1);
      after++;
    }

    if (after > before) {
      strValue = strValue + StringUtils.repeat("'", after - before);
    } else if (before > after) {
      strValue = StringUtils.repeat("'", before - after) + strValue;
    }

    // Reached when the value held only quotes and both counts were equal, e.g. "''".
    if (FlexCommonUtils.isEmpty(strValue)) {
      // there existed only quotes
      return "''";
    }

    return "'" + escapeSqlParameter(strValue) + "'";
  }
  
  public static String escapeSqlParameter(final String pValue) {
    if (pValue == null) {
      return null;
    }
    
    return pValue
        .replace("'", "''"); // Escape single quote with two single quotes (SQL standard)
  }

  /**
   * Removes quotes from a string value
   *
   * @param pValue the string value to unquote
   * @return value without the quotes
   */
  public static String safeUnquoteStringValue(final @Nullable String pValue) {
    if (pValue == null) {
      return null;
    }

    // Strips every leading and trailing single quote without balancing, e.g. "''a'" gives "a"; a
    // string of only quotes gives "".
    int start = 0;
    int end = pValue.length();

    while (start < end && pValue.charAt(start) == '\'') {
      start++;
    }

    while (end > start && pValue.charAt(end - 1) == '\'') {
      end--;
    }

    return pValue.substring(start, end);
  }

  public static boolean isHistoryPlaceholderDisplayText(final @Nullable String text) {
    if (text == null) {
      return false;
    }
    return CoreConstants.INVALID_HISTORY_CREATED_UPDATED_ON_FIELD_DISPLAY_VALUES.contains(text.trim());
  }

  /**
   * Patterns are tried in order, so an ambiguous date like 01-02-2020 is read day-first.
   * Unparseable or null input throws FlexRuntimeException.
   */
  public static Date tryParsingStringDate(String pDate) {
    try {
      return DateUtils.parseDateStrictly(
          pDate,
          "dd-MM-yyyy",
          "dd/MM/yyyy",
          "MM-dd-yyyy",
          "MM/dd/yyyy",
          "dd-MMM-yyyy",
          "dd/MMM/yyyy",
          "MMM-dd-yyyy",
          "MMM/dd/yyyy");
    } catch (ParseException pE) {
      throw new FlexRuntimeException(pE);
    }
  }

  public static String convertObjectToJsonString(final Object pObject) {
    try {
      ObjectMapper mapper = new ObjectMapper();
      // Null and empty values, including empty collections and strings, are left out of the JSON.
      mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

      return mapper.writeValueAsString(pObject);
    } catch (JsonProcessingException pE) {
      throw new RuntimeException(pE);
    }
  }

  @FunctionalInterface
  public interface CheckedSupplier<T> {
    T get() throws Exception;
  }

  @FunctionalInterface
  public interface CheckedConsumer<T> {
    void accept(T pValue) throws Exception;
  }

  @FunctionalInterface
  public interface CheckedFunction<T, R> {
    R apply(T pValue) throws Exception;
  }
}

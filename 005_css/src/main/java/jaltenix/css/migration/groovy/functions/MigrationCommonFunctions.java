/*
 * Supplies helper functions for migration scripts: SQL-style string, number, date and decode
 * operations, named lookup maps filled from query results, access to binding variables, value
 * collection from child data records, and file output under the execution root directory.
 * createTranslationMap stores each map in mCreatedMaps by name, and the lookup methods read it
 * back through getPersistedMap, so a map must be created before it is queried. Arithmetic passes
 * inputs through toNumber. It keeps an int result when every operand is an Integer, and otherwise
 * computes in BigDecimal and narrows whole results back to Integer or Long. String positions are
 * 1-based, with 0 meaning not found.
 */
package jaltenix.css.migration.groovy.functions;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.exception.MigrationTranslationException;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexDateTimeUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MigrationCommonFunctions extends MigrationFunctions {
    private static final FlexLogger LOG = FlexLogger.getLogger(MigrationCommonFunctions.class.getName());

    /**
     * Lookup maps keyed by the name given to createTranslationMap, each going from label to value.
     * Entries are only added: a name once stored is never replaced or removed by this class.
     */
    protected final Map<String, Map<String, String>> mCreatedMaps = new HashMap<>();

    public MigrationCommonFunctions(final MigrationFunctionsContext pCtx) {
        super(pCtx);
    }

    @Override
    public String getVariableName() {
        return "COMMON";
    }

    /**
     * Run a query and create an in-memory map of String -> String with it. Expects table with 1 column each of Label and Value.
     * If it is only one column, the data is expected to have a list within it whose values will be used for label and translation
     * code.
     * If unspecific, labels may be duplicated. The last value will be used in that case
     * See {@link SqlPlaceholderReplacer#replacePlaceholders(String, Object...)}
     */
    public void createTranslationMap(final String pName, final String pSql, final Object... pParams) throws EnvironmentFetchingException,
            EnvironmentConnectionException {
        final String methodName = "createTranslationMap";
        if (LOG.isFinest()) {
            LOG.logFinestEntering(methodName, new Object[]{pName, pSql, pParams == null ? null : Arrays.deepToString(pParams)});
        }
        // A name already present is kept as it is. A later call with the same name but different
        // SQL or parameters does not run the query again, so the first definition wins.
        if (mCreatedMaps.containsKey(pName)) {
            LOG.logFiner(methodName, "Map {0} already exists. Not creating a new one", new Object[]{pName});
            LOG.logFinestExiting(methodName);
        } else {
            final Map<String, String> map = new HashMap<>();
            // Placeholders in the SQL are filled from pParams before the query runs; cmExecuteSQL
            // uses the same replacer.
            final String sqlWithParameters = new SqlPlaceholderReplacer().replacePlaceholders(pSql, pParams);
            // Each row is cast to LinkedHashMap so its values keep column order, which is what
            // lets the first column be read as the label and the second as the value; a row of any
            // other type fails with ClassCastException.
            List<CSSListItem> records = getContext().getEnvironment().fetchDataForSql(sqlWithParameters, (row) -> {
                LinkedHashMap<String, Object> linkedMap = (LinkedHashMap<String, Object>) row;
                List<Object> values = new ArrayList<>(linkedMap.values());

                // If only one value and is a flat list of KVP; eg. [[abc, efg]]
                if (values.size() == 1) {
                    // For example a row holding the single value ["A", "Alpha"] yields label A
                    // with value Alpha; a single column holding anything other than a two-element
                    // list falls through to the exception below.
                    final Object singleValue = values.get(0);
                    if (singleValue instanceof List<?> lValues && lValues.size() == 2) {
                        return new CSSListItem(toString(lValues.get(0)), toString(lValues.get(1)));
                    }
                }

                // If two values, assume 1st column is key and second column is value; eg. [abc, efg]
                if (values.size() == 2) {
                    final Object first = values.get(0);
                    final Object second = values.get(1);
                    return new CSSListItem(toString(first), toString(second));
                }

                // Rows with no columns, three or more columns, or a single column that is not a
                // pair abort the whole map creation, and nothing is stored under pName.
                throw new IllegalArgumentException(String.format("Invalid sql response for createTranslationMap. Row - %s | Query - %s",
                        row, sqlWithParameters));
            });
            // Labels may repeat, and HashMap.put lets the later row overwrite: rows (A, x) then
            // (A, y) leave A -> y. Null labels and values are stored as well, because toString
            // keeps null.
            for (CSSListItem item : records) {
                map.put(item.getLabel(), item.getValue());
            }
            mCreatedMaps.put(pName, map);
            LOG.logFinestExiting(methodName, map);
        }
    }

    /**
     * Runs the SQL after placeholder replacement and returns every row as an ordered column-name
     * to value map, with no translation or caching; rows that are not LinkedHashMap instances fail
     * the cast.
     */
    public List<LinkedHashMap<String, Object>> cmExecuteSQL(final String pSql, final Object... pParams) throws EnvironmentFetchingException,
            EnvironmentConnectionException {
        final String methodName = "cmExecuteSQL";
        if (LOG.isFiner()) {
            LOG.logFinerEntering(methodName, new Object[]{pSql, pParams == null ? null : Arrays.deepToString(pParams)});
        }

        final String sqlWithParameters = new SqlPlaceholderReplacer().replacePlaceholders(pSql, pParams);
        List<LinkedHashMap<String, Object>> result = getContext().getEnvironment().fetchDataForSql(sqlWithParameters,
                row -> (LinkedHashMap<String, Object>) row);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Null stays null instead of becoming the text "null", which the map lookups and the empty
     * checks in substr and trim depend on.
     */
    protected String toString(final Object pValue) {
        return pValue == null ? null : String.valueOf(pValue);
    }

    /**
     * Accepts the same input types as toDate and formats with pFormat in the JVM default time
     * zone; a null date returns null before pFormat is used.
     */
    public String convertDate(String pFormat, Object pDate) {
        final String methodName = "convertDate";
        LOG.logFinerEntering(methodName, new Object[]{pFormat, pDate});

        if (pDate == null) {
            LOG.logFinerExiting(methodName, null);
            return null;
        }
        Date date = toDate(pDate);
        final String result = FlexDateTimeUtils.dateToString(date, pFormat, TimeZone.getDefault());
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    protected Date toDate(final Object pValue) {
        if (pValue == null) {
            return null;
        } else if (pValue instanceof String strValue) {
            // A string that FlexCommonUtils.isLong accepts is parsed with Long.parseLong and taken
            // as epoch milliseconds; any other string must match dd-MMM-yyyy with English month
            // abbreviations.
            if (FlexCommonUtils.isLong(strValue)) {
                return new Date(Long.parseLong(strValue));
            } else {
                final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                // Non-lenient parsing rejects out-of-range fields such as day 32 instead of
                // rolling them into the next month, and the failure becomes an
                // IllegalArgumentException.
                sdf.setLenient(false);
                try {
                    return sdf.parse(strValue);
                } catch (ParseException pE) {
                    throw new IllegalArgumentException("Date must be in dd-MMM-yyyy format, but was " + strValue + ".", pE);
                }
            }
        } else if (pValue instanceof Long) {
            // Long values are epoch milliseconds, and a Date is returned as the same instance.
            // Integer and other Number types are not accepted and reach the final exception.
            return new Date((Long) pValue);
        } else if (pValue instanceof Date) {
            return (Date) pValue;
        } else {
            throw new IllegalArgumentException("Unsupported type for Date: " + pValue.getClass().getName()
                    + ". Expected one of: String, Long, Date.");
        }
    }

    /**
     * Uses "/" between year, month and day.
     */
    public String getPreviousDate_yyyyMMdd(String pDate) {
        return getPreviousDate_yyyyMMdd(pDate, "/");
    }

    public String getPreviousDate_yyyyMMdd(String pDate, String pDelimiter) {
        final String methodName = "getPreviousDate_yyyyMMdd";
        LOG.logFinerEntering(methodName, new Object[]{pDate, pDelimiter});
        if (pDate == null) {
            LOG.logFinerExiting(methodName, null);
            return null;
        }
        // The input must be in strict yyyyMMdd form. The output keeps the year, month, day order
        // with pDelimiter between the fields, so with "-" the pattern becomes yyyy-MM-dd.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        sdf.setLenient(false);
        try {
            Date date = sdf.parse(pDate);
            FlexDateTimeUtils.addDays(date, -1, TimeZone.getDefault());
            final String result = FlexDateTimeUtils.dateToString(date, "yyyy" + pDelimiter + "MM" + pDelimiter + "dd",
                    TimeZone.getDefault());
            LOG.logFinerExiting(methodName, result);
            return result;
        } catch (ParseException pE) {
            throw new IllegalArgumentException("Date must be in yyyyMMdd format, but was " + pDate + ".", pE);
        }
    }

    /**
     * Null arguments are skipped, but at least one non-null must remain. Strings are parsed by
     * toNumber, so add(1, "2") sums two Integers to the int 3, while add(1, "2.5") takes the
     * BigDecimal path and returns 3.5.
     */
    public Number add(final Object... pValues) {
        final String methodName = "add";
        if (LOG.isFiner()) {
            LOG.logFinerEntering(methodName, new Object[]{pValues == null ? null : Arrays.deepToString(pValues)});
        }
        if (pValues == null || pValues.length == 0) {
            throw new IllegalArgumentException("At least one argument must be provided.");
        }

        // The null filter runs before toNumber, which would otherwise fail on a null argument.
        final List<Number> numbers = Arrays.stream(pValues).filter(Objects::nonNull).map(this::toNumber).toList();
        if (numbers.isEmpty()) {
            throw new IllegalArgumentException("At least one non-null argument must be provided.");
        }

        // A single Long, BigDecimal, Double or other non-Integer operand sends the whole sum
        // through BigDecimal.
        final boolean allIntegers = numbers.stream().allMatch(n -> n instanceof Integer);

        if (allIntegers) {
            Number result = numbers.stream().mapToInt(Number::intValue).sum();
            LOG.logFinerExiting(methodName, result);
            return result;
        }

        // Reducing from BigDecimal.ZERO keeps full precision. add(1, "2.0") gives 3.0, which
        // normalizeArithmeticResult strips and narrows to Integer 3.
        final BigDecimal sum = numbers.stream().map(MigrationCommonFunctions::toBigDecimal).reduce(BigDecimal.ZERO, BigDecimal::add);
        final Number result = normalizeArithmeticResult(sum);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Appends the string form of each non-null argument in order, skipping nulls, and a null array
     * gives an empty string: concatenate("a", null, 1) gives "a1".
     */
    public String concatenate(final Object... pValues) {
        final String methodName = "concatenate";
        if (LOG.isFiner()) {
            LOG.logFinerEntering(methodName, new Object[]{pValues == null ? null : Arrays.deepToString(pValues)});
        }
        final String out;
        if (pValues != null) {
            final StringBuilder result = new StringBuilder();
            for (Object value : pValues) {
                if (value != null) {
                    result.append(value);
                }
            }
            out = result.toString();
        } else {
            out = "";
        }
        LOG.logFinerExiting(methodName, out);
        return out;
    }

    /**
     * Delegates to CoreUtils with the same argument and adds only trace logging.
     */
    public String safeQuoteSqlParameter(final Object pValue) {
        final String methodName = "safeQuoteSqlParameter";
        LOG.logFinerEntering(methodName, new Object[]{pValue});
        final String result = CoreUtils.safeQuoteSqlParameter(pValue);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Throws if the named map was never created. A null key returns false instead of looking for a
     * null label. Keys are compared as strings, so the number 5 finds the label "5".
     */
    public boolean isInMap(final String pMapName, final Object pKey) {
        final String methodName = "isInMap";
        LOG.logFinerEntering(methodName, new Object[]{pMapName, pKey});
        final Map<String, String> map = getPersistedMap(pMapName);
        final String keyString = toString(pKey);
        if (keyString != null) {
            final boolean result = map.containsKey(keyString);
            LOG.logFinerExiting(methodName, result);
            return result;
        } else {
            LOG.logFinerExiting(methodName, false);
            return false;
        }
    }

    /**
     * Follows SQL SUBSTR with a 1-based start: substr("abcdef", 2, 3) uses startIndex 1 and
     * endIndex 4 and returns "bcd". A length running past the end is cut at the end of the string.
     */
    public String substr(final Object pValue, final Object pStartPosition, final Object pNumOfCharacters) {
        final String methodName = "substr";
        LOG.logFinerEntering(methodName, new Object[]{pValue, pStartPosition, pNumOfCharacters});
        // A null length means read to the end, which the two-argument form handles.
        if (pNumOfCharacters == null) {
            final String result = substr(pValue, pStartPosition);
            LOG.logFinerExiting(methodName, result);
            return result;
        }
        final String string = toString(pValue);
        // Null or empty input is returned unchanged before the start and length are parsed, so bad
        // positions are not reported for empty input.
        if (FlexCommonUtils.isEmpty(string)) {
            LOG.logFinerExiting(methodName, string);
            return string;
        }
        final int startPosition = toNumber(pStartPosition).intValue();
        final int numOfCharacters = toNumber(pNumOfCharacters).intValue();
        if (startPosition < 1) {
            throw new IllegalArgumentException("Start position must be 1 or greater.");
        }
        if (numOfCharacters < 0) {
            throw new IllegalArgumentException("Number of characters must be non-negative.");
        }
        final int startIndex = startPosition - 1;
        // A start beyond the last character gives an empty string instead of an index error; start
        // 5 on "abc" returns "".
        if (startIndex >= string.length()) {
            LOG.logFinerExiting(methodName, "");
            return "";
        }
        final int endIndex = Math.min(startIndex + numOfCharacters, string.length());
        final String result = string.substring(startIndex, endIndex);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Same 1-based rules as the three-argument form, but keeps everything from the start position
     * on: substr("abcdef", 4) returns "def".
     */
    public String substr(final Object pValue, final Object pStartPosition) {
        final String methodName = "substr";
        LOG.logFinerEntering(methodName, new Object[]{pValue, pStartPosition});
        final String string = toString(pValue);
        if (FlexCommonUtils.isEmpty(string)) {
            LOG.logFinerExiting(methodName, string);
            return string;
        }
        final int startPosition = toNumber(pStartPosition).intValue();
        if (startPosition < 1) {
            throw new IllegalArgumentException("Start position must be 1 or greater.");
        }
        final int startIndex = startPosition - 1;
        if (startIndex >= string.length()) {
            LOG.logFinerExiting(methodName, "");
            return "";
        }
        final String result = string.substring(startIndex);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Case mapping uses the default locale; null and empty strings pass through unchanged.
     */
    public String upper(final String pString) {
        final String methodName = "upper";
        LOG.logFinerEntering(methodName, new Object[]{pString});
        if (FlexCommonUtils.isEmpty(pString)) {
            LOG.logFinerExiting(methodName, pString);
            return pString;
        }

        final String result = pString.toUpperCase();
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Case mapping uses the default locale; null and empty strings pass through unchanged.
     */
    public String lower(final String pString) {
        final String methodName = "lower";
        LOG.logFinerEntering(methodName, new Object[]{pString});
        if (FlexCommonUtils.isEmpty(pString)) {
            LOG.logFinerExiting(methodName, pString);
            return pString;
        }

        final String result = pString.toLowerCase();
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Null counts as length 0, the same as an empty string.
     */
    public int length(final String pString) {
        final String methodName = "length";
        LOG.logFinerEntering(methodName, new Object[]{pString});
        if (FlexCommonUtils.isEmpty(pString)) {
            LOG.logFinerExiting(methodName, 0);
            return 0;
        }

        final int result = pString.length();
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Splits on single spaces and drops empty pieces, so runs of spaces collapse: "  hELLO
     * wORLD" becomes "Hello World". Only the first character of each word is upper-cased and the
     * rest lower-cased. Tabs and other whitespace do not separate words.
     */
    public String initCap(final String pString) {
        final String methodName = "initCap";
        LOG.logFinerEntering(methodName, new Object[]{pString});
        if (FlexCommonUtils.isEmpty(pString)) {
            LOG.logFinerExiting(methodName, pString);
            return pString;
        }

        final String result = Arrays.stream(pString.split(" "))
                .map(String::trim).filter(word -> !word.isEmpty())
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1).toLowerCase())
                .collect(Collectors.joining(" "));
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Two Integer operands are multiplied in int arithmetic. Any other mix goes through
     * BigDecimal, so multiply("1.5", 4) gives 6.0, which is normalized to Integer 6.
     */
    public Number multiply(final Object pValue1, final Object pValue2) {
        final String methodName = "multiply";
        LOG.logFinerEntering(methodName, new Object[]{pValue1, pValue2});
        final Number num1 = toNumber(pValue1);
        final Number num2 = toNumber(pValue2);

        if (num1 instanceof Integer && num2 instanceof Integer) {
            final Number result = num1.intValue() * num2.intValue();
            LOG.logFinerExiting(methodName, result);
            return result;
        }

        final BigDecimal product = toBigDecimal(num1).multiply(toBigDecimal(num2));
        final Number result = normalizeArithmeticResult(product);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Two Integer operands are subtracted in int arithmetic. Any other mix goes through
     * BigDecimal, so subtract(5, "2.25") returns the BigDecimal 2.75.
     */
    public Number subtract(final Object pValue1, final Object pValue2) {
        final String methodName = "subtract";
        LOG.logFinerEntering(methodName, new Object[]{pValue1, pValue2});
        final Number num1 = toNumber(pValue1);
        final Number num2 = toNumber(pValue2);

        if (num1 instanceof Integer && num2 instanceof Integer) {
            final Number result = num1.intValue() - num2.intValue();
            LOG.logFinerExiting(methodName, result);
            return result;
        }

        final BigDecimal difference = toBigDecimal(num1).subtract(toBigDecimal(num2));
        final Number result = normalizeArithmeticResult(difference);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Numbers are returned as they are, keeping their type. Strings are trimmed: text with a dot
     * becomes BigDecimal, and other text becomes the narrowest of Integer, Long and BigDecimal
     * that parses it. "42" gives Integer, "3000000000" gives Long, and "1e3" falls through to
     * BigDecimal 1E+3.
     */
    protected Number toNumber(final Object pValue) {
        if (pValue instanceof Number) {
            return (Number) pValue;
        } else if (pValue instanceof String) {
            final String strValue = ((String) pValue).trim();
            try {
                if (strValue.contains(".")) {
                    return new BigDecimal(strValue);
                } else {
                    try {
                        return Integer.parseInt(strValue);
                    } catch (NumberFormatException ignored) {
                        try {
                            return Long.parseLong(strValue);
                        } catch (NumberFormatException pE) {
                            return new BigDecimal(strValue);
                        }
                    }
                }
            } catch (NumberFormatException e) {
                // A failure of either BigDecimal attempt lands here, turning non-numeric text into
                // an IllegalArgumentException that names the trimmed input.
                throw new IllegalArgumentException("String cannot be parsed as a number: " + strValue, e);
            }
        } else {
            throw new IllegalArgumentException("Unsupported type: " + pValue.getClass().getName()
                    + ". Expected one of: Number, String.");
        }
    }

    /**
     * Always divides in BigDecimal, even for two Integers, rounded to MathContext.DECIMAL64 (16
     * significant digits, half-even). divide(1, 3) gives 0.3333333333333333, while divide(6, 3)
     * gives 2, narrowed back to Integer.
     */
    public Number divide(final Object pValue1, final Object pValue2) {
        final String methodName = "divide";
        LOG.logFinerEntering(methodName, new Object[]{pValue1, pValue2});
        final BigDecimal num1 = toBigDecimal(toNumber(pValue1));
        final BigDecimal num2 = toBigDecimal(toNumber(pValue2));
        // compareTo is used so that 0, 0.0 and 0.00 are all caught; equals would treat those
        // different scales as unequal.
        if (num2.compareTo(BigDecimal.ZERO) == 0) {
            throw new IllegalArgumentException("Division by zero.");
        }
        final BigDecimal quotient = num1.divide(num2, MathContext.DECIMAL64);
        final Number result = normalizeArithmeticResult(quotient);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Integral primitive wrappers go through longValue without loss. Other Number types, such as
     * Double, go through toString, so 0.1 becomes exactly 0.1 and not its binary expansion.
     */
    private static BigDecimal toBigDecimal(final Number pNumber) {
        if (pNumber instanceof BigDecimal) {
            return (BigDecimal) pNumber;
        } else if (pNumber instanceof Integer || pNumber instanceof Long || pNumber instanceof Short || pNumber instanceof Byte) {
            return BigDecimal.valueOf(pNumber.longValue());
        } else if (pNumber instanceof BigInteger) {
            return new BigDecimal((BigInteger) pNumber);
        } else {
            return new BigDecimal(pNumber.toString());
        }
    }

    /**
     * Minimizes decimal places and cast to Long or Integer when whole
     */
    protected Number normalizeArithmeticResult(final BigDecimal pValue) {
        // stripTrailingZeros can leave a negative scale: 100.00 becomes 1E+2, which
        // narrowWholeNumber still returns as Integer 100.
        return narrowWholeNumber(pValue.stripTrailingZeros());
    }

    /**
     * A positive scale means a fractional part remains, so the BigDecimal is kept. Whole values
     * are tried as int, then as long, and only values beyond the long range stay BigDecimal.
     * Called on an unstripped 2.0, the scale is 1 and the value stays BigDecimal, which is why
     * normalizeArithmeticResult strips first.
     */
    protected Number narrowWholeNumber(final BigDecimal pValue) {
        if (pValue.scale() > 0) {
            return pValue;
        }
        try {
            return pValue.intValueExact();
        } catch (ArithmeticException ignored) {
            // not an int
        }
        try {
            return pValue.longValueExact();
        } catch (ArithmeticException ignored) {
            // not a long
        }
        return pValue;
    }

    /**
     * Compares numerically through BigDecimal, so "-0.0" and 0 both give 0. Strings go through
     * toNumber, and non-numeric text throws.
     */
    public int sign(final Object pValue) {
        final String methodName = "sign";
        LOG.logFinerEntering(methodName, new Object[]{pValue});
        if (pValue == null) {
            throw new IllegalArgumentException("pValue must not be null.");
        }
        final int cmp = toBigDecimal(toNumber(pValue)).compareTo(BigDecimal.ZERO);
        if (cmp < 0) {
            LOG.logFinerExiting(methodName, -1);
            return -1;
        }
        if (cmp > 0) {
            LOG.logFinerExiting(methodName, 1);
            return 1;
        }
        LOG.logFinerExiting(methodName, 0);
        return 0;
    }

    /**
     * An Integer stays on the int path. Every other number is made non-negative in BigDecimal and
     * narrowed, so abs("-2.50") gives 2.5.
     */
    public Number abs(final Object pValue) {
        final String methodName = "abs";
        LOG.logFinerEntering(methodName, new Object[]{pValue});
        if (pValue == null) {
            throw new IllegalArgumentException("pValue must not be null.");
        }
        final Number number = toNumber(pValue);
        if (number instanceof Integer) {
            final Number result = Math.abs(number.intValue());
            LOG.logFinerExiting(methodName, result);
            return result;
        }
        final BigDecimal magnitude = toBigDecimal(number).abs();
        final Number result = normalizeArithmeticResult(magnitude);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Controlled conditional mapping function, similar to Oracle's DECODE.
     * <p>
     * Rules:
     * - Iterates over pPairs in (search, result) order.
     * - Returns the first result whose search value matches pExpression.
     * - Numbers are considered equal if numerically equal (2.0 == 2 == 2.000).
     * - Otherwise, using string comparison.
     * - If an odd number of arguments is provided, the last value is treated as the default result.
     * - Returns null if no match and no default is provided.
     *
     * @param pExpression the value to compare.
     * @param pPairs     pairs of (search, result) values; optionally followed by a final default value.
     * @return the first matching result, the default (if present), or null if no match is found.
     */
    public Object decode(final Object pExpression, final Object... pPairs) {
        final String methodName = "decode";
        if (LOG.isFiner()) {
            LOG.logFinerEntering(methodName, new Object[]{pExpression, pPairs == null ? null : Arrays.deepToString(pPairs)});
        }
        // Calling decode with no pairs at all gives an empty array, not null, and returns null
        // below.
        if (pPairs == null) {
            throw new IllegalArgumentException("pPairs must not be null.");
        }

        final int length = pPairs.length;
        // The condition i + 1 < length stops before a trailing unpaired value, which is kept as
        // the default. For decode("C", "A", 1, "B", 2, 0) the pairs at indexes 0 and 2 do not
        // match, and the default 0 is returned.
        for (int i = 0; i + 1 < length; i += 2) {
            final Object search = pPairs[i];
            final Object result = pPairs[i + 1];
            if (matches(pExpression, search)) {
                LOG.logFinerExiting(methodName, result);
                return result;
            }
        }

        // Default value if an odd number of arguments was provided.
        if (length % 2 != 0) {
            final Object defaultResult = pPairs[length - 1];
            LOG.logFinerExiting(methodName, defaultResult);
            return defaultResult;
        }

        LOG.logFinerExiting(methodName, null);
        return null;
    }

    /**
     * Applies null handling first, then numeric, then boolean, and finally plain string
     * comparison; the first rule that applies decides.
     */
    private boolean matches(final Object pValue1, final Object pValue2) {
        // Handle nulls
        if (pValue1 == null && pValue2 == null) {
            return true;
        } else if (pValue1 == null || pValue2 == null) {
            // One of them is null
            // Treat an empty string as equal to null or empty
            if (pValue2 != null && pValue2.toString().trim().isEmpty()) {
                return true;
            }
            // So null matches "", "  " or any value whose string form is blank, on either side,
            // while null against "0" does not match.
            if (pValue1 != null && pValue1.toString().trim().isEmpty()) {
                return true;
            }
            return false;
        }

        // Numeric matching parses both string forms, so 2, "2.0" and 2.000 all match. Text that
        // BigDecimal rejects, such as a Double NaN, is swallowed and the later rules apply.
        // BigInteger, Short and Byte objects are not listed in isNumeric and fall to string
        // comparison.
        if (isNumeric(pValue1) && isNumeric(pValue2)) {
            try {
                final BigDecimal bd1 = new BigDecimal(pValue1.toString().trim());
                final BigDecimal bd2 = new BigDecimal(pValue2.toString().trim());
                return bd1.compareTo(bd2) == 0;
            } catch (NumberFormatException ignored) {
            }
        }

        // Boolean matching ignores case and surrounding spaces, so Boolean.TRUE matches "TRUE" and
        // " true ".
        if (isBoolean(pValue1) && isBoolean(pValue2)) {
            return toBoolean(pValue1).equals(toBoolean(pValue2));
        }

        // Default: compare string representations
        return pValue1.toString().equals(pValue2.toString());
    }

    /**
     * Only Boolean values and strings equal to "true" (ignoring case and surrounding spaces) give
     * true; null, "yes", 1 and every other value give false.
     */
    public Boolean toBoolean(final Object pValue) {
        if (pValue == null) {
            return false;
        }
        if (pValue instanceof Boolean) {
            return (Boolean) pValue;
        }
        if (pValue instanceof String) {
            return ((String) pValue).trim().equalsIgnoreCase("true");
        }
        return false;
    }

    /**
     * Accepts Boolean objects and the trimmed strings true or false in any case; matches uses it
     * to decide whether boolean comparison applies.
     */
    protected boolean isBoolean(final Object pValue) {
        if (pValue == null) {
            return false;
        }
        if (pValue instanceof Boolean) {
            return true;
        }
        if (pValue instanceof String) {
            String val = ((String) pValue).trim().toLowerCase();
            return val.equals("true") || val.equals("false");
        }
        return false;
    }

    /**
     * A string counts as numeric when BigDecimal accepts it after trimming, which includes signs
     * and exponent forms such as "1e3".
     */
    protected boolean isNumeric(final Object pValue) {
        if (pValue instanceof Integer || pValue instanceof Double || pValue instanceof Long || pValue instanceof Float
                || pValue instanceof BigDecimal) {
            return true;
        }
        if (pValue instanceof String) {
            try {
                new BigDecimal(((String) pValue).trim());
                return true;
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    /**
     * With a null or empty pTrimChar it behaves like String.trim. Otherwise it strips only that
     * one character from both ends, as many times as it repeats: trim("xxabcxx", "x") gives "abc".
     */
    public String trim(final Object pValue, final Object pTrimChar) {
        final String methodName = "trim";
        LOG.logFinerEntering(methodName, new Object[]{pValue, pTrimChar});
        if (pValue == null) {
            LOG.logFinerExiting(methodName, null);
            return null;
        }
        final String strValue = toString(pValue);
        if (pTrimChar == null) {
            String result = strValue.trim();
            LOG.logFinerExiting(methodName, result);
            return result;
        }
        final String strTrimChar = toString(pTrimChar);
        if (strTrimChar.isEmpty()) {
            String result = strValue.trim();
            LOG.logFinerExiting(methodName, result);
            return result;
        }
        if (strTrimChar.length() > 1) {
            throw new IllegalArgumentException("pTrimChar must be a single character, but was: \"" + strTrimChar + "\"");
        }
        final char trimChar = strTrimChar.charAt(0);
        int start = 0;
        while (start < strValue.length() && strValue.charAt(start) == trimChar) {
            start++;
        }
        int end = strValue.length() - 1;
        // end never passes start, so a string made only of the trim character ends with start at
        // the length and end just below it, giving an empty substring.
        while (end >= start && strValue.charAt(end) == trimChar) {
            end--;
        }
        final String result = strValue.substring(start, end + 1);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Get a value from a map based on a key
     */
    @Nonnull
    public String getTranslationFromMap(final String pMapName, final Object pKey) {
        final String methodName = "getTranslationFromMap";
        LOG.logFinerEntering(methodName, new Object[]{pMapName, pKey});

        final Map<String, String> map = getPersistedMap(pMapName);
        final String strKey = toString(pKey);
        // containsKey is checked instead of testing get for null, so a label stored with a null
        // value returns null and is not reported as missing. A null pKey looks for a null label,
        // unlike isInMap, which answers false for it.
        if (map.containsKey(strKey)) {
            final String result = map.get(strKey);
            LOG.logFinerExiting(methodName, result);
            return result;
        } else {
            // Any missing key throws MigrationTranslationException, including a single unknown key
            // part in getMultiTranslationFromMap.
            throw new MigrationTranslationException(String.format("Value not found for [%s] in map [%s]", pKey, pMapName));
        }
    }

    /**
     * Splits the key on pKeyDelimiter, translates each part through getTranslationFromMap and
     * joins the results with pValueDelimiter in the same order: key "A , B" with "," and ";" gives
     * the translation of A, then ";", then the translation of B.
     */
    public String getMultiTranslationFromMap(final String pMapName, final Object pKey, final String pKeyDelimiter,
            final String pValueDelimiter) {
        final String methodName = "getMultiTranslationFromMap";
        LOG.logFinerEntering(methodName, new Object[]{pMapName, pKey, pKeyDelimiter, pValueDelimiter});

        final String strKey = toString(pKey);
        final StringJoiner joiner = new StringJoiner(pValueDelimiter);
        // Pattern.quote makes the delimiter literal, so | or . are not read as regex syntax; only
        // spaces (not tabs) around it are absorbed. String.split drops trailing empty parts, so
        // "A,B," has two parts, but a leading delimiter yields an empty first part that is looked
        // up as "".
        final String splitter = "[ ]*" + Pattern.quote(pKeyDelimiter) + "[ ]*";

        for (String keyPart : strKey.split(splitter)) {
            final String translationFromMap = getTranslationFromMap(pMapName, keyPart);
            joiner.add(translationFromMap);
        }

        final String result = joiner.toString();
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * String.replace treats pFindText literally and replaces every occurrence, not just the first.
     */
    public String replace(final String pOriginalText, final String pFindText, final String pReplaceText) {
        final String methodName = "replace";
        LOG.logFinerEntering(methodName, new Object[]{pOriginalText, pFindText, pReplaceText});
        final String result = pOriginalText.replace(pFindText, pReplaceText);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Returns a 1-based position like SQL INSTR, searching forward from pStartPosition, with 0 for
     * not found and for every invalid input. instr("abcabc", "c", 4) starts at index 3, finds
     * index 5 and returns 6.
     */
    public int instr(final String pOriginalText, final String pFindText, final Object pStartPosition) {
        final String methodName = "instr";
        LOG.logFinerEntering(methodName, new Object[]{pOriginalText, pFindText, pStartPosition});

        if (FlexCommonUtils.isEmpty(pOriginalText)) {
            LOG.logFinerExiting(methodName, 0);
            return 0;
        }
        if (FlexCommonUtils.isEmpty(pFindText)) {
            LOG.logFinerExiting(methodName, 0);
            return 0;
        }
        if (pStartPosition == null) {
            LOG.logFinerExiting(methodName, 0);
            return 0;
        }
        final int startPosition = toNumber(pStartPosition).intValue();
        if (startPosition < 1) {
            LOG.logFinerExiting(methodName, 0);
            return 0;
        }

        final int startIndex = startPosition - 1;
        if (startIndex >= pOriginalText.length()) {
            LOG.logFinerExiting(methodName, 0);
            return 0;
        }

        final int foundIndex = pOriginalText.indexOf(pFindText, startIndex);
        final int result = foundIndex == -1 ? 0 : foundIndex + 1;
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Returns the 1-based position of the last occurrence, or 0: instrev("abcabc", "bc") finds
     * index 4 and returns 5.
     */
    public int instrev(final String pOriginalText, final String pFindText) {
        final String methodName = "instrev";
        LOG.logFinerEntering(methodName, new Object[]{pOriginalText, pFindText});
        if (FlexCommonUtils.isEmpty(pOriginalText)) {
            LOG.logFinerExiting(methodName, 0);
            return 0;
        }
        if (FlexCommonUtils.isEmpty(pFindText)) {
            LOG.logFinerExiting(methodName, 0);
            return 0;
        }

        final int foundIndex = pOriginalText.lastIndexOf(pFindText);
        final int result = foundIndex == -1 ? 0 : foundIndex + 1;
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Gives null when the variable is not defined; a variable set to null also gives null, so
     * callers cannot tell the two apart.
     */
    public Object var(final String pVarName) {
        final String methodName = "var";
        LOG.logFinerEntering(methodName, new Object[]{pVarName});
        if (getBinding().hasVariable(pVarName)) {
            final Object result = getBinding().getVariable(pVarName);
            LOG.logFinerExiting(methodName, result);
            return result;
        } else {
            LOG.logFinerExiting(methodName, null);
            return null;
        }
    }

    /**
     * Writes into the same binding that var reads, so later var calls see this value.
     */
    public void setVar(final String pVarName, final Object pValue) {
        getBinding().setVariable(pVarName, pValue);
    }

    /**
     * Treats the variable as several items packed into one string, separated by "||", and returns
     * the item at the 1-based pPosition. The split limit -1 keeps trailing empty items, so
     * "a||b||" has three positions: position 3 gives "", while position 4 throws.
     */
    public String var(final String pVarName, final int pPosition) {
        final String methodName = "var";
        LOG.logFinerEntering(methodName, new Object[]{pVarName, pPosition});
        Object value = null;
        if (getBinding().hasVariable(pVarName)) {
            value = getBinding().getVariable(pVarName);
        }
        // An undefined or null variable returns null for any position, without checking the
        // position.
        if (value == null) {
            return null;
        }
        String strValue = toString(value);
        if (strValue == null) {
            strValue = "";
        }
        final String[] parts = strValue.split("\\|\\|", -1);
        final int index = pPosition - 1;
        if (index >= 0 && index < parts.length) {
            final String result = parts[index];
            LOG.logFinerExiting(methodName, result);
            return result;
        } else {
            throw new IllegalArgumentException(
                    "Variable [" + pVarName + "] with a value of [" + value + "] does not have [" + pPosition + "] positions.");
        }
    }

    /**
     * Shared by the map readers: a name never passed to createTranslationMap fails here instead of
     * acting like an empty map.
     */
    protected Map<String, String> getPersistedMap(final String pMapName) {
        final Map<String, String> map = mCreatedMaps.get(pMapName);
        if (map == null) {
            throw new IllegalArgumentException(String.format("Map with name %s not found. Has it been created?", pMapName));
        }
        return map;
    }

    /**
     * Reads pChildStepNode from the first child record with the given step code only, passing ""
     * as the default; null is returned only when there are no such children.
     */
    @Nullable
    public String getFirstChildValue(DataRecord pCurrentRecord, final String pChildStepCode, final String pChildStepNode) {
        final String methodName = "getFirstChildValue";
        LOG.logFinerEntering(methodName, new Object[]{pCurrentRecord, pChildStepCode, pChildStepNode});

        final List<DataRecord> childRecords = pCurrentRecord.getChildRecordsByStepCode(pChildStepCode);
        String result = null;
        if (!FlexCommonUtils.isEmpty(childRecords)) {
            result = childRecords.get(0).getRecordFieldValueForMigration(pChildStepNode, "");
        }

        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Takes the first child under pChildStepCode whose pChildStepCodeName field, turned to text
     * with String.valueOf, equals pChildStepCodeValue, and returns that child's pChildStepNode
     * field as text; null means no child matched.
     */
    @Nullable
    public String getSpecificChildValue(DataRecord pCurrentRecord, final String pChildStepCode, final String pChildStepCodeName,
            final String pChildStepCodeValue, final String pChildStepNode) {
        final String methodName = "getSpecificChildValue";
        LOG.logFinerEntering(methodName,
                new Object[]{pCurrentRecord, pChildStepCode, pChildStepCodeName, pChildStepCodeValue, pChildStepNode});

        final DataRecord childRecord = pCurrentRecord.getChildRecordsByStepCode(pChildStepCode).stream()
                .filter(record -> FlexCommonUtils.areEqual(String.valueOf(record.getRecordFieldValueForMigration(pChildStepCodeName, "")),
                        pChildStepCodeValue)).findFirst().orElse(null);
        String result = null;
        if (childRecord != null) {
            result = String.valueOf(childRecord.getRecordFieldValueForMigration(pChildStepNode, ""));
        }

        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Counts only the direct children with the step code; deeper levels are not included.
     */
    public int getNumChildren(DataRecord pCurrentRecord, final String pChildStepCode) {
        final String methodName = "getNumChildren";
        LOG.logFinerEntering(methodName, new Object[]{pCurrentRecord, pChildStepCode});

        final int result = pCurrentRecord.getChildRecordsByStepCode(pChildStepCode).size();
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Collects pChildStepNode values from the records reached by following pChildStepCode, a
     * "|"-separated path of step codes. It returns them as comma-separated, single-quoted literals
     * with duplicates removed.
     */
    public String getConcatenatedValue(final List<DataRecord> pRecords, final String pChildStepCode, final String pChildStepNode) {
        final String methodName = "getConcatenatedValue";
        LOG.logFinerEntering(methodName, new Object[]{pRecords.size(), pChildStepCode, pChildStepNode});

        final Set<String> valueSet = findStepPaths(pRecords, pChildStepCode, pChildStepNode);

        // Each & in the joined text is split into its own literal joined with ||, so the collected
        // value 'A&B' becomes 'A' || '&' || 'B'. This runs after joining, so it covers every item
        // in the list.
        final String result = String.join(",", valueSet).replace("&", "' || '&' || '");
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * An empty step code means no path, so values are read from pRecords themselves. Empty values
     * are dropped, single quotes are doubled, and each value is wrapped in quotes. The
     * LinkedHashSet removes repeats but keeps first-seen order, so values x, y, x give 'x' and
     * 'y'.
     */
    private Set<String> findStepPaths(final List<DataRecord> pRecords, final String pChildStepCode, final String pChildStepNode) {
        final List<String> paths = FlexCommonUtils.isNotEmpty(pChildStepCode) ? FlexCommonUtils.toList(pChildStepCode, "\\|") : List.of();

        final Set<String> valueSet = new LinkedHashSet<>();
        // Stream.of wraps the whole list as one element, so flatMap calls resolveRecords once over
        // all records.
        Stream.of(pRecords).flatMap(records -> resolveRecords(records, paths).stream())
                .map(record -> String.valueOf(record.getRecordFieldValueForMigration(pChildStepNode, "")))
                .filter(FlexCommonUtils::isNotEmpty)
                .map(value -> String.format("'%s'", value.replace("'", "''")))
                .forEach(valueSet::add);
        return valueSet;
    }

    /**
     * Passes an empty step code, so values come directly from the given records.
     */
    public String getConcatenatedValue(final List<DataRecord> pRecords, final String pChildStepNode) {
        final String methodName = "getConcatenatedValue";
        LOG.logFinerEntering(methodName, new Object[]{pRecords.size(), pChildStepNode});
        final String result = getConcatenatedValue(pRecords, "", pChildStepNode);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Descends one level per path entry, replacing the current records with all their children of
     * that step code, so path A|B returns every B child of every A child. An empty path returns
     * the input list, and a level with no children leaves an empty list from then on.
     */
    private List<DataRecord> resolveRecords(final List<DataRecord> records, final List<String> paths) {
        List<DataRecord> current = records;
        for (String path : paths) {
            current = current.stream()
                    .flatMap(record -> record.getChildRecordsByStepCode(path).stream())
                    .collect(Collectors.toList());
        }
        return current;
    }

    /**
     * Uses the same path walk and quoting as getConcatenatedValue, starting from one record. It
     * joins with pConcatenateCharacter, or a carriage return when that is null or empty, and
     * leaves & unchanged.
     */
    public String getConcatenatedChildValue(DataRecord pCurrentRecord, final String pChildStepCode, final String pChildStepNode, final String pConcatenateCharacter) {
        final String methodName = "getConcatenatedChildValue";
        LOG.logFinerEntering(methodName, new Object[]{pCurrentRecord, pChildStepCode, pChildStepNode, pConcatenateCharacter});
        final Set<String> valueSet = findStepPaths(List.of(pCurrentRecord), pChildStepCode, pChildStepNode);

        final String result = String.join(FlexCommonUtils.isEmpty(pConcatenateCharacter) ? "\r" : pConcatenateCharacter, valueSet);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Passes an empty separator, which the four-argument form turns into a carriage return.
     */
    public String getConcatenatedChildValue(DataRecord pCurrentRecord, final String pChildStepCode, final String pChildStepNode) {
        final String methodName = "getConcatenatedChildValue";
        LOG.logFinerEntering(methodName, new Object[]{pCurrentRecord, pChildStepCode, pChildStepNode});
        final String result = getConcatenatedChildValue(pCurrentRecord, pChildStepCode, pChildStepNode, "");
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Encodes the string's bytes, taken in the platform default charset, with the standard Base64
     * alphabet and padding.
     */
    public String base64Encode(final String input) {
        final String methodName = "base64Encode";
        LOG.logFinerEntering(methodName, new Object[]{input});
        final String result = Base64.getEncoder().encodeToString(input.getBytes());
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Writes content to a new file named fileName.extension inside the sub folder from
     * createFolder. A null extension becomes empty and leaves a trailing dot, as in "report.".
     */
    public void createFile(final String subFolderName, final String extension, final String fileName, final String content) {
        final String methodName = "createFile";
        LOG.logFinerEntering(methodName, new Object[]{subFolderName, extension, fileName, content});
        final String newExtension = (extension == null) ? "" : extension;
        if (fileName == null || fileName.isEmpty()) {
            throw new IllegalArgumentException("fileName cannot be null or empty.");
        }
        if (content == null) {
            throw new IllegalArgumentException("content cannot be null.");
        }

        final Path folder = createFolder(subFolderName);
        final Path target = folder.resolve(fileName + "." + newExtension).normalize();
        // The normalized target must stay under the folder and must not be the folder itself, so a
        // fileName such as "../x" is rejected here, even though createFolder already rejects ".."
        // in the folder name.
        if (!target.startsWith(folder.normalize()) || target.equals(folder.normalize())) {
            throw new IllegalArgumentException("fileName and extension must resolve to a file inside " + folder + ".");
        }
        try {
            // Files.createFile fails when the file already exists, so an existing file is never
            // overwritten. That failure and any write error surface as RuntimeException. The bytes
            // use the platform default charset.
            final Path file = Files.createFile(target);
            Files.write(file, content.getBytes());
        } catch (IOException pE) {
            throw new RuntimeException(pE);
        }
        LOG.logFinerExiting(methodName);
    }

    /**
     * Resolves subFolderName under the execution root directory and creates it with any missing
     * parents; an existing folder is reused without error.
     */
    public Path createFolder(final String subFolderName) {
        final String methodName = "createFolder";
        LOG.logFinerEntering(methodName, new Object[]{subFolderName});
        if (subFolderName == null || subFolderName.isEmpty()) {
            throw new IllegalArgumentException("subFolderName cannot be null or empty.");
        }
        // Any name containing "..", even inside a longer name such as "a..b", is rejected.
        if (subFolderName.contains("..")) {
            throw new IllegalArgumentException("subFolderName cannot contain '..'.");
        }

        final Path folder = Path.of(getContext().getMigrationExecutionContext().getExecutionRootDirectory(), subFolderName);
        try {
            Files.createDirectories(folder);
        } catch (IOException pE) {
            throw new RuntimeException(pE);
        }
        LOG.logFinerExiting(methodName, folder);
        return folder;
    }
}

package jaltenix.css.oracle.cloud.migration;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.groovy.util.Maps;

/**
 * Builds FndFilter XML for a key flexfield. BETWEEN bounds are recorded in
 * mCreateFilterXmlHighLows, which keeps growing across calls on the same instance.
 */
public class KeyFlexFieldFndFilterXmlBuilder {
    private static final FlexLogger LOG = FlexLogger.getLogger(KeyFlexFieldFndFilterXmlBuilder.class.getName());
    protected List<String[]> mCreateFilterXmlHighLows = new ArrayList<>();
    /**
     * Operators are found by case-insensitive prefix match. Some keys are prefixes of others
     * ("Greater than" and "Greater than or equals to", "Less than" and "Less than or equals to"),
     * so the key chosen depends on this map's iteration order.
     */
    private static final Map<String, String> OPERATOR_MAP =
            Maps.of("Not between", "NOTBETWEEN",
                    "Between", "BETWEEN",
                    "Does not contain", "DOESNOTCONTAIN",
                    "Contains", "CONTAINS",
                    "Not equals to", "NOTEQUALTO",
                    "Equals to", "EQUALTO",
                    "Greater than or equals to", "GREATERTHANEQUALTO",
                    "Greater than", "GREATERTHAN",
                    "Is not blank", "ISNOTNULL",
                    "Is blank", "ISNULL",
                    "Is a descendant of", "DESCENDANTOF",
                    "Is a last descendant of", "LASTDESCENDANT",
                    "Less than or equals to", "LESSTHANEQUALTO",
                    "Less than", "LESSTHAN",
                    "Starts with", "STARTSWITH",
                    "Ends with", "ENDSWITH");

    /** Create XML Filter
     */
    public String createXMLFilter(String pKeyFlexFieldCode, String pApplicationShortName, String pStructureInstanceCode, String pFieldValue, List<Map<String,Object>> structures) {
        // Header fields are XML-escaped. The criteria rows come from pFieldValue lines.
        final String methodName = "createXMLFilter";
        LOG.logFinerEntering(methodName, new Object[]{pKeyFlexFieldCode, pApplicationShortName, pStructureInstanceCode, pFieldValue, structures});

        // begin building XML filter
        final StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<FndFilter xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ")
                .append("xsi:noNamespaceSchemaLocation=\"http://www.oracle.com/apps/fnd/applcore/filter/FndFilter.xsd\">\n")
                .append("  <KeyFlexFilter>\n")
                .append("    <keyFlexfieldCode>").append(escapeXmlText(pKeyFlexFieldCode)).append("</keyFlexfieldCode>\n")
                .append("    <structureInstanceCode>").append(escapeXmlText(pStructureInstanceCode)).append("</structureInstanceCode>\n")
                .append("    <applicationShortName>").append(escapeXmlText(pApplicationShortName)).append("</applicationShortName>\n");

        // append filter rows
        appendFilterRows(xml, pFieldValue, structures);

        // Closes the row left open by appendFilterRows, always with AND.
        xml.append("      <conjunction>AND</conjunction>\n")
                .append("    </filterCriteriaRow>\n")
                .append("  </KeyFlexFilter>\n")
                .append("</FndFilter>");

        LOG.logFinerExiting(methodName, xml.toString());
        return xml.toString();
    }

    // encodes a value as XML character data
    private static String escapeXmlText(String pValue) {
        if (pValue == null) {
            return null;
        }
        return pValue.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /** builds the Filter criteria conditions
     */
    private void appendFilterRows(StringBuilder xml, String pFieldValue, List<Map<String,Object>> segments) {
        // Standalone "AND" or "OR" lines separate rows. For example, "A Equals to 1 / OR / B
        // Equals to 2" gives two rows, and the first row closes with conjunction OR.
        final String methodName = "appendFilterRows";

        List<String> lines = Arrays.stream(pFieldValue.split("\\r?\\n|\\r"))
                .map(String::trim)
                .filter(line -> !line.isEmpty())
                .collect(Collectors.toList());
        LOG.log(Level.FINEST, methodName, "FieldValue Size {0}", new Object[]{lines.size()});
        boolean startOuter = true;
        boolean isFirstOuter = true;
        String outerConjunction = "AND";

        for (String line : lines) {
            // A row is opened lazily at the next line. The previous row is closed at that point
            // using the conjunction line that came before it.
            if (startOuter) {
                if (!isFirstOuter) {
                    xml.append("      <conjunction>").append(outerConjunction).append("</conjunction>\n");
                    xml.append("    </filterCriteriaRow>\n");
                }
                xml.append("    <filterCriteriaRow>\n");

                isFirstOuter = false;
                startOuter = false;
            }
            if (line.equals("AND") || line.equals("OR")) {
                outerConjunction = line;
                startOuter = true;
            } else {
                appendFilterCriteriaItem(xml, line, segments);
            }
        }
    }

    private void appendFilterCriteriaItem(StringBuilder xml, String line, List<Map<String,Object>> segments) {
        final String methodName = "appendFilterCriteriaItem";

        // conjunction for filterCriteriaItem, default AND
        String innerConjunction = "AND";
        // A leading "OR " or "AND " (any case) sets this item's conjunction, which defaults to
        // AND, and is removed from the line.
        if (line.toUpperCase().startsWith("OR ")) {
            innerConjunction = "OR";
            line = line.substring(3).trim();
        } else if (line.toUpperCase().startsWith("AND ")) {
            line = line.substring(4).trim();
        }

        // Find matching segment
        final String finalLine = line;
        // The first segment whose name prefixes the line wins, so the order of segments matters
        // when one name prefixes another.
        final Map<String, Object> segmentAttributes =
                segments.stream()
                        .filter(s -> finalLine.startsWith(String.valueOf(s.get("SEGMENT_NAME"))))
                        .findFirst()
                        .orElse(null);

        // Lines with no matching segment or no known operator add nothing.
        if (FlexCommonUtils.isEmpty(segmentAttributes)) {
            return;
        }
        final String attributeName = String.valueOf(segmentAttributes.get("ATTRIBUTE_NAME"));
        final String columnName = String.valueOf(segmentAttributes.get("COLUMN_NAME"));
        final String segmentName = String.valueOf(segmentAttributes.get("SEGMENT_NAME"));
        line = line.substring(segmentName.length()).trim();
        LOG.log(Level.FINEST, methodName, "line {0}, attributeName {1}, columnName {2}, segmentName {3}", new Object[]{line, attributeName, columnName, segmentName});

        // Extract operator and value using prebuilt operator map
        String finalLine2 = line;
        String operatorKey = OPERATOR_MAP.keySet().stream()
                .filter(k -> finalLine2.toLowerCase().startsWith(k.toLowerCase()))
                .findFirst()
                .orElse(null);

        if (FlexCommonUtils.isEmpty(operatorKey)) {
            return;
        }

        String operator = OPERATOR_MAP.get(operatorKey);
        String innerValue = line.substring(operatorKey.length()).trim();
        LOG.log(Level.FINEST, methodName, "operator {0}, innerValue {1}, columnName {2}, attributeName {3}", new Object[]{operator, innerValue, columnName, attributeName});

        // Build filterCriteriaItem
        xml.append("      <filterCriteriaItem>\n")
                .append("        <attributeName>").append(escapeXmlText(attributeName)).append("</attributeName>\n")
                .append("        <columnName>").append(escapeXmlText(columnName)).append("</columnName>\n")
                .append("        <operator>").append(operator).append("</operator>\n")
                .append("        <conjunction>").append(innerConjunction).append("</conjunction>\n")
                .append("        <valueDataType>STRING</valueDataType>\n");

        // Handle BETWEEN / NOTBETWEEN or single value
        switch (operator) {
            case "BETWEEN":
            case "NOTBETWEEN":
                // Split BETWEEN values
                String[] parts = innerValue.replaceAll("(?i) And ", "|").split("\\|", 2);
                String lowValue = parts[0].trim();
                String highValue = parts.length > 1 ? parts[1].trim() : "";
                xml.append("        <value>").append(escapeXmlText(lowValue)).append("</value>\n");
                xml.append("        <value>").append(escapeXmlText(highValue)).append("</value>\n");
                // Recorded as {column, low, high} for the high/low getters.
                mCreateFilterXmlHighLows.add(new String[]{columnName, lowValue, highValue});
                break;

            // These operators carry no value element.
            case "ISNULL":
            case "ISNOTNULL":
                break;

            default:
                xml.append("        <value>").append(escapeXmlText(innerValue)).append("</value>\n");
        }

        xml.append("      </filterCriteriaItem>\n");
    }

    /**
     * Uses the first recorded BETWEEN for the column, matched case-insensitively. The indicator is
     * case-insensitive here, and an unknown indicator or no match returns "".
     */
    public String getXMLFilterHighLowSegment(String pColumnName, String pHighLowIndicator) {
        return mCreateFilterXmlHighLows.stream()
                .filter(x -> pColumnName.equalsIgnoreCase(x[0]))
                .findFirst()
                .map(match -> {
                    switch (pHighLowIndicator.toUpperCase()) {
                        case "H":
                            return match[2];
                        case "L":
                            return match[1];
                        default:
                            return "";
                    }
                }).orElse("");

    }

    /**
     * Returns the low or high BETWEEN filter value of each segment column SEGMENT1, SEGMENT2, etc.,
     * one per line; a line is empty when that segment has no such filter value.
     *
     * @param pNumberOfSegments number of segments
     * @param pHighLowIndicator must be H or L
     * @return the segment values separated by new lines
     */
    public String getXMLFilterHighLowSegmentList(int pNumberOfSegments, String pHighLowIndicator) {
        // Lists one line per segment, SEGMENT1 to SEGMENTn, with "" where no BETWEEN was recorded.
        // The indicator is case-sensitive here.
        List<String> results = IntStream.range(0, pNumberOfSegments)
                        .mapToObj(i -> {
                            String segmentValue = "SEGMENT" + (i + 1);
                            return mCreateFilterXmlHighLows.stream()
                                    .filter(x -> x[0].equalsIgnoreCase(segmentValue))
                                    .findFirst()
                                    .map(match -> {
                                        switch (pHighLowIndicator) {
                                            case "L":
                                                return match[1];
                                            case "H":
                                                return match[2];
                                            default:
                                                return "";
                                        }
                                    }).orElse("");
                        }).collect(Collectors.toList());
        return String.join("\n", results);
    }

    /** Returns the value of one segment of a concatenated key flexfield value.
     * If the segment has no matching value then an empty string will be returned.
     * @param pConcatenatedSegments the segment values, either separated by the delimiter or given as "name: value" lines.
     * @param pDelimiter is the delimiter string separating the segment values
     * @param pSegment is the segment name corresponding to the desired key flexfield
     * @param pKeyFlexFieldOrder is the actual order the Key Flexfield is in.   The index of pSegment must be the index into this.
     * @return the segment value, or an empty string
     */
    public String getKeyFlexFieldSegment(String pConcatenatedSegments, String pDelimiter, String pSegment, List<String> pKeyFlexFieldOrder) {
        final String methodName = "getKeyFlexFieldSegment";
        LOG.logFinerEntering(methodName, new Object[]{pConcatenatedSegments, pDelimiter, pSegment, pKeyFlexFieldOrder});

        String result = "";
        List<String> segmentValues;

        // If the concatenated segments contains the delimitter within the string, need to make the delimiter unique
        final String escapedDelim = "\\" + pDelimiter;
        // A backslash before the delimiter marks a literal delimiter. It is swapped for a
        // placeholder so the split leaves it alone, then restored in the result. For example, with
        // ".", "A\.B.C" yields "A.B" and "C".
        pConcatenatedSegments = pConcatenatedSegments.replace(escapedDelim, "XXDELIMXX");

        // segment values could be separated by new lines or a delimiter
       if (!pConcatenatedSegments.contains("\n")) {
           // values seperated by a delimiter
           segmentValues = Arrays.asList(pConcatenatedSegments.split(Pattern.quote(pDelimiter)));

       } else {
           // segments seperated by new lines
           // segment name: segment value
           // Note that a value could be anything here since we're using newlines
           segmentValues = Arrays.stream(pConcatenatedSegments.split("\n")).map(line -> {
               // Takes the text after the first ": ". A line without one, or with nothing after
               // it, yields "", which keeps positions aligned with pKeyFlexFieldOrder.
               int idx = line.indexOf(": ");
               return (idx >= 0 && idx + 2 < line.length()) ? line.substring(idx + 2).trim() : "";
           }).collect(Collectors.toList());
       }

        // Find index of input segment
        int index = IntStream.range(0, pKeyFlexFieldOrder.size())
                .filter(i -> pKeyFlexFieldOrder.get(i).equalsIgnoreCase(pSegment))
                .findFirst()
                .orElse(-1);
        // the segment's position in the key flexfield order selects its value
        result = (index >= 0 && index < segmentValues.size()) ? segmentValues.get(index).replace("XXDELIMXX", pDelimiter) : "";

        // Returns "" when pSegment is not in the order list or has no value at its position.
        LOG.logFinerExiting(methodName, result);
        return result;
    }
}

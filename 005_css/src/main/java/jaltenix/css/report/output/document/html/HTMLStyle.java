/*
 * Collects CSS properties as name-to-value pairs taken from ElementStyle inputs and renders them
 * as one inline style string. merge picks the handler by runtime type, and every handler uses
 * putIfAbsent, so the first value merged for a property wins and later merges only fill gaps. diff
 * keeps the entries whose values differ from another style; HTMLOutputDocument uses it to keep
 * inline only what differs from the style-sheet version.
 */
package jaltenix.css.report.output.document.html;

import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.input.style.ElementStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.HashMap;
import java.util.stream.Collectors;

public class HTMLStyle extends HashMap<String, String> {

    public HTMLStyle() {

    }

    public HTMLStyle(ElementStyle pStyle) {
        merge(pStyle);
    }

    public String getStyle() {
        // Joins "name: value" pairs with "; " and appends ";", so {color=red} becomes "color:
        // red;" and an empty map gives ";". Order follows HashMap iteration, not insertion.
        return entrySet().stream().map(entry -> String.format("%s: %s", entry.getKey(), entry.getValue())).collect(
                Collectors.joining("; ")).concat(";");
    }

    protected void applyTextStyle(TextStyle pStyle) {
        // Shared properties are set first, so they take precedence over any that follow.
        applyElementStyle(pStyle);
        if (pStyle.isBold()) {
            putIfAbsent("font-weight", "bold");
        }
        if (pStyle.isItalic()) {
            putIfAbsent("font-style", "italic");
        }
        if (pStyle.isUnderline()) {
            putIfAbsent("text-decoration", "underline");
        }
        if (FlexCommonUtils.isNotEmpty(pStyle.getFont())) {
            putIfAbsent("font-family", pStyle.getFont());
        }
        if (FlexCommonUtils.isNotEmpty(pStyle.getTextColor())) {
            putIfAbsent("color", pStyle.getTextColor());
        }
        if (pStyle.getFontSize() != null) {
            putIfAbsent("font-size", getFontSize(pStyle.getFontSize()));
        }
        if (pStyle.getAlignment() != null) {
            // The enum name is lowercased, so CENTER becomes "center".
            putIfAbsent("text-align", pStyle.getAlignment().name().toLowerCase());
        }
        if (pStyle.isPreserveWhitespace()) {
            putIfAbsent("white-space", "pre-wrap");
        }
    }

    protected void applyContainerStyle(ContainerStyle pStyle) {
        // The indentation's margin-inline-start is set before alignment, so with END alignment and
        // nonzero indentation the auto margin is not applied.
        applyElementStyle(pStyle);
        if (pStyle.getAlignment() != null) {
            switch (pStyle.getAlignment()) {
                // Auto margins on both sides center the box; START adds auto space after it, END
                // before it.
                case CENTER -> putIfAbsent("margin-inline", "auto");
                case START -> putIfAbsent("margin-inline-end", "auto");
                case END -> putIfAbsent("margin-inline-start", "auto");
            }
        }
    }

    protected void applyElementStyle(ElementStyle pStyle) {
        if (FlexCommonUtils.isNotEmpty(pStyle.getBackgroundColor())) {
            putIfAbsent("background-color", pStyle.getBackgroundColor());
        }
        // Any nonzero value counts, negative ones included.
        if (pStyle.getIndentation() != 0) {
            putIfAbsent("margin-inline-start", getIndentationPadding(pStyle.getIndentation()));
        }
        if (pStyle.getWidth() != null) {
            putIfAbsent("width", pStyle.getWidth() + "px");
        }
    }

    private String getIndentationPadding(int pIndentation) {
        // Two rem per indentation step: 3 becomes "6rem".
        return String.format("%srem", pIndentation * 2);
    }

    private String getFontSize(TextStyle.TextFontSize pFontSize) {
        // XS at .5rem through XL2 at 2rem.
        return switch (pFontSize) {
            case XL2 -> "2rem";
            case XL -> "1.6rem";
            case LG -> "1rem";
            case MD -> ".75rem";
            case SM -> ".667rem";
            case XS -> ".5rem";
        };
    }

    public HTMLStyle diff(HTMLStyle other) {
        HTMLStyle diff = new HTMLStyle();
        forEach((key, value) -> {
            // A key missing from other compares against null and is kept; keys found only in other
            // are ignored.
            if (!value.equals(other.get(key))) {
                diff.put(key, value);
            }
        });
        return diff;
    }

    /**
     * Merge the non-empty style attributes of the input style onto this HTMLStyle object
     *
     * @param pStyle the style to merge
     */
    public void merge(ElementStyle pStyle) {
        // Any ElementStyle that is neither a TextStyle nor a ContainerStyle gets only the shared
        // background, indentation and width properties.
        if (pStyle instanceof TextStyle textStyle) {
            applyTextStyle(textStyle);
        } else if (pStyle instanceof ContainerStyle containerStyle) {
            applyContainerStyle(containerStyle);
        } else { // Element Style
            applyElementStyle(pStyle);
        }
    }
}

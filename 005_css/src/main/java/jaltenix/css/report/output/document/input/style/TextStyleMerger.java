/*
 * Combines a list of text styles into one, folding left to right. Each later style overrides an
 * earlier one only in the fields it sets to a non-null value, while the four flags are combined
 * with OR. Indentation is never taken from an overlay, so the result keeps the first style's
 * indentation.
 */
package jaltenix.css.report.output.document.input.style;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;

public final class TextStyleMerger {
  private TextStyleMerger() {
    // Hidden; Util class
  }

  public static TextStyle merge(List<TextStyle> pStyles) {
    // Returns null for an empty list, so callers must handle a missing style.
    if(FlexCommonUtils.isEmpty(pStyles)) {
      return null;
    }
    if(pStyles.size() == 1) {
      // A single style is returned as is, without a copy.
      return pStyles.get(0);
    }
    TextStyle merged = pStyles.get(0);
    for(int i = 1; i < pStyles.size(); i++) {
      // Each step builds a new TextStyle, so none of the input styles is modified.
      merged = mergeLayer(merged, pStyles.get(i));
    }
    return merged;
  }

  private static TextStyle mergeLayer(TextStyle pMerged, TextStyle pOverlay) {
    // Starts from a full copy of the result so far, so fields the overlay leaves null keep their
    // earlier values; for [red bold, blue], the result is blue and bold.
    TextStyle.TextStyleBuilder b = TextStyle.from(pMerged);
    if(pOverlay.getBackgroundColor() != null) {
      b.withBackgroundColor(pOverlay.getBackgroundColor());
    }
    if(pOverlay.getAlignment() != null) {
      b.withAlignment(pOverlay.getAlignment());
    }
    if(pOverlay.getWidth() != null) {
      b.withWidth(pOverlay.getWidth());
    }
    if(pOverlay.getKey() != null) {
      b.withKey(pOverlay.getKey());
    }
    if(pOverlay.getFont() != null) {
      b.withFont(pOverlay.getFont());
    }
    if(pOverlay.getFontSize() != null) {
      b.withFontSize(pOverlay.getFontSize());
    }
    if(pOverlay.getTextColor() != null) {
      b.withTextColor(pOverlay.getTextColor());
    }
    // Because of OR, a later layer can turn a flag on but never off.
    b.withBold(pMerged.isBold() || pOverlay.isBold());
    b.withItalic(pMerged.isItalic() || pOverlay.isItalic());
    b.withUnderline(pMerged.isUnderline() || pOverlay.isUnderline());
    b.withPreserveWhitespace(pMerged.isPreserveWhitespace() || pOverlay.isPreserveWhitespace());
    return b.build();
  }
}

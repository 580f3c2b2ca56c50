/*
 * Represents one piece of report text: its string form plus optional styles, a document link and
 * an id. Constructors turn any object into its string, and the with methods set fields in place
 * and return the same instance for chaining.
 */
package jaltenix.css.report.output.document.input;

import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.link.DocumentLink;

import java.io.Serial;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TextValue implements Serializable {

  @Serial
  private static final long serialVersionUID = 8917091597167629337L;
  private final String mTextValue;
  /**
   * Transient, so it is null after deserialization; withStyle recreates the list, but getStyles
   * returns null until then.
   */
  private transient List<TextStyle> mStyles = new ArrayList<>();
  private DocumentLink mLinkTo;
  private String mId;

  public TextValue(Object pTextValue) {
    // A null input becomes the empty string, so getTextValue never returns null.
    mTextValue = pTextValue != null ? pTextValue.toString() : "";
  }

  public TextValue(Object pTextValue, DocumentLink pLinkTo) {
    this(pTextValue);
    mLinkTo = pLinkTo;
  }

  public TextValue(Object pTextValue, TextStyle pStyle) {
    this(pTextValue);
    withStyle(pStyle);
  }

  public TextValue(Object pTextValue, TextStyle pStyle, DocumentLink pLinkTo) {
    this(pTextValue, pStyle);
    mLinkTo = pLinkTo;
  }

  public List<TextStyle> getStyles() {
    return mStyles;
  }

  public TextValue withStyle(TextStyle pStyle) {
    if (mStyles == null) {
      mStyles = new ArrayList<>();
    }
    // The list is created even when pStyle is null, so a null style leaves an empty list rather
    // than null.
    if (pStyle != null) {
      mStyles.add(pStyle);
    }
    return this;
  }

  public TextValue withStyles(List<TextStyle> pStyles) {
    // Copies the given list, so later changes to pStyles do not reach this value; a null list
    // throws.
    mStyles = new ArrayList<>(pStyles);
    return this;
  }

  public String getTextValue() {
    return mTextValue;
  }

  public DocumentLink getLinkTo() {
    return mLinkTo;
  }

  public TextValue withLinkTo(DocumentLink pLinkTo) {
    mLinkTo = pLinkTo;
    return this;
  }

  public String getId() {
    return mId;
  }

  public TextValue withId(String pId) {
    mId = pId;
    return this;
  }
}

/*
 * Extends the base layout style with font, font size, text colour, and four on/off flags for bold,
 * italic, underline and whitespace preservation. Instances are immutable and are made through
 * TextStyleBuilder. builder starts empty, while from copies both the base and text fields of an
 * existing style so one setting can be changed. TextStyleMerger relies on from to layer styles.
 */
package jaltenix.css.report.output.document.input.style;

public class TextStyle extends ElementStyle {

  /**
   * The sizes are declared in the order XS through XL2, and their ordinals follow that order.
   */
  public enum TextFontSize {
    XS,
    SM,
    MD,
    LG,
    XL,
    XL2
  }

  private final String mFont;
  private final TextFontSize mFontSize;
  private final String mTextColor;
  /**
   * The flags are primitives, so a style cannot leave them unset; TextStyleMerger therefore
   * combines them with OR rather than letting a later style override them.
   */
  private final boolean mBold;
  private final boolean mItalic;
  private final boolean mUnderline;
  private final boolean mPreserveWhitespace;

  public TextStyle(String pBackgroundColor, ElementAlignment pAlignment, int pIndentation, Integer pWidth, String pKey,
      String pFont, TextFontSize pFontSize, String pTextColor, boolean pBold, boolean pItalic, boolean pUnderline, boolean pPreserveWhitespace) {
    super(pBackgroundColor, pAlignment, pIndentation, pWidth, pKey);
    mFont = pFont;
    mFontSize = pFontSize;
    mTextColor = pTextColor;
    mBold = pBold;
    mItalic = pItalic;
    mUnderline = pUnderline;
    mPreserveWhitespace = pPreserveWhitespace;
  }

  public String getFont() {
    return mFont;
  }

  public TextFontSize getFontSize() {
    return mFontSize;
  }

  public String getTextColor() {
    return mTextColor;
  }

  public boolean isBold() {
    return mBold;
  }

  public boolean isItalic() {
    return mItalic;
  }

  public boolean isUnderline() {
    return mUnderline;
  }

  public boolean isPreserveWhitespace() {
    return mPreserveWhitespace;
  }

  public static class TextStyleBuilder extends ElementStyleBuilder<TextStyleBuilder> {

    /**
     * Font, size and colour start as null, which TextStyleMerger reads as not set by a layer.
     */
    protected String mFont;
    protected TextFontSize mFontSize;
    protected String mTextColor;
    protected boolean mBold = false;
    protected boolean mItalic = false;
    protected boolean mUnderline = false;
    protected boolean mPreserveWhitespace = false;

    private TextStyleBuilder() {
    }

    /**
     * The base constructor copies the shared fields first, and the text-only fields are copied
     * after it.
     */
    private TextStyleBuilder(TextStyle pStyle) {
      super(pStyle);
      mFont = pStyle.getFont();
      mFontSize = pStyle.getFontSize();
      mTextColor = pStyle.getTextColor();
      mBold = pStyle.isBold();
      mItalic = pStyle.isItalic();
      mUnderline = pStyle.isUnderline();
      mPreserveWhitespace = pStyle.isPreserveWhitespace();
    }

    public TextStyleBuilder withFont(String pFont) {
      this.mFont = pFont;
      return this;
    }

    public TextStyleBuilder withFontSize(TextFontSize pFontSize) {
      this.mFontSize = pFontSize;
      return this;
    }

    public TextStyleBuilder withTextColor(String pTextColor) {
      this.mTextColor = pTextColor;
      return this;
    }

    public TextStyleBuilder withBold(boolean pBold) {
      this.mBold = pBold;
      return this;
    }

    public TextStyleBuilder withItalic(boolean pItalic) {
      this.mItalic = pItalic;
      return this;
    }

    public TextStyleBuilder withUnderline(boolean pUnderline) {
      this.mUnderline = pUnderline;
      return this;
    }

    public TextStyleBuilder withPreserveWhitespace(boolean pPreserveWhitespace) {
      this.mPreserveWhitespace = pPreserveWhitespace;
      return this;
    }

    @Override
    public TextStyle build() {
      // All twelve values are passed in the constructor's order, with the five base fields first.
      return new TextStyle(mBackgroundColor, mAlignment, mIndentation, mWidth, mKey, mFont, mFontSize, mTextColor, mBold, mItalic, mUnderline, mPreserveWhitespace);
    }
  }

  public static TextStyleBuilder builder() {
    return new TextStyleBuilder();
  }

  public static TextStyleBuilder from(TextStyle pStyle) {
    return new TextStyleBuilder(pStyle);
  }
}

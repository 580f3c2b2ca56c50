/*
 * Holds an immutable layout style: background colour, alignment, indentation, width, and a key.
 * The key names the CSS class and is the map key when stylesheets are generated. A generic builder
 * shared by the subclasses lets chained setters return the subclass's own builder type, so
 * subclass-only setters can follow base ones.
 */
package jaltenix.css.report.output.document.input.style;

public class ElementStyle {

  private final String mBackgroundColor;
  private final ElementAlignment mAlignment;
  /**
   * A primitive, so it has no unset state and defaults to 0, unlike width, which may be null.
   */
  private final int mIndentation;
  private final Integer mWidth;
  private final String mKey;

  public enum ElementAlignment {
    START,
    CENTER,
    END
  }

  public ElementStyle(String pBackgroundColor, ElementAlignment pAlignment, int pIndentation, Integer pWidth, String pKey) {
    mBackgroundColor = pBackgroundColor;
    mAlignment = pAlignment;
    mIndentation = pIndentation;
    mWidth = pWidth;
    mKey = pKey;
  }

  public String getBackgroundColor() {
    return mBackgroundColor;
  }

  public ElementAlignment getAlignment() {
    return mAlignment;
  }

  public int getIndentation() {
    return mIndentation;
  }

  public Integer getWidth() {
    return mWidth;
  }

  public String getKey() {
    return mKey;
  }

  /**
   * T is the concrete builder type; the unchecked (T)this casts hold only while each subclass
   * passes itself as T, as ContainerStyleBuilder and TextStyleBuilder do.
   */
  public static class ElementStyleBuilder<T extends ElementStyleBuilder<T>> {
    protected String mBackgroundColor;
    protected ElementAlignment mAlignment;
    protected int mIndentation;
    protected Integer mWidth;
    protected String mKey;

    protected ElementStyleBuilder() {
    }

    /**
     * Seeds every base field from an existing style, which is how the subclasses' from methods
     * copy before overriding.
     */
    protected ElementStyleBuilder(ElementStyle pElementStyle) {
      mBackgroundColor = pElementStyle.getBackgroundColor();
      mAlignment = pElementStyle.getAlignment();
      mIndentation = pElementStyle.getIndentation();
      mWidth = pElementStyle.getWidth();
      mKey = pElementStyle.getKey();
    }

    public T withBackgroundColor(String pBackgroundColor) {
      this.mBackgroundColor = pBackgroundColor;
      return (T)this;
    }

    public T withAlignment(ElementAlignment pAlignment) {
      this.mAlignment = pAlignment;
      return (T)this;
    }

    public T withIndentation(int pIndentation) {
      this.mIndentation = pIndentation;
      return (T)this;
    }

    public T withWidth(Integer pWidth) {
      this.mWidth = pWidth;
      return (T)this;
    }

    public T withKey(String pKey) {
      this.mKey = pKey;
      return (T)this;
    }

    /**
     * Subclass builders override this, so a base builder yields a plain ElementStyle.
     */
    public ElementStyle build() {
      return new ElementStyle(mBackgroundColor, mAlignment, mIndentation, mWidth, mKey);
    }
  }
}

/*
 * Adds nothing to ElementStyle's fields and exists so container styles have their own type and
 * builder. builder starts from empty values, while from seeds a builder with an existing style's
 * values so a variant can be derived and rebuilt.
 */
package jaltenix.css.report.output.document.input.style;

public class ContainerStyle extends ElementStyle {

  public ContainerStyle(String pBackgroundColor, ElementAlignment pAlignment, int pIndentation, Integer pWidth,
      String pKey) {
    super(pBackgroundColor, pAlignment, pIndentation, pWidth, pKey);
  }

  public static class ContainerStyleBuilder extends ElementStyleBuilder<ContainerStyleBuilder> {
    private ContainerStyleBuilder() {
    }

    private ContainerStyleBuilder(ContainerStyle pStyle) {
      super(pStyle);
    }

    @Override
    public ContainerStyle build() {
      // Overridden so build returns a ContainerStyle rather than a plain ElementStyle.
      return new ContainerStyle(mBackgroundColor, mAlignment, mIndentation, mWidth, mKey);
    }
  }

  public static ContainerStyleBuilder builder() {
    return new ContainerStyleBuilder();
  }

  public static ContainerStyleBuilder from(ContainerStyle pStyle) {
    return new ContainerStyleBuilder(pStyle);
  }
}

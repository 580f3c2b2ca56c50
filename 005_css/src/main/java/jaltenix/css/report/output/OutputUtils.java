/*
 * Maps a column count to a width: 4 or more gives 180, 3 gives 200, 2 gives 250, anything lower,
 * zero or negative included, gives 500.
 */
package jaltenix.css.report.output;

public class OutputUtils {


  public static int getMultiValueColumnWidth(final int pNumCols) {
    if (pNumCols >= 4) {
      return 180;
    } else if (pNumCols >= 3) {
      return 200;
    } else if (pNumCols >= 2) {
      return 250;
    }

    return 500;
  }

}

/*
 * Three selector kinds, RAW, ID and TEXT, with no behaviour attached.
 */
package jaltenix.css.migration.playwright;

public enum SelectorType {
   RAW,
   ID,
   TEXT
}

/*
 * Names the application-specific types that the resolver's switch chooses between.
 */
package jaltenix.css.oracle.ebs.applicationSpecific;

public enum OracleEBSSpecificType {
	KFF,
	DFF
}

/*
 * Flexfield kinds the resolver can build select SQL for.
 */
package jaltenix.css.oracle.cloud.applicationSpecific;

public enum OracleCloudSpecificType {
	KFF,
	DFF
}

/*
 * Message kinds; each module step message subclass returns one from getMessageType.
 */
package jaltenix.css.report.process.datafetching.message;

public enum ModuleStepMessageType
{
	ERROR,
	WARNING
}

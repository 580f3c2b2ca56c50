/*
 * Links each step back to the process group that lists it. ProcessGroupStep keeps that link
 * transient and its equals reads it, so this must run before steps are compared.
 */
package jaltenix.css.report.process.input;

import jaltenix.ff.common.core.logging.FlexLogger;

public class ModuleStepProcessorInputSanitizer
{
	private static final FlexLogger LOG = FlexLogger.getLogger(ModuleStepProcessorInputSanitizer.class.getName());

	public void sanitize(ModuleStepProcessorInput pInput)
	{
		final var methodName = "sanitize";
		LOG.logFinerEntering(methodName);
		pInput.getProcessGroups().forEach(pg ->
				pg.getProcessGroupSteps()
						.forEach(pgs -> pgs.setProcessGroup(pg))
		);
		LOG.logFinerExiting(methodName);
	}
}

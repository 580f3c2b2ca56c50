/*
 * Serializable record that carries the run type shared by run options.
 */
package jaltenix.css.report.runoption;

import jaltenix.css.report.orchestration.CSSRunTypeEnum;

import java.io.Serializable;

public record RunOptionContext(CSSRunTypeEnum runType) implements Serializable
{

}

package jaltenix.css.report.process.datafetching.checkexists;

import com.fasterxml.jackson.databind.ObjectMapper;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.CheckExistsCondition;
import jaltenix.css.core.metadata.pojo.GroovyCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;

import java.io.Serializable;

public class CheckExistsFactory {

    /**
     * Returns an instance of {@link CheckExists} based on the condition type of the given {@link CheckExistsCondition}
     */
    public static CheckExists<?> get(CheckExistsCondition<?> pCheckExists, CSSEnvironment pEnvironment) {
        // The switch has no default, so adding a condition type requires a new case here.
        return switch (pCheckExists.getConditionType()) {
            case SQL -> new SQLCheckExists(parseConfig(pCheckExists.getConfig(), SQLCheckExistsConditionConfig.class), pEnvironment);
            case GROOVY -> new GroovyCheckExists(parseConfig(pCheckExists.getConfig(), GroovyCheckExistsConditionConfig.class),
                        pEnvironment);
        };
    }

    /**
     * Converts the POJO config to a specific config class to use
     * @param pConfig  POJO
     * @param pClass The target class type {@linkplain Serializable}
     * @return an instance of T
     */
    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T parseConfig(Serializable pConfig, Class<? extends Serializable> pClass) {
        // A missing config yields a null config, and exists() then fails on it.
        if (pConfig == null) {
            return null;
        }
        // Configs already of the target class are reused as they are instead of being converted.
        if (pClass.isInstance(pConfig)) {
            return (T) pConfig;
        }
        // Other shapes, such as generic maps, are converted field by field through Jackson.
        ObjectMapper mapper = new ObjectMapper();
        return (T) mapper.convertValue(pConfig, pClass);
    }
}

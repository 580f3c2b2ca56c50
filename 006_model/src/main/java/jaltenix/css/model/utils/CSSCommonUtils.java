package jaltenix.css.model.utils;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;

import java.lang.reflect.Method;

/**
 * Helpers of the CSS model.
 */
public class CSSCommonUtils {

    private CSSCommonUtils() {
    }

    /**
     * Copies every property the source has a getter for and the target a setter for.
     */
    public static void copyProperties(Object pTarget, Object pSource) {
        // A null source copies nothing and leaves the target as it was.
        if (pSource == null) {
            return;
        }
        for (Method getter : pSource.getClass().getMethods()) {
            String name = getter.getName();
            // Skips getters that take parameters, getClass from Object, names not starting with
            // "get", and a bare "get", which has no property name after the prefix.
            if (getter.getParameterCount() != 0 || getter.getDeclaringClass() == Object.class || !name.startsWith("get") || name.length() == 3) {
                continue;
            }
            try {
                // The setter must take exactly the getter's return type. A setter taking int where
                // the getter returns Integer is not found, and that property is skipped.
                Method setter = pTarget.getClass().getMethod("set" + name.substring(3), getter.getReturnType());
                setter.invoke(pTarget, getter.invoke(pSource));
            } catch (NoSuchMethodException e) {
                // a read-only property is not copied
            } catch (ReflectiveOperationException e) {
                throw new FlexFrameworkException(e);
            }
        }
    }
}

package jaltenix.core.dataaccess.pojo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the data objects that rows map to and from. Subclasses need a public no-argument
 * constructor, since the framework creates them reflectively.
 */
public abstract class FlexDataObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Field names (for example "mPassword") that toString leaves out.
     */
    protected List<String> toStringOmittedAttributes() {
        return new ArrayList<>();
    }

    /**
     * Lists the instance fields of the class and its superclasses, except the omitted ones.
     */
    @Override
    public String toString() {
        // Omitted names are matched against fields at every level of the hierarchy, so one name
        // hides same-named fields in a subclass and its superclasses.
        List<String> omitted = toStringOmittedAttributes();
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('[');
        String separator = "";
        // Walks from the runtime class up to, but not including, FlexDataObject; static fields are
        // skipped.
        for (Class<?> clazz = getClass(); clazz != FlexDataObject.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || omitted.contains(field.getName())) {
                    continue;
                }
                try {
                    // Needed to read private fields. A field that still cannot be read adds
                    // nothing and no separator.
                    field.setAccessible(true);
                    sb.append(separator).append(field.getName()).append('=').append(field.get(this));
                    separator = ", ";
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // a field that cannot be read is left out
                }
            }
        }
        return sb.append(']').toString();
    }
}

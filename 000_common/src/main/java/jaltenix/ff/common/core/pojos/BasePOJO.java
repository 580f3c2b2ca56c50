package jaltenix.ff.common.core.pojos;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/** Base class of the serializable POJOs; its toString lists the fields. */
public abstract class BasePOJO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        // Reflection reads every field, subclass fields included, on each call.
        return ReflectionToStringBuilder.toString(this);
    }
}

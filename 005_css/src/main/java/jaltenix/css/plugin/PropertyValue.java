/*
 * Holds an immutable, serializable value together with its DataTypeEnum and a flag marking it
 * secret; the flag only changes how toString prints the value.
 */
package jaltenix.css.plugin;

import jaltenix.ff.common.core.enums.DataTypeEnum;

import java.io.Serializable;

public class PropertyValue implements Serializable {

    /*
     * ============================================================================================================
     * STATIC VARS
     * ============================================================================================================
     */
    private static final long serialVersionUID = -3022848402315691137L;

    /*
     * ============================================================================================================
     * CLASS VARS
     * ============================================================================================================
     */
    private final DataTypeEnum mDataType;
    /**
     * Nothing checks that the value matches mDataType.
     */
    private final Serializable mValue;
    /**
     * getValue still returns the real value when this is true; only toString masks it.
     */
    private final boolean mSecret;

    /*
     * ============================================================================================================
     * CONSTRUCTOR(S)
     * ============================================================================================================
     */
    public PropertyValue(DataTypeEnum pDataType, Serializable pValue, boolean pSecret) {
        super();

        this.mDataType = pDataType;
        this.mValue = pValue;
        this.mSecret = pSecret;
    }

    /*
     * ============================================================================================================
     * GETTER / SETTER
     * ============================================================================================================
     */
    public DataTypeEnum getDataType() {
        return mDataType;
    }

    public Serializable getValue() {
        return mValue;
    }

    public boolean isSecret() {
        return mSecret;
    }

    /*
     * ============================================================================================================
     * HELPER METHODS
     * ============================================================================================================
     */
    @Override
    public String toString() {
        // Output is the class name plus " - " and the value, for example
        // "jaltenix.css.plugin.PropertyValue - ******" for a secret. A null value prints "null"
        // even when secret, so whether a secret is set stays visible.
        String value = null;

        if (this.mValue == null) {
            value = this.getClass()
                    .getName() + " - null";
        } else {
            value = this.getClass()
                    .getName() + " - " + ((this.mSecret) ? "******" : this.mValue);
        }

        return value;
    }

}

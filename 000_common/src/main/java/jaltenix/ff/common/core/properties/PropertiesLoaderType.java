package jaltenix.ff.common.core.properties;

/** Where a FlexProperties set is loaded from. */
public enum PropertiesLoaderType {
    /** The DB properties table, read through jaltenix.core.services.api.DBPropertiesAPI. */
    DATABASE
}

/*
 * Gives typed access to one server-registry record on top of the framework's generic row. The row
 * stores values by attribute index. The static constants copy each index and name from the
 * server-registry table definition's enum, and each getter or setter reads or writes the value at
 * its index. The constructors attach the shared table definition, or a supplied one.
 * Deserialization reattaches the shared definition, so a row read back from a stream points at the
 * same definition as new rows.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxServerRegistryDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxServerRegistryDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_SERVER_REGISTRY (generated).
 */
public class FlxServerRegistryGenDBRow extends FlexCoreSecurityServicesDBRow<FlxServerRegistryDataObject, FlxServerRegistryDBRow> {

    /**
     * The serialization version is fixed at 1 for rows written to and read from streams.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Index and name constants are derived from the table definition's enum rather than written as
     * numbers, so they follow its order. With the enum as shown, ServerRegistryId has index 0 and
     * CreatedBy has index 6.
     */
    public static final int SERVERREGISTRYID_INDEX = FlxServerRegistryTableDef.AttributesEnum.ServerRegistryId.attributeIndex();
    public static final String SERVERREGISTRYID_NAME = FlxServerRegistryTableDef.AttributesEnum.ServerRegistryId.name();
    public static final int APPLICATIONOWNER_INDEX = FlxServerRegistryTableDef.AttributesEnum.ApplicationOwner.attributeIndex();
    public static final String APPLICATIONOWNER_NAME = FlxServerRegistryTableDef.AttributesEnum.ApplicationOwner.name();
    public static final int BASEURL_INDEX = FlxServerRegistryTableDef.AttributesEnum.BaseUrl.attributeIndex();
    public static final String BASEURL_NAME = FlxServerRegistryTableDef.AttributesEnum.BaseUrl.name();
    public static final int HOSTNAME_INDEX = FlxServerRegistryTableDef.AttributesEnum.HostName.attributeIndex();
    public static final String HOSTNAME_NAME = FlxServerRegistryTableDef.AttributesEnum.HostName.name();
    public static final int LASTHEARTBEATON_INDEX = FlxServerRegistryTableDef.AttributesEnum.LastHeartbeatOn.attributeIndex();
    public static final String LASTHEARTBEATON_NAME = FlxServerRegistryTableDef.AttributesEnum.LastHeartbeatOn.name();
    public static final int CREATEDON_INDEX = FlxServerRegistryTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxServerRegistryTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxServerRegistryTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxServerRegistryTableDef.AttributesEnum.CreatedBy.name();

    /**
     * The default constructor binds the row to the single shared table definition.
     */
    protected FlxServerRegistryGenDBRow() {
        super(FlxServerRegistryTableDef.singleton());
    }

    /**
     * Accepts a different definition, typed on the concrete server-registry row, and passes it to
     * the superclass unchanged.
     */
    protected FlxServerRegistryGenDBRow(FlexDBTable<FlxServerRegistryDBRow> pDef) {
        super(pDef);
    }

    /**
     * Static accessor returning the same shared definition that the default constructor and
     * readObject use.
     */
    public static FlxServerRegistryTableDef getTableDef() {
        return FlxServerRegistryTableDef.singleton();
    }

    /**
     * Java serialization calls this hook. After default field restoration, it points the row back
     * at the singleton definition.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxServerRegistryTableDef.singleton());
    }

    /**
     * The cast to Long mirrors the long column class declared for this attribute. A null stored
     * value comes back as null.
     */
    public Long getServerRegistryId() {
        return (Long) getAttributeValue(SERVERREGISTRYID_INDEX);
    }

    public void setServerRegistryId(final Long pServerRegistryId) {
        setAttributeValue(SERVERREGISTRYID_INDEX, pServerRegistryId);
    }

    public String getApplicationOwner() {
        return (String) getAttributeValue(APPLICATIONOWNER_INDEX);
    }

    public void setApplicationOwner(final String pApplicationOwner) {
        setAttributeValue(APPLICATIONOWNER_INDEX, pApplicationOwner);
    }

    public String getBaseUrl() {
        return (String) getAttributeValue(BASEURL_INDEX);
    }

    public void setBaseUrl(final String pBaseUrl) {
        setAttributeValue(BASEURL_INDEX, pBaseUrl);
    }

    public String getHostName() {
        return (String) getAttributeValue(HOSTNAME_INDEX);
    }

    public void setHostName(final String pHostName) {
        setAttributeValue(HOSTNAME_INDEX, pHostName);
    }

    /**
     * The Timestamp cast matches the timestamp column class used for LAST_HEARTBEAT_ON.
     */
    public java.sql.Timestamp getLastHeartbeatOn() {
        return (java.sql.Timestamp) getAttributeValue(LASTHEARTBEATON_INDEX);
    }

    public void setLastHeartbeatOn(final java.sql.Timestamp pLastHeartbeatOn) {
        setAttributeValue(LASTHEARTBEATON_INDEX, pLastHeartbeatOn);
    }

    public java.sql.Timestamp getCreatedOn() {
        return (java.sql.Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public void setCreatedOn(final java.sql.Timestamp pCreatedOn) {
        setAttributeValue(CREATEDON_INDEX, pCreatedOn);
    }

    public String getCreatedBy() {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    /**
     * Setters store the value at the attribute index and cast nothing, so the value's type is not
     * checked here. A mismatched type would only surface later, as a ClassCastException in the
     * getter.
     */
    public void setCreatedBy(final String pCreatedBy) {
        setAttributeValue(CREATEDBY_INDEX, pCreatedBy);
    }
}

/*
 * Gives a row of the CSS.REQUEST_DATA_SOURCE table typed accessors for seven attributes over the
 * index-based storage inherited from CSSDBRow. Indexes and names come from
 * RequestDataSourceTableDef.AttributesEnum, so accessor positions are whatever that enum defines.
 * Unlike the other row classes beside it, it has no updated-by, updated-on or version-number
 * attributes, only creation fields. Rows from the no-arg constructor and rows restored by
 * serialization share the table definition's singleton.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.REQUEST_DATA_SOURCE rows.
 */
public class RequestDataSourceGenDBRow extends CSSDBRow<RequestDataSourceDataObject, RequestDataSourceDBRow> {
    private static final long serialVersionUID = 1L;

    /**
     * Each value is read from the matching RequestDataSourceTableDef.AttributesEnum constant when
     * the class initializes, so it follows that enum rather than the order of the fields here.
     */
    public static final int REQUESTDATASOURCEID_INDEX = RequestDataSourceTableDef.AttributesEnum.RequestDataSourceId.attributeIndex();
    public static final String REQUESTDATASOURCEID_NAME = RequestDataSourceTableDef.AttributesEnum.RequestDataSourceId.name();
    public static final int REQUESTID_INDEX = RequestDataSourceTableDef.AttributesEnum.RequestId.attributeIndex();
    public static final String REQUESTID_NAME = RequestDataSourceTableDef.AttributesEnum.RequestId.name();
    public static final int SORTNUMBER_INDEX = RequestDataSourceTableDef.AttributesEnum.SortNumber.attributeIndex();
    public static final String SORTNUMBER_NAME = RequestDataSourceTableDef.AttributesEnum.SortNumber.name();
    public static final int SOURCEID_INDEX = RequestDataSourceTableDef.AttributesEnum.SourceId.attributeIndex();
    public static final String SOURCEID_NAME = RequestDataSourceTableDef.AttributesEnum.SourceId.name();
    public static final int SOURCETYPE_INDEX = RequestDataSourceTableDef.AttributesEnum.SourceType.attributeIndex();
    public static final String SOURCETYPE_NAME = RequestDataSourceTableDef.AttributesEnum.SourceType.name();
    public static final int CREATEDON_INDEX = RequestDataSourceTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = RequestDataSourceTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = RequestDataSourceTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = RequestDataSourceTableDef.AttributesEnum.CreatedBy.name();

    /**
     * Binds the row to RequestDataSourceTableDef's shared instance; the protected overload takes
     * another definition for the same row type.
     */
    protected RequestDataSourceGenDBRow() {
        super(RequestDataSourceTableDef.singleton());
    }

    protected RequestDataSourceGenDBRow(FlexDBTable<RequestDataSourceDBRow> def) {
        super(def);
    }

    public static RequestDataSourceTableDef getTableDef() {
        return RequestDataSourceTableDef.singleton();
    }

    /**
     * Deserialization hook: defaultReadObject restores the fields, then setDef reattaches the
     * singleton definition, so restored rows match rows built with the no-arg constructor.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.setDef(RequestDataSourceTableDef.singleton());
    }

    public Long getRequestDataSourceId() {
        return (Long) getAttributeValue(REQUESTDATASOURCEID_INDEX);
    }

    public void setRequestDataSourceId(Long value) {
        setAttributeValue(REQUESTDATASOURCEID_INDEX, value);
    }

    public Long getRequestId() {
        return (Long) getAttributeValue(REQUESTID_INDEX);
    }

    public void setRequestId(Long value) {
        setAttributeValue(REQUESTID_INDEX, value);
    }

    /**
     * Integer rather than Long; the cast assumes the value held at this index is an Integer or
     * null, and any other type throws ClassCastException.
     */
    public Integer getSortNumber() {
        return (Integer) getAttributeValue(SORTNUMBER_INDEX);
    }

    public void setSortNumber(Integer value) {
        setAttributeValue(SORTNUMBER_INDEX, value);
    }

    public Long getSourceId() {
        return (Long) getAttributeValue(SOURCEID_INDEX);
    }

    public void setSourceId(Long value) {
        setAttributeValue(SOURCEID_INDEX, value);
    }

    /**
     * SourceType and SourceId are independent attributes, and nothing in this class checks one
     * against the other.
     */
    public String getSourceType() {
        return (String) getAttributeValue(SOURCETYPE_INDEX);
    }

    public void setSourceType(String value) {
        setAttributeValue(SOURCETYPE_INDEX, value);
    }

    public Timestamp getCreatedOn() {
        return (Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public void setCreatedOn(Timestamp value) {
        setAttributeValue(CREATEDON_INDEX, value);
    }

    /**
     * This row has only creation fields, so there is no accessor that records a later update.
     */
    public String getCreatedBy() {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public void setCreatedBy(String value) {
        setAttributeValue(CREATEDBY_INDEX, value);
    }
}

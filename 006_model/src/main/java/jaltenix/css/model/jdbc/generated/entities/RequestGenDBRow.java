/*
 * Typed row for the CSS request record, where each getter and setter reads or writes one attribute
 * value held by CSSDBRow. Each accessor reaches its value through an index constant taken from
 * RequestTableDef.AttributesEnum. The constant pairs keep each attribute's position and name in
 * one place, so RequestTableDef owns the order of attributes and this class does not repeat it. A
 * row is tied to a table definition when it is constructed, normally RequestTableDef's singleton,
 * and is tied to that singleton again after Java deserialization.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.RequestDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

public class RequestGenDBRow extends CSSDBRow<RequestDataObject, RequestDBRow> {
	private static final long serialVersionUID = 1L;

	/**
	 * Each _INDEX value is resolved once, at class initialisation, from RequestTableDef's enum,
	 * and each _NAME is the constant's name, for example "RequestId". If the enum is reordered
	 * these constants follow automatically, but a numeric index stored anywhere else would not.
	 */
	public static final int REQUESTID_INDEX = RequestTableDef.AttributesEnum.RequestId.attributeIndex();
	public static final String REQUESTID_NAME = RequestTableDef.AttributesEnum.RequestId.name();
	
	public static final int APPLICATIONTYPE_INDEX = RequestTableDef.AttributesEnum.ApplicationType.attributeIndex();
	public static final String APPLICATIONTYPE_NAME = RequestTableDef.AttributesEnum.ApplicationType.name();
	
	public static final int ENDTIME_INDEX = RequestTableDef.AttributesEnum.EndTime.attributeIndex();
	public static final String ENDTIME_NAME = RequestTableDef.AttributesEnum.EndTime.name();
	
	public static final int NAME_INDEX = RequestTableDef.AttributesEnum.Name.attributeIndex();
	public static final String NAME_NAME = RequestTableDef.AttributesEnum.Name.name();
	
	public static final int PLANID_INDEX = RequestTableDef.AttributesEnum.PlanId.attributeIndex();
	public static final String PLANID_NAME = RequestTableDef.AttributesEnum.PlanId.name();
	
	public static final int PLANMIGRATIONID_INDEX = RequestTableDef.AttributesEnum.PlanMigrationId.attributeIndex();
	public static final String PLANMIGRATIONID_NAME = RequestTableDef.AttributesEnum.PlanMigrationId.name();
	
	public static final int PROCESSDEFINITIONID_INDEX = RequestTableDef.AttributesEnum.ProcessDefinitionId.attributeIndex();
	public static final String PROCESSDEFINITIONID_NAME = RequestTableDef.AttributesEnum.ProcessDefinitionId.name();
	
	public static final int REQUESTEDBYUSERID_INDEX = RequestTableDef.AttributesEnum.RequestedByUserId.attributeIndex();
	public static final String REQUESTEDBYUSERID_NAME = RequestTableDef.AttributesEnum.RequestedByUserId.name();
	
	public static final int REQUESTEDON_INDEX = RequestTableDef.AttributesEnum.RequestedOn.attributeIndex();
	public static final String REQUESTEDON_NAME = RequestTableDef.AttributesEnum.RequestedOn.name();
	
	public static final int REQUESTSTATUS_INDEX = RequestTableDef.AttributesEnum.RequestStatus.attributeIndex();
	public static final String REQUESTSTATUS_NAME = RequestTableDef.AttributesEnum.RequestStatus.name();
	
	public static final int RUNTYPE_INDEX = RequestTableDef.AttributesEnum.RunType.attributeIndex();
	public static final String RUNTYPE_NAME = RequestTableDef.AttributesEnum.RunType.name();
	
	public static final int STARTTIME_INDEX = RequestTableDef.AttributesEnum.StartTime.attributeIndex();
	public static final String STARTTIME_NAME = RequestTableDef.AttributesEnum.StartTime.name();
	
	public static final int CREATEDON_INDEX = RequestTableDef.AttributesEnum.CreatedOn.attributeIndex();
	public static final String CREATEDON_NAME = RequestTableDef.AttributesEnum.CreatedOn.name();
	
	public static final int CREATEDBY_INDEX = RequestTableDef.AttributesEnum.CreatedBy.attributeIndex();
	public static final String CREATEDBY_NAME = RequestTableDef.AttributesEnum.CreatedBy.name();
	
	public static final int UPDATEDON_INDEX = RequestTableDef.AttributesEnum.UpdatedOn.attributeIndex();
	public static final String UPDATEDON_NAME = RequestTableDef.AttributesEnum.UpdatedOn.name();
	
	public static final int UPDATEDBY_INDEX = RequestTableDef.AttributesEnum.UpdatedBy.attributeIndex();
	public static final String UPDATEDBY_NAME = RequestTableDef.AttributesEnum.UpdatedBy.name();
	
	public static final int VERSIONNUMBER_INDEX = RequestTableDef.AttributesEnum.VersionNumber.attributeIndex();
	public static final String VERSIONNUMBER_NAME = RequestTableDef.AttributesEnum.VersionNumber.name();
	
	/**
	 * Binds the row to RequestTableDef's singleton; the constructor is protected, so only
	 * subclasses and classes in this package can create rows this way.
	 */
	protected RequestGenDBRow() {
		super(RequestTableDef.singleton());
	}

	/**
	 * Lets a subclass bind the row to a different definition for the same row type instead of the
	 * singleton.
	 */
	protected RequestGenDBRow(FlexDBTable<RequestDBRow> def) {
		super(def);
	}
	
	/**
	 * Static access to the same singleton that the no-argument constructor uses, for callers that
	 * have no row instance.
	 */
	public static RequestTableDef getTableDef() {
		return RequestTableDef.singleton(); 
	}
	
	/**
	 * Java serialization calls this private hook when reading a row: the fields are read first,
	 * then the definition is set to RequestTableDef's singleton, so a deserialized row always
	 * points at this process's definition, whatever was read.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject(); 
		this.setDef(RequestTableDef.singleton());
	}

	/**
	 * Getters cast the stored value to the attribute's Java type. A null value passes through the
	 * cast unchanged, while a value of another type throws ClassCastException here rather than
	 * where it was stored.
	 */
	public Long getRequestId() {
		return (Long) getAttributeValue(REQUESTID_INDEX);
		}
	/**
	 * Setters pass the value, null included, straight to setAttributeValue under the attribute's
	 * index; the typed parameter is what keeps each slot holding the type its getter casts to.
	 */
	public void setRequestId(Long value) {
		setAttributeValue(REQUESTID_INDEX, value);
	}
	public String getApplicationType() {
		return (String) getAttributeValue(APPLICATIONTYPE_INDEX);
		}
	public void setApplicationType(String value) {
		setAttributeValue(APPLICATIONTYPE_INDEX, value);
	}
	public Timestamp getEndTime() {
		return (Timestamp) getAttributeValue(ENDTIME_INDEX);
		}
	public void setEndTime(Timestamp value) {
		setAttributeValue(ENDTIME_INDEX, value);
	}
	public String getName() {
		return (String) getAttributeValue(NAME_INDEX);
		}
	public void setName(String value) {
		setAttributeValue(NAME_INDEX, value);
	}
	public Long getPlanId() {
		return (Long) getAttributeValue(PLANID_INDEX);
		}
	public void setPlanId(Long value) {
		setAttributeValue(PLANID_INDEX, value);
	}
	public Long getPlanMigrationId() {
		return (Long) getAttributeValue(PLANMIGRATIONID_INDEX);
		}
	public void setPlanMigrationId(Long value) {
		setAttributeValue(PLANMIGRATIONID_INDEX, value);
	}
	public Long getProcessDefinitionId() {
		return (Long) getAttributeValue(PROCESSDEFINITIONID_INDEX);
		}
	public void setProcessDefinitionId(Long value) {
		setAttributeValue(PROCESSDEFINITIONID_INDEX, value);
	}
	public Long getRequestedByUserId() {
		return (Long) getAttributeValue(REQUESTEDBYUSERID_INDEX);
		}
	public void setRequestedByUserId(Long value) {
		setAttributeValue(REQUESTEDBYUSERID_INDEX, value);
	}
	public Timestamp getRequestedOn() {
		return (Timestamp) getAttributeValue(REQUESTEDON_INDEX);
		}
	public void setRequestedOn(Timestamp value) {
		setAttributeValue(REQUESTEDON_INDEX, value);
	}
	public String getRequestStatus() {
		return (String) getAttributeValue(REQUESTSTATUS_INDEX);
		}
	public void setRequestStatus(String value) {
		setAttributeValue(REQUESTSTATUS_INDEX, value);
	}
	public String getRunType() {
		return (String) getAttributeValue(RUNTYPE_INDEX);
		}
	public void setRunType(String value) {
		setAttributeValue(RUNTYPE_INDEX, value);
	}
	public Timestamp getStartTime() {
		return (Timestamp) getAttributeValue(STARTTIME_INDEX);
		}
	public void setStartTime(Timestamp value) {
		setAttributeValue(STARTTIME_INDEX, value);
	}
	/**
	 * CreatedOn, CreatedBy, UpdatedOn, UpdatedBy and VersionNumber share names with attributes of
	 * other tables, but their indexes here come only from RequestTableDef and may differ from
	 * those tables' indexes.
	 */
	public Timestamp getCreatedOn() {
		return (Timestamp) getAttributeValue(CREATEDON_INDEX);
		}
	public void setCreatedOn(Timestamp value) {
		setAttributeValue(CREATEDON_INDEX, value);
	}
	public String getCreatedBy() {
		return (String) getAttributeValue(CREATEDBY_INDEX);
		}
	public void setCreatedBy(String value) {
		setAttributeValue(CREATEDBY_INDEX, value);
	}
	public Timestamp getUpdatedOn() {
		return (Timestamp) getAttributeValue(UPDATEDON_INDEX);
		}
	public void setUpdatedOn(Timestamp value) {
		setAttributeValue(UPDATEDON_INDEX, value);
	}
	public String getUpdatedBy() {
		return (String) getAttributeValue(UPDATEDBY_INDEX);
		}
	public void setUpdatedBy(String value) {
		setAttributeValue(UPDATEDBY_INDEX, value);
	}
	/**
	 * VersionNumber is the one Integer attribute in this row, while every other numeric attribute
	 * is a Long, so copying a value between them needs an explicit conversion.
	 */
	public Integer getVersionNumber() {
		return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
		}
	public void setVersionNumber(Integer value) {
		setAttributeValue(VERSIONNUMBER_INDEX, value);
	}
}

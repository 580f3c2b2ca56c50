/*
 * Typed row for CSS.REQUEST_OUTPUT, whose six getter and setter pairs map Java properties onto
 * attribute values held by CSSDBRow. The indexes come from RequestOutputTableDef.AttributesEnum,
 * whose order matches the column list built there. A row binds to that definition's singleton when
 * constructed and again after deserialization.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RequestOutputDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.RequestOutputDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

public class RequestOutputGenDBRow extends CSSDBRow<RequestOutputDataObject, RequestOutputDBRow> {
	private static final long serialVersionUID = 1L;

	/**
	 * With RequestOutputTableDef's enum these resolve to attribute indexes 0 through 5 in
	 * declaration order; for example OUTPUTDATA_INDEX is 2, while its column index is 3.
	 */
	public static final int REQUESTOUTPUTID_INDEX = RequestOutputTableDef.AttributesEnum.RequestOutputId.attributeIndex();
	public static final String REQUESTOUTPUTID_NAME = RequestOutputTableDef.AttributesEnum.RequestOutputId.name();
	
	public static final int CODE_INDEX = RequestOutputTableDef.AttributesEnum.Code.attributeIndex();
	public static final String CODE_NAME = RequestOutputTableDef.AttributesEnum.Code.name();
	
	public static final int OUTPUTDATA_INDEX = RequestOutputTableDef.AttributesEnum.OutputData.attributeIndex();
	public static final String OUTPUTDATA_NAME = RequestOutputTableDef.AttributesEnum.OutputData.name();
	
	public static final int REQUESTID_INDEX = RequestOutputTableDef.AttributesEnum.RequestId.attributeIndex();
	public static final String REQUESTID_NAME = RequestOutputTableDef.AttributesEnum.RequestId.name();
	
	public static final int CREATEDON_INDEX = RequestOutputTableDef.AttributesEnum.CreatedOn.attributeIndex();
	public static final String CREATEDON_NAME = RequestOutputTableDef.AttributesEnum.CreatedOn.name();
	
	public static final int CREATEDBY_INDEX = RequestOutputTableDef.AttributesEnum.CreatedBy.attributeIndex();
	public static final String CREATEDBY_NAME = RequestOutputTableDef.AttributesEnum.CreatedBy.name();
	
	protected RequestOutputGenDBRow() {
		super(RequestOutputTableDef.singleton());
	}

	protected RequestOutputGenDBRow(FlexDBTable<RequestOutputDBRow> def) {
		super(def);
	}
	
	public static RequestOutputTableDef getTableDef() {
		return RequestOutputTableDef.singleton(); 
	}
	
	/**
	 * Runs during Java deserialization after the default field read and resets the definition to
	 * the singleton, so a restored row uses the same table definition as rows built in this
	 * process.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject(); 
		this.setDef(RequestOutputTableDef.singleton());
	}

	public Long getRequestOutputId() {
		return (Long) getAttributeValue(REQUESTOUTPUTID_INDEX);
		}
	public void setRequestOutputId(Long value) {
		setAttributeValue(REQUESTOUTPUTID_INDEX, value);
	}
	public String getCode() {
		return (String) getAttributeValue(CODE_INDEX);
		}
	public void setCode(String value) {
		setAttributeValue(CODE_INDEX, value);
	}
	/**
	 * OUTPUT_DATA is a CLOB column but is exposed as a String, so this cast requires that the
	 * value held for it is a String.
	 */
	public String getOutputData() {
		return (String) getAttributeValue(OUTPUTDATA_INDEX);
		}
	public void setOutputData(String value) {
		setAttributeValue(OUTPUTDATA_INDEX, value);
	}
	/**
	 * RequestId is a Long, the same type as RequestGenDBRow.getRequestId, so the two values can be
	 * compared with equals without conversion.
	 */
	public Long getRequestId() {
		return (Long) getAttributeValue(REQUESTID_INDEX);
		}
	public void setRequestId(Long value) {
		setAttributeValue(REQUESTID_INDEX, value);
	}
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
}

/*
 * Holds one step's SQL pieces as a mutable serializable bean: an alias, strings for the from,
 * where, group and order parts, strings for creation and update dates and users, an AdditionalSql
 * for each of the two user fields, an inactive value kept as text, and a list of
 * ModuleStepSqlTable entries. Every field starts null and every setter stores its argument without
 * checks, so code that reads the clauses must handle null.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

public class ModuleStepSql implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after compatible edits to the class; a
	 * computed default would change with such edits, and older streams would then fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 4443365259159595142L;
	private String mAlias;
	/**
	 * Dates are kept as plain strings; nothing in this class parses, checks or orders them.
	 */
	private String mCreationDate;
	private String mLastUpdateDate;
	private String mCreatedBy;
	private AdditionalSql mCreatedByAdditionalSql;
	private String mLastUpdatedBy;
	private AdditionalSql mUpdatedByAdditionalSql;
	private String mInactive;
	private String mFrom;
	private String mWhere;
	private String mGroup;
	private String mOrder;
	private List<ModuleStepSqlTable> mStepSqlTables;

	public String getCreatedBy() {
		return mCreatedBy;
	}

	public void setCreatedBy(String pCreatedBy) {
		this.mCreatedBy = pCreatedBy;
	}

	public String getCreationDate() {
		return mCreationDate;
	}

	public void setCreationDate(String pCreationDate) {
		this.mCreationDate = pCreationDate;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String pFrom) {
		this.mFrom = pFrom;
	}

	public String getInactive() {
		return mInactive;
	}

	public void setInactive(String pInactive) {
		this.mInactive = pInactive;
	}

	public String getLastUpdateDate() {
		return mLastUpdateDate;
	}

	public void setLastUpdateDate(String pLastUpdateDate) {
		this.mLastUpdateDate = pLastUpdateDate;
	}

	public String getLastUpdatedBy() {
		return mLastUpdatedBy;
	}

	public void setLastUpdatedBy(String pLastUpdatedBy) {
		this.mLastUpdatedBy = pLastUpdatedBy;
	}

	public String getOrder() {
		return mOrder;
	}

	public void setOrder(String pOrder) {
		this.mOrder = pOrder;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this object.
	 */
	public List<ModuleStepSqlTable> getStepSqlTables() {
		return mStepSqlTables;
	}

	public void setStepSqlTables(List<ModuleStepSqlTable> pStepSqlTables) {
		this.mStepSqlTables = pStepSqlTables;
	}

	public String getWhere() {
		return mWhere;
	}

	public void setWhere(String pWhere) {
		this.mWhere = pWhere;
	}

	public String getAlias() {
		return mAlias;
	}

	public void setAlias(String pAlias) {
		this.mAlias = pAlias;
	}

	public String getGroup() {
		return mGroup;
	}

	public void setGroup(String pGroup) {
		this.mGroup = pGroup;
	}

	public AdditionalSql getCreatedByAdditionalSql() {
		return mCreatedByAdditionalSql;
	}

	public void setCreatedByAdditionalSql(AdditionalSql pCreatedByAdditionalSql) {
		this.mCreatedByAdditionalSql = pCreatedByAdditionalSql;
	}

	public AdditionalSql getUpdatedByAdditionalSql() {
		return mUpdatedByAdditionalSql;
	}

	public void setUpdatedByAdditionalSql(AdditionalSql pUpdatedByAdditionalSql) {
		this.mUpdatedByAdditionalSql = pUpdatedByAdditionalSql;
	}
}

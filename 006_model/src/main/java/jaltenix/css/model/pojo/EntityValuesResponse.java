/*
 * Carries the result of fetching entity values of one type code for one environment. It holds the
 * list of ModuleEntity values and, separately, a fetch error message.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.report.process.input.ModuleEntity;

import java.util.List;

public class EntityValuesResponse {
	private Long mEnvironmentId;
	private String mEntityTypeCode;
	private List<ModuleEntity> mEntityValues;
	/**
	 * Neither constructor sets this field, so it stays null unless setFetchError is called.
	 */
	private String mFetchError;

	public EntityValuesResponse(Long pEnvironmentId, String pEntityTypeCode) {
		mEnvironmentId = pEnvironmentId;
		mEntityTypeCode = pEntityTypeCode;
	}

	/**
	 * Chains to the two-argument constructor, then stores the given list reference without copying
	 * it.
	 */
	public EntityValuesResponse(Long pEnvironmentId, String pEntityTypeCode,
			List<ModuleEntity> pEntityValues) {
		this(pEnvironmentId, pEntityTypeCode);
		this.mEntityValues = pEntityValues;
	}

	public Long getEnvironmentId() {
		return mEnvironmentId;
	}

	public String getEntityTypeCode() {
		return mEntityTypeCode;
	}

	public List<ModuleEntity> getEntityValues() {
		return mEntityValues;
	}

	public void setEnvironmentId(Long pEnvironmentId) {
		mEnvironmentId = pEnvironmentId;
	}

	public void setEntityTypeCode(String pEntityTypeCode) {
		mEntityTypeCode = pEntityTypeCode;
	}

	public void setEntityValues(List<ModuleEntity> pEntityValues) {
		mEntityValues = pEntityValues;
	}

	public String getFetchError() {
		return mFetchError;
	}

	public void setFetchError(String pFetchError) {
		mFetchError = pFetchError;
	}

}

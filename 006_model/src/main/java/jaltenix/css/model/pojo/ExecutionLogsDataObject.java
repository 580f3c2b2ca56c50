/*
 * Holds one execution log entry: its log and execution ids, level, message and message time, the
 * class-and-method and thread that wrote it, a context name, and creation audit fields.
 * getCreatedByUser resolves the creator name to a user object through the request's usersByName
 * DataLoader. This lets many log rows in one GraphQL query share batched, cached user lookups.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

public class ExecutionLogsDataObject extends FlexDataObject {
	private static final long serialVersionUID = 6653229054435441823L;
	private Long mExecutionLogsId;
	private Long mExecutionId;
	private String mLogLevel;
	private String mMessage;
	private Timestamp mMessageDate;
	private String mClassAndMethod;
	private String mThreadNumber;
	private String mContextName;
	private Timestamp mCreatedOn;
	private String mCreatedBy;

	public Long getExecutionLogsId() {
		return mExecutionLogsId;
	}

	public void setExecutionLogsId(Long pExecutionLogsId) {
		mExecutionLogsId = pExecutionLogsId;
	}

	public Long getExecutionId() {
		return mExecutionId;
	}

	public void setExecutionId(Long pExecutionId) {
		mExecutionId = pExecutionId;
	}

	public String getLogLevel() {
		return mLogLevel;
	}

	public void setLogLevel(String pLogLevel) {
		mLogLevel = pLogLevel;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String pMessage) {
		mMessage = pMessage;
	}

	public Timestamp getMessageDate() {
		return mMessageDate;
	}

	public void setMessageDate(Timestamp pMessageDate) {
		mMessageDate = pMessageDate;
	}

	public Timestamp getCreatedOn() {
		return mCreatedOn;
	}

	public void setCreatedOn(Timestamp pCreatedOn) {
		mCreatedOn = pCreatedOn;
	}

	public String getCreatedBy() {
		return mCreatedBy;
	}

	public void setCreatedBy(String pCreatedBy) {
		mCreatedBy = pCreatedBy;
	}

	/**
	 * Takes the GraphQL DataFetchingEnvironment of the current field. A loader must be registered
	 * under usersByName for this request.
	 */
	public CompletableFuture<FlxUserDataObject> getCreatedByUser(DataFetchingEnvironment environment) {
		DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
		// Keys the lookup by the createdBy name and passes the environment as the key context. The
		// future completes once the loader dispatches its batch.
		return loader.load(getCreatedBy(), environment);
	}

	/**
	 * Marked nullable in the query schema. Unannotated getters in this class carry no such mark.
	 */
	@GraphQueryFieldMeta(nullable = true)
	public String getClassAndMethod() {
		return mClassAndMethod;
	}

	public void setClassAndMethod(String pClassAndMethod) {
		mClassAndMethod = pClassAndMethod;
	}

	/**
	 * Nullable in the query schema, like getClassAndMethod.
	 */
	@GraphQueryFieldMeta(nullable = true)
	public String getThreadNumber() {
		return mThreadNumber;
	}

	public void setThreadNumber(String pThreadNumber) {
		mThreadNumber = pThreadNumber;
	}

	public String getContextName() {
		return mContextName;
	}

	public void setContextName(String pContextName) {
		mContextName = pContextName;
	}
}

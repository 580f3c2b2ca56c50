package jaltenix.css.model.jdbc;

import com.fasterxml.jackson.core.JsonProcessingException;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.jdbc.internal.ManageChildRows;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.jdbc.UserPreferenceDBAccess;
import jaltenix.core.security.pojo.FlxUserPreferenceDataObject;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.css.core.common.PluginOperationEnum;
import jaltenix.css.core.common.StatusResult;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.CSSModule;
import jaltenix.css.core.metadata.pojo.CSSModuleSummary;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.model.enums.RequestInputEnum;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.jdbc.entities.EnvironmentDBRow;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionDBRow;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionScopeDBRow;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.jdbc.entities.RequestOutputDBRow;
import jaltenix.css.model.jdbc.entities.RequestSecurityDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;
import jaltenix.css.model.jdbc.generated.queries.plugin.PluginModulesQuery;
import jaltenix.css.model.jdbc.generated.queries.plugin.PluginModulesQueryResultRow;
import jaltenix.css.model.plan.PlanZIP;
import jaltenix.css.model.plan.PlanZipEntityRecordValidator;
import jaltenix.css.model.plan.TemporaryPlansFolder;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.AdhocRequestPojo;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.css.model.pojo.MigrationRequestPojo;
import jaltenix.css.model.pojo.ProcessRequestPojo;
import jaltenix.css.model.pojo.RequestCreatePojo;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;
import jaltenix.css.model.pojo.RequestInputDataObject;
import jaltenix.css.model.pojo.RequestOutputDataObject;
import jaltenix.css.model.pojo.ResubmitRequestInput;
import jaltenix.css.model.pojo.ResubmitRequestStepBehavior;
import jaltenix.css.model.security.CSSAccessChecker;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.css.model.utils.CSSMetadataUtils;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.OutputDocumentType;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexDateTimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONObject;

/**
 * Handles the CRUD requirements for requests
 */
public class RequestDBAccess extends FlexCrudDBAccess<RequestDataObject, RequestDBRow, Long> {

	/**
	 * The logger for this class.
	 */
	private static final FlexLogger LOG = FlexLogger.getLogger(RequestDBAccess.class.getName());

	/**
	 * The format to use for the name suffix
	 */
	private static final String DATE_SUFFIX_FORMAT = "dd-MMM-yyyy HH:mm:ss";

	/**
	 * Creates a Request DB access object.
	 * @param pFlexTransaction the transaction to run the DB calls under.
	 */
	public RequestDBAccess( FlexTransaction pFlexTransaction ) {
		super( pFlexTransaction );
	}

	@Override
	protected FlexDBTable<RequestDBRow> getTableDef() {
		return RequestDBRow.getTableDef();
	}

	@Override
	protected Long getId( RequestDataObject pDataObject ) {
		return pDataObject.getRequestId();
	}

	@Override
	protected int getPrimaryKeyAttributeIndex() {
		return RequestDBRow.REQUESTID_INDEX;
	}

	/**
	 * Returns a space followed by the date and time used to suffix Request names.
	 * @return the string suffix
	 */
	private String getRequestNameDateSuffix(){
		return " " + FlexDateTimeUtils.dateToString(new Date(), DATE_SUFFIX_FORMAT, TimeZone.getDefault());
	}

	/**
	 * Removes the timestamp suffix that is added to the request name. This allows the history grid to separate out the
	 * request name and date/time into their own separate columns
	 *
	 * @param pName the full request name with timestamp suffix
	 * @return the request name without the timestamp suffix
	 */
	public static String removeSuffixFromName(String pName){
		if(FlexCommonUtils.isNotEmpty(pName)) {
			// Strips a trailing " - yyyy-MM-dd HH:mm:ss.SSS" timestamp, for example "Nightly -
			// 2024-01-05 10:11:12.345" becomes "Nightly". This runs before the second pattern, so
			// a name carrying both suffixes loses both.
			pName = pName.replaceAll("\\s-\\s\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}\\.\\d{3}$", "");
			// Strips the suffix that getRequestNameDateSuffix appends, a space plus "dd-MMM-yyyy
			// HH:mm:ss". For example "Nightly 05-Jan-2024 10:11:12" becomes "Nightly". Both
			// patterns are anchored with $, so only a suffix at the very end is removed.
			pName = pName.replaceAll("\\s\\d{2}-[A-Za-z]{3}-\\d{4}\\s\\d{2}:\\d{2}:\\d{2}$", "");
			return pName;
		}else{
			// A null or empty name yields "" rather than null, so callers can concatenate the
			// result without a null check.
			return "";
		}
	}

	/**
	 * Sets the request name, either:<br>
	 * - from the given name with any existing timestamp suffix replaced by the current timestamp, or,<br>
	 * - based on other request introspection (name of metadata/plan/process definition) followed by the current timestamp
	 *
	 * @param pRequest the request to process
	 * @param pInputs the request's list of inputs
	 * @param pSources the request's list of data sources
	 */
	private void initializeRequestName(RequestDataObject pRequest,
			List<RequestInputDataObject> pInputs,
			List<RequestDataSourceDataObject> pSources) throws SQLException {
		final String methodName = "initializeRequestName";

		String name = pRequest.getName();

		List<String> parts = new ArrayList<>();
		LOG.logInfo(methodName,"Request name {0}", name);

		if( FlexCommonUtils.isNotEmpty(name) ){
			// A user-given name is kept, but any old timestamp is dropped so that a resubmitted
			// request never accumulates two dates. The current date is appended further down in
			// every case.
			parts.add(removeSuffixFromName(name));
		}else{
			//We will create the name using metadata/plan/process info.

			//Process
			if(pRequest.getProcessDefinitionId()!= null){
				ProcessDefinitionDBRow processRow = ProcessDefinitionDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pRequest.getProcessDefinitionId());
				parts.add(processRow.getName());
			}else if(pRequest.getPlanMigrationId()!= null){
			//Migration
				CssPlanMigrationDBRow migRow = CssPlanMigrationDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pRequest.getPlanMigrationId());
				parts.add(migRow.getName());
			}else{
				//Ad-hoc
				try {
					// An ad-hoc request must carry RUN_STEPS; without it the name cannot be
					// derived, and the missing-input exception is raised instead.
					RequestInputDataObject stepsInputDataObject = pInputs.stream()
						.filter(input -> input.getCode() == RequestInputEnum.RUN_STEPS)
						.findFirst()
						.orElseThrow(()-> new FlexMissingRequiredInputException("Steps"));

					RequestInputJSONMapper mapper = new RequestInputJSONMapper();

					//Find the module of the first step and add in its name
					List<PluginStepInput> steps =mapper.fromJSONPluginStepInputs( stepsInputDataObject.getInputData() );

					if(FlexCommonUtils.isNotEmpty(steps)) {
						// Only the first step's module gives the name, so a request spanning
						// several modules is named after whichever module comes first. If no
						// module summary matches, no module name is added and the name starts with
						// "Configuration".
						String moduleCode =steps.get(0).getModuleCode();

						List<CSSModuleSummary> cssModules =
								PluginIntegrationFactory.getInstance(pRequest.getApplicationType()).getMetadata().getModuleSummaries();

						for( CSSModuleSummary summary : cssModules ){
							if( moduleCode.equals(summary.getCode())){
								parts.add(summary.getName());
								break;
							}
						}
					}
				} catch (JsonProcessingException pE) {
					throw new FlexFrameworkException(pE);
				}

				// "Configuration" is appended even when the steps list is empty, so an ad-hoc name
				// always has at least this word plus the date.
				parts.add("Configuration");
			}

			//Source(s)
			if(pSources != null) {
				// sort the list the sources so that the name will be exactly as displayed to the user on the request summary page
				pSources.sort(Comparator.comparing(RequestDataSourceDataObject::getSortNumber));
				for (RequestDataSourceDataObject ds : pSources) {
					// Only environment sources contribute to the name; baseline-request and other
					// source types are skipped.
					if (ds.getSourceType() == PluginDataSourceTypeEnum.ENVIRONMENT) {
						EnvironmentDBRow env = EnvironmentDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), ds.getSourceId());
						parts.add(env.getName());
					}
				}
			}
		}
		//Date
		parts.add(getRequestNameDateSuffix().trim());

		// Parts are joined with single spaces, for example ["Proc", "DEV", "05-Jan-2024 10:11:12"]
		// gives "Proc DEV 05-Jan-2024 10:11:12".
		name=FlexCommonUtils.toString(parts, " ", false);
		LOG.logInfo(methodName,"Adjusted request name {0}", name);

		pRequest.setName(name.trim());
	}

	/**
	 * Creates the request and associated records.
	 * @param pPojo the request information.
	 * @return the created request.
	 * @throws SQLException if there is a problem executing a DB call.
	 */
	public RequestDataObject createRequest( RequestCreatePojo pPojo ) throws SQLException {
		final String methodName = "createRequest";
		LOG.logFinerEntering(methodName, pPojo);

		// Validation runs first and builds the input rows, so a bad pojo fails before any row is
		// inserted. It also copies the data-source list that initializeRequestName later sorts.
		List<RequestInputDataObject> inputs = validateCreateRequest(pPojo);

		RequestDataObject inputRequestDataObject = toRequestDataObject(pPojo);

		// The name must be set before fromDataObject copies the data object into the row.
		initializeRequestName(inputRequestDataObject, inputs, pPojo.getDataSources());

		RequestDBRow createdRequestRow = RequestDBRow.getTableDef().createNewRow(getTransaction());
		createdRequestRow.fromDataObject(inputRequestDataObject);
		// The parent row is inserted first so that its generated request id exists for the input
		// and data-source child rows.
		createdRequestRow.insert(getTransaction());

		ManageChildRows<RequestDataObject, RequestInputDataObject, RequestDBRow, RequestInputDBRow> util =
				new ManageChildRows<>(createdRequestRow.getRequestInputJoinDef());

		util.setParentRow(createdRequestRow);
		util.setChildExistCheckAttributeIndex(RequestInputDBRow.REQUESTINPUTID_INDEX);
		util.setChildExistCheckAttributeName(RequestInputDBRow.REQUESTINPUTID_NAME);
		// The final false is passed to manageChildRows exactly as in resubmitRequest.
		util.manageChildRows(getTransaction(), inputs, false);

		if(pPojo.getDataSources() != null) {
			ManageChildRows<RequestDataObject, RequestDataSourceDataObject, RequestDBRow, RequestDataSourceDBRow> dsUtil =
					new ManageChildRows<>(createdRequestRow.getRequestDataSourceJoinDef());

			dsUtil.setParentRow(createdRequestRow);
			dsUtil.setChildExistCheckAttributeIndex(RequestDataSourceDBRow.REQUESTDATASOURCEID_INDEX);
			dsUtil.setChildExistCheckAttributeName(RequestDataSourceDBRow.REQUESTDATASOURCEID_NAME);
			dsUtil.manageChildRows(getTransaction(), pPojo.getDataSources(), false);
		}

		// This must run after the child rows are written, because it reads the run steps and data
		// sources back from the created row. Any license or access failure throws after the
		// inserts, so the rows remain only if the surrounding transaction commits.
		manageRequestSecurityAndCheckLicense(createdRequestRow);
		RequestDataObject createdRequest = createdRequestRow.toDataObject();

		LOG.logFinerExiting(methodName, createdRequest);
		return createdRequest;
	}

	/**
	 * Queries MODULE table and returns the required module details
	 * @return Map containing CSSModule codes and IDs
	 */
	private Map<String, Long> getModuleDetails(String pApplicationType)throws SQLException {
		final String methodName = "getModuleDetails";
		LOG.logFinerEntering(methodName,pApplicationType);

		PluginModulesQuery q = new PluginModulesQuery();
		q.createQueryCriteria().andEqual(PluginModulesQueryResultRow.APPLICATIONTYPE_INDEX, pApplicationType);
		// A limit of -1 is passed to selectAll, the same value used by getReadyRequestRows.
		List<PluginModulesQueryResultRow> rows = q.selectAll(getTransaction(), -1);

		// Collectors.toMap throws IllegalStateException if two rows share a code, so module codes
		// must be unique per application type.
		Map<String, Long> modules = rows.stream()
				.collect(Collectors.toMap(PluginModulesQueryResultRow::getCode, PluginModulesQueryResultRow::getModuleId));

		LOG.logFinerExiting(methodName, modules);
		return modules;
	}

	/**
	 * Creates the request security records and checks the license.
	 * @param createdRequestRow the request to perform the work against.
	 * @throws SQLException there is a problem executing a DB call.
	 */
	private void manageRequestSecurityAndCheckLicense(RequestDBRow createdRequestRow) throws SQLException {
		final String methodName = "manageRequestSecurityAndCheckLicense";
		LOG.logInfoEntering(methodName );

		LicenseDetails licenseDetails = LicenseCache.singleton().getLicense();
		// A null expiry date means the license never expires. An expired license rejects every new
		// request, whatever its modules.
		if(licenseDetails.getExpiryDate() != null && new Date().after(licenseDetails.getExpiryDate())){
			throw new FlexAPIException( "CSSML-10016" );
		}
		// valueOf throws IllegalArgumentException if the stored application type has no matching
		// enum constant.
		List<String> licensedModules = LicenseCache.singleton().getLicensedModules(CSSApplicationTypeEnum.valueOf(createdRequestRow.getApplicationType()));

		Map<CSSSecurityObjectType, Set<Long>> reqSecurity = new HashMap<>();

		Set<Long> moduleIds= new HashSet<>();
		reqSecurity.put(CSSSecurityObjectType.MODULE,moduleIds );

		RequestInputJSONMapper mapper=new RequestInputJSONMapper();
		List<PluginStepInput> pluginStepInputs = mapper.getRunSteps(createdRequestRow.getRequestInputDBRows());

		Map<String, Long> modules = getModuleDetails(createdRequestRow.getApplicationType());

		for( PluginStepInput si : pluginStepInputs ){
			LOG.logInfo(methodName, "Consider module {0} for security checks.", si.getModuleCode());
			// A step whose module code has no MODULE row adds a null id, and the null then reaches
			// the access check and the security insert. The license check for that step follows
			// only after the add.
			moduleIds.add(modules.get(si.getModuleCode()));
			if(!licensedModules.contains(si.getModuleCode())){
				throw new FlexAPIException( "CSSML-10017", si.getModuleCode() );
			}
		}

		Set<Long> envIds= new HashSet<>();
		reqSecurity.put(CSSSecurityObjectType.ENVIRONMENT,envIds);

		for( RequestDataSourceDBRow dsRow : createdRequestRow.getRequestDataSourceDBRows() ) {
			// Source types are stored as enum names, hence the comparison against name().
			if( PluginDataSourceTypeEnum.ENVIRONMENT.name().equals(dsRow.getSourceType()) ){
				LOG.logInfo(methodName, "Request Source contains environment {0}", dsRow.getSourceId());
				envIds.add(dsRow.getSourceId());
			}else if( PluginDataSourceTypeEnum.BASELINE_REQUEST.name().equals(dsRow.getSourceType()) ) {
				//find source security in existing request and look all environment records
				FlexDBQueryCriteria c = RequestSecurityDBRow.getTableDef().createQueryCriteria();
				c.andEqual( RequestSecurityDBRow.REQUESTID_INDEX, dsRow.getSourceId() );
				c.andEqual( RequestSecurityDBRow.OBJECTTYPE_INDEX, CSSSecurityObjectType.ENVIRONMENT.name() );
				List<RequestSecurityDBRow> baselineSecurityRows =
						RequestSecurityDBRow.getTableDef().selectAll(getTransaction(), c);
				for( RequestSecurityDBRow baselineSecurityRow : baselineSecurityRows ){
					LOG.logInfo(methodName, "Request baseline source {0} contains environment {1}", dsRow.getSourceId(), baselineSecurityRow.getObjectId());
					envIds.add(baselineSecurityRow.getObjectId());
				}
			}
		}


		// Every collected module and environment id is checked and then recorded in a security
		// row. The sets remove duplicates, so each object gets exactly one row per request.
		for( Entry<CSSSecurityObjectType, Set<Long>> entry : reqSecurity.entrySet() ) {
			for( Long objectId : entry.getValue() ) {
				LOG.logInfo(methodName, "Request Security for {0} - Object {1}-{2}",
														createdRequestRow.getRequestId(),
									    entry.getKey().name(),
									    objectId);
				//Check for object - user permissions
				//Administrators are immune to this.
				if(! new CSSSecurityManager().isAdministrator()) {

					// For environments, we need to check REPORT or MIGRATE access depending on request type
					if (CSSSecurityObjectType.ENVIRONMENT == entry.getKey()) {
						// Migrations write to the environment, so they need migrate access; every
						// other run type only reads from it and needs report access.
						if (CSSRunTypeEnum.MIGRATION.name().equals(createdRequestRow.getRunType())) {
							CSSAccessChecker.checkMigrateAccess(entry.getKey().getFlexSecurityObjectType(), objectId);
						} else {
							CSSAccessChecker.checkReportAccess(entry.getKey().getFlexSecurityObjectType(), objectId);
						}

					} else {
						CSSAccessChecker.checkReadAccess(entry.getKey().getFlexSecurityObjectType(), objectId);
					}
				}

				// The security row is inserted even for administrators. These rows drive the read
				// filter applied in getDataObjectsByQueryAndOrderCriteria for non-admin users.
				RequestSecurityDBRow secRow = RequestSecurityDBRow.getTableDef().createNewRow( getTransaction() );
				secRow.setRequestId( createdRequestRow.getRequestId() );
				secRow.setObjectType( entry.getKey().name() );
				secRow.setObjectId( objectId );

				secRow.insert( getTransaction() );
			}
		}


		//For migrations/plans the user needs READ permissions on the plan unless they own it.
		// if they are running a PROCESS_DEFINITION, then they need either READ permissions on it or they have to be the owner.
		//Administrators are immune to this.
		if( ! new CSSSecurityManager().isAdministrator()  ){
			// This branch covers ad-hoc, baseline and process runs. A request with neither a plan
			// nor a process definition gets no further check here.
			if( !CSSRunTypeEnum.MIGRATION.name().equals(createdRequestRow.getRunType()) && !CSSRunTypeEnum.PLAN.name().equals(createdRequestRow.getRunType())){
				if(createdRequestRow.getProcessDefinitionId() != null) {

					// The owner of the process definition is exempt from the READ check on it.
					ProcessDefinitionDBRow processRow = ProcessDefinitionDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), createdRequestRow.getProcessDefinitionId());
					Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
					if (FlexCommonUtils.areNotEqual(currentUserId, processRow.getOwnerId() )) {
						CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PROCESS_DEFINITION, createdRequestRow.getProcessDefinitionId());
					}
				}
			}else{
				//For migrations and plans, we need to check if the user has read access to the plan.
				//If the user is the owner of the plan, no further permissions are required
				CssPlanDBRow planRow = CssPlanDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), createdRequestRow.getPlanId());
				Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
				if (FlexCommonUtils.areNotEqual(currentUserId, planRow.getOwnerId() )) {
					CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN, createdRequestRow.getPlanId());
				}
			}
		}

		LOG.logInfoExiting(methodName );
	}

	/**
	 * Resubmits the given request
	 *
	 * @param pInput the inputs for the resubmit.
	 * @return the created request
	 */
	public RequestDataObject resubmitRequest( ResubmitRequestInput pInput ) throws SQLException {
		final String methodName = "resubmitRequest";
		LOG.logInfoEntering("resubmitRequest",pInput);

		// The original is loaded through getById; the read security this class adds to its queries
		// applies to getById only if the base class routes it through those queries.
		RequestDataObject originalRequest = getById( pInput.getOriginalRequestId() );

		// resubmit will share all the same fields as the original request other than
		// - the id of this new request, which will be generated at insert time
		// - the requested by id
		// - the requested on date
		// - the status, which will be reset to READY
		RequestDataObject newRequest = new RequestDataObject();
		newRequest.setApplicationType(originalRequest.getApplicationType());
		newRequest.setRunType(originalRequest.getRunType());
		newRequest.setRequestedByUserId(getCurrentUserId());
		newRequest.setRequestedOn(getCurrentTimestamp());
		// Status is always reset to READY so that the resubmitted request appears in
		// getReadyRequestRows.
		newRequest.setRequestStatus(CSSRequestStatusEnum.READY);
		newRequest.setProcessDefinitionId(originalRequest.getProcessDefinitionId());
		// The original name, still carrying its old timestamp, is kept unless the caller gives a
		// new one. initializeRequestName then replaces the timestamp with the current one.
		newRequest.setName(originalRequest.getName());
		newRequest.setPlanId(originalRequest.getPlanId());
		newRequest.setPlanMigrationId(originalRequest.getPlanMigrationId());

		// reset the request inputs so that new ids will be generated at save time
		List<RequestInputDataObject> inputs = new RequestInputDBAccess(getTransaction()).getRequestInputsByRequestId(pInput.getOriginalRequestId());

		//depending on which request we are resubmitting, we may need to adjust some of the
		//inputs to the new request.
		if(pInput.getResubmitStepBehavior() != ResubmitRequestStepBehavior.ALL
			&& originalRequest.getRunType() == CSSRunTypeEnum.MIGRATION) {

			inputs.stream()
				.filter(i -> i.getCode() == RequestInputEnum.MIGRATION_STEPS)
				.findFirst()
				.ifPresent(requestInput -> removeSuccessfulMigrationStepsFromInput(requestInput, pInput.getResubmitStepBehavior()));
		}

		inputs.forEach( input -> {
			// Clearing both ids makes ManageChildRows insert these as new rows for the new request
			// instead of updating the original's rows.
			input.setRequestId( null );
			input.setRequestInputId( null );
			//filter the run options input to only have valid out of the box run options
			if( RequestInputEnum.RUN_OPTIONS == input.getCode() ) {
				// Run options are re-filtered because the valid option codes may differ from when
				// the original ran.
				input.setInputData( getSanitizedRunOptionInputData(input.getInputData(), originalRequest.getApplicationType()) );
			}
		} );

		// reset the request data sources so that new ids will be generated at save time
		List<RequestDataSourceDataObject> dataSources = new RequestDataSourceDBAccess(getTransaction()).getRequestDataSourcesByRequestId(pInput.getOriginalRequestId());
		dataSources.forEach( dataSource -> {
			dataSource.setRequestId( null );
			dataSource.setRequestDataSourceId( null );
		} );

		if(FlexCommonUtils.isNotEmpty(pInput.getRequestName())) {
			newRequest.setName(pInput.getRequestName());
		}

		// The data sources are sorted in place here, which is harmless since this list is a fresh
		// load.
		initializeRequestName(newRequest, inputs, dataSources);

		RequestDBRow createdRequestRow = RequestDBRow.getTableDef().createNewRow(getTransaction());
		createdRequestRow.fromDataObject(newRequest);
		createdRequestRow.insert(getTransaction());

		ManageChildRows<RequestDataObject, RequestInputDataObject, RequestDBRow, RequestInputDBRow> util =
			new ManageChildRows<>(createdRequestRow.getRequestInputJoinDef());

		util.setParentRow(createdRequestRow);
		util.setChildExistCheckAttributeIndex(RequestInputDBRow.REQUESTINPUTID_INDEX);
		util.setChildExistCheckAttributeName(RequestInputDBRow.REQUESTINPUTID_NAME);
		util.manageChildRows(getTransaction(), inputs, false);

		ManageChildRows<RequestDataObject, RequestDataSourceDataObject, RequestDBRow, RequestDataSourceDBRow> dsUtil =
			new ManageChildRows<>(createdRequestRow.getRequestDataSourceJoinDef());

		dsUtil.setParentRow(createdRequestRow);
		dsUtil.setChildExistCheckAttributeIndex(RequestDataSourceDBRow.REQUESTDATASOURCEID_INDEX);
		dsUtil.setChildExistCheckAttributeName(RequestDataSourceDBRow.REQUESTDATASOURCEID_NAME);
		dsUtil.manageChildRows(getTransaction(), dataSources, false);

		// Security and the license are re-checked against the current user, so a user who may no
		// longer run the original is refused.
		manageRequestSecurityAndCheckLicense(createdRequestRow);

		RequestDataObject createdRequest = createdRequestRow.toDataObject();
		LOG.logInfoExiting("resubmitRequest" );
		return createdRequest;
	}

	/**
	 * Remove any successful migration steps from the given input object, as determined by the step behvior enum
	 * @param pStepsInput the input object from the original migration step
	 * @param pStepBehavior the step behaviour on resubmit
	 */
	private void removeSuccessfulMigrationStepsFromInput(RequestInputDataObject pStepsInput,
		ResubmitRequestStepBehavior pStepBehavior) {
		final String methodName = "removeSuccessfulMigrationStepsFromInput";

		LOG.logFinestEntering( methodName,pStepBehavior );
		RequestInputJSONMapper mapper = new RequestInputJSONMapper();

		try {
			PaginatedResponse<RequestOutputDataObject> originalRequestOutputs = new RequestOutputDBAccess(getTransaction())
				.getDataObjectsByQueryAndOrderCriteria(
					RequestOutputDBRow.getTableDef().createQueryCriteria()
						.andEqual(RequestOutputDBRow.REQUESTID_INDEX, pStepsInput.getRequestId()),
					null,
					null);
			// The step outcomes come from the original request's STEP_STATUS output. This works
			// because pStepsInput still carries the original request id; resubmitRequest clears
			// that id only afterwards.
			Optional<RequestOutputDataObject> migrationStatuses = originalRequestOutputs.getItems().stream().filter(o -> o.getCode().equals("STEP_STATUS")).findFirst();

			// Without a STEP_STATUS output every step is kept, so the resubmit reruns everything.
			if (migrationStatuses.isPresent()) {
				JSONObject statusJson = new JSONObject(migrationStatuses.get().getOutputData());

				List<PluginStepMigrationInput> inputMigrationSteps = mapper.fromJSONMigrationInputs(pStepsInput.getInputData());

				List<PluginStepMigrationInput> unsuccessfulSteps = inputMigrationSteps.stream().filter(s -> {
					// The status JSON is keyed by module, step and entity together, so each entity
					// of a step is judged on its own result.
					String statusKey = new StatusResult.MigrationStepResultKey(s.getModuleCode(), s.getModuleStepCode(), s.getEntityName()).toString();
					JSONObject result = statusJson.optJSONObject(statusKey);

					if(result == null) {
						return true; // keep value if we have no status
					}

					// The step behavior decides from the step's result object whether the step is
					// kept.
					return pStepBehavior.evaluate(result);

				}).toList();

				LOG.logInfo( methodName, "Found {0} unsuccessful steps from the {1} total steps", unsuccessfulSteps.size(), inputMigrationSteps.size() );
				pStepsInput.setInputData(mapper.toJsonMigrationSteps(unsuccessfulSteps));
			}
		} catch (Exception pE) {
			// Checked and unchecked failures alike are wrapped unchecked, which aborts the
			// resubmit.
			throw new RuntimeException(pE);
		}
		LOG.logFinestExiting(methodName);
	}

	/**
	 * Extracts the inputs from a RequestCreatePojo
	 * @param pInput the create request input
	 * @return the extracted inputs
	 * @throws SQLException if there is a problem executing a db call
	 */
	private List<RequestInputDataObject> getInputsFromCreatePojo( RequestCreatePojo pInput )
			throws SQLException {
		List<RequestInputDataObject> inputs = new ArrayList<>();
		if( pInput instanceof AdhocRequestPojo adhocRequest){
			try {
				RequestInputJSONMapper mapper = new RequestInputJSONMapper();

				//For Adhoc request input, Module Steps is prepared and assigned
				RequestInputDataObject stepsInput = new RequestInputDataObject();
				stepsInput.setCode(RequestInputEnum.RUN_STEPS);

				String json = mapper.toJsonPluginStepInputs( adhocRequest.getSteps() );

				// An empty steps JSON is rejected because every ad-hoc request needs RUN_STEPS;
				// initializeRequestName and the security check both read it.
				if(!FlexCommonUtils.isNotEmpty(json)){
					throw new FlexMissingRequiredInputException("Steps");
				}
				stepsInput.setInputData(json);

				inputs.add(stepsInput);

				//For Adhoc request input, Run options is prepared and assigned
				RequestInputDataObject optionsInput = new RequestInputDataObject();
				optionsInput.setCode(RequestInputEnum.RUN_OPTIONS);

				// Options are filtered to the application type's valid codes, layered over the
				// user's plugin preferences.
				json = mapper.toJsonRunOptions( getSanitizedRunOptions(adhocRequest.getRunOptions(), pInput.getApplicationType() ) );

				// An empty options JSON adds no RUN_OPTIONS input. validateCreateRequest then
				// rejects the request for any run type other than baseline, plan or migration.
				if(FlexCommonUtils.isNotEmpty(json)) {
					optionsInput.setInputData(json);
					inputs.add(optionsInput);
				}

				RequestInputDataObject entitiesInput = new RequestInputDataObject();
				entitiesInput.setCode(RequestInputEnum.RUN_ENTITIES);
				json = mapper.toJsonEntities(adhocRequest.getEntities());

				if(FlexCommonUtils.isNotEmpty(json)) {
					entitiesInput.setInputData(json);
					inputs.add(entitiesInput);

				}
			} catch (JsonProcessingException pE) {
				throw new FlexFrameworkException( pE );
			}

		}else if(pInput instanceof ProcessRequestPojo processRequestPojo){
			Long processDefinitionId = processRequestPojo.getProcessDefinitionId();

			ProcessDefinitionDBRow defRow =
					ProcessDefinitionDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), processDefinitionId);

			for( ProcessDefinitionScopeDBRow scope : defRow.getProcessDefinitionScopeDBRows() ){
				// Scope codes must match RequestInputEnum constants, otherwise valueOf throws
				// IllegalArgumentException.
				RequestInputEnum inputType = RequestInputEnum.valueOf( scope.getCode() );
				RequestInputDataObject input = new RequestInputDataObject();
				input.setCode( inputType );

				//Steps are a needed request input, so verify them
				if( RequestInputEnum.RUN_STEPS == inputType ){
				    // An empty RUN_STEPS scope is rejected here; other scope kinds may be empty.
				    if(FlexCommonUtils.isEmpty(scope.getScopeData())){
				        throw new FlexMissingRequiredInputException("Steps");
	                }
                }

                //This method assigns the input data for the run options of process definition type request
                //This includes merging run options from process definition scope and runtime run options collected from
				// process definition flow
				if( RequestInputEnum.RUN_OPTIONS == inputType ){
					input.setInputData( getRunOptionDataForProcessDefinitionRequest(scope.getScopeData(),
							processRequestPojo.getRunOptions(),
							pInput.getApplicationType()));
				}else{
					input.setInputData( scope.getScopeData() );
				}

				inputs.add( input );
			}
		}else if( pInput instanceof MigrationRequestPojo migrationRequest){
			// Any other pojo subtype yields an empty input list.
			inputs=getInputsFromMigrationRequestPojo( migrationRequest );
		}

		return inputs;
	}

	/**
	 * Gets the migration steps and run options inputs for a migration request
	 * @param pMigrationRequest the migration request
	 * @return the list of inputs for the migration request
	 * @throws SQLException if there is a problem executing a db call
	 */
	private List<RequestInputDataObject> getInputsFromMigrationRequestPojo( MigrationRequestPojo pMigrationRequest )
			throws SQLException {

		List<RequestInputDataObject> inputs = new ArrayList<>();

		try{
			RequestInputJSONMapper mapper=new RequestInputJSONMapper();

			if(FlexCommonUtils.isEmpty(pMigrationRequest.getSteps())){
				throw new FlexMissingRequiredInputException("Steps");
			}

			// This checks that the plan ZIP holds each step file and entity slice before the
			// migration steps are stored.
			validatePlanDataExists(pMigrationRequest);

			RequestInputDataObject migrationStepsInput= new RequestInputDataObject();
			migrationStepsInput.setCode(RequestInputEnum.MIGRATION_STEPS);
			migrationStepsInput.setInputData(mapper.toJsonMigrationSteps(pMigrationRequest.getSteps()));

			inputs.add(migrationStepsInput);

			CssPlanDBRow planRow = CssPlanDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pMigrationRequest.getPlanId());

			RequestInputDataObject optionsInput = new RequestInputDataObject();
			optionsInput.setCode(RequestInputEnum.RUN_OPTIONS);

			Map<String, Serializable> planOptions = new HashMap<>();
			// The plan's language is set first, so a LANGUAGE value from the sanitized options
			// overwrites it.
			planOptions.put(RunOptionEnum.LANGUAGE.name(), planRow.getLanguage());

			//Get user preferences by APPLICATIONTYPE and merge them with plan options
			planOptions.putAll( getSanitizedRunOptions(Map.of(), CSSApplicationTypeEnum.valueOf(planRow.getApplicationType())) );

			optionsInput.setInputData( mapper.toJsonRunOptions( planOptions ) );
			inputs.add( optionsInput );

			return inputs;
		}catch (JsonProcessingException pE){
			throw new FlexFrameworkException( pE );
		}

	}

	/**
	 * Validates that each step listed in the input exists as an xml file inside the plan's zip file. Also verifies that
	 * every step that lists an entity has data for that entity in the zip file. Throws an API
	 * exception if any of the input steps don't exist as a xml file, or if any entity name is listed but data does not
	 * exist
	 *
	 * @param pMigrationRequest the migration request
	 */
	private void validatePlanDataExists( MigrationRequestPojo pMigrationRequest ) {
		final String methodName = "validatePlanDataExists";

		LOG.logFinerEntering(methodName, pMigrationRequest);

		List<PluginStepMigrationInput> steps = pMigrationRequest.getSteps();

		if(FlexCommonUtils.isEmpty(steps)){
			throw new FlexMissingRequiredInputException("Steps");
		}

		File planDir = ArtifactRepositoryIntegrationFactory.singleton().getDefault()
				.getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES)
				.getFolder(pMigrationRequest.getPlanId());

		PlanZIP planZIP = new PlanZIP(planDir);
		try {
			CssPlanDataObject planData = new PlanDBAccess(getTransaction()).getById(pMigrationRequest.getPlanId());
			MetadataCache metadataCache = PluginIntegrationFactory.getInstance(planData.getApplicationType()).getMetadata();

			assertEachStepXmlListedInPlanZip(planZIP, steps, metadataCache);

			assertEntitySlicesPresentInPlanZip(planZIP, planData, steps, metadataCache);
		} catch (SQLException pE) {
			throw new FlexAPIException(pE, "CSSML-32802");
		}

		LOG.logFinerExiting(methodName, pMigrationRequest);

	}

	/**
	 * Checks if each of the passed migration steps exists as an xml file within the given ZIP file. If any
	 * missing from the ZIP file, throws an API exception
	 *
	 * @param planZIP the plan zip file to check
	 * @param steps the list of steps to check for
	 * @param metadataCache the metadata cache used to look up module and step names
	 */
	private void assertEachStepXmlListedInPlanZip( PlanZIP planZIP, List<PluginStepMigrationInput> steps,
			MetadataCache metadataCache ) {
		final String methodName = "assertEachStepXmlListedInPlanZip";

		LOG.logFinerEntering(methodName, planZIP, steps, metadataCache);

		List<String> zipEntryNames = planZIP.list();

		List<String> missingSteps = new ArrayList<>();
		for( PluginStepMigrationInput step : steps){
			// Each step is expected as a ZIP entry "<moduleCode>-<stepCode>.xml".
			String entryName = String.format("%s-%s.xml", step.getModuleCode(), step.getModuleStepCode());
			if (!zipEntryNames.contains(entryName)) {
				CSSModule module = metadataCache.getModule(step.getModuleCode());
				ModuleStep moduleStep = metadataCache.getModuleStep(step.getModuleCode(), step.getModuleStepCode());

				// Missing steps are reported by their display names, and all of them are collected
				// before one exception is thrown.
				missingSteps.add(String.format("%s-%s", module.getName(), moduleStep.getName()));
			}
		}

		if(FlexCommonUtils.isNotEmpty(missingSteps)) {
			throw new FlexAPIException("CSSML-32801", String.join(", ", missingSteps));
		}

		LOG.logFinerExiting(methodName);
	}

	/**
	 * Asserts that each step that lists an entity name also exists as a data slice in the plan ZIP file. Throws an API
	 * exception if any are missing
	 *
	 * @param planZIP the zip file for the plan
	 * @param planData the plan's data object
	 * @param steps the list of migration steps
	 * @param metadataCache the metadata cache to query for plugin metadata
	 */
	private void assertEntitySlicesPresentInPlanZip( PlanZIP planZIP, CssPlanDataObject planData,
			List<PluginStepMigrationInput> steps, MetadataCache metadataCache ) {
		final String methodName = "assertEntitySlicesPresentInPlanZip";

		LOG.logFinerEntering(methodName, planZIP, steps, metadataCache);

		PlanZipEntityRecordValidator validator =
				new PlanZipEntityRecordValidator(planZIP, planData.getApplicationType(), metadataCache);

		List<String> missingSteps = new ArrayList<>();

		//First split up the input steps into a map of module/step where the value contains a list of entity names
		Map<Pair<String, String>, List<String>> stepsByModuleStep = new LinkedHashMap<>();

		for( PluginStepMigrationInput step : steps ) {
			String entityName = step.getEntityName();

			// Steps without an entity name need no data slice and are skipped.
			if (FlexCommonUtils.isEmpty(entityName)) {
				continue;
			}

			stepsByModuleStep.computeIfAbsent(Pair.of(step.getModuleCode(), step.getModuleStepCode()), k -> new ArrayList<>())
					.add(entityName);
		}

		TemporaryPlansFolder planStepXmlFolder = null;
		try {
			if (FlexCommonUtils.isNotEmpty(stepsByModuleStep)) {
				// now that we know which entities we need data for, we need to open up each inner XML file and verify that the entity data exists in it
				planStepXmlFolder = new TemporaryPlansFolder();

				for( Entry<Pair<String, String>, List<String>> byStep : stepsByModuleStep.entrySet() ) {
					Pair<String, String> moduleStep = byStep.getKey();
					List<String> entityNames = byStep.getValue();

					try {
						List<String> tempMissingEntities =
								validator.getEntitiesMissingFromPlan(moduleStep.getLeft(), moduleStep.getRight(), entityNames, planStepXmlFolder);

						if ( FlexCommonUtils.isNotEmpty(tempMissingEntities) ) {
							CSSModule module = metadataCache.getModule(moduleStep.getLeft());
							ModuleStep moduleStepMeta = metadataCache.getModuleStep(moduleStep.getLeft(), moduleStep.getRight());

							for (String missingEntity : tempMissingEntities) {
								missingSteps.add(String.format("%s-%s : %s", module.getName(), moduleStepMeta.getName(), missingEntity));
							}
						}
					} catch( Exception pE ) {
						//if we have a problem finding or reading the xml file, report it as a plan data error
						throw new FlexAPIException(pE, "CSSML-32802");
					}
				}
			}
		} finally {
			if( planStepXmlFolder != null ){
				// The temporary folder is cleaned on both success and failure; it is created only
				// when some step names an entity.
				planStepXmlFolder.clean();
			}
		}

		if(FlexCommonUtils.isNotEmpty(missingSteps)) {
			throw new FlexAPIException("CSSML-32801", String.join(", ", missingSteps));
		}

		LOG.logFinerExiting(methodName);
	}

	/**
	 * Builds the run option data for a process definition request by merging the run options in the process definition
	 * scope data with the runtime options collected from the user.
	 *
	 * @param pProcessRunOptionScopeData run option RequestInputDataObject#inputData from process definition
	 * @param pRuntimeRunOptions run options collected from the process definition flow
	 * @param pApplicationType CSSApplicationTypeEnum for process request
	 *
	 * @return the refined run options of a request stored as JSON in RequestInputDataObject#inputData
	 * @throws SQLException if there is a problem executing a DB call
	 */
	private String getRunOptionDataForProcessDefinitionRequest(String pProcessRunOptionScopeData,
			Map<String, Serializable> pRuntimeRunOptions, CSSApplicationTypeEnum pApplicationType)throws SQLException{

		final String methodName = "getRunOptionDataForProcessDefinitionRequest";
		LOG.logFinerEntering(methodName, pProcessRunOptionScopeData, pApplicationType);

		String refinedRunOptionData = "";
		try {
			RequestInputJSONMapper mapper = new RequestInputJSONMapper();

			Map<String,Serializable> definedRunOptionsMap =mapper.fromJSONRunOptions(pProcessRunOptionScopeData);

			// add in any runtime options specified by the user and which may not be contained inside the process definition
			if( FlexCommonUtils.isNotEmpty( pRuntimeRunOptions )) {
				// Runtime options override the same keys stored in the process definition.
				definedRunOptionsMap.putAll( pRuntimeRunOptions );
			}

			//Adding the user's default preferences that are not run options
			FlxUserPreferenceDataObject userPreferenceObj =
					new UserPreferenceDBAccess(getTransaction()).getUserPreferenceByKey(String.format("css.%s.Defaults", pApplicationType.name()), ApplicationOwnerEnum.CSS.name());

			if(userPreferenceObj != null && FlexCommonUtils.isNotEmpty(userPreferenceObj.getFdUserPrefValue()) ) {
				Set<String> runOptionCodes = getValidRunOptionCodes( pApplicationType );
				String preferenceValueJson = userPreferenceObj.getFdUserPrefValue();
				Map<String,Serializable> preferenceMap =mapper.fromJSONRunOptions( preferenceValueJson );

				preferenceMap.forEach(( prefCode,prefValue ) -> {
					// Only preferences that are not run options are merged in, so a stored default
					// can never override a run option chosen for this process.
					if( !runOptionCodes.contains( prefCode )) {
						definedRunOptionsMap.put( prefCode, prefValue );
					}
				} );
			}

			//Sanitize the defined run options
			Map<String,Serializable> sanitizedRunOptionsMap =  getSanitizedRunOptions(definedRunOptionsMap, pApplicationType);

			refinedRunOptionData = mapper.toJsonRunOptions(sanitizedRunOptionsMap);
		} catch (JsonProcessingException jpe) {
			throw new FlexFrameworkException(jpe);
		}
		LOG.logFinerExiting(methodName, refinedRunOptionData);

		return refinedRunOptionData;
	}

	//Returns valid run options and user preferences.
	private Set<String> getValidRunOptionAndPreferenceCodes( CSSApplicationTypeEnum pApplicationType ){
			// A fresh mutable copy is returned on every call.
			return new HashSet<>(CSSMetadataUtils.getRunOptionAndUserPreferenceCodes(pApplicationType).keySet());
	}

	private Set<String> getValidRunOptionCodes( CSSApplicationTypeEnum pApplicationType ){
		return new HashSet<>(CSSMetadataUtils.getRunOptionCodes(pApplicationType).keySet());
	}

	//Returns "sanitized" run options that have been filtered to only include user preferences and run options that
	//are valid for a given application type
	private Map<String,Serializable> getSanitizedRunOptions( Map<String, Serializable> pRunOptions,
			CSSApplicationTypeEnum pApplicationType ) {
		//Start from the user plugin preferences for the APPLICATIONTYPE
		Map<String,Serializable> sanitizedRunOptions =CSSMetadataUtils.getUserPluginPreferences(pApplicationType);

		if(FlexCommonUtils.isNotEmpty(pRunOptions)) {
			Set<String> validRunOptions = getValidRunOptionAndPreferenceCodes(pApplicationType);

			for( Entry<String, Serializable> entry : pRunOptions.entrySet() ) {

				// filter for valid metdata options, but also pass through options prefixed with CONFIG_
				if( validRunOptions.contains(entry.getKey()) || entry.getKey().startsWith("CONFIG_")) {
					sanitizedRunOptions.put(entry.getKey(), entry.getValue());
				}
			}
		}

		return sanitizedRunOptions;
	}

	//Returns the Run Option inputData JSON for a given application type with any run options with invalid run option
	//codes removed
	private String getSanitizedRunOptionInputData(String pOriginalInputData, CSSApplicationTypeEnum pApplicationType) {
		try {
			RequestInputJSONMapper mapper = new RequestInputJSONMapper();
			Map<String,Serializable> sanitizedRunOptions =
				getSanitizedRunOptions(mapper.fromJSONRunOptions(pOriginalInputData), pApplicationType);
			return mapper.toJsonRunOptions(sanitizedRunOptions);
		} catch (JsonProcessingException pE) {
			throw new FlexFrameworkException(pE);
		}
	}

	/**
	 * Converts the given pojo to a request data object
	 * @param pPojo the pojo to convert
	 * @return the converted request
	 */
	private RequestDataObject toRequestDataObject(RequestCreatePojo pPojo) {
		RequestDataObject dobj = new RequestDataObject();
		dobj.setApplicationType( pPojo.getApplicationType() );
		dobj.setRunType( pPojo.getRunType() );
		dobj.setRequestedByUserId( getCurrentUserId() );
		dobj.setRequestedOn( getCurrentTimestamp() );
		dobj.setRequestStatus( CSSRequestStatusEnum.READY );
		dobj.setName( pPojo.getName() );

		if(pPojo instanceof ProcessRequestPojo processRequestPojo){
			dobj.setProcessDefinitionId( processRequestPojo.getProcessDefinitionId() );
		}else if(pPojo instanceof AdhocRequestPojo adhocRequestPojo){
			dobj.setPlanId( adhocRequestPojo.getPlanId() );
		} else if (pPojo instanceof MigrationRequestPojo migRequestPojo){
			dobj.setPlanId( migRequestPojo.getPlanId() );
			dobj.setPlanMigrationId( migRequestPojo.getPlanMigrationId() );
		}

		return dobj;
	}

	/**
	 * Validates the create request pojo
	 * @param pPojo the pojo to validate
	 * @throws SQLException if there is a problem executing a db call.
	 */
	private List<RequestInputDataObject> validateCreateRequest(RequestCreatePojo pPojo) throws SQLException {
		final String methodName = "validateCreateRequest";
		LOG.logFinerEntering(methodName, pPojo);

		if( pPojo == null ){
			throw new FlexMissingRequiredInputException( "Request" );
		}

		List<RequestInputDataObject> inputs = getInputsFromCreatePojo(pPojo);

		//Validate that the provided run type is supported by the selected output format
		if(pPojo.getRunType() == null) {
			throw new FlexMissingRequiredInputException("RunType");
		}

		if( (pPojo.getRunType() != CSSRunTypeEnum.BASELINE)
				&& (pPojo.getRunType() != CSSRunTypeEnum.PLAN)
				&& (pPojo.getRunType() != CSSRunTypeEnum.MIGRATION)){
			// Only report-style run types need an output format; baseline, plan and migration skip
			// this check.
			RequestInputDataObject runOptionsInputDataObject = inputs.stream()
				.filter(input -> input.getCode() == RequestInputEnum.RUN_OPTIONS)
				.findFirst()
				.orElseThrow(() -> new FlexMissingRequiredInputException("Run Options"));

			JSONObject jo = new JSONObject(runOptionsInputDataObject.getInputData());

			// Null is passed as the default so that an absent key can be told apart from a present
			// value.
			String outputformatString = jo.optString("OUTPUT_FORMAT", null);

			if (outputformatString == null) {
				throw new FlexMissingRequiredInputException("Output Format");
			}

			// An unknown format name throws IllegalArgumentException from valueOf.
			OutputDocumentType outputType = OutputDocumentType.valueOf(outputformatString);

			pPojo.getRunType().verifyAcceptableOutputFormat(outputType);
		}

		// Migration requires the active plugin for this application type to implement the
		// MIGRATION operation.
		if (pPojo.getRunType() == CSSRunTypeEnum.MIGRATION &&
			    new PluginDBAccess(getTransaction())
				    .getActivePluginDetails(pPojo.getApplicationType())
					.getPluginImplClassName(PluginOperationEnum.MIGRATION) == null){
			throw new FlexAPIException( "CSSML-01012",
							            PluginOperationEnum.MIGRATION.getDisplayName(), pPojo.getApplicationType().getDisplayName());
		}

		// use a copy of the data source list from the DTO so that it can be re-sorted when naming the request
		if( pPojo.getDataSources() != null ) {
			pPojo.setDataSources( new ArrayList<>(pPojo.getDataSources()) );
		}

		LOG.logFinerExiting(methodName);
		return inputs;

	}


	/**
	 * Updates the status of the given request.
	 * @param pRequestId the request to update.
	 * @param pRequestStatusEnum the new status for the request.
	 */
	public void updateRequestStatus( Long pRequestId, CSSRequestStatusEnum pRequestStatusEnum ) throws SQLException {
		final String methodName = "updateRequestStatus";
		LOG.logFinerEntering( methodName, pRequestId, pRequestStatusEnum );

		// The row is locked for update. It must exist: a missing id is handled by
		// selectByPrimaryKeyForUpdate itself.
		RequestDBRow row =RequestDBRow.getTableDef().selectByPrimaryKeyForUpdate( getTransaction(), pRequestId );

		row.setRequestStatus(pRequestStatusEnum.name());

		row.update( getTransaction() );
		LOG.logFinerExiting( methodName );
	}

	/**
	 * Gets a list of all the request DB rows that are in in the ready status
	 * @return the ready request row list
	 */
	public List<RequestDBRow> getReadyRequestRows() throws SQLException{
		final String methodName="getReadyRequestRows";
		LOG.logFinerEntering(methodName);

		FlexDBQueryCriteria criteria = RequestDBRow.getTableDef().createQueryCriteria();
		criteria.andEqual(RequestDBRow.REQUESTSTATUS_INDEX, CSSRequestStatusEnum.READY.name());

		// A limit of -1 is passed to selectAll.
		List<RequestDBRow> rows = RequestDBRow.getTableDef().selectAll(getTransaction(), criteria, -1);

		LOG.logFinerExiting(methodName, rows);
		return rows;

	}

	/**
	 * {@inheritDoc}
	 *
	 * Overrides the base method to add in additional query criteria to ensure that the currently logged in user does not
	 * see request they dont have permission to see.
	 *
	 * If the user is an admin user, the base implementation is called which does no additional filtering . Otherwise a
	 * request security filter is added to the user's query criteria
	 *
	 * @param pQueryCriteria the normal query criteria to filter by.
	 * @param pOrderByCriteria the order by criteria to sort by.
	 * @param pPageInput the pagination details
	 * @return the page of requests the user is allowed to see matching the filter and order by criteria.
	 */
	@Override
	public PaginatedResponse<RequestDataObject> getDataObjectsByQueryAndOrderCriteria(
			FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput )
			throws SQLException {

		if( !new CSSSecurityManager().isAdministrator() ){
			// An empty criteria is created so that the security clause can still be added when the
			// caller passes none.
			if( pQueryCriteria == null){
				// The cast needs the table definition to create CSSDBQueryCriteria instances; a
				// plain criteria passed by a caller would throw ClassCastException.
				pQueryCriteria = getTableDef().createQueryCriteria();
			}

			((CSSDBQueryCriteria)pQueryCriteria).addRequestReadSecurityClause();
		}

		return super.getDataObjectsByQueryAndOrderCriteria(pQueryCriteria, pOrderByCriteria, pPageInput);
	}

	/**
	 * {@inheritDoc}
	 *
	 * Overrides the base method to add in additional query criteria to ensure that the currently logged in user does not
	 * see request they dont have permission to see.
	 *
	 * If the user is an admin user, the base implementation is called which does no additional filtering. Otherwise a
	 * request security filter is added to the user's query criteria
	 * @param pKeys the request IDs to retrieve
	 * @param pAdditionalCriteria the additional filter to apply
	 * @return the list of requests that match the given ID's
	 */
	@Override
	public List<RequestDataObject> getDataObjectsIN(List<Long> pKeys, @Nullable FlexDBQueryCriteria pAdditionalCriteria) throws SQLException {
		if( !new CSSSecurityManager().isAdministrator() ){
			if( pAdditionalCriteria == null){
				pAdditionalCriteria=getTableDef().createQueryCriteria();
			}

			((CSSDBQueryCriteria)pAdditionalCriteria).addRequestReadSecurityClause();
		}

		return super.getDataObjectsIN(pKeys, pAdditionalCriteria);
	}

	/**
	 * Returns the request output data for a given request id.
	 * @param pRequestId the request to retrieve the outputs for
	 *
	 * @return the map of request output with the key being the map code.
	 * @throws SQLException an exception occurred querying for the request outputs
	 */
	public Map<String, String> getRequestOutputsByRequestId( Long pRequestId ) throws SQLException{
		final String methodName = "getRequestOutputsByRequestId";
		LOG.logFinerEntering(methodName, pRequestId);

		Map<String, String> outputs = new HashMap<>();

		if(pRequestId != null){
			FlexDBQueryCriteria criteria = RequestOutputDBRow.getTableDef().createQueryCriteria();
			criteria.andEqual(RequestOutputDBRow.REQUESTID_INDEX, pRequestId);

			// When codes repeat, later rows overwrite earlier ones in the map.
			List<RequestOutputDBRow> outputRows= RequestOutputDBRow.getTableDef().selectAll(getTransaction(), criteria);

			for(RequestOutputDBRow row: outputRows){
				outputs.put( row.getCode(), row.getOutputData() );
			}
		}

		LOG.logFinerExiting( methodName, outputs );
		return outputs;
	}

	/**
	 * Writes all the data associated with the given request row as a series of JSON files to a ZIP file.
	 *
	 * @param pZipOutputStream the stream to write the zip file to
	 * @param pRequestDBRow the request to write
	 * @throws IOException an exception occurred writing the ZIP file
	 * @throws SQLException an exception occurred querying the DB for details
	 */
	public void writeRequestRowDataToZip( ZipOutputStream pZipOutputStream, RequestDBRow pRequestDBRow )
			throws IOException, SQLException{

		final String methodName = "writeRequestRowDataToZip";
		LOG.logInfoEntering( methodName );


		// Request
		ZipEntry entry = new ZipEntry("Request-" + pRequestDBRow.getRequestId() + ".json");
		// Entry names are prefixed with the request id so that several requests can share one ZIP
		// without clashing.
		pZipOutputStream.putNextEntry(entry);

		pZipOutputStream.write(
				new LogsDownloadJSONMapper().rowToJSON(pRequestDBRow).getBytes() );

		pZipOutputStream.closeEntry();


		// Data Sources
		entry = new ZipEntry("Request-" + pRequestDBRow.getRequestId() + "-sources.json");
		pZipOutputStream.putNextEntry(entry);

		pZipOutputStream.write(
				new LogsDownloadJSONMapper().rowsToJSON(pRequestDBRow.getRequestDataSourceDBRows()).getBytes() );

		pZipOutputStream.closeEntry();

		//This will write request inputs
		for ( RequestInputDBRow inputRow: pRequestDBRow.getRequestInputDBRows()){
			// Each input gets its own entry named by its input code, and the input value is
			// pretty-printed as JSON.
			entry = new ZipEntry("Request-" + pRequestDBRow.getRequestId() + "-" + inputRow.getInputCode() + ".json");
			pZipOutputStream.putNextEntry(entry);

			pZipOutputStream.write(
					new LogsDownloadJSONMapper().prettyPrintJson( inputRow.getInputValue() ).getBytes() );

			pZipOutputStream.closeEntry();
		}

		//This will write Request Outputs
		Map<String, String> outputs = getRequestOutputsByRequestId( pRequestDBRow.getRequestId() );

		for ( Entry<String, String> outputEntry: outputs.entrySet() ){
			entry = new ZipEntry("Request-" + pRequestDBRow.getRequestId() + "-OUTPUT_" +
										 outputEntry.getKey() + ".json");
			pZipOutputStream.putNextEntry(entry);

			pZipOutputStream.write(
					new LogsDownloadJSONMapper().prettyPrintJson( outputEntry.getValue() ).getBytes() );

			pZipOutputStream.closeEntry();
		}

		LOG.logInfoExiting( methodName );

	}


}

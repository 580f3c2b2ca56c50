/*
 * Runs an HCM data file migration step on top of the CSV step base class. It writes each level
 * into a pipe-delimited .dat file through MigrationHCMDataFile, with one metadata row per business
 * object (node path) in each file and then that object's data rows. A map from file name to the
 * business objects already given headers decides whether a level still needs its header. This lets
 * several levels share one file. processCSVFiles zips the CSV output directory, uploads it
 * base64-encoded, and turns the response or any exception into a MigrationUploadResponseObject.
 */
package jaltenix.css.oracle.cloud.migration.impl.hcmdatafile;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationUploadResponseObject;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.impl.csv.AbstractMigrationStepTypeCSV;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.migration.impl.hcmdatafile.rest.OracleCloudHCMDataFileUploader;
import jaltenix.css.oracle.cloud.migration.utils.OracleCloudMigrationFileUploadUtils;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.QuoteMode;

public class OracleCloudHCMDataFileMigration extends AbstractMigrationStepTypeCSV<MigrationHCMDataFile>
{
	private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudHCMDataFileMigration.class.getName());
	
	// Track business objects per file
	private final Map<String, Set<String>> mFileBusinessObjects = new HashMap<>();
	
	public OracleCloudHCMDataFileMigration(
			CSSEnvironment pEnvironment,
			MigrationGroovyBinding pGroovyBinding,
			MigrationObject pMigrationObject,
			MigrationExecutionContext pExecutionContext,
			List<IMigrationStepInstrumentation> pInstrumentation)
	{
		super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
	}
	
	/**
	 * Example: levels L1 and L2 both map to file F with node paths P1 and P2. After L1's header is
	 * written, L2 still reports uninitialized until P2 is recorded for F.
	 */
	@Override
	protected boolean isLevelInitialized(MigrationLevel pLevel)
	{
		// Check if level is initialized and business object exists for this file
		String csvFileName = pLevel.getCsvFileName();
		String businessObject = pLevel.getCsvNodePath();
		
		// A level only counts as initialized once its own business object header is in the file.
		// Levels sharing a file but with different node paths each get their own metadata row. A
		// level without a file name writes no file, so it needs no initialization.
		return FlexCommonUtils.isEmpty(csvFileName) || (super.isLevelInitialized(pLevel) && mFileBusinessObjects.containsKey(csvFileName) && mFileBusinessObjects.get(csvFileName).contains(businessObject));
	}
	
	@Override
	protected MigrationHCMDataFile createMigrationFileForLevel(String pPath, CSVFormat pFormat) throws IOException
	{
		return new MigrationHCMDataFile(pPath, pFormat);
	}
	
	@Override
	protected void writeHeaderForLevel(MigrationHCMDataFile file, List<String> headers, MigrationLevel pLevel) throws IOException
	{
		 String businessObject = pLevel.getCsvNodePath();
		 String csvFileName = pLevel.getCsvFileName();
		 
		 // The business object is recorded only after its metadata row is written, so a failed
		 // write leaves the level uninitialized.
		 file.writeMetadataRow(businessObject, headers);
		 
		 // Track that this business object exists in this file
         mFileBusinessObjects.computeIfAbsent(csvFileName, key -> new HashSet<>()).add(businessObject);
	}

	@Override
	protected void writeRowData(MigrationHCMDataFile file, Map<String, String> csvRow, MigrationLevel pLevel) throws IOException
	{
		 String businessObject = pLevel.getCsvNodePath();
		 // Rows carry the same node path label used for the level's metadata row, which ties them
		 // to that header.
		 file.writeDataRow(businessObject, csvRow);
	}
	
	protected String getCSVFileName(MigrationLevel pLevel)
	{
		// Example: a level file name Worker gives Worker.dat; levels with the same file name map
		// to the same name here.
		return pLevel.getCsvFileName() + ".dat";
	}
	
	protected CSVFormat getCSVFormat()
	{
		// No quoting is used, so a pipe or backslash inside a value is written with a backslash
		// before it; records end with the platform line separator.
		return CSVFormat.DEFAULT.builder()
					.setDelimiter("|")
					.setQuote(null)
		            .setQuoteMode(QuoteMode.NONE)
		            .setEscape('\\')
		            .setRecordSeparator(System.lineSeparator())
					.build();
	}
	
	protected MigrationUploadResponseObject processCSVFiles(Map<String, MigrationHCMDataFile> pCSVFiles, MigrationStep pStep)
	{
		try
		{
			var zipFileName = getZipFileNameForUpload(pStep);
			
			// The zip is built from the CSV output directory, and only its base64 content is
			// passed to the uploader.
			var base64ZipContent = OracleCloudMigrationFileUploadUtils.createZipFileAndGetBase64Content(zipFileName, getCSVOutputDirectory(), 
					getExecutionContext().getExecutionRootDirectory());
			
			var response = new OracleCloudHCMDataFileUploader((OracleCloudEnvironment) getEnvironment(), getCSVOutputDirectory()).upload(base64ZipContent, zipFileName);
			
			var result = new MigrationUploadResponseObject();
			result.setStatus(response.status());
			result.setUploadDetailsName("HCM Data File Import Details");
			
			var message = new StringBuilder();
			
			// The business-object section and its separator line appear only when the response has
			// object messages; the logs always follow.
			if (FlexCommonUtils.isNotEmpty(response.objectMessages()))
			{
				message.append("Business Object Messages: \n");
				message.append(response.getObjectMessagesAsString());
				message.append("\n");
				message.append("-------------------------------------------");
				message.append("\n");
			}
			
			message.append(response.getLogsAsString());
			
			result.setDetailedLogs(message.toString());
			
			result.setUserLogs(response.processSummary());
			return result;
		}
		catch (Exception pE)
		{
			// Any failure in zipping, uploading or reading the response becomes an ERROR result
			// with the exception message instead of propagating.
			return new MigrationUploadResponseObject("HCM Data File Import Details", "ERROR", pE.getMessage());
		}
	}
}

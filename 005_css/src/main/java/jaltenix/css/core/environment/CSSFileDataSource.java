package jaltenix.css.core.environment;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.core.util.XMLStreamer;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.filter.DataRecordFilter;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * This provides an abstract class used to obtain translation/source/baseline data from XML data files
 */
public abstract class CSSFileDataSource<K> extends CSSDataSource {

	// Standard logging
	protected final FlexLogger LOG = FlexLogger.getLogger(this.getClass().getName());

	/** Mapping between data files and their related module steps */
	protected final Map<K,List<File>> mDataFilesByModuleStep;

	/**
	 * Creates a data source to retrieve its data from the configured directory containing data files
	 *
	 * @param pName The name of the data source
	 * @param pProperties The properties of the data source
	 */
	public CSSFileDataSource(String pName, Map<String, Serializable> pProperties) {
		// initDataFiles is called from the constructor, before subclass fields are set, so
		// implementations must rely only on pProperties.
		super(pName, pProperties);
		mDataFilesByModuleStep = initDataFiles(pProperties);
	}

	/**
	 * Abstract method to produce the mapping of a collection of file baselines in a given location to a module step / data file list mapping
	 * @param pProperties Configured properties of the data source
	 * @return mapping from a given module/step to the collection of files for that module step
	 */
	protected abstract Map<K,List<File>> initDataFiles(Map<String, Serializable> pProperties);

	/**
	 * Defines how to obtain the key that maps to a given module step
	 * @param pModuleStep The module step to be evaluated
	 * @return the key used to reference the given module step
	 */
	protected abstract K getStepKey(ModuleStep pModuleStep);

	/**
	 * Retrieves, from the provided collection of available step files, the "primary" file for the given module step <br><br>
	 *
	 * the primary file is the one that contains the TOTAL_RECORD_COUNT element
	 * @param pStepFiles provided collection of data files for a given module step
	 * @param pModuleStep provided module step being evaluated
	 * @return primary step file
	 */
	protected abstract File getPrimaryStepFile(List<File> pStepFiles, ModuleStep pModuleStep);

	@Override
	public Integer getTotalCount(ModuleStepFetchContext pFetchContext) throws EnvironmentConnectionException, EnvironmentFetchingException {
		final String methodName = "getTotalCount";
		// Stays 0 when there is no step, no files, no primary file, or no matching count element.
		int totalRecordCount = 0;
		ModuleEntity entity = pFetchContext.getEntity();

		if(pFetchContext.getModuleStep() != null) {
			K stepFilesKey = getStepKey(pFetchContext.getModuleStep());
			List<File> stepFiles = mDataFilesByModuleStep.get(stepFilesKey);
			if (FlexCommonUtils.isEmpty(stepFiles)) {
				LOG.logInfo(methodName, "Step {0} is not part of data files. skipping...", stepFilesKey);
			} else {
				File stepFile = getPrimaryStepFile(stepFiles, pFetchContext.getModuleStep());

				// If the step file was found, attempt to extract the total record count from it
				if (stepFile != null) {
					// Get a new pull parser for the file
					XMLInputFactory factory = XMLInputFactory.newInstance();
					// DTD and external entity processing are turned off for the data files.
					factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
					factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
					XMLStreamReader reader = null;
					FileInputStream fis = null;
					try {
						LOG.logInfo(methodName, "Retrieve total count from {0}", stepFile.getName());
						fis = new FileInputStream(stepFile);
						reader = factory.createXMLStreamReader(fis, "UTF-8");
						// The default entity matches at once; any other entity only matches after
						// an ENTITY_NAME element equal to its name.
						boolean inCorrectEntity = entity.isDefaultEntity();
						// Get stepFile element-by-element until you find the first TOTAL_RECORD_COUNT element after the correct ENTITY_NAME
						while (reader.hasNext()) {
							int event = reader.next();
							if (event == XMLStreamConstants.START_ELEMENT) {
								if (inCorrectEntity && "TOTAL_RECORD_COUNT".equals(reader.getLocalName())) {
									// Reads the first TOTAL_RECORD_COUNT that follows a matching
									// ENTITY_NAME; a value that is not a number fails with a
									// RuntimeException.
									totalRecordCount = Integer.parseInt(reader.getElementText());
									break;
								} else if ("ENTITY_NAME".equals(reader.getLocalName())) {
									// getElementText moves the reader to the element's end, so the
									// loop carries on from there.
									inCorrectEntity = entity.getName().equals(reader.getElementText());
								}
							}
						}
						LOG.logInfo(methodName, "Retrieved total count {0}", totalRecordCount);
					} catch (Exception pE) {
						throw new RuntimeException(pE);
					} finally {
						// Close the reader, then the underlying input stream
						if (reader != null) {
							try {
								reader.close();
							} catch (Exception innerE) {
								// Ignore
							}
						}
						FlexCommonUtils.closeInputStream(fis);
					}
				} else {
					LOG.logWarning(methodName, "Primary file not found for {0}", stepFilesKey);
				}
			}
		}

		return totalRecordCount;
	}

	@Override
	public Stream<DataRecord> getData(ModuleStepFetchContext pFetchContext) throws EnvironmentConnectionException, EnvironmentFetchingException {
		final String methodName = "getData";
		if(pFetchContext.getModuleStep() == null){
			// No step means no data; unlike a missing file set, this is not an error.
			return Stream.of();
		}
		K stepFilesKey = getStepKey(pFetchContext.getModuleStep());
		List<File> stepFiles = mDataFilesByModuleStep.get(stepFilesKey);
		if(FlexCommonUtils.isEmpty(stepFiles)){
			LOG.logInfo(methodName, "Step {0} is not part of data files. skipping...", stepFilesKey);
			// Here a step with no files is an error, while getTotalCount just logs it and returns
			// 0.
			throw new MissingBaselineStepException(pFetchContext.getModuleStep().getName());
		}
		LOG.logInfo(methodName, "Retrieving step data {0}", stepFilesKey);

		// All files are opened eagerly, before the stream is consumed, so callers must close the
		// returned stream to release them.
		List<InputStream> streams = stepFiles.stream().map(this::getFileStream).toList();
		Stream<DataRecord> responseStream =  streams.stream().flatMap(stream -> {
				try {
					XMLStreamer xmlStreamer = new XMLStreamer(pFetchContext.getModuleStep().getBaseTopLevelStep());
					if(pFetchContext.getEntity() != null && !pFetchContext.getEntity().isDefaultEntity()) {
						// For a non-default entity, records are read only between that entity's
						// ENTITY_NAME element and the next one.
						xmlStreamer.withCanStart(reader -> {
							if(reader.getLocalName().equals("ENTITY_NAME")){
								return reader.getElementText().equals(pFetchContext.getEntity().getName());
							}
							return false;
						});
						xmlStreamer.withCanStop(reader -> reader.getLocalName().equals("ENTITY_NAME"));
					}

					Stream<DataRecord> records = xmlStreamer.processXmlStream(stream, row -> toDataRecord(row, pFetchContext.getBaseModuleStep()));

					if(FlexCommonUtils.isNotEmpty(pFetchContext.getStepFilters().getStepFilters())){
						// Step filters are applied to each file's records separately.
						records = new DataRecordFilter(records, pFetchContext.getStepFilters().getStepFilters()).apply();
					}

					return records;
				} catch (Exception pE) {
					throw new RuntimeException(pE);
				}
		});

		// Streams are closed only on close(), not at the end of iteration; close errors are
		// ignored so every stream is still attempted.
		return responseStream.onClose(() -> {
                    for (InputStream stream : streams) {
                        try {
							stream.close();
                        } catch (IOException ignore) {
                        }
                    }
                });
	}

	/**
	 * Attempts to access an input stream on a given baseline step file
	 * @param pFile provided baseline file to access to obtain an stream
	 * @return input stream to the provided step file
	 */
	private InputStream getFileStream(File pFile){
		try {
			return new FileInputStream(pFile);
		} catch (FileNotFoundException pE) {
			throw new FlexRuntimeException(pE);
		}
	}

	/**
	 * Converts a generic representation of a baseline data row to a structured data record
	 *
	 * @param pData generic map representation of the row data
	 * @param pStep structured step definition that represents the source data
	 * @return structured data record
	 */
	protected DataRecord toDataRecord(Map<String, Object> pData, BaseModuleStep pStep) {
		DataRecord record = new DataRecord(pStep);
		pData.forEach((key,value) -> {
			// List values hold child rows; a list with no matching sub-step code is dropped
			// without notice.
			if(value instanceof List listValue){
				SubBaseModuleStep childStep = pStep.getSubSteps().stream().filter(ss -> ss.getCode().equals(key)).findFirst().orElse(null);
				if(childStep == null){
					return;
				}
				record.addChildRecords(childStep, ((List<Map<String,Object>>)listValue).stream().map(c -> toDataRecord(c, childStep)).toList());
			}else {
				// Non-list values must be Serializable, or this cast throws.
				record.addRecordField(key, (Serializable) value);
			}
		});
		return record;
	}

	@Override
	public DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField){
		// When we have a string containing the number of milliseconds, we just convert to an instant
		if(pField.value() instanceof String strValue && FlexCommonUtils.isLong(strValue)){
			return new DateParseResponse(Long.parseLong(strValue), null);
		// When the value is already a Long, return it as is
		}else if(pField.value() instanceof Long lValue){
			return new DateParseResponse(lValue, null);
		// Also return specific placeholder text values found in history data
		}else if(pField.value() instanceof String strValue && CoreUtils.isHistoryPlaceholderDisplayText(strValue)){
			return new DateParseResponse(null, strValue);
		}
		LOG.logWarning("getMillisecondsFromDateTimeField", "Could not extract millisecond value from date: {0}", pField.value());
		// -1 means the value could not be parsed; it appears in the invalid history values list.
		return new DateParseResponse(-1L, null);
	}
}

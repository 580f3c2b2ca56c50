package jaltenix.css.oracle.cloud.migration;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.migration.groovy.functions.MigrationCommonFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Holds per-instance caches filled lazily from the FND and HZ tables, so one instance keeps
 * reusing the first rows it loads for the life of the migration functions context.
 */
public class MigrationOracleCloudFunctions extends MigrationCommonFunctions {
	/**
	 * Logger
	 */
	private static final FlexLogger LOG = FlexLogger.getLogger(MigrationOracleCloudFunctions.class.getName());

	protected List<LinkedHashMap<String, Object>> mFlexFieldSegmentStructures = new ArrayList<>();
	/**
	 * Filled only once by buildKeyFlexFieldOrder. Later calls with another code or structure
	 * number keep the first order.
	 */
	protected List<String> mKeyFlexFieldOrder = new ArrayList<>();
	protected Map<String, List<LinkedHashMap<String, Object>>> mModuleStepAssistanceDictionaryMap = new HashMap<>();
	protected KeyFlexFieldFndFilterXmlBuilder mKeyFlexFieldFndFilterXmlBuilder = new KeyFlexFieldFndFilterXmlBuilder();
	/**
	 * Keyed by country exactly as passed in. An empty list counts as not cached, so a country with
	 * no postal format is queried again on every call.
	 */
	protected Map<String, List<LinkedHashMap<String, Object>>> mAddressFormatByCountry = new HashMap<>();
	protected DescriptiveFlexFieldValueResolver mDescriptiveFlexFieldValueResolver = new DescriptiveFlexFieldValueResolver();

	public MigrationOracleCloudFunctions(MigrationFunctionsContext pCtx) {
		super(pCtx);
	}

	@Override
	public String getVariableName() {
		// The name under which these functions are exposed, shared with the common functions.
		return "COMMON";
	}


	/**
	 * This Function will resolve the Descriptive Flex Field to it's value.
	 * @param pFieldCode - CODE from the External Driver, stored in the Variable FIELD
	 * @return String - Descriptive Flex Field Value resolving to corresponding value
	 */
	public String getDFFValue(String pFieldCode) {
		String methodName = "getDFFValue";
		LOG.logFinerEntering(methodName, pFieldCode);
		String result = mDescriptiveFlexFieldValueResolver.getDFFValue(pFieldCode);
		LOG.logFinerExiting(methodName, result);
		return result;
	}

	/**
	 * This formatCCID Function will take a CCID string and format it according to the KeyFlexField Segment Configuration
	 * @param pDelimiter - Delimiter String
	 * @param pNumberOfSegments - Number of Segments Integer, or "" for default 30
	 * @param pConcatenatedValue String, or "" which will pick up the Currently Mapped Value
	 * @param pKeyFlexfieldCode - KeyFlexfield Code String
	 * @param pStructureCode - Structure Code String
	 * @return the Concatenated Value split by the delimiter, aligned to the segment columns from FND_KF_SEGMENTS_B and joined by new lines
	 */
	public String formatCCID(String pDelimiter
			, Object pNumberOfSegments
			, String pConcatenatedValue
			, String pKeyFlexfieldCode
			, String pStructureCode
	) throws EnvironmentFetchingException, EnvironmentConnectionException {
		String methodName = "formatCCID";
		LOG.logFinerEntering(methodName, pDelimiter, pNumberOfSegments, pConcatenatedValue, pKeyFlexfieldCode, pStructureCode);
		String result = "";
		// Any non-Integer argument, including "" or a Long, falls back to 30 segments.
		int numberOfSegments = 30;
		if(pNumberOfSegments instanceof Integer) {
			numberOfSegments = (Integer) pNumberOfSegments;
		}

		if(FlexCommonUtils.isEmpty(pConcatenatedValue)){
			//By default, use the Current Field CCID value
			pConcatenatedValue = toString(var("FIELD"));
		}

		// An empty value, after falling back to FIELD, yields "" without touching the database.
		if(FlexCommonUtils.isNotEmpty(pConcatenatedValue)) {
			// Escaped delimiters are swapped for a placeholder so they survive the split
			String tempReplaceValue = "\\" + pDelimiter;
			// Escaped delimiters are restored after joining, so "A\.B" with delimiter "." stays
			// one segment.
			String tempRevertReplaceValue = "£XX£";
			pConcatenatedValue = pConcatenatedValue.replace(tempReplaceValue, tempRevertReplaceValue);
			// Pattern.quote makes the delimiter literal, so "." or "|" split as plain characters.
			// String.split drops trailing empty segments, and the padding loop below restores
			// them.
			List<String> resultValues = Arrays.stream(pConcatenatedValue
									.split(Pattern.quote(pDelimiter)))
									.map(String::valueOf).collect(Collectors.toList());

			if(FlexCommonUtils.isNotEmpty(pKeyFlexfieldCode)) {
				// TODO: Care about the structure instance code, rather than structure code, as it can also be common multiple instances for general cases, although this will not be needed for general ledger
				if(FlexCommonUtils.isEmpty(mFlexFieldSegmentStructures)) {
					 mFlexFieldSegmentStructures =
							 cmExecuteSQL("SELECT fks.key_flexfield_code, fks.structure_code, fkseg.column_name, fkseg.sequence_number " +
							 "FROM fnd_kf_segments_b fkseg, fnd_kf_structures_b fks " +
							 "WHERE fkseg.structure_id = fks.structure_id " +
							 "ORDER BY fks.key_flexfield_code, fks.structure_code, fkseg.column_name");
					LOG.log(Level.FINEST, methodName, "Load complete mFlexFieldSegmentStructures {0}", mFlexFieldSegmentStructures);
				}
				// Ordering by SEQUENCE_NUMBER makes the i-th enabled segment line up with the i-th
				// value in the concatenated string.
				List<LinkedHashMap<String, Object>> keyFlexfieldCode =
						mFlexFieldSegmentStructures.stream()
							.filter(m-> pKeyFlexfieldCode.equals(m.get("KEY_FLEXFIELD_CODE")) && pStructureCode.equals(m.get("STRUCTURE_CODE")))
							.sorted(Comparator.comparing(m -> Integer.parseInt(String.valueOf(m.get("SEQUENCE_NUMBER")))))
							.collect(Collectors.toList());
				LOG.log(Level.FINEST, methodName, "Matched keyFlexfieldCode Segemtns {0}", keyFlexfieldCode);
				// Inserts blanks for columns missing from the structure, so each value lands on
				// its SEGMENTn line. For example, if the columns are SEGMENT1 and SEGMENT3 and the
				// value is "A.B", the list becomes [A, "", B]. It is then padded to 30 lines.
				int position = 0;
				for (int i = 0; i < keyFlexfieldCode.size(); i++) {
					LinkedHashMap<String, Object> stringStringMap = keyFlexfieldCode.get(i);
					// This assumes the structure's COLUMN_NAMEs follow the SEGMENTn pattern. The
					// position tracks the segment line separately from the structure index.
					int columnNumber = Integer.parseInt(String.valueOf(stringStringMap.get("COLUMN_NAME")).replace("SEGMENT", ""));
					while(position + 1 < columnNumber) {
						if (position < resultValues.size()) {
							resultValues.add(position, "");
						}
						position++;
					}
					position++;
				}
			}

			// Pads with empty lines up to numberOfSegments. Values already longer than that are
			// never truncated.
			for (int i = resultValues.size(); i < numberOfSegments; i++) {
				resultValues.add(i, "");
			}
			// One line per segment column, in SEGMENT1..n order.
			result = String.join("\n", resultValues);
			result = result.replaceAll(tempRevertReplaceValue, tempReplaceValue);
		}else{
			result = "";
		}
		LOG.logFinerExiting(methodName, result);
		return result;
	}

	/**
	 * This function takes concatenated segments from an SCM Prompt, and converts them to the CCID format
	 * @param pFieldValue - FIELD value pulled from the external Source Driver
	 * @param pDelimiter - Segment separator
	 * @return String of Concatenated Segments
	 */
	public String promptToCCID(String pFieldValue, String pDelimiter) {
		String methodName = "promptToCCID";
		LOG.logFinerEntering(methodName, pFieldValue, pDelimiter);
		// Each prompt line looks like "Label: value". For example, "Company: 01\nAccount: 1.2"
		// with "." gives "01.1\.2". A line with no ": " or an empty value still yields "", so
		// segment positions are kept. Embedded delimiters are escaped with a backslash, which
		// formatCCID undoes.
		String result = Arrays.stream(pFieldValue.split("\\r?\\n|\\r"))
				.map(line -> {
					int idx = line.indexOf(": ");
					return (idx >= 0 && idx + 2 < line.length())
							? line.substring(idx + 2).replace(pDelimiter, "\\" + pDelimiter)
							: "";
				})
				.collect(Collectors.joining(pDelimiter));
		LOG.logFinerExiting(methodName, result);
		return result;
	}

	/**
	 * Create a XML Large text filter, based on the KeyFexfield Code and the curent value \n seperated values
	 * @param pKeyFlexFieldCode - Key Flex Field Code COAS, SPCD, etc
	 * @param pApplicationShortName - Application Short Name for this request - ONT, INV, etc
	 * @param pStructureInstanceCode - The structure code the User is taken to.
	 * @param pChartOfAccountName - Chart of Account Name
	 * @param pFieldValue - FIELD value, or \n seperated concatenated segments
	 * @return String - FndFilter XML
	 */
	public String createXMLFilter(String pKeyFlexFieldCode, String pApplicationShortName, String pStructureInstanceCode, String pChartOfAccountName, String pFieldValue)
			throws EnvironmentFetchingException, EnvironmentConnectionException {
		String methodName = "createXMLFilter";
		LOG.logFinerEntering(methodName, pKeyFlexFieldCode, pApplicationShortName, pStructureInstanceCode, pChartOfAccountName, pFieldValue);

		// Rows are cached per key flexfield code. An empty result is not treated as cached, so it
		// is queried again.
		if (FlexCommonUtils.isEmpty(mModuleStepAssistanceDictionaryMap.get(pKeyFlexFieldCode))) {
			List<LinkedHashMap<String, Object>> rows = cmExecuteSQL(
					"SELECT fksit.name AS structure_name, fksegt.name AS segment_name, fkseg.column_name, NVL(fkseg.segment_identifier, '_' || fkseg.segment_code) AS attribute_name " +
							"FROM fnd_kf_segments_tl fksegt, fnd_kf_segments_b fkseg, fnd_kf_structures_b fks, fnd_kf_str_instances_tl fksit, fnd_kf_str_instances_b fksi " +
							"WHERE fksi.key_flexfield_code = ? " +
							"AND fksit.application_id = fksi.application_id " +
							"AND fksit.key_flexfield_code = fksi.key_flexfield_code " +
							"AND fksit.structure_instance_code = fksi.structure_instance_code " +
							"AND fksit.language = 'US' " +
							"AND fks.structure_id = fksi.structure_id " +
							"AND fks.key_flexfield_code = fksi.key_flexfield_code " +
							"AND fkseg.structure_id = fks.structure_id " +
							"AND fksegt.structure_id = fkseg.structure_id " +
							"AND fksegt.segment_code = fkseg.segment_code " +
							"AND fksegt.language = 'US' " +
							"ORDER BY fksit.name || '-' || fkseg.column_name",
					pKeyFlexFieldCode);

			mModuleStepAssistanceDictionaryMap.put(pKeyFlexFieldCode, rows);
			LOG.log(Level.FINEST, methodName, "ModuleStepAssistanceDictionaryMap {1} Load complete for {0}", rows, pKeyFlexFieldCode);
		}
		// Chart of account matching is case-insensitive against the US-language structure name. An
		// unknown name passes an empty list to the builder.
		List<Map<String,Object>> structures = mModuleStepAssistanceDictionaryMap.get(pKeyFlexFieldCode).stream()
				.filter(row-> pChartOfAccountName.equalsIgnoreCase(String.valueOf(row.get("STRUCTURE_NAME"))))
				.collect(Collectors.toList());


		String result = mKeyFlexFieldFndFilterXmlBuilder.createXMLFilter(pKeyFlexFieldCode, pApplicationShortName, pStructureInstanceCode, pFieldValue, structures);
		LOG.logFinerExiting(methodName, result);
		return result;
	}

	/**
	 * Call the FndFilterXMLBuilder functions directly
	 * @param pColumnName - Column Name, eg. SEGMENT3
	 * @param pHighLowIndicator - High or Low String
	 * @return Xml Build for the Low or High segment of the column name
	 */
	public String getXMLFilterHighLowSegment(String pColumnName, String pHighLowIndicator) {
		String methodName = "getXMLFilterHighLowSegment";
		LOG.logFinerEntering(methodName, pColumnName, pHighLowIndicator);
		String result = mKeyFlexFieldFndFilterXmlBuilder.getXMLFilterHighLowSegment(pColumnName, pHighLowIndicator);
		LOG.logFinerExiting(methodName, result);
		return result;
	}

	/**
	 * Loads the order of the enabled KeyFlexField segment columns, once, for later segment lookups
	 * @param pKeyFlexFieldCode - KeyFlexField Code - COAS, SPCD, etc
	 * @param pStructureInstanceCodeNumber - StructureInstance Code Number (Chart of Account, etc)
	 * @return Always True, errors are thrown
	 */
	public boolean buildKeyFlexFieldOrder(String pKeyFlexFieldCode, Object pStructureInstanceCodeNumber) throws EnvironmentFetchingException, EnvironmentConnectionException {
		String methodName = "buildKeyFlexFieldOrder";
		LOG.logFinerEntering(methodName, pKeyFlexFieldCode, pStructureInstanceCodeNumber);
		// Runs only on the first call that finds the order empty. The arguments of later calls are
		// ignored.
		if(FlexCommonUtils.isEmpty(mKeyFlexFieldOrder)) {
			List<LinkedHashMap<String, Object>> linkedHashMaps = cmExecuteSQL(
					"SELECT fkseg.column_name " +
							"FROM fnd_kf_segments_b fkseg, " +
							"fnd_kf_structures_b fks, " +
							"fnd_kf_str_instances_b fksi " +
							"WHERE fksi.key_flexfield_code = ? " +
							"AND fksi.structure_instance_number = ? " +
							"AND fks.key_flexfield_code = fksi.key_flexfield_code " +
							"AND fks.structure_id = fksi.structure_id " +
							"AND fkseg.structure_id = fks.structure_id " +
							"AND fkseg.enabled_flag = 'Y' " +
							"ORDER BY fkseg.sequence_number", pKeyFlexFieldCode, pStructureInstanceCodeNumber);
			// Each row has only COLUMN_NAME, so flattening the values gives the column names in
			// SEQUENCE_NUMBER order.
			mKeyFlexFieldOrder = linkedHashMaps.stream()
					.flatMap(map -> map.values().stream())
					.map(Object::toString)
					.collect(Collectors.toList());
			LOG.log(Level.FINEST, methodName, "KeyFlexFieldOrder {2} Load complete for KeyFlexFieldCode {0} and StructureInstanceCodeNumber {1}", pKeyFlexFieldCode, pStructureInstanceCodeNumber, mKeyFlexFieldOrder);
		}

		LOG.logFinerExiting(methodName, true);
		// Always true. Failures surface as the declared exceptions.
		return true;
	}

	/**
	 * Calls the FndFilterXMLBuilder functions directly
	 * @param pNumberOfSegments - Number of Segments to create for - Typically 30 for code combinants
	 * @param pHighLowIndicator - High or Low String
	 * @return Xml Build for the all Column Segments High or Low Values
	 */
	public String getXMLFilterHighLowSegmentList(Object pNumberOfSegments, String pHighLowIndicator) {
		String methodName = "getXMLFilterHighLowSegmentList";
		LOG.logFinerEntering(methodName, pNumberOfSegments, pHighLowIndicator);
		// Non-Integer arguments default to 30, the same as in formatCCID.
		int numberOfSegments = 30;
		if(pNumberOfSegments instanceof Integer) {
			numberOfSegments = (Integer) pNumberOfSegments;
		}
		String result = mKeyFlexFieldFndFilterXmlBuilder.getXMLFilterHighLowSegmentList(numberOfSegments, pHighLowIndicator);
		LOG.logFinerExiting(methodName, result);
		return result;
	}

	/**
	 * Resolves a segment using the order loaded by buildKeyFlexFieldOrder, which may still be empty
	 * @param pConcatenatedSegments - Concatenated Segments for the Current Field, or "" for Default Current Field
	 * @param pDelimiter - Delimiter Separator String
	 * @param pSegment - The Segments position to resolve the code for, AND/OR "LABEL" or the Oracle KeyFlexfield Segment prompt
	 * @return Formatted Segments as required
	 */
	public String getKeyFlexFieldSegment(String pConcatenatedSegments, String pDelimiter, String pSegment) {
		String methodName = "getKeyFlexFieldSegment";
		LOG.logFinerEntering(methodName, pConcatenatedSegments, pDelimiter, pSegment);
		if(FlexCommonUtils.isEmpty(pConcatenatedSegments)) {
			pConcatenatedSegments = toString(var("FIELD"));
		}
		// If buildKeyFlexFieldOrder has not run, an empty order list is passed.
		String result = mKeyFlexFieldFndFilterXmlBuilder.getKeyFlexFieldSegment(pConcatenatedSegments, pDelimiter, pSegment, mKeyFlexFieldOrder);
		LOG.logFinerExiting(methodName, result);
		return result;
	}

	/**
	 * Formats the Table Handler Value to a Single Line Address.
	 * @param pAddress - typically the Constant field value
	 * @param pCountry - the Country
	 * @return So long as there is a postal addr configured, it will Be formatted, otherwise an empty string
	 */
	public String getSingleLineAddress(String pAddress, String pCountry) throws EnvironmentFetchingException, EnvironmentConnectionException {
		String methodName = "getSingleLineAddress";
		LOG.logFinerEntering(methodName, pAddress, pCountry);

		String language = toString(var("Language"));
		// Check for cached Address Format
		List<LinkedHashMap<String, Object>> addressFormats = mAddressFormatByCountry.get(pCountry);

		// Load and cache are keyed by country only, while the language is read from the Language
		// variable at load time.
		if (FlexCommonUtils.isEmpty(addressFormats)) {
			addressFormats = loadAddressFormatByCountry(pCountry, language);
			mAddressFormatByCountry.put(pCountry, addressFormats);
		}


		String query = getAddressFormatQuery(pAddress, pCountry, language, addressFormats);
		String result = "";
		// The address values are already embedded as quoted literals, so no bind parameters are
		// passed.
		List<LinkedHashMap<String, Object>> rows = cmExecuteSQL(query);

		if(FlexCommonUtils.isNotEmpty(rows)) {
			// Only the first row is used. With no row, the result stays "".
			result = String.valueOf(rows.get(0).get("FORMATTED_ADDRESS"));
		}

		LOG.logFinerExiting(methodName, result);
		return result;
	}

	/**
	 * Gets the Query that will Evaluate and return the proper Address Format
	 * @param pAddress - Address Value
	 * @param pCountry - Country Value
	 * @param language - Language
	 * @param addressFormats - Cached Address Formats by Country
	 * @return String Address
	 */
	private String getAddressFormatQuery(String pAddress, String pCountry, String language, List<LinkedHashMap<String, Object>> addressFormats) {
		String methodName = "getAddressFormatQuery";
		LOG.logFinerEntering(methodName, pAddress, pCountry, language, addressFormats);

		// The *_ATTR tokens are placeholders replaced by plain text below. Each token name must
		// not occur inside another token or elsewhere in the SQL, or the replacement would corrupt
		// it. The country is passed as its short name and mapped to territory_code in the given
		// language.
		String query =
				"SELECT hz_format_pub.format_address_all(ADDRESS1_ATTR,ADDRESS2_ATTR,ADDRESS3_ATTR,ADDRESS4_ATTR,CITY_ATTR," +
				"POSTAL_CODE_ATTR,STATE_ATTR,PROVINCE_ATTR,COUNTY_ATTR,(SELECT territory_code FROM fnd_territories_tl WHERE " +
				"territory_short_name = COUNTRY_ATTR AND language = LANGUAGE_ATTR),ADDRESS_LINES_PHONETIC_ATTR," +
				"ADDR_ELEMENT_ATTRIBUTE1_ATTR,ADDR_ELEMENT_ATTRIBUTE2_ATTR,ADDR_ELEMENT_ATTRIBUTE3_ATTR,ADDR_ELEMENT_ATTRIBUTE4_ATTR," +
				"ADDR_ELEMENT_ATTRIBUTE5_ATTR,BUILDING_ATTR,FLOOR_NUMBER_ATTR,'POSTAL_ADDRESS',ADDRESS_STYLE_ATTR,',',' ')  " +
				"FORMATTED_ADDRESS FROM dual";
		// Every placeholder must have an entry, even when null. Otherwise its token would remain
		// in the SQL as an unknown identifier.
		Map<String, String> fieldMap = new HashMap<>();
		fieldMap.put("ADDRESS1_ATTR", null);
		fieldMap.put("ADDRESS2_ATTR", null);
		fieldMap.put("ADDRESS3_ATTR", null);
		fieldMap.put("ADDRESS4_ATTR", null);
		fieldMap.put("CITY_ATTR", null);
		fieldMap.put("POSTAL_CODE_ATTR", null);
		fieldMap.put("STATE_ATTR", null);
		fieldMap.put("PROVINCE_ATTR", null);
		fieldMap.put("COUNTY_ATTR", null);
		// Values are quoted with embedded single quotes doubled, so an address value cannot end
		// the literal early.
		fieldMap.put("COUNTRY_ATTR", quoteSqlLiteral(pCountry));
		fieldMap.put("LANGUAGE_ATTR", quoteSqlLiteral(language));
		fieldMap.put("ADDRESS_LINES_PHONETIC_ATTR", null);
		fieldMap.put("ADDR_ELEMENT_ATTRIBUTE1_ATTR", null);
		fieldMap.put("ADDR_ELEMENT_ATTRIBUTE2_ATTR", null);
		fieldMap.put("ADDR_ELEMENT_ATTRIBUTE3_ATTR", null);
		fieldMap.put("ADDR_ELEMENT_ATTRIBUTE4_ATTR", null);
		fieldMap.put("ADDR_ELEMENT_ATTRIBUTE5_ATTR", null);
		fieldMap.put("BUILDING_ATTR", null);
		fieldMap.put("FLOOR_NUMBER_ATTR", null);
		fieldMap.put("ADDRESS_STYLE_ATTR", null);

		// Only lines of the form "Prompt: value" are used. The value may itself contain ": "
		// because the split is limited to 2 parts. Prompts with no matching format row are
		// ignored.
		Arrays.stream(pAddress.split("\\r?\\n|\\r"))
				.map(line -> line.split(": ", 2))
				.filter(parts -> parts.length == 2)
				.forEach(parts -> {
					String label = parts[0].trim();
					String value = quoteSqlLiteral(parts[1].trim());
					addressFormats.stream()
							.filter(fmt -> label.equals(fmt.get("PROMPT")))
							.findFirst()
							.ifPresent(fmt -> {
								// ATTRIBUTE_CODE plus "_ATTR" must name one of the placeholders
								// above. When several lines match, the style of the last matched
								// line wins.
								fieldMap.put(fmt.get("ATTRIBUTE_CODE") + "_ATTR", value);
								fieldMap.put("ADDRESS_STYLE_ATTR", "'" + fmt.get("STYLE_FORMAT_CODE") + "'");
							});
				});
		// Null entries become the empty literal ''. All tokens are replaced in one pass over the
		// original SQL, so inserted values are never scanned again.
		Matcher matcher = Pattern.compile(fieldMap.keySet().stream().map(Pattern::quote).collect(Collectors.joining("|"))).matcher(query);
		StringBuffer replaced = new StringBuffer();
		while (matcher.find()) {
			String replacement = fieldMap.get(matcher.group());
			matcher.appendReplacement(replaced, Matcher.quoteReplacement(replacement != null ? replacement : "''"));
		}
		matcher.appendTail(replaced);
		query = replaced.toString();

		LOG.logFinerExiting(methodName, query);
		return query;
	}

	/**
	 * Wraps a value in single quotes as a SQL literal, doubling any embedded single quotes
	 * @param pValue - value to quote
	 * @return quoted SQL literal
	 */
	private static String quoteSqlLiteral(String pValue) {
		// A null value becomes the literal 'null', not SQL NULL.
		return "'" + String.valueOf(pValue).replace("'", "''") + "'";
	}

	/**
	 * Load The Address Format for the Country
	 * @param pCountry - Country Code and
	 * @param pLanguage - Language Code
	 * @return a List of Maps of the Address format for the Country
	 */
	private List<LinkedHashMap<String,Object>> loadAddressFormatByCountry(String pCountry, String pLanguage) throws EnvironmentFetchingException, EnvironmentConnectionException {
		String methodName = "loadAddressFormatByCountry";
		LOG.logFinerEntering(methodName, pCountry, pLanguage);
		// The language is bound three times, for the layout prompt, the lookup, and the territory
		// name. Only the lowest-ranked variation of each POSTAL_ADDR format is returned.
		List<LinkedHashMap<String, Object>> linkedHashMaps = cmExecuteSQL("SELECT ft.territory_short_name territory_code\n" +
				",      hsf.style_format_code\n" +
				",      hsfl.attribute_code\n" +
				",      hsflt.prompt\n" +
				"FROM   fnd_territories_tl        ft\n" +
				",      fnd_lookup_values     flv\n" +
				",      hz_style_fmt_locales   hsfloc\n" +
				",      hz_style_fmt_layouts_tl   hsflt\n" +
				",      hz_style_fmt_layouts_b   hsfl\n" +
				",      hz_style_fmt_variations  hsfv\n" +
				",      hz_style_formats_b       hsf\n" +
				"WHERE  hsf.style_code = 'POSTAL_ADDR'\n" +
				"AND    hsfv.style_format_code = hsf.style_format_code\n" +
				"AND    hsfv.variation_rank = (SELECT min(hsfv2.variation_rank)\n" +
				"                              FROM   hz_style_fmt_variations  hsfv2\n" +
				"                              WHERE  hsfv2.style_format_code = hsf.style_format_code)\n" +
				"AND    hsfl.style_format_code = hsfv.style_format_code\n" +
				"AND    hsfl.variation_number = hsfv.variation_number\n" +
				"AND    hsfl.status_flag = 'A'\n" +
				"AND    hsflt.style_fmt_layout_id = hsfl.style_fmt_layout_id\n" +
				"AND    hsflt.language = ?\n" +
				"AND    hsfloc.style_format_code = hsf.style_format_code\n" +
				"AND    hsfloc.status_flag = 'A'\n" +
				"AND    flv.lookup_type(+) = 'HZ_ADDR_INT_COLUMNS'\n" +
				"AND    flv.lookup_code(+) = hsfl.attribute_code\n" +
				"AND    flv.language(+) = ?\n" +
				"AND    ft.territory_code = hsfloc.territory_code\n" +
				"AND    ft.language = ?\n" +
				"AND    ft.territory_short_name =?", pLanguage,pLanguage, pLanguage, pCountry);
		LOG.logFinerExiting(methodName, linkedHashMaps);
		return linkedHashMaps;
	}

	/**
	 * Derives an address line value from the streamlined address field value
	 * @param pAddressLineAttributeName Requested address line attribute name e.g.ADDRESS1,CITY,COUNTY,STATE,POSTAL_CODE,etc.
	 * @return Address line value
	 */
	public String getAddressElement(String pAddressLineAttributeName) throws EnvironmentFetchingException, EnvironmentConnectionException {
		String methodName = "getAddressElement";
		LOG.logFinerEntering(methodName, pAddressLineAttributeName);
		String addressLineValue = "";
		// FIELD holds "Prompt: value" lines, and FIELD2 holds the country short name used as the
		// cache key.
		String addressLines = toString(var("FIELD"));
		if (FlexCommonUtils.isNotEmpty(addressLines)) {
			String country = toString(var("FIELD2"));
			// Check for cached Address Format
			List<LinkedHashMap<String, Object>> addressFormats = mAddressFormatByCountry.get(country);
			if(FlexCommonUtils.isEmpty(addressFormats)){
				String language = toString(var("Language"));
				addressFormats = loadAddressFormatByCountry(country, language);
				mAddressFormatByCountry.put(country, addressFormats);
			}

			// The attribute match is case-insensitive, and the first format row wins. An unknown
			// attribute gives "".
			LinkedHashMap<String, Object> addressFormat = addressFormats.stream()
					.filter(x -> pAddressLineAttributeName.equalsIgnoreCase(String.valueOf(x.get("ATTRIBUTE_CODE"))))
					.findFirst()
					.orElse(null);

			if (FlexCommonUtils.isNotEmpty(addressFormat)) {
				String prompt = String.valueOf(addressFormat.get("PROMPT"));
				// The prompt match is case-insensitive on the trimmed label, and the first
				// matching line wins.
				addressLineValue = Arrays.stream(addressLines.split("\\r?\\n|\\r"))
						.map(line -> line.split(": ", 2))
						.filter(parts -> parts.length == 2 && prompt.equalsIgnoreCase(parts[0].trim()))
						.map(parts -> parts[1].trim())
						.findFirst()
						.orElse("");
			}

		}
		LOG.logFinerExiting(methodName, addressLineValue);
		return addressLineValue;
	}

	/**
	 * Call the DFFValueMapBuilder, which builds up the Map
	 * @param pFlexFieldName - Flex Field Name String, as found in the FND Tables
	 */
	public void buildDFFValueMap(String pFlexFieldName) throws EnvironmentFetchingException, EnvironmentConnectionException {
		String methodName = "buildDFFValueMap";
		LOG.logFinerEntering(methodName, pFlexFieldName);
		String field = toString(var("FIELD"));
		String language = toString(var("Language"));
		String entityName = toString(var("ENTITY_NAME"));
		String entityType = toString(var("ENTITY_TYPE"));

		// Passes this instance so the resolver can run its own lookups through these functions.
		mDescriptiveFlexFieldValueResolver.buildDFFValueMap(pFlexFieldName, field, language, entityName, entityType, this);
		LOG.logFinerExiting(methodName, pFlexFieldName);
	}
}

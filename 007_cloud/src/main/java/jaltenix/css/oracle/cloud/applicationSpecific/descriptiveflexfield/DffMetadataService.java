/*
 * Loads the enabled segments of a descriptive flexfield, with their US prompts, from the
 * environment and folds them into a DffMetadata, keeping the result per flexfield code for the
 * life of the service. The first call for a code runs one query through the environment's
 * fetchDataForSql; later calls for that code return the same object from the cache.
 */
package jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.groovy.functions.SqlPlaceholderReplacer;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the enabled segments of descriptive flexfields from the FND tables of the environment,
 * once per flexfield code.
 */
public class DffMetadataService {

    private static final FlexLogger LOG = FlexLogger.getLogger(DffMetadataService.class.getName());
    private static final String CONTEXT_DATA_ELEMENT = "Context Data Element";

    private final OracleCloudEnvironment mEnvironment;
    /**
     * Keyed by flexfield code; entries are never removed, so changes made in the environment after
     * the first read are not seen by this instance.
     */
    private final Map<String, DffMetadata> mCache = new HashMap<>();

    public DffMetadataService(OracleCloudEnvironment pEnvironment) {
        mEnvironment = pEnvironment;
    }

    /**
     * The context segment gives the context prompt; segments of "Global Data Elements" count as
     * global, all others as context segments.
     */
    public synchronized DffMetadata getDffForFlexField(String pFlexfieldCode) {
        // The method is synchronized, so two threads asking for the same uncached code run the
        // query once and share one DffMetadata.
        String methodName = "getDffForFlexField";
        LOG.logFinerEntering(methodName, pFlexfieldCode);
        DffMetadata metadata = mCache.get(pFlexfieldCode);
        if (metadata == null) {
            // Only enabled segments with US-language prompts are read, ordered by sequence number
            // so the insertion-ordered segment map keeps the display order.
            String sql = new SqlPlaceholderReplacer().replacePlaceholders(
                    "SELECT fds.context_code, fds.segment_code, fds.segment_identifier, fdst.prompt "
                            + "FROM fnd_df_segments_b fds, fnd_df_segments_tl fdst "
                            + "WHERE fds.descriptive_flexfield_code = ? "
                            + "AND fds.enabled_flag = 'Y' "
                            + "AND fdst.application_id = fds.application_id "
                            + "AND fdst.descriptive_flexfield_code = fds.descriptive_flexfield_code "
                            + "AND fdst.context_code = fds.context_code "
                            + "AND fdst.segment_code = fds.segment_code "
                            + "AND fdst.language = 'US' "
                            + "ORDER BY fds.sequence_number", pFlexfieldCode);
            List<Map<String, Object>> segments;
            try {
                // The identity mapper keeps each raw row map; its keys are read below in upper
                // case.
                segments = mEnvironment.fetchDataForSql(sql, row -> row);
            } catch (EnvironmentFetchingException | EnvironmentConnectionException e) {
                // Both fetch failures are wrapped in an unchecked MigrationException naming the
                // flexfield, and nothing is cached, so a later call tries the query again.
                throw new MigrationException("Unable to read the segments of descriptive flexfield " + pFlexfieldCode, e);
            }
            metadata = new DffMetadata();
            for (Map<String, Object> segment : segments) {
                // The casts need the columns to come back as strings; any other type throws
                // ClassCastException.
                String contextCode = (String) segment.get("CONTEXT_CODE");
                // The context data element row only sets the context prompt and is neither added
                // to the map nor counted.
                if (CONTEXT_DATA_ELEMENT.equals(contextCode)) {
                    metadata.setContextPrompt((String) segment.get("PROMPT"));
                } else {
                    // A prompt that repeats replaces the earlier map entry while the count still
                    // grows: "Region" in Global Data Elements and again in one context leaves one
                    // entry but one global and one context count.
                    metadata.addSegment((String) segment.get("PROMPT"), (String) segment.get("SEGMENT_CODE"),
                            (String) segment.get("SEGMENT_IDENTIFIER"), "Global Data Elements".equals(contextCode));
                }
            }
            // A flexfield with no enabled segments is cached too, as empty metadata, and is not
            // queried again.
            mCache.put(pFlexfieldCode, metadata);
        }
        LOG.logFinerExiting(methodName, metadata.getSegmentMap().keySet());
        return metadata;
    }
}

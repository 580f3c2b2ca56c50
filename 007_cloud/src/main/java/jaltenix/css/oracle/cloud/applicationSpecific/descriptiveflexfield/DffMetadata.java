package jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The segments of one descriptive flexfield as the setup screens show them: each segment prompt
 * maps to its segment code and segment identifier, the two names its screen element ids carry.
 */
public class DffMetadata {

    /**
     * Keeps insertion order, which is the query's sequence order. A repeated prompt replaces the
     * earlier pair in place.
     */
    private final Map<String, String[]> mSegmentMap = new LinkedHashMap<>();
    private String mContextPrompt;
    private int mNumGlobalSegments;
    private int mNumContextSegments;

    public Map<String, String[]> getSegmentMap() {
        return mSegmentMap;
    }

    public String getContextPrompt() {
        return mContextPrompt;
    }

    void setContextPrompt(String pContextPrompt) {
        mContextPrompt = pContextPrompt;
    }

    public int getNumGlobalSegments() {
        return mNumGlobalSegments;
    }

    public int getNumContextSegments() {
        return mNumContextSegments;
    }

    void addSegment(String pPrompt, String pSegmentCode, String pSegmentIdentifier, boolean pGlobal) {
        // Index 0 holds the segment code, index 1 the segment identifier.
        mSegmentMap.put(pPrompt, new String[] {pSegmentCode, pSegmentIdentifier});
        // Counted on every call, so the counts can exceed the map size when prompts repeat.
        if (pGlobal) {
            mNumGlobalSegments++;
        } else {
            mNumContextSegments++;
        }
    }
}

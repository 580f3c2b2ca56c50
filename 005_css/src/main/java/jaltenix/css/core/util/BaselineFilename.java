package jaltenix.css.core.util;

import jaltenix.css.core.metadata.pojo.ModuleStep;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Triple;

/**
 * Naming convention of baseline and plan data files:
 * {@code <prefix>[<base module>][<base top level step>][<baseline additional identifier>]}, then an
 * optional {@code _<n>} of a split part and the extension. The bracketed part is the step's
 * sequence key, whatever the prefix and the split part.
 */
public class BaselineFilename {

    private static final String EXTENSION = ".xml";
    /**
     * Bracket segments cannot contain brackets, and the greedy prefix takes all it can, so the
     * last three bracket groups form the key. For example, "GL[GL][ACCT][]_2.xml" gives prefix GL,
     * key (GL, ACCT, "") and name "GL[GL][ACCT][]".
     */
    private static final Pattern NAME_PATTERN =
            Pattern.compile("^(.*)\\[([^\\[\\]]*)\\]\\[([^\\[\\]]*)\\]\\[([^\\[\\]]*)\\](_\\d+)?(\\.[^.]*)?$");

    private final String mName;
    private final Triple<String, String, String> mSequenceKey;

    /**
     * Parses a file name; a name that does not follow the convention has no sequence key.
     */
    public BaselineFilename(String pFileName) {
        Matcher matcher = NAME_PATTERN.matcher(pFileName);
        if (matcher.matches()) {
            mSequenceKey = Triple.of(matcher.group(2), matcher.group(3), matcher.group(4));
            // The name is rebuilt from its parts, so the split part and the extension drop out.
            mName = build(matcher.group(1), mSequenceKey);
        } else {
            mSequenceKey = null;
            // Off convention, only the last extension is cut. A name without a dot, or with its
            // only dot first such as ".xml", stays whole.
            int dot = pFileName.lastIndexOf('.');
            mName = dot > 0 ? pFileName.substring(0, dot) : pFileName;
        }
    }

    /**
     * Builds the name of a step's data file.
     */
    public BaselineFilename(String pPrefix, ModuleStep pModuleStep) {
        String additionalIdentifier = pModuleStep.getBaselineAdditionalIdentifier();
        mSequenceKey = Triple.of(pModuleStep.getBaseModule(), pModuleStep.getBaseTopLevelStep(),
                additionalIdentifier == null ? "" : additionalIdentifier);
        mName = build(pPrefix, mSequenceKey);
    }

    private static String build(String pPrefix, Triple<String, String, String> pKey) {
        // A null prefix writes nothing before the brackets.
        return String.format("%s[%s][%s][%s]", pPrefix == null ? "" : pPrefix, pKey.getLeft(), pKey.getMiddle(), pKey.getRight());
    }

    /**
     * @return base module, base top level step and baseline additional identifier ("" when none), or
     * null when the name does not follow the convention
     */
    public Triple<String, String, String> getSequenceKey() {
        return mSequenceKey;
    }

    /**
     * @return the name without split part and extension
     */
    public String getName() {
        return mName;
    }

    public String getNameWithExt() {
        // The extension is always .xml, whatever extension a parsed name had.
        return mName + EXTENSION;
    }
}

package jaltenix.css.core.common.groovy;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import groovy.lang.GroovyClassLoader;
import groovy.lang.Script;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides optimized access to compiled Groovy scripts via a cache.
 * Scripts are stored in the cache by their actual script source for quick retrieval, so editing
 * the script will cause a cached compiled script to be orphaned.
 *
 */
public class GroovyScriptCache {

    private final static String CLZ_NAM = GroovyScriptCache.class.getName();
    private final static FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Eagerly created singleton; the backing map is concurrent, so getScript may be called from
     * several threads.
     */
    private static final GroovyScriptCache sSingleton = new GroovyScriptCache();

    private final Map<String, Class<?>> mCompiledScriptCache;

    /**
     * Groovy snippet that makes NullObject render as an empty string when converted to a String.
     * It is added to every script: prepended directly, or inserted after the leading package/import lines.
     */
    static final String NULL_OBJECT_BLANK_STRING = "org.codehaus.groovy.runtime.NullObject.metaClass.toString = { return '' }\n";

    /**
     * Initializes the compiled script cache
     */
    private GroovyScriptCache(){
        mCompiledScriptCache = new ConcurrentHashMap<>();
    }

    /**
     * Provides the singleton instance of this class
     * @return singleton class instance
     */
    public static GroovyScriptCache singleton(){
        return sSingleton;
    }

    /**
     * Adds the NullObject toString override to the script. Without package or import statements it is simply prepended,
     * otherwise it is inserted before the first line that is not blank, a comment, an import or a package statement.
     */
    String prepScript(String pScriptCode) {
        // Output lines are rejoined with the platform separator, so the result can differ from the
        // input's line endings.
        String lineSep = System.lineSeparator();
        StringBuilder sb = new StringBuilder();
        String[] lines = pScriptCode.split("\\r?\\n");
        boolean alreadyAddedNullObjectBlankString = false;

        // The prefix checks are loose: a line such as "imported = 1" also counts as an import.
        boolean anyImport = Arrays.stream(lines).anyMatch(line -> line.trim().startsWith("import"));
        boolean anyPackage = Arrays.stream(lines).anyMatch(line -> line.trim().startsWith("package"));
        // Plain scripts keep their text unchanged after the prefix, which makes the cache key
        // deterministic for the same source.
        if(!anyImport && !anyPackage){  // no imports or packages, just prepend and returned finished String
            return NULL_OBJECT_BLANK_STRING + pScriptCode;
        }

        // by this point, one or more of the lines starts with an import or package statement. insert workaround right before first non-blank, non-comment, non-package, non-import line
        boolean importsDone = Arrays.stream(lines).noneMatch(line -> line.trim().startsWith("import")) && Arrays.stream(lines).noneMatch(line -> line.trim().startsWith("package"));
        boolean inBlockComment = false;
        for(String line : lines) {
            String trimmedLine = line.trim();
            boolean blockCommentLine = inBlockComment || trimmedLine.startsWith("/*");
            if(blockCommentLine){
                inBlockComment = trimmedLine.indexOf("*/", inBlockComment ? 0 : 2) < 0;
            }
            // when importsDone changes value from false to true. it should stay true from then on out. first pre-existing statement triggers switching importsDone
            if(!blockCommentLine && !line.trim().isEmpty() && !line.trim().startsWith("//") && !line.trim().startsWith("import") && !line.trim().startsWith("package")){
                // Once set true, this flag is never reset, so the snippet goes in exactly once,
                // before the first real statement.
                importsDone = true;
            }

            if(!alreadyAddedNullObjectBlankString && importsDone){
                // The leading newline keeps the snippet off the end of the preceding line.
                sb.append("\n");
                sb.append(NULL_OBJECT_BLANK_STRING);
                alreadyAddedNullObjectBlankString = true;
            }

            sb.append(line);
            sb.append(lineSep);
        }

        // If the script holds only package, import, comment or blank lines, the snippet is never
        // added.
        return sb.toString();
    }

    /**
     * Returns a new Groovy Script instance for a script code String, compiling the script class only when not yet cached.
     *
     * @param pScriptCode Raw script code
     * @return Parsed script code
     */
    public Script getScript(String pScriptCode){
        final String methodName = "getScript";
        LOG.logFinestEntering(methodName, pScriptCode);

        Script script = null;
        if(FlexCommonUtils.isNotEmpty(pScriptCode)) {
            pScriptCode = prepScript(pScriptCode);
            // The key is the prepped source, so any textual change, whitespace included, compiles
            // and caches a new class, and old entries are never evicted.
            Class<?> scriptClass = mCompiledScriptCache.computeIfAbsent(pScriptCode, k -> {
                LOG.logFinest(methodName, "Script {0} was not found in cache. Compiling script and putting it in cache.", k);

                try (GroovyClassLoader loader = new GroovyClassLoader()) {
                    // The compiled class stays usable after the loader is closed by
                    // try-with-resources.
                    return loader.parseClass(k);
                } catch (Exception e) {
                    // A compile failure is thrown out of computeIfAbsent, so nothing is cached and
                    // the next call tries again.
                    throw new FlexRuntimeException(String.format("Error while trying to compile script %s", k), e);
                }
            });
            try {
                script = (Script) scriptClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new FlexRuntimeException(String.format("Error while trying to create a new Script instance from script %s", pScriptCode), e);
            }
        }
        LOG.logFinestExiting(methodName, script);
        return script;
    }
}

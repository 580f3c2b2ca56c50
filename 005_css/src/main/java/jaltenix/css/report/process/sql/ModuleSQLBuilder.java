/*
 * Base for builders that turn metadata into SQL text. A subclass fills mSQLBuilder in parse, may
 * close a block with startUnion to begin the next, and registers tokens; getSQLString parses once,
 * appends the current block, joins all blocks with UNION and substitutes tokens.
 * evaluateCheckExistCondition lets subclasses pick the metadata variant that applies to the
 * environment.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.CheckExistsCondition;
import jaltenix.css.report.process.datafetching.checkexists.CheckExistsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public abstract class ModuleSQLBuilder {
    protected SQLBuilder mSQLBuilder = new SQLBuilder();

    /**
     * Finished blocks in order; startUnion and getSQLString append to it.
     */
    protected final List<String> mSQLBlocks = new ArrayList<>();

    protected Map<String, String> mReplacementTokens = new HashMap<>();
    private final CSSEnvironment mEnvironment;
    private boolean isParsed = false;

    public ModuleSQLBuilder(final CSSEnvironment pEnvironment) {
        mEnvironment = pEnvironment;
    }

    public <T extends ModuleSQLBuilder> T withReplacementTokens(Map<String, String> pTokens) {
        mReplacementTokens.putAll(pTokens);
        // The unchecked cast lets chained calls keep the subclass type chosen by the caller.
        return (T) this;
    }

    public String getSQLString() {
        // parse runs only on the first call; later calls reuse what it built.
        if (!isParsed) {
            parse();
            isParsed = true;
        }
        String sqlString = mSQLBuilder.toSQLString();
        mSQLBlocks.add(sqlString);
        sqlString = String.join(" UNION ", mSQLBlocks);
        sqlString = replaceTokens(sqlString);
        return sqlString;
    }

    protected abstract void parse();

    protected CSSEnvironment getEnvironment() {
        return mEnvironment;
    }

    protected SQLBuilder getSQLBuilder() {
        return mSQLBuilder;
    }

    protected void startUnion() {
        mSQLBlocks.add(mSQLBuilder.toSQLString());
        mSQLBuilder = new SQLBuilder();
    }

    protected boolean evaluateCheckExistCondition(final @Nullable CheckExistsCondition<?> pCondition) {
        if (pCondition == null) {
            // No condition means the variant always applies.
            return true;
        }
        boolean result = CheckExistsFactory
                .get(pCondition, mEnvironment)
                .exists(mEnvironment);
        return result;
    }

    protected String replaceTokens(String pSQLString) {
        for (Map.Entry<String, String> replacement : mReplacementTokens.entrySet()) {
            // Keys may come with or without the colon, so P and :P both replace :P.
            String replacementKey = replacement.getKey().startsWith(":")
                    ? replacement.getKey() :
                    ":" + replacement.getKey();
            // replaceAll reads the key as a regular expression and the value as a replacement
            // pattern, where $ and backslash are special.
            pSQLString = pSQLString.replaceAll(replacementKey, replacement.getValue());
        }
        return pSQLString;
    }
}

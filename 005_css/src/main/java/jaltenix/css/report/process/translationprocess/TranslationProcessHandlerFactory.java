/*
 * Maps a translation script type to a handler: SQL yields a TranslationProcessSqlHandler, GROOVY
 * yields a TranslationProcessGroovyHandler, and any other type throws
 * IncompatibleClassChangeError.
 */
package jaltenix.css.report.process.translationprocess;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessScriptType;

public class TranslationProcessHandlerFactory {

    private static final TranslationProcessHandlerFactory sSingleton = new TranslationProcessHandlerFactory();

    private TranslationProcessHandlerFactory() {}

    public static TranslationProcessHandlerFactory singleton(){
        return sSingleton;
    }

    /**
     * Builds a new handler bound to pEnvironment on every call, since the singleton holds no state
     * and caches nothing. A null pScriptType fails in the switch with a NullPointerException.
     */
    public TranslationProcessHandler getHandler(final TranslationProcessScriptType pScriptType, final CSSEnvironment pEnvironment) {

        final TranslationProcessHandler handler;

        switch (pScriptType) {
            case SQL:
                handler = new TranslationProcessSqlHandler(pEnvironment);
                break;
            case GROOVY:
                handler = new TranslationProcessGroovyHandler(pEnvironment);
                break;
            default: throw new IncompatibleClassChangeError();
        }

        return handler;
    }
}

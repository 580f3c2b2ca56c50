/*
 * Compiles and runs a Groovy script against a variable binding owned by each instance. Text given
 * to the constructor is compiled lazily on the first eval by parseScript, which runs it through
 * sanitizeGroovyScript and compiles it with a shared configuration whose script base class is
 * CSSGroovyScript. An already compiled script can be passed in instead. Callers set variables with
 * setInput before eval and read them with getOutput afterwards, because the script reads and
 * writes that same binding; validate only compiles.
 */
package jaltenix.css.model.script;

import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import org.codehaus.groovy.control.CompilerConfiguration;

public class CSSExecuteScript
{
    private static final String    CLZ_NAM                                = CSSExecuteScript.class.getName();
    private static final FlexLogger LOG                                   = FlexLogger.getLogger(CLZ_NAM);

    public static final String     DEFAULT_VALIDATION_SCRIPT_FAILURE_MESSAGE = "Validation Groovy Script Failure";
    public static final String     VALIDATION_ERROR_MESSAGE_VAR              = "ValidationMessage";

    /**
     * Every compile uses this configuration, and class initialization runs the static block below
     * before parseScript can use it.
     */
    private static final CompilerConfiguration CONFIG                        = new CompilerConfiguration();
    static
    {
        CONFIG.setScriptBaseClass(CSSGroovyScript.class.getCanonicalName());
    }

    private String mScript = null;
    private final CSSGroovyBinding mBinding;
    private Script                 mParsedGroovyScript;
    private String                 mScriptValidationErrorMessage;

    /**
     * A null script is stored as the text "null", which compiles to a script returning null, so
     * parseScript always gets text from this path.
     */
    public CSSExecuteScript(String pScript)
    {
        if (pScript == null)
        {
            mScript = "null";
        }
        else
        {
            mScript = pScript;
        }
        mBinding = new CSSGroovyBinding();
    }

    /**
     * Lets one compiled script be reused. mScript stays null here, so getScriptCode returns null
     * and validate returns true without compiling anything.
     */
    public CSSExecuteScript(Script pParsedScript)
    {
        mParsedGroovyScript = pParsedScript;
        mBinding = new CSSGroovyBinding();
    }

    //@formatter:off
    public static Script parseScript(String pScriptCode)
    {
        Script script = null;
        if (pScriptCode != null)
        {
            // Sanitizing comes before compilation, so a rejected script throws
            // FlexRuntimeException here and never reaches the shell.
            pScriptCode = sanitizeGroovyScript(pScriptCode);
            ClassLoader cl = CSSExecuteScript.class.getClassLoader();
            // Each call compiles into a new class loader built over this class's loader, so the
            // script can resolve the application's classes.
            GroovyClassLoader loader = new GroovyClassLoader(cl);
            GroovyShell shell = new GroovyShell(loader, new CSSGroovyBinding(), CONFIG);
            script = shell.parse(pScriptCode);
        }
        return script;
    }

    public Object eval()
    {
        Object result = null;
        if (mParsedGroovyScript == null)
        {
            mParsedGroovyScript = parseScript(mScript);
        }

        if (mParsedGroovyScript != null)
        {
            // Several instances may share one Script through the second constructor. Locking it
            // keeps one instance's binding in place until its run finishes.
            synchronized (mParsedGroovyScript)
            {
                mParsedGroovyScript.setBinding(mBinding);
                result = mParsedGroovyScript.run();
            }
        }
        return result;
    }

    public String getScriptCode()
    {
        return mScript;
    }

    public void setInput(String pKey, Object pValue)
    {
        mBinding.setVariable(pKey, pValue);
    }

    public boolean validate()
    {
        return validate(false);
    }

    public boolean validate(boolean pDoNotPrintException)
    {
        String methodName = "validate";
        try
        {
            // The compiled result is thrown away, so a later eval compiles the text again.
            parseScript(mScript);
            return true;
        }
        catch (Exception e)
        {
            // In quiet mode the message is not recorded, so getScriptValidationErrorMessage keeps
            // its earlier value.
            if (pDoNotPrintException)
            {
                LOG.logInfo(methodName, "Groovy script failed compilation.");
            }
            else
            {
                mScriptValidationErrorMessage = e.getMessage();
                LOG.logInfo(methodName, "Groovy script failed compilation.", e);
            }
        }
        return false;
    }

    public String getScriptValidationErrorMessage()
    {
        return mScriptValidationErrorMessage;
    }

    public CSSGroovyBinding getBinding()
    {
        return mBinding;
    }

    public static String sanitizeGroovyScript(String pScriptCode)
    {
        if (pScriptCode != null)
        {
            if ((pScriptCode.contains("System.exit(")) || (pScriptCode.contains("System::exit")))
            {
                throw new FlexRuntimeException("System.exit() is not allowed in groovy script code.");
            }

            //We want to redirect system print statements to log
            if (pScriptCode.contains("System.out.print"))
            {
                // Rewrites calls to the script's own print methods; for example,
                // System.out.println(x) becomes println(x), and System.err.printf becomes printf.
                pScriptCode = pScriptCode.replace("System.out.print", "print");
            }

            if (pScriptCode.contains("System.out::print"))
            {
                pScriptCode = pScriptCode.replace("System.out::print", "this::print");
            }

            if (pScriptCode.contains("System.err.print"))
            {
                pScriptCode = pScriptCode.replace("System.err.print", "print");
            }

            if (pScriptCode.contains("System.err::print"))
            {
                pScriptCode = pScriptCode.replace("System.err::print", "this::print");
            }
        }
        return pScriptCode;
    }

    public Object convertValue(DataTypeEnum pDataType, String pValue)
    {
        return pDataType.fromString(pValue);
    }

    /**
     * Returns null both when the key is absent and when the script stored null under it.
     */
    public Object getOutput(String pKey)
    {
        if (mBinding.hasVariable(pKey))
        {
            String methodName = "getOutput";
            Object value = mBinding.getVariable(pKey);
            LOG.logFine(methodName, "returning {0} for {1}", new Object[] { value, pKey });
            return value;
        }
        return null;
    }
}

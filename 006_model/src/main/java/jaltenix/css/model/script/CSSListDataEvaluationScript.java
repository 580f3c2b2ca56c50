/*
 * Turns list-data definitions into lists of ListValueDataObject. A definition is either a Groovy
 * expression, run through the inherited evaluation, or literal list text; the constructor strips
 * outer brackets first. eval picks between the two forms from a flag the caller supplies, or,
 * without one, by whether the text compiles. Whatever comes out (a script result, an error message
 * or the raw text) then goes through parseScriptResponse, which splits String entries on "##" and
 * keeps ListValueDataObject entries as they are.
 */
package jaltenix.css.model.script;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.pojo.common.ListValueDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CSSListDataEvaluationScript extends CSSExecuteScript
{
    private static final String     CLZ_NAM      = CSSListDataEvaluationScript.class.getName();
    private static final FlexLogger LOG          = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Null means unknown, and eval then guesses by compiling; true or false is taken as given.
     */
    private Boolean mListDataExpression;

    public CSSListDataEvaluationScript(String pScript)
    {
        super(cleanScriptParam(pScript));
    }

    public CSSListDataEvaluationScript(String pScript, Boolean pListDataExpression)
    {
        super(cleanScriptParam(pScript));
        mListDataExpression = pListDataExpression;
    }
    
    /**
     * This is static because it runs inside the super call. It strips one matched outer pair per
     * pass, so "[[a,b]]" becomes "[a,b]" and then "a,b"; null or empty text comes back unchanged.
     */
    private static String cleanScriptParam(String pScript) {
        if (FlexCommonUtils.isNotEmpty(pScript))
        {
            while (pScript.startsWith("[") && pScript.endsWith("]"))
            {
                pScript = pScript.substring(1, pScript.length() - 1);
            }
        }
        return pScript;
    }

    @Override
    public Object eval()
    {
        String methodName = "eval";
        LOG.logFinestEntering(methodName);

        List<ListValueDataObject> returnValue = new ArrayList<>();
        Object scriptResult           = null;

        // "null" is what the parent stores for a null script, so both cases return an empty
        // immutable list without compiling.
        if (FlexCommonUtils.isEmpty(getScriptCode()) || "null".equals(getScriptCode()))
        {
            List<ListValueDataObject> empty = Collections.emptyList();
            LOG.logFinestExiting(methodName, empty);
            return empty;
        }

        boolean isGroovyScript = false;
        if (mListDataExpression != null)
        {
            // boolean was already supplied, do not attempt to guess.
            isGroovyScript = mListDataExpression.booleanValue();
        }
        else
        {
            // This validation is quiet: text that fails to compile is taken as literal list text,
            // not as an error.
            isGroovyScript = validate(true);
        }

        if (isGroovyScript)
        {
            try
            {
                scriptResult = super.eval();
            }
            catch (Exception e)
            {
                // report the error only when the script is known to be a list data expression
                if (mListDataExpression != null && mListDataExpression.booleanValue())
                {
                    String errorMessage = e.getMessage();
                    if (e instanceof FlexAPIException)
                    {
                        // use the plain message instead of the full formatted one
                        errorMessage = ((FlexAPIException) e).getPlainMessage();
                    }
                    scriptResult = "Please check List Data script - " + errorMessage;
                }
                else
                {
                    // Unless the flag confirms an expression, a runtime failure falls back to
                    // treating the text as a literal list.
                    scriptResult = getScriptCode();
                }
            }

        }
        else
        {
            scriptResult = getScriptCode();
        }

        returnValue = parseScriptResponse(scriptResult);

        LOG.logFinestExiting(methodName, returnValue);
        return returnValue;
    }
    
    /**
     * A result that is neither a String nor a List, or that is an empty list, gives an empty list.
     */
    public static List<ListValueDataObject> parseScriptResponse(Object pResponse)
    {
        Object scriptResult = pResponse;
        List<ListValueDataObject> returnItems = new ArrayList<>();

        if (scriptResult instanceof String)
        {
            scriptResult = FlexCommonUtils.toList((String) scriptResult);
        }

        if (scriptResult instanceof List<?> && FlexCommonUtils.isNotEmpty((List<?>) scriptResult))
        {
            for (Object object : (List<?>) scriptResult)
            {
                if (object instanceof String str)
                {
                    if (FlexCommonUtils.isNotEmpty(str) && str.contains("##"))
                    {
                        // The limit of 3 keeps any further "##" inside the third part: " a
                        // ##b##c##d" gives "a", "b" and "c##d", and only the first part is
                        // trimmed. "x##" still gives two parts, the second empty, because a
                        // positive limit keeps trailing empty strings.
                        String[] parts = str.split("##", 3);
                        returnItems.add(new ListValueDataObject(parts[0].trim(), parts[1], parts.length > 2 ? parts[2] : null));
                    }
                    else
                    {
                        returnItems.add(new ListValueDataObject(str));
                    }
                }
                else if (object instanceof ListValueDataObject)
                {
                    returnItems.add((ListValueDataObject) object);
                }
                else
                {
                    // Other element types are logged and skipped rather than failing the whole
                    // list.
                    LOG.logWarning("parseScriptResponse", "Ignoring object {0} of type {1} in list data script result since it is not a String or ListValueDataObject.", new Object[] { object.toString(), object.getClass().getName() });
                }
            }
        }
        return returnItems;
    }
}

/*
 * Lists messages of type ERROR as summary rows with an identifier, error number, description,
 * procedure and additional details, relying on MessageSummary to collect the messages and record
 * the document each step was written to.
 */
package jaltenix.css.report.output.summary.message;

import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.process.datafetching.message.ModuleStepError;
import jaltenix.css.report.process.datafetching.message.ModuleStepMessageType;

import java.util.LinkedHashMap;

public class ErrorSummary extends MessageSummary<ModuleStepError> {

    private static final long serialVersionUID = 9003824084230760193L;

    /**
     * Running counter for the Error Identifier column; it is only ever incremented and never
     * reset.
     */
    private int mMessageCount = 0;

    @Override
    protected LinkedHashMap<TextValue, TextValue> mapMessage(ModuleStepError pMessage) {
        LinkedHashMap<TextValue, TextValue> message = new LinkedHashMap<>();
        // Each call takes the current counter value and then increments it, so the first row
        // mapped shows 0 and the next shows 1; the identifier links to the message's step or
        // process group.
        message.put(getHeadingTextValue("Error Identifier"), new TextValue(mMessageCount++, getLinkToMessageStep(pMessage)));
        message.put(getHeadingTextValue("Error Number"), new TextValue(pMessage.getErrorCode()));
        message.put(getHeadingTextValue("Description"), new TextValue(pMessage.getDescription()));
        message.put(getHeadingTextValue("Procedure"), new TextValue(pMessage.getProcedure()));
        message.put(getHeadingTextValue("Additional Details"), new TextValue(pMessage.getAdditionalDetails()));

        return message;
    }

    @Override
    protected String getTitle() {
        return "Error Summary";
    }

    @Override
    protected String getSummaryId() {
        return "Error-Summary";
    }

    @Override
    public int getSortNumber() {
        return 60;
    }

    @Override
    protected String getNoDataMessage() {
        return "No Errors Encountered";
    }

    @Override
    public ModuleStepMessageType getMessageType() {
        return ModuleStepMessageType.ERROR;
    }

    @Override
    protected String getMessageLinkMarkerText() {
        return "REPLACE_ERROR_SUMMARY_LINK";
    }
}

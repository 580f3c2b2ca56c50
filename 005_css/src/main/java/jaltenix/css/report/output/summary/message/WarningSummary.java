/*
 * Lists messages of type WARNING as summary rows with a number, description, procedure and
 * additional details, while MessageSummary handles collection and links.
 */
package jaltenix.css.report.output.summary.message;

import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.process.datafetching.message.ModuleStepMessageType;
import jaltenix.css.report.process.datafetching.message.ModuleStepWarning;

import java.util.LinkedHashMap;

public class WarningSummary extends MessageSummary<ModuleStepWarning> {

    private static final long serialVersionUID = -6103142700510715289L;

    @Override
    protected LinkedHashMap<TextValue, TextValue> mapMessage(ModuleStepWarning pMessage) {
        LinkedHashMap<TextValue, TextValue> message = new LinkedHashMap<>();
        // The number is the message's position in the collected list plus one, so the first
        // warning shows 1 and the third shows 3; it stays the same however often the rows are
        // built.
        message.put(getHeadingTextValue("Warning Number"), new TextValue(getMessageIndex(pMessage) + 1, getLinkToMessageStep(pMessage)));
        message.put(getHeadingTextValue("Description"), new TextValue(pMessage.getDescription()));
        message.put(getHeadingTextValue("Procedure"), new TextValue(pMessage.getProcedure()));
        message.put(getHeadingTextValue("Additional Details"), new TextValue(pMessage.getAdditionalDetails()));

        return message;
    }

    @Override
    protected String getTitle() {
        return "Warning Summary";
    }

    @Override
    protected String getSummaryId() {
        return "Warning-Summary";
    }

    @Override
    public int getSortNumber() {
        // Sort number 50, between FilterSummary's 40 and ErrorSummary's 60.
        return 50;
    }

    @Override
    protected String getNoDataMessage() {
        return "No Warnings Encountered";
    }

    @Override
    public ModuleStepMessageType getMessageType() {
        return ModuleStepMessageType.WARNING;
    }

    @Override
    protected String getMessageLinkMarkerText() {
        // Marker placed on inline critical-warning links for documents that defer their summary
        // links.
        return "REPLACE_WARNING_SUMMARY_LINK";
    }
}

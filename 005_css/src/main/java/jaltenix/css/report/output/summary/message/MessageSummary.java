/*
 * Collects step messages of one type, chosen by the subclass through getMessageType, and lists
 * them in a summary. onDocStepEnvironmentEnd appends the matching messages of each step data node
 * to mMessages. afterDocWriteProcessGroupStepTitle writes each critical message beneath the step
 * title with a link to the summary, and records which output document the step's messages went
 * into. getData maps every collected message to a row through the subclass's mapMessage, and
 * getLinkToMessageStep uses the recorded document as the link's external reference.
 */
package jaltenix.css.report.output.summary.message;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.interfaces.IDocDeferredSummaryLink;
import jaltenix.css.report.output.document.interfaces.IDocSectioned;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.document.link.DocumentLink;
import jaltenix.css.report.output.document.link.ProcessGroupLink;
import jaltenix.css.report.output.document.link.ProcessGroupStepLink;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.summary.OutputSummary;
import jaltenix.css.report.output.summary.SummaryRow;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.datafetching.message.ModuleStepMessage;
import jaltenix.css.report.process.datafetching.message.ModuleStepMessageType;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class MessageSummary<T extends ModuleStepMessage> extends OutputSummary {

    private static final long serialVersionUID = 1482852245170413170L;

    /**
     * Messages in the order they were collected; their positions are what getMessageIndex returns.
     */
    private final List<T> mMessages = new ArrayList<>();
    /**
     * Maps each message to the document that was current when its step title was written; a
     * message never recorded here yields a null external reference.
     */
    private final Map<T, IOutputDocument> mMessageDocuments = new HashMap<>();

    @Override
    protected List<SummaryRow> getData(ModuleStepProcessorInput pInput) {
        // Unlike FilterSummary, each row also carries the message's data source.
        return mMessages.stream().map(message -> new SummaryRow(mapMessage(message), message.getStep(), message.getDataSource(), null)).toList();
    }

    protected int getMessageIndex(T pMessage) {
        // Uses indexOf, so the result is the position of the first equal element, or -1 when the
        // message is absent.
        return mMessages.indexOf(pMessage);
    }

    @Override
    public void onDocStepEnvironmentEnd(ProcessGroupStep pProcessGroupStep,
                                        CSSDataSource pDataSource,
                                        List<ModuleStepData> pStepData) {
        mMessages.addAll(pStepData
                                 .stream()
                                 .flatMap(step -> getStepMessages(step).stream())
                                 .toList());
    }

    /**
     * The cast to T is unchecked and relies on messages of getMessageType's type being instances
     * of T.
     */
    private List<T> getStepMessages(ModuleStepData pStepNode) {
        return new ArrayList<>(pStepNode.getMessages()
                                        .stream()
                                        .filter(message -> message.getMessageType() == getMessageType())
                                        .map(message -> (T) message)
                                        .toList());
    }

    @Override
    public void afterDocWriteProcessGroupStepTitle(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pEnvData) {
        super.afterDocWriteProcessGroupStepTitle(pProcessGroupStep, pEnvData);
        final List<ModuleStepMessage> messages = pEnvData.stream()
                                                         .flatMap(n -> n.getMessages().stream())
                                                         .filter(message -> message.getMessageType() == getMessageType())
                                                         .toList();

        // Only critical messages get an inline line, prefixed with the message type and followed
        // by the description.
        messages.stream()
                .filter(ModuleStepMessage::isCritical)
                .forEach(m -> {
                    DocumentLink link = getCriticalModuleStepMessageLink();
                    getOutputDocument().writeText(new TextValue(String.format("%s: %s", m.getMessageType(), m.getDescription()), link));
                });

        // All matching messages, critical or not, are mapped to the current document so that later
        // summary links can point into it.
        messages.forEach(message -> mMessageDocuments.put((T) message, getOutputDocument()));
    }

    protected DocumentLink getLinkToMessageStep(T pMessage) {
        // Sectioned documents get a link to the step's process group; other documents link to the
        // step itself.
        final boolean isSectionedDoc = getOutputDocument() instanceof IDocSectioned;
        return isSectionedDoc ? new ProcessGroupLink(pMessage.getStep().getProcessGroup()).withExternalReference(mMessageDocuments.get(pMessage)) :
                new ProcessGroupStepLink(pMessage.getStep()).withExternalReference(mMessageDocuments.get(pMessage));
    }

    private DocumentLink getCriticalModuleStepMessageLink() {
        DocumentLink link = null;
        // Documents implementing IDocDeferredSummaryLink get a link with no target that carries
        // the subclass's marker text; other documents link directly to this summary's id.
        if (getOutputDocument() instanceof IDocDeferredSummaryLink) {
            link = new DocumentLink(null, null).withMarkerText(getMessageLinkMarkerText());
        } else {
            link = new DocumentLink(getSummaryId());
        }

        return link;
    }

    protected abstract LinkedHashMap<TextValue, TextValue> mapMessage(T pMessage);

    protected abstract ModuleStepMessageType getMessageType();

    protected abstract String getMessageLinkMarkerText();
}

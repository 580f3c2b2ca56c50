package jaltenix.css.report.output.index;

import jaltenix.css.report.instrumentation.InstrumentationHandler;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.document.link.ProcessGroupLink;
import jaltenix.css.report.output.document.link.ProcessGroupStepLink;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Index writer, responsible for writing and tracking state for index entries for a report document
 * <p>
 * Documents with a deferred index collect their process groups/steps through the {@link
 * #addProcessGroup(IDocIndex, ProcessGroup)} and {@link #addStep(IDocIndex, ProcessGroupStep)} methods, which are then
 * rolled up by process group into the index written on {@link #onFinalized(IDocIndex)}.  Documents with an eager index
 * get the whole index built from the processor input when the index section is written.
 * </p>
 */
public class IndexWriter
{
    private static final FlexLogger LOG = FlexLogger.getLogger(IndexWriter.class.getName());
    private final InstrumentationHandler<IOutputInstrumentation> mInstrumentationHandler;
    /**
     * Built once by getIndexInput and then reused; stays null until the first eager write or
     * deferred finalize.
     */
    private List<IndexEntry> mIndexEntries;
    /**
     * A LinkedHashMap, so process groups appear in the index in the order they were first added or
     * first seen through a step.
     */
    private final Map<ProcessGroup, List<Pair<IDocDeferredIndex, ProcessGroupStep>>> mDeferredIndexItems = new LinkedHashMap<>();
    /**
     * Records group name and step name pairs already indexed, so a later deferred entry for the
     * same pair is titled as a continuation.
     */
    private final HashSet<Pair<String, String>> mSeenSteps = new HashSet<>();
    /**
     * Maps each process group to the deferred document it was last added for; a later
     * addProcessGroup call for the same group replaces the earlier document.
     */
    private final Map<ProcessGroup, IDocDeferredIndex> mProcessGroupLookup = new HashMap<>();

    /**
     * Creates an IndexWriter.
     */
    public IndexWriter(InstrumentationHandler<IOutputInstrumentation> pHandler)
    {
        mInstrumentationHandler = pHandler;
    }

    /**
     * Adds the index to the pDocument, but only if it is configured to occur at the start of the document.
     * <p>
     * For deferred indexes only a marker is written here; the entries added via {@link #addProcessGroup(IDocIndex,
     * ProcessGroup)} or {@link #addStep(IDocIndex, ProcessGroupStep)} are written when the document is finalized.
     * </p>
     *
     * @param pDocument Document whose index we are trying to modify
     * @param pInput    Report run output that is used to write out the index
     *
     * @see #addProcessGroup(IDocIndex, ProcessGroup)
     * @see #addStep(IDocIndex, ProcessGroupStep)
     */
    public void onIndexStart(IDocIndex pDocument, ModuleStepProcessorInput pInput)
    {
        if (pDocument.getIndexPosition() == IDocIndex.IndexPosition.START) {
            writeIndexSection(pDocument, pInput);
        }
    }

    /**
     * Adds the index to the pDocument, but only if it is configured to occur at the end of the document.
     * <p>
     * For deferred indexes only a marker is written here; the entries added via {@link #addProcessGroup(IDocIndex,
     * ProcessGroup)} or {@link #addStep(IDocIndex, ProcessGroupStep)} are written when the document is finalized.
     * </p>
     *
     * @param pDocument Document to add the index to
     * @param pInput    Report run output that is used to write out the index
     *
     * @see #addProcessGroup(IDocIndex, ProcessGroup)
     * @see #addStep(IDocIndex, ProcessGroupStep)
     */
    public void onIndexEnd(IDocIndex pDocument, ModuleStepProcessorInput pInput)
    {
        if (pDocument.getIndexPosition() == IDocIndex.IndexPosition.END) {
            writeIndexSection(pDocument, pInput);
        }
    }

    /**
     * Writes the collected index entries to the document, if it uses a deferred index.
     */
    public void onFinalized(IDocIndex pDocument)
    {
        if (pDocument instanceof IDocDeferredIndex deferredIndex) {
            // Uses the cached entries if any were built earlier, so finalizing after an eager
            // write returns the eager list, not the deferred one.
            deferredIndex.writeIndex(getIndexInput(this::toDeferredIndexInput));
        }
    }

    /**
     * Adds the process group to the index, and sets it up to write
     * <p>
     * Index supports process groups, or module steps.  If you are addressing an entire process group, then you will
     * typically call this method to ensure all the steps are written out.
     * </p>
     * <p>
     * Only documents with a deferred index are tracked.
     * </p>
     * <p>
     * Note that this does not actually write the process group to the document, it just tee's things up to be written
     * later.
     * </p>
     * <p>
     * Use {@link #onFinalized(IDocIndex)} to trigger writing out the index.
     * </p>
     *
     * @param pDocument     Document to add the index to
     * @param pProcessGroup Process group to add to the index
     *
     * @see #onFinalized(IDocIndex)
     */
    public void addProcessGroup(IDocIndex pDocument, ProcessGroup pProcessGroup)
    {
        if (pDocument instanceof IDocDeferredIndex deferredIndex) {
            // putIfAbsent keeps steps already collected for this group; a group added with no
            // steps still gets an index entry, just with no children.
            mDeferredIndexItems.putIfAbsent(pProcessGroup, new ArrayList<>());
            // Without this lookup the group link has no external reference document when the index
            // is written.
            mProcessGroupLookup.put(pProcessGroup, deferredIndex);
        }
    }

    /**
     * Adds the process group step to the index, and sets it up to write.
     * <p>
     * Index supports process groups, or module steps.  If you are addressing an individual module step entry, then you
     * will call this to write out individual steps entries.
     * </p>
     * <p>
     * Only documents with a deferred index are tracked.
     * </p>
     * <p>
     * Note that this does not actually write the step to the document, it just tee's things up to be written later.
     * </p>
     * <p>
     * Use {@link #onFinalized(IDocIndex)} to trigger writing out the index.
     * </p>
     *
     * @param pDocument Document to add the index to
     * @param pStep     Process group step to add to the index
     *
     * @see #onFinalized(IDocIndex)
     */
    public void addStep(IDocIndex pDocument, ProcessGroupStep pStep)
    {
        if (pDocument instanceof IDocDeferredIndex deferredIndex) {
            // A step whose group was never passed to addProcessGroup still creates the group
            // entry, but that group has no document in the lookup.
            mDeferredIndexItems.computeIfAbsent(pStep.getProcessGroup(), k -> new ArrayList<>()).add(Pair.of(deferredIndex, pStep));
        }
    }

    /**
     * Writes out the index to the document current position (eg. if you are 5 pages into the doc, it starts writing the
     * Table of Contents there and pushing everything down a few pages)
     *
     * @param pDocument Document to write the index to
     * @param pInput    Processor input
     */
    private void writeIndexSection(IDocIndex pDocument, ModuleStepProcessorInput pInput)
    {
        // The "Contents" heading is written for any presentational document, before either the
        // marker or the entries.
        if (pDocument instanceof IPresentationalDoc outputDoc) {
            outputDoc.writeText(new TextValue("Contents",
                                              TextStyle.builder()
                                                       .withBold(true)
                                                       .withFontSize(TextStyle.TextFontSize.XL)
                                                       .build()));
        }

        if (pDocument instanceof IDocDeferredIndex deferredIndex) {
            deferredIndex.writeIndexMarker();
        }
        else if (pDocument instanceof IDocEagerIndex eagerIndex) {
            // The supplier runs only on the first call, so input passed on later calls is ignored
            // once the entries are cached.
            eagerIndex.writeIndex(getIndexInput(() -> toEagerIndexInput(pInput)));
        }
    }

    /**
     * Gets all the index entries, and caches them, using the provided map method provided to populate the entries.
     *
     * @param pInput Lambda representing the input that will be fed to the document, either {@link
     *               #toDeferredIndexInput} or {@link #toEagerIndexInput(ModuleStepProcessorInput)}.
     *
     * @return Index entries
     */
    private List<IndexEntry> getIndexInput(Supplier<List<IndexEntry>> pInput)
    {
        // Listeners are notified only once, when the list is first built, and may add, remove or
        // reorder entries in the mutable copy.
        if (mIndexEntries == null) {
            // Copied into an ArrayList because toList results are unmodifiable and listeners need
            // to change the list.
            var entries = new ArrayList<>(pInput.get());
            mInstrumentationHandler.notify((inst) -> inst.modifyDocIndex(entries));
            mIndexEntries = entries;
        }
        return mIndexEntries;
    }

    /**
     * Creates a list of index entries, at a process group level, each of which can be expanded to contain their
     * individual steps.
     * <p>
     * This is an eager evaluation index.  Every index entry is calculated immediately, and populated.
     * </p>
     *
     * @param pInput Report run output that is used to write out the index
     *
     * @return Index entries, one entry per process group, with one child entry per process group step
     */
    private List<IndexEntry> toEagerIndexInput(ModuleStepProcessorInput pInput)
    {
        String methodName = "toEagerIndexInput";
        LOG.logFinestEntering(methodName, pInput);
        var entries = new ArrayList<>(pInput.getProcessGroups().stream()
                                            .map((processGroup) -> {
                                                IndexEntry entry = new IndexEntry(new TextValue(processGroup.getName(),
                                                                                                TextStyle.builder().withBold(true).build(),
                                                                                                new ProcessGroupLink(processGroup)));
                                                // Passing null as the document means eager steps
                                                // never get the continued suffix, though they are
                                                // still recorded in mSeenSteps.
                                                processGroup.getProcessGroupSteps().forEach((step) -> entry.addChildEntry(toIndexEntry(step, null)));
                                                return entry;
                                            })
                                            .toList());
        LOG.logFinestExiting(methodName, entries);
        return entries;
    }

    /**
     * Maps {@link #mDeferredIndexItems} to a list of index entries, rolling them up by process group.
     * <p>
     * This index is lazily loaded, and can be modified as long as {@link #onFinalized(IDocIndex)} is called prior to a
     * report being output. This allows for the use of an index in the document before its contents are actually
     * written.
     * </p>
     *
     * @return Index entries, one entry per process group, with a child entry for every process group step
     */
    private List<IndexEntry> toDeferredIndexInput()
    {
        String methodName = "toDeferredIndexInput";
        LOG.logFinestEntering(methodName);
        List<IndexEntry> entries = mDeferredIndexItems.entrySet().stream()
                                                      .map((processGroup) -> {
                                                          ProcessGroupLink link = new ProcessGroupLink(processGroup.getKey());
                                                          // The cast assumes every deferred index document is
                                                          // also an IOutputDocument; a group with no lookup
                                                          // entry gets a null reference.
                                                          link.setExternalReference((IOutputDocument) mProcessGroupLookup.get(processGroup.getKey()));
                                                          IndexEntry indexEntry = new IndexEntry(new TextValue(processGroup.getKey().getName(),
                                                                                                               TextStyle.builder()
                                                                                                                        .withBold(true)
                                                                                                                        .build(),
                                                                                                               link));
                                                          processGroup.getValue()
                                                                      .forEach((stepIndex) -> indexEntry.addChildEntry(this.toIndexEntry(stepIndex.getRight(), stepIndex.getLeft())));
                                                          return indexEntry;
                                                      })
                                                      .toList();
        LOG.logFinestExiting(methodName, entries);

        return entries;
    }

    /**
     * Builds an individual process group step's index entry, based on the pDocument it is being built against.
     *
     * @param pStep     Process group step to build the index entry for
     * @param pDocument Document that the index will written to.  If this is null, then this is for an eager index
     *
     * @return Index entry for the step on the selected pDocument.
     */
    private IndexEntry toIndexEntry(ProcessGroupStep pStep, @Nullable IDocDeferredIndex pDocument)
    {
        String title = pStep.getModuleStep().getName();
        var splitTitleLookup = Pair.of(pStep.getProcessGroup().getName(), title);
        // Only deferred entries are marked; for example a second "Build" step in group "Core"
        // becomes "Build (...continued)".
        if (mSeenSteps.contains(splitTitleLookup) && pDocument != null) {
            title = String.format("%s (...continued)", title);
        }
        // The pair is added even on the first sight, so the second and later entries for the same
        // pair are the ones marked.
        mSeenSteps.add(splitTitleLookup);

        ProcessGroupStepLink link = new ProcessGroupStepLink(pStep);
        // With a null document the link resolves within the document the index is written to.
        link.setExternalReference((IOutputDocument) pDocument); // If link has an external reference, it will be generated against that doc

        return new IndexEntry(new TextValue(title, TextStyle.builder().build(), link));
    }
}

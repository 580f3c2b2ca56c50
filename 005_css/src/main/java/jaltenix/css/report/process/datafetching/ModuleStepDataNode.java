package jaltenix.css.report.process.datafetching;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStore;
import jaltenix.css.report.process.datafetching.datastore.memory.MemoryDataRecordStore;
import jaltenix.css.report.process.datafetching.message.ModuleStepMessage;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class abstracts a Module Step (and possibly sub-step) primary source and secondary source fetch.
 * It contains the ModuleStepData fetched from an environment. It is used internally to retrieve the step
 * data from sub steps and then combining them into the parent data structure.
 */
class ModuleStepDataNode {

    private ModuleStepDataNode mParent;
    private List<ModuleStepDataNode> mChildren;
    /**
     * A node starts with an empty in-memory store, so a node whose fetch failed before a store was
     * set still reports zero total records.
     */
    private DataRecordStore mDataStore = new MemoryDataRecordStore();

    private CSSDataSource mDataSource;
    private ModuleStepFetchContext mFetchContext;
    private List<ModuleStepMessage> mMessages = new ArrayList<>();


    public ModuleStepDataNode() {
        // Intentionally blank.
    }

    public ModuleStepDataNode getParent() {
        return this.mParent;
    }

    void setParent(ModuleStepDataNode pParent) {
        this.mParent = pParent;
    }

    public List<ModuleStepDataNode> getChildren() {
        return this.mChildren;
    }

    void setChildren(List<ModuleStepDataNode> pChildren) {
        this.mChildren = pChildren;
    }

    void addChild(ModuleStepDataNode pChild) {
        if (this.mChildren == null) {
            this.mChildren = new ArrayList<>();
        }

        this.mChildren.add(pChild);
    }

    public List<ModuleStepMessage> getAllMessages() {
        // This collects the descendants' messages into a copy of this node's own message list.
        List<ModuleStepMessage> messages = new ArrayList<>(getMessages());

        if (FlexCommonUtils.isNotEmpty(getChildren())) {
            messages.addAll(getChildren().stream().flatMap(child -> child.getAllMessages().stream()).toList());
        }

        return messages;
    }

    public List<ModuleStepMessage> getMessages() {
        if (this.mMessages == null) {
            this.mMessages = new ArrayList<>();
        }

        return mMessages;
    }

    public void addMessage(ModuleStepMessage pMessage) {
        getMessages().add(pMessage);
    }

    public CSSDataSource getDataSource() {
        return this.mDataSource;
    }

    void setDataSource(CSSDataSource pDataSource) {
        this.mDataSource = pDataSource;
    }

    public ModuleStepFetchContext getFetchContext() {
        return this.mFetchContext;
    }

    void setFetchContext(ModuleStepFetchContext pFetchContext) {
        this.mFetchContext = pFetchContext;
    }

    public DataRecordStore getDataStore() {
        return mDataStore;
    }

    public void setDataStore(DataRecordStore pDataStore) {
        this.mDataStore = pDataStore;
    }

    @Override
    public String toString() {
        return String.format("{step: %s, environment: %s, %s}",
            mFetchContext.getBaseModuleStep().getCode(),
            mDataSource != null ? mDataSource.getName() : null,
            mDataStore);
    }
}

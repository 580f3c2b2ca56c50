/*
 * Loads the run option groups of RunOptions.json as a flat map by code. While reading, it checks
 * that every option code is unique across all groups and that SQL-sourced list data gives its SQL.
 * It then turns the sub-group codes into linked objects by walking down from ROOT. Groups that no
 * chain from ROOT reaches are given no sub-group objects or parent here.
 */
package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.exception.MetadataDuplicateObjectException;
import jaltenix.css.core.metadata.exception.MetadataMissingChildException;
import jaltenix.css.core.metadata.pojo.RunOption;
import jaltenix.css.core.metadata.pojo.RunOptionsGroup;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads the run option groups from RunOptions.json, keyed by code, and links each group to the
 * sub-groups it lists, starting from the group coded ROOT. Option codes are unique file-wide.
 */
public class RunOptionsLoader extends OnInitializationMetadataLoader<RunOptionsGroup> {

    private static final FlexLogger LOG = FlexLogger.getLogger(RunOptionsLoader.class.getName());

    public RunOptionsLoader(MetadataReader pReader) {
        super(pReader);
    }

    @Override
    public Class<? extends Serializable> getType() {
        return RunOptionsGroup.class;
    }

    @Override
    public String getFileName() {
        return "RunOptions.json";
    }

    @Override
    public Map<String, RunOptionsGroup> load(Map<Class<? extends Serializable>, Map<String, ? extends Serializable>> pCache) {
        String methodName = "load";
        LOG.logFinestEntering(methodName);
        // Shared by every validator call, so a code seen in any earlier group counts as a
        // duplicate.
        Set<String> optionCodes = new HashSet<>();
        Map<String, RunOptionsGroup> groupMap = loadObjectMapForFile(RunOptionsGroup::getCode,
                group -> validateRunOptions(group, optionCodes));
        RunOptionsGroup root = groupMap.get("ROOT");
        validateRootObject(root, getFileName());
        // ROOT's own parent is never set here.
        joinSubGroups(root, groupMap);
        LOG.logFinestExiting(methodName, groupMap.keySet());
        return groupMap;
    }

    private void validateRunOptions(RunOptionsGroup pGroup, Set<String> pOptionCodes) {
        if (FlexCommonUtils.isEmpty(pGroup.getOptions())) {
            return;
        }
        for (RunOption option : pGroup.getOptions()) {
            // add returns false for a code already held, so option X in groups A and B fails at B.
            if (!pOptionCodes.add(option.getCode())) {
                throw new MetadataDuplicateObjectException("Run Option", option.getCode(), getFileName());
            }
            validateListData(option.getListDataDefinition(), "Run Option", option.getCode());
        }
    }

    private void joinSubGroups(RunOptionsGroup pParent, Map<String, RunOptionsGroup> pGroupMap) {
        if (FlexCommonUtils.isEmpty(pParent.getSubGroups())) {
            return;
        }
        // Each code resolves through the full map, so a sub-group may appear anywhere in the file;
        // the result list is unmodifiable.
        pParent.setSubGroupObjects(pParent.getSubGroups().stream().map(code -> {
            RunOptionsGroup subGroup = pGroupMap.get(code);
            if (subGroup == null) {
                throw new MetadataMissingChildException("Run Options Group", code, "Sub Group", "Run Options Group",
                        pParent.getCode(), getFileName());
            }
            subGroup.setParent(pParent);
            // Recursion links the sub-group's own children; for ROOT listing A and A listing C,
            // C's parent is A.
            joinSubGroups(subGroup, pGroupMap);
            return subGroup;
        }).toList());
    }
}

/*
 * Builds the module group tree from ModuleGroups.json by a depth-first walk. The walk keys each
 * group by code in one shared map, sets its parent and swaps the modules it lists for the cached
 * module objects. Because the map spans all levels, codes must be unique across the whole tree,
 * and the map's order is the visit order, parents first.
 */
package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.exception.MetadataDuplicateObjectException;
import jaltenix.css.core.metadata.exception.MetadataMissingChildException;
import jaltenix.css.core.metadata.pojo.CSSModule;
import jaltenix.css.core.metadata.pojo.ModuleGroup;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the module group tree from ModuleGroups.json (groups nested under "moduleGroups", the top
 * one coded ROOT), keys every group by code, sets each group's parent, and replaces the modules a
 * group lists (by code) with the loaded modules, whose parent becomes that group. Modules must be
 * loaded first.
 */
public class ModuleGroupLoader extends OnInitializationMetadataLoader<ModuleGroup> {

    private static final FlexLogger LOG = FlexLogger.getLogger(ModuleGroupLoader.class.getName());

    public ModuleGroupLoader(MetadataReader pReader) {
        super(pReader);
    }

    @Override
    public Class<? extends Serializable> getType() {
        return ModuleGroup.class;
    }

    @Override
    public String getFileName() {
        return "ModuleGroups.json";
    }

    @Override
    public Map<String, ModuleGroup> load(Map<Class<? extends Serializable>, Map<String, ? extends Serializable>> pCache) {
        String methodName = "load";
        LOG.logFinestEntering(methodName);
        List<ModuleGroup> groups = mReader.readList(getFileName(), ModuleGroup.class);
        validateMetadataObjectIsNotNull(groups, getFileName());

        @SuppressWarnings("unchecked")
        Map<String, CSSModule> modules = (Map<String, CSSModule>) pCache.getOrDefault(CSSModule.class, Map.of());
        Map<String, ModuleGroup> groupMap = new LinkedHashMap<>();
        // Top-level groups get a null parent; for ROOT holding A holding B, the keys come out
        // ROOT, A, B.
        groups.forEach(group -> joinGroup(group, null, modules, groupMap));
        // ROOT is sought in the whole map, so it may sit at any depth.
        validateRootObject(groupMap.get("ROOT"), getFileName());
        LOG.logFinestExiting(methodName, groupMap.keySet());
        return groupMap;
    }

    private void joinGroup(ModuleGroup pGroup, ModuleGroup pParent, Map<String, CSSModule> pModules,
                           Map<String, ModuleGroup> pGroupMap) {
        // A repeated code throws at once, aborting the load.
        if (pGroupMap.put(pGroup.getCode(), pGroup) != null) {
            throw new MetadataDuplicateObjectException("Module Group", pGroup.getCode(), getFileName());
        }
        pGroup.setParent(pParent);

        if (FlexCommonUtils.isNotEmpty(pGroup.getModules())) {
            // Each listed entry serves only for its code; toList gives an unmodifiable list.
            pGroup.setModules(pGroup.getModules().stream().map(listed -> {
                CSSModule module = pModules.get(listed.getCode());
                if (module == null) {
                    throw new MetadataMissingChildException("Module", listed.getCode(), "module", "Module Group",
                            pGroup.getName(), getFileName());
                }
                // A module listed by two groups keeps the parent visited last.
                module.setParent(pGroup);
                return module;
            }).toList());
        }
        if (FlexCommonUtils.isNotEmpty(pGroup.getSubModuleGroups())) {
            // Nested groups are kept as given, not looked up in the map.
            pGroup.getSubModuleGroups().forEach(subGroup -> joinGroup(subGroup, pGroup, pModules, pGroupMap));
        }
    }
}

package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads {@link MigrationObject}s for the given module step on first retrieval by the cache manager.
 * 
 *
 */
public class MigrationObjectLoader extends OnDemandMetadataLoader<MigrationObject> {
    private static final FlexLogger LOG = FlexLogger.getLogger (MigrationObjectLoader.class
        .getName ());

    /**
     * @param pReader metadata reader used to read file
     */
    public MigrationObjectLoader (MetadataReader pReader) {
        super (pReader);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, MigrationObject> loadFromKey (String pKey,
        Map<Class<?>, Map<String, ? extends Serializable>> pCache) {
        String methodName = "loadFromKey";
        LOG
            .logFinestEntering (methodName,
                new Object[] {pKey});

        // The key string carries both module code and step code, and both are used to build every
        // file name in the chain.
        MetadataCache.ModuleStepKey stepKey =
            MetadataCache.ModuleStepKey.fromKeyString (pKey);
        Map<String, MigrationObject> migrationObjectMap = new HashMap<>();
        Set<String> files = new HashSet<String>();
        try {
            // Derive the filename from module code and step code
            String fileName = deriveModuleStepImplMigrationFileName (stepKey.moduleCode (),
                stepKey.stepCode ());
            // The step's own file is recorded first so a following migration naming it is treated
            // as a cycle.
            files.add (fileName);

            // Get Migration Object
            MigrationObject migrationObject = mReader.read (fileName, MigrationObject.class);

            // check if following migration name is configured
            if (FlexCommonUtils.isNotEmpty (migrationObject.getFollowingMigrationName ())) {
                loadFollowingMigrationObjects (migrationObject, stepKey, files);
            }

            // add to map
            migrationObjectMap.put (pKey, migrationObject);
        } catch (Exception e) {
            LOG
                .logSevere (methodName,
                    "Error while trying to retrieve step migration object",
                    e);
            // The error is logged and then rethrown, so a failed read or chain never yields a
            // partial map.
            throw e;
        }

        LOG
            .logFinestExiting (methodName,
                migrationObjectMap);
        return migrationObjectMap;
    }
    
    /**
     * This method processes a migration object that has a following migration configured.
     * It is recursive; if the following migration object is configured to have another following migration, 
     * then this method will be called again to put data into this migration object's following migration.
     * 
     * @param pMigrationObject the migration object that needs data put into its following migration
     * @param pStepKey step key used to identify the files where data exists that is needed to build following migrations
     * @param pFiles set of files that have been used to build following migration chain
     */
    private void loadFollowingMigrationObjects (MigrationObject pMigrationObject, MetadataCache.ModuleStepKey pStepKey, Set<String> pFiles) {
        String methodName = "loadFollowingMigrationObjects";
        
        // Derive the filename
        String fileName = deriveFollowingModuleStepMigrationFileName (pStepKey.moduleCode (), 
            pStepKey.stepCode (), 
            pMigrationObject.getFollowingMigrationName ());
        
        // The set holds every file already read for this chain, so a following migration that
        // points back to an earlier file stops here instead of recursing forever; add returns
        // false for a repeat.
        if (pFiles.add (fileName)) {
            //read the following migration object 
            MigrationObject followingMigrationObject = mReader.read (fileName, MigrationObject.class);
            
            //link the following migration object to this migration object
            pMigrationObject.setFollowingMigrationObject (followingMigrationObject);
            
            // check if following object has following migration
            if (FlexCommonUtils.isNotEmpty (followingMigrationObject.getFollowingMigrationName ())) {
                loadFollowingMigrationObjects (followingMigrationObject, pStepKey, pFiles);
            }
        } else {
            LOG.logWarning (methodName, 
                "Skipping following migration; file already in chain (possible cycle): {0}. module={1}, step={2}, followingMigrationName={3}",
                new Object[] {fileName, pStepKey.moduleCode (), pStepKey.stepCode (), pMigrationObject.getFollowingMigrationName ()});
            // Clearing the name breaks the cycle on this object, so later readers see no following
            // migration here rather than a name with no linked object.
            pMigrationObject.setFollowingMigrationName (null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends Serializable> getType () {
        return MigrationObject.class;
    }

    /**
     * Get name of file that contains {@link MigrationObject} for a step implementation
     * Ex: migration/MTL/Migration-MTL-MTL0000-S006.json
     * 
     * @param moduleCode module code of step
     * @param stepCode step code
     * @return file name
     */
    protected String deriveModuleStepImplMigrationFileName (String moduleCode, String stepCode) {
        return String.format ("migration/%s/Migration-%s-%s.json", moduleCode, moduleCode, stepCode);
    }

    /**
     * Get name of file that contains Following {@link MigrationObject} for a step implementation
     * Ex: migration/MTL/Migration-MTL-MTL0000-S006 - MTL0000-S009.json
     * 
     * @param moduleCode module code of step
     * @param stepCode step code
     * @param followingStepName name of the following migration
     * @return file name
     */
    protected String deriveFollowingModuleStepMigrationFileName (String moduleCode, 
        String stepCode, String followingStepName) {
        // Example: module MTL, step MTL0000-S006 and following name MTL0000-S009 give
        // migration/MTL/Migration-MTL-MTL0000-S006 - MTL0000-S009.json; every link in a chain uses
        // the original step code, not the previous link's name.
        return String.format ("migration/%s/Migration-%s-%s - %s.json", moduleCode, moduleCode, stepCode, followingStepName);
    }
}

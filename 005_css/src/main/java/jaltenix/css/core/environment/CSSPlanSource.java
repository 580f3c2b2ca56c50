/*
 * Builds an index of step files for a file-based data source. Every file in the configured
 * directory whose name holds a hyphen is grouped under a (module code, step code) pair taken from
 * that name. Module steps are matched to the index through the same pair, and the first file in a
 * group is treated as the step's primary file.
 */
package jaltenix.css.core.environment;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * CSSPlanSource reads step files from a directory, keyed by module code and step code.
 */
public class CSSPlanSource extends CSSFileDataSource<Pair<String, String>> {

    public CSSPlanSource(String pName, Map<String, Serializable> pProperties) {
        super(pName, pProperties);
    }

    @Override
    protected Map<Pair<String, String>, List<File>> initDataFiles(Map<String, Serializable> pProperties) {
        String methodName = "initDataFiles";
        LOG.logFinestEntering(methodName, pProperties);

        Map<Pair<String, String>, List<File>> fileMap = new HashMap<>();
        // The "__FILE_LOCATION" property must be present, since toString is called on it directly.
        File sourceDir = new File(pProperties.get("__FILE_LOCATION").toString());
        File[] files = FlexFileUtils.listFiles(sourceDir);

        for (File file : files) {
            // Extract module and step codes from file name
            String[] parts = file.getName().split("-");

            // Names without a hyphen are skipped. Only the first two hyphen parts form the key, so
            // "AP-PaymentTerms.xml" and "AP-PaymentTerms-extra.xml" both go into one list under
            // ("AP", "PaymentTerms"). The ".xml" text is removed from the second part only.
            if (parts.length >= 2) {
                Pair<String, String> key = Pair.of(parts[0], parts[1].replace(".xml", ""));
                fileMap.computeIfAbsent(key, k -> new ArrayList<>()).add(file);
            }
        }

        LOG.logFine(methodName, "Available baseline files include: {0}", fileMap);
        LOG.logFinestExiting(methodName);

        return fileMap;
    }

    @Override
    protected Pair<String, String> getStepKey(ModuleStep pModuleStep) {
        // This must build the same pair shape as initDataFiles, so that a step's module code and
        // step code find its files.
        return Pair.of(pModuleStep.getModuleCode(), pModuleStep.getCode());
    }

    @Override
    protected File getPrimaryStepFile(List<File> pStepFiles, ModuleStep pModuleStep) {
        // The primary file is the first one added for the key, in the order the directory listing
        // returned them.
        return pStepFiles.get(0);
    }

    @Override
    public String toString() {
        return "CSSPlanSource{"+
            "mName="+getName()+
            '}';
    }
}

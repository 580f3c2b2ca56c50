package jaltenix.css.core.environment;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.util.BaselineFilename;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Triple;

/**
 * Provides BASELINE data files as a data source. This handles XML data files that follow the baseline naming convention as implemented in the {@link BaselineFilename}
 */
public class CSSBaselineSource extends CSSFileDataSource<Triple<String,String,String>> {
    public CSSBaselineSource(String pName, Map<String, Serializable> pProperties) {
        super(pName, pProperties);
    }

    @Override
    protected Map<Triple<String, String, String>, List<File>> initDataFiles(Map<String, Serializable> pProperties) {
        final String methodName = "initDataFiles";
        LOG.logFinestEntering(methodName, pProperties);

        Map<Triple<String, String, String>, List<File>> fileMap = new HashMap<>();
        // The property __FILE_LOCATION must be present, or this line throws a
        // NullPointerException.
        File sourceDir = new File(pProperties.get("__FILE_LOCATION").toString());
        File[] files = FlexFileUtils.listFiles(sourceDir);

        for(File file : files){
            // Files whose names do not parse to a sequence key (key is null) are ignored.
            Triple<String, String, String> key = new BaselineFilename(file.getName()).getSequenceKey();
            if(key != null){
                // Several files can share one step key, for example when a step's data is split
                // across parts.
                fileMap.computeIfAbsent(key, k -> new ArrayList<>()).add(file);
            }
        }

        // Sort files for each step by filename
        fileMap.values().forEach(stepFileList -> stepFileList.sort(Comparator.comparing(File::getName)));

        LOG.logFinest(methodName, "Available baseline files include: {0}", fileMap);
        LOG.logFinestExiting(methodName);
        return fileMap;
    }

    @Override
    protected Triple<String, String, String> getStepKey(ModuleStep pModuleStep) {
        // The key is built from an empty file name plus the step, so it must match the keys that
        // the real file names produce in initDataFiles.
        return new BaselineFilename("", pModuleStep).getSequenceKey();
    }

    @Override
    protected File getPrimaryStepFile(List<File> pStepFiles, ModuleStep pModuleStep) {
        // The primary file is the one whose name ends with the step's baseline file name
        String firstFileName = new BaselineFilename("", pModuleStep).getName() + ".xml";
        // Returns null when no file matches; getTotalCount then logs a warning and reports zero.
        return pStepFiles
                .stream()
                .filter(f -> f.getName().endsWith(firstFileName))
                .findFirst()
                .orElse(null);
    }
}

/*
 * Runs one plugin operation inside a worker and hands the result back through files under the
 * execution root. call reads the context from internal/context.ser and always deletes that file.
 * It fills in the resolved directories, publishes any version strings to CoreConstants, and builds
 * the plugin class by reflection. executePlugin then extracts zipped inputs, validates and
 * executes the plugin, and packs the output directory into a single result.zip before cleanup. The
 * PluginResult is written to internal/result.ser, and call returns 0 only when every step
 * succeeds.
 */
package jaltenix.css.plugin;

import jaltenix.css.core.CoreConstants;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * mPluginOpInstance is set only inside call, so getPluginOpInstance returns null before call has
 * run or if construction failed.
 */
public class PluginWorker implements Callable<Integer> {

    private static final String CLZ_NAM = PluginWorker.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /*
     * -------------------------------------------------------------------------------------------------------------
     * CONSTRUCTOR VARS
     * -------------------------------------------------------------------------------------------------------------
     */
    private final String mPluginOpImplClazz;
    /**
     * Must contain an internal subfolder with context.ser, and its grandparent directory becomes
     * the application root.
     */
    private final String mExecutionRootDirectory;

    /*
     * -------------------------------------------------------------------------------------------------------------
     * GEN USE VARS
     * -------------------------------------------------------------------------------------------------------------
     */
    private AbstractPluginOperation<?> mPluginOpInstance;

    /*
     * -------------------------------------------------------------------------------------------------------------
     * CONSTRUCTOR(S)
     * -------------------------------------------------------------------------------------------------------------
     */
    public PluginWorker(final String pPluginOpImplClazz,
                        final String pExecutionRootDirectory) {
        mPluginOpImplClazz = pPluginOpImplClazz;
        mExecutionRootDirectory = pExecutionRootDirectory;
    }

    @Override
    public Integer call() throws Exception {
        // Deletion sits in a finally block, so the context file is consumed once: it is removed
        // whether or not deserialization succeeds.
        final SerializationUtil serializationUtil = SerializationUtil.getInstance();

        ExecutionContext executionContext;
        File internalDirectory = new File(mExecutionRootDirectory, "internal");

        File executionContextFile = new File(internalDirectory, "context.ser");
        try {
            executionContext = (ExecutionContext) serializationUtil.deserialize(executionContextFile);

            // The canonical form resolves links and dot segments, so the grandparent taken next is
            // the real one. For example, root /app/runs/42 gives application root /app. A root
            // fewer than two levels below the filesystem root makes getParentFile return null and
            // this line throw.
            String canonicalExecutionRootDirectory = new File(mExecutionRootDirectory).getCanonicalPath();
            executionContext.setExecutionRootDirectory(canonicalExecutionRootDirectory);
            executionContext.setApplicationRootDirectory(new File(canonicalExecutionRootDirectory).getParentFile().getParentFile().getAbsolutePath());
            executionContext.setPathSeparator(File.separator);
        } finally {
            serializationUtil.deleteFile(executionContextFile);
        }

        // These static fields are shared by the whole JVM, and they change only when the context
        // carries a non-empty value; null or empty keeps the current value.
        if (FlexCommonUtils.isNotEmpty(executionContext.getCssVersion())) {
            CoreConstants.VERSION = executionContext.getCssVersion();
        }

        if (FlexCommonUtils.isNotEmpty(executionContext.getPluginVersion())) {
            CoreConstants.PLUGIN_VERSION = executionContext.getPluginVersion();
        }

        Class<?> pluginClazz = Class.forName(mPluginOpImplClazz);
        // Only public constructors are considered, and the single parameter may be
        // ExecutionContext or any subtype of it.
        Constructor<?> constructor = Arrays.stream(pluginClazz.getConstructors())
                .filter(c -> {
                    Class<?>[] params = c.getParameterTypes();
                    return params.length == 1 && ExecutionContext.class.isAssignableFrom(params[0]);
                })
                .findFirst()
                .orElseThrow(() -> new NoSuchMethodException("No constructor found accepting ExecutionContext or subclass"));
        // If the chosen constructor takes a subtype the deserialized context is not an instance
        // of, newInstance throws IllegalArgumentException.
        mPluginOpInstance = (AbstractPluginOperation<?>) constructor.newInstance(executionContext);

        PluginResult pluginResult = executePlugin();
        File resultFile = new File(internalDirectory, "result.ser");
        serializationUtil.serialize(pluginResult, resultFile);

        // Any failure before this point leaves by exception, and then no result.ser is written.
        return Integer.valueOf(0);
    }

    /*
     * ============================================================================================================
     * GETTER / SETTER
     * ============================================================================================================
     */
    public AbstractPluginOperation<?> getPluginOpInstance() {
        return mPluginOpInstance;
    }

    /*
     * ============================================================================================================
     * CLASS METHODS
     * ============================================================================================================
     */
    private PluginResult executePlugin() throws FlexCheckedException {
        // Unzip and validate run before the try, so if either throws, outputs are not packed and
        // cleanup is not called.
        final String methodName = "executePlugin";

        unzipInputFiles();
        mPluginOpInstance.validate();

        PluginResult pluginResult = null;
        try {
            pluginResult = mPluginOpInstance.execute();
        } catch (FlexCheckedException pE) {
            // Checked plugin exceptions pass through unchanged, while anything else, Errors
            // included, is wrapped so the method declares a single checked type.
            throw pE;
        } catch (Throwable pThrowable) {
            throw new FlexCheckedException(pThrowable);
        } finally {
            // This runs even when execute fails, so partial output is still packed. If it throws,
            // cleanup is skipped and its exception replaces the one from execute.
            saveOutputFiles();

            try {
                if (mPluginOpInstance != null) {
                    mPluginOpInstance.cleanup();
                }
            } catch (Throwable pThrowable) {
                // Cleanup failures are only logged, so they never replace the plugin's result or
                // its exception.
                LOG.logWarning(methodName, pThrowable, "Plugin cleanup failed.");
            }
        }

        return pluginResult;
    }

    private void unzipInputFiles() throws FlexCheckedException {
        // Migration contexts have one input folder. Other contexts get one folder per data source
        // that carries a __FILE_LOCATION id, for example id 17 maps to <input>/17. The property
        // holds a Long on entry and the File afterwards, so this must run only once per context.
        final ExecutionContext executionContext = mPluginOpInstance.getExecutionContext();
        if (executionContext instanceof MigrationExecutionContext) {
            final File iFolder = new File(executionContext.getInputDirectory());

            File iFile = findZipFile(iFolder);
            if (iFile != null) {
                FlexFileUtils.unZip(iFile, iFolder);
                // The archive is removed after extraction, so only its contents remain in the
                // input folder.
                FlexFileUtils.deleteFileSafely(iFile);
            }
        } else {
            for (PluginDataSourceInput dataSourceInput : executionContext.getDataSources()) {
                Long fileId = (Long) dataSourceInput.getProperties().get("__FILE_LOCATION");
                if (fileId != null) {
                    final File iFolder = new File(executionContext.getInputDirectory(), "" + fileId);
                    FlexFileUtils.ensureDirectory(iFolder);
                    dataSourceInput.getProperties().put("__FILE_LOCATION", iFolder);

                    File iFile = findZipFile(iFolder);
                    if (iFile != null) {
                        FlexFileUtils.unZip(iFile, iFolder);
                        FlexFileUtils.deleteFileSafely(iFile);
                    }
                }
            }
        }
    }

    private File findZipFile(File pInputFolder) {
        File zipFile = null;

        // A folder with zero or several zip files, or one that cannot be listed, yields null, and
        // then nothing is extracted.
        File[] iFiles = FlexFileUtils.getListOfFilesMatchingExt(pInputFolder, "zip");

        // There should only be a single zip file in each input directory
        if (iFiles != null && iFiles.length == 1) {
            zipFile = iFiles[0];
        }

        return zipFile;
    }

    private void saveOutputFiles() throws FlexCheckedException {
        // A missing or empty output directory is left untouched. Otherwise it ends up holding
        // nothing but result.zip.
        final ExecutionContext executionContext = mPluginOpInstance.getExecutionContext();
        File outputDirectory = new File(executionContext.getOutputDirectory());
        if (outputDirectory.exists()) {
            File[] outputFiles = outputDirectory.listFiles();
            if (outputFiles != null && outputFiles.length > 0) {
                zipLeafFolders(outputDirectory);

                // The archive is built in the execution root, outside the directory being zipped,
                // so it cannot include itself. It is moved back in once that directory has been
                // recreated.
                File pluginResultFile = new File(executionContext.getExecutionRootDirectory(), "result.zip");
                FlexFileUtils.zip(outputDirectory, pluginResultFile.getAbsolutePath());
                FlexFileUtils.deleteDirectorySafely(outputDirectory);

                FlexFileUtils.ensureDirectory(outputDirectory);

                try {
                    Files.move(pluginResultFile.toPath(), new File(outputDirectory, pluginResultFile.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException pE) {
                    // Move failures leave as an unchecked exception, outside the declared
                    // FlexCheckedException.
                    throw new RuntimeException(pE);
                }
            }
        }
    }

    // Repeatedly zips folders with no subfolders until no such folders remain
    private void zipLeafFolders(File rootDirectory) throws FlexCheckedException {
        // Each pass zips the current leaf folders into the root, then removes directories left
        // empty, which can turn their parents into new leaves. For example, a/x.txt with a/b/: the
        // first pass writes "a - b.zip" and a, still holding x.txt, remains. The second pass
        // writes "a.zip". The loop ends when the root has no subfolders.
        boolean foundLeaf = true;
        while (foundLeaf) {
            List<File> leafDirectories = new ArrayList<>();
            collectLeafDirectories(rootDirectory, rootDirectory, leafDirectories);

            if (leafDirectories.isEmpty()) {
                foundLeaf = false;
            } else {
                for (File leafDir : leafDirectories) {
                    String zipFileName = buildZipName(rootDirectory, leafDir);
                    File zipFile = new File(rootDirectory, zipFileName);

                    FlexFileUtils.zip(leafDir, zipFile.getAbsolutePath());
                    FlexFileUtils.deleteDirectorySafely(leafDir);
                    // deleteDirectorySafely does not report failure, so existence is checked here;
                    // an undeleted leaf would otherwise be found on every pass and the loop would
                    // never end.
                    if (leafDir.exists()) {
                        throw new FlexCheckedException(new IOException("Could not delete output folder: " + leafDir.getAbsolutePath()));
                    }
                }
                // Removing emptied folders lets their parents become leaves on the next pass.
                cleanupEmptyDirectories(rootDirectory, rootDirectory);
            }
        }
    }

    // Helper method to collect all leaf directories recursively
    private void collectLeafDirectories(final File rootDirectory, File currentDirectory, List<File> leafDirectories) {
        File[] subDirectories = currentDirectory.listFiles();
        // listFiles returns null for a non-directory or an I/O error, and such a folder is treated
        // as having nothing in it.
        if (subDirectories == null) {
            return;
        }

        subDirectories = Arrays.stream(subDirectories)
                .filter(File::isDirectory)
                .toArray(File[]::new);

        if (subDirectories.length == 0) { // If no subdirectories, it's a leaf folder
            // The root is never a leaf, so a root holding only files stops the loop in
            // zipLeafFolders.
            if (!currentDirectory.equals(rootDirectory)) { // Skip the root folder itself
                leafDirectories.add(currentDirectory);
            }
        } else {
            for (File subDir : subDirectories) {
                collectLeafDirectories(rootDirectory, subDir, leafDirectories);
            }
        }
    }

    // Helper method to build zip name based on folder hierarchy
    private String buildZipName(File rootDirectory, File leafDirectory) {
        String relativePath = rootDirectory.toPath().relativize(leafDirectory.toPath()).toString();
        // The relative path a/b/c becomes "a - b - c.zip", written directly into the root.
        return relativePath.replace(File.separator, " - ") + ".zip";
    }

    // Cleanup method to remove empty directories after zipping
    private void cleanupEmptyDirectories(File rootDirectory, File currentDirectory) {
        // Children are cleaned before their parent is tested, so a chain of empty folders goes in
        // one call. The root itself is never deleted.
        File[] subDirectories = currentDirectory.listFiles();
        if (subDirectories == null) {
            return;
        }

        for (File subDir : subDirectories) {
            if (subDir.isDirectory()) {
                cleanupEmptyDirectories(rootDirectory, subDir);

                File[] remainingFiles = subDir.listFiles();
                if (remainingFiles != null && remainingFiles.length == 0) {
                    FlexFileUtils.deleteDirectorySafely(subDir);
                }
            }
        }
    }

}

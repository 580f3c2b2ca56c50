/*
 * Stores and serves artifacts for numeric ids in a folder tree under the server's artifacts root
 * directory, optionally under a fixed subfolder. getFolder maps an id to its folder, and each
 * public method starts from that folder. save and retrieve copy whole directories in and out and
 * log a listing through printContents. list and getInputStreamForDownload walk the folder
 * recursively and also look inside .zip files, so zipped entries are reported and served beside
 * plain files. downloadAllFiles writes either the one stored zip or a newly built zip to the
 * caller's stream.
 */
package jaltenix.css.model.integration.artifactrepository;

import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.css.model.CSSServer;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;

/**
 * File system implementation of {@link ArtifactRepositoryInteraction}.
 *
 */
class LocalArtifactRepositoryInteraction implements ArtifactRepositoryInteraction {
    /** @see Class#getName() */
    private static final String CLZ_NAM = LocalArtifactRepositoryInteraction.class.getName();
    /** Logger for LocalArtifactRepositoryInteraction. */
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Subfolder placed between the artifacts root and the id folders; null means the id folders
     * sit directly under the root.
     */
    private final String mRootFolder;

    LocalArtifactRepositoryInteraction() {
        // By default folder is NOT under a sub folder, so keep it null
        mRootFolder = null;
    }

    /**
     * The value is joined with "/" and used as a relative path segment, for example "plans" gives
     * root/plans/12/34/56.
     */
    LocalArtifactRepositoryInteraction(String rootFolder) {
        mRootFolder = rootFolder;
    }


    @Override
    public File getFolder(@Nonnull Long pId) {
        // Calling toString on pId means a null id fails here with a NullPointerException.
        String execIdString = pId.toString();
        String part1 = execIdString.length() >= 2 ? execIdString.substring(0,2) : execIdString;
        // Splits the id into two-digit levels to spread folders. Example: 123456 gives 12/34/56,
        // 123 gives 12/3/_, and 7 gives 7/_/_. The filler is no digit, so 1234 (12/34/_) and
        // 12340 (12/34/0) keep their own folders.
        String part2 = execIdString.length() >= 4 ? execIdString.substring(2,4) : (execIdString.length() > 2 ? execIdString.substring(2) : "_");
        String part3 = execIdString.length() > 4 ? execIdString.substring(4) : "_";
        // Only builds the path and creates nothing; for id 123456 with no subfolder the result is
        // root/12/34/56, and with "plans" it is root/plans/12/34/56.
        return new File(CSSServer.singleton().getArtifactsRootDirectory(), (mRootFolder == null ? "" : mRootFolder + "/") + part1 + "/" + part2 + "/" + part3);
    }

    @Override
    public void save(Long pId, File pSourceDirectory) throws FlexCheckedException {
        final String methodName = "save";
        LOG.logInfoEntering(methodName, pId, pSourceDirectory);

        File artifactsFolder = getFolder(pId);
        LOG.logInfo(methodName, "Save to {0}", artifactsFolder);
        // Missing parent folders are created too; if mkdirs fails, the save stops before anything
        // is copied.
        if (!artifactsFolder.exists()) {
            boolean success = artifactsFolder.mkdirs();
            if (!success) {
                throw new FlexCheckedException("Failed to create repository directory: " + artifactsFolder);
            }
        }

        // Lists the source for logging only and never throws, so a listing problem cannot block
        // the copy.
        printContents(pSourceDirectory);

        LOG.logInfo(methodName, "copy {0} -> {1}", pSourceDirectory, artifactsFolder);
        FlexFileUtils.copyDirectory(pSourceDirectory, artifactsFolder);

        LOG.logInfoExiting(methodName);
    }

    @Override
    public void retrieve(Long pId, File pTargetDirectory) throws FlexCheckedException {
        final String methodName = "retrieve";
        LOG.logInfoEntering(methodName, pId, pTargetDirectory);

        // The stored folder is not checked for existence here; the copy below is left to handle a
        // missing source.
        File artifactsFolder = getFolder(pId);
        LOG.logInfo(methodName, "Retrieve from {0}", artifactsFolder);

        // The target is created up front so that the copy has a directory to write into.
        if (!pTargetDirectory.exists()) {
            boolean success = pTargetDirectory.mkdirs();
            if (!success) {
                throw new FlexCheckedException("Failed to create directory: " + pTargetDirectory);
            }
        }

        printContents(artifactsFolder);

        LOG.logInfo(methodName, "copy {0} -> {1}", artifactsFolder, pTargetDirectory);
        FlexFileUtils.copyDirectory(artifactsFolder, pTargetDirectory);

        LOG.logInfoExiting(methodName);
    }

    /**
     * Logs the top-level entries of pFolder with their size in kilobytes, for example a 2048-byte
     * file as "name(2.0KB)". listFiles returns null for a missing folder or one that is not a
     * directory, and that case is logged as "No files". Any exception is logged as a warning and
     * swallowed.
     */
    private void printContents(File pFolder) {
        final String methodName = "printContents";
        try {
            File[] files = pFolder.listFiles();
            List<String> content = new ArrayList<>();
            if (files != null) {
                for (File file : files) {
                    content.add(file.getName() + "(" + (file.length() / 1024.0) + "KB)");
                }
            }

            if (content.isEmpty()) {
                LOG.logInfo(methodName, "No files in {0}", pFolder);
            }
            else {
                LOG.logInfo(methodName, "Files {0} found in {1}", content, pFolder);
            }
        }
        catch (Exception e) {
            // Just log any exception that are encountered to avoid blocking the caller
            LOG.logWarning(methodName, e, "Ignore error while printing contents of folder {0}", pFolder);
        }
    }

    @Override
    public Collection<ArtifactMetadata> list(Long pId) throws FlexCheckedException {
        LOG.logInfoEntering("list", pId);

        Collection<ArtifactMetadata> files = new ArrayList<>();
        File artifactsFolder = getFolder(pId);
        // A missing or unreadable id folder is reported as an error rather than as an empty list.
        if (artifactsFolder.exists() && artifactsFolder.canRead()) {
            //need to read all files here in case we have zipped file included to skip the underlying zip file itself
            Collection<File> rawFiles;
            // Files.walk recurses into subfolders; only regular files are kept, so folders
            // themselves never become entries, and the stream is closed by the try block.
            try (Stream<Path> paths = Files.walk(artifactsFolder.toPath())) {
                rawFiles= paths
                        .map(Path::toFile)
                        .filter(File::isFile)
                        .toList();

                //add contents of zip file to artifact metadata and skip zip file
                for (File rawFile : rawFiles) {
                    // A .zip file is replaced by one entry per file inside it, and the archive
                    // itself is not listed.
                    if(isCompressedFile(rawFile)) {
                        files.addAll(getZipContents(rawFile));
                    }
                    else {
                        files.add(new ArtifactMetadata(rawFile));
                    }
                }
            }
            catch (IOException pE) {
                throw new FlexCheckedException(pE);
            }

            // Artifact metadata must contain file name and path, since the path is not only relevant for the zipped contents, but also
            // for files, we store the relative(!) path of the file or ZipEntry
            String root = artifactsFolder.getAbsolutePath().replace("\\", "/") + "/";
            // Turns the absolute paths into paths relative to the id folder with "/" separators:
            // for folder /r/12/34/56, /r/12/34/56/a/b.txt becomes a/b.txt, and an entry c.txt
            // inside /r/12/34/56/x.zip becomes x.zip/c.txt.
            for (ArtifactMetadata file : files) {
                file.setPath(file.getPath().replace("\\", "/").replace(root, ""));
            }

            LOG.logInfoExiting("list", files.size());
        }
        else {
            throw new FlexCheckedException("Unable to access files for " + pId);
        }
        return files;
    }

    @Override
    public void downloadFile(Long pId, String pFileName, OutputStream pOutputStream) throws FlexCheckedException {
        LOG.logInfoEntering("downloadFile", pId, pFileName);
        // The try block closes the found stream, and closing a stream for a zip entry also closes
        // its archive.
        try (InputStream result = getInputStreamForDownload(pId, pFileName)) {
            // Null means neither a plain file at that relative path nor a zip entry with that name
            // was found.
            if (result == null) {
                throw new FlexRowNotFoundException(pFileName, "File");
            }
            // IOUtils.copy leaves pOutputStream open; the caller owns and closes it.
            IOUtils.copy(result, pOutputStream);
        }
        catch (IOException pE) {
            throw new FlexCheckedException(pE);
        }
        LOG.logInfoExiting("downloadFile");
    }

    @Override
    public void downloadAllFiles(Long pId, OutputStream pOutputStream) throws FlexCheckedException {
        final String methodName = "downloadAllFiles";
        LOG.logInfoEntering("downloadAllFiles", pId);

        File artifactsFolder = getFolder(pId);
        // Only the top level of the id folder is listed here; subfolders are handled as whole
        // units below.
        File[] artifactFiles = FlexFileUtils.listFiles(artifactsFolder);

        // Example: a folder holding only results.zip sends those exact bytes, while a folder
        // holding results.zip and log.txt gets a new zip that contains both.
        if ((artifactFiles.length == 1) && isCompressedFile(artifactFiles[0])) { // stream the single zip without deflating and reassembling
            try (InputStream in = Files.newInputStream(artifactFiles[0].toPath())) {
                in.transferTo(pOutputStream);
            }
            catch (IOException pE) {
                throw new FlexCheckedException(pE);
            }
        }
        else {
            // Closing the ZipOutputStream also closes pOutputStream, unlike the single-zip branch
            // above, which leaves it open.
            try (ZipOutputStream zos = new ZipOutputStream(pOutputStream)) {
                for (File file : artifactFiles) {
                    if (file.isDirectory()) {
                        // Each subfolder is zipped under its own name, so its files keep their
                        // folder as a prefix inside the archive.
                        FlexFileUtils.zipDirectory(file.getName(), file, zos);
                    }
                    else if (file.isFile()) {
                        // Top-level files are passed an empty prefix.
                        FlexFileUtils.zipFile("", file, zos);
                    }
                }
            }
            catch (IOException pE) {
                throw new FlexCheckedException(pE);
            }
        }
        LOG.logInfoExiting("downloadAllFiles");
    }

    /**
     * Searches the id folder recursively and returns the first match in walk order: a plain file
     * whose path equals pFileName resolved against the id folder, or, failing that at a given
     * archive, a zip entry named pFileName. The caller must close the returned stream.
     */
    @Nullable
    private InputStream getInputStreamForDownload(Long pId, String pFileName) throws FlexCheckedException {
        final String methodName = "getInputStreamForDownload";
        InputStream result = null;

        File artifactsFolder = getFolder(pId);
        if (artifactsFolder.exists() && artifactsFolder.canRead()) {

            try (Stream<Path> paths = Files.walk(artifactsFolder.toPath())) {
                Collection<File> rawFiles = paths
                        .map(Path::toFile)
                        .filter(File::isFile)
                        .toList();

                for(File file : rawFiles) {
                    // Matches on the full resolved path, so pFileName must be relative to the id
                    // folder, for example a/b.txt, not just a file name found at any depth.
                    if (file.getAbsolutePath().equals(new File(artifactsFolder, pFileName).getAbsolutePath())) {
                        LOG.logInfo(methodName, "Found file to download: {0}", file);
                        result = new FileInputStream(file);
                        break;
                    }
                    // all files are either standalone or within zips. All folders are already included within the files list
                    // for standalones but all the zipped entries need to be added.
                    else if(isCompressedFile(file)) {
                        // The lookup inside the archive uses pFileName as the entry name, without
                        // the zip file's own path in front of it.
                        result = getZipFileStream(file, pFileName);
                        if(result != null) {
                            break;
                        }
                    }
                }
            }
            catch (IOException pE) {
                throw new FlexCheckedException(pE);
            }
        }
        else {
            throw new FlexCheckedException("Unable to access files for " + pId);
        }

        return result;
    }

    @Nullable
    private InputStream getZipFileStream(File pZipFile, String pFileName) throws IOException {
        ZipFile zipFile = new ZipFile(pZipFile);
        final ZipEntry entry = zipFile.getEntry(pFileName);
        // With no entry, no stream will own the archive, so it is closed here before returning
        // null.
        if (entry == null) {
            zipFile.close();
            return null;
        }
        // closing the entry stream also closes the zip file it was read from
        return new FilterInputStream(zipFile.getInputStream(entry)) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zipFile.close();
                }
            }
        };
    }

    /**
     * Reports only file entries of the archive; each entry's path is the zip's absolute path plus
     * "/" plus the entry name, so list can later strip the id folder root from it.
     */
    private Collection<ArtifactMetadata> getZipContents(File pZipFile) throws IOException {
        List<ArtifactMetadata> contents = new ArrayList<>();

        final String zipPath = pZipFile.getAbsolutePath();
        try(ZipFile zipFile = new ZipFile(pZipFile)) {
            zipFile.stream().filter(e -> !e.isDirectory()).forEach(e -> {
                String fullPath = zipPath + "/" + e.getName();
                ArtifactMetadata meta = new ArtifactMetadata();
                meta.setName(e.getName());
                // ZipEntry.getSize returns -1 when the archive does not record the uncompressed
                // size.
                meta.setSize(e.getSize());
                meta.setPath(fullPath);
                contents.add(meta);
            });
        }
        return contents;
    }

    /**
     * Null and directories are never treated as archives.
     */
    private boolean isCompressedFile(File pFile) {
        if(pFile == null || pFile.isDirectory()) {
            return false;
        }
        // The check uses the name suffix only and ignores case, so "DATA.ZIP" counts, while the
        // file content is never inspected.
        return Stream.of(".zip").anyMatch(ext -> pFile.getName().toLowerCase().endsWith(ext));
    }
}

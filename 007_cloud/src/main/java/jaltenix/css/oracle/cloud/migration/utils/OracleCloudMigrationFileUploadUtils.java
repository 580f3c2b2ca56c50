package jaltenix.css.oracle.cloud.migration.utils;

import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files a step wrote for upload to Oracle Cloud.
 */
public final class OracleCloudMigrationFileUploadUtils {

    private OracleCloudMigrationFileUploadUtils() {
    }

    /**
     * Zips the files directly inside pDirToZip into temp/pZipFileName under the execution root, so
     * the zip never lands in the folder it packs, and returns the zip's Base64 text.
     */
    public static String createZipFileAndGetBase64Content(String pZipFileName, Path pDirToZip, String pExecRootDir) throws IOException {
        // A zip of the same name from an earlier call is overwritten.
        Path zipFile = Path.of(pExecRootDir, "temp", pZipFileName);
        FlexFileUtils.ensureDirectory(zipFile.getParent());
        List<Path> files;
        try (Stream<Path> listing = Files.list(pDirToZip)) {
            // Only regular files directly in the folder are packed; subfolders are left out.
            // Sorting by path gives the same entry order on every run.
            files = listing.filter(Files::isRegularFile).sorted().toList();
        }
        try (OutputStream out = Files.newOutputStream(zipFile); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        // The whole zip is held in memory. Base64 adds a third, so a 3 MB zip becomes 4 MB of
        // text.
        return Base64.getEncoder().encodeToString(Files.readAllBytes(zipFile));
    }
}

package jaltenix.ff.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

/** File, folder and zip helpers. Text is read and written as UTF-8. */
public final class FlexFileUtils {

    private FlexFileUtils() {
    }

    /** Creates the folder (and its parents) when missing. */
    public static void ensureDirectory(File pDirectory) {
        ensureDirectory(pDirectory.toPath());
    }

    public static void ensureDirectory(Path pDirectory) {
        try {
            // Succeeds when the folder already exists, but fails when a file of that name is in
            // the way.
            Files.createDirectories(pDirectory);
        } catch (IOException e) {
            throw new FlexRuntimeException(e);
        }
    }

    public static void deleteFileSafely(File pFile) {
        // A null argument is accepted and failures are ignored.
        FileUtils.deleteQuietly(pFile);
    }

    /** Deletes the folder and its contents, ignoring errors. */
    public static void deleteDirectorySafely(File pDirectory) {
        FileUtils.deleteQuietly(pDirectory);
    }

    /** Deletes a file or a folder with its contents. */
    public static void delete(File pFile) throws FlexCheckedException {
        try {
            // Throws for a missing file as well, unlike deleteFileSafely.
            FileUtils.forceDelete(pFile);
        } catch (IOException e) {
            throw new FlexCheckedException(e);
        }
    }

    /** Files of the folder whose name ends with "." + pExtension (any case); null if the folder cannot be listed. */
    public static File[] getListOfFilesMatchingExt(File pDirectory, String pExtension) {
        // Both sides are lowercased with Locale.ROOT, so matching does not depend on the default
        // locale.
        String suffix = "." + pExtension.toLowerCase(Locale.ROOT);
        // Subfolders are skipped even when their names match.
        return pDirectory.listFiles(f -> f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(suffix));
    }

    /** The folder's entries; empty, never null, when the folder cannot be listed. */
    public static File[] listFiles(File pDirectory) {
        File[] files = pDirectory.listFiles();
        return files == null ? new File[0] : files;
    }

    public static List<String> read(File pFile) {
        try {
            // Line terminators are removed.
            return FileUtils.readLines(pFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new FlexRuntimeException(e);
        }
    }

    /** The stream's lines; a null stream gives an empty list. The stream is not closed. */
    public static List<String> read(InputStream pStream) {
        if (pStream == null) {
            return new ArrayList<>();
        }
        return IOUtils.readLines(pStream, StandardCharsets.UTF_8);
    }

    public static String readFileAsString(File pFile) {
        try {
            return FileUtils.readFileToString(pFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new FlexRuntimeException(e);
        }
    }

    /** The lines joined with "\n". */
    public static String readFileAsMultiLineString(File pFile) {
        // Lines are rejoined with "\n", so "\r\n" files come back with "\n" and without a final
        // newline.
        return String.join("\n", read(pFile));
    }

    /** The lines joined with "\n"; the stream is not closed. */
    public static String readFileAsMultiLineString(InputStream pStream) {
        return String.join("\n", read(pStream));
    }

    /** Writes the lines, replacing the file. */
    public static void write(File pFile, List<String> pLines) {
        try {
            // Every line, the last included, ends with "\n".
            FileUtils.writeLines(pFile, StandardCharsets.UTF_8.name(), pLines, "\n");
        } catch (IOException e) {
            throw new FlexRuntimeException(e);
        }
    }

    public static void copyFile(File pSource, File pTarget) {
        try {
            FileUtils.copyFile(pSource, pTarget);
        } catch (IOException e) {
            throw new FlexRuntimeException(e);
        }
    }

    /** Copies the folder's contents into the target folder. */
    public static void copyDirectory(File pSource, File pTarget) throws FlexCheckedException {
        try {
            FileUtils.copyDirectory(pSource, pTarget);
        } catch (IOException e) {
            throw new FlexCheckedException(e);
        }
    }

    /** Extracts the zip into the folder; entries that would land outside it are refused. */
    public static void unZip(File pZipFile, File pDirectory) throws FlexCheckedException {
        try (ZipFile zip = new ZipFile(pZipFile)) {
            // Root is absolute and normalized, so the startsWith check below compares like with
            // like.
            Path root = pDirectory.toPath().toAbsolutePath().normalize();
            Files.createDirectories(root);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // normalize folds ".." segments, so "../x" lands outside root and fails the check;
                // an absolute entry name replaces root and fails too.
                Path target = root.resolve(entry.getName()).normalize();
                if (!target.startsWith(root)) {
                    // Files extracted before the refused entry stay on disk.
                    throw new FlexCheckedException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    // Parent folders are created because an archive may list a file before its
                    // folder entry, or without one.
                    Files.createDirectories(target.getParent());
                    // An existing file at the target path is overwritten.
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = Files.newOutputStream(target)) {
                        in.transferTo(out);
                    }
                }
            }
        } catch (IOException e) {
            throw new FlexCheckedException(e);
        }
    }

    /** Zips the folder's contents (not the folder itself) into the file at pZipFilePath. */
    public static void zip(File pDirectory, String pZipFilePath) throws FlexCheckedException {
        // The zip file is created before the folder is listed, so a path inside pDirectory would
        // put the archive into itself.
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(Path.of(pZipFilePath)))) {
            for (File file : listFiles(pDirectory)) {
                if (file.isDirectory()) {
                    // A top-level folder uses its own name as prefix; top-level files get none.
                    zipDirectory(file.getName(), file, zos);
                } else {
                    zipFile("", file, zos);
                }
            }
        } catch (IOException e) {
            throw new FlexCheckedException(e);
        }
    }

    /** Adds the folder, its files and subfolders under the entry path pPrefix. */
    public static void zipDirectory(String pPrefix, File pDirectory, ZipOutputStream pZip) throws FlexCheckedException {
        try {
            // An explicit folder entry keeps empty folders in the archive.
            pZip.putNextEntry(new ZipEntry(pPrefix + "/"));
            pZip.closeEntry();
        } catch (IOException e) {
            throw new FlexCheckedException(e);
        }
        for (File file : listFiles(pDirectory)) {
            if (file.isDirectory()) {
                zipDirectory(pPrefix + "/" + file.getName(), file, pZip);
            } else {
                zipFile(pPrefix, file, pZip);
            }
        }
    }

    /** Adds the file as entry pPrefix/name (just name for an empty prefix). */
    public static void zipFile(String pPrefix, File pFile, ZipOutputStream pZip) throws FlexCheckedException {
        // Prefix "a/b" and file x.txt give the entry "a/b/x.txt".
        String name = pPrefix == null || pPrefix.isEmpty() ? pFile.getName() : pPrefix + "/" + pFile.getName();
        try {
            pZip.putNextEntry(new ZipEntry(name));
            // Writes into the open entry; the zip stream stays open for the next entry.
            Files.copy(pFile.toPath(), pZip);
            pZip.closeEntry();
        } catch (IOException e) {
            throw new FlexCheckedException(e);
        }
    }
}

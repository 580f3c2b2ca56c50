/*
 * Keeps a set of flat XML files inside one plan.zip in a plan folder, and addOrUpdate, delete,
 * list and retrieve all work on the same getZipFile path. Changes never edit the archive in place:
 * addOrUpdate and delete copy each flat entry they keep into a temporary zip in the same folder,
 * then move that zip over plan.zip. addOrUpdate, retrieve and delete take a FlexAPILock keyed by
 * RESOURCE_NAME plus the folder's name, and release it in finally; list reads without it. Entry
 * names containing '/' or '\' are refused as input, and such entries are dropped whenever the zip
 * is rewritten.
 */
package jaltenix.css.model.plan;

import jaltenix.core.services.api.FlexAPILock;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Handles a zip file with xml files in it, stored in a plan's folder as
 * plan.zip.
 */
public class PlanZIP {

  private final static String CLZ_NAM = PlanZIP.class.getName();
  private final static FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  public final static String PLAN_ZIP_NAME = "plan.zip";
  /**
   * Lock resource name shared by addOrUpdate, retrieve and delete; together with the folder name
   * it selects the lock, so the three serialize against each other for one plan folder.
   */
  public final static String RESOURCE_NAME = "CM-PLAN-FILES"; // NON-NLS

  /**
   * Plan folder: plan.zip lives directly in it and temporary zips are created in it. Its simple
   * name, not its full path, is the lock key, so folders with equal names under different parents
   * share one lock.
   */
  private final File mFolder;

  /**
   * The folder need not exist yet; only null is rejected here.
   */
  public PlanZIP(File pFolder) {
    if (pFolder == null) {
      throw new FlexRuntimeException("Plan Folder must not be null.");
    }
    mFolder = pFolder;
  }

  /**
   * Builds the path on each call without checking that the file exists.
   */
  public File getZipFile() {
    return new File(mFolder, PLAN_ZIP_NAME);
  }

  /**
   * Copies pFile into the zip under its own file name, replacing any entry of that name; for
   * example, /tmp/GL-JOURNALS.xml becomes entry GL-JOURNALS.xml. Throws FlexRuntimeException for a
   * null or non-regular file, a name with a path separator, or any I/O failure.
   */
  public void addOrUpdate(File pFile) {
    final String methodName = "addOrUpdate";
    LOG.logInfoEntering(methodName, pFile, getZipFile());
    if (pFile == null) {
      throw new FlexRuntimeException("pFile must not be null");
    }
    if (!pFile.isFile()) {
      throw new FlexRuntimeException("Not a file: " + pFile);
    }
    String entryName = pFile.getName();
    assertFlatEntryName(entryName);
    FlexFileUtils.ensureDirectory(mFolder);
    File zipFile = getZipFile();
    // Lock: avoid concurrent read/write on the same zip within this plan folder.
    FlexAPILock apiLock = new FlexAPILock(20, 300L);
    // Set only after lock returns, so the finally block never unlocks a lock that was not
    // obtained.
    boolean locked = false;
    try {
      apiLock.lock(RESOURCE_NAME, mFolder.getName(), FlexAPILock.FIVE_MINS);
      locked = true;

      // First write: plan.zip is created directly with a single entry, and no temporary copy is
      // needed because there is nothing to keep.
      if (!zipFile.exists()) {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
          zos.putNextEntry(new ZipEntry(entryName));
          Files.copy(pFile.toPath(), zos);
          zos.closeEntry();
        } catch (IOException pE) {
          throw new FlexRuntimeException(pE);
        }
      } else {
        // Rewrite zip: keep all other flat entries, replace (or add) entryName with the new file bytes.
        File tempZip;
        try {
          // The temp zip goes in the plan folder next to plan.zip, so the final move stays within
          // one directory.
          tempZip = File.createTempFile("plan", ".zip", mFolder);
        } catch (IOException pE) {
          throw new FlexRuntimeException(pE);
        }
        boolean replaced = false;
        try {
          try (ZipFile zf = new ZipFile(zipFile);
               ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tempZip))) {
            for (ZipEntry e : Collections.list(zf.entries())) {
              if (e.isDirectory()) {
                continue;
              }
              // Entries with a path separator are not copied, so any such entries in an existing
              // archive disappear on the first rewrite.
              if (!isFlatEntryName(e.getName())) {
                continue;
              }
              if (e.getName().equals(entryName)) {
                continue; // skip; written from pFile below
              }
              zos.putNextEntry(new ZipEntry(e.getName()));
              try (InputStream in = zf.getInputStream(e)) {
                in.transferTo(zos);
              }
              zos.closeEntry();
            }
            // The new content is always written last, so an updated entry moves to the end of the
            // archive order; list sorts names, so its callers do not see this.
            zos.putNextEntry(new ZipEntry(entryName));
            try (InputStream in = new FileInputStream(pFile)) {
              in.transferTo(zos);
            }
            zos.closeEntry();
          }
          // plan.zip is replaced only after both streams are closed and the temp zip is complete;
          // a failure before this point leaves the old archive as it was.
          Files.move(tempZip.toPath(), zipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
          replaced = true;
        } catch (IOException pE) {
          throw new FlexRuntimeException(pE);
        } finally {
          // On failure the partly written temp zip is removed; after a successful move it no
          // longer exists under its temp name.
          if (!replaced && tempZip.exists()) {
            FlexFileUtils.deleteFileSafely(tempZip);
          }
        }
      }
    } finally {
      if (locked) {
        apiLock.unlock(RESOURCE_NAME, mFolder.getName());
      }
    }
    LOG.logInfoExiting(methodName);
  }

  /**
   * Returns the sorted names of flat file entries, or an empty immutable list when plan.zip is
   * absent; an unreadable archive surfaces as FlexRuntimeException.
   */
  public List<String> list() {
    final String methodName = "list";
    LOG.logInfoEntering(methodName, getZipFile());
    File zipFile = getZipFile();
    if (!zipFile.isFile()) {
      LOG.logInfoExiting(methodName);
      return List.of();
    }
    try {
      List<String> names = new ArrayList<>();
      try (ZipFile zf = new ZipFile(zipFile)) {
        for (ZipEntry e : Collections.list(zf.entries())) {
          if (e.isDirectory()) {
            continue;
          }
          String n = e.getName();
          if (isFlatEntryName(n)) {
            names.add(n);
          }
        }
      }
      Collections.sort(names);
      LOG.logInfoExiting(methodName, names);
      return names;
    } catch (IOException pE) {
      throw new FlexRuntimeException(pE);
    }
  }

  /**
   * Splits each entry name into (module, step) at the first hyphen after stripping ".xml". For
   * example, "GL-JOURNALS.xml" gives (GL, JOURNALS) and "A-B-C.xml" gives (A, B-C), while
   * "notes.xml" has no hyphen and is skipped. Pairs come out in the sorted order of list.
   */
  public List<Pair<String, String>> listModuleSteps() {
    List<Pair<String, String>> list = new ArrayList<>();
    List<String> entries = list();
    if (FlexCommonUtils.isNotEmpty(entries)) {
      for (String entry : entries) {
        // replace removes every ".xml" in the name, not only a trailing one.
        String trimmed = entry.replace(".xml", "").trim();
        String[] parts = trimmed.split("-", 2);
        if (parts.length == 2) {
          list.add(Pair.of(parts[0], parts[1]));
        }
      }
    }
    return list;
  }

  /**
   * Extracts one entry into pDestinationFolder under the same name, overwrites any existing file
   * there, and returns that file. Unlike list, this method treats a missing plan.zip as an error,
   * and it does the same for an absent or directory entry.
   */
  public File retrieve(String pEntryName, File pDestinationFolder) {
    final String methodName = "retrieve";
    LOG.logInfoEntering(methodName, pEntryName, pDestinationFolder, getZipFile());
    if (pEntryName == null) {
      throw new FlexRuntimeException("pEntryName must not be null");
    }
    if (pDestinationFolder == null) {
      throw new FlexRuntimeException("pDestinationFolder must not be null");
    }
    assertFlatEntryName(pEntryName);
    File zipFile = getZipFile();
    if (!zipFile.isFile()) {
      throw new FlexRuntimeException("Missing zip: " + zipFile);
    }
    FlexFileUtils.ensureDirectory(pDestinationFolder);
    File outFile = new File(pDestinationFolder, pEntryName);
    // Lock: same name as addOrUpdate so extract/replace do not interleave.
    FlexAPILock apiLock = new FlexAPILock(20, 300L);
    boolean locked = false;
    try {
      apiLock.lock(RESOURCE_NAME, mFolder.getName(), FlexAPILock.FIVE_MINS);
      locked = true;
      try (ZipFile zf = new ZipFile(zipFile)) {
        // Lookup is by exact name; the name was already checked to be flat.
        ZipEntry entry = zf.getEntry(pEntryName);
        if (entry == null || entry.isDirectory()) {
          throw new FlexRuntimeException(
            "No file entry '" + pEntryName + "' in " + zipFile);
        }
        try (InputStream in = zf.getInputStream(entry)) {
          Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
      } catch (IOException pE) {
        throw new FlexRuntimeException(pE);
      }
    } finally {
      if (locked) {
        apiLock.unlock(RESOURCE_NAME, mFolder.getName());
      }
    }
    LOG.logInfoExiting(methodName, outFile);
    return outFile;
  }

  /**
   * Removes one entry by rewriting the zip without it. A missing plan.zip makes this a silent
   * no-op. A name that is not in the archive still causes the zip to be rewritten with the same
   * flat entries.
   */
  public void delete(String pEntryName) {
    final String methodName = "delete";
    LOG.logInfoEntering(methodName, pEntryName, getZipFile());
    if (pEntryName == null) {
      throw new FlexRuntimeException("pEntryName must not be null");
    }
    assertFlatEntryName(pEntryName);
    File zipFile = getZipFile();
    if (zipFile.isFile()) {
      // Lock: same as addOrUpdate so delete vs add do not race on the same zip.
      FlexAPILock apiLock = new FlexAPILock(20, 300L);
      boolean locked = false;
      try {
        apiLock.lock(RESOURCE_NAME, mFolder.getName(), FlexAPILock.FIVE_MINS);
        locked = true;
        File tempZip;
        try {
          tempZip = File.createTempFile("plan", ".zip", mFolder);
        } catch (IOException pE) {
          throw new FlexRuntimeException(pE);
        }
        boolean moved = false;
        try {
          try (ZipFile zf = new ZipFile(zipFile);
               ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tempZip))) {
            for (ZipEntry e : Collections.list(zf.entries())) {
              if (e.isDirectory()) {
                continue;
              }
              if (!isFlatEntryName(e.getName())) {
                continue;
              }
              if (e.getName().equals(pEntryName)) {
                continue; // omitted: deleted entry
              }
              zos.putNextEntry(new ZipEntry(e.getName()));
              try (InputStream in = zf.getInputStream(e)) {
                in.transferTo(zos);
              }
              zos.closeEntry();
            }
          }
          Files.move(tempZip.toPath(), zipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
          moved = true;
        } catch (IOException pE) {
          throw new FlexRuntimeException(pE);
        } finally {
          if (!moved && tempZip.exists()) {
            FlexFileUtils.deleteFileSafely(tempZip);
          }
        }
      } finally {
        if (locked) {
          apiLock.unlock(RESOURCE_NAME, mFolder.getName());
        }
      }
    }
    LOG.logInfoExiting(methodName);
  }

  /**
   * Example: "GL-JOURNALS.xml" is flat, while "sub/a.xml" and "sub\a.xml" are not. pName must be
   * non-null.
   */
  private static boolean isFlatEntryName(String pName) {
    return pName.indexOf('/') < 0 && pName.indexOf('\\') < 0;
  }

  private static void assertFlatEntryName(String pName) {
    if (!isFlatEntryName(pName)) {
      throw new FlexRuntimeException(
        "Entry name must not contain path separators: " + pName);
    }
  }

}

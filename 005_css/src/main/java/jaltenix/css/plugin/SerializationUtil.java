/*
 * Stores one object per file as a Java object stream through a buffered file stream, and reads it
 * back the same way. The object read must be Serializable. Read failures from an unknown class or
 * a failed cast are reported as IOException naming the file. The single shared instance has no
 * instance fields.
 */
package jaltenix.css.plugin;

import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Writes and reads the files the server and the plugin process exchange (context, result, exception)
 * as Java object streams.
 */
public class SerializationUtil {

    private static final String CLZ_NAM = SerializationUtil.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private static final SerializationUtil INSTANCE = new SerializationUtil();

    private SerializationUtil() {
    }

    public static SerializationUtil getInstance() {
        return INSTANCE;
    }

    public void serialize(Serializable pObject, File pFile) throws IOException {
        final String methodName = "serialize";
        LOG.logFinestEntering(methodName, pFile);
        File parent = pFile.getAbsoluteFile().getParentFile();
        // Missing parent directories are created first so the file can be opened. A failed mkdirs
        // is reported with the directory's name instead of a failure from the file stream.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create directory " + parent);
        }
        // Closing the object stream flushes the buffer; without the close the file could be left
        // incomplete.
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(pFile)))) {
            out.writeObject(pObject);
        }
        LOG.logFinestExiting(methodName);
    }

    public Serializable deserialize(File pFile) throws IOException {
        final String methodName = "deserialize";
        LOG.logFinestEntering(methodName, pFile);
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(pFile)))) {
            Serializable object = (Serializable) in.readObject();
            LOG.logFinestExiting(methodName);
            return object;
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException("Cannot read object from " + pFile, e);
        }
    }

    public void deleteFile(File pFile) {
        final String methodName = "deleteFile";
        // A null or absent file is skipped. A failed delete is only logged as a warning and does
        // not throw.
        if (pFile != null && pFile.exists() && !pFile.delete()) {
            LOG.logWarning(methodName, "Could not delete {0}", pFile);
        }
    }
}

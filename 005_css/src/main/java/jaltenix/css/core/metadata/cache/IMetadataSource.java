package jaltenix.css.core.metadata.cache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where a plugin's metadata files come from. Implementations need a public no-arg constructor.
 */
public interface IMetadataSource {

    /**
     * @param fileName metadata file name, relative to the metadata root
     * @return the file's stream, or null when the source has no such file
     */
    InputStream getMetadataStream(String fileName) throws IOException;
}

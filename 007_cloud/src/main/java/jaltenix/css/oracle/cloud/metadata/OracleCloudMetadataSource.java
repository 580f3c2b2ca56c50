/*
 * Serves metadata files from the metadata/ folder on this plugin's class path. A request for
 * /x.xml and a request for x.xml both read metadata/x.xml.
 */
package jaltenix.css.oracle.cloud.metadata;

import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.io.InputStream;

public class OracleCloudMetadataSource implements IMetadataSource {

    ClassLoader classLoader = OracleCloudMetadataSource.class.getClassLoader();

    @Override
    public InputStream getMetadataStream(String fileName) throws IOException {
        // Class-loader resource names are never absolute, so a leading slash is dropped.
        if (FlexCommonUtils.isNotEmpty(fileName) && fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }
        // getResourceAsStream gives null when no such resource exists.
        return classLoader.getResourceAsStream("metadata/" + fileName);
    }

}

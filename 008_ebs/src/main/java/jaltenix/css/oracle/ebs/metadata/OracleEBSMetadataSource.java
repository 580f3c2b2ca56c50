/*
 * Serves metadata files from the class loader's resources, looking up each requested name under
 * the metadata folder.
 */
package jaltenix.css.oracle.ebs.metadata;

import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.io.InputStream;

public class OracleEBSMetadataSource implements IMetadataSource {

    ClassLoader classLoader = OracleEBSMetadataSource.class.getClassLoader();

    @Override
    public InputStream getMetadataStream(String fileName) throws IOException {
        // A leading slash is dropped, so "/a.xml" resolves to "metadata/a.xml".
        if (FlexCommonUtils.isNotEmpty(fileName) && fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }
        return classLoader.getResourceAsStream("metadata/" + fileName);
    }

}

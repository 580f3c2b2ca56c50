/*
 * Describes one file of the artifact repository by its name, size in bytes and absolute path,
 * filled either from a File or through setters.
 */
package jaltenix.css.model.integration.artifactrepository;

import jaltenix.ff.common.core.pojos.BasePOJO;

import java.io.File;

/**
 * A file of the artifact repository: its name, size and path.
 */
public class ArtifactMetadata extends BasePOJO {

    private static final long serialVersionUID = 1L;

    private String mName;
    private long mSize;
    private String mPath;

    public ArtifactMetadata() {
    }

    /**
     * File.length gives 0 for a file that does not exist, and getAbsolutePath resolves a relative
     * file against the working directory, so the values reflect the file at construction time.
     */
    public ArtifactMetadata(File pFile) {
        mName = pFile.getName();
        mSize = pFile.length();
        mPath = pFile.getAbsolutePath();
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long pSize) {
        mSize = pSize;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String pPath) {
        mPath = pPath;
    }
}

/*
 * Plain holder of one tracked data load. Setters store their argument unchecked and getters hand
 * back the same reference, so nulls pass through.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

/**
 * Data object of CSS.DATALOAD_TRACK.
 */
public class DataloadTrackDataObject extends FlexDataObject
{
    /**
     * Pinned so that Java serialization does not derive its own id from the class shape, which
     * would shift whenever a field is added.
     */
    private static final long serialVersionUID = 1L;

    private Long mDataloadTrackId;
    private String mFileHash;
    private String mFileName;
    /**
     * The getter returns this same mutable Timestamp, so changing it changes the object.
     */
    private Timestamp mCreatedOn;
    private String mCreatedBy;

    public Long getDataloadTrackId()
    {
        return mDataloadTrackId;
    }

    public void setDataloadTrackId(Long pDataloadTrackId)
    {
        mDataloadTrackId = pDataloadTrackId;
    }

    public String getFileHash()
    {
        return mFileHash;
    }

    public void setFileHash(String pFileHash)
    {
        mFileHash = pFileHash;
    }

    public String getFileName()
    {
        return mFileName;
    }

    public void setFileName(String pFileName)
    {
        mFileName = pFileName;
    }

    public Timestamp getCreatedOn()
    {
        return mCreatedOn;
    }

    public void setCreatedOn(Timestamp pCreatedOn)
    {
        mCreatedOn = pCreatedOn;
    }

    public String getCreatedBy()
    {
        return mCreatedBy;
    }

    public void setCreatedBy(String pCreatedBy)
    {
        mCreatedBy = pCreatedBy;
    }
}

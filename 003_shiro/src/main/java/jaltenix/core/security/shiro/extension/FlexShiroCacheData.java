/*
 * Wraps a cached value with a fixed lifetime of 600000 ms from construction; isExpired becomes
 * true only strictly after that instant.
 */
package jaltenix.core.security.shiro.extension;

public class FlexShiroCacheData
{
    private final long mCreatedOn = System.currentTimeMillis();
    private final long mExpiresOn = mCreatedOn + 600000L; // 10 minutes

    private final Object mData;


    FlexShiroCacheData(Object pData)
    {
        mData = pData;
    }

    public boolean isExpired()
    {
        return System.currentTimeMillis() > mExpiresOn;
    }

    public Object getData()
    {
        return mData;
    }
}

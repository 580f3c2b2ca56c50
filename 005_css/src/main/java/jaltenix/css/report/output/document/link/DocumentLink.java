/*
 * Holds a link target: an internal reference string, an optional document containing the target,
 * and optional marker text. All fields are mutable, and the with-methods set a value and return
 * the same instance so that calls can be chained.
 */
package jaltenix.css.report.output.document.link;

import jaltenix.css.report.output.document.interfaces.IOutputDocument;

import java.io.Serial;
import java.io.Serializable;

public class DocumentLink implements Serializable
{
    @Serial
    private static final long serialVersionUID = 3670592227441528054L;
    private String mInternalReference;
    /**
     * Stays null unless it is passed to the two-argument constructor, the setter or
     * withExternalReference.
     */
    private IOutputDocument mExternalReference;
    /**
     * No constructor sets this field; only the setter or withMarkerText does.
     */
    private String mMarkerText;

    public DocumentLink(String pInternalReference)
    {
        mInternalReference = pInternalReference;
    }

    public DocumentLink(String pInternalReference, IOutputDocument pExternalReference)
    {
        this(pInternalReference);
        mExternalReference = pExternalReference;
    }

    public String getInternalReference()
    {
        return mInternalReference;
    }

    public void setInternalReference(String pInternalReference)
    {
        mInternalReference = pInternalReference;
    }

    public IOutputDocument getExternalReference()
    {
        return mExternalReference;
    }

    public void setExternalReference(IOutputDocument pExternalReference)
    {
        mExternalReference = pExternalReference;
    }

    /**
     * Changes this link instead of copying it, so every holder of the instance sees the new
     * reference.
     */
    public DocumentLink withExternalReference(IOutputDocument pExternalReference)
    {
        mExternalReference = pExternalReference;
        return this;
    }

    public String getMarkerText()
    {
        return mMarkerText;
    }

    public void setMarkerText(String pMarkerText)
    {
        mMarkerText = pMarkerText;
    }

    public DocumentLink withMarkerText(String pMarkerText)
    {
        mMarkerText = pMarkerText;
        return this;
    }
}

/*
 * Ties each report output format to two things: the file extension its files carry and the
 * IOutputDocument implementation that writes it. A caller can then pick both from one constant.
 */
package jaltenix.css.report.output.document;

import jaltenix.css.report.output.document.excel.ExcelOutputDocument;
import jaltenix.css.report.output.document.html.HTMLOutputDocument;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.document.json.JSONOutputDocument;
import jaltenix.css.report.output.document.xml.XMLOutputDocument;

public enum OutputDocumentType {

    HTML( "html", HTMLOutputDocument.class ),
    XML( "xml", XMLOutputDocument.class ),
    JSON( "json", JSONOutputDocument.class ),
    /**
     * The extension here is "xlsx" rather than the lowercase constant name, so the name cannot
     * stand in for the extension.
     */
    EXCEL( "xlsx", ExcelOutputDocument.class );

    private final String mFileExtension;
    private final Class< ? extends IOutputDocument > mClass;

    OutputDocumentType( final String pFileExtension, final Class< ? extends IOutputDocument > pClass ) {
        mFileExtension = pFileExtension;
        mClass = pClass;
    }

    public String getFileExtension() {
        return mFileExtension;
    }

    public Class< ? extends IOutputDocument > getDocClass() {
        return mClass;
    }
}

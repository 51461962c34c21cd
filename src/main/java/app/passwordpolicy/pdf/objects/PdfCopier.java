package app.passwordpolicy.pdf.objects;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfString;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Copies pages of read documents into a new document (OpenPDF's PdfCopy).
 */
public class PdfCopier {
    
    private final PdfCopy copy;
    
    /** Starts a copy written to out; the pages go into document, which is opened after this and
     * closed to finish the output. */
    public PdfCopier(Document document, OutputStream out) throws DocumentException
    {
        copy = new PdfCopy(document, out);
    }
    
    /** Imports the page (the first page is 1) of the document, to be added with addPage. */
    public PdfPage getImportedPage(PdfDocument document, int page)
    {
        // The page is imported through this copy, so it can be added to this copy only.
        return new PdfPage(copy.getImportedPage(document.reader, page));
    }
    
    /** Appends the imported page. */
    public void addPage(PdfPage page) throws IOException, DocumentException
    {
        copy.addPage(page.page);
    }
    
    /** Copies the document's AcroForm across; the form of the last document copied is the one
     * written. */
    public void copyDocument(PdfDocument document) throws IOException, DocumentException
    {
        copy.copyAcroForm(document.reader);
    }
    
    /** Sets a document information entry; a later value for the same key replaces an earlier one. */
    public void addInfoEntry(String key, String value)
    {
        // Values are stored as Unicode strings so non-Latin text survives; the key becomes a PDF
        // name as it is.
        copy.getInfo().put(new PdfName(key), new PdfString(value, PdfObject.TEXT_UNICODE));
    }
    
    /** Sets the bookmarks of the new document. */
    public void setBookmarks(List<Map<String, Object>> bookmarks)
    {
        // Page numbers count pages of the new document, so bookmarks of later documents are
        // shifted first with PdfMerger.shiftBookmarks.
        copy.setOutlines(bookmarks);
    }
}

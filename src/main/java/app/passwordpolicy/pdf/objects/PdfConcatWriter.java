package app.passwordpolicy.pdf.objects;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfEncodings;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Concatenates whole documents, their form fields included, into a new document (OpenPDF's PdfCopyFields).
 */
public class PdfConcatWriter {
    
    private final PdfCopyFields copy;
    
    /** Starts a new document written to out; close() finishes it. */
    public PdfConcatWriter(OutputStream out) throws DocumentException
    {
        // The output is complete only after close(); until then it is unfinished.
        copy = new PdfCopyFields(out);
    }
    
    /** Appends all pages and form fields of the document. */
    public void addDocument(PdfDocument document) throws DocumentException, IOException
    {
        copy.addDocument(document.reader);
    }
    
    /** Sets the bookmarks of the new document. */
    public void addBookmarks(List<Map<String, Object>> bookmarks)
    {
        copy.setOutlines(bookmarks);
    }
    
    /** Adds a document-level script under the given name. */
    public void addScript(String name, String script)
    {
        // A script with characters outside PDFDocEncoding is stored as Unicode so that it is not
        // mangled.
        copy.getWriter().addJavaScript(name, script, !PdfEncodings.isPdfDocEncoding(script));
    }
    
    /** Writes the new document and closes it. */
    public void close()
    {
        copy.close();
    }
}

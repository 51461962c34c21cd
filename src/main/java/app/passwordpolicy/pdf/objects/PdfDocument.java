package app.passwordpolicy.pdf.objects;

import app.passwordpolicy.pdf.PdfRectangle;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;
import java.util.HashMap;

/**
 * A PDF file read into memory (OpenPDF's PdfReader).
 */
public class PdfDocument {
    
    final PdfReader reader;
    
    /** Reads the PDF file at the given path. */
    public PdfDocument(String path) throws IOException
    {
        reader = new PdfReader(path);
    }
    
    /** Returns the document information entries (title, author, ...) by key. */
    public HashMap<String, String> getInfo()
    {
        return new HashMap<String, String>(reader.getInfo());
    }
    
    /** Returns the document catalog, the reader's own dictionary. */
    public PdfDictionary getCatalog()
    {
        return new PdfDictionary(reader.getCatalog());
    }
    
    /** Returns the object that obj stands for, following an indirect reference: a dictionary as a
     * PdfDictionary, null for null. */
    public static Object resolve(Object obj)
    {
        com.lowagie.text.pdf.PdfObject resolved = PdfReader.getPdfObject((com.lowagie.text.pdf.PdfObject) obj);
        if (resolved instanceof com.lowagie.text.pdf.PdfDictionary) {
            return new PdfDictionary((com.lowagie.text.pdf.PdfDictionary) resolved);
        }
        return resolved;
    }
    
    /** Returns the document-level JavaScript, all scripts joined, or null if there is none. */
    public String getJavaScript() throws IOException
    {
        return reader.getJavaScript();
    }
    
    /** Returns the number of pages. */
    public int getPageCount()
    {
        return reader.getNumberOfPages();
    }
    
    /** Returns the media box of the page (the first page is 1). */
    public PdfRectangle getMediaBox(int page)
    {
        return toRectangle(reader.getPageSize(page));
    }
    
    /** Returns the crop box of the page (the first page is 1). */
    public PdfRectangle getCropBox(int page)
    {
        return toRectangle(reader.getCropBox(page));
    }
    
    /** Returns the document's form fields. */
    public FormFields getFormFields()
    {
        return new FormFields(reader.getAcroFields());
    }
    
    /** Lets go of the file. The document has been read, so it stays usable; its streams are read
     * again from the path when it is written out. */
    public void release()
    {
        reader.close();
    }
    
    private static PdfRectangle toRectangle(Rectangle box)
    {
        return new PdfRectangle(box.getLeft(), box.getBottom(), box.getRight(), box.getTop());
    }
}

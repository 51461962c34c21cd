package app.passwordpolicy.pdf.objects;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfObject;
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
        // The file is parsed here; a missing or malformed file throws IOException.
        reader = new PdfReader(path);
    }
    
    /** Returns the document information entries (title, author, ...) by key. */
    public HashMap<String, String> getInfo()
    {
        // A copy, so changes to it do not reach the reader's information.
        return new HashMap<String, String>(reader.getInfo());
    }
    
    /** Returns the document catalog, the reader's own dictionary. */
    public PdfDictionary getCatalog()
    {
        // Not a copy: changes to it go into any output written from this reader.
        return reader.getCatalog();
    }
    
    /** Returns the object that obj stands for, following an indirect reference; null for null. */
    public static PdfObject resolve(PdfObject obj)
    {
        return PdfReader.getPdfObject(obj);
    }
    
    /** Returns the document-level JavaScript, all scripts joined, or null if there is none. */
    public String getJavaScript() throws IOException
    {
        return reader.getJavaScript();
    }
    
    /** Returns the number of pages. */
    public int getPageCount()
    {
        // Page methods here count from 1 up to this number.
        return reader.getNumberOfPages();
    }
    
    /** Returns the crop box of the page (the first page is 1). */
    public Rectangle getCropBox(int page)
    {
        return reader.getCropBox(page);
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
}

package app.passwordpolicy.pdf.objects;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfException;
import com.lowagie.text.pdf.PdfName;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a read document, with the pages, fields, actions and scripts added to it, into a new
 * file (OpenPDF's PdfStamper).
 */
public class PdfStamper {
    
    private final com.lowagie.text.pdf.PdfStamper stamper;
    
    private final PdfStampWriter writer;
    
    /** Starts stamping the document into out; close() finishes the output. */
    public PdfStamper(PdfDocument document, OutputStream out) throws DocumentException, IOException
    {
        // The stamper works on the reader itself, so one PdfDocument feeds one stamper.
        stamper = new com.lowagie.text.pdf.PdfStamper(document.reader, out);
        // Made once, so getWriter hands out the same object on every call.
        writer = new PdfStampWriter(stamper.getWriter(), document.reader);
    }
    
    /** Returns the form fields of the stamped document. */
    public FormFields getAcroFields()
    {
        return new FormFields(stamper.getAcroFields());
    }
    
    /** Imports the page (the first page is 1) of another document, to be drawn here. */
    public PdfPage getImportedPage(PdfDocument document, int page)
    {
        // The page is imported into this stamper's output; draw it on a canvas from
        // getOverContent.
        return new PdfPage(stamper.getImportedPage(document.reader, page));
    }
    
    /** Inserts an empty page of the given media box so that it becomes page number page;
     * past the last page it is appended. */
    public void insertBlankPage(int page, Rectangle mediaBox)
    {
        // Pages from this number on move up by one, so later page numbers shift.
        stamper.insertPage(page, mediaBox);
    }
    
    /** Returns the content drawn over the page's own content. */
    public PdfCanvas getOverContent(int page)
    {
        // Drawn after the page's own content, so it covers it.
        return new PdfCanvas(stamper.getOverContent(page));
    }
    
    /** Returns the writer, which actions and fields for this document are made for. */
    public PdfStampWriter getWriter()
    {
        return writer;
    }
    
    /** Sets the page's additional action of the given type, such as PdfAnnotation.ADDITIONAL_ACTION. */
    public void addAdditionalAction(PdfName type, PdfAction action, int page) throws PdfException
    {
        stamper.setPageAction(type, action.action, page);
    }
    
    /** Adds the field, with its kids, to the form and onto the page. */
    public void addFormField(PdfFormField field, int page)
    {
        // Buttons built into a radio group come with the group, so the group is added once, not
        // each button.
        stamper.addAnnotation(field.field, page);
    }
    
    /** Sets the document-level JavaScript: the script replaces all scripts the document had. */
    public void setJavaScript(String script)
    {
        stamper.addJavaScript(script);
    }
    
    /** Writes the output and closes it. */
    public void close() throws DocumentException, IOException
    {
        // The output is complete only after this; the stamper and its writer are finished then.
        stamper.close();
    }
}

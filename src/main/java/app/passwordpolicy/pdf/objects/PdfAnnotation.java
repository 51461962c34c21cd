package app.passwordpolicy.pdf.objects;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Action types of annotations and pages.
 */
public class PdfAnnotation {
    
    /** The additional action of a page that runs when the page is opened. */
    public static final PdfName ADDITIONAL_ACTION = PdfWriter.PAGE_OPEN;
}

package app.passwordpolicy.pdf.objects;

/**
 * Action types of annotations and pages.
 */
public class PdfAnnotation {
    
    /** The additional action of a page that runs when the page is opened. */
    public static final PdfName ADDITIONAL_ACTION = new PdfName(com.lowagie.text.pdf.PdfWriter.PAGE_OPEN);
}

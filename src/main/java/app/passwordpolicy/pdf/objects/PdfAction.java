package app.passwordpolicy.pdf.objects;

/**
 * An action of a page or a form field (OpenPDF's PdfAction).
 */
public class PdfAction {
    
    final com.lowagie.text.pdf.PdfAction action;
    
    PdfAction(com.lowagie.text.pdf.PdfAction action)
    {
        this.action = action;
    }
    
    /** Makes an action that runs the JavaScript code, for the document that writer writes. */
    public static PdfAction javaScript(String code, PdfStampWriter writer)
    {
        // The action is built for writer's document, so it belongs in that document only.
        return new PdfAction(com.lowagie.text.pdf.PdfAction.javaScript(code, writer.writer));
    }
}

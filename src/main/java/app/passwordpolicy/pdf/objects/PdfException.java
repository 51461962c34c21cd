package app.passwordpolicy.pdf.objects;

/**
 * Thrown when OpenPDF refuses a PDF operation, such as a page action of an unknown type.
 */
public class PdfException extends Exception {
    
    PdfException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}

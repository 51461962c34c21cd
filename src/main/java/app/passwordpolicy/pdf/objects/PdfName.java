package app.passwordpolicy.pdf.objects;

/**
 * A PDF name, used as a dictionary key or an action type (OpenPDF's PdfName).
 */
public class PdfName {
    
    /** The catalog's key of the AcroForm dictionary. */
    public static final PdfName ACROFORM = new PdfName(com.lowagie.text.pdf.PdfName.ACROFORM);
    
    final com.lowagie.text.pdf.PdfName name;
    
    /** Makes the name with the given text, without the leading slash. */
    public PdfName(String name)
    {
        this(new com.lowagie.text.pdf.PdfName(name));
    }
    
    PdfName(com.lowagie.text.pdf.PdfName name)
    {
        this.name = name;
    }
}

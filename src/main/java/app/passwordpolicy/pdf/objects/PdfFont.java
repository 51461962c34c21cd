package app.passwordpolicy.pdf.objects;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

/**
 * A font for form fields (OpenPDF's BaseFont).
 */
public class PdfFont {
    
    final BaseFont font;
    
    PdfFont(BaseFont font)
    {
        this.font = font;
    }
    
    /** Makes the font of the given name (such as "Helvetica-Bold") in the given encoding
     * ("winansi" is the WinAnsi encoding), embedded in the output or not. */
    public static PdfFont createFont(String name, String encoding, boolean embedded) throws DocumentException, IOException
    {
        return new PdfFont(BaseFont.createFont(name, encoding, embedded));
    }
}

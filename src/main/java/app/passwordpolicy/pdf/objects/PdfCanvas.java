package app.passwordpolicy.pdf.objects;

import com.lowagie.text.pdf.PdfContentByte;

/**
 * The content drawn over a page of a stamped document (OpenPDF's PdfContentByte).
 */
public class PdfCanvas {
    
    private final PdfContentByte content;
    
    PdfCanvas(PdfContentByte content)
    {
        this.content = content;
    }
    
    /** Draws the imported page with its lower left corner at (x, y). */
    public void addTemplate(PdfPage page, float x, float y)
    {
        // x and y are in the target page's units; the imported page keeps its own size, unscaled.
        content.addTemplate(page.page, x, y);
    }
}

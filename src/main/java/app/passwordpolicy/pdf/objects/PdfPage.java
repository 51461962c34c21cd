package app.passwordpolicy.pdf.objects;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfImportedPage;

/**
 * A page of one document imported into another, to be drawn or added there (OpenPDF's PdfImportedPage).
 */
public class PdfPage {
    
    final PdfImportedPage page;
    
    PdfPage(PdfImportedPage page)
    {
        this.page = page;
    }
    
    /** Returns the media box of the page in its own document. */
    public Rectangle getMediaBox()
    {
        // A new Rectangle, so changing it leaves the imported page's box alone.
        return new Rectangle(page.getBoundingBox());
    }
}

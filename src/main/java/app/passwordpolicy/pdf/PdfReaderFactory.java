package app.passwordpolicy.pdf;

import com.lowagie.text.Document;

/**
 * The document that a PdfCopier writes its pages into (OpenPDF's Document): open it after the
 * copier is made, and close it to finish the output file.
 */
public class PdfReaderFactory extends Document {
    
    /** Makes a document whose default page size is the given rectangle. */
    public PdfReaderFactory(PdfRectangle pageSize)
    {
        super(pageSize);
    }
}

package app.passwordpolicy.pdf.objects;

import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

/**
 * The writer of a PdfStamper, which actions, fields and radio groups are made for.
 */
public class PdfStampWriter {
    
    final PdfWriter writer;
    
    private final PdfReader reader;
    
    PdfStampWriter(PdfWriter writer, PdfReader reader)
    {
        this.writer = writer;
        this.reader = reader;
    }
    
    /** Registers the field, once added to a page, in the AcroForm's calculation order (/CO),
     * so its calculate script runs. */
    public void addToAcroForm(PdfFormField field)
    {
        // The catalog must already hold an /AcroForm; this code makes none.
        PdfDictionary acroForm = reader.getCatalog().getAsDict(PdfName.ACROFORM);
        PdfArray order = acroForm.getAsArray(PdfName.CO);
        if (order == null) {
            order = new PdfArray();
            // The new array goes into the form, so later calls add to the same order.
            acroForm.put(PdfName.CO, order);
        }
        // Adding the same field twice lists it twice.
        order.add(field.field.getIndirectReference());
    }
}

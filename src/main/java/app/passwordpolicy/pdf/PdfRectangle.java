package app.passwordpolicy.pdf;

import com.lowagie.text.Rectangle;

/**
 * A rectangle in PDF units, given by its lower left and upper right corners (OpenPDF's Rectangle).
 */
public class PdfRectangle extends Rectangle {
    
    /** Makes the rectangle from its lower left (llx, lly) and upper right (urx, ury) corners. */
    public PdfRectangle(float llx, float lly, float urx, float ury)
    {
        super(llx, lly, urx, ury);
    }
    
    /** Returns this rectangle turned by 90 degrees: x and y swapped, so width and height swap. */
    @Override
    public PdfRectangle rotate()
    {
        PdfRectangle rotated = new PdfRectangle(getBottom(), getLeft(), getTop(), getRight());
        rotated.rotation = (rotation + 90) % 360;
        return rotated;
    }
}

package app.passwordpolicy.pdf.objects;

import com.lowagie.text.pdf.SimpleBookmark;

import java.util.List;
import java.util.Map;

/**
 * Reads and shifts bookmarks, for merging documents (OpenPDF's SimpleBookmark).
 */
public class PdfMerger {
    
    /** Returns the document's bookmarks, or null if it has none. */
    public static List<Map<String, Object>> getBookmarks(PdfDocument document)
    {
        return SimpleBookmark.getBookmarkList(document.reader);
    }
    
    /** Moves the bookmarks' target pages by shift; pageRange limits it to pairs of first and last
     * page, null for all pages. */
    public static void shiftBookmarks(List<Map<String, Object>> bookmarks, int shift, int[] pageRange)
    {
        // The maps are changed in place and shift may be negative. Example: pageRange {3, 5} moves
        // only bookmarks that point to pages 3 to 5.
        SimpleBookmark.shiftPageNumbersInRange(bookmarks, shift, pageRange);
    }
}

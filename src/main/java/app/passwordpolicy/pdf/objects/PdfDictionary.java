package app.passwordpolicy.pdf.objects;

/**
 * A dictionary of a read document. It is the reader's own dictionary, so a change made here
 * shows in what is written from that reader.
 */
public class PdfDictionary {
    
    final com.lowagie.text.pdf.PdfDictionary dictionary;
    
    PdfDictionary(com.lowagie.text.pdf.PdfDictionary dictionary)
    {
        this.dictionary = dictionary;
    }
    
    /** Returns the entry under key as it is stored (maybe an indirect reference, see
     * PdfDocument.resolve), or null if there is none. */
    public Object get(PdfName key)
    {
        return dictionary.get(key.name);
    }
    
    /** Removes the entry under key, if there is one. */
    public void remove(PdfName key)
    {
        dictionary.remove(key.name);
    }
}

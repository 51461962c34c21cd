/*
 * Checks DocumentMerger's three static merges against small PDFs that each test writes into a
 * temporary directory. A test builds each input through start(), which leaves the Document open in
 * the shared doc field so the returned writer can still add info, outlines, scripts or fields.
 * doc.close() must therefore come before the next start() and before the merge. The merge's output
 * path goes through read(), and widths() turns the result into page widths; since the inputs
 * differ in width, this shows which input each page came from and in what order.
 */
package app.passwordpolicy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RadioCheckField;
import com.lowagie.text.pdf.SimpleBookmark;
import com.lowagie.text.pdf.TextField;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the three merges of DocumentMerger on PDFs that each test writes.
 */
class DocumentMergerTest {
    
    /**
     * JUnit supplies a fresh directory for each test, so the fixed names a.pdf and b.pdf never
     * meet files from another test.
     */
    @TempDir
    File dir;
    
    /** The document that start() opened; the test closes it. */
    private Document doc;
    
    /**
     * Two 2-page inputs, 200 and 300 wide, so widths {200, 200, 300, 300} mean all of file1's
     * pages come first and then all of file2's.
     */
    @Test
    void mergeDocumentsAppendsPagesBookmarksAndInfo() throws Exception
    {
        PdfWriter w = start("a.pdf", 2, 200);
        w.getInfo().put(PdfName.TITLE, new PdfString("One"));
        w.setOutlines(List.of(Map.of("Title", "A", "Action", "GoTo", "Page", "2 Fit")));
        doc.close();
        w = start("b.pdf", 2, 300);
        w.getInfo().put(PdfName.AUTHOR, new PdfString("Two"));
        w.setOutlines(List.of(Map.of("Title", "B", "Action", "GoTo", "Page", "1 Fit")));
        doc.close();
        
        // Each input carries its own bookmark and a different info entry, so the result must hold
        // both bookmarks and both entries.
        PdfReader out = read(DocumentMerger.mergeDocuments(path("a.pdf"), path("b.pdf")));
        assertArrayEquals(new float[] {200, 200, 300, 300}, widths(out));
        List<Map<String, Object>> marks = SimpleBookmark.getBookmarkList(out);
        assertEquals(2, marks.size());
        assertEquals("A", marks.get(0).get("Title"));
        // A pointed at page 2 of a.pdf, which comes first, so its page is unchanged; B pointed at
        // page 1 of b.pdf and must move past a.pdf's 2 pages to page 3.
        assertTrue(((String) marks.get(0).get("Page")).startsWith("2 "));
        assertEquals("B", marks.get(1).get("Title"));
        assertTrue(((String) marks.get(1).get("Page")).startsWith("3 "));
        assertEquals("One", out.getInfo().get("Title"));
        assertEquals("Two", out.getInfo().get("Author"));
    }
    
    /**
     * a.pdf has 1 page and b.pdf has 2, so the result has 3 pages, and a field on b.pdf's page 2
     * must land on page 3.
     */
    @Test
    void mergeWithScriptsKeepsFormsAndRenamesClashingFunctions() throws Exception
    {
        PdfWriter w = start("a.pdf", 1, 200);
        w.addJavaScript("var f=function(x){return x;};\nfunction calc(){return 1;}");
        w.addAnnotation(new TextField(w, new Rectangle(20, 300, 180, 320), "name1").getTextField());
        doc.close();
        w = start("b.pdf", 2, 300);
        // b.pdf defines calc again and calls it from other(), so the rename must reach the call as
        // well as the definition.
        w.addJavaScript("function calc(){return 2;}\nfunction other(){return calc();}");
        w.addAnnotation(new TextField(w, new Rectangle(20, 300, 180, 320), "name2").getTextField());
        doc.close();
        DocumentWindow window = new DocumentWindow();
        // The merge takes its rename suffix from the window's concatCount, so 7 makes the expected
        // name calc_7.
        window.concatCount = 7;
        
        PdfReader out = read(DocumentMerger.mergeWithScripts(window, path("a.pdf"), path("b.pdf")));
        assertArrayEquals(new float[] {200, 300, 300}, widths(out));
        AcroFields fields = out.getAcroFields();
        // The first entry of a field position is its page number.
        assertEquals(1, (int) fields.getFieldPositions("name1")[0]);
        assertEquals(3, (int) fields.getFieldPositions("name2")[0]);
        String js = out.getJavaScript();
        // file1's calc keeps its name; only file2's clashing copy is renamed.
        assertTrue(js.contains("function calc(){return 1;}"), js);
        assertTrue(js.contains("function calc_7(){return 2;}"), js);
        assertTrue(js.contains("function other(){return calc_7();}"), js);
    }
    
    /**
     * Covers a text, a check box, a radio group, a list and a combo, so each field type has to be
     * rebuilt in the result.
     */
    @Test
    void flattenFormsRebuildsFile2FieldsOnItsPages() throws Exception
    {
        PdfWriter w = start("a.pdf", 1, 200);
        w.addJavaScript("var a=1;");
        doc.close();
        // file2's fields sit on its page 2, which file1 does not have
        w = start("b.pdf", 2, 300);
        w.addJavaScript("var b=2;");
        // The keystroke action (K) gives the text field a script, which later decides the
        // calculation order.
        PdfFormField text = new TextField(w, new Rectangle(20, 350, 180, 370), "text2").getTextField();
        text.setAdditionalActions(PdfName.K, PdfAction.javaScript("AFNumber_Keystroke(0);", w));
        w.addAnnotation(text);
        RadioCheckField check = new RadioCheckField(w, new Rectangle(20, 320, 35, 335), "check2", "Yes");
        check.setChecked(true);
        w.addAnnotation(check.getFullField());
        // Two kids share the name radio2 and differ by export value, with B checked.
        RadioCheckField radioA = new RadioCheckField(w, new Rectangle(20, 290, 35, 305), "radio2", "A");
        RadioCheckField radioB = new RadioCheckField(w, new Rectangle(50, 290, 65, 305), "radio2", "B");
        radioB.setChecked(true);
        PdfFormField group = radioA.getRadioGroup(true, false);
        group.addKid(radioA.getKidField());
        group.addKid(radioB.getKidField());
        w.addAnnotation(group);
        w.addAnnotation(choice(w, "list2", 200).getListField());
        w.addAnnotation(choice(w, "combo2", 150).getComboField());
        doc.close();
        
        // As before, 1 page plus 2 pages gives 3, so fields from b.pdf's page 2 are expected on
        // page 3.
        PdfReader out = read(DocumentMerger.flattenForms(path("a.pdf"), path("b.pdf")));
        assertArrayEquals(new float[] {200, 300, 300}, widths(out));
        AcroFields fields = out.getAcroFields();
        String[] names = {"text2", "check2", "radio2", "list2", "combo2"};
        int[] types = {AcroFields.FIELD_TYPE_TEXT, AcroFields.FIELD_TYPE_CHECKBOX, AcroFields.FIELD_TYPE_RADIOBUTTON,
            AcroFields.FIELD_TYPE_LIST, AcroFields.FIELD_TYPE_COMBO};
        for (int i = 0; i < names.length; i++) {
            float[] position = fields.getFieldPositions(names[i]);
            assertEquals(3, (int) position[0], names[i]);
            assertEquals(types[i], fields.getFieldType(names[i]), names[i]);
        }
        // Each widget gives five numbers (page and four edges), so 10 means both radio kids were
        // kept.
        assertEquals(10, fields.getFieldPositions("radio2").length);
        assertEquals("Yes", fields.getField("check2"));
        // The combo's options are read by their display names, not by the r, g, b exports that
        // choice() sets.
        assertArrayEquals(new String[] {"Red", "Green", "Blue"}, fields.getListOptionDisplay("combo2"));
        // the text field's keystroke script puts it in the calculation order
        PdfDictionary acroForm = out.getCatalog().getAsDict(PdfName.ACROFORM);
        PdfArray order = acroForm.getAsArray(PdfName.CO);
        assertEquals(1, order.size());
        assertEquals("text2", ((PdfDictionary) PdfReader.getPdfObject(order.getPdfObject(0))).getAsString(PdfName.T).toString());
        // the scripts of both files replace file1's own
        String js = out.getJavaScript();
        // indexOf equal to lastIndexOf means file1's script appears exactly once and is not
        // doubled by the rebuild.
        assertEquals(js.indexOf("var a=1;"), js.lastIndexOf("var a=1;"), js);
        assertTrue(js.contains("var a=1;") && js.contains("var b=2;"), js);
    }
    
    /**
     * Each merge is given one missing path, and flattenForms is tried with it in both positions.
     */
    @Test
    void missingInputFileGivesNull() throws Exception
    {
        start("a.pdf", 1, 200);
        doc.close();
        String missing = path("missing.pdf");
        assertNull(DocumentMerger.mergeDocuments(path("a.pdf"), missing));
        assertNull(DocumentMerger.mergeWithScripts(null, path("a.pdf"), missing));
        assertNull(DocumentMerger.flattenForms(missing, path("a.pdf")));
        assertNull(DocumentMerger.flattenForms(path("a.pdf"), missing));
    }
    
    /** Opens a document of pages of the given width, each with a line of text, left on its last page. */
    private PdfWriter start(String name, int pages, float width) throws Exception
    {
        // Height is fixed at 400 and only the width varies, so widths() can tell the inputs apart.
        doc = new Document(new Rectangle(width, 400));
        PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(new File(dir, name)));
        doc.open();
        for (int page = 1; page <= pages; page++) {
            doc.newPage();
            doc.add(new Paragraph(name + " page " + page));
        }
        // The document is still open, so the caller can add more through the writer before it
        // calls doc.close().
        return writer;
    }
    
    /** Makes a list or combo with three options, the second one chosen. */
    private static TextField choice(PdfWriter writer, String name, float y)
    {
        // The box is 40 high at the given y, so the list at 200 and the combo at 150 do not
        // overlap.
        TextField field = new TextField(writer, new Rectangle(20, y, 180, y + 40), name);
        field.setChoices(new String[] {"Red", "Green", "Blue"});
        field.setChoiceExports(new String[] {"r", "g", "b"});
        // Index 1 selects the second option, Green.
        field.setChoiceSelection(1);
        return field;
    }
    
    private String path(String name)
    {
        // Builds the path whether or not the file exists, which missingInputFileGivesNull relies
        // on.
        return new File(dir, name).getPath();
    }
    
    /** Reads a merge's output, which is then deleted when the tests end. */
    private static PdfReader read(String out) throws Exception
    {
        // A null result fails here with a clear message instead of surfacing later as an error
        // from PdfReader.
        assertNotNull(out, "the merge failed");
        // The merge chooses where its output goes, so the file is removed when the JVM exits
        // rather than with the temporary directory.
        new File(out).deleteOnExit();
        return new PdfReader(out);
    }
    
    private static float[] widths(PdfReader reader)
    {
        // PdfReader numbers pages from 1, so page p is stored at index p - 1.
        float[] widths = new float[reader.getNumberOfPages()];
        for (int page = 1; page <= widths.length; page++) {
            widths[page - 1] = reader.getPageSize(page).getWidth();
        }
        return widths;
    }
}

/*
 * Drives DocumentWindow on the Swing event thread through WindowTestSupport: onEdt runs a Hand
 * there, and whenShown, set up before the action that opens a window of a given type, receives
 * that window. Each test gets a new window and two PDFs from makePdf, A with 3 pages and B with 2.
 * Their page texts (A1 to A3, B1, B2) let pages() and pageTexts check which pages a file holds and
 * in what order. closeMessage collects the text of message boxes into a list, so a test can count
 * refusals without a box blocking the thread. The tests cover opening and switching documents, the
 * page tools dialog, saved settings and the About box.
 */
package app.passwordpolicy;

import static app.passwordpolicy.WindowTestSupport.closeMessage;
import static app.passwordpolicy.WindowTestSupport.makePdf;
import static app.passwordpolicy.WindowTestSupport.onEdt;
import static app.passwordpolicy.WindowTestSupport.pageTexts;
import static app.passwordpolicy.WindowTestSupport.whenShown;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window: documents, viewer, page tools, settings and About */
class DocumentWindowTest {
    
    /**
     * A fresh directory for each test, holding A.pdf, B.pdf and any files the test writes.
     */
    @TempDir
    File dir;
    
    DocumentWindow window;
    File a, b;
    
    /**
     * The window is built on the event thread, where Swing components have to be created and used.
     */
    @BeforeEach
    void open() throws Exception {
        a = makePdf(dir, "A", 3);
        b = makePdf(dir, "B", 2);
        onEdt(new WindowTestSupport.Hand() {
            public void run(Window unused) {
                window = new DocumentWindow();
            }
        });
    }
    
    /**
     * Disposing after every test keeps one test's window and its open dialogs from leaking into
     * the next.
     */
    @AfterEach
    void close() throws Exception {
        onEdt(new WindowTestSupport.Hand() {
            public void run(Window unused) {
                window.dispose();
            }
        });
    }
    
    /** the texts of the pages of the current working copy */
    List<String> pages() throws Exception {
        // tempDocFile is the working copy that page tools change; the null means it is read
        // without a password.
        return pageTexts(window.tempDocFile, null);
    }
    
    /**
     * Opens A through the file chooser and then B directly, tries a file that is not a PDF, and
     * switches back to A through the file list.
     */
    @Test
    void opensSwitchesViewsAndZooms() throws Exception {
        final List<String> messages = new ArrayList<String>();
        final File bad = new File(dir, "bad.pdf");
        // Plain text named .pdf, so opening it must fail with a message.
        Files.write(bad.toPath(), "no pdf".getBytes());
        whenShown(JDialog.class, new WindowTestSupport.Hand() {
            public void run(Window chooserDialog) {
                // The chooser that the first menu item shows is answered with A without any user
                // input.
                JFileChooser chooser = find((Container) chooserDialog, JFileChooser.class);
                chooser.setSelectedFile(a);
                chooser.approveSelection();
            }
        });
        onEdt(new WindowTestSupport.Hand() {
            public void run(Window unused) {
                window.getJMenuBar().getMenu(0).getItem(0).doClick();
                window.openDocument(b);
            }
        });
        // B was opened last, so it is the current document.
        assertEquals("B.pdf", window.documentTitle);
        assertEquals(2, window.pageCount);
        assertEquals(595, window.pageSizes[0].width);
        
        // Registered before opening bad.pdf, so the error message is recorded and closed instead
        // of blocking the event thread.
        closeMessage(messages);
        onEdt(new WindowTestSupport.Hand() {
            public void run(Window unused) {
                window.openDocument(bad);
                // The failed open leaves B current.
                assertEquals("B.pdf", window.documentTitle);
                // Index 0 is A, the first file opened, so selecting it switches the window back to
                // A's title and 3 pages.
                window.fileListPanel.fileList.setSelectedIndex(0);
                assertEquals("A.pdf", window.documentTitle);
                assertEquals(3, window.pageCount);
                window.pageField.setText("3");
                // postActionEvent fires the field's action listeners as pressing Enter would,
                // which moves the viewer to page 3.
                window.pageField.postActionEvent();
                assertEquals(3, window.viewer.getPage().getPageNumber());
                
                // a dragged box zooms into the page
                window.viewer.setSize(800, 600);
                window.viewer.setPage(window.viewer.getPage());
                // A box dragged from (100, 100) to (300, 250) is a 200 by 150 area for the zoom.
                drag(window.viewer, 100, 100, 300, 250);
                assertTrue(window.viewer.getPageBounds().getWidth() < 595);
            }
        });
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).contains("bad.pdf"));
        // Only A and B are in the list; the failed file was not added.
        assertEquals(2, window.fileListPanel.fileList.getModel().getSize());
    }
    
    /**
     * Sends press, drag and release straight to the component, so its mouse listeners run without
     * a real pointer; each event counts as one click.
     */
    static void drag(Component c, int x1, int y1, int x2, int y2) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x1, y1, 1, false));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, 0, x2, y2, 1, false));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false));
    }
    
    @SuppressWarnings("unchecked")
    static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) return (T) c;
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) return found;
            }
        }
        return null;
    }
    
    /** opens the page tools on A and hands them to the hand */
    void pageTools(final WindowTestSupport.Hand hand) throws Exception {
        whenShown(PdfToolDialog.class, hand);
        onEdt(new WindowTestSupport.Hand() {
            public void run(Window unused) {
                window.openDocument(a);
                window.showPageTools();
            }
        });
    }
    
    /**
     * selected is indexed from 0 and 1 marks a page, so this picks pages 1 and 3.
     */
    @Test
    void extractsAndDeletesPagesWithPreview() throws Exception {
        pageTools(new WindowTestSupport.Hand() {
            public void run(Window w) throws Exception {
                PdfToolDialog tool = (PdfToolDialog) w;
                tool.pageList.selected[0] = 1;
                tool.pageList.selected[2] = 1;
                whenShown(JDialog.class, new WindowTestSupport.Hand() {
                    public void run(Window preview) {
                        // The preview shows only the 2 chosen pages and does not let them be
                        // chosen again.
                        PageListPanel pages = find((Container) preview, PageListPanel.class);
                        assertEquals(2, pages.selected.length);
                        assertFalse(pages.selectable);
                        preview.dispose();
                    }
                });
                tool.previewButton.doClick();
                // Previewing leaves the working copy as it was.
                assertEquals(Arrays.asList("A1", "A2", "A3"), pages());
                
                tool.extractButton.doClick();
                assertEquals(Arrays.asList("A1", "A3"), pages());
                // After the extraction, index 1 is the old page 3, so the delete leaves only A1.
                tool.pageList.selected[1] = 1;
                tool.deleteButton.doClick();
                assertEquals(Arrays.asList("A1"), pages());
                // OK writes the working copy back, which is why originalFile then holds only A1.
                tool.okButton.doClick();
            }
        });
        assertEquals(Arrays.asList("A1"), pageTexts(window.originalFile, null));
        assertEquals(1, window.pageCount);
        assertEquals("A.pdf", window.documentTitle);
        // Each step that changes the document adds a working file, so at least three have been
        // made.
        assertTrue(window.tempFiles.size() >= 3);
    }
    
    /**
     * With no page chosen, delete must refuse with a message; a delete with a page chosen,
     * followed by Cancel, must leave everything as it was.
     */
    @Test
    void cancelKeepsTheDocument() throws Exception {
        final List<String> messages = new ArrayList<String>();
        pageTools(new WindowTestSupport.Hand() {
            public void run(Window w) {
                PdfToolDialog tool = (PdfToolDialog) w;
                // nothing selected: refused with a message
                closeMessage(messages);
                tool.deleteButton.doClick();
                tool.pageList.selected[0] = 1;
                tool.deleteButton.doClick();
                tool.cancelButton.doClick();
            }
        });
        // Exactly one message, so the delete with page 1 chosen went through without one, and
        // Cancel then undid it.
        assertEquals(1, messages.size());
        assertEquals(a, window.originalFile);
        assertEquals(a, window.tempDocFile);
        assertEquals(3, window.pageCount);
    }
    
    /** inserts all of B at the single selected page of A, before or after it, and gives the result */
    List<String> insert(final int page, final boolean after) throws Exception {
        final List<List<String>> result = new ArrayList<List<String>>();
        WindowTestSupport.FixedFileDialog chooser = new WindowTestSupport.FixedFileDialog(window);
        chooser.file = b;
        window.fileDialog = chooser;
        pageTools(new WindowTestSupport.Hand() {
            public void run(Window w) throws Exception {
                PdfToolDialog tool = (PdfToolDialog) w;
                tool.pageList.selected[page - 1] = 1;
                whenShown(PageSelectionDialog.class, new WindowTestSupport.Hand() {
                    public void run(Window s) {
                        PageSelectionDialog selection = (PageSelectionDialog) s;
                        // Filling the array with 1 picks every page of B.
                        Arrays.fill(selection.viewer.selected, 1);
                        (after ? selection.insertAfterButton : selection.insertBeforeButton).setSelected(true);
                        selection.okButton.doClick();
                    }
                });
                tool.insertButton.doClick();
                result.add(pages());
                tool.cancelButton.doClick();
            }
        });
        return result.get(0);
    }
    
    @Test
    void insertsPagesBeforeAfterAndBetween() throws Exception {
        // Each call reopens an untouched A, so the four cases cover before the first page, after
        // the last page, and both sides of page 2.
        assertEquals(Arrays.asList("B1", "B2", "A1", "A2", "A3"), insert(1, false));
        assertEquals(Arrays.asList("A1", "A2", "A3", "B1", "B2"), insert(3, true));
        assertEquals(Arrays.asList("A1", "B1", "B2", "A2", "A3"), insert(2, false));
        assertEquals(Arrays.asList("A1", "A2", "B1", "B2", "A3"), insert(2, true));
        assertEquals(Arrays.asList("A1", "A2", "A3"), pageTexts(window.originalFile, null));
    }
    
    /**
     * Adding B to A's 3 pages gives 5, and OK writes the result back.
     */
    @Test
    void appendsADocument() throws Exception {
        WindowTestSupport.FixedFileDialog chooser = new WindowTestSupport.FixedFileDialog(window);
        chooser.file = b;
        window.fileDialog = chooser;
        pageTools(new WindowTestSupport.Hand() {
            public void run(Window w) {
                PdfToolDialog tool = (PdfToolDialog) w;
                tool.addButton.doClick();
                assertEquals(5, tool.pageList.selected.length);
                tool.okButton.doClick();
            }
        });
        assertEquals(Arrays.asList("A1", "A2", "A3", "B1", "B2"), pageTexts(window.originalFile, null));
        // One append raises concatCount to 1.
        assertEquals(1, window.concatCount);
    }
    
    /**
     * Values saved by one window must be read by the next window built; an unset picture directory
     * falls back to the user's home directory.
     */
    @Test
    void keepsPolicyAndDirectoriesForTheNextStart() throws Exception {
        window.pwMinLength = "10";
        window.pwMinDigits = "2";
        window.certDirectory = dir.getPath();
        window.saveSettings();
        try {
            onEdt(new WindowTestSupport.Hand() {
                public void run(Window unused) {
                    DocumentWindow next = new DocumentWindow();
                    assertEquals("10", next.pwMinLength);
                    assertEquals("2", next.pwMinDigits);
                    assertEquals(dir.getPath(), next.certDirectory);
                    assertEquals(System.getProperty("user.home"), next.pictureDirectory);
                    next.dispose();
                }
            });
            // a hand-written Windows path is a malformed escape: the start keeps the defaults
            Files.write(new File(window.settingsFile).toPath(), "certDirectory=C:\\users\\me".getBytes());
            onEdt(new WindowTestSupport.Hand() {
                public void run(Window unused) {
                    DocumentWindow next = new DocumentWindow();
                    assertEquals(System.getProperty("user.home"), next.certDirectory);
                    next.dispose();
                }
            });
        } finally {
            // The settings file is removed even when an assertion fails, so the next run starts
            // without it.
            new File(window.settingsFile).delete();
        }
    }
    
    /**
     * The hand runs on the thread that whenShown returns, so join waits for it to finish and
     * checkFailures reports what it recorded; exceptions thrown on another thread do not fail the
     * test by themselves.
     */
    @Test
    void aboutShowsTheUserAndHidesAnUnsetCompany() throws Exception {
        Thread hand = whenShown(AboutDialog.class, new WindowTestSupport.Hand() {
            public void run(Window w) {
                AboutDialog about = (AboutDialog) w;
                assertEquals(System.getProperty("user.name"), about.userNameValue.getText());
                assertFalse(about.companyNameValue.isVisible());
                about.okButton.doClick();
            }
        });
        onEdt(new WindowTestSupport.Hand() {
            public void run(Window unused) {
                // The first item of the third menu opens the About box.
                window.getJMenuBar().getMenu(2).getItem(0).doClick();
            }
        });
        hand.join();
        WindowTestSupport.checkFailures();
    }
}

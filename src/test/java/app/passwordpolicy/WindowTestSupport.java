package app.passwordpolicy;

import static org.junit.jupiter.api.Assertions.fail;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Helpers of the window tests: test documents, and hands that answer the dialogs */
class WindowTestSupport {
    
    /** what the hands met that they could not do */
    static final List<Throwable> failures = new ArrayList<Throwable>();
    
    /** what a hand does with the window it was waiting for */
    interface Hand {
        void run(Window window) throws Exception;
    }
    
    /** A file dialog that returns the file set in it instead of asking */
    static class FixedFileDialog extends FileDialog {
        File file;
        
        FixedFileDialog(Frame owner) {
            super(owner);
        }
        
        @Override
        @SuppressWarnings("deprecation")
        public void show() {
            // Sets the file as if the user had chosen it, without showing a native dialog; file
            // must be set before this is called.
            setDirectory(file.getParent());
            setFile(file.getName());
        }
    }
    
    /** makes a pdf whose pages read "name1", "name2", ... */
    static File makePdf(File dir, String name, int pages) throws Exception {
        File file = new File(dir, name + ".pdf");
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (int i = 1; i <= pages; i++) {
            // Starting a new page only after the first keeps the page count equal to pages.
            if (i > 1) document.newPage();
            document.add(new Paragraph(name + i));
        }
        document.close();
        return file;
    }
    
    /** the text of every page of the file, one string a page */
    static List<String> pageTexts(File file, byte[] password) throws Exception {
        PdfReader reader = new PdfReader(file.getPath(), password);
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        List<String> texts = new ArrayList<String>();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            texts.add(extractor.getTextFromPage(i).trim());
        }
        reader.close();
        return texts;
    }
    
    /** runs the task on the event thread and waits for it */
    static void onEdt(final Hand task) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // The task is given no window.
                    task.run(null);
                } catch (Exception e) {
                    failures.add(e);
                }
            }
        });
        // Failures met on the event thread or by waiting threads are raised here on the test
        // thread; only the first is reported, and the list is emptied for the next check.
        checkFailures();
    }
    
    static void checkFailures() {
        if (!failures.isEmpty()) {
            Throwable first = failures.get(0);
            failures.clear();
            fail(first);
        }
    }
    
    /**
     * Waits, on a thread of its own, for a window of the type that is not showing yet to show,
     * and hands it to the hand on the event thread; a hand that fails disposes the window
     */
    static Thread whenShown(Class<? extends Window> type, Hand hand) {
        return whenShown(type, false, hand);
    }
    
    private static Thread whenShown(final Class<? extends Window> type, final boolean message, final Hand hand) {
        // Windows already showing are recorded before the thread starts, so only a window opened
        // afterwards matches; call this before the action that opens it.
        final List<Window> shown = new ArrayList<Window>();
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) shown.add(window);
        }
        Thread thread = new Thread() {
            public void run() {
                // 600 rounds of 50 ms give the window about 30 seconds to show before a failure is
                // recorded.
                for (int i = 0; i < 600; i++) {
                    for (final Window window : Window.getWindows()) {
                        if (type.isInstance(window) && window.isShowing() && !shown.contains(window)
                                && isMessage(window) == message) {
                            try {
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        try {
                                            hand.run(window);
                                        } catch (Throwable e) {
                                            failures.add(e);
                                            // Disposing the window on failure keeps a modal dialog
                                            // from blocking the test.
                                            window.dispose();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                failures.add(e);
                            }
                            // Only the first matching window is handed over; the thread then ends.
                            return;
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait without recording a failure.
                        return;
                    }
                }
                failures.add(new AssertionError(type.getSimpleName() + " was not shown"));
            }
        };
        thread.start();
        return thread;
    }
    
    private static boolean isMessage(Window window) {
        // A message box is told from other dialogs by a JOptionPane as the first component of its
        // content pane.
        return window instanceof JDialog
                && ((JDialog) window).getContentPane().getComponentCount() > 0
                && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane;
    }
    
    /** closes the next message box and keeps its text in messages */
    static void closeMessage(final List<String> messages) {
        whenShown(JDialog.class, true, new Hand() {
            public void run(Window window) {
                JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                messages.add(String.valueOf(pane.getMessage()));
                window.dispose();
            }
        });
    }
}

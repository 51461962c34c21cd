package app.passwordpolicy;

import app.mac.MacApplicationHandler;
import app.pdf.PageInfo;
import app.pdf.layout.PageContext;

import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.pdfview.PDFFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The main window: the list of opened documents, the page viewer of the current one, and the
 * menus that open the dialogs for pages, password, signing and About.
 */
@SuppressWarnings("serial")
public class DocumentWindow extends JFrame {
    
    /** texts of the window and its dialogs */
    public static ResourceBundle resourceBundle = ResourceBundle.getBundle("resources/doc");
    /**
     * Only main reads this, to register the Mac handler when the name starts with "Mac".
     */
    public static String osName = System.getProperty("os.name");
    public static String userHome = System.getProperty("user.home");
    
    /** the character sets of the password policy */
    public String upperChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public String lowerChars = "abcdefghijklmnopqrstuvwxyz";
    public String digitChars = "0123456789";
    public String specialChars = ":!@#$%^&*?_~";
    public String excludedChars = "";
    
    /** the password policy, as the policy dialog writes it */
    public String pwMinLength, pwMaxLength, pwMinUpper, pwMinLower, pwMinDigits, pwMinSpecial, pwDefaultLength;
    
    /** the file the settings are kept in */
    String settingsFile = userHome + File.separator + ".odp.properties";
    
    /** the current document: its file, its working copy, its name, pages and page sizes in points */
    public File originalFile, tempDocFile;
    public String documentTitle;
    public int pageCount;
    public Dimension[] pageSizes;
    /**
     * Also replaced by showPageTools, while viewFile keeps the pages the viewer shows.
     */
    public PDFFile pdfFile;
    
    /** the pdf shown in the viewer; pdfFile is also the page dialogs' to load and drop */
    PDFFile viewFile;
    
    /** state shared with the page dialogs */
    public boolean insertMode, extractMode, deleteMode, pendingInsert, debug;
    public String insertFileName, sourcePath;
    public LinkedList<Integer> pageSelection;
    public int[] selectedPages;
    public int concatCount;
    /**
     * Every file made by createTempFile is listed here, including previews and unsigned copies,
     * and quit deletes them all.
     */
    public List<File> tempFiles = new ArrayList<File>();
    
    /** file choosers shared with the dialogs, and where they start */
    public String lastDirectory, certDirectory, pictureDirectory;
    public JFileChooser fileChooser = new JFileChooser();
    public FileDialog fileDialog = new FileDialog(this);
    public FilenameFilter pdfFilenameFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.toLowerCase().endsWith(".pdf");
        }
    };
    FileExtensionFilter pdfFilter = new FileExtensionFilter("pdf", resourceBundle.getString("fd_Pdf_Filter"));
    
    /** the signing settings */
    public String certPath = "", certPassword = "", signText = "", signReason = "", signLocation = "", signPicture = "";
    /**
     * signMethod counts from 1 and goes to setCertificationLevel as signMethod - 1. The defaults
     * give a box from (20, 20) to (220, 70) in points.
     */
    public int signMethod = 1, signPage = 1, signX = 20, signY = 20, signWidth = 200, signHeight = 50;
    public boolean signFieldVisible = false, signSettingsShown = false;
    
    /** the opened documents, in the order they were opened */
    Vector<Document> documents = new Vector<Document>();
    /**
     * Null until the first document opens. The items that read it start disabled and are enabled
     * only in showDocument.
     */
    Document currentDocument;
    
    // gui elements
    FileListPanel fileListPanel = new FileListPanel();
    PdfPageViewer viewer = new PdfPageViewer();
    JTextField pageField = new JTextField(4);
    public JLabel pageTotalLabel = new JLabel();
    public JMenuItem signMenuItem, signPopupItem;
    public JButton signButton;
    JMenuItem saveItem, pagesItem, passwordItem, showPasswordItem, signSettingsItem;
    
    /** An opened document: its file, its name and its password */
    static class Document {
        File file;
        String title;
        String password = "";
        
        Document(File file, String title) {
            this.file = file;
            this.title = title;
        }
        
        /**
         * The file list shows documents by this title.
         */
        @Override
        public String toString() {
            return title;
        }
    }
    
    /** Creates the window and reads the settings */
    public DocumentWindow() {
        super(resourceBundle.getString("app_title"));
        loadSettings();
        initComponents();
    }
    
    private void initComponents() {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu(resourceBundle.getString("file_menu"));
        fileMenu.add(menuItem("open_item", true, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File file = chooseFile(false);
                if (file != null) openDocument(file);
            }
        }));
        saveItem = fileMenu.add(menuItem("save_as_item", false, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File file = chooseFile(true);
                if (file != null) saveDocument(file);
            }
        }));
        fileMenu.addSeparator();
        fileMenu.add(menuItem("quit_item", true, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                quit();
            }
        }));
        menuBar.add(fileMenu);
        
        ActionListener signListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File file = chooseFile(true);
                if (file != null) signDocument(file);
            }
        };
        JMenu documentMenu = new JMenu(resourceBundle.getString("document_menu"));
        pagesItem = documentMenu.add(menuItem("pages_item", false, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPageTools();
            }
        }));
        passwordItem = documentMenu.add(menuItem("password_item", false, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean hasPassword = currentDocument.password.length() > 0;
                // The mode is 2 when the document already has a password and 1 when it has none.
                new PasswordPolicyDialog(DocumentWindow.this, true, hasPassword ? 2 : 1,
                        currentDocument.password).setVisible(true);
            }
        }));
        showPasswordItem = documentMenu.add(menuItem("show_password_item", false, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new PasswordPolicyDialog(DocumentWindow.this, true, 0, currentDocument.password).setVisible(true);
            }
        }));
        documentMenu.addSeparator();
        signSettingsItem = documentMenu.add(menuItem("sign_settings_item", false, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new SignDialog(DocumentWindow.this).setVisible(true);
            }
        }));
        // The same listener serves this item, the tool bar button and the popup item. All three
        // start disabled.
        signMenuItem = documentMenu.add(menuItem("sign_item", false, signListener));
        menuBar.add(documentMenu);
        
        JMenu helpMenu = new JMenu(resourceBundle.getString("help_menu"));
        helpMenu.add(menuItem("about_item", true, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAbout();
            }
        }));
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);
        
        // tool bar with the page number and the sign button
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new JLabel(resourceBundle.getString("page_number") + " "));
        pageField.setMaximumSize(pageField.getPreferredSize());
        pageField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Text that is not a number is ignored here, and showPage ignores numbers
                    // outside the page range.
                    showPage(Integer.parseInt(pageField.getText().trim()));
                } catch (NumberFormatException nfe) {
                }
            }
        });
        toolBar.add(pageField);
        toolBar.add(pageTotalLabel);
        toolBar.addSeparator();
        signButton = new JButton(resourceBundle.getString("sign_item"));
        signButton.setEnabled(false);
        signButton.addActionListener(signListener);
        toolBar.add(signButton);
        
        // the viewer zooms into a dragged box and signs from its right-click menu
        viewer.setSelecting(true);
        final JPopupMenu popup = new JPopupMenu();
        signPopupItem = popup.add(menuItem("sign_item", false, signListener));
        viewer.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The popup trigger is tested on both press and release because platforms differ
                // in which of the two carries it.
                if (e.isPopupTrigger()) popup.show(viewer, e.getX(), e.getY());
            }
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) popup.show(viewer, e.getX(), e.getY());
            }
        });
        
        // choosing a file in the list makes it the current document
        fileListPanel.setPreferredSize(new Dimension(160, 400));
        fileListPanel.fileList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                Object selected = fileListPanel.fileList.getSelectedValue();
                // Skipping the current document matters: openDocument selects a document that
                // showDocument has already made current, so without this it would be read twice.
                if (!e.getValueIsAdjusting() && selected != null && selected != currentDocument) {
                    showDocument((Document) selected);
                }
            }
        });
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(fileListPanel, BorderLayout.WEST);
        getContentPane().add(viewer, BorderLayout.CENTER);
        
        // Closing the window must go through quit, or the settings are not saved and the temporary
        // files stay.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                quit();
            }
        });
        pack();
        setLocationRelativeTo(null);
    }
    
    /** a menu item with the text of the key */
    private JMenuItem menuItem(String key, boolean enabled, ActionListener listener) {
        JMenuItem item = new JMenuItem(resourceBundle.getString(key));
        item.setEnabled(enabled);
        item.addActionListener(listener);
        return item;
    }
    
    /** reads the settings file; a failed load leaves the defaults */
    private void loadSettings() {
        SettingsStore.load(settingsFile);
        pwMinLength = SettingsStore.get("pwMinLength");
        pwMaxLength = SettingsStore.get("pwMaxLength");
        pwMinUpper = SettingsStore.get("pwMinUpper");
        pwMinLower = SettingsStore.get("pwMinLower");
        pwMinDigits = SettingsStore.get("pwMinDigits");
        pwMinSpecial = SettingsStore.get("pwMinSpecial");
        pwDefaultLength = SettingsStore.get("pwDefaultLength");
        lastDirectory = SettingsStore.getOrDefault("lastDirectory", userHome);
        certDirectory = SettingsStore.getOrDefault("certDirectory", userHome);
        pictureDirectory = SettingsStore.getOrDefault("pictureDirectory", userHome);
    }
    
    /** writes the password policy and the directories to the settings file */
    void saveSettings() {
        SettingsStore.set("pwMinLength", pwMinLength);
        SettingsStore.set("pwMaxLength", pwMaxLength);
        SettingsStore.set("pwMinUpper", pwMinUpper);
        SettingsStore.set("pwMinLower", pwMinLower);
        SettingsStore.set("pwMinDigits", pwMinDigits);
        SettingsStore.set("pwMinSpecial", pwMinSpecial);
        SettingsStore.set("pwDefaultLength", pwDefaultLength);
        SettingsStore.set("lastDirectory", lastDirectory);
        SettingsStore.set("certDirectory", certDirectory);
        SettingsStore.set("pictureDirectory", pictureDirectory);
        SettingsStore.save(settingsFile);
    }
    
    /** saves the settings, deletes the temporary files and ends the program */
    public void quit() {
        saveSettings();
        for (File file : tempFiles) {
            file.delete();
        }
        System.exit(0);
    }
    
    /** shows the About window with the user and company names */
    public void showAbout() {
        AboutDialog about = new AboutDialog(this);
        // Without a stored name, the login name of the system user is shown.
        about.setUserName(SettingsStore.getOrDefault("userName", System.getProperty("user.name")));
        about.setCompanyName(SettingsStore.getOrDefault("companyName", "-"));
        about.setVisible(true);
    }
    
    /**
     * Lets the user choose a pdf file to open, or to write to
     * @return the chosen file, or null
     */
    private File chooseFile(boolean save) {
        fileChooser.resetChoosableFileFilters();
        fileChooser.setFileFilter(pdfFilter);
        fileChooser.setCurrentDirectory(new File(lastDirectory));
        // Clears the name of the last chosen file, so the chooser does not suggest it again.
        fileChooser.setSelectedFile(new File(""));
        int result = save ? fileChooser.showSaveDialog(this) : fileChooser.showOpenDialog(this);
        if (result != JFileChooser.APPROVE_OPTION) return null;
        File file = fileChooser.getSelectedFile();
        // The next chooser starts in the folder of this file.
        lastDirectory = file.getParent();
        return file;
    }
    
    /** shows an error message made of the text of the key and its arguments */
    private void showError(String key, Object... arguments) {
        // The arguments fill {0}, {1} and so on in order. MessageFormat also treats single quotes
        // as quoting, so a text needs two of them for one apostrophe.
        JOptionPane.showMessageDialog(this, MessageFormat.format(resourceBundle.getString(key), arguments),
                resourceBundle.getString("error_title"), JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Opens a pdf file: it joins the file list and becomes the current document. A file that
     * cannot be read as a pdf gives an error message and leaves the current document as it was.
     */
    public void openDocument(File file) {
        Document document = new Document(file, file.getName());
        // A document joins the list only if it could be read.
        if (showDocument(document)) {
            documents.add(document);
            fileListPanel.setFiles(documents);
            fileListPanel.fileList.setSelectedValue(document, true);
        }
    }
    
    /** makes the document the current one and shows its first page */
    private boolean showDocument(Document document) {
        Dimension[] sizes;
        try {
            PdfReader reader = new PdfReader(document.file.getPath());
            sizes = new Dimension[reader.getNumberOfPages()];
            for (int i = 0; i < sizes.length; i++) {
                // Rotation is included, so a rotated page reports its width and height as
                // displayed. Sizes are cut to whole points: 595.28 x 841.89 becomes 595 x 841.
                Rectangle size = reader.getPageSizeWithRotation(i + 1);
                sizes[i] = new Dimension((int) size.getWidth(), (int) size.getHeight());
            }
            reader.close();
            // Any failure up to here returns before the fields below change, so the previous
            // document stays current and shown.
            loadDocument(document.file);
            viewFile = pdfFile;
        } catch (Exception e) {
            showError("no_pdf", document.file.getName());
            return false;
        }
        currentDocument = document;
        originalFile = document.file;
        // Showing a document resets the working copy to its file, so earlier page edits are
        // dropped. Results of the page tools last only through applyDocument, which makes them the
        // document's file first.
        tempDocFile = document.file;
        documentTitle = document.title;
        pageCount = sizes.length;
        pageSizes = sizes;
        // Keeps the sign page inside the new document.
        if (signPage > pageCount) signPage = 1;
        pageTotalLabel.setText(" " + resourceBundle.getString("of") + " " + pageCount);
        setTitle(resourceBundle.getString("app_title") + " - " + documentTitle);
        showPage(1);
        saveItem.setEnabled(true);
        pagesItem.setEnabled(true);
        passwordItem.setEnabled(true);
        showPasswordItem.setEnabled(true);
        signSettingsItem.setEnabled(true);
        return true;
    }
    
    /** shows page n of the current document */
    public void showPage(int n) {
        if (viewFile == null || n < 1 || n > viewFile.getNumPages()) return;
        pageField.setText(Integer.toString(n));
        // Drops a zoom box left from the previous page, so the new page shows whole.
        viewer.viewBounds = null;
        viewer.setPage(viewFile.getPage(n, true));
    }
    
    /** pdfFile becomes the pdf of the given file */
    public void loadDocument(File file) throws IOException {
        pdfFile = readPdf(file);
    }
    
    /** reads the whole file into a pdf, so that the file stays free to be deleted */
    private static PDFFile readPdf(File file) throws IOException {
        // The whole file is held in memory, one byte per byte of file.
        return new PDFFile(ByteBuffer.wrap(Files.readAllBytes(file.toPath())));
    }
    
    /** the file becomes the current document, under the title */
    public void applyDocument(File file, String title) {
        currentDocument.file = file;
        currentDocument.title = title;
        showDocument(currentDocument);
    }
    
    /** opens the page tools on the working copy; afterwards the current document shows again */
    void showPageTools() {
        try {
            // The page tools work on the working copy, while the viewer keeps showing viewFile.
            loadDocument(tempDocFile);
        } catch (IOException e) {
            showError("no_pdf", tempDocFile.getName());
            return;
        }
        new PdfToolDialog(this, pdfFile).setVisible(true);
        showDocument(currentDocument);
    }
    
    /**
     * Makes the new working copy: the extracted pages in extract and delete mode, a copy of
     * insertFileName in insert mode, otherwise a copy of tempDocFile.
     */
    public void processDocument(boolean preview) {
        if (extractMode || deleteMode) {
            extractPages(preview);
            return;
        }
        try {
            // In insert mode with no file name, the working copy is copied instead.
            File source = insertMode && insertFileName != null ? new File(insertFileName) : tempDocFile;
            File copy = createTempFile();
            // REPLACE_EXISTING is needed because createTempFile has already made the empty file,
            // and Files.copy would otherwise fail on it.
            Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            useResult(copy, preview);
        } catch (IOException e) {
            // On failure the working copy stays as it was.
            e.printStackTrace();
        }
    }
    
    /**
     * Writes the pages listed in pageSelection, in that order, of sourcePath (or of tempDocFile)
     * into a new temporary pdf.
     */
    public void extractPages(boolean preview) {
        try {
            PdfReader reader = new PdfReader(sourcePath != null ? sourcePath : tempDocFile.getPath());
            reader.selectPages(pageSelection);
            File result = createTempFile();
            // Closing the stamper writes the selected pages and closes the output stream. The
            // reader is closed only after that.
            new PdfStamper(reader, new FileOutputStream(result)).close();
            reader.close();
            useResult(result, preview);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private File createTempFile() throws IOException {
        File file = File.createTempFile("odp", ".pdf");
        tempFiles.add(file);
        return file;
    }
    
    /** shows the new file as a preview, or makes it the working copy */
    private void useResult(File file, boolean preview) {
        if (preview) {
            showPreview(file);
        } else {
            // A preview file is not kept as the working copy, but it stays in tempFiles until
            // quit.
            tempDocFile = file;
        }
    }
    
    /** shows the pages of the file in a modal dialog */
    public void showPreview(File file) {
        PageListPanel pages;
        try {
            pages = new PageListPanel(readPdf(file));
        } catch (IOException e) {
            showError("no_pdf", file.getName());
            return;
        }
        pages.selectable = false;
        JScrollPane scrollPane = new JScrollPane(pages);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        JDialog dialog = new JDialog(this, resourceBundle.getString("preview_2"), true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(scrollPane);
        // Wide enough for a 120-pixel thumbnail, its 8-pixel margins and frame, and a vertical
        // scroll bar.
        dialog.setSize(220, 500);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // The dialog is modal, so this runs only after it closes.
        pages.release();
    }
    
    /** reads a policy value; an empty or unreadable one gives the default */
    private static int policyValue(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
    
    /** how many characters of the text are in the set */
    private static int count(String text, String set) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (set.indexOf(text.charAt(i)) >= 0) n++;
        }
        return n;
    }
    
    /** sets the password of the current document, if it meets the policy */
    public boolean checkPassword(String password) {
        // The same check as createPassword, and it sets the password in the same way.
        return createPassword(password);
    }
    
    /**
     * Holds the password against the policy: falling short, it says so and returns false; else
     * the password becomes the document's password.
     */
    public boolean createPassword(String password) {
        // With nothing stored, the policy is 8 to 15 characters with at least 2 lower case
        // letters. So "abc12345" passes: 8 long, 3 lower. Characters outside every set, such as a
        // space or 'ä', count only toward the length.
        int minLength = policyValue(pwMinLength, 8), maxLength = policyValue(pwMaxLength, 15);
        int minUpper = policyValue(pwMinUpper, 0), minLower = policyValue(pwMinLower, 2);
        int minDigits = policyValue(pwMinDigits, 0), minSpecial = policyValue(pwMinSpecial, 0);
        if (password.length() < minLength || password.length() > maxLength
                || count(password, upperChars) < minUpper || count(password, lowerChars) < minLower
                || count(password, digitChars) < minDigits || count(password, specialChars) < minSpecial) {
            // The order of the arguments must match the placeholders {0} to {5} of the text.
            showError("pw_policy", minLength, maxLength, minUpper, minLower, minDigits, minSpecial);
            return false;
        }
        currentDocument.password = password;
        return true;
    }
    
    /**
     * Writes the current document with the demo mark on every page, encrypted with its password
     * when it has one
     */
    public boolean saveDocument(File file) {
        try {
            writeDocument(file);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            showError("save_error", file.getName());
            return false;
        }
    }
    
    private void writeDocument(File file) throws Exception {
        PdfReader reader = new PdfReader(tempDocFile.getPath());
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(file));
        String password = currentDocument.password;
        if (password.length() > 0) {
            // The user and owner passwords are the same, and only printing is allowed. getBytes
            // uses the platform's default charset, and signDocument opens the file with bytes made
            // the same way.
            stamper.setEncryption(password.getBytes(), password.getBytes(), PdfWriter.ALLOW_PRINTING,
                    PdfWriter.ENCRYPTION_AES_128);
        }
        WatermarkRenderer watermark = new WatermarkRenderer();
        // Pages count from 1. Each margin is 36 points, half an inch.
        for (int n = 1; n <= reader.getNumberOfPages(); n++) {
            watermark.onPageEnd(new PageContext(stamper.getOverContent(n)),
                    new PageInfo(reader.getPageSizeWithRotation(n), 36, 36, 36, 36));
        }
        stamper.close();
        reader.close();
    }
    
    /**
     * Writes the current document as Save As does, then signs it into the file with the
     * certificate and the signing settings
     */
    public boolean signDocument(File file) {
        PrivateKey key;
        java.security.cert.Certificate[] chain;
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(certPath);
            store.load(in, certPassword.toCharArray());
            in.close();
            // Only the first alias is used, and the store password also unlocks the key. An empty
            // store throws here and gives cert_error.
            String alias = store.aliases().nextElement();
            key = (PrivateKey) store.getKey(alias, certPassword.toCharArray());
            chain = store.getCertificateChain(alias);
        } catch (Exception e) {
            showError("cert_error", certPath);
            return false;
        }
        try {
            File unsigned = createTempFile();
            // The watermarked and possibly encrypted copy is written first, then opened again
            // below to be signed.
            writeDocument(unsigned);
            String password = currentDocument.password;
            // An encrypted copy can only be stamped when it is opened with its owner password.
            PdfReader reader = new PdfReader(unsigned.getPath(), password.length() > 0 ? password.getBytes() : null);
            FileOutputStream out = new FileOutputStream(file);
            // '\0' keeps the pdf version and null keeps the work in memory. With append true, the
            // signature goes in as an incremental update, so the content and encryption written
            // above stay unchanged.
            PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
            appearance.setCrypto(key, chain, null, PdfSignatureAppearance.WINCER_SIGNED);
            appearance.setReason(signReason);
            appearance.setLocation(signLocation);
            // signMethod 1 gives level 0, not certified. Methods 2 to 4 give certification levels
            // 1 to 3.
            appearance.setCertificationLevel(signMethod - 1);
            if (signFieldVisible) {
                // Points from the lower left corner of the page, as (left, bottom, right, top). A
                // null field name lets the library choose one.
                appearance.setVisibleSignature(new Rectangle(signX, signY, signX + signWidth, signY + signHeight),
                        signPage, null);
                appearance.setLayer2Text(signText);
                // An empty picture path means the visible signature has only its text.
                if (signPicture.length() > 0) appearance.setImage(Image.getInstance(signPicture));
            }
            stamper.close();
            reader.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written output so no broken file is left.
            file.delete();
            showError("save_error", file.getName());
            return false;
        }
    }
    
    /** starts the program and opens the pdf files given */
    public static void main(final String[] args) {
        // The window is built and shown on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DocumentWindow window = new DocumentWindow();
                if (osName.startsWith("Mac")) MacApplicationHandler.register(window);
                window.setVisible(true);
                for (int i = 0; i < args.length; i++) {
                    // Files that cannot be read show an error and are skipped. The rest open in
                    // order, and the last one becomes current.
                    window.openDocument(new File(args[i]));
                }
            }
        });
    }
}

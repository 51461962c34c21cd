/*
 * A modal Swing dialog for editing the pages of the document shown in a DocumentWindow: the user
 * can insert pages from another PDF, extract or delete the selected pages, append a whole PDF, and
 * preview. Each tool action follows one pattern. It writes mode flags, a page selection and a
 * source path onto the owner, then calls owner.processDocument. It reloads owner.tempDocFile with
 * owner.loadDocument, then releases the old PageListPanel and installs a new one built from
 * owner.pdfFile. The modified flag tells onOkay whether to apply owner.tempDocFile or point it
 * back at owner.originalFile, and ListenerHandler routes every click and the window-closed event
 * to these handlers.
 */
package app.passwordpolicy;

import com.sun.pdfview.PDFFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The dialog keeps no document of its own; all document state (mode flags, page selection, temp
 * files, the loaded PDFFile) lives on the owner and is read and written through it.
 */
@SuppressWarnings("serial")
public class PdfToolDialog extends JDialog {
    /**
     * Replaced in the constructor by the owner's bundle, which then supplies error messages and
     * filter descriptions; initComponents loads its own local bundle for the widget labels.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(
            "resources/doc");
    /**
     * Read once when the class loads; osName later picks the file selection path and, on Mac, the
     * button order.
     */
    public static String userHome = System.getProperty("user.home");
    public static String userDir = System.getProperty("user.dir");
    public static String osName = System.getProperty("os.name");
    public static String fileSeparator = File.separator;
    
    /**
     * Static, so each new dialog overwrites them from its own JMenuItem; they must be set before
     * initComponents runs because it assigns smallFont to borders, labels and buttons.
     */
    public static Font smallFont;
    public static Font smallBoldFont;
    public static Font baseFont;
    public static Font boldFont;
    
    // gui elements
    PageListPanel pageList = null;
    /**
     * Both come from the owner, so state such as the current directory carries over between this
     * dialog and the owner; selectPdfFile uses only one of them, chosen by isLegacyWindows.
     */
    JFileChooser fileChooser = null;
    FileDialog fileDialog = null;
    /**
     * Used by the JFileChooser path in selectPdfFile to show only .pdf files.
     */
    FileExtensionFilter pdfFilter;
    FileExtensionFilter pictureFilter;
    
    boolean isLegacyWindows = false;
    /**
     * Set by a tool action that changed the document; onOkay applies owner.tempDocFile only when
     * this is true.
     */
    boolean modified = false;
    /**
     * The merged file produced by onAddPdf; it is also added to owner.tempFiles.
     */
    File addedFile = null;
                                
                            
    /**
     * Builds the dialog for the owner's current document but leaves it hidden for the caller to
     * show. Order matters: fonts must exist before initComponents, and scrollPane and buttonPanel
     * exist only after it has run.
     */
    public PdfToolDialog(DocumentWindow owner, PDFFile file) {
        
        // Modal on the frame that contains the owner; the empty title is replaced later in the
        // constructor.
        super(JOptionPane.getFrameForComponent(owner), "", true);
    
        // Overwrites the static bundle for every instance; the filter descriptions below rely on
        // this assignment having run first.
        bundle = DocumentWindow.resourceBundle;
        // isLegacyWindows is true only for os.name values starting with "Windows XP" or "Windows Vista".
        // Other Windows versions take the FileDialog path.
        isLegacyWindows = osName.startsWith("Windows XP");
        // For example, "Windows Vista" gives true and "Windows 7" gives false, so Windows 7 uses
        // the AWT FileDialog.
        isLegacyWindows = osName.startsWith("Windows Vista") || isLegacyWindows;
        JMenuItem tmpMenuItem = new JMenuItem();
        // Derived from the menu item's default font, so sizes are fixed at 11 and 12 points while
        // the family follows the current look and feel.
        smallFont = tmpMenuItem.getFont().deriveFont(Font.PLAIN, 11f);
        smallBoldFont = tmpMenuItem.getFont().deriveFont(Font.BOLD, 11f);
        baseFont = tmpMenuItem.getFont().deriveFont(Font.PLAIN, 12f);
        boldFont = tmpMenuItem.getFont().deriveFont(Font.BOLD, 12f);

        // save parent component
        this.owner = owner;
    
        // initialise components and set external properties
        initComponents();        

        // add PageListPanel to scrollpane
        pageList = new PageListPanel(file);
        // The page list can only be placed here, after initComponents has created scrollPane.
        scrollPane.getViewport().setView(pageList);
        // The gray viewport background shows around and between the page thumbnails.
        scrollPane.getViewport().setBackground(Color.gray);
        
        mainPanel.setBorder(new EtchedBorder(SystemColor.controlLtHighlight, SystemColor.controlShadow));
        
        // set dialog title
        setTitle(this.owner.documentTitle);
        
        //Center the window
        setLocationRelativeTo(owner);
        // Goes through the overriding setVisible, which only delegates to JDialog; the caller
        // makes the dialog visible.
        setVisible(false);
        
        // A FRAME decoration is requested only when decorated dialogs are the default and the
        // current look and feel can draw them.
        if(JDialog.isDefaultLookAndFeelDecorated()) {
            if(UIManager.getLookAndFeel().getSupportsWindowDecorations())
                getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
        }
        // The descriptions come from the owner's bundle assigned above.
        pdfFilter = new FileExtensionFilter("pdf", bundle.getString("fd_Pdf_Filter"));
        pictureFilter = new FileExtensionFilter(new String[] {"gif", "jpg"}, 
                bundle.getString("picture_files"));
                     
        // Borrowed rather than created, so selectPdfFile changes the owner's own chooser and
        // dialog settings.
        fileChooser = owner.fileChooser;
        fileDialog = owner.fileDialog;
        
        // mac gui changes
        if(osName.toLowerCase().startsWith("mac")) {
            // Removing and re-adding moves Cancel ahead of OK in the FlowLayout; the preview panel
            // stays first, giving preview, Cancel, OK on Mac.
            buttonPanel.remove(okButton);
            buttonPanel.remove(cancelButton);
            buttonPanel.add(cancelButton);
            buttonPanel.add(okButton);
        }
    }    
    /**
     * Creates every widget, registers one ListenerHandler on all buttons and on the window, lays
     * out three rows in mainPanel, and sizes and centres the dialog at 390 by 530.
     */
    private void initComponents() {
        // The local bundle shadows the field, so labels here always come from "resources/doc"
        // regardless of the owner's bundle.
        ResourceBundle bundle = ResourceBundle.getBundle(
                "resources/doc");
        
        // properties
        certificateBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
                SystemColor.controlLtHighlight, SystemColor.controlShadow),
                bundle.getString("Certificate"));
        signPropertiesBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
                SystemColor.controlLtHighlight, SystemColor.controlShadow),
                bundle.getString("sign_properties"));
        signFieldBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
                SystemColor.controlLtHighlight, SystemColor.controlShadow),
                bundle.getString("sign_field"));
        
        // create ui containers
        mainPanel = new JPanel();
        pagesPanel = new JPanel();
        scrollPane = new JScrollPane();
        toolsPanel = new JPanel();
        toolButtonsPanel = new JPanel();
        insertButton = new JButton();
        insertLabel = new JLabel();
        extractButton = new JButton();
        extractLabel = new JLabel();
        deleteButton = new JButton();
        deleteLabel = new JLabel();
        addButton = new JButton();
        addLabel = new JLabel();
        buttonPanel = new JPanel();
        previewPanel = new JPanel();
        previewIconLabel = new JLabel();
        previewButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        
        // One handler serves every button and the window events; it tells them apart by the event
        // source.
        ListenerHandler handler = new ListenerHandler();
    
        // set font for border
        certificateBorder.setTitleFont(smallFont);
        signPropertiesBorder.setTitleFont(smallFont);
        signFieldBorder.setTitleFont(smallFont);
        
        // dialog content
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    
        setTitle(bundle.getString("pdf_tool_title"));
        setBackground(SystemColor.control);
        addWindowListener(handler);
        // A 1 by 1 grid makes mainPanel fill the whole content pane.
        getContentPane().setLayout(new GridLayout(1, 1, 5, 5));
        
        mainPanel.setBackground(SystemColor.control);
        mainPanel.setMinimumSize(new Dimension(374, 494));
        mainPanel.setPreferredSize(new Dimension(374, 494));
        mainPanel.setLayout(new GridBagLayout());
        
        pagesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("pages"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, smallFont));
        pagesPanel.setMinimumSize(new Dimension(374, 400));
        pagesPanel.setOpaque(false);
        pagesPanel.setPreferredSize(new Dimension(374, 400));
        pagesPanel.setLayout(new BorderLayout());
        
        scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 4, 4, 4), BorderFactory.createLineBorder(SystemColor.controlShadow)));
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setOpaque(false);
        pagesPanel.add(scrollPane, BorderLayout.CENTER);
        
        // Row 0 with weighty 1.0 takes all extra height, so resizing grows only the page list; the
        // tools and button rows below keep weighty 0 and their preferred heights.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(pagesPanel, gridBagConstraints1);
        
        toolsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("tools"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, smallFont));
        toolsPanel.setMaximumSize(new Dimension(32000, 120));
        toolsPanel.setMinimumSize(new Dimension(374, 120));
        toolsPanel.setOpaque(false);
        toolsPanel.setPreferredSize(new Dimension(374, 120));
        toolsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        toolButtonsPanel.setMaximumSize(new Dimension(350, 80));
        toolButtonsPanel.setMinimumSize(new Dimension(350, 80));
        toolButtonsPanel.setOpaque(false);
        toolButtonsPanel.setPreferredSize(new Dimension(350, 80));
        // Absolute layout: each button and label is placed by setBounds after being added, in two
        // columns at x 11 and x 171, with rows near y 9 and y 45.
        toolButtonsPanel.setLayout(null);
        
        insertButton.setFont(new Font("MS Sans Serif", Font.BOLD, 11));
        insertButton.setIcon(new ImageIcon(getClass().getResource("/images/newProject24.png")));
        insertButton.setFocusPainted(false);
        insertButton.setHorizontalTextPosition(SwingConstants.CENTER);
        insertButton.setIconTextGap(0);
        insertButton.setMargin(new Insets(0, 0, 0, 0));
        insertButton.setMaximumSize(new Dimension(32, 32));
        insertButton.setMinimumSize(new Dimension(32, 32));
        insertButton.setPreferredSize(new Dimension(32, 32));
        insertButton.addActionListener(handler);
        toolButtonsPanel.add(insertButton);
        // Under a null layout the bounds set here decide size and position; the preferred, minimum
        // and maximum sizes above do not.
        insertButton.setBounds(11, 9, 32, 32);
        
        insertLabel.setFont(smallFont);
        insertLabel.setHorizontalAlignment(SwingConstants.LEFT);
        insertLabel.setText(bundle.getString("insert_pages"));
        insertLabel.setAlignmentX(1.0F);
        toolButtonsPanel.add(insertLabel);
        insertLabel.setBounds(47, 16, 120, 19);
        
        extractButton.setFont(new Font("MS Sans Serif", Font.BOLD, 11));
        extractButton.setIcon(new ImageIcon(getClass().getResource("/images/extract24.png")));
        extractButton.setFocusPainted(false);
        extractButton.setHorizontalTextPosition(SwingConstants.CENTER);
        extractButton.setIconTextGap(0);
        extractButton.setMargin(new Insets(0, 0, 0, 0));
        extractButton.setMaximumSize(new Dimension(32, 32));
        extractButton.setMinimumSize(new Dimension(32, 32));
        extractButton.setPreferredSize(new Dimension(32, 32));
        extractButton.addActionListener(handler);
        toolButtonsPanel.add(extractButton);
        extractButton.setBounds(11, 45, 32, 32);
        
        extractLabel.setFont(smallFont);
        extractLabel.setHorizontalAlignment(SwingConstants.LEFT);
        extractLabel.setText(bundle.getString("extract_pages"));
        extractLabel.setAlignmentX(1.0F);
        toolButtonsPanel.add(extractLabel);
        extractLabel.setBounds(47, 52, 120, 19);
        
        deleteButton.setFont(new Font("MS Sans Serif", Font.BOLD, 11));
        deleteButton.setIcon(new ImageIcon(getClass().getResource("/images/delete24.png")));
        deleteButton.setFocusPainted(false);
        deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
        deleteButton.setIconTextGap(0);
        deleteButton.setMargin(new Insets(0, 0, 0, 0));
        deleteButton.setMaximumSize(new Dimension(32, 32));
        deleteButton.setMinimumSize(new Dimension(32, 32));
        deleteButton.setPreferredSize(new Dimension(32, 32));
        deleteButton.addActionListener(handler);
        toolButtonsPanel.add(deleteButton);
        deleteButton.setBounds(171, 9, 32, 32);
        
        deleteLabel.setFont(smallFont);
        deleteLabel.setHorizontalAlignment(SwingConstants.LEFT);
        deleteLabel.setText(bundle.getString("delete_pages"));
        deleteLabel.setAlignmentX(1.0F);
        toolButtonsPanel.add(deleteLabel);
        deleteLabel.setBounds(207, 16, 142, 19);
        
        addButton.setFont(new Font("MS Sans Serif", Font.BOLD, 11));
        addButton.setIcon(new ImageIcon(getClass().getResource("/images/openProject24.png")));
        addButton.setFocusPainted(false);
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setIconTextGap(0);
        addButton.setMargin(new Insets(0, 0, 0, 0));
        addButton.setMaximumSize(new Dimension(32, 32));
        addButton.setMinimumSize(new Dimension(32, 32));
        addButton.setPreferredSize(new Dimension(32, 32));
        addButton.addActionListener(handler);
        toolButtonsPanel.add(addButton);
        addButton.setBounds(171, 47, 32, 32);
        
        addLabel.setFont(smallFont);
        addLabel.setHorizontalAlignment(SwingConstants.LEFT);
        addLabel.setText(bundle.getString("add_pdf"));
        addLabel.setAlignmentX(1.0F);
        toolButtonsPanel.add(addLabel);
        addLabel.setBounds(207, 52, 141, 19);
        
        toolsPanel.add(toolButtonsPanel);
        
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(toolsPanel, gridBagConstraints2);
        
        buttonPanel.setMaximumSize(new Dimension(374, 50));
        buttonPanel.setMinimumSize(new Dimension(374, 50));
        buttonPanel.setPreferredSize(new Dimension(374, 50));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        
        previewPanel.setAlignmentX(0.0F);
        previewPanel.setDoubleBuffered(false);
        previewPanel.setFocusable(false);
        previewPanel.setMinimumSize(new Dimension(140, 26));
        previewPanel.setOpaque(false);
        previewPanel.setPreferredSize(new Dimension(140, 26));
        previewPanel.setRequestFocusEnabled(false);
        previewPanel.setVerifyInputWhenFocusTarget(false);
        // Absolute layout: the 24 pixel icon sits at x 0 and the button starts at x 24 with width
        // 110, so together they span 134 of the panel's 140 pixels.
        previewPanel.setLayout(null);
        
        previewIconLabel.setIcon(new ImageIcon(getClass().getResource("/images/testSingle24a.png")));
        previewIconLabel.setFocusable(false);
        previewIconLabel.setIconTextGap(0);
        previewPanel.add(previewIconLabel);
        previewIconLabel.setBounds(0, 0, 24, 24);
        
        previewButton.setFont(smallFont);
        previewButton.setText(bundle.getString("preview_2"));
        previewButton.setIconTextGap(0);
        previewButton.setMaximumSize(new Dimension(96, 26));
        previewButton.setMinimumSize(new Dimension(96, 26));
        previewButton.setPreferredSize(new Dimension(96, 26));
        previewButton.addActionListener(handler);
        previewPanel.add(previewButton);
        // These bounds give the button width 110, not the 96 set as its preferred size, because
        // the null layout ignores preferred sizes.
        previewButton.setBounds(24, 0, 110, 26);
        
        buttonPanel.add(previewPanel);
        
        okButton.setFont(smallFont);
        okButton.setText(bundle.getString("Okay"));
        okButton.setMaximumSize(new Dimension(96, 26));
        okButton.setMinimumSize(new Dimension(96, 26));
        okButton.setPreferredSize(new Dimension(96, 26));
        okButton.addActionListener(handler);
        buttonPanel.add(okButton);
        
        cancelButton.setFont(smallFont);
        cancelButton.setText(bundle.getString("Cancel"));
        cancelButton.setMaximumSize(new Dimension(96, 26));
        cancelButton.setMinimumSize(new Dimension(96, 26));
        cancelButton.setPreferredSize(new Dimension(96, 26));
        cancelButton.addActionListener(handler);
        buttonPanel.add(cancelButton);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints3.weightx = 1.0;
        mainPanel.add(buttonPanel, gridBagConstraints3);
        
        getContentPane().add(mainPanel);
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres on the screen; on a 1920 by 1080 screen this gives x 765 and y 275. The
        // constructor later calls setLocationRelativeTo(owner), which replaces this position.
        setBounds((screenSize.width - 390) / 2, (screenSize.height - 530) / 2, 390, 530);
    }
    
    // GUI portion
    
    private void onInsertPages(ActionEvent e) {
        // An empty selection array does nothing and shows no message; otherwise exactly one page
        // must be selected to mark where the insert goes.
        if(pageList.selected.length > 0) {
            //check how many are selected; only one please
            int pagesSelected = 0;
            for(int i = 0; i < pageList.selected.length; i++) {
                if(pageList.selected[i] == 1)
                    pagesSelected++;
            }
            // Two-pass insert: a first processDocument and load in insert mode, then a
            // PageSelectionDialog, then a second pass only if owner.insertFileName is still set
            // after that dialog returns.
            if(pagesSelected == 1) {
                // select pdf file to insert
                String insertFile = selectPdfFile();
                // Null means the user cancelled or picked a file that does not exist, so only the
                // flags at the end are reset.
                if(insertFile != null) {
                    // set insert-pdf
                    owner.insertMode = true;
                    owner.insertFileName = insertFile;
                    // Saved so it can be put back into owner.tempDocFile after the first load; the
                    // second pass then starts from this file, whatever the first pass left there.
                    File docProTemp = owner.tempDocFile;
                    if(owner.debug) System.out.println("Concat1: docProTemp=" + docProTemp);
                    owner.processDocument(false);
                    
                    try {
                        // On a load failure the saved temp file and both insert fields are
                        // restored before returning, so the owner is left as it was before the
                        // action.
                        owner.loadDocument(owner.tempDocFile);
                        owner.tempDocFile = docProTemp;
                        if(owner.debug) System.out.println("Concat2: docProTemp=" + owner.tempDocFile.getName());
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        System.out.println(insertFile + " doesn't appear to be a PDF file.");
                        owner.tempDocFile = docProTemp;
                        owner.insertFileName = null;
                        owner.insertMode = false;
                        return;
                    }
                    // reset dialog fields
                    owner.insertMode = false;
                                          
                    // show page selection dialog
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // The wait cursor stays on until show() returns.
                    new PageSelectionDialog(owner, owner.pdfFile, insertFile,
                            pageList.selected).show();
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    
                    // reset pages if any were added
                    if(owner.insertFileName != null) {
                        // now show, what pages resulted from this
                        owner.insertMode = true;
                        // Runs again in insert mode so the second pass uses whatever
                        // owner.insertFileName the selection dialog left behind.
                        owner.processDocument(false);
                        
                        try {
                            owner.loadDocument(owner.tempDocFile);
                        } catch (IOException ioe) {
                            System.out.println(insertFile + " doesn't appear to be a PDF file.");
                            owner.insertFileName = null;
                            owner.insertMode = false;
                            return;
                        }
                        // The old panel is released only once the reload has worked; a failed load
                        // returns above with it still in place.
                        pageList.release();
                        pageList = new PageListPanel(owner.pdfFile);
                        scrollPane.getViewport().setView(pageList);
                        modified = true;
                    }
                }
                // reset dialog fields
                owner.insertFileName = null;
                // Reached after a finished insert and also after a cancelled file choice, so the
                // owner never keeps insert mode between actions.
                owner.insertMode = false;
            } else {
                // alert dialog
                if(pagesSelected == 0) {
                    // Zero selected pages only shows an error; two or more also clear the
                    // selection, so the user must pick one page again.
                    JOptionPane.showMessageDialog(this, bundle.getString(
                        "NoSelection1"), bundle.getString("NoSelectionTitle"), JOptionPane.ERROR_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(this, bundle.getString("OneSelection"),
                        bundle.getString("OneSelectionTitle"), JOptionPane.ERROR_MESSAGE);
                    // deselect all pages
                    pageList.clearSelection();
                }
            }
        }
    }
    /**
     * Drops every edit by pointing owner.tempDocFile back at owner.originalFile and clearing the
     * loaded PDFFile and all mode fields before disposing.
     */
    private void onCancel(ActionEvent e) {
        // reset field values
        pageList.release();
        owner.deleteMode = false;
        owner.sourcePath = null;
        owner.extractMode = false;
        owner.insertMode = false;
        owner.insertFileName = null;
        owner.pageSelection = null;
        owner.pdfFile = null;
        owner.tempDocFile = owner.originalFile;
        dispose();
    }
    /**
     * Clears the owner's tool fields, then either hands the edited temp file to applyDocument or,
     * with no changes, points tempDocFile back at the original.
     */
    private void onOkay(ActionEvent e) {
        // reset owner state and apply the edited document if it was modified
        pageList.release();
        // Captured before any reset so applyDocument receives the title that was shown while
        // editing.
        String originalTitle = owner.documentTitle;
        owner.deleteMode = false;
        owner.extractMode = false;
        owner.sourcePath = null;
        owner.insertMode = false;
        owner.insertFileName = null;
        owner.pageSelection = null;
        // Hidden before applyDocument runs, so the dialog is out of view while the owner applies
        // the edited document.
        hide();
        if(modified) {
            owner.applyDocument(owner.tempDocFile, originalTitle);
        } else {
            owner.tempDocFile = owner.originalFile;
        }
        owner.pdfFile = null;
        dispose();
    }
    /**
     * Keeps only the selected pages. The document must have more than one page, and pageSelection
     * gets their 1-based numbers: a selected array of {0, 1, 1, 0} gives [2, 3].
     */
    private void onExtractPages(ActionEvent e) {
        // Replaced before any check, so even an action that ends in an error message leaves a new
        // empty list on the owner.
        owner.pageSelection = new LinkedList<Integer>();
        if(pageList.selected.length > 1) {                        
            boolean anyPageSelected = false;
            for(int i = 0; i < pageList.selected.length; i++) {
                if(pageList.selected[i] == 1) {
                    // add pageNumber to pageSelection
                    owner.pageSelection.add(new Integer(i + 1));
                    anyPageSelected = true;
                }                                
            }
            if(anyPageSelected) {
                // extract selected pages
                owner.extractMode = true;
                if(owner.tempDocFile != null)
                    owner.sourcePath = owner.tempDocFile.getPath();
                owner.selectedPages = pageList.selected;
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                owner.processDocument(false);
                owner.extractMode = false;
                owner.sourcePath = null;
                // Set before the reload, so it stays true even if loadDocument throws in the try
                // below.
                modified = true;
                
                // The old panel is released only after loading, so a failed load keeps it for the
                // next tool action to read.
                try {
                    owner.loadDocument(owner.tempDocFile);
                    
                    pageList.release();
                    pageList = new PageListPanel(owner.pdfFile);
                    scrollPane.getViewport().setView(pageList);
                } catch (Exception pe) {
                    pe.printStackTrace();                            
                    owner.extractMode = false;
                }
                // reset cursor
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } else {
                JOptionPane.showMessageDialog(this, bundle.getString("NoSelection"),
                    bundle.getString("NoSelectionTitle"), JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // alert dialog
            JOptionPane.showMessageDialog(this, bundle.getString("OnlyOnePage"),
                    bundle.getString("OnlyOnePageTitle"), JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Deletes the selected pages by listing the pages to keep: for a selected array of {0, 1, 1,
     * 0}, pageSelection becomes [1, 4]. A document with only one page is refused with the
     * OnlyOnePage message.
     */
    private void onDeletePages(ActionEvent e) {
        owner.pageSelection = new LinkedList<Integer>();
        if(pageList.selected.length > 1) {                        
            boolean anyPageSelected = false;
            for(int i = 0; i < pageList.selected.length; i++) {
                // Here any value other than 0 counts as selected, while the other handlers test
                // for exactly 1.
                if(pageList.selected[i] == 0) {
                    // add pageNumber to pageSelection
                    owner.pageSelection.add(new Integer(i + 1));
                } else {
                    anyPageSelected = true;
                }
            }
            if(anyPageSelected) {
                // delete pages
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                owner.deleteMode = true;
                if(owner.tempDocFile != null)
                    owner.sourcePath = owner.tempDocFile.getPath();
                owner.selectedPages = pageList.selected;
                owner.processDocument(false);
                owner.deleteMode = false;
                owner.sourcePath = null;
                try {
                    owner.loadDocument(owner.tempDocFile);
                    
                    pageList.release();
                    pageList = new PageListPanel(owner.pdfFile);
                    scrollPane.getViewport().setView(pageList);
                    // Unlike extract, modified is set only after the reload succeeds, so a failed
                    // load does not make onOkay apply the temp file.
                    modified = true;
                } catch (Exception pe) {
                    pe.printStackTrace();                            
                }
                // reset cursor
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } else {
                JOptionPane.showMessageDialog(this, bundle.getString("NoSelection"),
                    bundle.getString("NoSelectionTitle"), JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // alert dialog
            JOptionPane.showMessageDialog(this, bundle.getString("OnlyOnePage"),
                    bundle.getString("OnlyOnePageTitle"), JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Appends an entire chosen PDF to the current temp document through DocumentMerger, then
     * reloads and rebuilds the page list. The wait cursor is reset on every path out of the
     * method.
     */
    private void onAddPdf(ActionEvent e) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            String insertFile = selectPdfFile();
            if(insertFile == null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }
            owner.insertMode = true;
            // Built from parent, separator and name; a null tempDocFile throws here and ends in
            // the catch below.
            String firstPdfFile = owner.tempDocFile.getParent() + fileSeparator + owner.tempDocFile.getName();
            // Incremented before the merge and taken back only when the merge returns null; an
            // exception after this point leaves the count raised.
            owner.concatCount++;
            String pdfConcatFileName = DocumentMerger.mergeWithScripts(owner, firstPdfFile, insertFile);
            if(pdfConcatFileName == null) {
                owner.insertMode = false;
                owner.insertFileName = null;
                owner.concatCount--;
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }                                    
            owner.insertFileName = pdfConcatFileName;
            addedFile = new File(pdfConcatFileName);
            // Registered with the owner's temp files so the owner keeps track of the merged file.
            owner.tempFiles.add(addedFile);
            // now show, what pages resulted from this concatenation
            owner.processDocument(false);
            
            owner.loadDocument(owner.tempDocFile);
            
            pageList.release();
            pageList = new PageListPanel(owner.pdfFile);
            scrollPane.getViewport().setView(pageList);
            // reset field values
            owner.insertMode = false;
            owner.insertFileName = null;
            modified = true;
        } catch (Exception exc) {
            exc.printStackTrace();
            owner.insertMode = false;
            owner.insertFileName = null;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    /**
     * With any page selected, previews just those pages through processDocument(true) in extract
     * mode; with none, previews the whole temp document, or calls processDocument(true) when no
     * temp file exists.
     */
    private void onPreview(ActionEvent e) {
        // An empty selection array skips both branches and only clears extractMode below.
        if(pageList.selected.length > 0) {
            // check if any page was selected
            boolean anyPageSelected = false;
            for(int i = 0; i < pageList.selected.length; i++) {
                if(pageList.selected[i] == 1) {
                    anyPageSelected = true;
                    break;
                }
            }
            if(anyPageSelected) {
                // Holds 1-based numbers of the selected pages, built the same way as in
                // onExtractPages.
                owner.pageSelection = new LinkedList<Integer>();
                for(int i = 0; i < pageList.selected.length; i++) {
                        if(pageList.selected[i] == 1) {
                            // add pageNumber to pageSelection
                            owner.pageSelection.add(new Integer(i + 1));
                        }
                    }
                owner.extractMode = true;
                owner.sourcePath = owner.tempDocFile.getPath();
                owner.selectedPages = pageList.selected;
                owner.processDocument(true);
            } else {
                // open preview for original pdf file
                owner.extractMode = false;
                if(owner.tempDocFile != null) {
                    owner.showPreview(owner.tempDocFile);
                    if(owner.debug) System.out.println("Preview-Toolbox: open " + owner.tempDocFile.getName());
                } else {
                    owner.processDocument(true);
                }
            }
        }
        // Cleared on every path, so a preview never leaves extract mode set for the next tool
        // action.
        owner.extractMode = false;
    }
    /**
     * Runs on windowClosed, which also follows the dispose() calls in onOkay and onCancel. It
     * leaves owner.tempDocFile alone, so the file those handlers chose stays in place.
     */
    private void onWindowClosed(WindowEvent e) {
        // reset field values
        pageList.release();
        owner.deleteMode = false;
        owner.sourcePath = null;
        owner.extractMode = false;
        owner.insertMode = false;
        owner.insertFileName = null;
        owner.pageSelection = null;
        owner.pdfFile = null;
        dispose();
    }
    
    /**
     * Only delegates to JDialog.setVisible.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }
        
    /**
     * Dispatches by comparing the event source with the button fields by reference, so those
     * fields must hold the same instances that initComponents registered.
     */
    private class ListenerHandler implements ActionListener, WindowListener{
        ListenerHandler(){}
    
        public void actionPerformed(ActionEvent e) {
            if(e.getSource() == insertButton) {
                PdfToolDialog.this.onInsertPages(e);
            } else if(e.getSource() == extractButton) {
                PdfToolDialog.this.onExtractPages(e);
            } else if(e.getSource() == deleteButton) {
                PdfToolDialog.this.onDeletePages(e);
            } else if(e.getSource() == addButton) {
                PdfToolDialog.this.onAddPdf(e);
            } else if(e.getSource() == previewButton) {
                PdfToolDialog.this.onPreview(e);
            } else if(e.getSource() == okButton) {
                PdfToolDialog.this.onOkay(e);
            } else if(e.getSource() == cancelButton) {
                PdfToolDialog.this.onCancel(e);
            } 
        }
        public void windowActivated(WindowEvent e) {
        }
        public void windowClosed(WindowEvent e) {
            // Acts only on events from this dialog.
            if(e.getSource() == PdfToolDialog.this) {
                PdfToolDialog.this.onWindowClosed(e);
            }
        }
        public void windowClosing(WindowEvent e) {
        }
        public void windowDeactivated(WindowEvent e) {
        }
        public void windowDeiconified(WindowEvent e) {
        }
        public void windowIconified(WindowEvent e) {
        }
        public void windowOpened(WindowEvent e) {
        }
    }
    public void onPageSelected(int i) {
    }
    // select another pdf file
    private String selectPdfFile() {
        // Returns a path built from the chosen file's parent and name, or null when the user
        // cancels, the chosen file does not exist, or any exception is thrown.
        try {
            if(isLegacyWindows) {
                fileChooser.resetChoosableFileFilters();
                fileChooser.setFileFilter(pdfFilter);
                fileChooser.setCurrentDirectory(new File(owner.lastDirectory));
                // An empty File clears whatever was selected the last time the shared chooser was
                // used.
                fileChooser.setSelectedFile(new File(""));
                fileChooser.setDialogTitle(bundle.getString("openDoc"));
            } else {
                // Configures the owner's FileDialog: load mode, the owner's PDF name filter, the
                // last directory, and "*.pdf" placed in the file name field.
                fileDialog.setMode(FileDialog.LOAD);
                fileDialog.setFilenameFilter(owner.pdfFilenameFilter);
                fileDialog.setTitle(bundle.getString("openDoc"));
                fileDialog.setDirectory(owner.lastDirectory);
                fileDialog.setFile("*.pdf");
            }
            File outFile = null;
            
            if(isLegacyWindows) {
                if(fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                    return null;
                        }
                outFile = fileChooser.getSelectedFile();
            } else {
                //check if file was selected
                fileDialog.show();
                String dir = fileDialog.getDirectory();
                String file = fileDialog.getFile();
                // getFile returns null on cancel, which leaves outFile null and the method returns
                // null.
                if(file != null) {
                    outFile = new File(dir + fileSeparator + file);
                }
            }
            if(outFile == null)
                return null;
            // Catches a name typed for a file that does not exist; such a file is not passed on to
            // the tool actions.
            if(!outFile.exists()) {
                return null;
            } else {
                return outFile.getParent() + fileSeparator + outFile.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
                return null;
        }
    }
    /**
     * Created in initComponents and compared by reference in ListenerHandler.actionPerformed.
     */
    protected javax.swing.JButton insertButton,
        extractButton,
        deleteButton,
        addButton,
        cancelButton;
    public JButton previewButton;
    protected JLabel previewIconLabel,
        insertLabel,
        extractLabel,
        deleteLabel,
        addLabel;
    protected javax.swing.JPanel pagesPanel,
        toolsPanel,
        buttonPanel,
        toolButtonsPanel,
        previewPanel;
    protected JScrollPane scrollPane;
    protected javax.swing.JPanel mainPanel;
    protected JButton okButton;
    // properties
    protected TitledBorder certificateBorder;
    protected TitledBorder signPropertiesBorder;
    protected TitledBorder signFieldBorder;
    /**
     * Set in the constructor before initComponents; every tool handler reads and writes document
     * state through this reference.
     */
    private DocumentWindow owner;
}

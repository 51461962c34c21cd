/*
 * Builds a modal dialog for editing the signing settings held by the owning DocumentWindow. These
 * are the certificate path and password, the method, the text, reason and location, and whether
 * and where a visible signature field with an optional picture is placed. The constructor loads
 * the owner's values into the controls, and one inner router sends every button and item event to
 * a handler. Several handlers write into the owner at once. Okay copies all controls back, parsing
 * the rectangle numbers with fixed fallbacks. Files are picked with the owner's shared
 * JFileChooser on Windows XP and Vista, or with its AWT FileDialog otherwise.
 */
package app.passwordpolicy;

import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.UIManager;

import app.ui.ComboBoxRenderer;

/**
 * Controls sit on null layouts with absolute bounds, so moving or resizing any of them means
 * editing its setBounds numbers by hand.
 */
public class SignDialog extends JDialog
{
   /**
    * Both the source and the destination of every setting; handlers read and write its public
    * fields directly, so it must be non-null and its page data filled before the dialog is built.
    */
   private DocumentWindow owner;

   /**
    * Replaced in the constructor by the owner's bundle; the browse methods read their titles from
    * it, while initComponents loads its own local bundle by name.
    */
   public static ResourceBundle bundle = ResourceBundle.getBundle("resources/doc");
   public static String userHome = System.getProperty("user.home");
   public static String userDir = System.getProperty("user.dir");
   /**
    * Decides the platform paths. A name starting with Windows XP or Windows Vista selects Swing
    * dialogs. One starting with mac, in any case, gets FilenameFilter objects and the Mac sizing.
    */
   public static String osName = System.getProperty("os.name");
   public static String fileSeparator = File.separator;

   /**
    * Static, and reassigned by every constructor from a menu item's default font at 11 and 12
    * points; initComponents reads smallFont, so these must be set before it runs.
    */
   public static Font smallFont, smallBoldFont, largeFont, largeBoldFont;

   /**
    * Four localized method names; the selected index plus one is the method number kept in the
    * owner, so index 0 means method 1.
    */
   private String[] signMethods;
   /**
    * Both dialogs are taken from the owner rather than created here, so the filters, folder and
    * title set on them change the shared instances.
    */
   JFileChooser fileChooser = null;
   FileDialog fileDialog = null;
   /**
    * Filters for the Swing chooser: certificates by pfx or p12, pictures by gif or jpg.
    */
   FileExtensionFilter certFileFilter, pictureFileFilter;
   boolean useSwingDialogs = false; // use JFileChooser for opening files on Windows XP and Vista
   /**
    * Created only when osName starts with mac; passed to the FileDialog in the non-Swing browse
    * path.
    */
   FilenameFilter macCertFilter, macPictureFilter;

   protected javax.swing.JButton browseCertButton;
   protected javax.swing.JButton browsePictureButton;
   protected javax.swing.JButton cancelButton;
   protected javax.swing.JButton bottomLeftButton;
   protected javax.swing.JButton bottomRightButton;
   protected javax.swing.JButton topLeftButton;
   protected javax.swing.JButton topRightButton;
   protected javax.swing.JTextField certPathField;
   protected javax.swing.JCheckBox showSignatureCheckBox;
   protected javax.swing.JLabel pageNumberLabel;
   protected javax.swing.JLabel pageSizeLabel;
   protected javax.swing.JLabel pictureLabel;
   protected javax.swing.JLabel positionLabel;
   protected javax.swing.JLabel pageCountLabel;
   protected javax.swing.JLabel positionUserLabel;
   protected javax.swing.JLabel yLabel;
   protected javax.swing.JLabel rectangleLabel;
   protected javax.swing.JLabel widthLabel;
   protected javax.swing.JLabel heightLabel;
   protected javax.swing.JLabel xLabel;
   protected javax.swing.JLabel signTextLabel;
   protected javax.swing.JLabel reasonLabel;
   protected javax.swing.JLabel locationLabel;
   protected javax.swing.JLabel passwordLabel;
   protected javax.swing.JLabel certFileLabel;
   protected javax.swing.JLabel methodLabel;
   protected javax.swing.JPanel certPanel;
   protected javax.swing.JPanel propertiesPanel;
   protected javax.swing.JPanel fieldPanel;
   protected javax.swing.JComboBox methodComboBox;
   protected javax.swing.JTextField locationField;
   protected javax.swing.JPanel mainPanel;
   protected javax.swing.JButton okButton;
   protected javax.swing.JComboBox pageComboBox;
   protected javax.swing.JTextField pageSizeField;
   protected javax.swing.JLabel ofLabel;
   protected javax.swing.JPasswordField passwordField;
   protected javax.swing.JTextField pictureField;
   protected javax.swing.JTextField heightField;
   protected javax.swing.JPanel positionPanel;
   protected javax.swing.JTextField widthField;
   protected javax.swing.JTextField xField;
   protected javax.swing.JTextField yField;
   protected javax.swing.JTextField reasonField;
   protected javax.swing.JTextField signTextField;
   protected javax.swing.border.TitledBorder certBorder;
   protected javax.swing.border.TitledBorder propertiesBorder;
   protected javax.swing.border.TitledBorder fieldBorder;

   /**
    * Order matters here. The fonts and signMethods must exist before initComponents builds the
    * controls. The listeners initComponents attaches already fire while the owner's values are
    * loaded below, so those setters also write back into the owner.
    */
   public SignDialog(DocumentWindow owner)
   {
      // Modal, owned by the frame that contains the owner window; the empty title is replaced from
      // the bundle further down.
      super(JOptionPane.getFrameForComponent(owner), "", true);
      bundle = DocumentWindow.resourceBundle;
      // Any name not starting with Windows XP or Windows Vista leaves this false, and both browse
      // methods then use the AWT FileDialog.
      useSwingDialogs = osName.startsWith("Windows XP");
      if (osName.startsWith("Windows Vista") == true)
         useSwingDialogs = true;
      // A throwaway menu item supplies the current look and feel's menu font, from which the four
      // sizes are derived.
      javax.swing.JMenuItem item = new javax.swing.JMenuItem();
      smallFont = item.getFont().deriveFont(Font.PLAIN, 11.0f);
      smallBoldFont = item.getFont().deriveFont(Font.BOLD, 11.0f);
      largeFont = item.getFont().deriveFont(Font.PLAIN, 12.0f);
      largeBoldFont = item.getFont().deriveFont(Font.BOLD, 12.0f);
      this.owner = owner;
      // The order of these four keys fixes the method numbers 1 to 4 stored in the owner.
      signMethods = new String[]{bundle.getString("sign_method_1"), bundle.getString("sign_method_2"),
                                 bundle.getString("sign_method_3"), bundle.getString("sign_method_4")};
      initComponents();
      // The custom renderer is installed only on the Swing-dialog platforms.
      if (useSwingDialogs == true)
      {
         ComboBoxRenderer renderer = new ComboBoxRenderer();
         methodComboBox.setRenderer(renderer);
         pageComboBox.setRenderer(renderer);
      }
      // These replace the plain titled borders initComponents put on the panels, giving them the
      // etched look and the small title font.
      mainPanel.setBorder(new javax.swing.border.EtchedBorder(java.awt.SystemColor.controlLtHighlight, java.awt.SystemColor.controlShadow));
      certPanel.setBorder(certBorder);
      propertiesPanel.setBorder(propertiesBorder);
      fieldPanel.setBorder(fieldBorder);

      setTitle(bundle.getString("sign_tool_title"));
      // Runs after initComponents centred the dialog on the screen, so this position relative to
      // the owner is the one that holds.
      setLocationRelativeTo(owner);
      // Goes through the override below; with false only the superclass call runs, so the owner's
      // sign controls are left alone.
      setVisible(false);

      // Decorations painted by the look and feel are requested only when the default setting and
      // the current look and feel both allow them.
      if (JDialog.isDefaultLookAndFeelDecorated() && UIManager.getLookAndFeel().getSupportsWindowDecorations())
         getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);

      certFileFilter = new FileExtensionFilter(new String[]{"pfx", "p12"}, bundle.getString("digital_id_files"));
      pictureFileFilter = new FileExtensionFilter(new String[]{"gif", "jpg"}, bundle.getString("picture_files"));

      if (osName.toLowerCase().startsWith("mac") == true)
      {
         macCertFilter = new CertFileFilter();
         macPictureFilter = new ImageFileFilter();
      }

      // Shared with the owner; the browse methods reset and reconfigure them on every call before
      // showing them.
      fileChooser = owner.fileChooser;
      fileDialog = owner.fileDialog;

      // Shows the owner's page-total text beside the page box, replacing the text initComponents
      // set.
      ofLabel.setText(this.owner.pageTotalLabel.getText());
      int count = this.owner.pageCount;
      // The first item added is selected at once, and onPageChanged then stores page 1, so the
      // owner's page is kept and put back.
      int signPage = this.owner.signPage;
      // Items are the strings 1 to count, so index i stands for page i+1; with a count of 0 the
      // box stays empty.
      for (int i = 1; i <= count; i++)
         pageComboBox.addItem(i + "");
      this.owner.signPage = signPage;
      // Needs signPage between 1 and the length of pageSizes; for page 3 it reads pageSizes[2] and
      // shows text such as 612 x 792.
      pageSizeField.setText(this.owner.pageSizes[this.owner.signPage-1].width + " x " + this.owner.pageSizes[this.owner.signPage-1].height);

      certPathField.setText(this.owner.certPath);
      passwordField.setText(this.owner.certPassword);
      signTextField.setText(this.owner.signText);
      reasonField.setText(this.owner.signReason);
      locationField.setText(this.owner.signLocation);
      // signMethod must be 1 to 4 to match the four items; selecting, say, index 2 fires
      // onMethodChanged, which writes 3 back, the same value.
      methodComboBox.setSelectedIndex(this.owner.signMethod-1);
      // Matched by string equality against the items added above; a change of selection fires
      // onPageChanged, which stores the page again and refreshes the size text.
      pageComboBox.setSelectedItem(this.owner.signPage+"");
      pictureField.setText(this.owner.signPicture);
      // A true value fires onVisibleToggled, which enables the field controls; a false value on a
      // box that is already clear fires nothing, and the controls keep the disabled state
      // initComponents gave them.
      showSignatureCheckBox.setSelected(this.owner.signFieldVisible);

      // Shown as plain integers so that onOkay and applyPositionPreset can parse them back.
      xField.setText(this.owner.signX+"");
      yField.setText(this.owner.signY+"");
      widthField.setText(this.owner.signWidth+"");
      heightField.setText(this.owner.signHeight+"");

      // On Mac the dialog is 458 wide and Okay and Cancel trade slots, Okay moving to the right at
      // x 244.
      if (osName.toLowerCase().startsWith("mac") == true)
      {
         setSize(458, 569);
         okButton.setBounds(244, 499, 96, 26);
         cancelButton.setBounds(124, 499, 96, 26);
      }
   }

   /**
    * Creates every control, sets its font, text and absolute bounds, and attaches one EventRouter
    * to all active controls. It then sizes the dialog to 463 by 569, centred on the screen. It
    * reads smallFont and signMethods, which the constructor fills first.
    */
   private void initComponents()
   {
      java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("resources/doc");
      // Kept in fields and installed by the constructor after this method returns, replacing the
      // panel borders set below.
      certBorder = javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(java.awt.SystemColor.controlLtHighlight, java.awt.SystemColor.controlShadow), bundle.getString("Certificate"));
      propertiesBorder = javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(java.awt.SystemColor.controlLtHighlight, java.awt.SystemColor.controlShadow), bundle.getString("sign_properties"));
      fieldBorder = javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(java.awt.SystemColor.controlLtHighlight, java.awt.SystemColor.controlShadow), bundle.getString("sign_field"));
      mainPanel = new javax.swing.JPanel();
      certPanel = new javax.swing.JPanel();
      certPathField = new javax.swing.JTextField();
      passwordLabel = new javax.swing.JLabel();
      passwordField = new javax.swing.JPasswordField();
      certFileLabel = new javax.swing.JLabel();
      browseCertButton = new javax.swing.JButton();
      propertiesPanel = new javax.swing.JPanel();
      signTextLabel = new javax.swing.JLabel();
      signTextField = new javax.swing.JTextField();
      reasonLabel = new javax.swing.JLabel();
      reasonField = new javax.swing.JTextField();
      locationLabel = new javax.swing.JLabel();
      locationField = new javax.swing.JTextField();
      methodComboBox = new javax.swing.JComboBox();
      methodLabel = new javax.swing.JLabel();
      showSignatureCheckBox = new javax.swing.JCheckBox();
      okButton = new javax.swing.JButton();
      cancelButton = new javax.swing.JButton();
      fieldPanel = new javax.swing.JPanel();
      pictureField = new javax.swing.JTextField();
      pictureLabel = new javax.swing.JLabel();
      browsePictureButton = new javax.swing.JButton();
      pageNumberLabel = new javax.swing.JLabel();
      ofLabel = new javax.swing.JLabel();
      positionLabel = new javax.swing.JLabel();
      positionUserLabel = new javax.swing.JLabel();
      positionPanel = new javax.swing.JPanel();
      topLeftButton = new javax.swing.JButton();
      topRightButton = new javax.swing.JButton();
      bottomRightButton = new javax.swing.JButton();
      bottomLeftButton = new javax.swing.JButton();
      xField = new javax.swing.JTextField();
      pageCountLabel = new javax.swing.JLabel();
      yLabel = new javax.swing.JLabel();
      yField = new javax.swing.JTextField();
      pageSizeLabel = new javax.swing.JLabel();
      pageSizeField = new javax.swing.JTextField();
      rectangleLabel = new javax.swing.JLabel();
      widthLabel = new javax.swing.JLabel();
      widthField = new javax.swing.JTextField();
      heightLabel = new javax.swing.JLabel();
      heightField = new javax.swing.JTextField();
      xLabel = new javax.swing.JLabel();
      pageComboBox = new javax.swing.JComboBox();

      // One instance is the action listener of all eight buttons and the item listener of both
      // combo boxes and the checkbox.
      EventRouter router = new EventRouter();

      certBorder.setTitleFont(smallFont);
      propertiesBorder.setTitleFont(smallFont);
      fieldBorder.setTitleFont(smallFont);

      // Closing the window disposes it, as Cancel does, while Okay only hides it.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle(bundle.getString("sign_tool_title"));
      setBackground(java.awt.SystemColor.control);
      setResizable(false);
      getContentPane().setLayout(new java.awt.GridLayout());

      mainPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(java.awt.SystemColor.controlLtHighlight, java.awt.SystemColor.controlShadow));
      mainPanel.setMinimumSize(new java.awt.Dimension(463, 569));
      // With a null layout here and on each sub-panel, every child needs an explicit setBounds
      // after it is added, or it keeps a zero size.
      mainPanel.setLayout(null);

      certPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("Certificate"),
                                                                       javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                                                                       javax.swing.border.TitledBorder.DEFAULT_POSITION, smallFont));
      certPanel.setOpaque(false);
      certPanel.setLayout(null);

      certPathField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
      certPathField.setFocusCycleRoot(true);
      certPanel.add(certPathField);
      certPathField.setBounds(117, 24, 280, 21);

      passwordLabel.setFont(smallFont);
      passwordLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      passwordLabel.setText(bundle.getString("sign_pw_label"));
      passwordLabel.setAlignmentX(1.0F);
      certPanel.add(passwordLabel);
      passwordLabel.setBounds(5, 49, 110, 19);
      certPanel.add(passwordField);
      passwordField.setBounds(117, 49, 160, 20);

      certFileLabel.setFont(smallFont);
      certFileLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      certFileLabel.setText(bundle.getString("digital_id_file"));
      certFileLabel.setAlignmentX(1.0F);
      certPanel.add(certFileLabel);
      certFileLabel.setBounds(5, 25, 110, 19);

      browseCertButton.setFont(new java.awt.Font("MS Sans Serif", Font.BOLD, 11));
      browseCertButton.setText("...");
      browseCertButton.setToolTipText(bundle.getString("open_cert"));
      browseCertButton.setFocusPainted(false);
      browseCertButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
      browseCertButton.setOpaque(false);
      browseCertButton.addActionListener(router);
      certPanel.add(browseCertButton);
      browseCertButton.setBounds(400, 22, 26, 24);

      mainPanel.add(certPanel);
      certPanel.setBounds(8, 17, 440, 100);

      propertiesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("sign_properties")));
      propertiesPanel.setOpaque(false);
      propertiesPanel.setLayout(null);

      signTextLabel.setFont(smallFont);
      signTextLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      signTextLabel.setText(bundle.getString("sign_text_label"));
      signTextLabel.setAlignmentX(1.0F);
      propertiesPanel.add(signTextLabel);
      signTextLabel.setBounds(5, 58, 110, 19);

      signTextField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
      signTextField.setFocusCycleRoot(true);
      propertiesPanel.add(signTextField);
      signTextField.setBounds(117, 57, 310, 21);

      reasonLabel.setFont(smallFont);
      reasonLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      reasonLabel.setText(bundle.getString("sign_reason_label"));
      reasonLabel.setAlignmentX(1.0F);
      propertiesPanel.add(reasonLabel);
      reasonLabel.setBounds(5, 80, 110, 19);

      reasonField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
      propertiesPanel.add(reasonField);
      reasonField.setBounds(117, 81, 310, 21);

      locationLabel.setFont(smallFont);
      locationLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      locationLabel.setText(bundle.getString("sign_location_label"));
      locationLabel.setAlignmentX(1.0F);
      propertiesPanel.add(locationLabel);
      locationLabel.setBounds(5, 104, 110, 19);

      locationField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
      propertiesPanel.add(locationField);
      locationField.setBounds(117, 105, 310, 21);

      methodComboBox.setFont(smallFont);
      // The model is built from signMethods, so that array must already be filled when this runs.
      methodComboBox.setModel(new javax.swing.DefaultComboBoxModel(signMethods));
      methodComboBox.setMaximumSize(new java.awt.Dimension(32767, 21));
      methodComboBox.setMinimumSize(new java.awt.Dimension(31, 21));
      methodComboBox.setOpaque(false);
      methodComboBox.setPreferredSize(new java.awt.Dimension(31, 21));
      methodComboBox.addItemListener(router);
      propertiesPanel.add(methodComboBox);
      methodComboBox.setBounds(117, 29, 310, 24);

      methodLabel.setFont(smallFont);
      methodLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      methodLabel.setText(bundle.getString("sign_method_label"));
      methodLabel.setAlignmentX(1.0F);
      propertiesPanel.add(methodLabel);
      methodLabel.setBounds(5, 32, 110, 19);

      showSignatureCheckBox.setFont(smallFont);
      showSignatureCheckBox.setText(bundle.getString("sign_field_visible"));
      // This checkbox's item events drive the enabling of the whole signature-field panel.
      showSignatureCheckBox.addItemListener(router);
      propertiesPanel.add(showSignatureCheckBox);
      showSignatureCheckBox.setBounds(113, 134, 227, 20);

      mainPanel.add(propertiesPanel);
      propertiesPanel.setBounds(8, 129, 440, 182);

      okButton.setFont(smallFont);
      okButton.setText(bundle.getString("Okay"));
      okButton.setFocusPainted(false);
      okButton.setMaximumSize(new java.awt.Dimension(96, 26));
      okButton.setMinimumSize(new java.awt.Dimension(46, 26));
      okButton.setOpaque(false);
      okButton.setPreferredSize(new java.awt.Dimension(96, 26));
      okButton.addActionListener(router);
      mainPanel.add(okButton);
      // Okay sits left of Cancel here; the constructor swaps the two slots on Mac.
      okButton.setBounds(124, 499, 96, 26);

      cancelButton.setFont(smallFont);
      cancelButton.setText(bundle.getString("Cancel"));
      cancelButton.setFocusPainted(false);
      cancelButton.setMaximumSize(new java.awt.Dimension(96, 26));
      cancelButton.setMinimumSize(new java.awt.Dimension(96, 26));
      cancelButton.setOpaque(false);
      cancelButton.setPreferredSize(new java.awt.Dimension(96, 26));
      cancelButton.addActionListener(router);
      mainPanel.add(cancelButton);
      cancelButton.setBounds(244, 499, 96, 26);

      fieldPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("sign_field")));
      fieldPanel.setOpaque(false);
      fieldPanel.setLayout(null);

      pictureField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
      // The picture, page, corner and rectangle controls start disabled; onVisibleToggled turns
      // them on together when the signature is to be visible.
      pictureField.setEnabled(false);
      pictureField.setFocusCycleRoot(true);
      fieldPanel.add(pictureField);
      pictureField.setBounds(117, 52, 280, 21);

      pictureLabel.setFont(smallFont);
      pictureLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      pictureLabel.setText(bundle.getString("sign_picture_label"));
      pictureLabel.setAlignmentX(1.0F);
      fieldPanel.add(pictureLabel);
      pictureLabel.setBounds(5, 52, 110, 19);

      browsePictureButton.setFont(new java.awt.Font("MS Sans Serif", Font.BOLD, 11));
      browsePictureButton.setText("...");
      browsePictureButton.setToolTipText(bundle.getString("open_pic"));
      browsePictureButton.setEnabled(false);
      browsePictureButton.setFocusPainted(false);
      browsePictureButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
      browsePictureButton.setOpaque(false);
      browsePictureButton.addActionListener(router);
      fieldPanel.add(browsePictureButton);
      browsePictureButton.setBounds(400, 50, 26, 25);

      pageNumberLabel.setFont(smallFont);
      pageNumberLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      pageNumberLabel.setText(bundle.getString("page_number"));
      pageNumberLabel.setAlignmentX(1.0F);
      fieldPanel.add(pageNumberLabel);
      pageNumberLabel.setBounds(5, 28, 110, 19);

      ofLabel.setFont(smallFont);
      ofLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
      ofLabel.setText(bundle.getString("of"));
      ofLabel.setAlignmentX(1.0F);
      ofLabel.setEnabled(false);
      fieldPanel.add(ofLabel);
      ofLabel.setBounds(183, 28, 44, 19);

      positionLabel.setFont(smallFont);
      positionLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      positionLabel.setText(bundle.getString("sign_location_label"));
      positionLabel.setAlignmentX(1.0F);
      fieldPanel.add(positionLabel);
      positionLabel.setBounds(5, 76, 110, 19);

      positionUserLabel.setFont(smallFont);
      positionUserLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      positionUserLabel.setText(bundle.getString("position_user"));
      positionUserLabel.setAlignmentX(1.0F);
      fieldPanel.add(positionUserLabel);
      positionUserLabel.setBounds(174, 101, 90, 19);

      // A small white panel standing for a page, with one button in each corner that applies the
      // matching position preset.
      positionPanel.setBackground(java.awt.Color.WHITE);
      positionPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
      positionPanel.setFocusable(false);
      positionPanel.setMinimumSize(new java.awt.Dimension(50, 62));
      positionPanel.setRequestFocusEnabled(false);
      positionPanel.setVerifyInputWhenFocusTarget(false);
      positionPanel.setLayout(null);

      topLeftButton.setEnabled(false);
      topLeftButton.setFocusPainted(false);
      topLeftButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
      topLeftButton.setIconTextGap(0);
      topLeftButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
      topLeftButton.setMaximumSize(new java.awt.Dimension(19, 10));
      topLeftButton.setMinimumSize(new java.awt.Dimension(14, 10));
      topLeftButton.setPreferredSize(new java.awt.Dimension(19, 10));
      topLeftButton.addActionListener(router);
      positionPanel.add(topLeftButton);
      topLeftButton.setBounds(3, 3, 19, 11);

      topRightButton.setEnabled(false);
      topRightButton.setFocusPainted(false);
      topRightButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
      topRightButton.setOpaque(false);
      topRightButton.addActionListener(router);
      positionPanel.add(topRightButton);
      topRightButton.setBounds(38, 3, 19, 11);

      bottomRightButton.setEnabled(false);
      bottomRightButton.setFocusPainted(false);
      bottomRightButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
      bottomRightButton.setOpaque(false);
      bottomRightButton.addActionListener(router);
      positionPanel.add(bottomRightButton);
      bottomRightButton.setBounds(38, 57, 19, 11);

      bottomLeftButton.setEnabled(false);
      bottomLeftButton.setFocusPainted(false);
      bottomLeftButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
      bottomLeftButton.setOpaque(false);
      bottomLeftButton.addActionListener(router);
      positionPanel.add(bottomLeftButton);
      bottomLeftButton.setBounds(3, 57, 19, 11);

      fieldPanel.add(positionPanel);
      positionPanel.setBounds(117, 77, 60, 72);

      xField.setFont(smallFont);
      xField.setEnabled(false);
      fieldPanel.add(xField);
      xField.setBounds(290, 100, 40, 20);

      pageCountLabel.setFont(smallFont);
      pageCountLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      pageCountLabel.setText("0/0");
      pageCountLabel.setAlignmentX(1.0F);
      fieldPanel.add(pageCountLabel);
      pageCountLabel.setBounds(21, 133, 90, 19);

      yLabel.setFont(smallFont);
      yLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      yLabel.setText("Y:");
      yLabel.setAlignmentX(1.0F);
      fieldPanel.add(yLabel);
      yLabel.setBounds(337, 101, 17, 19);

      yField.setFont(smallFont);
      yField.setEnabled(false);
      fieldPanel.add(yField);
      yField.setBounds(357, 100, 40, 20);

      pageSizeLabel.setFont(smallFont);
      pageSizeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      pageSizeLabel.setText(bundle.getString("page_size"));
      pageSizeLabel.setAlignmentX(1.0F);
      fieldPanel.add(pageSizeLabel);
      pageSizeLabel.setBounds(223, 29, 100, 19);

      // Read-only and not in the set that onVisibleToggled enables; it only mirrors the size of
      // the selected page.
      pageSizeField.setEditable(false);
      pageSizeField.setFont(smallFont);
      pageSizeField.setEnabled(false);
      fieldPanel.add(pageSizeField);
      pageSizeField.setBounds(327, 28, 70, 20);

      rectangleLabel.setFont(smallFont);
      rectangleLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      rectangleLabel.setText(bundle.getString("Rectangle"));
      rectangleLabel.setAlignmentX(1.0F);
      fieldPanel.add(rectangleLabel);
      rectangleLabel.setBounds(174, 130, 90, 19);

      widthLabel.setFont(smallFont);
      widthLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      widthLabel.setText(bundle.getString("width"));
      widthLabel.setAlignmentX(1.0F);
      fieldPanel.add(widthLabel);
      widthLabel.setBounds(265, 130, 21, 19);

      widthField.setFont(smallFont);
      widthField.setEnabled(false);
      fieldPanel.add(widthField);
      widthField.setBounds(290, 129, 40, 20);

      heightLabel.setFont(smallFont);
      heightLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      heightLabel.setText(bundle.getString("height"));
      heightLabel.setAlignmentX(1.0F);
      fieldPanel.add(heightLabel);
      heightLabel.setBounds(337, 130, 17, 19);

      heightField.setFont(smallFont);
      heightField.setEnabled(false);
      fieldPanel.add(heightField);
      heightField.setBounds(357, 129, 40, 20);

      xLabel.setFont(smallFont);
      xLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      xLabel.setText("X:");
      xLabel.setAlignmentX(1.0F);
      fieldPanel.add(xLabel);
      xLabel.setBounds(270, 101, 17, 19);

      // Starts disabled, but the constructor's programmatic selection still fires onPageChanged
      // through the router.
      pageComboBox.setEnabled(false);
      pageComboBox.addItemListener(router);
      fieldPanel.add(pageComboBox);
      pageComboBox.setBounds(117, 28, 60, 20);

      mainPanel.add(fieldPanel);
      fieldPanel.setBounds(8, 321, 440, 164);

      getContentPane().add(mainPanel);

      // Centres the 463 by 569 dialog: on a 1920 by 1080 screen it lands at 728, 255, before the
      // constructor moves it relative to the owner.
      java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
      setBounds((screenSize.width-463)/2, (screenSize.height-569)/2, 463, 569);
   }

   /**
    * The four corner handlers only pass a preset number: 4 bottom right, 3 bottom left, 2 top
    * right, 1 top left.
    */
   private void onBottomRightClick(java.awt.event.ActionEvent evt)
   {
      applyPositionPreset(4);
   }

   private void onBottomLeftClick(java.awt.event.ActionEvent evt)
   {
      applyPositionPreset(3);
   }

   private void onTopRightClick(java.awt.event.ActionEvent evt)
   {
      applyPositionPreset(2);
   }

   private void onTopLeftClick(java.awt.event.ActionEvent evt)
   {
      applyPositionPreset(1);
   }

   /**
    * Acts only on SELECTED, since a change of selection also sends a DESELECTED event for the old
    * item. The page goes into the owner at once, so the choice stays even if the dialog is then
    * cancelled.
    */
   private void onPageChanged(java.awt.event.ItemEvent evt)
   {
      if (evt.getStateChange() == ItemEvent.SELECTED)
      {
         int index = pageComboBox.getSelectedIndex();
         owner.signPage = index+1;
         if (index >= 0)
         {
            // Refreshes the shown size from the owner's array; skipped when no item is selected.
            pageSizeField.setText(owner.pageSizes[index].width + " x " + owner.pageSizes[index].height);
         }
      }
   }

   /**
    * Stores the method number at once, index 0 becoming 1; the DESELECTED event for the previous
    * item is ignored.
    */
   private void onMethodChanged(java.awt.event.ItemEvent evt)
   {
      if (evt.getStateChange() == ItemEvent.SELECTED)
      {
         owner.signMethod = methodComboBox.getSelectedIndex()+1;
      }
   }

   /**
    * Reads the checkbox state rather than the event type, so both SELECTED and DESELECTED events
    * reach the right branch. The twelve signature-field controls switch together, and the owner's
    * flag follows.
    */
   private void onVisibleToggled(java.awt.event.ItemEvent evt)
   {
      if (showSignatureCheckBox.isSelected() == true)
      {
         pageComboBox.setEnabled(true);
         ofLabel.setEnabled(true);
         pictureField.setEnabled(true);
         browsePictureButton.setEnabled(true);
         topLeftButton.setEnabled(true);
         topRightButton.setEnabled(true);
         bottomLeftButton.setEnabled(true);
         bottomRightButton.setEnabled(true);
         xField.setEnabled(true);
         yField.setEnabled(true);
         widthField.setEnabled(true);
         heightField.setEnabled(true);
         owner.signFieldVisible = true;
      }
      else
      {
         pageComboBox.setEnabled(false);
         ofLabel.setEnabled(false);
         pictureField.setEnabled(false);
         browsePictureButton.setEnabled(false);
         topLeftButton.setEnabled(false);
         topRightButton.setEnabled(false);
         bottomLeftButton.setEnabled(false);
         bottomRightButton.setEnabled(false);
         xField.setEnabled(false);
         yField.setEnabled(false);
         widthField.setEnabled(false);
         heightField.setEnabled(false);
         owner.signFieldVisible = false;
      }
   }

   private void onPictureBrowse(java.awt.event.ActionEvent evt)
   {
      browsePicture();
   }

   private void onCertBrowse(java.awt.event.ActionEvent evt)
   {
      browseCertificate();
   }

   /**
    * Only disposes. Values already written into the owner by the listeners, the corner presets and
    * the browse methods stay as they are.
    */
   private void onCancel(java.awt.event.ActionEvent evt)
   {
      dispose();
   }

   /**
    * Copies every control into the owner. Method, page and visibility are read again even though
    * the listeners stored them, so the owner ends up matching the controls exactly.
    */
   private void onOkay(java.awt.event.ActionEvent evt)
   {
      owner.certPath = certPathField.getText();
      owner.certPassword = passwordField.getText();
      int index = methodComboBox.getSelectedIndex();
      owner.signMethod = index+1;
      owner.signText = signTextField.getText();
      owner.signLocation = locationField.getText();
      owner.signReason = reasonField.getText();
      owner.signFieldVisible = showSignatureCheckBox.isSelected();
      index = pageComboBox.getSelectedIndex();
      owner.signPage = index+1;
      // The picture path is taken as typed, even while the field is disabled.
      owner.signPicture = pictureField.getText();

      // Text that is not an integer, including an empty field, falls back to 20 for X and Y, 200
      // for width and 50 for height; for example, an X of 12.5 is stored as 20.
      int newX = 0;
      try
      {
         newX = Integer.parseInt(xField.getText());
      }
      catch (NumberFormatException e){newX = 20;}
      owner.signX = newX;

      int newY = 0;
      try
      {
         newY = Integer.parseInt(yField.getText());
      }
      catch (NumberFormatException e){newY = 20;}
      owner.signY = newY;

      int newWidth = 0;
      try
      {
         newWidth = Integer.parseInt(widthField.getText());
      }
      catch (NumberFormatException e){newWidth = 200;}
      owner.signWidth = newWidth;

      int newHeight = 0;
      try
      {
         newHeight = Integer.parseInt(heightField.getText());
      }
      catch (NumberFormatException e){newHeight = 50;}
      owner.signHeight = newHeight;

      // Hides rather than disposes, unlike Cancel and the close button.
      hide();
   }

   @Override
   public void setVisible(boolean flag)
   {
      if (flag == true)
      {
         owner.signMenuItem.setEnabled(true);
         owner.signButton.setEnabled(true);
         owner.signPopupItem.setEnabled(true);
         owner.signSettingsShown = true;
      }
      super.setVisible(flag);
   }

    // 1 = top left, 2 = top right, 3 = bottom left, 4 = bottom right; y is counted from the page bottom
    public void applyPositionPreset(int choice)
    {
       // Uses the page chosen in the box, which must have a selected item, and reads that page's
       // size from the owner. Width and height are parsed with the same fallbacks as onOkay and
       // stored in the owner at once.
       int page = pageComboBox.getSelectedIndex();
       int width = owner.pageSizes[page].width;
       int height = owner.pageSizes[page].height;

       int newWidth = 0;
       try
       {
          newWidth = Integer.parseInt(widthField.getText());
       }
       catch (NumberFormatException e){newWidth = 200;}
       int newHeight = 0;
       try
       {
          newHeight = Integer.parseInt(heightField.getText());
       }
       catch (NumberFormatException e){newHeight = 50;}

       owner.signWidth = newWidth;
       owner.signHeight = newHeight;

       // Each corner keeps a margin of 20. For a 612 by 792 page and a 200 by 50 field, top right
       // gives X 612-20-200 = 392 and Y 792-20-50 = 722, and bottom left gives 20, 20. A choice
       // outside 1 to 4 leaves X and Y unchanged.
       if (choice == 1)
       {
          owner.signX = 20;
          // Page height minus margin minus field height puts the field's top edge 20 below the
          // page top.
          owner.signY = height-20-newHeight;
          xField.setText(owner.signX+"");
          yField.setText(owner.signY+"");
       }
       else if (choice == 2)
       {
          // Page width minus margin minus field width puts the field's right edge 20 inside the
          // page's right edge.
          owner.signX = width-20-newWidth;
          owner.signY = height-20-newHeight;
          xField.setText(owner.signX+"");
          yField.setText(owner.signY+"");
       }
       else if (choice == 3)
       {
          owner.signX = 20;
          owner.signY = 20;
          xField.setText(owner.signX+"");
          yField.setText(owner.signY+"");
       }
       else if (choice == 4)
       {
          owner.signX = width-20-newWidth;
          owner.signY = 20;
          xField.setText(owner.signX+"");
          yField.setText(owner.signY+"");
       }
    }

   /**
    * Configures the platform's dialog and shows it. On a chosen file that exists, it records the
    * file's folder as the owner's certificate directory and its full path in both the text field
    * and the owner. Cancelling, a null name or a missing file leave everything unchanged; any
    * exception is printed and swallowed.
    */
   private void browseCertificate()
   {
      try
      {
         if (useSwingDialogs == true)
         {
            // The chooser is shared with the owner, so its filters, folder, selection and title
            // are all set again on every call.
            fileChooser.resetChoosableFileFilters();
            fileChooser.setFileFilter(certFileFilter);
            fileChooser.setCurrentDirectory(new File(owner.certDirectory));
            fileChooser.setSelectedFile(new File(""));
            fileChooser.setDialogTitle(bundle.getString("open_cert"));
         }
         else
         {
            fileDialog.setMode(FileDialog.LOAD);
            fileDialog.setFilenameFilter(macCertFilter);
            fileDialog.setTitle(bundle.getString("open_cert"));
            fileDialog.setDirectory(owner.certDirectory);
            fileDialog.setFile("*.pfx,*.p12");
         }

         int result = JFileChooser.CANCEL_OPTION;
         File file = null;
         if (useSwingDialogs == true)
         {
            result = fileChooser.showOpenDialog(this);
            // Any result other than APPROVE_OPTION ends the method with nothing changed.
            if (result != JFileChooser.APPROVE_OPTION)
               return;
            file = fileChooser.getSelectedFile();
         }
         else
         {
            // Blocks until the FileDialog closes; getFile returns null when it was cancelled.
            fileDialog.show();
            String directory = fileDialog.getDirectory();
            String fileName = fileDialog.getFile();
            // Folder and name are joined with the platform separator into one path.
            if (fileName != null)
               file = new File(directory + fileSeparator + fileName);
         }
         if (file == null)
            return;

         // A typed name for a file that does not exist is ignored.
         if(file.exists()==false)
            return;

         // The parent folder becomes the starting folder for the next certificate browse.
         String path = file.getParent();
         owner.certDirectory = path;
         // The text field and the owner receive the same path string.
         certPathField.setText(path+fileSeparator+file.getName());
         owner.certPath = path+fileSeparator+file.getName();
      }
      catch(Exception e){e.printStackTrace();}
   }

   /**
    * Same flow as browseCertificate, for picture files. A chosen existing file updates the picture
    * field, the owner's signPicture and its picture directory.
    */
   private void browsePicture()
   {
      try
      {
         if (useSwingDialogs == true)
         {
            fileChooser.resetChoosableFileFilters();
            fileChooser.setFileFilter(pictureFileFilter);
            fileChooser.setCurrentDirectory(new File(owner.pictureDirectory));
            fileChooser.setSelectedFile(new File(""));
            fileChooser.setDialogTitle(bundle.getString("open_pic"));
         }
         else
         {
            fileDialog.setMode(FileDialog.LOAD);
            // On Mac this is the ImageFileFilter, which accepts gif, jpg and png.
            fileDialog.setFilenameFilter(macPictureFilter);
            fileDialog.setTitle(bundle.getString("open_pic"));
            fileDialog.setDirectory(owner.pictureDirectory);
            fileDialog.setFile("*.gif,*.jpg");
         }

         int result = JFileChooser.CANCEL_OPTION;
         File file = null;
         if (useSwingDialogs == true)
         {
            result = fileChooser.showOpenDialog(this);
            if (result != JFileChooser.APPROVE_OPTION)
               return;
            file = fileChooser.getSelectedFile();
         }
         else
         {
            // Blocks until the dialog closes; a cancelled dialog leaves the name null, and the
            // method returns.
            fileDialog.show();
            String directory = fileDialog.getDirectory();
            String fileName = fileDialog.getFile();
            if (fileName != null)
               file = new File(directory + fileSeparator + fileName);
         }
         if (file == null)
            return;

         if(file.exists()==false)
            return;

         String path = file.getParent();
         owner.pictureDirectory = path;
         pictureField.setText(path+fileSeparator+file.getName());
         owner.signPicture = path+fileSeparator+file.getName();
      }
      catch(Exception e){e.printStackTrace();}
   }

   /**
    * Dispatches by comparing the event source with each control field, so a new control needs a
    * branch here as well as registration in initComponents. Events from any other source are
    * ignored.
    */
   private class EventRouter implements ActionListener, ItemListener
   {
      EventRouter()
      {
      }

      public void actionPerformed(ActionEvent evt)
      {
         if (evt.getSource() == browseCertButton)
            onCertBrowse(evt);
         else if (evt.getSource() == okButton)
            onOkay(evt);
         else if (evt.getSource() == cancelButton)
            onCancel(evt);
         else if (evt.getSource() == browsePictureButton)
            onPictureBrowse(evt);
         else if (evt.getSource() == topLeftButton)
            onTopLeftClick(evt);
         else if (evt.getSource() == topRightButton)
            onTopRightClick(evt);
         else if (evt.getSource() == bottomRightButton)
            onBottomRightClick(evt);
         else if (evt.getSource() == bottomLeftButton)
            onBottomLeftClick(evt);
      }

      /**
       * Item events arrive both for the item being deselected and for the one being selected; each
       * handler decides which of the two it needs.
       */
      public void itemStateChanged(ItemEvent evt)
      {
         if (evt.getSource() == methodComboBox)
            onMethodChanged(evt);
         else if (evt.getSource() == showSignatureCheckBox)
            onVisibleToggled(evt);
         else if (evt.getSource() == pageComboBox)
            onPageChanged(evt);
      }
   }

   /**
    * Accepts names whose extension, compared in lowercase, is gif, jpg or png; the directory
    * argument is not consulted.
    */
   private static class ImageFileFilter implements FilenameFilter
   {
      public boolean accept(File dir, String name)
      {
         String extension = getExtension(name);
         if ((extension != null) && (extension.equals("gif") == true))
            return true;
         if ((extension != null) && (extension.equals("jpg") == true))
            return true;
         if ((extension != null) && (extension.equals("png") == true))
            return true;

         return false;
      }

      /**
       * Returns the lowercase text after the last dot, or null when there is no dot or the dot is
       * the first or last character. For example, Photo.JPG gives jpg, while .hidden and name.
       * give null.
       */
      public String getExtension(String fileName)
      {
         if (fileName != null)
         {
            int lastDot = fileName.lastIndexOf('.');
            if ((lastDot > 0) && (lastDot < (fileName.length() - 1)))
               return fileName.substring(lastDot + 1).toLowerCase();
         }
         return null;
      }
   }

   /**
    * Same test as ImageFileFilter for the extensions pfx and p12, so a name such as Id.P12 is
    * accepted.
    */
   private static class CertFileFilter implements FilenameFilter
   {
      public boolean accept(File dir, String name)
      {
         String extension = getExtension(name);
         if ((extension != null) && (extension.equals("pfx") == true))
            return true;
         if ((extension != null) && (extension.equals("p12") == true))
            return true;

         return false;
      }

      /**
       * Same extension rule as ImageFileFilter.getExtension: a dot at the start or end, or no dot
       * at all, gives null.
       */
      public String getExtension(String fileName)
      {
         if (fileName != null)
         {
            int lastDot = fileName.lastIndexOf('.');
            if ((lastDot > 0) && (lastDot < (fileName.length() - 1)))
               return fileName.substring(lastDot + 1).toLowerCase();
         }
         return null;
      }
   }
}

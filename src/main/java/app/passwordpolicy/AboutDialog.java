/*
 * Builds an undecorated about window that lays out a button and labels by absolute position over a
 * full-size background image, with user name, company name and version rows. The constructor
 * derives shared fonts, builds the components and then fills the version row from the jar
 * manifest's Specification-Version attribute. Callers fill the name rows through the setters. The
 * window is centred on the screen when built and on the parent each time it is shown. An inner
 * listener closes it on the OK button or a press on the image.
 */
package app.passwordpolicy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ResourceBundle;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/** An about dialog for our application. */
public class AboutDialog extends JWindow
{
  /** Resource bundle with the label texts */
  private final static ResourceBundle bundle = ResourceBundle.getBundle("resources/info");
  /**
   * These three values are read once at class load and are used only to build the jar path in the
   * constructor.
   */
  static public String userDir = System.getProperty("user.dir");
  static public String fileSeparator = File.separator;
  static public String osName = System.getProperty("os.name");
  /**
   * The four fonts are static, so every new dialog overwrites them for all users of these fields;
   * they must be set before initComponents reads them.
   */
  public static Font plainSmallFont;
  public static Font boldSmallFont;
  public static Font plainFont;
  public static Font boldFont;

  /**
   * May be null, in which case setVisible keeps the screen-centred position from initComponents.
   */
  DocumentWindow parent = null;

  /** Create new about dialog */
  public AboutDialog() {
    this(null);
  }

  /** Create new about dialog */
  public AboutDialog(DocumentWindow aParent) {
    super();
    parent = aParent;

    // The menu item is created only to borrow the look and feel's default menu font.
    JMenuItem item = new JMenuItem();
    plainSmallFont = item.getFont().deriveFont(Font.PLAIN, 11f);
    boldSmallFont = item.getFont().deriveFont(Font.BOLD, 11f);
    plainFont = item.getFont().deriveFont(Font.PLAIN, 12f);
    boldFont = item.getFont().deriveFont(Font.BOLD, 12f);

    // This must run before the manifest block, because that block writes into versionLabel, which
    // is created here.
    initComponents();

    // Set version number
	try
	{
	   Manifest mf = null;
	   JarFile jf = null;
	   // On Mac the jar is looked up inside the application bundle's Resources/Java folder;
	   // elsewhere it is looked up in a lib folder under the working directory.
	   if (osName.startsWith("Mac"))
	   {   // Mac: jar inside the application bundle, otherwise in lib
           jf = new JarFile(userDir+fileSeparator+"pdf-DocPro.app"
	                           +fileSeparator+"Contents"+fileSeparator+"Resources"+fileSeparator+"Java"
	                           +fileSeparator+"odp.jar");
	   }
       else
       {   jf = new JarFile(userDir+fileSeparator+"lib"+fileSeparator+"odp.jar");
	   }
	   // The manifest is read before the jar is closed, and the returned object is used after
	   // closing.
	   mf = jf.getManifest();
	   jf.close();

       // With no manifest, no attribute or any exception (such as a missing jar), the label keeps
       // the "Version " text from initComponents.
       if (mf != null)
       {   String verStr = mf.getMainAttributes().getValue("Specification-Version");

           if (verStr != null)
           {   versionLabel.setText("Version " + verStr );
		   }
	   }
	} catch(Exception e)
	{
	}
  }

  /** Show the dialog centered on the parent window, if there is one */
  @Override
  public void setVisible(boolean s) {
	  // Example: a parent at x 100 and 1025 wide, with the dialog 425 wide, gives x = 100 + (1025
	  // - 425) / 2 = 400. A parent narrower than the dialog gives a negative offset, so the dialog
	  // overhangs both sides.
	  if (s && parent != null) {
	      Rectangle parentBounds = parent.getBounds();
	      Rectangle dialogBounds = getBounds();
		  setLocation(parentBounds.x + (parentBounds.width - dialogBounds.width) / 2,
		              parentBounds.y + (parentBounds.height - dialogBounds.height) / 2);
	  }
      super.setVisible(s);
  }

  /** Initialize all components */
  private void initComponents() {
    // Create the components
    okButton = new JButton();
    userNameLabel = new JLabel();
    userNameValue = new JLabel();
    companyNameLabel = new JLabel();
    companyNameValue = new JLabel();
    versionLabel = new JLabel();
    imageLabel = new JLabel();

    // Create the listener
    DialogListener aListener = new DialogListener();

    // Set the layout and add components
    getContentPane().setLayout(null);

    // Because the layout is null, each component shows only at the bounds set for it here.
    okButton.setFont(plainSmallFont);
    okButton.setText("OK");
    okButton.addActionListener(aListener);
    getContentPane().add(okButton);
    okButton.setBounds(325, 305, 82, 22);

    userNameLabel.setBackground(new Color(255, 255, 0));
    userNameLabel.setFont(boldFont);
    userNameLabel.setForeground(new Color(242, 252, 252));
    userNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    // getString throws MissingResourceException if the key is absent, which aborts the
    // constructor.
    userNameLabel.setText(bundle.getString("userName"));
    userNameLabel.setIconTextGap(0);
    userNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    getContentPane().add(userNameLabel);
    userNameLabel.setBounds(18,26, 87,21);

    userNameValue.setBackground(new Color(255, 255, 0));
    userNameValue.setFont(boldFont);
    userNameValue.setForeground(new Color(242, 252, 252));
    userNameValue.setIconTextGap(0);
    userNameValue.setHorizontalTextPosition(SwingConstants.RIGHT);
    getContentPane().add(userNameValue);
    userNameValue.setBounds(111, 26, 232, 21);

    companyNameLabel.setBackground(new Color(255, 255, 0));
    companyNameLabel.setFont(boldFont);
    companyNameLabel.setForeground(new Color(242, 252, 252));
    companyNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    companyNameLabel.setText(bundle.getString("companyName"));
    companyNameLabel.setIconTextGap(0);
    companyNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    getContentPane().add(companyNameLabel);
    companyNameLabel.setBounds(18, 47, 87, 21);

    companyNameValue.setBackground(new Color(255, 255, 0));
    companyNameValue.setFont(boldFont);
    companyNameValue.setForeground(new Color(242, 252, 252));
    companyNameValue.setIconTextGap(0);
    companyNameValue.setHorizontalTextPosition(SwingConstants.RIGHT);
    getContentPane().add(companyNameValue);
    companyNameValue.setBounds(111, 47, 232, 21);

    versionLabel.setBackground(new Color(255, 255, 0));
    versionLabel.setFont(boldFont);
    versionLabel.setForeground(new Color(242, 252, 252));
    versionLabel.setText("Version ");
    versionLabel.setIconTextGap(0);
    versionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    getContentPane().add(versionLabel);
    versionLabel.setBounds(198, 208, 90, 21);

    imageLabel.setFont(new Font("Dialog", Font.BOLD, 11));
    imageLabel.setForeground(Color.WHITE);
    imageLabel.setIcon(new ImageIcon(getClass().getResource("/images/info.jpg")));
    imageLabel.setBorder(new CompoundBorder(new LineBorder(new Color(153, 153, 153)),
                                            new LineBorder(Color.WHITE)));
    // The image fills the whole 425 by 340 window. It is added last because, with a null layout,
    // earlier-added components are painted above later ones, so the button and labels stay on top
    // of it.
    imageLabel.setMinimumSize(new Dimension(425, 340));
    imageLabel.setPreferredSize(new Dimension(425, 340));
    imageLabel.setVerticalTextPosition(SwingConstants.TOP);
    imageLabel.addMouseListener(aListener);
    getContentPane().add(imageLabel);
    imageLabel.setBounds(0, 0, 425, 340);

    // Position the window in the middle of the screen
    Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    // Example: on a 1920 by 1080 screen the window goes to (747, 370).
    setBounds((screenDim.width - 425) / 2, (screenDim.height - 340) / 2, 425, 340);
  }

  /** Handle the pressing of the OK button. It just closes the dialog. */
  private void onOkClicked(ActionEvent e) {
    close();
  }

  /** Handle a mouse press on the image. It just closes the dialog. */
  private void onImagePressed(MouseEvent e) {
    close();
  }

  /** Method to close the dialog */
  public void close() {
    // Hiding first and then disposing releases the window's native resources.
    setVisible(false);
    dispose();
  }

  /** Set the company name value; "-" hides the company name row */
  public void setCompanyName(String value) {
	// A null value throws NullPointerException here. Once the row is hidden by "-", a later call
	// with another value sets the text but does not show the row again.
	if (value.equals("-"))
	{   companyNameLabel.setVisible(false);
	    companyNameValue.setVisible(false);
	}    
    else
    { companyNameValue.setText(value);
	}
  }

  /** Set the user name value */
  public void setUserName(String value) {
    userNameValue.setText(value);
  }

  /** Show or hide the OK button */
  public void setOkVisible(boolean value) {
    okButton.setVisible(value);
  }

  /** Override paint to enable anti-aliasing */
  @Override
  public void paint(Graphics g) {
    // Swing passes a Graphics2D here, so the cast holds for normal painting.
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    super.paint(g2);
  }

  /** Private class to handle the events of the dialog */
  private class DialogListener implements java.awt.event.ActionListener, java.awt.event.MouseListener {
    public void actionPerformed(ActionEvent evt) {
      // The source check matters only if this listener is ever added to another action source;
      // here it is attached to okButton alone.
      if (evt.getSource() == okButton) {
        AboutDialog.this.onOkClicked(evt);
      }
    }
    public void mouseClicked(java.awt.event.MouseEvent mouseEvent) { }
    public void mouseEntered(java.awt.event.MouseEvent mouseEvent) { }
    public void mouseExited(java.awt.event.MouseEvent mouseEvent) { }
    /**
     * Closing reacts to the press rather than the click, so the window goes away before the mouse
     * is released.
     */
    public void mousePressed(java.awt.event.MouseEvent evt) {
      if (evt.getSource() == imageLabel) {
        AboutDialog.this.onImagePressed(evt);
      }
    }
    public void mouseReleased(java.awt.event.MouseEvent mouseEvent) { }
  }

  // Variables declaration
  protected JButton okButton;
  protected JLabel userNameLabel;
  protected JLabel userNameValue;
  protected JLabel companyNameLabel;
  protected JLabel companyNameValue;
  protected JLabel versionLabel;
  protected JLabel imageLabel;
  // End of variables declaration
}

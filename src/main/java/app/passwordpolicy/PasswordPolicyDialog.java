/*
 * A Swing dialog for setting a password policy and for rating, typing or generating a password
 * against it. The policy is made of per-set minimum counts and a length range. One PolicyListener
 * routes the buttons, check boxes, key releases and window closing to the handlers below. Most
 * handlers call readFields to refresh the cached int limits from the text fields, then
 * updateStrength, which counts each character class with regexes, scores the text onto the
 * strength bar and sets the ok/not-ok icons. generatePassword draws random candidates until
 * meetsRequirements accepts one, or until it runs out of attempts. The parent window supplies the
 * character sets and stored limits; on OK the limits go back to it as text, and the password goes
 * to its checkPassword or createPassword, depending on mode.
 */
package app.passwordpolicy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Holds the policy widgets and the cached numeric limits; the public int fields are rewritten by
 * readFields from the text fields before each scoring, check or generation.
 */
public class PasswordPolicyDialog extends JDialog
{
	/**
	 * The owning window, cast from the Frame given to the constructor; it provides the four
	 * character sets, the excluded characters, the stored policy strings and the check and create
	 * operations.
	 */
	DocumentWindow 	parent;
	String 			initialPassword 		= "";
	/**
	 * 0 shows the password read-only; 1 checks it and 2 creates it through the parent when OK is
	 * pressed. Other values enable editing like 1 and 2, but OK then calls neither and just
	 * closes.
	 */
	int 			mode 					= 0;
	/**
	 * True while the constructor sets up the widgets; the toggle handlers return at once while it
	 * is set.
	 */
	boolean			initializing 			= true;
	/**
	 * Limits as last read from the fields. The default* minimums keep the set minimums loaded at
	 * construction and are put back when a set's box is checked again.
	 */
	public int 		minLength,
					maxLength,
					minUpper,
					minLower,
					minDigit,
					minSpecial,
					defaultMinUpper,
					defaultMinLower,
					defaultMinDigit,
					defaultMinSpecial,
					defaultLength;
	// Regex patterns built from the parent's character sets.
	String 			allCharsPattern = null;
	/**
	 * Each pattern is '.??' followed by a class of one set's characters. The reluctant '.??' lets
	 * a match skip at most one character before the class, so repeated find calls consume one set
	 * character per match and the number of matches equals the number of set characters: for the
	 * digits, "x1y2" matches "x1" and then "y2", count 2.
	 */
	String 			upperPattern = null,
					lowerPattern = null,
					digitPattern = null,
					specialPattern = null;
	/**
	 * Generation pools in the order upper, lower, digits, special; the constructor replaces these
	 * starting strings with the parent's sets minus its excluded characters.
	 */
	public String[] charSets = {"ABCDEFGHIJKLMNOPQRSTUVWXYZ", "abcdefghijklmnopqrstuvwxy", "0123456789",":!@#$%^&*?_~"};
	ImageIcon 		okIcon = new ImageIcon(this.getClass().getResource("/images/ok.png")),
					notOkIcon = new ImageIcon(this.getClass().getResource("/images/not-ok.png"));
    /**
     * Shared bundle of labels, tool tips, titles and strength band names, loaded once when the
     * class is initialised.
     */
    public static ResourceBundle  messages = ResourceBundle.getBundle("resources/passwordPolicy");
    /**
     * Static, so each new dialog's constructor replaces them for every instance.
     */
    public static Font            regularFont,
    							  boldFont;
	/**
	 * One colour per strength band chosen in updateStrength; very weak is also used when the bar
	 * is cleared.
	 */
	Color	veryWeakColor	= new Color(0xFF0033), 
			weakColor		= new Color(0xFF6600),
			mediocreColor	= new Color(0xFFFF00),
			strongColor		= new Color(0x66FF00),
			veryStrongColor	= new Color(0x00CC66);
	public JCheckBox 			upperCheckBox;
	public JLabel 				upperIcon,
								upperMinLabel;
	public JFormattedTextField 	upperMinField;
	public JButton 				createButton;
	public JLabel 				lengthLabel;
	public JTextField 			lengthField;
	public JLabel 				maxLabel;
	public JFormattedTextField 	maxField;
	public JLabel 				maxIcon,
								minLabel;
	public JFormattedTextField 	minField;
	public JLabel 				minIcon;
	public JProgressBar 		strengthBar;
	public JCheckBox 			lowerCheckBox;
	public JLabel 				lowerIcon,
								lowerMinLabel;
	public JFormattedTextField 	lowerMinField;
	public JButton 				cancelButton;
	public JCheckBox 			digitCheckBox;
	public JLabel 				digitIcon,
								digitMinLabel;
	public JFormattedTextField 	digitMinField;
	public JPanel 				mainPanel,
								charSetPanel,
								lengthPanel,
								strengthPanel;
	public JButton 				okButton;
	public JTextField 			passwordField;
	public JCheckBox 			specialCheckBox;
	public JLabel 				specialIcon,
								specialMinLabel;
	public JFormattedTextField 	specialMinField;
    
    /** Creates new form PasswordPolicyDialog */
    public PasswordPolicyDialog(Frame parent, boolean modal, int mode, String initialPassword) 
    {
        // Loads the policy from the parent, builds the widgets, mirrors the loaded minimums into
        // check boxes and fields, and shows any initial password with its score.
        super(parent, modal);
        
        // These UI defaults apply to progress bars whose UI is installed afterwards, which
        // includes strengthBar built in initComponents below; they give the bar's label black text
        // over any band colour.
        UIManager.put("ProgressBar.selectionBackground", Color.black);
        UIManager.put("ProgressBar.selectionForeground", Color.black);
        
        // The owning frame must be a DocumentWindow; any other Frame raises ClassCastException
        // here.
        this.parent = (DocumentWindow)parent;
        this.initialPassword = initialPassword;
        this.mode = mode;

        // A throwaway menu item supplies the look-and-feel's menu font, from which 11-point plain
        // and bold variants are derived.
        JMenuItem item 	= new JMenuItem();
        regularFont 	= item.getFont().deriveFont(Font.PLAIN, 11);
        boldFont 		= item.getFont().deriveFont(Font.BOLD, 11);

        // The pools used for generation leave out each of the parent's excluded characters; with
        // none excluded, the pattern "(?!)" matches nothing. The match patterns below are built
        // from the full sets, so excluded characters still count toward the minimums when typed.
        String excluded = this.parent.excludedChars.isEmpty() ? "(?!)" : "[" + Pattern.quote(this.parent.excludedChars) + "]";
        charSets[0] 	= this.parent.upperChars.replaceAll(excluded, "");
        charSets[1] 	= this.parent.lowerChars.replaceAll(excluded, "");
        charSets[2] 	= this.parent.digitChars.replaceAll(excluded, "");
        charSets[3] 	= this.parent.specialChars.replaceAll(excluded, "");
		allCharsPattern = ".??" + "[" +this.parent.upperChars + this.parent.lowerChars + this.parent.digitChars + this.parent.specialChars + "]";
		upperPattern 	= ".??" + "[" +this.parent.upperChars + "]";
		lowerPattern 	= ".??" + "[" +this.parent.lowerChars + "]";
		digitPattern 	= ".??" + "[" +this.parent.digitChars + "]";
		specialPattern 	= ".??" + "[" +this.parent.specialChars + "]";

        // Each stored string that is missing or does not parse falls back to a fixed value: min
        // length 8, max 15, a-z minimum 2, the other sets 0 and default length 30.
        try { this.minLength = Integer.parseInt(this.parent.pwMinLength); } 
        catch (Exception e) { this.minLength = 8; }
        
        try { this.maxLength = Integer.parseInt(this.parent.pwMaxLength); } 
        catch (Exception e) { this.maxLength = 15; }

        try { this.minUpper = Integer.parseInt(this.parent.pwMinUpper); } 
        catch (Exception e) { this.minUpper = 0; }

        try { this.minLower = Integer.parseInt(this.parent.pwMinLower); } 
        catch (Exception e) { this.minLower = 2; /* default */ }

        try { this.minDigit = Integer.parseInt(this.parent.pwMinDigits); } 
        catch (Exception e) { this.minDigit = 0; }

        try { this.minSpecial = Integer.parseInt(this.parent.pwMinSpecial); } 
        catch (Exception e) { this.minSpecial = 0; }

        try { this.defaultLength = Integer.parseInt(this.parent.pwDefaultLength); } 
        catch (Exception e) { this.defaultLength = 30; }
        
        // A set loaded at 0 is restored as 0 when its box is checked later.
        defaultMinUpper 	= this.minUpper;
        defaultMinLower 	= this.minLower;
        defaultMinDigit 	= this.minDigit;
        defaultMinSpecial 	= this.minSpecial;
        
        initializing = true;
        
        initComponents();

        // The title key is suffixed with the mode, for example PasswordPolicy.Title1 for mode 1,
        // so the bundle needs one entry per mode used.
        this.setTitle(messages.getString("PasswordPolicy.Title" + mode));
        // Runs after initComponents, so it replaces the screen-centred location set there with a
        // position relative to the parent and keeps the 416 by 383 size.
        this.setLocationRelativeTo(this.parent);
        
        // On macOS the button pair moves to y 310 with slightly shifted x positions; other systems
        // keep the positions from initComponents.
        if (DocumentWindow.osName.toLowerCase().startsWith("mac"))
        {
        	this.cancelButton.setBounds(89, 310, 100, 26);
        	this.okButton.setBounds(209, 310, 100, 26);
        }
        
        // Mode 0 only displays the password: it cannot be typed or generated, and OK works at
        // once. Other modes need a password first, so OK starts disabled until one is typed or
        // created.
        if (mode == 0)
        {
        	this.passwordField.setEditable(false);
        	this.createButton.setEnabled(false);
        	this.okButton.setEnabled(true);
        }
        else
        {
        	this.passwordField.setEditable(true);
        	this.createButton.setEnabled(true);
        	this.okButton.setEnabled(false);
        }

        // A set is shown as required only with a positive minimum; with 0 its box stays unchecked
        // and its field stays empty and disabled, as initComponents left it.
        if (minUpper > 0) 
        {
        	upperCheckBox.setSelected(true);
        	upperMinField.setText(""+minUpper);
        	upperMinField.setEnabled(true);
        }
        
        if (minLower > 0) 
        {
        	lowerCheckBox.setSelected(true);
        	lowerMinField.setText(""+minLower);
        	lowerMinField.setEnabled(true);
        }

        if (minDigit > 0) 
        {
        	digitCheckBox.setSelected(true);
        	digitMinField.setText(""+minDigit);
        	digitMinField.setEnabled(true);
        }

        if (minSpecial > 0) 
        {
        	specialCheckBox.setSelected(true);
        	specialMinField.setText(""+minSpecial);
        	specialMinField.setEnabled(true);
        }

        minField.setText(""+minLength);
        maxField.setText(""+maxLength);
        
        // A supplied password is shown and scored without trimming disallowed characters; in mode
        // 0, updateStrength returns before touching the bar.
        if (initialPassword != null && initialPassword.length() > 0)
        {
        	passwordField.setText(initialPassword);
        	updateStrength(initialPassword,false);
        }
        
        passwordField.addAncestorListener(new AncestorHandler());
        
        // From here on, check box changes reach the toggle handlers.
        initializing = false;
    }

    /**
     * Lays out every widget with absolute bounds in null-layout panels. The character set panel
     * holds a check box, min field and status icon per set. The length panel holds the password
     * field, min and max fields with icons, the create button and a read-only length display. The
     * strength panel holds the bar, and OK and Cancel sit below. One PolicyListener is registered
     * on each interactive widget and on the window.
     */
    private void initComponents() 
    {
        mainPanel = new JPanel();
        charSetPanel = new JPanel();
        upperCheckBox = new JCheckBox();
        upperMinLabel = new JLabel();
        upperMinField = new JFormattedTextField();
        lowerCheckBox = new JCheckBox();
        lowerMinLabel = new JLabel();
        lowerMinField = new JFormattedTextField();
        digitCheckBox = new JCheckBox();
        digitMinLabel = new JLabel();
        digitMinField = new JFormattedTextField();
        specialCheckBox = new JCheckBox();
        specialMinLabel = new JLabel();
        specialMinField = new JFormattedTextField();
        lowerIcon = new JLabel();
        upperIcon = new JLabel();
        digitIcon = new JLabel();
        specialIcon = new JLabel();
        lengthPanel = new JPanel();
        passwordField = new JTextField();
        minLabel = new JLabel();
        minField = new JFormattedTextField();
        minIcon = new JLabel();
        maxLabel = new JLabel();
        maxField = new JFormattedTextField();
        maxIcon = new JLabel();
        createButton = new JButton();
        lengthLabel = new JLabel();
        lengthField = new JTextField();
        strengthPanel = new JPanel();
        strengthBar = new JProgressBar();
        okButton = new JButton();
        cancelButton = new JButton();

        PolicyListener policyListener = new PolicyListener();
        
        addWindowListener(policyListener);

        mainPanel.setBorder(BorderFactory.createEtchedBorder());
        mainPanel.setLayout(null);

        charSetPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),messages.getString("panel2.text"),TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,regularFont));
        charSetPanel.setLayout(null);

        upperCheckBox.setFont(boldFont);
        upperCheckBox.setText("A-Z");
        upperCheckBox.setToolTipText(messages.getString("PasswordPolicy.AZ.toolTipText"));
        upperCheckBox.addItemListener(policyListener);
        charSetPanel.add(upperCheckBox);
        upperCheckBox.setBounds(11, 29, 50, 23);

        upperMinLabel.setFont(regularFont);
        upperMinLabel.setText("Min:");
        charSetPanel.add(upperMinLabel);
        upperMinLabel.setBounds(67, 29, 25, 23);

        // DecimalFormat "0" restricts the formatter to whole numbers, but the handlers read
        // getText, which includes text not yet committed, so they still parse defensively.
        upperMinField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0"))));
        upperMinField.setEnabled(false);
        upperMinField.setFont(regularFont);
        upperMinField.addKeyListener(policyListener);
        charSetPanel.add(upperMinField);
        upperMinField.setBounds(95, 30, 22, 20);
        
        lowerCheckBox.setFont(boldFont);
        lowerCheckBox.setText("a-z");
        lowerCheckBox.setToolTipText(messages.getString("PasswordPolicy.az.toolTipText"));
        lowerCheckBox.addItemListener(policyListener);
        charSetPanel.add(lowerCheckBox);
        lowerCheckBox.setBounds(224, 29, 50, 23);

        lowerMinLabel.setFont(regularFont);
        lowerMinLabel.setText("Min:");
        charSetPanel.add(lowerMinLabel);
        lowerMinLabel.setBounds(280, 29, 25, 23);

        lowerMinField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0"))));
        lowerMinField.setEnabled(false);
        lowerMinField.setFont(regularFont);
        lowerMinField.addKeyListener(policyListener);
        charSetPanel.add(lowerMinField);
        lowerMinField.setBounds(308, 30, 22, 20);

        digitCheckBox.setFont(boldFont);
        digitCheckBox.setText("0-9");
        digitCheckBox.setToolTipText(messages.getString("PasswordPolicy.digit.toolTipText"));
        digitCheckBox.addItemListener(policyListener);
        charSetPanel.add(digitCheckBox);
        digitCheckBox.setBounds(11, 57, 50, 23);

        digitMinLabel.setFont(regularFont);
        digitMinLabel.setText("Min:");
        charSetPanel.add(digitMinLabel);
        digitMinLabel.setBounds(67, 57, 25, 23);

        digitMinField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0"))));
        digitMinField.setEnabled(false);
        digitMinField.setFont(regularFont);
        digitMinField.addKeyListener(policyListener);
        charSetPanel.add(digitMinField);
        digitMinField.setBounds(95, 58, 22, 20);

        specialCheckBox.setFont(boldFont);
        specialCheckBox.setText("$~!");
        specialCheckBox.setToolTipText(messages.getString("PasswordPolicy.special.toolTipText"));
        specialCheckBox.addItemListener(policyListener);
        charSetPanel.add(specialCheckBox);
        specialCheckBox.setBounds(224, 58, 50, 23);

        specialMinLabel.setFont(regularFont);
        specialMinLabel.setText("Min:");
        charSetPanel.add(specialMinLabel);
        specialMinLabel.setBounds(280, 58, 25, 23);

        specialMinField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0"))));
        specialMinField.setEnabled(false);
        specialMinField.setFont(regularFont);
        specialMinField.addKeyListener(policyListener);
        charSetPanel.add(specialMinField);
        specialMinField.setBounds(308, 59, 22, 20);

        // Icons start greyed out with the not-ok image; updateStrength enables them once a rule
        // applies.
        lowerIcon.setIcon(new ImageIcon(getClass().getResource("/images/not-ok.png")));
        lowerIcon.setEnabled(false);
        lowerIcon.setIconTextGap(0);
        lowerIcon.setInheritsPopupMenu(false);
        charSetPanel.add(lowerIcon);
        lowerIcon.setBounds(338, 30, 20, 20);

        upperIcon.setIcon(new ImageIcon(getClass().getResource("/images/not-ok.png")));
        upperIcon.setEnabled(false);
        upperIcon.setIconTextGap(0);
        upperIcon.setInheritsPopupMenu(false);
        charSetPanel.add(upperIcon);
        upperIcon.setBounds(127, 30, 20, 20);

        digitIcon.setIcon(new ImageIcon(getClass().getResource("/images/not-ok.png")));
        digitIcon.setEnabled(false);
        digitIcon.setIconTextGap(0);
        digitIcon.setInheritsPopupMenu(false);
        charSetPanel.add(digitIcon);
        digitIcon.setBounds(127, 58, 20, 20);

        specialIcon.setIcon(new ImageIcon(getClass().getResource("/images/not-ok.png")));
        specialIcon.setEnabled(false);
        specialIcon.setIconTextGap(0);
        specialIcon.setInheritsPopupMenu(false);
        charSetPanel.add(specialIcon);
        specialIcon.setBounds(338, 59, 20, 20);

        mainPanel.add(charSetPanel);
        charSetPanel.setBounds(16, 12, 370, 100);

        lengthPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),messages.getString("panel3.text"),TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,regularFont));
        lengthPanel.setLayout(null);

        passwordField.setFont(regularFont);
        passwordField.addKeyListener(policyListener);
        lengthPanel.add(passwordField);
        passwordField.setBounds(13, 30, 240, 20);

        minLabel.setFont(regularFont);
        minLabel.setText("Min:");
        lengthPanel.add(minLabel);
        minLabel.setBounds(280, 29, 25, 23);

        minField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0"))));
        minField.setFont(regularFont);
        minField.addKeyListener(policyListener);
        lengthPanel.add(minField);
        minField.setBounds(308, 30, 22, 20);

        minIcon.setIcon(new ImageIcon(getClass().getResource("/images/not-ok.png")));
        minIcon.setEnabled(false);
        minIcon.setIconTextGap(0);
        minIcon.setInheritsPopupMenu(false);
        lengthPanel.add(minIcon);
        minIcon.setBounds(338, 30, 20, 20);

        maxLabel.setFont(regularFont);
        maxLabel.setText("Max:");
        lengthPanel.add(maxLabel);
        maxLabel.setBounds(280, 59, 25, 23);

        maxField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0"))));
        maxField.setFont(regularFont);
        maxField.addKeyListener(policyListener);
        lengthPanel.add(maxField);
        maxField.setBounds(308, 60, 22, 20);

        maxIcon.setIcon(new ImageIcon(getClass().getResource("/images/not-ok.png")));
        maxIcon.setEnabled(false);
        maxIcon.setIconTextGap(0);
        maxIcon.setInheritsPopupMenu(false);
        lengthPanel.add(maxIcon);
        maxIcon.setBounds(338, 60, 20, 20);

        createButton.setFont(regularFont);
        createButton.setText(messages.getString("PasswordPolicy.ButtonCreate.text"));
        createButton.setToolTipText(messages.getString("passwordPolicy.ButtonCreate.toolTipText"));
        createButton.setFocusable(false);
        createButton.addActionListener(policyListener);
        lengthPanel.add(createButton);
        createButton.setBounds(13, 60, 90, 23);

        lengthLabel.setFont(regularFont);
        lengthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lengthLabel.setText(messages.getString("PasswordPolicy.PWlength.text"));
        lengthLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        lengthPanel.add(lengthLabel);
        lengthLabel.setBounds(137, 59, 90, 23);

        // Display only: it shows the length of the last scored password and takes no input or
        // focus.
        lengthField.setEditable(false);
        lengthField.setFont(regularFont);
        lengthField.setDisabledTextColor(Color.WHITE);
        lengthField.setFocusable(false);
        lengthField.setRequestFocusEnabled(false);
        lengthPanel.add(lengthField);
        lengthField.setBounds(231, 60, 22, 20);

        mainPanel.add(lengthPanel);
        lengthPanel.setBounds(16, 118, 370, 100);

        strengthPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),messages.getString("panel4.text"),TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,regularFont));
        strengthPanel.setLayout(null);

        strengthBar.setBackground(SystemColor.window);
        strengthBar.setFont(boldFont);
        strengthBar.setForeground(new Color(204, 204, 204));
        // The bar's model clamps values into 0..79, so a negative score shows an empty bar and any
        // score from 79 up shows a full one.
        strengthBar.setMaximum(79);
        strengthBar.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        strengthBar.setMaximumSize(new Dimension(345, 22));
        strengthBar.setMinimumSize(new Dimension(345, 22));
        strengthBar.setOpaque(true);
        strengthBar.setPreferredSize(new Dimension(345, 22));
        strengthBar.setRequestFocusEnabled(false);
        strengthBar.setString("");
        strengthBar.setStringPainted(true);
        strengthBar.setVerifyInputWhenFocusTarget(false);
        strengthPanel.add(strengthBar);
        strengthBar.setBounds(13, 23, 345, 24);

        mainPanel.add(strengthPanel);
        strengthPanel.setBounds(16, 227, 370, 60);

        okButton.setFont(regularFont);
        okButton.setText(messages.getString("PasswordPolicy.okButton.text"));
        okButton.setMaximumSize(new Dimension(47, 26));
        okButton.setMinimumSize(new Dimension(47, 26));
        okButton.setPreferredSize(new Dimension(47, 26));
        okButton.addActionListener(policyListener);
        mainPanel.add(okButton);
        okButton.setBounds(90, 303, 100, 26);

        cancelButton.setFont(regularFont);
        cancelButton.setText(messages.getString("PasswordPolicy.cancelButton.text"));
        cancelButton.setMaximumSize(new Dimension(47, 26));
        cancelButton.setMinimumSize(new Dimension(47, 26));
        cancelButton.setPreferredSize(new Dimension(47, 26));
        cancelButton.addActionListener(policyListener);
        mainPanel.add(cancelButton);
        cancelButton.setBounds(210, 303, 100, 26);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Centres the dialog on the screen; the constructor later moves it relative to the parent.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-416)/2, (screenSize.height-383)/2, 416, 383);
    }
    
    /**
     * Routes each event by comparing its source with the widgets; among the window events, only
     * closing does any work.
     */
    private class PolicyListener 
    extends Object 
    implements ActionListener, ItemListener, KeyListener, WindowListener
    {
        public void actionPerformed (ActionEvent event) 
        {
            if (event.getSource() == createButton) { onCreate(event); }
            else if (event.getSource() == okButton) { onOk(event); }
            else if (event.getSource() == cancelButton) { onCancel(event); }
        }
        
        public void itemStateChanged (ItemEvent event) 
        {
        	// "A-Z" check box.
        	if (event.getSource() == upperCheckBox) { onUpperToggled(event); }
        	// "a-z" check box.
            else if (event.getSource() == lowerCheckBox) { onLowerToggled(event); }
        	// "0-9" check box.
            else if (event.getSource() == digitCheckBox) { onDigitToggled(event); }
        	// "$~!" check box.
            else if (event.getSource() == specialCheckBox) { onSpecialToggled(event); }
        }
        
        /**
         * Only key releases are handled, when the field's text already includes the new character;
         * presses and typed events are ignored.
         */
        public void keyPressed (KeyEvent event) {}
        public void keyReleased (KeyEvent event) 
        {
        	// "A-Z" 'Min' field.
            if (event.getSource() == upperMinField) { onUpperMinChanged(event); }
        	// "a-z" 'Min' field.
            else if (event.getSource() == lowerMinField) { onLowerMinChanged(event); }
        	// "0-9" 'Min' field.
            else if (event.getSource() == digitMinField) { onDigitMinChanged(event); }
        	// "$~!" 'Min' field.
            else if (event.getSource() == specialMinField) { onSpecialMinChanged(event); }
        	// Password field.
            else if (event.getSource() == passwordField) { onPasswordTyped(event); }
        	// Min length field.
            else if (event.getSource() == minField) { onMinLengthChanged(event); }
        	// Max length field.
            else if (event.getSource() == maxField) { onMaxLengthChanged(event); }
        }
        public void keyTyped (KeyEvent event) {}

        public void windowActivated (WindowEvent event) {}
        public void windowClosed (WindowEvent event) {}
        /**
         * Closing from the window frame takes the same path as Cancel, so nothing is copied back
         * to the parent.
         */
        public void windowClosing (WindowEvent event) 
        {
            if (event.getSource() == PasswordPolicyDialog.this) { close(event); }
        }
        public void windowDeactivated (WindowEvent event){}
        public void windowDeiconified (WindowEvent event){}
        public void windowIconified (WindowEvent event){}
        public void windowOpened (WindowEvent event){}
    }

    /**
     * Hides, then disposes the dialog and releases its native resources; the event is ignored, so
     * callers pass null.
     */
    private void close (WindowEvent event) 
    {
        this.setVisible(false);
        this.dispose();
    }
    
    /**
     * Generated characters come only from the allowed sets, so the result is scored without
     * trimming. OK is enabled even when generation returns an empty string; updateStrength then
     * clears the bar.
     */
    private void onCreate(ActionEvent event) 
    {
    	String newPW = generatePassword();
    	passwordField.setText(newPW);
    	
    	okButton.setEnabled(true);
    	updateStrength(newPW,false);
    } 

    /**
     * Scoring with fixPos true may cut a last character that is in no set, so the text is read
     * again afterwards and the OK check sees the trimmed value. In modes other than 0, OK is
     * enabled exactly when the field is not empty.
     */
    private void onPasswordTyped(KeyEvent event) 
    {
    	updateStrength(passwordField.getText(),true);

    	if (mode > 0)
    	{
	    	String s = passwordField.getText();
	    	
	    	if (s == null || s.length() <= 0)
		    	okButton.setEnabled(false);
	    	else
		    	okButton.setEnabled(true);
    	}
    } 

	/**
	 * The policy fields are always copied back to the parent as raw text, even when the password
	 * step fails. The dialog stays open if checkPassword or createPassword returns false. Mode 0
	 * calls neither and just closes.
	 */
	private void onOk(ActionEvent event) 
	{
		// An unchecked set's field holds an empty string, which the next dialog's constructor
		// reads back as that set's fallback.
		boolean 	okay = true;

		parent.pwMinLength = minField.getText(); 
        parent.pwMaxLength = maxField.getText(); 
		parent.pwMinUpper = upperMinField.getText();
        // An empty a-z field means no lower case letter is needed; stored empty, it would read
        // back as the default of 2.
        parent.pwMinLower = lowerMinField.getText().isEmpty() ? "0" : lowerMinField.getText();
        parent.pwMinDigits = digitMinField.getText();
        parent.pwMinSpecial = specialMinField.getText();
    	
        if (mode == 1)
        	okay = parent.checkPassword(passwordField.getText());
        else if (mode == 2)
        	okay = parent.createPassword(passwordField.getText());
        
        if (okay)
        	close(null);
	}

	/**
	 * Discards all edits; nothing is written to the parent.
	 */
	private void onCancel(ActionEvent event) { close(null); }

    /**
     * Each set's min field goes through onRequirementChanged, which validates the edited field and
     * may raise the max length; the length fields only rescore, because updateStrength rereads
     * them itself.
     */
    private void onUpperMinChanged (KeyEvent event) { onRequirementChanged(upperMinField); }
    private void onLowerMinChanged (KeyEvent event) { onRequirementChanged(lowerMinField); }
    private void onDigitMinChanged (KeyEvent event) { onRequirementChanged(digitMinField); }
    private void onSpecialMinChanged (KeyEvent event) { onRequirementChanged(specialMinField); }
    private void onMaxLengthChanged (KeyEvent event) { updateStrength(passwordField.getText(),false); }
    private void onMinLengthChanged (KeyEvent event) { updateStrength(passwordField.getText(),false); }
    
    /**
     * Checking the box enables the min field and restores the minimum loaded at construction;
     * unchecking empties and disables it, so readFields counts it as 0. The other three toggle
     * handlers do the same for their own set.
     */
    private void onUpperToggled (ItemEvent event) 
    {
    	if (initializing)
    		return;
    	
    	upperMinField.setEnabled(upperCheckBox.isSelected());
    	if (upperCheckBox.isSelected() == false)
    		upperMinField.setText("");
    	else
    		upperMinField.setText(""+defaultMinUpper);
    	
        updateStrength(passwordField.getText(),false);
    }
    
    private void onLowerToggled (ItemEvent event) 
    {
    	if (initializing)
    		return;
    	
    	lowerMinField.setEnabled(lowerCheckBox.isSelected());
    	if (lowerCheckBox.isSelected() == false)
    		lowerMinField.setText("");
    	else
    		lowerMinField.setText(""+defaultMinLower);
    	
        updateStrength(passwordField.getText(),false);
    }

    private void onDigitToggled (ItemEvent event) 
    {
    	if (initializing)
    		return;
    	
    	digitMinField.setEnabled(digitCheckBox.isSelected());
    	if (digitCheckBox.isSelected() == false)
    		digitMinField.setText("");
    	else
    		digitMinField.setText(""+defaultMinDigit);
    	
        updateStrength(passwordField.getText(),false);
    }
    
    private void onSpecialToggled (ItemEvent event) 
    {
    	if (initializing)
    		return;
    	
    	specialMinField.setEnabled(specialCheckBox.isSelected());
    	if (specialCheckBox.isSelected() == false)
    		specialMinField.setText("");
    	else
    		specialMinField.setText(""+defaultMinSpecial);
    	
        updateStrength(passwordField.getText(),false);
    }
    
    /**
     * Refreshes the cached limits, then empties the edited field if its text is not an integer and
     * returns without rescoring; the next read counts the empty field as 0. Otherwise, if the four
     * minimums sum to more than the max length, the max field is raised to that sum: minimums 5,
     * 5, 4 and 2 turn a max of 15 into 16. updateStrength's own readFields then picks up the new
     * max.
     */
    public void onRequirementChanged (JFormattedTextField reqField)
    {
    	int tot = 0;
    	
    	readFields();

		try { Integer.parseInt(reqField.getText()); }
		catch(Exception e)
		{
			// If it doesn't parse as an integer, clear field and get out.
			reqField.setText("");
			return;
		}
		
    	tot = this.minUpper + this.minLower + this.minDigit + this.minSpecial;
    	if (tot > maxLength)
    		maxField.setText(""+tot);
    	
        updateStrength(passwordField.getText(),false);
    }

    /**
     * Copies the text fields into the int limits used for scoring, checking and generation. Empty
     * or unparsable length fields fall back to 8 and 15. A set's minimum is 0 when its box is
     * unchecked or its field does not parse, so the a-z fallback here is 0, unlike the
     * constructor's 2. Values are taken as typed; generatePassword handles a max below the min by
     * swapping them.
     */
    public void readFields()
    {
		try { minLength = Integer.parseInt(minField.getText()); } 
		catch(Exception e) { minLength = 8; }
		try { maxLength = Integer.parseInt(maxField.getText()); } 
		catch(Exception e) { maxLength = 15; }
    	
		if (upperCheckBox.isSelected())
		{
			try { minUpper = Integer.parseInt(upperMinField.getText()); } 
			catch(Exception e) { minUpper = 0; }
		}
		else
			minUpper = 0;
		
		if (lowerCheckBox.isSelected())
		{
			try { minLower = Integer.parseInt(lowerMinField.getText()); } 
			catch(Exception e) { minLower = 0; }
		}
		else
			minLower = 0;
		
		if (digitCheckBox.isSelected())
		{
			try { minDigit = Integer.parseInt(digitMinField.getText()); } 
			catch(Exception e) { minDigit = 0; }
		}
		else
			minDigit = 0;
		
		if (specialCheckBox.isSelected())
		{
			try { minSpecial = Integer.parseInt(specialMinField.getText()); } 
			catch(Exception e) { minSpecial = 0; }
		}
		else
			minSpecial = 0;
    }
    
	/**
	 * Rates password and refreshes the bar, the length display and the six status icons. Returns
	 * false when nothing was rated, in mode 0 or for an empty password, and true otherwise. The
	 * score adds points for length, for each set present, for extra digits and special characters
	 * and for mixing sets, then subtracts for repeated characters; the result falls into one of
	 * five labelled, coloured bands.
	 */
	public boolean updateStrength (String password, boolean fixPos)
	{
		// These locals shadow the fields of the same name; each is loaded from its field just
		// before its icon check.
		int minUpper, minLower, minDigit, minSpecial;
		
		String strengthLabel;
		Color strengthColor = veryWeakColor;
		
		int numUpper = 0,
		numLower = 0,
		numDigit = 0,
		numSpecial = 0,
		patternMatchCount = 0,
		strength = 0;
		
		Matcher patternMatching;

		Pattern pattern;
		
		// Runs before the mode check, so the cached limits are refreshed even in mode 0, where
		// nothing is drawn.
		readFields();

		if (mode == 0)
			return false;
		
		// An empty password clears the bar's value and label but leaves the length display and
		// icons as they were.
		if (password == null || password.length() == 0)
		{
			strengthBar.setValue(0);
			strengthBar.setString("");
			strengthBar.setForeground(strengthColor);
			return false;
		}

		// Length points: 0 below the minimum length; otherwise 3 under 5 characters, 6 for 5 to 7,
		// 12 for 8 to 15 and 18 from 16 up. The minimum is tested first, so with a minimum of 10 a
		// 9-character password gets 0, not 12.
		int len = password.length();

		// Set before any trimming; when a trimmed password is rescored, the recursive call
		// overwrites it.
		lengthField.setText(""+len);
		
		// Add points for actual length.
		if (len < this.minLength)
			strength += 0;
		else if (len < 5)
			strength += 3;
		else if (len > 4 && password.length() < 8)
			strength += 6;
		else if (len > 7 && password.length() < 16)
			strength += 12;
		else if (len > 15)
			strength += 18;

		if (fixPos)
		{
			// If any character is not allowed, drop the last one.
			pattern = Pattern.compile(".??" + "[" + parent.upperChars + parent.lowerChars + parent.digitChars + parent.specialChars + "]");
			patternMatching = pattern.matcher(password);
			while (patternMatching.find()) 
			{
				++patternMatchCount;
			}
			
			if (patternMatchCount < len)
			{
				// Cuts the last character, which is where a typed key lands when the caret is at
				// the end. The recursive call passes fixPos false, so one call cuts at most one
				// character.
				password = password.substring(0,len-1);
				passwordField.setText(password);
				// The length and the rest are scored afresh on the trimmed password.
				return updateStrength(password,false);
			}
		}
		
		// Each set present adds fixed points: 1 for lower case and 5 each for upper case, digits
		// and special characters.
		pattern = Pattern.compile(lowerPattern);
		patternMatching = pattern.matcher(password);
		while (patternMatching.find()) 
			++numLower;
		
		if (numLower > 0)
			++strength;
		
		pattern = Pattern.compile(upperPattern);
		patternMatching = pattern.matcher(password);
		while (patternMatching.find()) 
			++numUpper;
		
		if (numUpper > 0)
			strength += 5;
		
		pattern = Pattern.compile(digitPattern);
		patternMatching = pattern.matcher(password);
		while (patternMatching.find()) 
			++numDigit;
		
		if (numDigit > 0)
			strength += 5;
		
			// The digit bonuses stack: a second digit adds 2 and a third adds 3, so three or more
			// digits give 5 + 2 + 3 = 10 points.
			if (numDigit > 1)
				strength += 2;
				if (numDigit > 2)
					strength += 3;
		
		pattern = Pattern.compile(specialPattern);
		patternMatching = pattern.matcher(password);
		while (patternMatching.find()) 
			++numSpecial;
		
		if (numSpecial > 0)
			strength += 5;
		
			// A second special character doubles the running score and adds 5, after the first
			// special's 5 is already counted: 20 points before this step become 25 and then 55.
			if (numSpecial > 1)
				strength += (strength + 5);
		
		// Bonus points for mix of chars.
		if (numUpper > 0 && numLower > 0)
			strength += 2;

		// Mix bonuses of 2 each: upper with lower, a letter with a digit, a letter with a digit
		// and a special, and all four sets, so a password using every set gets all 8.
		if ((numUpper > 0 || numLower > 0) && numDigit > 0)
			strength += 2;

		if ((numUpper > 0 || numLower > 0) && numDigit > 0 && numSpecial > 0)
			strength += 2;

		if (numUpper > 0 && numLower > 0 && numDigit > 0 && numSpecial > 0)
			strength += 2;

		// Penalize characters that occur more than a quarter of the length.
    	char chars[] = password.toCharArray();
    	// Counts each distinct character. Any character occurring more than len / 4 times (integer
    	// division) costs its count plus the length: in "aaaa" len / 4 is 1 and 'a' occurs 4
    	// times, so 8 is taken off. Below 4 characters, len / 4 is 0, so "abc" loses 4 for each
    	// character, 12 in all.
    	HashMap<Character,Integer> hash = new HashMap<Character,Integer>();
    	for (char ch: chars) 
    		hash.put(ch, hash.get(ch) == null ? 1 : hash.get(ch) + 1);
    	
    	for (Character key: hash.keySet())
    		if (hash.get(key) > (len / 4))
    			strength -= hash.get(key) + len;
		
		// Bands: below 16 very weak, 16 to 24 weak, 25 to 34 mediocre, 35 to 44 strong, 45 and up
		// very strong. With a minimum length of 8, and A, b to g and 1 in the upper, lower and
		// digit sets, "Abcdefg1" scores 12 + 1 + 5 + 5 + 2 + 2 = 27 with no penalty, since no
		// character occurs more than 8 / 4 = 2 times; that is mediocre.
		if (strength < 16) 
		{
			strengthLabel = messages.getString("StrengthBar.VeryWeak");
			strengthColor = veryWeakColor;
		}
		else if (strength > 15 && strength < 25) 
		{
			strengthLabel = messages.getString("StrengthBar.Weak");
			strengthColor = weakColor;
		}
		else if (strength > 24 && strength < 35) 
		{
			strengthLabel = messages.getString("StrengthBar.Mediocre");
			strengthColor = mediocreColor;
		}
		else if (strength > 34 && strength < 45) 
		{
			strengthLabel = messages.getString("StrengthBar.Strong");
			strengthColor = strongColor;
		}
		else
		{
			strengthLabel = messages.getString("StrengthBar.VeryStrong");
			strengthColor = veryStrongColor;
		}
		
		strengthBar.setValue(strength);
		strengthBar.setString(strengthLabel);
		strengthBar.setForeground(strengthColor);
        
        // Once a password is scored, both length icons are enabled: not-ok when it is too short or
        // too long, ok otherwise.
        if (len < this.minLength) 
        {
        	minIcon.setIcon(notOkIcon);
        	minIcon.setEnabled(true);
        }
        else
        {
        	minIcon.setIcon(okIcon);
        	minIcon.setEnabled(true);
        }

        if (len > this.maxLength)
        {
        	maxIcon.setIcon(notOkIcon);
        	maxIcon.setEnabled(true);
        }
        else
        {
        	maxIcon.setIcon(okIcon);
        	maxIcon.setEnabled(true);
        }

        // A set's icon shows only when its minimum is positive, turning ok once the count reaches
        // that minimum; with a minimum of 0 it is greyed out. The a-z, 0-9 and special blocks
        // below follow the same rule.
        minUpper = this.minUpper;
        if (minUpper > 0)
        {
	        if (numUpper < minUpper)  
	        {
	            upperIcon.setIcon(notOkIcon);
	            upperIcon.setEnabled(true);
	        }
	        else
	        {
	            upperIcon.setIcon(okIcon);
	            upperIcon.setEnabled(true);
	        }
        }
        else
        	upperIcon.setEnabled(false);

        minLower = this.minLower;
        if (minLower > 0)
        {
	        if (numLower < minLower)  
	        {
	            lowerIcon.setIcon(notOkIcon);
	            lowerIcon.setEnabled(true);
	        }
	        else
	        {
	            lowerIcon.setIcon(okIcon);
	            lowerIcon.setEnabled(true);
	        }
        }
        else
        	lowerIcon.setEnabled(false);
        
        minDigit = this.minDigit;
        if (minDigit > 0)
        {
	        if (numDigit < minDigit)  
	        {
	            digitIcon.setIcon(notOkIcon);
	            digitIcon.setEnabled(true);
	        }
	        else
	        {
	            digitIcon.setIcon(okIcon);
	            digitIcon.setEnabled(true);
	        }
        }
        else
        	digitIcon.setEnabled(false);

        minSpecial = this.minSpecial;
        if (minSpecial > 0)
        {
	        if (numSpecial < minSpecial)  
	        {
	            this.specialIcon.setIcon(notOkIcon);
	            this.specialIcon.setEnabled(true);
	        }
	        else
	        {
	            this.specialIcon.setIcon(okIcon);
	            this.specialIcon.setEnabled(true);
	        }
        }
        else
        	this.specialIcon.setEnabled(false);

        return true;
	}
	
	/**
	 * Returns whether s holds at least the minimum number of characters from each set, counted
	 * with the same patterns as updateStrength. Length is not checked, and null fails. The limits
	 * are reread from the fields on every call, so each generated candidate reads the fields
	 * again.
	 */
	public boolean meetsRequirements (String s)
	{
	    int upperCount = 0,
	    	lowerCount = 0,
	    	digitCount = 0,
	    	specialCount = 0;
	        
		readFields();
	    	
		if (s == null)
			return false;
		
		int len = s.length();

		Matcher patternMatching;
		Pattern pattern;

	    pattern = Pattern.compile(lowerPattern);
	    patternMatching = pattern.matcher(s);
	    while (patternMatching.find()) 
	    	++lowerCount;

	    pattern = Pattern.compile(upperPattern);
	    patternMatching = pattern.matcher(s);
	    while (patternMatching.find()) 
	    	++upperCount;

	    pattern = Pattern.compile(digitPattern);
	    patternMatching = pattern.matcher(s);
	    while (patternMatching.find()) 
	    	++digitCount;
	    
	    pattern = Pattern.compile(specialPattern);
	    patternMatching = pattern.matcher(s);
	    while (patternMatching.find()) 
	    	++specialCount;

	    // The first shortfall ends the test; with all minimums at 0, any non-null string passes,
	    // including an empty one.
	    if (upperCount < minUpper) return false;
	    if (lowerCount < minLower) return false;
	    if (digitCount < minDigit) return false;
	    if (specialCount < minSpecial) return false;

		return true;
	}
	
	/**
	 * Builds random passwords within the current length range from every set with a positive
	 * minimum, minus the parent's excluded characters, and tries up to 1000 until one meets the
	 * per-set minimums. If none does, the last candidate is returned anyway and may miss a
	 * minimum.
	 */
	public String generatePassword ()
	{
		int attempt, len, i;
		Random rand;
		StringBuilder sb;

		readFields();
        
		// A max below the min is read as the reversed range, so min 15 and max 8 become 8 to 15;
		// only these local copies are swapped.
		int minLen = this.minLength;
        int maxLen = this.maxLength;
        if (maxLen < minLen)
        {
        	int t = maxLen;
			maxLen = minLen;
			minLen = t;
        }
	    
        // Holds after the swap; assertions run only when enabled in the JVM.
        assert (minLen <= maxLen);
        
        // When sets overlap, their shared characters are added twice and are twice as likely to be
        // drawn.
        ArrayList<Character> pool = new ArrayList<Character>();
        
        if (minUpper > 0)
        {
            char[] charSet = charSets[0].toCharArray();
            for(i=0; i < charSet.length; ++i) pool.add(charSet[i]);
        }
        
        if (minLower > 0)
        {
        	char[] charSet = charSets[1].toCharArray();
        	for(i=0; i < charSet.length; ++i) pool.add(charSet[i]);
        }
        
        if (minDigit > 0)
        {
        	char[] charSet = charSets[2].toCharArray();
        	for(i=0; i < charSet.length; ++i) pool.add(charSet[i]);
        }
        
        if (minSpecial > 0)
        {
        	char[] charSet = charSets[3].toCharArray();
        	for(i=0; i < charSet.length; ++i) pool.add(charSet[i]);
        }
        
        // Returns an empty string when the pool holds fewer characters than the minimum length: a
        // digits-only pool of 10 with a minimum length of 12 gives up here, though draws are made
        // with replacement.
        if (pool.size() < minLen)
        	return "";
        
		// Uses the SHA1PRNG algorithm if a provider offers it, and java.util.Random otherwise.
		try { rand = SecureRandom.getInstance("SHA1PRNG"); } 
		catch (NoSuchAlgorithmException nsae) { rand = new Random(); }
	
		// After the loop it always holds the last candidate, since the loop runs at least once.
		sb = null;
		
        for(attempt=0; attempt < 1000; ++attempt)
        {
        	// Build a new candidate.
        	sb = new StringBuilder();
        	
        	// The length is uniform over minLen to maxLen: with 8 and 15, nextInt(8) gives 0 to 7,
        	// plus 8 gives 8 to 15.
        	if (maxLen == minLen)
        		len = minLen;
        	else
        		len = rand.nextInt((maxLen - minLen) + 1) + minLen;
        	
        	// Each character is drawn independently from the pool, so repeats are possible.
        	while (len-- > 0)
        		sb.append(pool.get(rand.nextInt(pool.size())));
        	
        	if (meetsRequirements(sb.toString()))
        		return sb.toString();
        }

        // last result
        return sb.toString();
	}

}

/*
 * Runs a Swing dialog in which the user sets password composition rules (minimum and maximum
 * length, and minimum counts of upper-case, lower-case, digit and special characters) and then
 * types, generates or views a password against them. The constructor reads the rules as strings
 * from the owning DocumentWindow, derives character pools and counting regexes, builds a
 * fixed-position layout and seeds the controls. One ListenerHandler routes every button, check
 * box, key and window event to the on* methods. Those methods go through readSettings and
 * checkStrength to recompute the strength bar and the per-rule icons. generatePassword draws
 * random candidates from the enabled pools until meetsRequirements accepts one, and onOk writes
 * the rules back to the owner before handing it the password.
 */
package app.passwordpolicy;

import java.awt.Color;
import java.awt.Font;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;

public class PasswordPolicyDialog2 extends javax.swing.JDialog {

    /**
     * Owner cast from the Frame given to the constructor. It supplies the character sets and rule
     * strings and receives them back in onOk, so the frame must be a DocumentWindow or the
     * constructor throws ClassCastException.
     */
    DocumentWindow parent;
    String initialText = "";
    /**
     * 0 shows the password read-only and skips scoring, 1 passes the typed password to the owner's
     * checkPassword and 2 passes it to createPassword. The value also picks the title key.
     */
    int mode = 0;
    /**
     * True while the constructor ticks check boxes, so the toggle handlers ignore the item events
     * this fires. Without it they would overwrite the loaded minimums and score a password not yet
     * set.
     */
    boolean initializing = true;
    
    /**
     * Working rule values, which the constructor first fills from the owner's strings. After
     * opening, readSettings refreshes them from the dialog fields before each scoring, generation
     * or requirement check.
     */
    public int minUpper, minLower, minLength, maxLength, minDigits, minSpecial;
    /**
     * Snapshot of the minimums as loaded at open, kept apart from the working values; a check box
     * ticked again restores its field to this value.
     */
    public int defaultLength, initialMinUpper, initialMinLower, initialMinDigits, initialMinSpecial;
    /**
     * Counting regexes, each '.??' followed by a bracket class of one of the owner's full sets,
     * before exclusion. With find(), every match ends on exactly one class character: the
     * reluctant '.??' first matches nothing, and only when the current character is outside the
     * class does it take that character so the next one can match. Counting matches therefore
     * counts class characters; for example, 'aB1' yields one match of the upper pattern.
     */
    String allCharsPattern = null, upperPattern = null, lowerPattern = null, digitPattern = null, specialPattern = null;
    /**
     * Generation pools indexed 0 upper, 1 lower, 2 digits, 3 special. The constructor replaces all
     * four with the owner's sets minus its excluded characters, so these literals are only initial
     * values.
     */
    public String charSets[] = new String[] {"ABCDEFGHIJKLMNOPQRSTUVWXYZ", "abcdefghijklmnopqrstuvwxy", "0123456789", ":!@#$%^&*?_~"};
    /**
     * Shared icons that checkStrength swaps into the rule labels: ok when the rule holds, not-ok
     * when it fails.
     */
    ImageIcon okIcon = new javax.swing.ImageIcon(getClass().getResource("/images/ok.png"));
    ImageIcon notOkIcon = new javax.swing.ImageIcon(getClass().getResource("/images/not-ok.png"));
    
    // ---- Localization ----
    public static ResourceBundle messages = ResourceBundle.getBundle("resources/passwordPolicy");
    /**
     * Static, so each new dialog re-derives them in its constructor before initComponents reads
     * them. All open dialogs share the latest values.
     */
    public static Font plainFont, boldFont;
    /**
     * Strength bar colours, one per score band, from very weak (red) to very strong (green).
     */
    Color redColor = new Color(255,0,51);
    Color orangeColor = new Color(255,102,0);
    Color yellowColor = new Color(255,255,0);
    Color lightGreenColor = new Color(102,255,0);
    Color greenColor = new Color(0,204,102);
    
    public PasswordPolicyDialog2(java.awt.Frame parent, boolean modal, int mode, String initialText) {
        super(parent, modal);
        
        // UIManager defaults are global, so black bar text applies to every progress bar created
        // after this point, strengthBar in initComponents included.
        javax.swing.UIManager.put("ProgressBar.selectionBackground", java.awt.Color.black);
        javax.swing.UIManager.put("ProgressBar.selectionForeground", java.awt.Color.black);
        
        this.parent = (DocumentWindow)parent;
        this.initialText = initialText;
        this.mode = mode;
       
        // Fonts derived from the default menu item font
        JMenuItem menuItem = new JMenuItem();
        plainFont = menuItem.getFont().deriveFont(Font.PLAIN, 11.0F);
        boldFont = menuItem.getFont().deriveFont(Font.BOLD, 11.0F);
        
        // Exclude bad characters, each wherever it stands; "(?!)" matches nothing
        String excluded = this.parent.excludedChars.isEmpty() ? "(?!)" : "[" + Pattern.quote(this.parent.excludedChars) + "]";
        // Example: with excluded characters 'Il', charSets[0] loses 'I' and charSets[1] loses 'l',
        // while the digit and special pools stay whole.
        charSets[0] = this.parent.upperChars.replaceAll(excluded, "");
        charSets[1] = this.parent.lowerChars.replaceAll(excluded, "");
        charSets[2] = this.parent.digitChars.replaceAll(excluded, "");
        charSets[3] = this.parent.specialChars.replaceAll(excluded, "");
        
        // Built from the unfiltered owner sets, so an excluded character typed by hand still
        // counts toward its class and is not trimmed by checkStrength.
        allCharsPattern = ".??[" + this.parent.upperChars + this.parent.lowerChars + this.parent.digitChars + this.parent.specialChars + "]";
        upperPattern = ".??[" + this.parent.upperChars + "]";
        lowerPattern = ".??[" + this.parent.lowerChars + "]";
        digitPattern = ".??[" + this.parent.digitChars + "]";
        specialPattern = ".??[" + this.parent.specialChars + "]";
        
        // Password length
        try {
           // A null or non-numeric owner string makes parseInt throw, and each rule then falls
           // back to a fixed default: 8 and 15 for the lengths, 2 for lower-case and 0 for the
           // other minimums.
           minLength = Integer.parseInt(this.parent.pwMinLength);
        } catch (Exception e) { minLength = 8; }
        
        try {
            maxLength = Integer.parseInt(this.parent.pwMaxLength);
         } catch (Exception e) { maxLength = 15; }
                
         // A-Z
         try {
            minUpper = Integer.parseInt(this.parent.pwMinUpper);
         } catch (Exception e) { minUpper = 0; }
         
         // a-z
         try {
            minLower = Integer.parseInt(this.parent.pwMinLower);
         } catch (Exception e) { minLower = 2; }

         // 0-9
         try {
            minDigits = Integer.parseInt(this.parent.pwMinDigits);
         } catch (Exception e) { minDigits = 0; }

         // !*#
         try {
            minSpecial = Integer.parseInt(this.parent.pwMinSpecial);
         } catch (Exception e) { minSpecial = 0; }
         
         // Default length, 30 if not set
         try {
            defaultLength = Integer.parseInt(this.parent.pwDefaultLength);
         } catch (Exception e) { defaultLength = 30; }
                  
         // Taken after the defaults are applied, so a rule that fell back to its default restores
         // that default when re-ticked.
         initialMinUpper = minUpper;
         initialMinLower = minLower;
         initialMinDigits = minDigits;
         initialMinSpecial = minSpecial;
        
        
        initializing = true;
        // Must run after the fonts and rules are set, because the layout reads plainFont and
        // boldFont and the code below works on the components it creates.
        initComponents();
        // The title key is suffixed with the mode, e.g. PasswordPolicy.Title2 for mode 2.
        setTitle(messages.getString("PasswordPolicy.Title" + mode));
        // Replaces the screen-centred position set at the end of initComponents with one centred
        // over the owner.
        this.setLocationRelativeTo(this.parent);
              
        // --- Adjusting the button positions for Macs ---
        if (DocumentWindow.osName.toLowerCase().startsWith("mac")) {
            cancelButton.setBounds(89, 310, 100, 26);
            okButton.setBounds(209, 310, 100, 26);
        }
        
        // Mode 0 only displays the password: the field is read-only, generation is off and OK is
        // ready at once. In the other modes OK waits for a non-empty password.
        if (mode == 0) {
            passwordField.setEditable(false);
            generateButton.setEnabled(false);
            okButton.setEnabled(true);
        }
        else {
            passwordField.setEditable(true);
            generateButton.setEnabled(true);
            okButton.setEnabled(false);
        }
        // A rule with minimum 0 leaves its box unticked and its field empty and disabled, as
        // initComponents made it. The setSelected calls here fire item events, which the
        // initializing flag mutes.
        if (minUpper > 0) {
            upperCheck.setSelected(true);
            upperMinField.setText("" + minUpper);
            upperMinField.setEnabled(true);
        }
        if (minLower > 0) {
            lowerCheck.setSelected(true);
            lowerMinField.setText("" + minLower);
            lowerMinField.setEnabled(true);
        }
        if (minDigits > 0) {
            digitCheck.setSelected(true);
            digitMinField.setText("" + minDigits);
            digitMinField.setEnabled(true);
        }
        if (minSpecial > 0) {
            specialCheck.setSelected(true);
            specialMinField.setText("" + minSpecial);
            specialMinField.setEnabled(true);
        }
        minLengthField.setText("" + minLength);
        maxLengthField.setText("" + maxLength);
        
        if ((initialText != null) && (initialText.length() > 0)) {
            passwordField.setText(initialText);
            // autoCheck is false so a supplied password is scored as given, without the
            // last-character trimming used while typing.
            checkStrength(initialText, false);
        }
        
        passwordField.addAncestorListener(new AncestorHandler());

        // From here on the toggle handlers react to the user.
        initializing = false;
        
    }

    
    
    /**
     * Creates every control with absolute bounds inside three titled panels that use null layouts.
     * The minimum and length fields use a whole-number DecimalFormat, and the rule fields start
     * disabled with greyed not-ok icons until the constructor enables them.
     */
    private void initComponents() {
        contentPanel = new javax.swing.JPanel();
        policyPanel = new javax.swing.JPanel();
        upperCheck = new javax.swing.JCheckBox();
        upperMinLabel = new javax.swing.JLabel();
        upperMinField = new javax.swing.JFormattedTextField();
        lowerCheck = new javax.swing.JCheckBox();
        lowerMinLabel = new javax.swing.JLabel();
        lowerMinField = new javax.swing.JFormattedTextField();
        digitCheck = new javax.swing.JCheckBox();
        digitMinLabel = new javax.swing.JLabel();
        digitMinField = new javax.swing.JFormattedTextField();
        specialCheck = new javax.swing.JCheckBox();
        specialMinLabel = new javax.swing.JLabel();
        specialMinField = new javax.swing.JFormattedTextField();
        lowerIcon = new javax.swing.JLabel();
        upperIcon = new javax.swing.JLabel();
        digitIcon = new javax.swing.JLabel();
        specialIcon = new javax.swing.JLabel();
        passwordPanel = new javax.swing.JPanel();
        passwordField = new javax.swing.JTextField();
        minLengthLabel = new javax.swing.JLabel();
        minLengthField = new javax.swing.JFormattedTextField();
        minLengthIcon = new javax.swing.JLabel();
        maxLabel = new javax.swing.JLabel();
        maxLengthField = new javax.swing.JFormattedTextField();
        maxLengthIcon = new javax.swing.JLabel();
        generateButton = new javax.swing.JButton();
        lengthLabel = new javax.swing.JLabel();
        lengthField = new javax.swing.JTextField();
        strengthPanel = new javax.swing.JPanel();
        strengthBar = new javax.swing.JProgressBar();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        
        // One handler serves all events and tells them apart by source identity, so each component
        // registered below must also be handled in ListenerHandler.
        ListenerHandler lHandler = new ListenerHandler();
        
        addWindowListener(lHandler);
                
        contentPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        contentPanel.setLayout(null);

        policyPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), messages.getString("panel2.text"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, plainFont));
        policyPanel.setLayout(null);

        upperCheck.setFont(boldFont);
        upperCheck.setText("A-Z");
        upperCheck.setToolTipText(messages.getString("PasswordPolicy.AZ.toolTipText"));
        upperCheck.addItemListener(lHandler);

        policyPanel.add(upperCheck);
        upperCheck.setBounds(11, 29, 58, 23);

        upperMinLabel.setFont(plainFont);
        upperMinLabel.setText("Min:");
        policyPanel.add(upperMinLabel);
        upperMinLabel.setBounds(75, 30, 30, 23);

        upperMinField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0"))));
        upperMinField.setEnabled(false);
        upperMinField.setFont(plainFont);
        upperMinField.addKeyListener(lHandler);

        policyPanel.add(upperMinField);
        upperMinField.setBounds(103, 31, 28, 22);

        lowerCheck.setFont(boldFont);
        lowerCheck.setText("a-z");
        lowerCheck.setToolTipText(messages.getString("PasswordPolicy.az.toolTipText"));
        lowerCheck.addItemListener(lHandler);

        policyPanel.add(lowerCheck);
        lowerCheck.setBounds(214, 29, 58, 23);

        lowerMinLabel.setFont(plainFont);
        lowerMinLabel.setText("Min:");
        policyPanel.add(lowerMinLabel);
        lowerMinLabel.setBounds(280, 30, 30, 23);

        lowerMinField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0"))));
        lowerMinField.setEnabled(false);
        lowerMinField.setFont(plainFont);
        lowerMinField.addKeyListener(lHandler);

        policyPanel.add(lowerMinField);
        lowerMinField.setBounds(308, 31, 28, 22);

        digitCheck.setFont(boldFont);
        digitCheck.setText("0-9");
        digitCheck.setToolTipText(messages.getString("PasswordPolicy.digit.toolTipText"));
        digitCheck.addItemListener(lHandler);

        policyPanel.add(digitCheck);
        digitCheck.setBounds(11, 57, 58, 23);

        digitMinLabel.setFont(plainFont);
        digitMinLabel.setText("Min:");
        policyPanel.add(digitMinLabel);
        digitMinLabel.setBounds(75, 58, 30, 23);

        digitMinField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0"))));
        digitMinField.setEnabled(false);
        digitMinField.setFont(plainFont);
        digitMinField.addKeyListener(lHandler);

        policyPanel.add(digitMinField);
        digitMinField.setBounds(103, 59, 28, 22);

        specialCheck.setFont(boldFont);
        specialCheck.setText("$~!");
        specialCheck.setToolTipText(messages.getString("PasswordPolicy.special.toolTipText"));
        specialCheck.addItemListener(lHandler);

        policyPanel.add(specialCheck);
        specialCheck.setBounds(214, 57, 58, 23);

        specialMinLabel.setFont(plainFont);
        specialMinLabel.setText("Min:");
        policyPanel.add(specialMinLabel);
        specialMinLabel.setBounds(280, 58, 30, 23);

        specialMinField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0"))));
        specialMinField.setEnabled(false);
        specialMinField.setFont(plainFont);
        specialMinField.addKeyListener(lHandler);

        policyPanel.add(specialMinField);
        specialMinField.setBounds(308, 59, 28, 22);

        lowerIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/not-ok.png")));
        lowerIcon.setEnabled(false);
        lowerIcon.setIconTextGap(0);
        lowerIcon.setInheritsPopupMenu(false);
        policyPanel.add(lowerIcon);
        lowerIcon.setBounds(338, 31, 20, 20);

        upperIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/not-ok.png")));
        upperIcon.setEnabled(false);
        upperIcon.setIconTextGap(0);
        upperIcon.setInheritsPopupMenu(false);
        policyPanel.add(upperIcon);
        upperIcon.setBounds(135, 31, 20, 20);

        digitIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/not-ok.png")));
        digitIcon.setEnabled(false);
        digitIcon.setIconTextGap(0);
        digitIcon.setInheritsPopupMenu(false);
        policyPanel.add(digitIcon);
        digitIcon.setBounds(135, 59, 20, 20);

        specialIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/not-ok.png")));
        specialIcon.setEnabled(false);
        specialIcon.setIconTextGap(0);
        specialIcon.setInheritsPopupMenu(false);
        policyPanel.add(specialIcon);
        specialIcon.setBounds(338, 59, 20, 20);

        contentPanel.add(policyPanel);
        policyPanel.setBounds(16, 12, 370, 100);

        passwordPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), messages.getString("panel3.text"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, plainFont));
        passwordPanel.setLayout(null);

        passwordField.setFont(plainFont);
        passwordField.addKeyListener(lHandler);

        passwordPanel.add(passwordField);
        passwordField.setBounds(13, 30, 240, 22);

        minLengthLabel.setFont(plainFont);
        minLengthLabel.setText("Min:");
        passwordPanel.add(minLengthLabel);
        minLengthLabel.setBounds(280, 29, 30, 23);

        minLengthField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0"))));
        minLengthField.setFont(plainFont);
        minLengthField.addKeyListener(lHandler);

        passwordPanel.add(minLengthField);
        minLengthField.setBounds(308, 30, 28, 22);

        minLengthIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/not-ok.png")));
        minLengthIcon.setEnabled(false);
        minLengthIcon.setIconTextGap(0);
        minLengthIcon.setInheritsPopupMenu(false);
        passwordPanel.add(minLengthIcon);
        minLengthIcon.setBounds(338, 30, 20, 20);

        maxLabel.setFont(plainFont);
        maxLabel.setText("Max:");
        passwordPanel.add(maxLabel);
        maxLabel.setBounds(280, 59, 30, 23);

        maxLengthField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0"))));
        maxLengthField.setFont(plainFont);
        maxLengthField.addKeyListener(lHandler);

        passwordPanel.add(maxLengthField);
        maxLengthField.setBounds(308, 60, 28, 22);

        maxLengthIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/not-ok.png")));
        maxLengthIcon.setEnabled(false);
        maxLengthIcon.setIconTextGap(0);
        maxLengthIcon.setInheritsPopupMenu(false);
        passwordPanel.add(maxLengthIcon);
        maxLengthIcon.setBounds(338, 60, 20, 20);

        generateButton.setFont(plainFont);
        generateButton.setText(messages.getString("PasswordPolicy.ButtonCreate.text"));
        generateButton.setToolTipText(messages.getString("passwordPolicy.ButtonCreate.toolTipText"));
        generateButton.setFocusable(false);
        generateButton.addActionListener(lHandler);

        passwordPanel.add(generateButton);
        generateButton.setBounds(13, 60, 116, 23);

        lengthLabel.setFont(plainFont);
        lengthLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lengthLabel.setText(messages.getString("PasswordPolicy.PWlength.text"));
        lengthLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        passwordPanel.add(lengthLabel);
        lengthLabel.setBounds(131, 59, 90, 23);

        lengthField.setEditable(false);
        lengthField.setFont(plainFont);
        lengthField.setDisabledTextColor(java.awt.Color.WHITE);
        lengthField.setFocusable(false);
        lengthField.setRequestFocusEnabled(false);
        passwordPanel.add(lengthField);
        lengthField.setBounds(225, 60, 28, 22);

        contentPanel.add(passwordPanel);
        passwordPanel.setBounds(16, 118, 370, 100);

        strengthPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), messages.getString("panel4.text"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, plainFont));
        strengthPanel.setLayout(null);

        strengthBar.setBackground(java.awt.SystemColor.window);
        strengthBar.setFont(boldFont);
        strengthBar.setForeground(new java.awt.Color(204, 204, 204));
        // Scale for the score; the top band already starts at 45.
        strengthBar.setMaximum(79);
        strengthBar.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        strengthBar.setMaximumSize(new java.awt.Dimension(345, 22));
        strengthBar.setMinimumSize(new java.awt.Dimension(345, 22));
        strengthBar.setOpaque(true);
        strengthBar.setPreferredSize(new java.awt.Dimension(345, 22));
        strengthBar.setRequestFocusEnabled(false);
        strengthBar.setString("");
        strengthBar.setStringPainted(true);
        strengthBar.setVerifyInputWhenFocusTarget(false);
        strengthPanel.add(strengthBar);
        strengthBar.setBounds(13, 23, 345, 20);

        contentPanel.add(strengthPanel);
        strengthPanel.setBounds(16, 227, 370, 60);

        okButton.setFont(plainFont);
        okButton.setText(messages.getString("PasswordPolicy.okButton.text"));
        okButton.setMaximumSize(new java.awt.Dimension(47, 26));
        okButton.setMinimumSize(new java.awt.Dimension(47, 26));
        okButton.setPreferredSize(new java.awt.Dimension(47, 26));
        okButton.addActionListener(lHandler);

        contentPanel.add(okButton);
        okButton.setBounds(90, 303, 100, 26);

        cancelButton.setFont(plainFont);
        cancelButton.setText(messages.getString("PasswordPolicy.cancelButton.text"));
        cancelButton.setMaximumSize(new java.awt.Dimension(47, 26));
        cancelButton.setMinimumSize(new java.awt.Dimension(47, 26));
        cancelButton.setPreferredSize(new java.awt.Dimension(47, 26));
        cancelButton.addActionListener(lHandler);

        contentPanel.add(cancelButton);
        cancelButton.setBounds(210, 303, 100, 26);

        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 401x383 window on the screen. The constructor later re-centres it over the
        // owner.
        setBounds((screenSize.width-401)/2, (screenSize.height-383)/2, 401, 383);
    }

    
      
    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        // dispose after hiding releases the native window. OK, Cancel and window closing all call
        // this; the buttons pass a null event.
        setVisible(false);
        dispose();
    }


    private void onGenerate(java.awt.event.ActionEvent evt) {
        // Generation only runs in modes 1 and 2, where OK starts disabled. The result may be empty
        // when the pools are too small, and checkStrength then clears the bar.
        String randomPassword = generatePassword();
        passwordField.setText(randomPassword);
        okButton.setEnabled(true);
        checkStrength(randomPassword, false);
    }

    private void onPasswordKeyReleased(java.awt.event.KeyEvent evt) {
        // Runs with autoCheck true, which may drop a disallowed last character and rewrite the
        // field. That is why the field is read again below for the OK decision.
        checkStrength(passwordField.getText(), true);
        // In mode 0 the field is read-only and OK stays enabled.
        if (mode > 0)
        {
            String pwd = passwordField.getText();
            if ((pwd != null) && (pwd.length() > 0))
                okButton.setEnabled(true);
            else
                okButton.setEnabled(false);
        }
    }

    private void onOk(java.awt.event.ActionEvent evt) {
        
        // Stays true in mode 0, so that mode only saves the rules and closes.
        boolean ok = true;
        // Rules go back as raw field text. A field cleared by unticking its box is stored empty,
        // and the constructor reads empty upper, digit and special strings back as 0 through its
        // defaults.
        parent.pwMinLength = minLengthField.getText();
        parent.pwMaxLength = maxLengthField.getText();
        parent.pwMinUpper = upperMinField.getText();
        // empty would read back as the default of 2
        parent.pwMinLower = lowerMinField.getText().isEmpty() ? "0" : lowerMinField.getText();
        parent.pwMinDigits = digitMinField.getText();
        parent.pwMinSpecial = specialMinField.getText();

        // The owner's answer decides whether the dialog closes; on false it stays open for another
        // try.
        if (mode == 1)
            ok = parent.checkPassword(passwordField.getText());
        else if (mode == 2)
            ok = parent.createPassword(passwordField.getText());
        
        if (ok)
            closeDialog(null);
        
    }

    private void onCancel(java.awt.event.ActionEvent evt) {
        closeDialog(null);
    }

    private void onUpperMinChanged(java.awt.event.KeyEvent evt) {
        onMinChanged(upperMinField);
    }

    private void onLowerMinChanged(java.awt.event.KeyEvent evt) {
        onMinChanged(lowerMinField);
    }

    private void onDigitMinChanged(java.awt.event.KeyEvent evt) {
        onMinChanged(digitMinField);
    }

    private void onSpecialMinChanged(java.awt.event.KeyEvent evt) {
        onMinChanged(specialMinField);
    }

    /**
     * The length fields only trigger a rescore, because checkStrength rereads both lengths through
     * readSettings.
     */
    private void onMaxLengthChanged(java.awt.event.KeyEvent evt) {
        checkStrength(passwordField.getText(), false);
    }

    private void onMinLengthChanged(java.awt.event.KeyEvent evt) {
        checkStrength(passwordField.getText(), false);
    }

    private void onUpperToggled(java.awt.event.ItemEvent evt) {
        if (!initializing)
        {
            // Unticking clears the field, so readSettings yields 0 and the rule is inactive.
            // Ticking restores the minimum loaded at open, which may itself be 0 and then still
            // leaves the rule inactive.
            upperMinField.setEnabled(upperCheck.isSelected());
            if (!upperCheck.isSelected())
                upperMinField.setText("");
            else
                upperMinField.setText("" + this.initialMinUpper);
            checkStrength(passwordField.getText(), false);
        }
    }

    private void onLowerToggled(java.awt.event.ItemEvent evt) {
        if (!initializing)
        {
            // Same steps as onUpperToggled, for the lower-case rule.
            lowerMinField.setEnabled(lowerCheck.isSelected());
            if (!lowerCheck.isSelected())
                lowerMinField.setText("");
            else
                lowerMinField.setText("" + this.initialMinLower);
            checkStrength(passwordField.getText(), false);
        }

    }

    private void onDigitToggled(java.awt.event.ItemEvent evt) {
        if (!initializing)
        {
            // Same steps as onUpperToggled, for the digit rule.
            digitMinField.setEnabled(digitCheck.isSelected());
            if (!digitCheck.isSelected())
                digitMinField.setText("");
            else
                digitMinField.setText("" + this.initialMinDigits);
            checkStrength(passwordField.getText(), false);
        }
    }

    private void onSpecialToggled(java.awt.event.ItemEvent evt) {
        if (!initializing)
        {
            // Same steps as onUpperToggled, for the special-character rule.
            specialMinField.setEnabled(specialCheck.isSelected());
            if (!specialCheck.isSelected())
                specialMinField.setText("");
            else
                specialMinField.setText("" + this.initialMinSpecial);
            checkStrength(passwordField.getText(), false);
        }
    }

    
    
    
    
    /**
     * Shared by the four minimum fields on key release. The parse only checks that the edited
     * field holds a number; anything else, an empty field included, is cleared and nothing is
     * recomputed. Otherwise the sum of the minimums from readSettings raises the max length field
     * when it exceeds it. Example: minimums 4, 4, 4 and 5 sum to 17, so a max of 15 becomes 17.
     */
    public void onMinChanged(JFormattedTextField fld) {
        int total = 0;
        readSettings();
        try {
            total = Integer.parseInt(fld.getText());
        } catch (Exception e) {
            fld.setText("");
            return;
        }
        total = minUpper + minLower + minDigits + minSpecial;
        
        // The working maxLength picks up the raised field value through the readSettings call
        // inside checkStrength.
        if (total > maxLength)
            maxLengthField.setText("" + total);
        
        checkStrength(passwordField.getText(), false);

    }
    
    /**
     * Copies the dialog fields into the working rule values. Unparsable length fields fall back to
     * 8 and 15. A minimum is 0 when its box is unticked or its field does not parse, so here the
     * lower-case default is 0, unlike the constructor's 2. Every scoring, generation and
     * requirement check calls this first, so after opening the fields are the source of truth.
     */
    public void readSettings() {
        try {
            minLength = Integer.parseInt(minLengthField.getText());
        } catch (Exception e) { minLength = 8; }
        try {                
             maxLength = Integer.parseInt(maxLengthField.getText());
        } catch (Exception e) { maxLength = 15; }
        if (upperCheck.isSelected()) {
            try {
                 minUpper = Integer.parseInt(upperMinField.getText());
            } catch (Exception e) { minUpper = 0; 
            }
        }
        else minUpper = 0;

        if (lowerCheck.isSelected())
        {
            try {                
                 minLower = Integer.parseInt(lowerMinField.getText());
            } catch (Exception e) { minLower = 0; }
        }
        else minLower = 0;
        if (digitCheck.isSelected())
        {
            try {                
                 minDigits = Integer.parseInt(digitMinField.getText());
            } catch (Exception e) { minDigits = 0; }
        }
        else minDigits = 0;
        if (specialCheck.isSelected())
        {
            try {                
                 minSpecial = Integer.parseInt(specialMinField.getText());
            } catch (Exception e) { minSpecial = 0; }
        }
        else minSpecial = 0;
    }
    
    /**
     * Scores a password and updates the strength bar, the length field and the rule icons. The
     * score is a length bonus plus bonuses for each class present and for class combinations,
     * minus a penalty for heavily repeated characters, and it maps to five labelled bands. Returns
     * false in mode 0 or for an empty password, otherwise true. With autoCheck it may trim the
     * last character and recurse once.
     */
    public boolean checkStrength(String password, boolean autoCheck) {
        
        int upperCount = 0;
        int lowerCount = 0;
        int digitCount = 0;
        int specialCount = 0;
        int matchedChars = 0;
        int score = 0;
        int size = 0;

        String strength = "none";
        Color c = redColor;


        // Runs before the mode test so the working rules are fresh even when nothing is scored.
        readSettings();

        if (this.mode == 0)
            return false;

        // Empty input resets the bar to zero, blank text and red, and leaves the icons as they
        // were.
        if ((password == null) || (password.length() == 0))
        {
            strengthBar.setValue(0);
            strengthBar.setString("");
            strengthBar.setForeground(c);
            return false;
        }

        size = password.length();

        // Length bonus below: 0 when shorter than minLength, otherwise 3 under 5 characters, 6 for
        // 5 to 7, 12 for 8 to 15 and 18 from 16 up. For example, 10 characters with minLength 8
        // give 12.
        lengthField.setText(""  + size);


        /* Score ranking 

           below 16 = "very weak"
           16 - 24  = "weak"
           25 - 34  = "mediocre" 
           35 - 44  = "strong"
           45+      = "very strong"
         */

        /******************  Additions  ******************/
        if (size < minLength)
            score = score + 0;
        else if (size < 5)
            score = score + 3;
        else if (size > 4 && password.length()<8)
            score = score + 6;
        else if (size > 7 && password.length()<16)
            score = score + 12;
        else if (size > 15)
            score = score + 18;

        // Drop the last typed character if it is not an allowed one
        if (autoCheck) {
            // The pattern is compiled from the full parent sets, so matchedChars < size means at
            // least one character is outside every set. Only the last character is dropped, on the
            // assumption that it is the one just typed. The trimmed password is then scored afresh,
            // its length included.
            Pattern pt = Pattern.compile(".??[" + parent.upperChars + parent.lowerChars + parent.digitChars + parent.specialChars + "]");
            Matcher mt = pt.matcher(password);
            while (mt.find())
            {
                matchedChars++;
            }
            // Example: if the owner's sets hold no '#' and 'abc#' is typed, 3 matches against size
            // 4 trims the text to 'abc' and rescores it.
            if (matchedChars < size) {
                password = password.substring(0, size - 1);
                passwordField.setText(password);
                // Returning here keeps the untrimmed counts below from being used. The recursive
                // call has autoCheck false and cannot trim again.
                return checkStrength(password, false);
            }
        }
        
        
        // Class bonuses follow: any lower-case adds 1, any upper-case adds 5, and digits add 5,
        // plus 2 more from two digits and 3 more from three. A first special character adds 5.
        Pattern pa = Pattern.compile(lowerPattern);
        Matcher ma = pa.matcher(password);
        while (ma.find())
        {
            lowerCount++;
        }
        if (lowerCount > 0)    
            score = score + 1;

        Pattern pu = Pattern.compile(upperPattern);
        Matcher mu = pu.matcher(password);
        while (mu.find())
        {
            upperCount++;
        }
        if (upperCount > 0)
            score = score + 5;

       
        Pattern pn = Pattern.compile(digitPattern);
        Matcher mn = pn.matcher(password);
        while (mn.find())
        {

            digitCount++;
        }
        if (digitCount > 0)
        {    
            score = score + 5;
            if (digitCount > 1)
            {    
                score = score + 2;
                if (digitCount > 2)
                    score = score + 3;
            }
        }
        
        Pattern ps = Pattern.compile(specialPattern);
        Matcher ms = ps.matcher(password);
        while (ms.find())
        {
            specialCount++;
        }
        if (specialCount > 0)
        {
            score = score + 5;
            if (specialCount > 1)
                score = score + score + 5;
        }

         /******************  Combination bonuses  ******************/
        if ((upperCount > 0) && (lowerCount > 0))
            score = score + 2;
        // Each combination adds 2: both letter cases (the test above), any letter with a digit, a
        // letter with a digit and a special, and all four classes, for up to 8 in total.
        if ((upperCount > 0 || lowerCount > 0) && (digitCount > 0))
            score = score + 2;
        if ((upperCount > 0 || lowerCount > 0) && (digitCount > 0) && (specialCount > 0))
            score = score + 2;
        if ((upperCount > 0) && (lowerCount > 0) && (digitCount > 0) && (specialCount > 0))
            score = score + 2;        
        
        // count repeated characters
        Map<Character, Integer> repetitions = new HashMap<Character, Integer>();
        // Tally of occurrences per character, used for the repetition penalty below.
        for (char s: password.toCharArray()) {
        		Integer n = repetitions.get(s);
            	n = (n == null) ? 1 : ++n;
            	repetitions.put(s, n);
        }
        for (Character k : repetitions.keySet()) {
        	// size/4 is integer division, so a password under 4 characters has threshold 0 and
        	// every distinct character in it is penalised. Example: 'aaaa1234' has size 8 and
        	// threshold 2, and 'a' occurs 4 times, subtracting 4 + 8 = 12.
        	if (repetitions.get(k) > size/4) // only when more than a quarter of the length
            	score = score - repetitions.get(k) - size;
        }
        
        // Worked example, assuming each character is in its set and minLength is 8: 'Abc12345!'
        // scores 12 for length, 1 + 5 for letters, 10 for five digits, 5 for one special and 8 for
        // combinations. That is 41 with no repeat penalty, which falls in the strong band.
        if (score < 16)
        {
            strength = messages.getString("StrengthBar.VeryWeak");
            c = redColor;
        }
        else if ((score > 15) && (score < 25)) {
            strength = messages.getString("StrengthBar.Weak");
            c = orangeColor;
        }    
        else if ((score > 24) && (score < 35)) {
            strength = messages.getString("StrengthBar.Mediocre");
            c = yellowColor;
        }
        else if ((score > 34) && (score < 45)) {
            strength = messages.getString("StrengthBar.Strong");
            c = lightGreenColor;
        }    
        else {
            strength = messages.getString("StrengthBar.VeryStrong");
            c = greenColor;
        }
       
        
        // The bar's default model clamps setValue into 0..79, so a negative score shows an empty
        // bar and a large one a full bar. The label and colour come from the band.
        strengthBar.setValue(score);
        strengthBar.setString(strength);
        strengthBar.setForeground(c);

    
        // Length icons always show once a non-empty password is scored. Each class icon shows only
        // when its minimum is above 0 and is greyed out otherwise.
        if (size < minLength)
        {
            minLengthIcon.setIcon(notOkIcon);
            minLengthIcon.setEnabled(true);
        }
        else 
        {
            minLengthIcon.setIcon(okIcon);
            minLengthIcon.setEnabled(true);
        }
        if (size > maxLength)
        {
            maxLengthIcon.setIcon(notOkIcon);
            maxLengthIcon.setEnabled(true);
        }
        else 
        {
            maxLengthIcon.setIcon(okIcon);
            maxLengthIcon.setEnabled(true);
        }
        if (minUpper > 0) {
            if (upperCount < minUpper)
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
        
        if (minLower > 0) {
            if (lowerCount < minLower)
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

        if (minDigits > 0) {
            if (digitCount < minDigits)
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
        {
            digitIcon.setEnabled(false);
        }
        
        if (minSpecial > 0) {
            if (specialCount < minSpecial)
            {
                specialIcon.setIcon(notOkIcon);
                specialIcon.setEnabled(true);
            }
            else
            {
                specialIcon.setIcon(okIcon);
                specialIcon.setEnabled(true);
            }
        }
        else
        {
            specialIcon.setEnabled(false);
        }
        return true;
    }
    
    
    /**
     * Reports whether the password holds at least the current minimum count of each class, counted
     * with the same regexes as checkStrength. Length limits are not checked here; generatePassword
     * enforces them by choosing the length. Null returns false, and an empty string passes only
     * when every minimum is 0.
     */
    public boolean meetsRequirements(String password) {

        // Refreshes the minimums so that unticked boxes count as 0.
        readSettings();

        int upperCount = 0;
        int lowerCount = 0;
        int digitCount = 0;
        int specialCount = 0;
        
        if (password == null)
            return false;

        Pattern pa = Pattern.compile(this.lowerPattern);
        Matcher ma = pa.matcher(password);
        while (ma.find())
        {
            lowerCount++;
        }

        Pattern pu = Pattern.compile(this.upperPattern);
        Matcher mu = pu.matcher(password);
        while (mu.find())
        {
            upperCount++;
        }

        Pattern pn = Pattern.compile(this.digitPattern);
        Matcher mn = pn.matcher(password);
        while (mn.find())
        {

            digitCount++;
        }

        Pattern ps = Pattern.compile(this.specialPattern);
        Matcher ms = ps.matcher(password);
        while (ms.find())
        {
            specialCount++;
        }

        if (upperCount < minUpper)
            return false;
        if (lowerCount < minLower)
            return false;
        if (digitCount < minDigits)
            return false;
        if (specialCount < minSpecial)
            return false;
        return true;
    }
    
    
    /**
     * Builds a random password from the pools of the classes whose minimum is above 0. The length
     * is uniform between the two length settings. Candidates are drawn until meetsRequirements
     * accepts one; after 1000 attempts the last candidate is returned even though it failed.
     * Returns an empty string when the combined pool holds fewer characters than the minimum
     * length.
     */
    public String generatePassword() {
        
        SecureRandom rand;
        int pwlen = 0;
        
        readSettings();
        
        int min = minLength;
        int max = maxLength;

        // Assure the boundaries
        if (max < min) {
            // The bounds are swapped so that a maximum below the minimum still gives a valid
            // range; min 12 and max 10 become 10 to 12.
            int t = max;
            max = min;
            min = t;
        }

        assert(min <= max);

        StringBuilder b = null;
        List<Character> list = new ArrayList<Character>();

        // A class joins the pool only with a positive minimum, so a ticked box holding 0 adds
        // nothing. The pools are the exclusion-filtered charSets.
        if (minUpper > 0)
        {
            char[] clist = this.charSets[0].toCharArray();
            for (int i = 0; i < clist.length; i++)
                list.add(clist[i]);
        }
        if (minLower > 0)
        {
            char[] clist = this.charSets[1].toCharArray();
            for (int i = 0; i < clist.length; i++)
                list.add(clist[i]);
        }
        if (minDigits > 0)
        {
            char[] clist = this.charSets[2].toCharArray();
            for (int i = 0; i < clist.length; i++)
                list.add(clist[i]);
        }
        if (minSpecial > 0)
        {
            char[] clist = this.charSets[3].toCharArray();
            for (int i = 0; i < clist.length; i++)
                list.add(clist[i]);
        }

        // Example: with only digits required and a ten-digit set, the pool holds 10 characters, so
        // a minimum length of 12 returns an empty string.
        if (list.size() < min)
            return "";

        int attempts = 0;

        try {
            rand = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException nsaex) {
            // The random algorithm is not available
            rand = new SecureRandom();
        }

        while (true)
        {
            // Create a new random password
            b = new StringBuilder();
            // Get the length of the password that will be generated
            if (max == min) {
                pwlen = min;
            } else{
                // nextInt(max - min + 1) yields 0..max-min, so min 8 and max 15 give each length
                // from 8 to 15 with equal chance.
                pwlen = rand.nextInt(max - min + 1) + min;
            }

            // Generate the password
            while (pwlen-- > 0) {
                // Each character is drawn independently and uniformly from the pool list, so a
                // character present in two pools is twice as likely to be drawn.
                b.append(list.get(rand.nextInt(list.size())));
            }

            // Check if the generated password meets the requirements
            if (meetsRequirements(b.toString())) {
                return b.toString();
            }
            attempts++;

            // After 1000 failed candidates the last one is returned, which ends the loop.
            if (attempts == 1000)
                return b.toString();
        }
        
    }
        
    /**
     * Routes each event to its dialog method by comparing the source with the component fields. A
     * component must be both registered in initComponents and matched here for its events to have
     * any effect.
     */
    private class ListenerHandler implements java.awt.event.ActionListener, java.awt.event.ItemListener, java.awt.event.KeyListener, java.awt.event.WindowListener {
        ListenerHandler() {
        }
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();

            if (object == generateButton) {
                onGenerate(event);
            } else if (object == okButton) {
                onOk(event);
            } else if (object == cancelButton) {
                onCancel(event);
            }
        }
        
        public void itemStateChanged(java.awt.event.ItemEvent event) {
            Object object = event.getSource();

            if (object == upperCheck) {
                onUpperToggled(event);
            } else if (object == lowerCheck) {
                onLowerToggled(event);
            } else if (object == digitCheck) {
                onDigitToggled(event);
            } else if (object == specialCheck) {
                onSpecialToggled(event);
            }
        }
        
        public void keyPressed(java.awt.event.KeyEvent event) {
        }
        
        /**
         * Key release rather than key press, so the field text already includes the key just typed
         * when the handlers read it.
         */
        public void keyReleased(java.awt.event.KeyEvent event) {
            Object object = event.getSource();

            if (object == upperMinField) {
                onUpperMinChanged(event);
            } else if (object == lowerMinField) {
                onLowerMinChanged(event);
            } else if (object == digitMinField) {
                onDigitMinChanged(event);
            } else if (object == specialMinField) {
                onSpecialMinChanged(event);
            } else if (object == passwordField) {
                onPasswordKeyReleased(event);
            } else if (object == minLengthField) {
                onMinLengthChanged(event);
            } else if (object == maxLengthField) {
                onMaxLengthChanged(event);
            }

            
        }
        
        public void keyTyped(java.awt.event.KeyEvent event) {
        }
        
        public void windowActivated(java.awt.event.WindowEvent event) {
        }
        
        public void windowClosed(java.awt.event.WindowEvent event) {
        }
        
        /**
         * Closing through the window frame goes through closeDialog like Cancel, so the rules are
         * not written back.
         */
        public void windowClosing(java.awt.event.WindowEvent event) {
            Object object = event.getSource();

            if (object == PasswordPolicyDialog2.this) {
                closeDialog(event);
            }
        }
        
        public void windowDeactivated(java.awt.event.WindowEvent event) {
        }
        
        public void windowDeiconified(java.awt.event.WindowEvent event) {
        }
        
        public void windowIconified(java.awt.event.WindowEvent event) {
        }
        
        public void windowOpened(java.awt.event.WindowEvent event) {
        }
        
    }
    
    /**
     * Components created in initComponents. They are public, so other code can reach them
     * directly.
     */
    public javax.swing.JCheckBox upperCheck;
    public javax.swing.JLabel upperIcon;
    public javax.swing.JLabel upperMinLabel;
    public javax.swing.JFormattedTextField upperMinField;
    public javax.swing.JButton generateButton;
    public javax.swing.JLabel lengthLabel;
    public javax.swing.JTextField lengthField;
    public javax.swing.JLabel maxLabel;
    public javax.swing.JFormattedTextField maxLengthField;
    public javax.swing.JLabel maxLengthIcon;
    public javax.swing.JLabel minLengthLabel;
    public javax.swing.JFormattedTextField minLengthField;
    public javax.swing.JLabel minLengthIcon;
    public javax.swing.JProgressBar strengthBar;
    public javax.swing.JCheckBox lowerCheck;
    public javax.swing.JLabel lowerIcon;
    public javax.swing.JLabel lowerMinLabel;
    public javax.swing.JFormattedTextField lowerMinField;
    public javax.swing.JButton cancelButton;
    public javax.swing.JLabel digitIcon;
    public javax.swing.JLabel digitMinLabel;
    public javax.swing.JFormattedTextField digitMinField;
    public javax.swing.JCheckBox digitCheck;
    public javax.swing.JLabel specialMinLabel;
    public javax.swing.JFormattedTextField specialMinField;
    public javax.swing.JPanel contentPanel;
    public javax.swing.JPanel policyPanel;
    public javax.swing.JPanel passwordPanel;
    public javax.swing.JPanel strengthPanel;
    public javax.swing.JButton okButton;
    public javax.swing.JTextField passwordField;
    public javax.swing.JCheckBox specialCheck;
    public javax.swing.JLabel specialIcon;
}

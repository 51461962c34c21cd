/*
 * Drives DocumentWindow's password and signing features on the event thread; each test starts from
 * a window with a 2-page PDF open. dialog() registers a hand for a dialog type and then clicks the
 * menu item that opens it. type() sets a field's text and sends a key release so the listeners
 * that react to typing run. closeMessage counts message boxes in the shared messages list. The
 * tests cover the policy dialog, the rules checkPassword applies, saving with the password, and
 * signing with a PKCS#12 ID built by the test.
 */
package app.passwordpolicy;

import static app.passwordpolicy.WindowTestSupport.closeMessage;
import static app.passwordpolicy.WindowTestSupport.makePdf;
import static app.passwordpolicy.WindowTestSupport.onEdt;
import static app.passwordpolicy.WindowTestSupport.pageTexts;
import static app.passwordpolicy.WindowTestSupport.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTextField;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** The document's password against the policy, saving with it, and signing */
class PasswordAndSignTest {
    
    /**
     * The first bundle holds the dialog titles; the second holds texts that every saved or signed
     * page must contain.
     */
    static final ResourceBundle titles = ResourceBundle.getBundle("resources/passwordPolicy");
    static final ResourceBundle texts = ResourceBundle.getBundle("resources/doc");
    
    @TempDir
    File dir;
    
    DocumentWindow window;
    final List<String> messages = new ArrayList<String>();
    
    @BeforeEach
    void open() throws Exception {
        final File a = makePdf(dir, "A", 2);
        onEdt(new WindowTestSupport.Hand() {
            public void run(Window unused) {
                window = new DocumentWindow();
                window.openDocument(a);
            }
        });
    }
    
    /** types the text into the field, as the key listeners see it */
    static void type(JTextField field, String text) {
        // setText alone does not run key listeners, so a released key follows it to make the
        // dialog react as if typed.
        field.setText(text);
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
    }
    
    /** opens the dialog of the menu item and hands it to the hand */
    void dialog(final javax.swing.JMenuItem item, Class<? extends Window> type, WindowTestSupport.Hand hand)
            throws Exception {
        whenShown(type, hand);
        onEdt(new WindowTestSupport.Hand() {
            public void run(Window unused) {
                item.doClick();
            }
        });
    }
    
    /**
     * Sets, changes and shows the password; the dialog's title tells which of the three modes it
     * opened in.
     */
    @Test
    void setsChangesAndShowsThePasswordAndSavesWithIt() throws Exception {
        dialog(window.passwordItem, PasswordPolicyDialog.class, new WindowTestSupport.Hand() {
            public void run(Window w) {
                PasswordPolicyDialog d = (PasswordPolicyDialog) w;
                assertEquals(titles.getString("PasswordPolicy.Title1"), d.getTitle());
                // Three characters is below the minimum, so OK must show a message and keep the
                // dialog open.
                type(d.passwordField, "abc");
                closeMessage(messages);
                d.okButton.doClick();
                assertTrue(d.isShowing());
                type(d.passwordField, "abcdefgh");
                d.okButton.doClick();
                assertFalse(d.isShowing());
            }
        });
        assertEquals(1, messages.size());
        assertEquals("abcdefgh", window.currentDocument.password);
        
        dialog(window.passwordItem, PasswordPolicyDialog.class, new WindowTestSupport.Hand() {
            public void run(Window w) {
                PasswordPolicyDialog d = (PasswordPolicyDialog) w;
                // With a password already set, the same menu item opens the change mode and starts
                // from the current password.
                assertEquals(titles.getString("PasswordPolicy.Title2"), d.getTitle());
                assertEquals("abcdefgh", d.passwordField.getText());
                type(d.passwordField, "xyzxyz12");
                d.okButton.doClick();
            }
        });
        dialog(window.showPasswordItem, PasswordPolicyDialog.class, new WindowTestSupport.Hand() {
            public void run(Window w) {
                PasswordPolicyDialog d = (PasswordPolicyDialog) w;
                assertEquals(titles.getString("PasswordPolicy.Title0"), d.getTitle());
                assertEquals("xyzxyz12", d.passwordField.getText());
                // The show item opens the dialog read-only.
                assertFalse(d.passwordField.isEditable());
                d.okButton.doClick();
            }
        });
        
        final File saved = new File(dir, "saved.pdf");
        onEdt(new WindowTestSupport.Hand() {
            public void run(Window unused) {
                assertTrue(window.saveDocument(saved));
            }
        });
        // Without the password the saved file cannot be opened, and with it every page still has
        // both expected texts.
        assertThrows(BadPasswordException.class, new Executable() {
            public void execute() throws Exception {
                new PdfReader(saved.getPath());
            }
        });
        for (String page : pageTexts(saved, "xyzxyz12".getBytes())) {
            assertTrue(page.contains(texts.getString("www")) && page.contains(texts.getString("wm")), page);
        }
    }
    
    @Test
    void policyDialogExcludesCharactersAndKeepsAnUntickedClass() throws Exception {
        // These characters must then be missing from every character set the dialog uses.
        window.excludedChars = "Il0O1";
        dialog(window.passwordItem, PasswordPolicyDialog.class, new WindowTestSupport.Hand() {
            public void run(Window w) {
                PasswordPolicyDialog d = (PasswordPolicyDialog) w;
                for (String set : d.charSets) {
                    assertFalse(set.matches(".*[Il0O1].*"), set);
                }
                type(d.passwordField, "abcdefgh");
                // Unticking lower case must be remembered: the next opening finds the box still
                // unticked.
                d.lowerCheckBox.setSelected(false);
                d.okButton.doClick();
            }
        });
        dialog(window.passwordItem, PasswordPolicyDialog.class, new WindowTestSupport.Hand() {
            public void run(Window w) {
                PasswordPolicyDialog d = (PasswordPolicyDialog) w;
                assertFalse(d.lowerCheckBox.isSelected());
                d.cancelButton.doClick();
            }
        });
    }
    
    /** whether the window refuses the password, with a message */
    boolean refused(final String password) throws Exception {
        // The array carries the result out of the anonymous class. A password counts as refused
        // only if it was rejected and exactly one new message was shown.
        final boolean[] accepted = new boolean[1];
        int shown = messages.size();
        closeMessage(messages);
        onEdt(new WindowTestSupport.Hand() {
            public void run(Window unused) {
                accepted[0] = window.checkPassword(password);
            }
        });
        return !accepted[0] && messages.size() == shown + 1;
    }
    
    @Test
    void passwordPolicyRules() throws Exception {
        // empty fields take the defaults: 8 to 15 characters, 2 lower case letters
        window.pwMinLength = "";
        window.pwMaxLength = "x";
        window.pwMinLower = "";
        // 7 is below the minimum of 8, 16 is above the maximum of 15, and "ABCDEFGH1" has no lower
        // case letter.
        assertTrue(refused("abcdefg"));
        assertTrue(refused("abcdefghijklmnop"));
        assertTrue(refused("ABCDEFGH1"));
        window.pwMinUpper = "1";
        window.pwMinDigits = "1";
        window.pwMinSpecial = "1";
        // With one each of upper case, digit and special now required, each of these three lacks
        // one: the upper case letter, the digit, the special character.
        assertTrue(refused("abcdefg1!"));
        assertTrue(refused("abcdefgA!"));
        assertTrue(refused("abcdefgA1"));
        // Nine characters with lower, upper, digit and special passes every rule and becomes the
        // document's password.
        assertTrue(window.createPassword("abcdefA1!"));
        assertEquals("abcdefA1!", window.currentDocument.password);
    }
    
    /** makes a PKCS#12 digital ID with a self-signed certificate */
    static File makeDigitalId(File dir, String password) throws Exception {
        // A self-signed certificate uses the same name for subject and issuer, and 86400000 ms
        // makes it valid from one day before now to one day after.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Test Signer");
        long now = System.currentTimeMillis();
        Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.ONE, new Date(now - 86400000L), new Date(now + 86400000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty store; the key and the file share one password,
        // which the signing settings supply.
        store.load(null, null);
        store.setKeyEntry("id", pair.getPrivate(), password.toCharArray(), new Certificate[] {certificate});
        File file = new File(dir, "id.p12");
        FileOutputStream out = new FileOutputStream(file);
        store.store(out, password.toCharArray());
        out.close();
        return file;
    }
    
    /** signs the current document into the file */
    boolean sign(final File file) throws Exception {
        final boolean[] signed = new boolean[1];
        onEdt(new WindowTestSupport.Hand() {
            public void run(Window unused) {
                signed[0] = window.signDocument(file);
            }
        });
        return signed[0];
    }
    
    @Test
    void signsWithAPkcs12Certificate() throws Exception {
        final File id = makeDigitalId(dir, "secret");
        // Signing stays disabled until the settings give an ID.
        assertFalse(window.signButton.isEnabled());
        window.signPage = 2;
        dialog(window.signSettingsItem, SignDialog.class, new WindowTestSupport.Hand() {
            public void run(Window w) {
                SignDialog d = (SignDialog) w;
                d.certPathField.setText(id.getPath());
                d.passwordField.setText("secret");
                d.reasonField.setText("Approved");
                d.showSignatureCheckBox.setSelected(true);
                d.okButton.doClick();
            }
        });
        // OK must enable signing in all three places it is offered.
        assertTrue(window.signButton.isEnabled() && window.signMenuItem.isEnabled() && window.signPopupItem.isEnabled());
        
        File signed = new File(dir, "signed.pdf");
        assertTrue(sign(signed));
        AcroFields fields = new PdfReader(signed.getPath()).getAcroFields();
        String name = fields.getSignatureTypes().keySet().iterator().next();
        PdfPKCS7 signature = fields.verifySignature(name);
        assertTrue(signature.verify());
        assertEquals("Approved", signature.getReason());
        float[] position = fields.getFieldPositions(name);
        // Index 0 is the page and index 3 the right edge, expected at 220.
        assertEquals(2, (int) position[0]);
        assertEquals(20 + 200, (int) position[3]);
        assertTrue(pageTexts(signed, null).get(1).contains(texts.getString("wm")));
        
        // a wrong password or a missing file writes nothing
        window.certPassword = "wrong";
        File wrong = new File(dir, "wrong.pdf");
        closeMessage(messages);
        assertFalse(sign(wrong));
        window.certPassword = "secret";
        window.certPath = new File(dir, "missing.p12").getPath();
        closeMessage(messages);
        assertFalse(sign(wrong));
        assertEquals(2, messages.size());
        assertFalse(wrong.exists());
    }
}

package app.passwordpolicy.pdf.objects;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;

/**
 * A form field made for a stamped document, or a radio group holding radio buttons (OpenPDF's PdfFormField).
 */
public class PdfFormField {
    
    /** The action type run when the field gets the focus. */
    public static final PdfName ON_FOCUS = com.lowagie.text.pdf.PdfAnnotation.AA_FOCUS;
    
    /** The action type run when the field loses the focus. */
    public static final PdfName ON_BLUR = com.lowagie.text.pdf.PdfAnnotation.AA_BLUR;
    
    /** The action type run on each keystroke in the field. */
    public static final PdfName ON_KEYSTROKE = com.lowagie.text.pdf.PdfAnnotation.AA_JS_KEY;
    
    /** The action type run to validate a changed value. */
    public static final PdfName ON_VALIDATE = com.lowagie.text.pdf.PdfAnnotation.AA_JS_CHANGE;
    
    final com.lowagie.text.pdf.PdfFormField field;
    
    PdfFormField(com.lowagie.text.pdf.PdfFormField field)
    {
        this.field = field;
    }
    
    /** Makes an empty radio group, which radio buttons are then built into; with noToggleToOff
     * one button always stays selected. */
    public static PdfFormField createRadioGroup(PdfStampWriter writer, boolean noToggleToOff)
    {
        // The group starts with no buttons; with noToggleToOff, clicking the selected button does
        // not turn it off.
        return new PdfFormField(com.lowagie.text.pdf.PdfFormField.createRadioButton(writer.writer, noToggleToOff));
    }
    
    /** Sets the field's name. */
    public void setFieldName(String name)
    {
        field.setFieldName(name);
    }
    
    /** Sets the field's value (/V) as a name, as buttons hold it. */
    public void setValueAsName(String value)
    {
        field.setValueAsName(value);
    }
    
    /** Sets which appearance state is shown (/AS). */
    public void setAppearanceState(String state)
    {
        field.setAppearanceState(state);
    }
    
    /** Sets the field's default value (/DV) as a name, as buttons hold it. */
    public void setDefaultValueAsName(String value)
    {
        field.setDefaultValueAsName(value);
    }
    
    /** Sets the field's default value (/DV) as text; null removes it. */
    public void setDefaultValue(String value)
    {
        if (value == null) {
            // Removing the key leaves the field without a default value.
            field.remove(PdfName.DV);
        } else {
            field.setDefaultValueAsString(value);
        }
    }
    
    /** Sets the text the field holds (/V); null removes it. */
    public void setTextContent(String text)
    {
        if (text == null) {
            field.remove(PdfName.V);
        } else {
            field.setValueAsString(text);
        }
    }
    
    /** Sets the tooltip (/TU); null removes it. */
    public void setTooltip(String tooltip)
    {
        if (tooltip == null) {
            field.remove(PdfName.TU);
        } else {
            // /TU is the field's user name, which viewers show as the tooltip.
            field.setUserName(tooltip);
        }
    }
    
    /** Makes the field read-only or not (the ReadOnly field flag). */
    public void setReadOnly(boolean readOnly)
    {
        // Only the ReadOnly bit changes; the other /Ff bits are kept.
        setBit(PdfName.FF, com.lowagie.text.pdf.PdfFormField.FF_READ_ONLY, readOnly);
    }
    
    /** Hides the field or shows it (the Hidden annotation flag). */
    public void setHidden(boolean hidden)
    {
        // /F holds annotation flags, separate from /Ff; only the Hidden bit changes.
        setBit(PdfName.F, com.lowagie.text.pdf.PdfAnnotation.FLAGS_HIDDEN, hidden);
    }
    
    /** Sets the action run on the event type, such as ON_FOCUS. */
    public void setAction(PdfName type, PdfAction action)
    {
        field.setAdditionalActions(type, action.action);
    }
    
    private void setBit(PdfName key, int bit, boolean on)
    {
        // Reads only this dictionary's own flags, a missing key counting as 0. Example: flags 5
        // with bit 2 on gives 7; flags 7 with bit 2 off gives 5.
        PdfNumber flags = field.getAsNumber(key);
        int value = flags == null ? 0 : flags.intValue();
        // The key is written even when nothing changes, so it is always present afterwards.
        field.put(key, new PdfNumber(on ? value | bit : value & ~bit));
    }
}

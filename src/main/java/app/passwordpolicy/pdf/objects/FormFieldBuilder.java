package app.passwordpolicy.pdf.objects;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseField;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.RadioCheckField;
import com.lowagie.text.pdf.TextField;

import java.awt.Color;
import java.io.IOException;

/**
 * Builds one form field widget at a rectangle of a stamped document: a text, list, combo or choice
 * field (OpenPDF's TextField), or a check box or radio button (OpenPDF's RadioCheckField). The
 * settings are made first, then one build call makes the field.
 */
public class FormFieldBuilder {
    
    private final TextField text;
    
    private final RadioCheckField button;
    
    /** Starts a field of the given name at box, for the document that writer writes. */
    public FormFieldBuilder(PdfStampWriter writer, Rectangle box, String fieldName)
    {
        // The same writer, box and name feed both fields. Every common setter sets both, and only
        // the one that gets built is used.
        text = new TextField(writer.writer, box, fieldName);
        // The on value starts as null, so setOnValue has to come before building a check box or
        // radio button.
        button = new RadioCheckField(writer.writer, box, fieldName, null);
    }
    
    /** Sets the border width. */
    public void setBorderWidth(float width)
    {
        text.setBorderWidth(width);
        button.setBorderWidth(width);
    }
    
    /** Sets the border style, one of PdfBorderDictionary's STYLE_ values. */
    public void setBorderStyle(int style)
    {
        text.setBorderStyle(style);
        button.setBorderStyle(style);
    }
    
    /** Sets the background colour; null for none. */
    public void setBackgroundColor(Color color)
    {
        text.setBackgroundColor(color);
        button.setBackgroundColor(color);
    }
    
    /** Sets the text alignment, one of Element's ALIGN_ values. */
    public void setAlignment(int alignment)
    {
        text.setAlignment(alignment);
        button.setAlignment(alignment);
    }
    
    /** Sets the text colour. */
    public void setTextColor(Color color)
    {
        text.setTextColor(color);
        button.setTextColor(color);
    }
    
    /** Sets the font. */
    public void setFont(BaseFont font)
    {
        text.setFont(font);
        button.setFont(font);
    }
    
    /** Sets the font size; 0 is automatic size. */
    public void setFontSize(float size)
    {
        text.setFontSize(size);
        button.setFontSize(size);
    }
    
    /** Sets the field flags (/Ff), such as read-only or multiline. */
    public void setFlags(int flags)
    {
        // In OpenPDF, setOptions on a field sets its flags. The list entries are set through
        // setChoices in setOptions(String[]) below.
        text.setOptions(flags);
        button.setOptions(flags);
    }
    
    /** Sets the rotation of the field's content in degrees, a multiple of 90. */
    public void setRotation(int rotation)
    {
        text.setRotation(rotation);
        button.setRotation(rotation);
    }
    
    /** Sets the value of a text, list, combo or choice field; null for none. A button's value
     * comes from setOnValue and setChecked. */
    public void setValue(String value)
    {
        text.setText(value);
    }
    
    /** Sets the state name that a check box or radio button has when it is on. */
    public void setOnValue(String onValue)
    {
        button.setOnValue(onValue);
    }
    
    /** Sets whether a check box is on. */
    public void setChecked(boolean checked)
    {
        button.setChecked(checked);
    }
    
    /** Sets the displayed options of a list or combo. */
    public void setOptions(String[] options)
    {
        text.setChoices(options);
    }
    
    /** Sets the export values of the options of a list or combo. */
    public void setExports(String[] exports)
    {
        text.setChoiceExports(exports);
    }
    
    /** Sets the index of the selected option of a list or combo. */
    public void setSelectedIndex(int index)
    {
        // An index into the options, counting from 0.
        text.setChoiceSelection(index);
    }
    
    /** Builds a text field. */
    public PdfFormField buildTextField() throws IOException, DocumentException
    {
        return new PdfFormField(text.getTextField());
    }
    
    /** Builds a list box. */
    public PdfFormField buildList() throws IOException, DocumentException
    {
        return new PdfFormField(text.getListField());
    }
    
    /** Builds a combo box. */
    public PdfFormField buildCombo() throws IOException, DocumentException
    {
        return new PdfFormField(text.getComboField());
    }
    
    /** Builds a choice field as a combo box showing selectedOption, the option at selectedIndex
     * of options; with options null, selectedOption is its only option. With editable, other
     * text can be typed in. */
    public PdfFormField buildChoice(int selectedIndex, String selectedOption, boolean editable, String[] options) throws IOException, DocumentException
    {
        if (options == null) {
            // With no options, the given option is the only one and is selected.
            options = new String[] {selectedOption};
            selectedIndex = 0;
        }
        // Replaces any options and selection set earlier through setOptions and setSelectedIndex.
        text.setChoices(options);
        text.setChoiceSelection(selectedIndex);
        if (editable) {
            // Adds EDIT to the flags set by setFlags and keeps them. The flag stays on text for
            // any later build.
            text.setOptions(text.getOptions() | BaseField.EDIT);
        }
        return new PdfFormField(text.getComboField());
    }
    
    /** Builds a check box. */
    public PdfFormField buildCheckBox() throws IOException, DocumentException
    {
        return new PdfFormField(button.getFullField());
    }
    
    /** Builds a radio button into the radio group, on when checked is not 0. */
    public PdfFormField buildRadioButton(PdfFormField group, int checked) throws IOException, DocumentException
    {
        // This replaces any value given to setChecked.
        button.setChecked(checked != 0);
        // A kid widget has no value of its own. Adding it to the group field makes it one button
        // of that group.
        com.lowagie.text.pdf.PdfFormField radio = button.getKidField();
        group.field.addKid(radio);
        return new PdfFormField(radio);
    }
}

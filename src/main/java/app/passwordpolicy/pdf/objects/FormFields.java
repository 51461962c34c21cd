package app.passwordpolicy.pdf.objects;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseField;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfEncodings;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.TextField;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The form fields of a document and what each field's widgets look like (OpenPDF's AcroFields).
 * A field's widgets are numbered from 0, in the order of getFieldPositions.
 */
public class FormFields {
    
    /**
     * Indexed by getAction's number minus one, so the order must stay focus, blur, keystroke,
     * validate; a number outside 1 to 4 throws ArrayIndexOutOfBoundsException.
     */
    private static final PdfName[] ACTIONS = {PdfName.FO,
        PdfName.BL, PdfName.K, PdfName.V};
    
    private final AcroFields fields;
    
    FormFields(AcroFields fields)
    {
        this.fields = fields;
    }
    
    /** Returns the fields by name: a copy, so that fields can be removed while it is walked. */
    public Map<String, AcroFields.Item> getFields()
    {
        return new HashMap<String, AcroFields.Item>(fields.getAllFields());
    }
    
    /** Removes the field and its widgets. */
    public void removeField(String name)
    {
        fields.removeField(name);
    }
    
    /** Returns the names of all fields. */
    public Vector<String> getFieldNames()
    {
        // A new Vector on each call, so callers may change it without changing the form.
        return new Vector<String>(fields.getAllFields().keySet());
    }
    
    /** Returns five floats for each widget of the field: its page, then the lower left x and y and
     * upper right x and y of its rectangle; null if there is no such field. */
    public float[] getFieldPositions(String name)
    {
        return fields.getFieldPositions(name);
    }
    
    /** Returns the field's type: 1 push button, 2 check box, 3 radio group, 4 text, 5 list,
     * 6 combo, 7 signature, 0 unknown. */
    public int getFieldType(String name)
    {
        return fields.getFieldType(name);
    }
    
    /** Returns the rotation of the field's first widget in degrees (/MK /R). */
    public int getRotation(String name) throws DocumentException
    {
        // Only widget 0 is read; other widgets of the same field may be turned differently.
        return decode(name, 0).getRotation();
    }
    
    /** Returns the border width of the widget. */
    public float getBorderWidth(String name, int widget) throws DocumentException
    {
        return decode(name, widget).getBorderWidth();
    }
    
    /** Returns the border style of the widget, one of PdfBorderDictionary's STYLE_ values. */
    public int getBorderStyle(String name, int widget) throws DocumentException
    {
        return decode(name, widget).getBorderStyle();
    }
    
    /** Returns the background colour of the widget, or null if it has none. */
    public Color getBackgroundColor(String name, int widget) throws DocumentException
    {
        return decode(name, widget).getBackgroundColor();
    }
    
    /** Returns the text colour of the widget, or null if it has none. */
    public Color getTextColor(String name, int widget) throws DocumentException
    {
        return decode(name, widget).getTextColor();
    }
    
    /** Returns the text alignment of the widget, one of Element's ALIGN_ values. */
    public int getAlignment(String name, int widget) throws DocumentException
    {
        return decode(name, widget).getAlignment();
    }
    
    /** Returns the font size of the widget; 0 is automatic size. */
    public float getFontSize(String name, int widget) throws DocumentException
    {
        return decode(name, widget).getFontSize();
    }
    
    /** Returns the field flags (/Ff) seen at the widget. */
    public int getFlags(String name, int widget) throws DocumentException
    {
        // Every /Ff bit is returned together; test one with a mask, as isReadOnly does.
        return decode(name, widget).getOptions();
    }
    
    /** Returns the appearance states of every widget of a radio group, widget after widget; a
     * widget's "Off" state is among them. */
    public String[] getRadioStates(String name)
    {
        List<String> states = new ArrayList<String>();
        // The item's size is the field's widget count, so every widget's states are gathered.
        for (int widget = 0; widget < fields.getFieldItem(name).size(); widget++) {
            // Each widget brings its own "Off", so two widgets put "Off" in the result twice.
            states.addAll(Arrays.asList(fields.getAppearanceNames(name, widget)));
        }
        return states.toArray(new String[states.size()]);
    }
    
    /** Returns the "on" states of the widgets of a check box, widget after widget ("Off" left out). */
    public String[] getCheckStates(String name)
    {
        List<String> states = new ArrayList<String>(Arrays.asList(getRadioStates(name)));
        // removeAll drops every "Off", not just the first, so one per widget goes.
        states.removeAll(Arrays.asList("Off"));
        return states.toArray(new String[states.size()]);
    }
    
    /** Returns the state of a check box or radio group: its value, or "Off" if it has none. */
    public String getState(String name)
    {
        String value = fields.getField(name);
        // An empty value counts as "Off", just like no value at all.
        return value == null || value.length() == 0 ? "Off" : value;
    }
    
    /** Returns the field's value; "" if it has none, null if there is no such field. */
    public String getValue(String name)
    {
        return fields.getField(name);
    }
    
    /** Returns the field's default value (/DV), or null if it has none. */
    public String getDefaultValue(String name) throws IOException
    {
        // The merged dictionary of widget 0 holds the field's keys with the widget's, so a /DV on
        // the field is found.
        return text(fields.getFieldItem(name).getMerged(0).get(PdfName.DV));
    }
    
    /** Returns the index of the field's value among its options, or -1. */
    public int getSelectedIndex(String name)
    {
        // Matches the export value, not the displayed text.
        return getIndexOf(name, fields.getField(name));
    }
    
    /** Returns the displayed text of the option at index, or null if there is none. */
    public String getOption(String name, int index)
    {
        String[] options = fields.getListOptionDisplay(name);
        return options == null || index < 0 || index >= options.length ? null : options[index];
    }
    
    /** Returns the options of a list or combo: their export values if export, else their
     * displayed texts; null if the field has no options. */
    public String[] getOptions(String name, boolean export)
    {
        return export ? fields.getListOptionExport(name) : fields.getListOptionDisplay(name);
    }
    
    /** Returns the index of the option whose export value is value, or -1. */
    public int getIndexOf(String name, String value)
    {
        String[] options = fields.getListOptionExport(name);
        // indexOf takes the first match, so a repeated export value always gives its first index.
        return options == null ? -1 : Arrays.asList(options).indexOf(value);
    }
    
    /** Returns the field's tooltip (/TU), or null if it has none. */
    public String getTooltip(String name) throws IOException
    {
        return text(fields.getFieldItem(name).getMerged(0).get(PdfName.TU));
    }
    
    /** Tells whether the field is read-only. */
    public boolean isReadOnly(String name) throws DocumentException
    {
        // Only the read-only bit is tested; the other /Ff bits are ignored.
        return (decode(name, 0).getOptions() & BaseField.READ_ONLY) != 0;
    }
    
    /** Tells whether the field's first widget is hidden. */
    public boolean isHidden(String name)
    {
        // /F holds annotation flags, not field flags (/Ff); no /F means shown.
        PdfNumber flags = fields.getFieldItem(name).getMerged(0).getAsNumber(PdfName.F);
        return flags != null && (flags.intValue() & com.lowagie.text.pdf.PdfAnnotation.FLAGS_HIDDEN) != 0;
    }
    
    /** Returns the JavaScript of the field's action: 1 on focus, 2 on blur, 3 on keystroke,
     * 4 on validate; null if it has none. */
    public String getAction(String name, int action) throws IOException
    {
        // Only widget 0's additional actions are read.
        PdfDictionary actions = fields.getFieldItem(name).getMerged(0).getAsDict(PdfName.AA);
        if (actions == null) {
            return null;
        }
        // The action number picks the key from ACTIONS, so it must lie between 1 and 4.
        PdfDictionary js = actions.getAsDict(ACTIONS[action - 1]);
        return js == null ? null : text(js.get(PdfName.JS));
    }
    
    /** Reads what the widget's dictionary says of its look into a text field. */
    private TextField decode(String name, int widget) throws DocumentException
    {
        // Only a holder for the decoded look; it is added to no document.
        TextField field = new TextField(null, null, null);
        // widget must be below the field's widget count.
        fields.decodeGenericDictionary(fields.getFieldItem(name).getMerged(widget), field);
        return field;
    }
    
    /** Returns a string, name or stream object as text, null for none. */
    private static String text(PdfObject obj) throws IOException
    {
        // Follows an indirect reference first, so the type checks below see the object itself.
        obj = PdfReader.getPdfObject(obj);
        if (obj == null) {
            return null;
        }
        if (obj.isStream()) {
            // A script may be stored as a stream; its bytes are read as PDFDocEncoding.
            return PdfEncodings.convertToString(PdfReader.getStreamBytes((PRStream) obj), PdfObject.TEXT_PDFDOCENCODING);
        }
        if (obj.isString()) {
            return ((PdfString) obj).toUnicodeString();
        }
        if (obj.isName()) {
            // A name's toString keeps the leading slash and #xx escapes; decodeName removes both.
            return PdfName.decodeName(obj.toString());
        }
        // Numbers, booleans and other objects come out in their PDF syntax.
        return obj.toString();
    }
}

/*
 * Combines two PDF files into a new temporary file and returns its path, or returns null after
 * printing the stack trace of any exception. flattenForms keeps file1 as the base, appends file2's
 * pages as drawn templates, and rebuilds file2's form fields widget by widget on those pages. It
 * also joins the document scripts of both files. mergeDocuments copies every page of both files in
 * order into one writer and carries over bookmarks, form data and info entries. mergeWithScripts
 * concatenates both documents whole and renames functions in file2's script that file1's script
 * also defines, using a suffix read from the static script settings that each call replaces.
 */
package app.passwordpolicy;

import app.passwordpolicy.pdf.objects.PdfAnnotation;
import app.passwordpolicy.pdf.objects.PdfConcatWriter;
import app.passwordpolicy.pdf.objects.FormFields;
import app.passwordpolicy.pdf.objects.PdfPage;
import app.passwordpolicy.pdf.objects.FormFieldBuilder;
import app.passwordpolicy.pdf.objects.PdfMerger;
import app.passwordpolicy.pdf.objects.PdfStamper;
import app.passwordpolicy.pdf.objects.PdfCopier;
import app.passwordpolicy.pdf.objects.PdfFormField;
import app.passwordpolicy.pdf.objects.PdfDocument;
import app.passwordpolicy.pdf.objects.PdfAction;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfException;
import com.lowagie.text.pdf.PdfName;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * class for merger documents
 */
public class DocumentMerger {
    
    /**
     * All three merge methods join the temp file's parent directory and its name with this
     * separator to form the output path they return.
     */
    public static String fileSeparator = File.separator;
    
    // script settings reference
    private static DocumentWindow scriptSettings;
    
    
    
    
    /** Appends the pages of file2 to file1 and rebuilds the form fields of file2 on them
     * @param file1 input file 1
     * @param file2 input file 2
     * @return path of the temporary output file, or null on error
     */
    public final static String flattenForms(String file1,String file2)
    {
        
        // closed on the error path too
        FileOutputStream outStream=null;
        
        // Any exception below, including a failed cast, a missing input file or a library error,
        // ends in the catch block, and the method returns null instead of a path.
        try{
            
            // file1 is the document being stamped, so its own pages stay first and unchanged in
            // position, and file2's content is added after them.
            PdfDocument currentReader = new PdfDocument(file1);
            
            //metadata
            HashMap main_info=currentReader.getInfo();
            
            //delete xfa data
            boolean has_xfa =false;
            // The catalog entry may be an indirect reference, so it is resolved before the cast. A
            // file without a form dictionary gives null and skips the removal.
            PdfDictionary acroForm = (PdfDictionary)PdfDocument.resolve(currentReader.getCatalog().get(PdfName.ACROFORM));
            if(acroForm!=null){
                if(acroForm.get(new PdfName("XFA"))!=null)
                    has_xfa=true;
                
                // Both entries are removed from the reader's form dictionary before the stamper is
                // created, so the stamped copy is written without them. has_xfa records whether
                // XFA data was present.
                acroForm.remove(new PdfName("XFA"));
                acroForm.remove(new PdfName("CO"));
            }
            
            //output file
            File tf = File.createTempFile("conc","pdf");
            // The suffix "pdf" has no leading dot, so the name ends in "pdf" with no separating
            // dot. The joined path names the same file that createTempFile made, and the stream
            // below overwrites it.
            String outFile = tf.getParent() + fileSeparator + tf.getName();
            
            outStream=new FileOutputStream(outFile);
            // The stamper writes the modified copy of file1 to outStream. Every later page, field,
            // action and script goes through it until close is called.
            PdfStamper stamp=new PdfStamper(currentReader, outStream);
            // A file with no document JavaScript gives null, which becomes an empty string so that
            // the concatenation at the end never inserts the text "null".
            String script1=currentReader.getJavaScript();
            if (script1==null){
                script1="";
            }
            
            //get script from xfa if reqd
            if(main_info!=null && has_xfa){
                // At this point has_xfa reflects file1 only. When it is set, script1 is replaced
                // by the joined values of every info entry whose key does not start with
                // "!ADBE::", in the HashMap's iteration order. A value that is not a String fails
                // the cast, and the method returns null.
                Iterator keys=main_info.keySet().iterator();
                script1="";
                while(keys.hasNext()){
                    
                    String key=(String)keys.next();
                    
                    if(key.startsWith("!ADBE::"))
                        continue;
                    
                    String script=(String) main_info.get(key);
                    script1=script1 + script;
                    
                }
            }
            
            //remove input from merged file if it has XFA for creating FormFields later
            if(has_xfa){
                
                // All existing fields of the stamped copy are removed only when file1 carried XFA
                // data. The fields of file2 are rebuilt separately further down.
                FormFields fields = stamp.getAcroFields();
                if(fields!=null){
                    final Iterator keys=fields.getFields().keySet().iterator();
                    String nextField="";
                    while(keys.hasNext()){
                        nextField=(String)keys.next();
                        
                        fields.removeField(nextField);
                    }
                }
            }
            
            int rotation;
            
            
            // file2 is only read. Its pages are imported as templates and its field data is read
            // back through formObjects to build new fields.
            PdfDocument toMerge=new PdfDocument(file2);
            
            PdfDictionary acroForm2 = (PdfDictionary)
            PdfDocument.resolve(toMerge.getCatalog().get(PdfName.ACROFORM));
            
            // The same two entries are removed from file2's form dictionary when it has one.
            if(acroForm2!=null){
                if(acroForm2.get(new PdfName("XFA"))!=null)
                    has_xfa=true;
                
                acroForm2.remove(new PdfName("XFA"));
                acroForm2.remove(new PdfName("CO"));
            }
            
            //find sizes
            int merge_count=toMerge.getPageCount();
            // file2's pages are inserted after these, so page p of file2 becomes output page
            // page_count+p. For example, with 3 pages in file1, file2's pages 1 and 2 land on
            // output pages 4 and 5.
            int page_count=currentReader.getPageCount();
            
            // generate a single page for each page and add form fields
            int j;
            
            
            //get objects on each page
            FormFields formObjects=toMerge.getFormFields();
            
            for(int p=1;p<=merge_count;p++){
                
                // Each file2 page is imported as a template. A blank page with the template's
                // media box is inserted at the next position, and the template is drawn at the
                // origin of that page.
                PdfPage newPage=stamp.getImportedPage(toMerge,p);
                
                //add page
                stamp.insertBlankPage(page_count+p,newPage.getMediaBox());
                
                stamp.getOverContent(page_count+p).addTemplate(newPage,0,0);
                
                
                // Every appended page gets a page action that runs calculateNow. A PdfException
                // while adding it is swallowed, so one page failing here does not stop the merge.
                PdfAction action=PdfAction.javaScript("this.calculateNow();",stamp.getWriter());
                try{
                    stamp.addAdditionalAction(PdfAnnotation.ADDITIONAL_ACTION,action,page_count+p);
                }catch(PdfException e2)
                {}
                
            }
            //drop fields as annots
            if(formObjects!=null){
                
                // Each field name is handled once. Its positions array holds five floats per
                // widget: a page number followed by four box coordinates.
                Vector formList= formObjects.getFieldNames();
                
                FormFieldBuilder addBuilder=null;
                
                PdfFormField add=null;
                PdfFormField parent=null;
                
                // One bold Helvetica font object is shared by all widgets. Radio and check box
                // widgets replace it with ZapfDingbats inside their cases.
                BaseFont font=BaseFont.createFont("Helvetica-Bold", "winansi", false);
                
                boolean hasJS=false;
                String [] exportValues=null;
                String [] options=null;
                boolean groupCreated=false;
                
                //loop through all form fields
                for(int k=0;k<formList.size();k++)
                {
                    
                    // These three values are reset for every field, so nothing from one field
                    // carries into the next. parent only ever holds the radio group of the current
                    // field.
                    hasJS=false;
                    groupCreated=false;
                    parent=null;
                    
                    //build field
                    String fieldName=(String)formList.get(k);
                    
                    //get details and add
                    float[] position=formObjects.getFieldPositions(fieldName);
                    // A field with no positions is skipped entirely, and nothing is added for it.
                    if(position!=null){
                        
                        // The widget count comes from the array length. For example, 10 floats
                        // give 2 widgets, and the second one reads its page from position[5] and
                        // its box from position[6] to position[9].
                        int widgetCount=position.length/5;
                        
                        int fieldType=formObjects.getFieldType(fieldName);
                        
                        Rectangle currentBox;
                        float fontSize;
                        
                        // state starts at 0 for each field and is flipped by each check box widget
                        // below, so successive widgets of one check field alternate between the
                        // first two states.
                        int state=0; //used in check box
                        
                        // After the widget loop, page holds the page of the last widget read. The
                        // finished field is added to that page, offset by page_count.
                        int page=0,f=0;
                        
                        for(j=0;j<widgetCount;j++)
                        {
                            
                            // f advances by 5 at the end of each widget, so here f always equals
                            // 5*j. position[f] is the page, and the next four floats are the box
                            // corners.
                            currentBox=new Rectangle(position[f+1],position[f+2],position[f+3],position[f+4]);
                            
                            page=(int)position[f];
                            
                            //if rotation required, set
                            rotation=formObjects.getRotation(fieldName);
                            // The rotation is read per field, so it applies to every widget alike.
                            // Any nonzero value makes Rectangle.rotate return the box with its
                            // width and height swapped.
                            if(rotation!=0){
                                currentBox=currentBox.rotate();
                            }
                            
                            // A new builder is made for each widget, so the settings below apply
                            // to this widget only. Border, colour, alignment, font size and flags
                            // are all read with the widget index j.
                            addBuilder=new FormFieldBuilder(stamp.getWriter(),currentBox,fieldName);
                            
                            //properties common to all field types
                            addBuilder.setBorderWidth(formObjects.getBorderWidth(fieldName,j));
                            
                            addBuilder.setBorderStyle(formObjects.getBorderStyle(fieldName,j));
                            
                            addBuilder.setBackgroundColor(formObjects.getBackgroundColor(fieldName,j));
                            
                            addBuilder.setAlignment(formObjects.getAlignment(fieldName,j));
                            
                            java.awt.Color   textColor=formObjects.getTextColor(fieldName,j);
                            // A missing text colour falls back to black, and a negative font size
                            // falls back to 10, so every widget gets a usable colour and size.
                            if(textColor==null)
                                textColor=java.awt.Color.black;
                            
                            fontSize=formObjects.getFontSize(fieldName,j);
                            if(fontSize<0)
                                fontSize=10;
                            
                            addBuilder.setTextColor(textColor);
                            addBuilder.setFont(font);
                            addBuilder.setFontSize(fontSize);
                            
                            // These flags come from the field data for widget j. The case 1 branch
                            // overwrites them with 1 afterwards.
                            addBuilder.setFlags(formObjects.getFlags(fieldName,j));
                            
                            String textScript=null,listScript=null;
                            
                            //switch depending on type of field
                            switch (fieldType)
                            {
                                // groupCreated is reset per field, so every widget of one radio field
                                // joins the same group, which is created on the first widget only.
                                case 3: //radio
                                    String[] radioStates=formObjects.getRadioStates(fieldName);
                                    String checkState = "";
                                    
                                    // The radio group takes its name, value, appearance state and
                                    // default value from the field's single group state. Each
                                    // widget is then built as a button with that group as its
                                    // parent.
                                    String groupState=formObjects.getState(fieldName);
                                    
                                    //only create once
                                    if(!groupCreated)
                                    {
                                        parent=PdfFormField.createRadioGroup(stamp.getWriter(),false);
                                        
                                        parent.setFieldName(fieldName);
                                        parent.setValueAsName(groupState);
                                        parent.setAppearanceState(groupState);
                                        parent.setDefaultValueAsName(groupState);
                                        groupCreated=true;
                                    }
                                    
                                    // When there are more states than widgets, states are taken as
                                    // a pair per widget and the one that is not "Off" is used. For
                                    // example, the second widget of 2 reads radioStates[2] and
                                    // radioStates[3].
                                    if(radioStates.length>widgetCount){
                                        
                                        if(radioStates[j*2].equals("Off"))
                                            addBuilder.setOnValue(radioStates[j*2+1]);
                                        else
                                            addBuilder.setOnValue(radioStates[j*2]);
                                    }else{
                                        // With no more states than widgets, widget j takes the
                                        // state with the same index, one state per widget.
                                        addBuilder.setOnValue(radioStates[j]);
                                    }
                                    
                                    // A new ZapfDingbats font is created for each radio widget and
                                    // replaces the shared bold font that was set earlier.
                                    addBuilder.setFont(BaseFont.createFont("ZapfDingbats", "winansi", true));
                                    
                                    String value=formObjects.getValue(fieldName);
                                    addBuilder.setValue(value);
                                    // The button is built with 1 only when the field value is
                                    // exactly "l", and with 0 for any other value.
                                    if(value.equals("l"))
                                        add=addBuilder.buildRadioButton(parent,1);
                                    else
                                        add=addBuilder.buildRadioButton(parent,0);
                                    break;
                                    
                                case 2: //check box
                                    addBuilder.setFont(BaseFont.createFont("ZapfDingbats", "winansi", true));
                                    addBuilder.setValue(formObjects.getValue(fieldName));
                                    String[] states=formObjects.getCheckStates(fieldName);
                                    
                                    // If the field state is anything other than "Off", every
                                    // widget is checked and uses that state as its on value. If
                                    // the state is "Off", each widget is unchecked and takes
                                    // states[state]. With two states, the first widget uses
                                    // states[0], the second states[1], and the third states[0]
                                    // again.
                                    checkState=formObjects.getState(fieldName);
                                    
                                    //all objects with these states are made checked
                                    if(!checkState.equals("Off")){
                                        addBuilder.setChecked(true);
                                        addBuilder.setOnValue(checkState);
                                    }else{
                                        
                                        addBuilder.setChecked(false);
                                        addBuilder.setOnValue(states[state]);
                                    }
                                    // The toggle runs only when there is more than one state. A
                                    // single state leaves state at 0 for all widgets.
                                    if(states.length>1){
                                        if(state==0)
                                            state=1;
                                        else
                                            state=0;
                                    }
                                    
                                    add=addBuilder.buildCheckBox();
                                    break;
                                    
                                case 1: //choice field
                                    
                                    // The flags set from the field data above are overwritten with
                                    // 1 for this field type.
                                    addBuilder.setFlags(1);
                                    addBuilder.setValue(formObjects.getValue(fieldName));
                                    
                                    // An option text is looked up only for an index above 0. Index
                                    // 0 or a negative index keeps an empty string, and a null
                                    // option also becomes an empty string.
                                    int selected=formObjects.getSelectedIndex(fieldName);
                                    String selectedOption="";
                                    if(selected>0){
                                        selectedOption=formObjects.getOption(fieldName,selected);
                                        if(selectedOption==null)
                                            selectedOption="";
                                    }
                                    
                                    add=addBuilder.buildChoice(selected, selectedOption, false,null);
                                    
                                    break;
                                    
                                case 4: //text field
                                    
                                    
                                    // This type is filled with the field's default value, not its
                                    // current value.
                                    addBuilder.setValue(formObjects.getDefaultValue(fieldName));
                                    
                                    add=addBuilder.buildTextField();
                                    
                                    //add JavaScript actions
                                    textScript=formObjects.getAction(fieldName,1);
                                    // Action slots 1 to 4 map to focus, blur, keystroke and
                                    // validate. A missing or empty script adds no action for that
                                    // slot.
                                    if(textScript!=null && textScript.length()>0){
                                        PdfAction action=PdfAction.javaScript(textScript,stamp.getWriter());
                                        add.setAction(PdfFormField.ON_FOCUS,action);
                                    }
                                    
                                    textScript=formObjects.getAction(fieldName,2);
                                    if(textScript!=null && textScript.length()>0){
                                        PdfAction action=PdfAction.javaScript(textScript,stamp.getWriter());
                                        add.setAction(PdfFormField.ON_BLUR,action);
                                    }
                                    
                                    textScript=formObjects.getAction(fieldName,3);
                                    if(textScript!=null && textScript.length()>0){
                                        PdfAction action=PdfAction.javaScript(textScript,stamp.getWriter());
                                        add.setAction(PdfFormField.ON_KEYSTROKE,action);
                                        // A keystroke script sets hasJS, so the field is also
                                        // registered with the AcroForm after it is added to the
                                        // page. It also clears the built field's default value and
                                        // text content.
                                        hasJS=true;
                                        addBuilder.setValue(null);
                                        add.setDefaultValue(null);
                                        add.setTextContent(null);
                                    }
                                    
                                    //flag for validate
                                    textScript=formObjects.getAction(fieldName,4);
                                    if(textScript!=null && textScript.length()>0){
                                        PdfAction action=PdfAction.javaScript(textScript,stamp.getWriter());
                                        add.setAction(PdfFormField.ON_VALIDATE,action);
                                    }
                                    break;
                                    
                                case 5: //list box
                                case 6: //combo box
                                    //retrieve display and export options
                                    options=formObjects.getOptions(fieldName,false);
                                    // The display texts and the export values come from the same
                                    // call, with the flag set to false and then true. They are
                                    // passed to the builder as two parallel arrays.
                                    exportValues=formObjects.getOptions(fieldName,true);
                                    
                                    addBuilder.setOptions(options);
                                    addBuilder.setExports(exportValues);
                                    // The index of the default value among the options selects the
                                    // initial entry. A negative result leaves the builder's
                                    // selection unset.
                                    selected=formObjects.getIndexOf(fieldName,formObjects.getDefaultValue(fieldName));
                                    if(selected>=0)
                                        addBuilder.setSelectedIndex(selected);
                                    
                                    // Types 5 and 6 share all of their setup and differ only in
                                    // the build call.
                                    if(fieldType==5)
                                        add=addBuilder.buildList();
                                    else
                                        add=addBuilder.buildCombo();
                                    
                                    //add JavaScript actions
                                    listScript=formObjects.getAction(fieldName,1);
                                    // The same four action slots as for text fields are attached
                                    // here, but a keystroke script on a list or combo does not set
                                    // hasJS.
                                    if(listScript !=null && listScript.length()>0){
                                        PdfAction action=PdfAction.javaScript(listScript,stamp.getWriter());
                                        add.setAction(PdfFormField.ON_FOCUS,action);
                                    }
                                    
                                    listScript=formObjects.getAction(fieldName,2);
                                    if(listScript !=null && listScript.length()>0){
                                        PdfAction action=PdfAction.javaScript(listScript,stamp.getWriter());
                                        add.setAction(PdfFormField.ON_BLUR,action);
                                    }
                                    
                                    listScript=formObjects.getAction(fieldName,3);
                                    if(listScript !=null && listScript.length()>0){
                                        PdfAction action=PdfAction.javaScript(listScript,stamp.getWriter());
                                        add.setAction(PdfFormField.ON_KEYSTROKE,action);
                                    }
                                    
                                    listScript=formObjects.getAction(fieldName,4);
                                    if(listScript !=null && listScript.length()>0){
                                        PdfAction action=PdfAction.javaScript(listScript,stamp.getWriter());
                                        add.setAction(PdfFormField.ON_VALIDATE,action);
                                    }
                                    break;
                                    
                                case 8:
                                    
                                    // Type 8 is built as a text field with builder rotation 4 and
                                    // the field's default value.
                                    addBuilder.setRotation(4);
                                    addBuilder.setValue(formObjects.getDefaultValue(fieldName));
                                    add=addBuilder.buildTextField();
                                    break;
                                    
                                    
                                // Any other type number is built as a plain text field that holds
                                // the default value.
                                default:
                                    addBuilder.setValue(formObjects.getDefaultValue(fieldName));
                                    add=addBuilder.buildTextField();
                                    
                                    break;
                            }
                            
                            // Moves f to the next five-float widget record.
                            f=f+5;
                            
                            
                        }
                        
                        //add shared info
                        if(fieldType==3 && parent!=null){
                            // For a radio field, the group gets the tooltip, read-only and hidden
                            // settings and is the object added to the page. The buttons were built
                            // with the group as their parent.
                            parent.setTooltip(formObjects.getTooltip(fieldName));
                            parent.setReadOnly(formObjects.isReadOnly(fieldName));
                            parent.setHidden(formObjects.isHidden(fieldName));
                            
                            
                            stamp.addFormField(parent,page_count+page);
                        }else{
                            
                            
                            // Here add holds the field built for the last widget of this field.
                            // That field receives the shared settings and is added to the page
                            // recorded in page.
                            add.setTooltip(formObjects.getTooltip(fieldName));
                            add.setReadOnly(formObjects.isReadOnly(fieldName));
                            add.setHidden(formObjects.isHidden(fieldName));
                            
                            stamp.addFormField(add,page_count+page);
                            
                            if(hasJS)
                                stamp.getWriter().addToAcroForm(add); //also register with the AcroForm
                        }
                    }
                }
            }
            
            //add script
            String script2=toMerge.getJavaScript();
            // file2's script is appended after script1. script1 is either file1's document script
            // or, when file1 had XFA data, the joined info values.
            if (script2==null){
                script2="";
            }
            
            stamp.setJavaScript(script1+script2);
            
            // Closing the stamper writes the output, and the path returned below is only complete
            // after close succeeds.
            stamp.close();
            
            // Only file2's reader is released here, because file1's reader was handed to the
            // stamper.
            toMerge.release();
            
            return outFile;
            
            
        }catch(Exception e){
            // The stream is closed if it was opened, and any error from that close is ignored.
            // Returning null tells the caller that no output path exists.
            e.printStackTrace();
            if(outStream!=null)
                try{ outStream.close(); }catch(Exception e2){}
            return null;
        }
        
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    
    
    /**
     * merges 2 pdf files. The bookmarks and metadata are also merged
     *
     * @param file1 input file 1
     * @param file2 input file 2
     */
    public final static String mergeDocuments(String file1,String file2)
    {
        
        // closed on the error path too
        FileOutputStream outStream=null;
        
        // Both files go through the same loop body. The document and the copier are created only
        // on the first pass, from file1's first page.
        try{
            
            PdfDocument currentReader;
            
            //output file
            File tf = File.createTempFile("conc","pdf");
            String outFile = tf.getParent() + fileSeparator + tf.getName();
            Document document=null;
            
            PdfCopier currentWriter=null;
            
            //metadata
            HashMap main_info=null;
            
            int pageCount=0;
            
            // pageAdjustment counts the pages already copied. file1's bookmarks therefore stay as
            // they are, and file2's are shifted by file1's page count. For example, with 4 pages
            // in file1, a file2 bookmark to page 2 moves to page 6.
            int pageAdjustment=0;
            
            
            
            // Bookmarks from both files collect here and are written once, after the loop.
            List bookmarks=new ArrayList();
            List fileBookmarks;
            
            //loop through all files merging bookmarks (if any), forms, annotations
            for(int i=0;i<2;i++){//all files
                
                if(i==0)
                    currentReader=new PdfDocument(file1);
                else
                    currentReader=new PdfDocument(file2);
                
                pageCount=currentReader.getPageCount();
                
                //get bookmarks and if present, adjust and create
                main_info=currentReader.getInfo();
                
                fileBookmarks=PdfMerger.getBookmarks(currentReader);
                
                // A file without bookmarks gives null and adds nothing.
                if(fileBookmarks!=null){
                    if(pageAdjustment!=0)
                        PdfMerger.shiftBookmarks(fileBookmarks,pageAdjustment,null);
                    
                    bookmarks.addAll(fileBookmarks);
                }
                
                //calculation for next file
                pageAdjustment=pageAdjustment+pageCount;
                
                //track opening for first file
                if(i==0)
                {
                    
                    System.out.println("There are "+ pageCount+ " pages in "+file1);
                    
                    // The output document takes its initial page size from the crop box of file1's
                    // first page.
                    document =new Document(currentReader.getCropBox(1));
                    
                    outStream=new FileOutputStream(outFile);
                    currentWriter=new PdfCopier(document,outStream);
                    
                    // The document must be open before the copier can add any page to it.
                    document.open();
                    
                }else{
                    
                    System.out.println("There are "+ pageCount+ " pages in "+file2);
                    
                }
                
                //add pages to new file
                for(int p=0;p<pageCount;){
                    
                    // p is increased before it is used, so pages are imported by 1-based page
                    // number, from 1 up to pageCount.
                    p++;
                    
                    // get the next page from the input document, and add it
                    currentWriter.addPage(currentWriter.getImportedPage(currentReader, p));
                    
                    System.out.println("Processed page " + p);
                }
                
                //copy form data across
                currentWriter.copyDocument(currentReader);
                
                //Add old metadata (if there is any)
                if(main_info!=null){
                    
                    // Every info entry of each file is passed to the writer as a string, file1's
                    // entries on the first pass and file2's on the second. A non-String value
                    // fails the cast and ends the method with null.
                    Iterator keys=main_info.keySet().iterator();
                    String key;
                    
                    while(keys.hasNext()){
                        
                        key=(String)keys.next();
                        
                        currentWriter.addInfoEntry(key,(String) main_info.get(key));
                    }
                    
                }
                
                //recycle
                currentReader.release();
                
            }
            
            // Bookmarks are set only when at least one of the files had some.
            if(!bookmarks.isEmpty()){
                currentWriter.setBookmarks(bookmarks);
            }
            
            // Closing the document finishes the output file before its path is returned.
            document.close();
            
            return outFile;
            
            
        }catch(Exception e){
            // The stream is closed if it was opened, and any error from that close is ignored.
            // Null signals that no output was produced.
            e.printStackTrace();
            if(outStream!=null)
                try{ outStream.close(); }catch(Exception e2){}
            return null;
        }
        
    }
    
    ////////////////////////////////////////////////////////////////////////////////////
    
    
    /**
     * merges 2 pdf files. The resulting file contains all pages and forms from both
     * files. The bookmarks and document scripts are also merged
     *
     * @param scripts reference to current script settings
     * @param file1 input file 1
     * @param file2 input file 2
     */
    public final static String mergeWithScripts(DocumentWindow scripts,String file1,String file2)
    {
        
        // set script settings
        scriptSettings = scripts;
        
        // closed on the error path too
        FileOutputStream outStream=null;
        
        // scriptSettings is static, so the concatCount read below comes from the most recent call,
        // and concurrent calls share it.
        try{
            
            PdfDocument currentReader;
            
            
            //output file
            File tf = File.createTempFile("conc","pdf");
            String outFile = tf.getParent() + fileSeparator + tf.getName();
            
            PdfConcatWriter currentWriter=null;
            
            int pageCount=0;
            
            int pageAdjustment=0;
            
            List bookmarks=new ArrayList();
            List fileBookmarks;
            
            //document scripts of both files
            String script1=null,script2=null;
            
            //loop through all files merging bookmarks (if any), forms, annotations
            for(int i=0;i<2;i++){//all files
                
                // handle the form data for first and second files separately
                
                if(i==0)
                {
                    
                    currentReader=new PdfDocument(file1);
                    
                    //******get scripts one file 1
                    script1=currentReader.getJavaScript();
                    
                    // A missing document script becomes an empty string, so script1 and script2
                    // are never null when the renaming scan below reads their length.
                    if(script1==null)
                        script1="";
                    
                    
                }else{
                    
                    currentReader=new PdfDocument(file2);
                    
                    //******get scripts from file 2 form
                    script2=currentReader.getJavaScript();
                    
                    if(script2==null)
                        script2="";
                    
                    
                }
                
                //recycle
                currentReader.release();
                
                
                pageCount=currentReader.getPageCount();
                
                //get bookmarks and if present, adjust and create
                
                
                fileBookmarks=PdfMerger.getBookmarks(currentReader);
                
                if(fileBookmarks!=null){
                    // As in mergeDocuments, file1's bookmarks are left unshifted, and file2's are
                    // shifted by file1's page count.
                    if(pageAdjustment!=0)
                        PdfMerger.shiftBookmarks(fileBookmarks,pageAdjustment,null);
                    
                    bookmarks.addAll(fileBookmarks);
                }
                
                //calculation for next file
                pageAdjustment=pageAdjustment+pageCount;
                
                //track opening for first file
                if(i==0)
                {
                    
                    // The stream and the concatenating writer are created once, on the first pass.
                    // Both documents are then added to the same writer in order.
                    outStream=new FileOutputStream(outFile);
                    currentWriter=new PdfConcatWriter(outStream);
                    
                }
                
                currentWriter.addDocument(currentReader);
                
                
            }
            
            // Bookmarks are written only when at least one of the files had some.
            if(!bookmarks.isEmpty()){
                currentWriter.addBookmarks(bookmarks);
            }
            
            
            //tailor JavaScript on second file if scripts clashing
            
            //test on function
            boolean searching=true;
            
            // startIndex is where the next search for "function" in script1 begins. It only moves
            // forward.
            int startIndex=0;
            int startPos, endPos,existsPos;
            int openParenPos;
            String currentFunction;
            
            if(script1.length()>0) //only needed if the first file has scripts
            {
                
                //get all functions
                while(searching)
                {
                    // indexOf finds "function" anywhere in the text, including inside a longer
                    // word or a string literal.
                    startIndex=script1.indexOf("function",startIndex);
                    existsPos=-1;
                    
                    if(startIndex>=0){
                        // The name is taken to start 9 characters after the match, just past
                        // "function" and one more character, and to end at the first "(" after the
                        // match. For example, "function foo(a)" at index 0 gives positions 9 and
                        // 12 and the name "foo".
                        startPos = startIndex +9;
                        endPos = script1.indexOf("(",startIndex);
                        
                        if(endPos >startPos){
                            currentFunction=script1.substring(startPos,endPos);
                            
                            // Renaming is only needed when file2 also has a script.
                            if(script2.length()>0)
                            {
                                
                                // script2's definition and calls are renamed wherever the
                                // whole name is followed by "("; a longer name sharing the
                                // prefix, such as "foobar" for "foo", keeps its name.
                                existsPos=script2.indexOf("function "+ currentFunction);
                                // A name counts as clashing only when "function " followed by that
                                // exact name occurs in script2, and some "(" appears anywhere
                                // after that occurrence.
                                if(existsPos>=0){ //same function in second script, test for open brace
                                    openParenPos=script2.indexOf("(",existsPos);
                                    // Only script2 is changed. Each call and definition of the
                                    // name gets an underscore and the current concatCount
                                    // appended, so with concatCount 2, "foo(" becomes "foo_2("
                                    // while script1 keeps "foo". quote and quoteReplacement keep
                                    // the characters of the name literal in both the pattern and
                                    // the replacement.
                                    if(openParenPos>=0){
                                        
                                        System.out.println(currentFunction);
                                        
                                        //add tail to script definition and call
                                        script2=script2.replaceAll("\\b"+Pattern.quote(currentFunction)+"(?=\\s*\\()",Matcher.quoteReplacement(currentFunction+"_"+scriptSettings.concatCount));
                                        
                                    }
                                    
                                }
                            }
                            
                            
                            
                        }else{
                            // Without a following "(", or without a name before it, as in
                            // "function(" or "function (", the scan resumes after "function", so
                            // the loop still moves forward.
                            endPos=startPos;
                            
                        }
                        
                        // The next search starts at the "(" that ended the name, so each
                        // occurrence of "function" is visited once. The loop ends when no
                        // occurrence remains.
                        startIndex=endPos;
                        
                    }else{
                        searching=false;
                    }
                }
            }
            
            // Both scripts are stored in the output under the single name "UserScript", file1's
            // script first.
            currentWriter.addScript("UserScript",script1+script2);
            
            
            // Closing the writer completes the file before its path is returned.
            currentWriter.close();
            
            return outFile;
            
        }catch(Exception e){
            // The stream is closed if it was opened, and any error from that close is ignored.
            // Null tells the caller that there is no output.
            e.printStackTrace();
            if(outStream!=null)
                try{ outStream.close(); }catch(Exception e2){}
            return null;
        }
        
    }
    
}

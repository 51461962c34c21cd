package app.passwordpolicy;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/** A file filter based on extensions */
public class FileExtensionFilter extends FileFilter {
  /** Labels for unknown and hidden files (not used by this class) */
  private static String unknownTypeLabel = "Type Unknown";
  private static String hiddenFileLabel = "Hidden File";

  /** The internal table of extensions */
  private Hashtable<String,FileExtensionFilter> extensions = null;
  /** The description of this filter. For example, "JPEG and GIF Images" */
  private String description = null;
  /** The cached full description, rebuilt when null */
  private String cachedDescription = null;
  /** Whether the extensions are shown in the description */
  private boolean showExtensions = true;

  /** Creates a file filter without adding any extensions. Use the addExtension method later to add extensions */
  public FileExtensionFilter() {
    super();
    // Every other constructor chains to this one, so extensions is never null after construction.
    this.extensions = new Hashtable<String,FileExtensionFilter>();
  }

  /** Creates a file filter that accepts the given file type */
  public FileExtensionFilter(String extension) {
    this(extension, null);
  }

  /** Creates a file filter that accepts the given file type with a given description */
  public FileExtensionFilter(String extension, String description) {
    this();
    if(extension != null) this.addExtension(extension);
    if(description != null) this.setDescription(description);
  }

  /** Creates a file filter from the given string array */
  public FileExtensionFilter(String[] filters) {
    this(filters, null);
  }

  /** Creates a file filter from the given string array. If a description is given it will be used */
  public FileExtensionFilter(String[] filters, String description) {
    this();
    for (int i = 0; i < filters.length; i++) {
      this.addExtension(filters[i]);
	}
    if (description != null) this.setDescription(description);
  }

  /** Returns true for directories and if the given file's extension is in the list of extensions */
  @Override
  public boolean accept(File f) {
	if (f != null) {
      if(f.isDirectory()) {
        return true;
	  }
      String extension = this.getExtension(f);
      // Keys are stored in lower case and getExtension lower-cases its result, so matching ignores
      // case. The map value is the filter itself; only the presence of a key matters.
      if(extension != null && this.extensions.get(extension) != null) {
		return true;
	  }
	}
    return false;
  }

  /** Returns the lower-case extension part of a file */
  public String getExtension(File f) {
    if(f != null) {
      String filename = f.getName();
      int i = filename.lastIndexOf('.');
      // A dot that comes first or last yields no extension. For example, ".profile" gives null,
      // "a." gives null, and "x.tar.GZ" gives "gz".
      if(i>0 && i<filename.length()-1)
        return filename.substring(i+1).toLowerCase();
	}
    return null;
  }

  /** Adds an extension to the extensions list */
  public void addExtension(String extension) {
    if(this.extensions == null) {
      this.extensions = new Hashtable<String,FileExtensionFilter>(5);
	}
    // Adding the same extension twice, in any case, keeps a single entry.
    this.extensions.put(extension.toLowerCase(), this);
    this.cachedDescription = null;
  }

  /** Returns the description of this filter */
  @Override
  public String getDescription() {
    if(this.cachedDescription == null) {
      if (this.description==null || this.isShowExtensions()) {
        // This produces text such as "Images (.jpg, .gif)", or "()" with no extensions. The order
        // follows Hashtable iteration, not insertion order.
        this.cachedDescription = this.description==null ? "(" : this.description + " (";
        Enumeration keys = this.extensions.keys();
        if(keys != null && keys.hasMoreElements()) {
          this.cachedDescription += "." + (String) keys.nextElement();
          while (keys.hasMoreElements()) {
            this.cachedDescription += ", ." + (String) keys.nextElement();
		  }
		}
        this.cachedDescription += ")";
      } else {
        this.cachedDescription = this.description;
	  }
	}
    return this.cachedDescription;
  }

  /** Sets the description of this filter */
  public void setDescription(String description) {
    this.description = description;
    this.cachedDescription = null;
  }

  /** Determines whether the extension list (.jpg, .gif, etc) should show up in the human readable description */
  public void setShowExtensions(boolean b) {
    this.showExtensions = b;
    this.cachedDescription = null;
  }

  /** Returns whether the extensions are shown in the description */
  public boolean isShowExtensions() {
    return this.showExtensions;
  }
}

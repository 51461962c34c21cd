package app.passwordpolicy;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the list of loaded files
 */
public class FileListPanel extends JPanel{
    
    DefaultListModel listModel;
    
    /** bundle for java default locale */
    private static ResourceBundle bundle = ResourceBundle.getBundle("resources/doc");
    
    /** Creates the panel */
    public FileListPanel() {
        initComponents();
        
        // Runs after initComponents, so on macOS this border replaces the 0,5,0,0 border set
        // there.
        if(System.getProperty("os.name").toLowerCase().startsWith("mac")) {
            setBorder(javax.swing.BorderFactory.createEmptyBorder(0,5,5,5));
        }
        
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        scrollPane = new JScrollPane();
        fileList = new JList();
        fileLabel = new JLabel();
        
        setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 0));
        setMinimumSize(new java.awt.Dimension(66, 251));
        setLayout(new java.awt.BorderLayout());
        
        scrollPane.setViewportView(fileList);
        
        add(scrollPane, java.awt.BorderLayout.CENTER);
        
        // A missing "fileSelectLabel" key throws MissingResourceException during construction.
        fileLabel.setText(bundle.getString("fileSelectLabel"));
        fileLabel.setMaximumSize(new java.awt.Dimension(61, 20));
        fileLabel.setMinimumSize(new java.awt.Dimension(61, 20));
        fileLabel.setPreferredSize(new java.awt.Dimension(61, 20));
        
        add(fileLabel, java.awt.BorderLayout.PAGE_START);
        
    }
    
    
    /** file list */
    public JList fileList;
    /** name of list */
    public JLabel fileLabel;
    /** scroll pane which contains file list */
    public JScrollPane scrollPane;
    
    /**
     * set files to be shown
     *
     * @param files list of files to show
     */
    public void setFiles(Vector files){
        
        // A new model is built on every call, so the list is replaced, not appended to; a null
        // vector throws.
        listModel = new DefaultListModel();
        for (int i=0; i<files.size(); i++){
            listModel.addElement(files.get(i));
        }
        
        fileList.setModel(listModel);
    }
}

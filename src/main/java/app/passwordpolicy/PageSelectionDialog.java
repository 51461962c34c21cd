/*
 * Shows a modal dialog that lists the pages of a PDF file as selectable thumbnails, so the user
 * can pick pages to insert into the document held by a DocumentWindow, and choose whether to
 * insert them before or after a target page. The constructor stores the target page flags and
 * builds the layout. EventRouter sends button clicks and the window-closed event to the private
 * handlers. On OK, the chosen page numbers are put on the owner and owner.extractPages produces a
 * file of those pages. DocumentMerger then joins that file with the owner's current document,
 * either at one end or around a split point. Results and failures go back through the owner's
 * public fields; no method returns them.
 */
package app.passwordpolicy;

import com.sun.pdfview.PDFFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PageSelectionDialog extends JDialog
{
	/**
	 * Receives the outcome: onOk and onCancel write its public fields, and onOk and onPreview call
	 * extractPages and showPreview on it.
	 */
	private DocumentWindow owner;

	public static String homeDir = System.getProperty("user.home");
	public static String workingDir = System.getProperty("user.dir");
	public static String osName = System.getProperty("os.name");
	public static String fileSeparator = File.separator;

	/**
	 * Static and shared by every instance, yet each constructor reassigns them from the current
	 * default menu font.
	 */
	public static Font smallFont = null;
	public static Font smallBoldFont = null;
	public static Font largeFont = null;
	public static Font largeBoldFont = null;

	/**
	 * Created after buildUi, because it is placed into the scrollPane that buildUi builds; its
	 * selected array holds one flag per source page, with 1 meaning chosen.
	 */
	PageListPanel viewer = null;
	/**
	 * True when os.name starts with "Windows XP" or "Windows Vista".
	 */
	boolean isLegacyWindows = false;
	/**
	 * Serves as the window title and also as the path of the source PDF: onPreview opens it as a
	 * File, and onOk passes it to the owner as sourcePath.
	 */
	String title = null;
	/**
	 * Filled only in the split case of onOk.
	 */
	public LinkedList beforePages = null;
	/**
	 * One flag per page of the owner's current document, where 1 marks the insertion point; it is
	 * the caller's array itself, so the split case overwrites the caller's flags in place.
	 */
	int selectedPages[];

	private static ResourceBundle messages = ResourceBundle.getBundle("resources/doc");
	protected ButtonGroup buttonGroup;
	protected JButton cancelButton;
	protected JLabel iconLabel;
	protected JPanel pagesPanel;
	protected JPanel insertPanel;
	protected JPanel buttonPanel;
	protected JPanel radioPanel;
	protected JPanel previewPanel;
	protected JRadioButton insertBeforeButton;
	protected JRadioButton insertAfterButton;
	protected JScrollPane scrollPane;
	protected JPanel contentPanel;
	protected JButton okButton;
	protected JButton previewButton;
	protected TitledBorder certificateBorder;
	protected TitledBorder signPropertiesBorder;
	protected TitledBorder signFieldBorder;

	public PageSelectionDialog(DocumentWindow owner, PDFFile file, String title, int[] selectedPages)
	{
		// getFrameForComponent finds the Frame that contains the owner to parent the dialog, and
		// true makes the dialog modal.
		super(JOptionPane.getFrameForComponent(owner), "", true);
		// Replaces the bundle loaded in the static initializer with the one held by DocumentWindow.
		messages = DocumentWindow.resourceBundle;
		isLegacyWindows = osName.startsWith("Windows XP");

		if (osName.startsWith("Windows Vista"))
		{
			isLegacyWindows = true;
		}

		// A throwaway menu item supplies the look-and-feel's default menu font, from which plain
		// and bold variants are derived at 11 and 12 points; buildUi runs after this because it
		// applies smallFont to borders and buttons.
		JMenuItem jm = new JMenuItem();
		smallFont = jm.getFont().deriveFont(Font.PLAIN, 11f);
		smallBoldFont = jm.getFont().deriveFont(Font.BOLD, 11f);
		largeFont = jm.getFont().deriveFont(Font.PLAIN, 12f);
		largeBoldFont = jm.getFont().deriveFont(Font.BOLD, 12f);
		this.owner = owner;
		this.title = title;
		this.selectedPages = selectedPages;
		buildUi();
		// Must follow buildUi, which creates the scrollPane used on the next lines.
		viewer = new PageListPanel(file);
		// Lets the user toggle pages, so that onOk can read the choice from viewer.selected.
		viewer.selectable = true;
		scrollPane.getViewport().setView(viewer);
		scrollPane.getViewport().setBackground(Color.gray);

		contentPanel.setBorder(new EtchedBorder(SystemColor.controlLtHighlight, SystemColor.controlShadow));
		// Replaces the "select_pages" title that buildUi sets with the caller's title.
		setTitle(title);
		setLocationRelativeTo(owner);
		// Goes through the overridden setVisible, so the position just centred on the owner is
		// shifted 80 pixels to the right.
		setVisible(false);

		if (JDialog.isDefaultLookAndFeelDecorated() && UIManager.getLookAndFeel().getSupportsWindowDecorations())
		{
			this.getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);
		}

		// FlowLayout lays components out in the order they were added, so removing and re-adding
		// the two buttons puts Cancel before OK on macOS; the preview panel stays first.
		if (osName.toLowerCase().startsWith("mac"))
		{
			buttonPanel.remove(okButton);
			buttonPanel.remove(cancelButton);
			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);
		}
	}

	/**
	 * Creates every widget and lays contentPanel out as a GridBag of three rows: the page list,
	 * the before/after radio buttons, and the preview/OK/Cancel buttons, with one EventRouter
	 * shared by all of them.
	 */
	private void buildUi()
	{
		ResourceBundle bundle = ResourceBundle.getBundle("resources/doc");
		certificateBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(SystemColor.controlLtHighlight, SystemColor.controlShadow), bundle.getString("Certificate"));
		signPropertiesBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(SystemColor.controlLtHighlight, SystemColor.controlShadow), bundle.getString("sign_properties"));
		signFieldBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(SystemColor.controlLtHighlight, SystemColor.controlShadow), bundle.getString("sign_field"));
		buttonGroup = new ButtonGroup();
		contentPanel = new JPanel();
		pagesPanel = new JPanel();
		scrollPane = new JScrollPane();
		insertPanel = new JPanel();
		radioPanel = new JPanel();
		insertBeforeButton = new JRadioButton();
		insertAfterButton = new JRadioButton();
		buttonPanel = new JPanel();
		previewPanel = new JPanel();
		iconLabel = new JLabel();
		previewButton = new JButton();
		okButton = new JButton();
		cancelButton = new JButton();
		EventRouter eventRouter = new EventRouter();
		certificateBorder.setTitleFont(smallFont);
		signPropertiesBorder.setTitleFont(smallFont);
		signFieldBorder.setTitleFont(smallFont);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(bundle.getString("select_pages"));
		setBackground(SystemColor.control);
		setModal(true);
		addWindowListener(eventRouter);
		// A one-cell GridLayout makes contentPanel fill the whole content pane.
		getContentPane().setLayout(new GridLayout(1, 1, 5, 5));
		contentPanel.setBackground(SystemColor.control);
		contentPanel.setMinimumSize(new Dimension(374, 494));
		contentPanel.setPreferredSize(new Dimension(374, 494));
		GridBagLayout gridbag = new GridBagLayout();
		contentPanel.setLayout(gridbag);

		pagesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("pages"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
									smallFont));
		pagesPanel.setMinimumSize(new Dimension(374, 400));
		pagesPanel.setOpaque(false);
		pagesPanel.setPreferredSize(new Dimension(374, 400));
		pagesPanel.setLayout(new BorderLayout());
		scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 4, 4, 4), BorderFactory.createLineBorder(SystemColor.controlShadow)));
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setOpaque(false);
		pagesPanel.add(scrollPane, BorderLayout.CENTER);
		GridBagConstraints con = new GridBagConstraints();
		con.gridx = 0;
		con.gridy = 0;
		con.fill = GridBagConstraints.BOTH;
		con.anchor = GridBagConstraints.NORTH;
		con.weightx = 1;
		// Only row 0 gets a vertical weight, so the page list takes all extra height when the
		// dialog grows; rows 1 and 2 keep their preferred heights.
		con.weighty = 1;
		con.insets = new Insets(5, 5, 5, 5);
		gridbag.setConstraints(pagesPanel, con);
		contentPanel.add(pagesPanel);
		insertPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("insert"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
									smallFont));
		insertPanel.setMaximumSize(new Dimension(32000, 60));
		insertPanel.setMinimumSize(new Dimension(374, 60));
		insertPanel.setOpaque(false);
		insertPanel.setPreferredSize(new Dimension(374, 60));
		insertPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
		radioPanel.setMaximumSize(new Dimension(350, 30));
		radioPanel.setMinimumSize(new Dimension(350, 30));
		radioPanel.setOpaque(false);
		radioPanel.setPreferredSize(new Dimension(350, 30));
		// With no layout manager, the radios are placed by setBounds: "before" at x 0 and "after"
		// at x 180, each 170 wide, which together span the panel's 350 pixels.
		radioPanel.setLayout(null);
		buttonGroup.add(insertBeforeButton);
		insertBeforeButton.setFont(smallFont);
		// "Insert before" is the default, and the ButtonGroup keeps exactly one of the two radios
		// selected.
		insertBeforeButton.setSelected(true);
		insertBeforeButton.setText(bundle.getString("insert_before"));
		insertBeforeButton.setMaximumSize(new Dimension(170, 23));
		insertBeforeButton.setMinimumSize(new Dimension(110, 23));
		insertBeforeButton.setOpaque(false);
		radioPanel.add(insertBeforeButton);
		insertBeforeButton.setBounds(0, 4, 170, 23);
		buttonGroup.add(insertAfterButton);
		insertAfterButton.setFont(smallFont);
		insertAfterButton.setText(bundle.getString("insert_after"));
		insertAfterButton.setHorizontalAlignment(SwingConstants.RIGHT);
		insertAfterButton.setMaximumSize(new Dimension(170, 23));
		insertAfterButton.setMinimumSize(new Dimension(120, 23));
		insertAfterButton.setOpaque(false);
		radioPanel.add(insertAfterButton);
		insertAfterButton.setBounds(180, 4, 170, 23);
		insertPanel.add(radioPanel);
		con = new GridBagConstraints();
		con.gridx = 0;
		con.gridy = 1;
		con.fill = GridBagConstraints.HORIZONTAL;
		con.anchor = GridBagConstraints.SOUTH;
		con.weightx = 1;
		con.insets = new Insets(5, 5, 5, 5);
		gridbag.setConstraints(insertPanel, con);
		contentPanel.add(insertPanel);
		buttonPanel.setMaximumSize(new Dimension(1200, 50));
		buttonPanel.setMinimumSize(new Dimension(374, 50));
		buttonPanel.setPreferredSize(new Dimension(374, 50));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		previewPanel.setAlignmentX(0.0F);
		previewPanel.setDoubleBuffered(false);
		previewPanel.setFocusable(false);
		previewPanel.setMinimumSize(new Dimension(140, 26));
		previewPanel.setOpaque(false);
		previewPanel.setPreferredSize(new Dimension(140, 26));
		previewPanel.setRequestFocusEnabled(false);
		previewPanel.setVerifyInputWhenFocusTarget(false);
		// Absolute layout: the 24x24 icon sits at the left and the button starts at x 24, 110
		// wide, so it ends at 134, inside the panel's 140.
		previewPanel.setLayout(null);
		iconLabel.setIcon(new ImageIcon(getClass().getResource("/images/testSingle24a.png")));
		iconLabel.setFocusable(false);
		iconLabel.setIconTextGap(0);
		previewPanel.add(iconLabel);
		iconLabel.setBounds(0, 0, 24, 24);
		previewButton.setFont(smallFont);
		previewButton.setText(bundle.getString("preview_2"));
		previewButton.setToolTipText(bundle.getString("preview"));
		previewButton.setDefaultCapable(false);
		previewButton.setIconTextGap(0);
		previewButton.setMaximumSize(new Dimension(96, 26));
		previewButton.setMinimumSize(new Dimension(96, 26));
		previewButton.setPreferredSize(new Dimension(96, 26));
		previewButton.addActionListener(eventRouter);
		previewPanel.add(previewButton);
		previewButton.setBounds(24, 0, 110, 26);
		buttonPanel.add(previewPanel);
		okButton.setFont(smallFont);
		okButton.setText(bundle.getString("Okay"));
		okButton.setFocusable(false);
		okButton.setMaximumSize(new Dimension(96, 26));
		okButton.setMinimumSize(new Dimension(96, 26));
		okButton.setPreferredSize(new Dimension(96, 26));
		okButton.setRequestFocusEnabled(false);
		okButton.addActionListener(eventRouter);
		buttonPanel.add(okButton);
		cancelButton.setFont(smallFont);
		cancelButton.setText(bundle.getString("Cancel"));
		cancelButton.setDefaultCapable(false);
		cancelButton.setFocusPainted(false);
		cancelButton.setMaximumSize(new Dimension(96, 26));
		cancelButton.setMinimumSize(new Dimension(96, 26));
		cancelButton.setPreferredSize(new Dimension(96, 26));
		cancelButton.addActionListener(eventRouter);
		buttonPanel.add(cancelButton);
		con = new GridBagConstraints();
		con.gridx = 0;
		con.gridy = 2;
		con.fill = GridBagConstraints.HORIZONTAL;
		con.anchor = GridBagConstraints.SOUTH;
		con.weightx = 1;
		gridbag.setConstraints(buttonPanel, con);
		contentPanel.add(buttonPanel);
		getContentPane().add(contentPanel);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a 390x530 window on the screen, e.g. x 765 and y 275 on a 1920x1080 screen; the
		// constructor later moves it with setLocationRelativeTo.
		setBounds(new Rectangle((screenSize.width - 390) / 2, (screenSize.height - 530) / 2, 390, 530));
	}

	public void pageChanged(int pageNumber)
	{
	}

	/**
	 * Closes without inserting; the dispose call also triggers onWindowClosed through the window
	 * listener.
	 */
	private void onCancel(ActionEvent evt)
	{
		viewer.release();
		// A null insertFileName tells the owner that nothing was inserted.
		owner.insertFileName = null;
		dispose();
	}

	/**
	 * Collects the chosen source pages, extracts them, merges them into the owner's document
	 * according to the target flags, and hands back the merged file path as owner.insertFileName.
	 */
	private void onOk(ActionEvent evt)
	{
		viewer.release();

		// A fresh list on every press; if viewer.selected has length 0, everything else is skipped
		// and the dialog closes with this list empty.
		owner.pageSelection = new LinkedList();
		LinkedList afterPages = null;

		if (viewer.selected.length > 0)
		{
			boolean selected = false;

			for (int i = 0; i < viewer.selected.length; i++)
			{
				if (viewer.selected[i] == 1)
				{
					// Flags are 0-based and page numbers 1-based: flags {0,1,1} yield pages [2,
					// 3].
					owner.pageSelection.add(new Integer(i + 1));
					selected = true;
				}
			}

			// When no page is flagged the dialog stays open so the user can choose again;
			// owner.pageSelection is left empty.
			if (!selected)
			{
				JOptionPane.showMessageDialog(this, messages.getString("NoSelection"), messages.getString("NoSelectionTitle"), JOptionPane.ERROR_MESSAGE);

				return;
			}

			try
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Captured before extractPages runs, because that call replaces owner.tempDocFile
				// with the extracted pages.
				String docProTemp = owner.tempDocFile.getParent() + fileSeparator + owner.tempDocFile.getName();

				if (owner.debug)
				{
					System.out.println("Insert Main Doc: docProTemp=" + docProTemp);
				}

				// The owner is given the insert mode, the source page flags and the source path
				// immediately before extractPages(false), which gets no other input.
				owner.insertMode = true;
				owner.selectedPages = viewer.selected;
				owner.sourcePath = title;
				owner.extractPages(false);

				File file = owner.tempDocFile;
				// Path of the file that holds only the extracted source pages.
				String inputFile = file.getParent() + fileSeparator + file.getName();
				int selectionType = 0;

				// With no target flags, only the extraction runs; insertFileName is left untouched and
				// no merge happens.
				if ((selectedPages != null) && (selectedPages.length > 0))
				{
					// 1 = insert before the first page, 3 = after the last page, 2 = split the document
					if ((selectedPages[0] == 1) && (insertBeforeButton.isSelected()))
					{
						// Example with a 4-page target: flags {1,0,0,0} with "before" give type 1,
						// and {0,0,0,1} with "after" give type 3.
						selectionType = 1;
					}
					else if ((selectedPages[(selectedPages.length - 1)] == 1) && (insertAfterButton.isSelected()))
					{
						selectionType = 3;
					}
					else
					{
						// Any other case splits the document, e.g. {0,1,0,0}, or {1,0,0,0} with
						// "after" chosen.
						selectionType = 2;
					}

					if (selectionType == 2)
					{
						// Pages before the first flagged page go to beforePages, and pages after
						// it go to afterPages; the flagged page joins beforePages when "after" is
						// chosen, otherwise afterPages. With 5 pages and page 3 flagged, "after"
						// gives [1,2,3] and [4,5], while "before" gives [1,2] and [3,4,5].
						beforePages = new LinkedList();
						afterPages = new LinkedList();
						boolean before = true;

						for (int i = 0; i < selectedPages.length; i++)
						{
							if (selectedPages[i] == 0)
							{
								if (before)
								{
									beforePages.add(new Integer(i + 1));
								}
								else
								{
									afterPages.add(new Integer(i + 1));
								}
							}
							else if (insertAfterButton.isSelected())
							{
								before = false;
								beforePages.add(new Integer(i + 1));
							}
							else
							{
								before = false;
								afterPages.add(new Integer(i + 1));
							}
						}
					}

					String tempFile = null;

					if (selectionType == 1)
					{
						// Extracted pages first, followed by the whole current document.
						tempFile = DocumentMerger.mergeWithScripts(owner, inputFile, docProTemp);
					}
					else if (selectionType == 3)
					{
						// The current document first, followed by the extracted pages.
						tempFile = DocumentMerger.mergeWithScripts(owner, docProTemp, inputFile);
					}
					else if (selectionType == 2)
					{
						owner.insertMode = true;
						// sourcePath now points at the copy of the current document instead of the
						// source PDF, before the head and tail extractions.
						owner.sourcePath = docProTemp;
						owner.pageSelection = beforePages;

						// Rebuilds the flags from beforePages: every entry is cleared, then page n
						// sets index n-1.
						for (int i = 0; i < selectedPages.length; i++)
						{
							selectedPages[i] = 0;
						}

						for (int i = 0; i < beforePages.size(); i++)
						{
							int pageNumber = ((Integer) beforePages.get(i)).intValue();
							selectedPages[(pageNumber - 1)] = 1;
						}

						// extractPages writes its result to owner.tempDocFile, so each path is read
						// straight after the call, before the next extraction replaces it.
						owner.selectedPages = selectedPages;
						owner.extractPages(false);
						file = owner.tempDocFile;
						String headFile = file.getParent() + fileSeparator + file.getName();
						owner.pageSelection = afterPages;

						for (int i = 0; i < selectedPages.length; i++)
						{
							selectedPages[i] = 0;
						}

						for (int i = 0; i < afterPages.size(); i++)
						{
							int pageNumber = ((Integer) afterPages.get(i)).intValue();
							selectedPages[(pageNumber - 1)] = 1;
						}

						owner.selectedPages = selectedPages;
						owner.extractPages(false);
						file = owner.tempDocFile;
						String tailFile = file.getParent() + fileSeparator + file.getName();
						// The head and the inserted pages are merged first, and that intermediate
						// file is recorded in tempFiles before the tail is appended; if this first
						// merge returns null, tempFile stays null and the failure branch below
						// runs.
						String tmpFile = DocumentMerger.mergeWithScripts(owner, headFile, inputFile);

						if (tmpFile != null)
						{
							owner.tempFiles.add(new File(tmpFile));
							tempFile = DocumentMerger.mergeWithScripts(owner, tmpFile, tailFile);
						}
					}

					// A null result from any merge counts as failure: the owner's insert state is
					// reset and the method returns before dispose, so the dialog stays open.
					if (tempFile == null)
					{
						owner.pendingInsert = false;
						owner.insertFileName = null;
						owner.insertMode = false;
						owner.sourcePath = null;
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

						return;
					}

					// On success the merged path goes to the owner, which also tracks the file in
					// tempFiles.
					owner.insertFileName = tempFile;
					owner.tempFiles.add(new File(tempFile));
				}

				owner.insertMode = false;
				owner.sourcePath = null;
			}
			catch (Exception e)
			{
				// Unlike a null merge result, an exception falls through to the cursor reset and
				// dispose, so the dialog closes.
				e.printStackTrace();
				// As for a failed merge: the owner inserts nothing
				owner.pendingInsert = false;
				owner.insertFileName = null;
				owner.insertMode = false;
				owner.sourcePath = null;
			}

			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		dispose();
	}

	private void onPreview(ActionEvent evt)
	{
		// title is used here as the path of the source PDF.
		owner.showPreview(new File(title));
	}

	/**
	 * Runs after any dispose, whether from OK, Cancel or the close box (through DISPOSE_ON_CLOSE),
	 * so the viewer is released on every way the window can close.
	 */
	private void onWindowClosed(WindowEvent evt)
	{
		viewer.release();
		dispose();
	}

	@Override
	public void setVisible(boolean b)
	{
		// Each call, whether it shows or hides the dialog, moves it 80 pixels to the right, e.g. x
		// 300 becomes 380.
		Rectangle bounds = getBounds();
		setBounds(bounds.x + 80, bounds.y, bounds.width, bounds.height);
		super.setVisible(b);
	}

	/**
	 * A single listener for all three buttons and the dialog's window events, which routes each
	 * event to its handler by the event's source.
	 */
	private class EventRouter implements ActionListener, WindowListener
	{
		EventRouter()
		{
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Sources are compared by identity with the button fields that buildUi created.
			if (e.getSource() == previewButton)
			{
				onPreview(e);
			}
			else if (e.getSource() == okButton)
			{
				onOk(e);
			}
			else if (e.getSource() == cancelButton)
			{
				onCancel(e);
			}
		}

		@Override
		public void windowActivated(WindowEvent e)
		{
		}

		@Override
		public void windowClosed(WindowEvent e)
		{
			// Reacts only to this dialog's own close event.
			if (e.getSource() == PageSelectionDialog.this)
			{
				onWindowClosed(e);
			}
		}

		@Override
		public void windowClosing(WindowEvent e)
		{
		}

		@Override
		public void windowDeactivated(WindowEvent e)
		{
		}

		@Override
		public void windowDeiconified(WindowEvent e)
		{
		}

		@Override
		public void windowIconified(WindowEvent e)
		{
		}

		@Override
		public void windowOpened(WindowEvent e)
		{
		}
	}
}

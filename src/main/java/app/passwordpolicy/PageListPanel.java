package app.passwordpolicy;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Shows every page of a pdf file as a thumbnail with its page number, in one column that fits
 * the width of its scroll pane. While selectable, a click on a page selects or unselects it.
 */
@SuppressWarnings("serial")
public class PageListPanel extends JPanel implements Scrollable {
    
    /** width of a thumbnail in pixels */
    private static final int THUMB_WIDTH = 120;
    
    /** one entry a page: 1 for a selected page, 0 for the others */
    public int[] selected;
    
    /** whether a click selects or unselects a page */
    public boolean selectable = true;
    
    /** the labels showing the pages */
    private JLabel[] pageLabels;
    
    /**
     * Renders the thumbnails of all pages of the file
     * @param file the pdf file to show
     */
    public PageListPanel(PDFFile file) {
        int count = file.getNumPages();
        selected = new int[count];
        pageLabels = new JLabel[count];
        // One column with any number of rows and 8 pixels between pages.
        setLayout(new GridLayout(0, 1, 0, 8));
        setBackground(Color.gray);
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        for (int i = 0; i < count; i++) {
            // The label shows the page number from 1, while index counts from 0.
            JLabel label = new JLabel(Integer.toString(i + 1),
                    new ImageIcon(renderPage(file.getPage(i + 1, true))), SwingConstants.CENTER);
            label.setHorizontalTextPosition(SwingConstants.CENTER);
            label.setVerticalTextPosition(SwingConstants.BOTTOM);
            label.setForeground(Color.white);
            final int index = i;
            label.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (selectable) {
                        // Switches the entry between 0 and 1.
                        selected[index] = 1 - selected[index];
                        showSelection(index);
                    }
                }
            });
            pageLabels[i] = label;
            // Gives each page its unselected frame before it is added.
            showSelection(i);
            add(label);
        }
    }
    
    /** draws the page into an image THUMB_WIDTH pixels wide */
    private BufferedImage renderPage(PDFPage page) {
        // The aspect ratio is width over height. A 595 x 842 page, ratio about 0.707, gives 120 x
        // 170 pixels. Math.max keeps the height at least 1 for very wide pages.
        int height = Math.max(1, Math.round(THUMB_WIDTH / page.getAspectRatio()));
        BufferedImage image = new BufferedImage(THUMB_WIDTH, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // run() renders on the calling thread, on a white background, so the constructor returns
        // only after every page is drawn.
        new PDFRenderer(page, g, new Rectangle(0, 0, THUMB_WIDTH, height), null, Color.white).run();
        g.dispose();
        return image;
    }
    
    /** marks a selected page with a thick blue frame, the others with a thin black one */
    private void showSelection(int index) {
        // Both frames are 3 pixels wide: a 3-pixel line, or a 2-pixel gap plus a 1-pixel line. So
        // selecting a page does not move the others.
        pageLabels[index].setBorder(selected[index] == 1
                ? BorderFactory.createLineBorder(Color.blue, 3)
                : BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2),
                        BorderFactory.createLineBorder(Color.black)));
    }
    
    /** unselects all pages */
    public void clearSelection() {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = 0;
            showSelection(i);
        }
    }
    
    /** lets go of the rendered page images */
    public void release() {
        for (int i = 0; i < pageLabels.length; i++) {
            ImageIcon icon = (ImageIcon) pageLabels[i].getIcon();
            if (icon != null) {
                // After this the panel shows no pages, so it is called only once the panel is no
                // longer on screen.
                icon.getImage().flush();
                pageLabels[i].setIcon(null);
            }
        }
    }
    
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }
    
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A scroll step is 16 pixels, and a block step is one visible height.
        return 16;
    }
    
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return visibleRect.height;
    }
    
    /** the column always takes the width of the scroll pane */
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }
    
    /**
     * The height follows the thumbnails, so the column scrolls vertically.
     */
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}

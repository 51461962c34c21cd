package app.passwordpolicy;

import com.sun.pdfview.Flag;
import com.sun.pdfview.PDFPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

/**
 * A JPanel that can render a PdfPage
 */
public class PdfPageViewer extends JPanel implements ImageObserver,
MouseListener, MouseMotionListener{
    
    /** the rendered page image */
    Image image;
    
    /** the page to show */
    PDFPage page;
    
    /** the transform to move from image space to page space */
    AffineTransform transform;
    
    /** the location on the screen of the image */
    int imageX, imageY;
    
    /** the portion of the page to view */
    Rectangle2D viewBounds;
    
    /** the portion of the page the user is currently viewing */
    Rectangle2D lastBounds;
    
    /** the current size of the page we are showing */
    Dimension pageSize;
    
    /** user selection box for area to select */
    Rectangle selection;
    
    /** are we in select mode */
    boolean selecting = false;
    
    /**
     * By default, we are not ready to view the page
     */
    Flag pageReady = new Flag();
    
    /** position where the mouse was pressed */
    int pressX, pressY;
    
    /**
     * Creates a new instance of PdfPageViewer
     */
    public PdfPageViewer() {
        setPreferredSize(new Dimension(800, 600));
        setFocusable(true);
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    
    /**
     * Set the page which this panel renders
     * @param page the page to render, or null to show nothing
     */
    public synchronized void setPage(PDFPage page) {
        // Rendering of the old page is stopped with the same size and bounds it was requested
        // with.
        if (this.page != null && pageSize != null) {
            this.page.stop(pageSize.width, pageSize.height, lastBounds);
        }
        
        this.page = page;
        if (page == null) {
            this.image = null;
            this.viewBounds = null;
            this.transform = null;
            repaint();
        } else {
            // Cleared so waitForPage blocks until imageUpdate reports the new image complete.
            pageReady.clear();
            
            Dimension d = getSize();
            // Before layout the panel has zero size. The page is stored but no image is requested,
            // and pageReady stays cleared until a later setPage, for example from paint.
            if (d.width + d.height == 0) {
                return;
            }
            
            // map the view bounds through the current transform
            Rectangle2D oldViewBounds = viewBounds;
            // viewBounds is held in image coordinates from a selection and mapped through the
            // image-to-page transform into page space.
            if (viewBounds == null || this.transform == null) {
                oldViewBounds = viewBounds;
            } else {
                Shape oldShape = transform.createTransformedShape(viewBounds);
                oldViewBounds = oldShape.getBounds2D();
            }
            
            Dimension size = page.getUnstretchedSize(d.width, d.height,
            oldViewBounds);
            
            image = page.getImage(size.width, size.height, oldViewBounds, this);
            
            this.transform =
            page.getInitialTransform(size.width, size.height, oldViewBounds);
            try {
                // The stored transform is the inverse, mapping image space to page space. If
                // inversion fails, the initial transform is kept.
                this.transform = transform.createInverse();
            } catch (NoninvertibleTransformException nte) {
                System.out.println("Error inverting page transform!");
                nte.printStackTrace();
            }
            
            this.lastBounds = oldViewBounds;
            this.pageSize = size;
            
            repaint();
        }
    }
    
    /**
     * called when the image no longer fits the panel; does nothing here
     */
    public synchronized void onViewChanged() {
    }
    
    /** paint method for this viewer */
    @Override
    public void paint(Graphics g) {
        Dimension d = getSize();
        
        // fill the appropriate background color
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        
        if (image == null) { // no image to show
            
            g.setColor(Color.black);
            
            g.drawString("No page selected", getWidth()/2 - 30, getHeight()/2);
            
        } else {// draw the image onto the graphics
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);
            
            // Centers the image; the offsets are negative when the image is larger than the panel.
            imageX = (d.width - imageWidth) / 2;
            imageY = (d.height - imageHeight) / 2;
            
            // The image is drawn only if it fills one panel dimension exactly and fits the other.
            // For example, in an 800x600 panel, 800x500 is drawn but 700x500 is rendered again.
            if ( (imageWidth == d.width && imageHeight <= d.height) ||
            (imageHeight == d.height && imageWidth <= d.width) ) {
                g.drawImage(image, imageX, imageY, this);
            } else {
                
                // notify the listener that the view has changed
                onViewChanged();
                
                // if the page is not null, set it again
                if (page != null) {
                    // Requests a new image for the current size; until it arrives, a red cross is
                    // drawn.
                    this.setPage(page);
                }
                
                g.setColor(Color.red);
                g.drawLine(0, 0, getWidth(), getHeight());
                g.drawLine(0, getHeight(), getWidth(), 0);
            }
        }
        
        // draw the selection box
        if (selection != null) {
            g.setColor(Color.red);
            g.drawRect(selection.x, selection.y,
            selection.width, selection.height);
        }
    }
    
    /**
     * get the page we are currently showing
     */
    public PDFPage getPage() {
        return page;
    }
    
    /**
     * get the size of the current page as displayed
     */
    public Dimension getPageSize() {
        return pageSize;
    }
    
    /**
     * get the portion of the currentPage that we are currently showing
     */
    public Rectangle2D getPageBounds() {
        return lastBounds;
    }
    /**
     * Block the current thread until the page is ready to view
     */
    public void waitForPage() {
        pageReady.waitForFlag();
    }
    /**
     * scale up and paint the image.  Called from the rendering thread
     * as more and more of the image data becomes available.
     */
    @Override
    public boolean imageUpdate(Image img, int infoflags,
    int x, int y, int w, int h) {
        if ((infoflags & (SOMEBITS | ALLBITS)) != 0) {
            // Update coordinates are relative to the image, so they are offset by its on-screen
            // position.
            repaint(x+imageX, y+imageY, w, h);
        }
        
        // pageReady is set even on abort or error so waiting threads wake. Returning false stops
        // further updates.
        if ((infoflags & (ALLBITS | ABORT | ERROR)) != 0) {
            pageReady.set();
            return false;
        } else {
            return true;
        }
    }
    
    /** turn on or off select mode */
    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }
    
    /**
     * show only the given portion of the current page
     */
    public void setViewBounds(Rectangle2D r) {
        this.viewBounds = r;
        setPage(page);
    }
    
    /** remember where the mouse was pressed */
    public void mousePressed(MouseEvent mev) {
        pressX = mev.getX();
        pressY = mev.getY();
    }
    
    /**
     * event for changing the bounds of the viewing area to limit
     * the region viewable in the image
     */
    public void mouseReleased(MouseEvent mev) {
        if (selecting && selection != null &&
        selection.width != 0 && selection.height != 0) {
            // Subtracting the image offset turns panel coordinates into image coordinates, which
            // setPage then maps into page space.
            setViewBounds(new Rectangle2D.Double(
            selection.x - imageX, selection.y - imageY,
            selection.width, selection.height));
            selection = null;
        } else {
            selection = null;
        }
    }
    
    /** do nothing */
    public void mouseClicked(MouseEvent mev) { }
    
    /** do nothing */
    public void mouseEntered(MouseEvent mev) { }
    
    /** do nothing */
    public void mouseExited(MouseEvent mev) { }
    
    /** do nothing */
    public void mouseMoved(MouseEvent mev) { }
    
    /** drag an active selection box */
    public void mouseDragged(MouseEvent mev) {
        if (!selecting) {
            return;
        }
        
        int x = mev.getX();
        int y = mev.getY();
        
        // can't allow a selection box until a minimum size
        
        
        int width = Math.abs(x - pressX);
        int height = Math.abs(y - pressY);
        
        // but if the user is holding down the shift key, don't maintain the aspect
        if ( (mev.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
            // Without Shift, the shorter side grows so the box keeps the panel's aspect ratio. For
            // example, in an 800x600 panel, a 100x50 drag has ratio 2, above 1.33, so the height
            // becomes 75. A zero height gives an infinite ratio and the height is derived from the
            // width.
            float dragRatio = (float) width / (float) height;
            float viewRatio = (float) getWidth() / (float) getHeight();
            
            if (dragRatio > viewRatio) {
                // we need to increase our height
                height = (int) (width / viewRatio);
            } else {
                // we need to increase our width
                width = (int) (height * viewRatio);
            }
        }
        
        // update x and y depending on if it is a drag left or right
        if (x < pressX) {
            // Moves the corner so the enlarged box still extends from the press point toward the
            // drag.
            x = pressX - width;
        }
        if (y < pressY) {
            y = pressY - height;
        }
        
        Rectangle oldSelection = selection;
        
        // redraw the selection on the screen
        if (width < 5 || height < 5) {
            selection = null;
        } else {
            selection = new Rectangle(Math.min(pressX, x),
            Math.min(pressY, y),
            width, height);
        }
        
        if (selection != null) {
            if (oldSelection != null) {
                // The union of the old and new boxes is repainted so the previous outline is
                // erased.
                oldSelection.add(selection);
            } else {
                oldSelection = new Rectangle(selection);
            }
        }
        
        if (oldSelection != null) {
            // drawRect covers one pixel beyond the width and height, so the repaint area is
            // widened to match.
            oldSelection.width++;
            oldSelection.height++;
        }
        
        if (oldSelection != null) {
            repaint(oldSelection);
        }
    }
}

package app.passwordpolicy;

import app.pdf.layout.PageContext;
import app.pdf.layout.PageLayer;
import app.pdf.layout.LayerStack;
import app.pdf.layout.PageEventHandler;

import app.pdf.PageInfo;

import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfException;

import java.awt.Color;

import java.util.ResourceBundle;

/** Class to put a watermark on pdf-files to indicate a demo-version.
 **/
public class WatermarkRenderer extends PageEventHandler
{
	/** Resource bundle with the watermark texts */
	private final static ResourceBundle bundle = ResourceBundle.getBundle("resources/doc");

	/** Color for text */
	Color blueColor = Color.BLUE;
	Color redColor = Color.RED;
	
	/** Styles for mark on page, e.g. font type, size, etc */
	Font largeBlueFont = new Font(Font.HELVETICA, 20.0F, Font.NORMAL, blueColor);
	Font smallRedFont = new Font(Font.HELVETICA, 14.0F, Font.NORMAL, redColor);

	/** Strings for watermarking page */
	String siteText = bundle.getString("www"), watermarkText = bundle.getString("wm");

	/** Phrase, containing website-text */
	Phrase siteMark;

	/** Phrase, containing wm-text */
	Phrase watermarkMark;

	/** Primary layer stack and its overlay */
	LayerStack primaryLayer;
	PageLayer primaryLayerOverlay;

	/** Secondary layer stack and its overlay */
	LayerStack secondaryLayer;
	PageLayer secondaryLayerOverlay;

	/**
	 * Create WatermarkRenderer:
	 * uses the site text and the watermark text from the resources, or defaults if they are empty
	 */
	public WatermarkRenderer()
	{
		super();

		primaryLayer = new LayerStack(3);
		
		secondaryLayer = new LayerStack(3);

		primaryLayerOverlay = primaryLayer.createLayer();
		secondaryLayerOverlay = secondaryLayer.createLayer();
		
		// Set site-text, from properties or default
		if (siteText == null || siteText.length() == 0) siteText = "www.docsuite.example";
		
		siteMark = new Phrase(siteText, largeBlueFont);

		// Set wm-text, from properties or default
		if (watermarkText == null || watermarkText.length() == 0) watermarkText = "This will be removed in registered Program";
		
		watermarkMark = new Phrase(watermarkText, smallRedFont);
	}

	/** Draw the watermark marks with both layer stacks.
	 * Called when page is completed, so that it overlays the content of the page.
	 *
	 * @param pageContext The page context.
	 * @param pageInfo The page info.
	 */
	@Override
	public void onPageEnd(PageContext pageContext, PageInfo pageInfo)
	{
		System.out.println("PageEnd");
		try
		{
			// Get the graphics object for drawing
			PdfContentByte g = pageContext.getGraphics();

			// Get the size of the page
			Rectangle pageSize = pageInfo.getPageSize();

			// Reset overlay-layers
			primaryLayerOverlay.reset(0);
			secondaryLayerOverlay.reset(0);

			// Add watermark-marks to primary layer stack
			primaryLayer.add(siteMark);
			primaryLayer.add(watermarkMark);
			primaryLayer.add(siteMark);
			// The width is the page width minus the margins. For example, 595 - 36 - 36 = 523.
			primaryLayer.setWidth(pageSize.getWidth() - pageInfo.getLeft() - pageInfo.getRight());
			// The primary stack is placed below the top margin, shifted by its own layer height.
			// The secondary stack is placed at the page's offset Y.
			primaryLayer.drawAt(0, -1,
								pageInfo.getLeft(),
								pageSize.getHeight() - pageInfo.getTop() + primaryLayer.getLayerHeight(),
								g);

			// Add watermark-marks to secondary layer stack
			secondaryLayer.add(siteMark);
			secondaryLayer.add(watermarkMark);
			secondaryLayer.add(siteMark);
			secondaryLayer.setWidth(pageSize.getWidth() - pageInfo.getLeft() - pageInfo.getRight());
			secondaryLayer.drawAt(0, -1,
								  pageInfo.getLeft(),
								  pageInfo.getOffsetY(),
								  g);
		}
		catch (Exception e)
		{   throw new PdfException(e);
		}
	}
}

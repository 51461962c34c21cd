package app.pdf.layout;

import com.lowagie.text.pdf.PdfContentByte;

/** The page being written, as handed to a PageEventHandler.
 **/
public class PageContext
{
	/** The graphics of the page */
	private final PdfContentByte graphics;

	/** Create the context of a page.
	 *
	 * @param content The content of the page to draw on.
	 */
	public PageContext(PdfContentByte content)
	{
		// Kept as given, so drawing through getGraphics() lands directly on this page's content.
		graphics = content;
	}

	/** @return The graphics to draw on the page. */
	public PdfContentByte getGraphics()
	{
		return graphics;
	}
}

package app.pdf.layout;

import com.lowagie.text.pdf.PdfContentByte;

/** The graphics of a page, to draw on.
 **/
public class PdfGraphics
{
	/** The content of the page to draw on */
	final PdfContentByte content;

	/** Create the graphics over a page's content.
	 *
	 * @param content The content of the page to draw on.
	 */
	PdfGraphics(PdfContentByte content)
	{
		this.content = content;
	}
}

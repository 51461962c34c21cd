package app.pdf;

import com.lowagie.text.Rectangle;

/** Width and height of a page.
 **/
public class PageSize
{
	/** The rectangle of the page */
	private final Rectangle rectangle;

	/** Create the page size from the page's rectangle.
	 *
	 * @param rectangle The rectangle of the page.
	 */
	public PageSize(Rectangle rectangle)
	{
		this.rectangle = rectangle;
	}

	/** @return The width of the page. */
	public float getWidth()
	{
		return rectangle.getWidth();
	}

	/** @return The height of the page. */
	public float getHeight()
	{
		return rectangle.getHeight();
	}
}

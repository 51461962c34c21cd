package app.pdf;

import com.lowagie.text.Rectangle;

/** Size and margins of a page.
 **/
public class PageInfo
{
	/** The size of the page */
	private final Rectangle pageSize;

	/** The margins of the page */
	private final float left, right, top, bottom;

	/** Create the page info.
	 *
	 * @param pageSize The rectangle of the page.
	 * @param left The left margin.
	 * @param right The right margin.
	 * @param top The top margin.
	 * @param bottom The bottom margin.
	 */
	public PageInfo(Rectangle pageSize, float left, float right, float top, float bottom)
	{
		// The rectangle is kept as given, not copied, so later changes to it show here.
		this.pageSize = pageSize;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	/** @return The size of the page. */
	public Rectangle getPageSize()
	{
		return pageSize;
	}

	/** @return The left margin. */
	public float getLeft()
	{
		return left;
	}

	/** @return The right margin. */
	public float getRight()
	{
		return right;
	}

	/** @return The top margin. */
	public float getTop()
	{
		return top;
	}

	/** @return The bottom margin, from which the lower row hangs. */
	public float getOffsetY()
	{
		// The bottom margin is handed out only as the y offset of the lower row.
		return bottom;
	}
}

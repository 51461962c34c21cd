package app.pdf.layout;

import app.pdf.PageInfo;

/** Base of a handler that is told of the pages being written.
 **/
public abstract class PageEventHandler
{
	/** Called once a page's content is complete, so that what is drawn lies over the page.
	 *
	 * @param pageContext The page context.
	 * @param pageInfo The page info.
	 */
	public abstract void onPageEnd(PageContext pageContext, PageInfo pageInfo);
}

package app.pdf.layout;

import com.lowagie.text.pdf.PdfPTable;

/** The rows of a LayerStack that belong to one page.
 **/
public class PageLayer
{
	/** The table of the stack */
	private final PdfPTable table;

	/** Create the layer of a stack's table.
	 *
	 * @param table The table of the stack.
	 */
	PageLayer(PdfPTable table)
	{
		this.table = table;
	}

	/** Take the stack back to the given number of rows.
	 *
	 * @param rows The number of rows to keep.
	 */
	public void reset(int rows)
	{
		// Deletes from the end until at most rows remain; a count at or above the table's size
		// deletes nothing.
		while (table.size() > rows)
		{
			table.deleteLastRow();
		}
	}
}

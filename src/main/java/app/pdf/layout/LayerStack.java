package app.pdf.layout;

import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPTable;

/** A table of marks, drawn on a page.
 **/
public class LayerStack
{
	/** The table of marks */
	private final PdfPTable table;

	/** Create the stack.
	 *
	 * @param columns The number of columns.
	 */
	public LayerStack(int columns)
	{
		// Cells fill rows left to right; a row is complete after as many cells as there are
		// columns.
		table = new PdfPTable(columns);
	}

	/** @return The layer whose reset takes this stack back to a number of rows. */
	public PageLayer createLayer()
	{
		// The layer is given this table itself, not a copy.
		return new PageLayer(table);
	}

	/** Add a cell with the given text.
	 *
	 * @param run The text of the cell.
	 */
	public void add(Phrase run)
	{
		table.addCell(run);
	}

	/** Set the total width of the stack.
	 *
	 * @param width The width.
	 */
	public void setWidth(float width)
	{
		table.setTotalWidth(width);
	}

	/** @return The total height of the stack. */
	public float getLayerHeight()
	{
		// Rows are measured at the width set by setWidth, so set the width first.
		return table.getTotalHeight();
	}

	/** Draw rows of the stack with their top left corner at x, y.
	 *
	 * @param firstRow The first row to draw.
	 * @param lastRow The row to stop before; -1 to draw to the last.
	 * @param x The x of the top left corner.
	 * @param y The y of the top left corner.
	 * @param graphics The graphics to draw on.
	 */
	public void drawAt(int firstRow, int lastRow, float x, float y, PdfContentByte graphics)
	{
		// Rows go downward from y. Example: firstRow 0 and lastRow 2 draw rows 0 and 1.
		table.writeSelectedRows(firstRow, lastRow, x, y, graphics);
	}
}

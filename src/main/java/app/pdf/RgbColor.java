package app.pdf;

import java.awt.Color;

/** A colour given by its red, green and blue parts.
 **/
public class RgbColor extends Color
{
	/** Create the colour.
	 *
	 * @param r The red part, 0 to 255.
	 * @param g The green part, 0 to 255.
	 * @param b The blue part, 0 to 255.
	 */
	public RgbColor(int r, int g, int b)
	{
		super(r, g, b);
	}
}

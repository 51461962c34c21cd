package app.pdf;

import com.lowagie.text.Font;

/** Style of a text: font family, size, style and colour.
 **/
public class TextStyle extends Font
{
	/** Create the style.
	 *
	 * @param family The font family, as in com.lowagie.text.Font.
	 * @param size The font size.
	 * @param style The font style, as in com.lowagie.text.Font.
	 * @param color The colour of the text.
	 */
	public TextStyle(int family, float size, int style, RgbColor color)
	{
		super(family, size, style, color);
	}
}

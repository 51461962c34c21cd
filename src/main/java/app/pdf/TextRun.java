package app.pdf;

import com.lowagie.text.Phrase;

/** A text written in one style.
 **/
public class TextRun extends Phrase
{
	/** Create the text run.
	 *
	 * @param text The text.
	 * @param style The style of the text.
	 */
	public TextRun(String text, TextStyle style)
	{
		super(text, style);
	}
}

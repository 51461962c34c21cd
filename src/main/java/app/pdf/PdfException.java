package app.pdf;

/** Unchecked wrapper for an exception met while writing a PDF.
 **/
public class PdfException extends RuntimeException
{
	/** Wrap the given exception.
	 *
	 * @param cause The exception to wrap.
	 */
	public PdfException(Exception cause)
	{
		super(cause);
	}
}

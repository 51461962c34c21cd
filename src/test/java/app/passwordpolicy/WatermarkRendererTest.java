package app.passwordpolicy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.pdf.PageInfo;
import app.pdf.layout.PageContext;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.FinalText;
import com.lowagie.text.pdf.parser.ParsedText;
import com.lowagie.text.pdf.parser.ParsedTextImpl;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.lowagie.text.pdf.parser.TextAssembler;
import com.lowagie.text.pdf.parser.Word;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs WatermarkRenderer over a PDF of several pages, the way the main window saves one.
 **/
class WatermarkRendererTest
{
	/** Number of pages of the test PDF */
	private static final int PAGES = 4;

	/** Every page carries one row (site, watermark, site) near the top, one near the bottom, and no more. */
	@Test
	void marksEveryPageWithOneRowAtTopAndOneAtBottom(@TempDir Path dir) throws Exception
	{
		ResourceBundle bundle = ResourceBundle.getBundle("resources/doc");
		String site = bundle.getString("www");
		// White space is dropped on both sides of each comparison, so a row wrapped across lines
		// still matches.
		String row = strip(site + bundle.getString("wm") + site);

		// A PDF whose own text lies in the middle of each page
		String plain = dir.resolve("plain.pdf").toString(), marked = dir.resolve("marked.pdf").toString();
		// The 300-point top margin pushes the body text down into the middle band, clear of the
		// 72-point bands checked below.
		Document document = new Document(PageSize.A4, 36, 36, 300, 36);
		PdfWriter.getInstance(document, new FileOutputStream(plain));
		document.open();
		for (int n = 1; n <= PAGES; n++)
		{
			// A new page on a still-empty document adds no page, so the loop yields exactly PAGES
			// pages.
			document.newPage();
			document.add(new Paragraph("Body of page " + n));
		}
		document.close();

		// Save it as the main window does
		PdfReader reader = new PdfReader(plain);
		PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(marked));
		WatermarkRenderer renderer = new WatermarkRenderer();
		for (int n = 1; n <= reader.getNumberOfPages(); n++)
		{
			// Drawing on the over content puts the rows above each page's own text; all four
			// margins are 36 points.
			renderer.onPageEnd(new PageContext(stamper.getOverContent(n)), new PageInfo(reader.getPageSizeWithRotation(n), 36, 36, 36, 36));
		}
		stamper.close();

		// Read back each page's texts in the band near the top, the middle and the band near the bottom
		PdfReader result = new PdfReader(marked);
		assertEquals(PAGES, result.getNumberOfPages());
		for (int n = 1; n <= PAGES; n++)
		{
			final float height = result.getPageSize(n).getHeight();
			final StringBuilder top = new StringBuilder(), middle = new StringBuilder(), bottom = new StringBuilder();
			// Only parsed text pieces are sorted into the bands; every other callback does
			// nothing.
			new PdfTextExtractor(result, new TextAssembler()
			{
				public void process(ParsedText text, String context)
				{
					// Index 1 is the vertical coordinate; on A4, 842 points high, text above 770
					// counts as top and text below 72 as bottom.
					float y = text.getStartPoint().get(1);
					(y > height - 72 ? top : y < 72 ? bottom : middle).append(strip(text.getText()));
				}
				public FinalText endParsingContext(String context)
				{
					return null;
				}
				public String getWordId()
				{
					return "";
				}
				public void process(FinalText text, String context)
				{
				}
				public void process(Word word, String context)
				{
				}
				public void renderText(FinalText text)
				{
				}
				public void renderText(ParsedTextImpl text)
				{
				}
				public void setPage(int page)
				{
				}
				public void reset()
				{
				}
			}).getTextFromPage(n);
			assertEquals(row, top.toString(), "top of page " + n);
			assertEquals("Bodyofpage" + n, middle.toString(), "middle of page " + n);
			assertEquals(row, bottom.toString(), "bottom of page " + n);
		}
		result.close();
	}

	/** @return The text without white space, as cells may wrap it. */
	private static String strip(String text)
	{
		return text.replaceAll("\\s", "");
	}
}

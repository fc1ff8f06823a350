/*
 * Publishes all chosen models into one report document, Word through Apache POI or PDF through
 * PDFBox. The format comes from the publish property "content-type", else the profile setting,
 * else PDF, and editProfile lets the user change that setting. Both writers lay out, per model, a
 * bold title, the diagram from diagram and a Symbols heading with one line per symbol name; the
 * PDF writer tracks its own vertical position and adds pages when symbols run out of room.
 */
package se.pelrabex.mt.publish.html;

import galvovan.language.Babel;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.BiFunction;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

import se.pelrabex.extender.imageexport.PNGImageExporter;
import se.pelrabex.extensions.publish.MutablePublishProfile;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.mt.tools.text.StringUtil;

/**
 * The report publish service: one Word (.docx) or PDF document (property or profile setting "content-type") holding, per model,
 * its title, its diagram and the names of its symbols.
 */
public class ReportPublishService extends AbstractPublishService
{
	public static final String TYPE = "2conciliate_report_profile";
	private static final String CONTENT_TYPE = "content-type";
	private static final String PDF = "application/pdf";
	private static final String DOCX = "application/docx";
	/**
	 * PDF page margin in points.
	 */
	private static final float MARGIN = 50;

	/**
	 * Taken once at construction; unlike getName, the dialog and report labels keep using this
	 * bundle.
	 */
	private final ResourceBundle bundle = Babel.getInstance().getLanguageBundle();

	public ReportPublishService()
	{
		super(TYPE, "document_text.png");
	}

	@Override
	public boolean isEditable()
	{
		return true;
	}

	@Override
	public void editProfile(Window owner, MutablePublishProfile profile, Runnable onDone)
	{
		PublishxProfile report = (PublishxProfile) profile;
		String[] formats = { "PDF", "Word" };
		// Word is preselected only when the stored value is the DOCX type; a missing setting shows
		// PDF.
		Object format = JOptionPane.showInputDialog(owner, bundle.getString("ReportPublishService.format"), getName(), JOptionPane.QUESTION_MESSAGE, null,
				formats, DOCX.equals(report.get(CONTENT_TYPE, PDF)) ? formats[1] : formats[0]);
		if (format != null)
		{
			// The identity test works because the dialog returns one of the array's own elements;
			// a cancelled dialog gives null and leaves profile and callback untouched.
			report.set(CONTENT_TYPE, format == formats[1] ? DOCX : PDF);
			onDone.run();
		}
	}

	@Override
	protected BiFunction<Path, String, Boolean> write(PublishxProfile profile, List<MTCompleteModel> models, MTLanguage language,
			Map<String, Object> properties, File folder) throws IOException
	{
		// A "content-type" property of "application/docx" gives Word even if the profile says PDF;
		// neither set gives PDF.
		boolean docx = DOCX.equals(properties.getOrDefault(CONTENT_TYPE, profile.get(CONTENT_TYPE, PDF)));
		// One model names the file after itself, more use the profile title; invalid file name
		// characters are stripped before the extension.
		String name = StringUtil.stripFileNameOfInvalidCharacters(models.size() == 1 ? models.get(0).getTitle() : profile.getTitle()) + (docx ? ".docx" : ".pdf");
		try (OutputStream out = Files.newOutputStream(new File(folder, name).toPath()))
		{
			if (docx)
			{
				writeWord(models, language, out);
			}
			else
			{
				writePdf(models, language, out);
			}
		}
		return (path, fileName) -> fileName.equals(name);
	}

	private void writeWord(List<MTCompleteModel> models, MTLanguage language, OutputStream out) throws IOException
	{
		try (XWPFDocument doc = new XWPFDocument())
		{
			for (MTCompleteModel model : models)
			{
				XWPFParagraph title = doc.createParagraph();
				// The new title paragraph makes the count 1 for the first model, so only later
				// models start on a new page.
				title.setPageBreak(doc.getParagraphs().size() > 1);
				run(title, model.getTitle(), 18);
				BufferedImage image = diagram(model, language);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				// Diagrams wider than 450 are shrunk to that width, one pixel taken as one point:
				// 900 by 300 becomes 450 by 150 points, then converted to EMU.
				double scale = Math.min(1, 450.0 / image.getWidth());
				doc.createParagraph().createRun().addPicture(new ByteArrayInputStream(png.toByteArray()), Document.PICTURE_TYPE_PNG, "diagram.png",
						Units.toEMU(image.getWidth() * scale), Units.toEMU(image.getHeight() * scale));
				run(doc.createParagraph(), bundle.getString("Publish.symbols"), 13);
				for (String symbol : symbolNames(model, language))
				{
					doc.createParagraph().createRun().setText(symbol);
				}
			}
			doc.write(out);
		}
		catch (InvalidFormatException ex)
		{
			// addPicture's InvalidFormatException is passed on as an IOException to fit the
			// signature.
			throw new IOException(ex);
		}
	}

	private static void run(XWPFParagraph paragraph, String text, int size)
	{
		XWPFRun run = paragraph.createRun();
		run.setBold(true);
		run.setFontSize(size);
		run.setText(text);
	}

	private void writePdf(List<MTCompleteModel> models, MTLanguage language, OutputStream out) throws IOException
	{
		PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
		PDType1Font plain = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
		PDRectangle a4 = PDRectangle.A4;
		try (PDDocument doc = new PDDocument())
		{
			for (MTCompleteModel model : models)
			{
				PDPage page = new PDPage(a4);
				doc.addPage(page);
				// The stream is swapped when symbols spill onto a new page, so it is closed by
				// hand before each switch and after each model.
				PDPageContentStream content = new PDPageContentStream(doc, page);
				float y = text(content, bold, 18, model.getTitle(), a4.getHeight() - MARGIN);
				BufferedImage image = diagram(model, language);
				// The image fits the side margins and half the page height, never enlarged: 1000
				// by 400 px gives about 0.495, roughly 495 by 198 points.
				float scale = Math.min(1, Math.min((a4.getWidth() - 2 * MARGIN) / image.getWidth(), a4.getHeight() / 2 / image.getHeight()));
				y -= image.getHeight() * scale;
				content.drawImage(LosslessFactory.createFromImage(doc, image), MARGIN, y, image.getWidth() * scale, image.getHeight() * scale);
				y = text(content, bold, 13, bundle.getString("Publish.symbols"), y - 20);
				for (String symbol : symbolNames(model, language))
				{
					// Only the symbol lines wrap to a fresh A4 page, restarting at the top margin;
					// title and image always stay on the model's first page.
					if (y < MARGIN)
					{
						content.close();
						page = new PDPage(a4);
						doc.addPage(page);
						content = new PDPageContentStream(doc, page);
						y = a4.getHeight() - MARGIN;
					}
					y = text(content, plain, 11, symbol, y);
				}
				content.close();
			}
			doc.save(out);
		}
	}

	/**
	 * Writes a line of text below y at the left margin; returns the y below it. Line breaks and other white space become spaces, and
	 * characters that the font cannot encode become '?'.
	 */
	private static float text(PDPageContentStream content, PDType1Font font, float size, String text, float y) throws IOException
	{
		StringBuilder line = new StringBuilder();
		// showText cannot draw characters outside the font's encoding, so white space, line breaks
		// included, becomes a space and any unencodable code point becomes '?'.
		text.codePoints().forEach(c -> line.append(Character.isWhitespace(c) ? " " : font.getEncoding().contains(font.getGlyphList().codePointToName(c))
				? Character.toString(c) : "?"));
		content.beginText();
		content.setFont(font, size);
		// The baseline sits one font size below y.
		content.newLineAtOffset(MARGIN, y - size);
		content.showText(line.toString());
		content.endText();
		// Line height is 1.6 times the size: 11 point text moves down 17.6 points.
		return y - size * 1.6f;
	}

	private static BufferedImage diagram(MTCompleteModel model, MTLanguage language) throws IOException
	{
		// A new exporter per call; imageProperties gives the model's full extent without shadows.
		return new PNGImageExporter().createImage(model, language, imageProperties(model));
	}
}

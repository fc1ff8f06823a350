/*
 * Exports the diagram of the model on the selected page to a one-page A4 PDF that the user names.
 * showPrintDialog checks the selection, asks for a file, then hands loading and writing to a
 * SwingWorker, so the model is loaded and rendered off the event thread while a wait cursor shows.
 * write renders the whole model into an image through the renderer service and places it at the
 * top left of the page, shrunk to fit but never enlarged.
 */
package se.pelrabex.mt.print;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.print.PrintService;
import se.pelrabex.extensions.renderer.ModelRenderer;
import se.pelrabex.extensions.renderer.RendererService;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.Page;

/**
 * The print service: writes the diagram of the model of the selected page, as stored, to a PDF file that the user
 * picks, on one A4 page. Registers itself when the framework starts.
 */
public class PdfPrintService implements PrintService, BundleActivator
{
	/**
	 * Margin in PDF points (1/72 inch), about 10 mm, kept free on every side of the image.
	 */
	private static final float MARGIN = 28;

	@Override
	public void start(final BundleContext context)
	{
		context.registerService(PrintService.class, this, null);
	}

	@Override
	public void stop(final BundleContext context)
	{
	}

	@Override
	public void showPrintDialog(final Frame parent, final Map<String, Object> options)
	{
		final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
		final Binder binder = ExtensionFramework.getService(Binder.class);
		final Page<?> page = binder == null ? null : binder.getSelectedPage();
		if (page == null || !(page.getContent() instanceof MTModelHeader))
		{
			JOptionPane.showMessageDialog(parent, langBundle.getString("PdfPrintService.noModel"),
					langBundle.getString("Print_to_PDF"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		final MTModelHeader header = (MTModelHeader) page.getContent();
		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(langBundle.getString("Print_to_PDF"));
		chooser.setFileFilter(new FileNameExtensionFilter("PDF", "pdf"));
		// Characters that Windows forbids in file names become underscores, so the title
		// "Sales/Q1: draft" proposes "Sales_Q1_ draft.pdf".
		chooser.setSelectedFile(new File(header.getTitle().replaceAll("[\\\\/:*?\"<>|]", "_") + ".pdf"));
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		final File chosen = chooser.getSelectedFile();
		// The check ignores case: "plan.PDF" is kept, while "plan" or "plan.txt" get ".pdf"
		// appended in the same folder.
		final File file = chosen.getName().toLowerCase().endsWith(".pdf") ? chosen
				: new File(chosen.getParentFile(), chosen.getName() + ".pdf");
		Application.displayWaitCursor();
		new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				final MTStore store = ExtensionFramework.getStore();
				// Shadows are on only when the option is exactly Boolean.TRUE; a missing key or
				// the text "true" leaves them off.
				write(store.getCurrentWorkspace().loadModel(header), store, Boolean.TRUE.equals(options.get("use.shadows")), file);
				return null;
			}

			@Override
			protected void done()
			{
				Application.hideWaitCursor();
				// get rethrows any failure of doInBackground wrapped in an ExecutionException, so
				// a failed load, render or save reaches the handler instead of the success
				// message.
				try
				{
					get();
					JOptionPane.showMessageDialog(parent, String.format(langBundle.getString("PdfPrintService.done"),
							file.getAbsolutePath()), langBundle.getString("Print_to_PDF"), JOptionPane.INFORMATION_MESSAGE);
				}
				catch (final Exception ex)
				{
					ExceptionHandler.show(ex);
				}
			}
		}.execute();
	}

	/**
	 * Draws the model with the renderer service and writes the image, scaled down to fit, on an A4 page (landscape
	 * for a wide model) of a new PDF file.
	 */
	static void write(final MTCompleteModel model, final MTStore store, final boolean shadows, final File file)
			throws IOException
	{
		final RendererService service = ExtensionFramework.getService(RendererService.class);
		final ModelRenderer<Graphics2D> renderer = service == null ? null
				: service.createModelRenderer("image/png", Graphics2D.class);
		// With no renderer service, or no Graphics2D renderer for PNG from it, nothing is written
		// and the worker reports this exception.
		if (renderer == null)
		{
			throw new IllegalStateException("No renderer service is registered");
		}
		final Rectangle bounds = model.getBounds();
		// The image spans from the origin to the model's far edges: bounds at (40, 30) sized 500
		// by 300 give 540 by 330. The minimum of 1 keeps an empty model from a zero size, which
		// BufferedImage rejects.
		final BufferedImage image = new BufferedImage(Math.max(1, bounds.x + bounds.width),
				Math.max(1, bounds.y + bounds.height), BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		// TYPE_INT_RGB has no alpha and starts black, so the background is painted white first.
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderer.setModel(model);
		renderer.setLayers(null);
		renderer.setLanguages(Collections.singletonList(store.getCurrentLanguage()));
		renderer.setColorScheme(store.getCurrentRepository().getCurrentColorScheme());
		renderer.setAttribute("use.shadows", shadows);
		renderer.render(g);
		g.dispose();
		try (PDDocument document = new PDDocument())
		{
			// A wider than tall image gets landscape A4 by swapping the sides, about 842 by 595
			// points; square or tall images stay portrait.
			final PDRectangle box = image.getWidth() > image.getHeight()
					? new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth())
					: PDRectangle.A4;
			final PDPage pdfPage = new PDPage(box);
			document.addPage(pdfPage);
			final PDImageXObject picture = LosslessFactory.createFromImage(document, image);
			// Example: a 1200 by 600 image on landscape gives min(1, 786/1200, 539/600), about
			// 0.655, so it is drawn about 786 by 393 points.
			final float scale = Math.min(1, Math.min((box.getWidth() - 2 * MARGIN) / image.getWidth(),
					(box.getHeight() - 2 * MARGIN) / image.getHeight()));
			try (PDPageContentStream content = new PDPageContentStream(document, pdfPage))
			{
				// PDF y runs upward from the bottom, so the scaled height is subtracted from the
				// top margin to pin the image to the top left.
				content.drawImage(picture, MARGIN, box.getHeight() - MARGIN - image.getHeight() * scale,
						image.getWidth() * scale, image.getHeight() * scale);
			}
			document.save(file);
		}
	}
}

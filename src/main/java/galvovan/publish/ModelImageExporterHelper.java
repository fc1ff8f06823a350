/*
 * Lets the user save a model as an image. saveToImage collects the exporter services marked
 * visible in the UI, asks for a file and format, maps the chosen filter back to its exporter, and
 * adds an extension when needed. It then writes on a SwingWorker under the wait cursor and shows
 * any failure in done. write loads the full model, passes its size and options as properties, and
 * deletes the temporary fill-image folder afterwards.
 */
package galvovan.publish;

import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.imageexport.ModelImageExporter;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.mt.measurement.Length;
import se.pelrabex.mt.measurement.Unit;
import se.pelrabex.mt.tools.file.FileUtil;
import se.pelrabex.mt.tools.text.StringUtil;

/**
 * Saves a model as an image: the user picks a file and a format among the image exporter services shown in the UI.
 */
public final class ModelImageExporterHelper
{
	private ModelImageExporterHelper()
	{
	}

	public static void saveToImage(MTModelHeader header)
	{
		ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
		List<ModelImageExporter> exporters = new ArrayList<>();
		for (ModelImageExporter exporter : ExtensionFramework.getServices(ModelImageExporter.class))
		{
			if (exporter.isVisibleInUI())
			{
				exporters.add(exporter);
			}
		}
		// With no exporter, the user gets a message and no file chooser.
		if (exporters.isEmpty())
		{
			JOptionPane.showMessageDialog(Application.getMainFrame(),
					langBundle.getString("ModelImageExporterHelper.noExporter"), langBundle.getString("Export_To_Image..."),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(langBundle.getString("Export_To_Image..."));
		chooser.setAcceptAllFileFilterUsed(false);
		for (ModelImageExporter exporter : exporters)
		{
			chooser.addChoosableFileFilter(exporter.getFilter());
		}
		// With the all-files filter off, the chooser's filter is always one of the exporters'
		// filters, starting with the first.
		chooser.setFileFilter(exporters.get(0).getFilter());
		// The suggested name is the model title with characters invalid in file names stripped.
		chooser.setSelectedFile(new File(StringUtil.stripFileNameOfInvalidCharacters(header.getTitle())));
		if (chooser.showSaveDialog(Application.getMainFrame()) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		// The match is by identity, so it relies on getFilter returning the same object that was
		// added to the chooser. If none matches, the first exporter is used.
		ModelImageExporter chosen = exporters.get(0);
		for (ModelImageExporter exporter : exporters)
		{
			if (exporter.getFilter() == chooser.getFileFilter())
			{
				chosen = exporter;
			}
		}
		File file = withExtension(chooser.getSelectedFile(), chosen.getFilter());
		// This effectively-final copy is what the anonymous worker captures.
		ModelImageExporter exporter = chosen;

		Application.displayWaitCursor();
		new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				write(header, exporter, file);
				return null;
			}

			@Override
			protected void done()
			{
				// The cursor is restored before get, so a failure does not leave the wait cursor
				// showing.
				Application.hideWaitCursor();
				try
				{
					get();
				}
				catch (InterruptedException | ExecutionException ex)
				{
					ExceptionHandler.show(ex);
				}
			}
		}.execute();
	}

	private static void write(MTModelHeader header, ModelImageExporter exporter, File file) throws Exception
	{
		MTStore store = ExtensionFramework.getStore();
		MTCompleteModel model = store.getCurrentWorkspace().loadModel(header);
		Rectangle bounds = model.getBounds();
		Map<String, Object> props = new HashMap<>();
		// Width is the right edge of the bounds, so the image also covers the space left of them.
		// For example, bounds at x 40 with width 600 give 640 px.
		props.put("width", new Length(bounds.getX() + bounds.getWidth(), Unit.PX).toCanonicalString());
		props.put("height", new Length(bounds.getY() + bounds.getHeight(), Unit.PX).toCanonicalString());
		props.put("use.shadows", ApplicationProfileDudemeister.instance().isDrawShadows());
		// The finally block removes this folder whether the exporter succeeds or throws.
		Path fillImgDir = Files.createTempDirectory("ModelImageExporter");
		props.put("fillImgDirectory", fillImgDir.toString());
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file)))
		{
			exporter.write(model, store.getCurrentLanguage(), out, props);
		}
		finally
		{
			FileUtil.deltree(fillImgDir.toFile());
		}
	}

	/**
	 * The name is compared without regard to case: "Plan.PNG" is kept as it is for a png filter,
	 * while "Plan" becomes "Plan.png" using the filter's first extension.
	 */
	private static File withExtension(File file, FileNameExtensionFilter filter)
	{
		String name = file.getName().toLowerCase(Locale.ROOT);
		for (String ext : filter.getExtensions())
		{
			if (name.endsWith("." + ext.toLowerCase(Locale.ROOT)))
			{
				return file;
			}
		}
		return new File(file.getParentFile(), file.getName() + "." + filter.getExtensions()[0]);
	}
}

/*
 * Publishes the models as static HTML: per model it writes model-<id>.svg with the diagram and
 * model-<id>.html showing that image under a link back to the index plus the symbol names, then
 * index.html linking every model page under the profile title.
 */
package se.pelrabex.mt.publish.html;

import galvovan.language.Babel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import se.pelrabex.extender.imageexport.SVGImageExporter;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;

/**
 * The HTML publish service: an index page listing the models, and a page per model with its SVG diagram and its symbols.
 */
public class HtmlPublishService extends AbstractPublishService
{
	public static final String TYPE = "2conciliate_html_profile";

	public HtmlPublishService()
	{
		super(TYPE, "earth.png");
	}

	@Override
	protected BiFunction<Path, String, Boolean> write(PublishxProfile profile, List<MTCompleteModel> models, MTLanguage language,
			Map<String, Object> properties, File folder) throws IOException
	{
		SVGImageExporter svg = new SVGImageExporter();
		StringBuilder index = new StringBuilder("<ul>\n");
		for (MTCompleteModel model : models)
		{
			// The model id keeps file names apart and gives them the "model-" prefix that the
			// returned filter matches.
			String name = "model-" + model.getID();
			try (OutputStream out = Files.newOutputStream(new File(folder, name + ".svg").toPath()))
			{
				svg.write(model, language, out, imageProperties(model));
			}
			StringBuilder page = new StringBuilder("<p><a href=\"index.html\">").append(escape(profile.getTitle())).append("</a></p>\n<img src=\"")
					.append(name).append(".svg\" alt=\"").append(escape(model.getTitle())).append("\">\n<h2>")
					.append(Babel.getInstance().getLanguageBundle().getString("Publish.symbols")).append("</h2>\n<ul>\n");
			for (String symbol : symbolNames(model, language))
			{
				page.append("<li>").append(escape(symbol)).append("</li>\n");
			}
			writePage(new File(folder, name + ".html"), model.getTitle(), page.append("</ul>"));
			index.append("<li><a href=\"").append(name).append(".html\">").append(escape(model.getTitle())).append("</a></li>\n");
		}
		writePage(new File(folder, "index.html"), profile.getTitle(), index.append("</ul>"));
		// Accepts exactly the names this method can produce: index.html and anything starting with
		// "model-".
		return (path, fileName) -> fileName.equals("index.html") || fileName.startsWith("model-");
	}

	private static void writePage(File file, String title, CharSequence body) throws IOException
	{
		// body is inserted unescaped, so callers escape its parts, as write does;
		// Files.writeString writes UTF-8, matching the meta charset.
		Files.writeString(file.toPath(), "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head>\n<body>\n<h1>"
				+ escape(title) + "</h1>\n" + body + "\n</body></html>\n");
	}

	private static String escape(String text)
	{
		// The ampersand goes first so entities added afterwards are not escaped again: "A<B & C"
		// becomes "A&lt;B &amp; C".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

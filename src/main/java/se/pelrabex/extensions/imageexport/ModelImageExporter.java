/*
 * Declares an image exporter for models; callers holding Properties use the default write, which
 * copies them into a map and delegates to the map-based write.
 */
package se.pelrabex.extensions.imageexport;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.filechooser.FileNameExtensionFilter;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;

/**
 * Writes a model as an image of one MIME type; registered as a service.
 */
public interface ModelImageExporter
{
	String getMimeType();

	FileNameExtensionFilter getFilter();

	boolean isVisibleInUI();

	void write(MTCompleteModel model, MTLanguage language, OutputStream out, Map<String, Object> properties) throws IOException;

	default void write(MTCompleteModel model, MTLanguage language, OutputStream out, Properties properties) throws IOException
	{
		Map<String, Object> map = new HashMap<>();
		// stringPropertyNames includes default properties and skips entries whose key or value is
		// not a String, so the map holds only String values.
		for (String key : properties.stringPropertyNames())
		{
			map.put(key, properties.getProperty(key));
		}
		write(model, language, out, map);
	}
}

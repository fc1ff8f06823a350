package se.pelrabex.extensions.print;

import java.awt.Frame;
import java.util.Map;

/**
 * Prints the current model; registered as a service.
 */
public interface PrintService
{
	/**
	 * The parent window owns the dialog; options is a free-form map of named settings.
	 */
	void showPrintDialog(Frame parent, Map<String, Object> options);
}

/*
 * Registers the bundle's three publish services, each with its component name, and the
 * saved-profile locator with the OSGi framework at start. stop does nothing, as the framework
 * unregisters a stopping bundle's services itself.
 */
package se.pelrabex.mt.publish.html;

import galvovan.publish.wizard.PublishExcelService;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import se.pelrabex.extensions.publish.PublishProfileLocatorService;
import se.pelrabex.extensions.publish.PublishService;

/**
 * Registers the publish services under their component names (the HTML service under both HTML names) and the saved profiles' locator.
 */
public class PublishActivator implements BundleActivator
{
	@Override
	public void start(BundleContext context)
	{
		// The String array makes component.name multi-valued, so a lookup by either name finds
		// this one instance.
		register(context, new HtmlPublishService(), new String[] { "se.pelrabex.mt.publish.html.publish-service", "se.pelrabex.mt.publish.html.publish-html-v2" });
		register(context, new ReportPublishService(), "se.pelrabex.mt.publish.html.report-publish-service");
		register(context, new PublishExcelService(), PublishExcelService.class.getName());
		context.registerService(PublishProfileLocatorService.class, new SavedProfileLocator(), null);
	}

	/**
	 * componentName is an Object so it can carry one name or an array of names.
	 */
	private static void register(BundleContext context, PublishService service, Object componentName)
	{
		Hashtable<String, Object> properties = new Hashtable<>();
		properties.put("component.name", componentName);
		context.registerService(PublishService.class, service, properties);
	}

	@Override
	public void stop(BundleContext context)
	{
	}
}

package se.pelrabex.mt.osgi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.util.tracker.ServiceTracker;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.attribute.AttributeAggregator;
import se.pelrabex.extensions.attribute.AttributeDataType;
import se.pelrabex.extensions.attribute.AttributeEditor;
import se.pelrabex.extensions.attribute.AttributePresenter;
import se.pelrabex.extensions.drawable.DrawableFactory;
import se.pelrabex.extensions.drawable.DrawableIconFactory;
import se.pelrabex.extensions.messaging.MessageService;
import se.pelrabex.extensions.renderer.ModelDecorator;
import se.pelrabex.extensions.renderer.RendererService;
import se.pelrabex.extensions.router.EdgeRouter;
import se.pelrabex.extensions.type.rule.ModelingLookAndFeel;
import se.pelrabex.extensions.type.rule.ModelingRules;
import se.pelrabex.extensions.ui.ModelingActionProvider;
import se.pelrabex.extensions.ui.editors.EditorFactory;
import se.pelrabex.extensions.ui.modeling.ModelListener;
import se.pelrabex.extensions.ui.widgets.WidgetFactory;

/**
 * Hands the store to the shell and tracks the services that the shell uses: on every change it passes the tracked
 * services (highest ranking first; a single service setter gets the first one or null) to ShellImpl's setters on the
 * event dispatch thread.
 */
public class ShellInjector
{
	private final BundleContext context;

	private final ShellImpl shell;

	public ShellInjector(final BundleContext context, final ShellImpl shell)
	{
		this.context = context;
		this.shell = shell;
	}

	/**
	 * Sets the store of the shell and starts tracking.
	 */
	public void open()
	{
		// Set before any tracker opens; tracked services are delivered later on the event dispatch
		// thread.
		shell.setStore(ExtensionFramework.getStore());
		trackOne(MessageService.class, shell::setMessageService);
		trackOne(RendererService.class, shell::setRendererService);
		trackOne(WidgetFactory.class, shell::setWidgetFactory);
		trackOne(DrawableIconFactory.class, shell::setDrawableIconFactory);
		trackOne(ConfigurationAdmin.class, shell::setConfigurationAdmin);
		track(EdgeRouter.class, shell::setEdgeRouters);
		track(DrawableFactory.class, shell::setDrawableFactories);
		track(ModelingLookAndFeel.class, shell::setModelingLookAndFeels);
		track(ModelListener.class, shell::setModelListeners);
		track(ModelingActionProvider.class, shell::setActionProviders);
		track(ModelingRules.class, shell::setModelingRules);
		track(ModelDecorator.class, shell::setModelDecorators);
		track(EditorFactory.class, shell::setEditorFactories);
		// The attribute setters take arrays, so each list is converted on every delivery.
		track(AttributePresenter.class, l -> shell.setAttributePresenters(l.toArray(new AttributePresenter<?>[0])));
		track(AttributeEditor.class, l -> shell.setAttributeEditors(l.toArray(new AttributeEditor[0])));
		track(AttributeDataType.class, l -> shell.setAttributeDataTypes(l.toArray(new AttributeDataType[0])));
		track(AttributeAggregator.class, l -> shell.setAttributeAggregators(l.toArray(new AttributeAggregator[0])));
	}

	private <T> void trackOne(final Class<T> type, final Consumer<T> setter)
	{
		// The first element is the highest ranking service. An empty list gives null, so removing
		// the last service clears the shell's.
		track(type, l -> setter.accept(l.isEmpty() ? null : l.get(0)));
	}

	<T> void track(final Class<T> type, final Consumer<List<T>> setter)
	{
		// Each call opens its own tracker, and it is not closed here.
		new ServiceTracker<T, T>(context, type, null)
		{
			@Override
			public T addingService(final ServiceReference<T> reference)
			{
				final T service = super.addingService(reference);
				// the tracker records the service only after this returns: the list is made with it
				SwingUtilities.invokeLater(() -> setter.accept(services(reference, service)));
				return service;
			}

			@Override
			public void modifiedService(final ServiceReference<T> reference, final T service)
			{
				// A modified service may have a new ranking, so the whole list is sorted and sent
				// again.
				deliver();
			}

			@Override
			public void removedService(final ServiceReference<T> reference, final T service)
			{
				// The default removedService ungets the service. The later delivery no longer
				// finds it among the tracked references.
				super.removedService(reference, service);
				deliver();
			}

			/**
			 * Runs the setter later on the EDT, when the tracker's state includes the change.
			 */
			private void deliver()
			{
				SwingUtilities.invokeLater(() -> setter.accept(services(null, null)));
			}

			/**
			 * The tracked services, with the one being added (when not null) though the tracker may not hold it yet.
			 */
			private List<T> services(final ServiceReference<T> adding, final T added)
			{
				final ServiceReference<T>[] tracked = getServiceReferences();
				// getServiceReferences returns null when nothing is tracked.
				final List<ServiceReference<T>> refs = tracked == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(tracked));
				// The contains check keeps the added service from appearing twice once the tracker
				// holds it.
				if (added != null && !refs.contains(adding))
				{
					refs.add(adding);
				}
				final List<T> result = new ArrayList<>();
				if (!refs.isEmpty())
				{
					// ServiceReference order rises with ranking and, for equal rankings, with a
					// lower service id. Reversed, the highest ranking comes first, ties by lowest
					// id.
					refs.sort(Collections.reverseOrder());
					for (final ServiceReference<T> ref : refs)
					{
						// The tracker does not hold the service being added yet, so its instance
						// is passed in. Services gone in the meantime give null and are skipped.
						final T service = ref.equals(adding) ? added : getService(ref);
						if (service != null)
						{
							result.add(service);
						}
					}
				}
				return result;
			}
		}.open();
	}
}

/*
 * Gives a model a tab whose panel stays empty until load() reads the model on a SwingWorker and,
 * back on the event dispatch thread, build() makes the modelling model, selection model, view and
 * controller and puts the view in the panel. Service setters and addSelectionListener keep their
 * values in fields that build() hands over; once built, whenBuilt makes most setters also forward
 * the new value at once. Actions given to onActivate wait for the end of build. The saved flag
 * goes false on undoable edits and true again when the store's save completes, with change events
 * on each flip.
 */
package se.pelrabex.mt.osgi;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;

import se.pelrabex.extensions.renderer.ModelRenderer;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.mt.gui.Grid;
import se.pelrabex.mt.shell.modeling.impl.DefaultBreakdownsModel;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingController;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingModel;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingView;
import se.pelrabex.mt.shell.modeling.impl.dnd.ModelingClipboardHandler;
import se.pelrabex.mt.shell.modeling.selection.impl.DefaultSelectionModel;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import se.pelrabex.extensions.attribute.AttributeAggregator;
import se.pelrabex.extensions.attribute.AttributeDataType;
import se.pelrabex.extensions.attribute.AttributeEditor;
import se.pelrabex.extensions.attribute.AttributePresenter;
import se.pelrabex.extensions.drawable.DrawableFactory;
import se.pelrabex.extensions.drawable.DrawableIconFactory;
import se.pelrabex.extensions.renderer.ModelDecorator;
import se.pelrabex.extensions.renderer.RendererService;
import se.pelrabex.extensions.router.EdgeRouter;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.rule.ModelingLookAndFeel;
import se.pelrabex.extensions.type.rule.ModelingRules;
import se.pelrabex.extensions.ui.ModelingActionProvider;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.extensions.ui.modeling.ModelListener;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.extensions.ui.widgets.WidgetFactory;
import se.pelrabex.mt.shell.binder.BinderImpl;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.shell.modeling.impl.AttributeEventHandler;
import se.pelrabex.mt.shell.modeling.impl.AttributeFilter;
import se.pelrabex.mt.shell.modeling.selection.SelectionListener;

/**
 * The binder page of a model. It is shown as a tab at once; load() then reads the model and builds its modelling view
 * and controller in the page's component. The shell passes its services to the page as they change. Edits store
 * themselves as they are made: the page is unsaved only until the store has written them.
 */
public class LazyModelPage implements Page<MTModelHeader>
{
	/**
	 * If model pages show the view pane maximized.
	 */
	public static boolean maximizeViewPane;

	/**
	 * Gives the title, the type id for the icon and the model type, and the key that the workspace
	 * loads the model by.
	 */
	private final MTModelHeader header;

	private final ShellImpl shell;

	private final MTStore store;

	private final ResourceBundle langBundle;

	/**
	 * The tab's content, empty until build adds the view in its centre.
	 */
	private final JPanel component = new JPanel(new BorderLayout());

	/**
	 * Told through stateChanged each time the saved flag flips.
	 */
	private final EventListenerList listeners = new EventListenerList();

	private WidgetFactory widgets;

	private DrawableIconFactory iconFactory;

	private RendererService rendererService;

	/**
	 * These lists are replaced whole by their setters; build passes whichever are held at that
	 * moment to the controller or view.
	 */
	private List<EdgeRouter> edgeRouters = new ArrayList<>();

	private List<DrawableFactory> drawableFactories = new ArrayList<>();

	private List<ModelingLookAndFeel> lafs = new ArrayList<>();

	private List<ModelListener> modelListeners = new ArrayList<>();

	private List<ModelingActionProvider> actionProviders = new ArrayList<>();

	private List<ModelingRules> modelingRules = new ArrayList<>();

	private List<ModelDecorator> modelDecorators = new ArrayList<>();

	private List<ModelExtension> modelExtensions = new ArrayList<>();

	/**
	 * Kept so listeners added before loading can be attached in build.
	 */
	private final List<SelectionListener> selectionListeners = new ArrayList<>();

	/**
	 * Actions waiting for the model; build runs them once and then empties the list.
	 */
	private final List<Consumer<? super ModelingModel>> onActivate = new ArrayList<>();

	private DefaultModelingModel model;

	private DefaultSelectionModel selectionModel;

	private DefaultModelingView view;

	/**
	 * Set in build after the view, so a non-null controller means the page is built and view is
	 * set.
	 */
	private DefaultModelingController controller;

	/**
	 * Starts true: a page with no edits has nothing to save.
	 */
	private boolean saved = true;

	public LazyModelPage(final MTModelHeader header, final BinderImpl binder, final ShellImpl shell, final MTStore store,
			final Map<ModelType, AttributeFilter> attributeFilters, final AttributeEventHandler attributeEventHandler,
			final WidgetFactory widgets, final DrawableIconFactory iconFactory, final RendererService rendererService,
			final ResourceBundle langBundle)
	{
		// The services given here serve until the shell passes newer ones through the setters.
		this.header = header;
		this.shell = shell;
		this.store = store;
		this.widgets = widgets;
		this.iconFactory = iconFactory;
		this.rendererService = rendererService;
		this.langBundle = langBundle;
	}

	/**
	 * Loads the model in the background and shows it in the page; completes exceptionally when loading fails.
	 */
	public CompletableFuture<Void> load()
	{
		// Completed from done() on the event dispatch thread.
		CompletableFuture<Void> loaded = new CompletableFuture<>();
		new SwingWorker<MTCompleteModel, Void>()
		{
			@Override
			protected MTCompleteModel doInBackground() throws Exception
			{
				// Runs off the event dispatch thread.
				return store.getCurrentWorkspace().loadModel(header);
			}

			@Override
			protected void done()
			{
				try
				{
					// get() wraps a failure of doInBackground in an ExecutionException; build's
					// own exceptions are caught too, so no failure escapes done().
					build(get());
					loaded.complete(null);
				}
				catch (InterruptedException | ExecutionException | MTAccessException | RuntimeException ex)
				{
					// Unwraps the ExecutionException so callers see what loading actually threw.
					loaded.completeExceptionally(ex instanceof ExecutionException ? ex.getCause() : ex);
				}
			}
		}.execute();
		return loaded;
	}

	private void build(final MTCompleteModel modelData) throws MTAccessException
	{
		// Uses the extension list held at this moment.
		model = new DefaultModelingModel(store, modelData, modelExtensions, shell.getSnapManager());
		selectionModel = new DefaultSelectionModel(model);
		final ModelRenderer<Graphics2D> renderer = rendererService.createModelRenderer("image/png", Graphics2D.class);
		// The renderer asks the model for each layer's opacity when it draws, so opacity changes
		// reach the next rendering.
		renderer.setAttribute("layer.opacity", (Function<MTLayerType, Float>) model::getLayerTypeOpacity);
		// The grid lives on the shell; the first page to build sets it and later pages reuse it.
		if (shell.getGrid() == null)
		{
			shell.setGrid(Grid.instance());
		}
		view = new DefaultModelingView(shell, shell.getGrid(), shell.getSnapManager(), shell.getMargin(), renderer,
				rendererService.createDrawableRenderer(Graphics2D.class), model, selectionModel, store.getCurrentRepository(), langBundle);
		controller = new DefaultModelingController(shell, model, view, selectionModel, iconFactory, store.getCurrentRepository(),
				new ModelingClipboardHandler(), new DefaultBreakdownsModel(store));
		// Hands the service lists held now; newer ones arrive through the setters and whenBuilt.
		controller.setWidgetFactory(widgets);
		controller.setDrawableFactories(drawableFactories);
		controller.setModelingLookAndFeels(lafs);
		controller.setModelListeners(modelListeners);
		controller.setActionProviders(actionProviders);
		controller.setModelingRules(modelingRules);
		view.setModelDecorators(modelDecorators);
		controller.setEdgeRouters(edgeRouters);
		controller.addUndoableStateListener(() ->
		{
			// Any edit that can be undone or redone marks the page unsaved and waits for the
			// store's next save to mark it saved again on the event dispatch thread; repeated
			// calls fire no extra events because setSaved acts only on a flip.
			if (controller.canUndo() || controller.canRedo())
			{
				setSaved(false);
				store.whenSaved().thenRun(() -> SwingUtilities.invokeLater(() -> setSaved(true)));
			}
		});
		// Attaches the listeners added before the model existed.
		for (final SelectionListener l : selectionListeners)
		{
			selectionModel.addSelectionListener(l);
		}
		component.add(view, BorderLayout.CENTER);
		// The view was added after the panel was laid out, so the panel must lay out again to show
		// it.
		component.revalidate();
		for (final Consumer<? super ModelingModel> action : onActivate)
		{
			// Queued actions run only after the view is in place; clearing the list afterwards is
			// safe because model is now set, so later onActivate calls run their action at once.
			action.accept(model);
		}
		onActivate.clear();
		// Fired last, once listeners and queued actions are in place.
		model.fireModelLoaded();
	}

	private void whenBuilt(final Runnable forward)
	{
		// Before build the value stays only in its field, and build passes it on later.
		if (controller != null)
		{
			forward.run();
		}
	}

	private void setSaved(final boolean saved)
	{
		// Only a real change fires, so repeated calls with the same value tell listeners nothing.
		if (this.saved != saved)
		{
			this.saved = saved;
			final ChangeEvent evt = new ChangeEvent(this);
			for (final ChangeListener l : listeners.getListeners(ChangeListener.class))
			{
				l.stateChanged(evt);
			}
		}
	}

	/**
	 * The controller of the loaded page, or null before it is loaded.
	 */
	public DefaultModelingController getController()
	{
		return controller;
	}

	@Override
	public void dispose()
	{
		// Before build there is nothing to dispose; view is set whenever controller is.
		if (controller != null)
		{
			controller.dispose();
			view.dispose();
		}
	}

	/**
	 * Runs the action with the page's modelling model once the model is loaded and the page activated, at once if
	 * that has happened.
	 */
	public void onActivate(final Consumer<? super ModelingModel> action)
	{
		// Checks only that the model is built; the action then runs at once on the calling thread.
		if (model != null)
		{
			action.accept(model);
		}
		else
		{
			onActivate.add(action);
		}
	}

	/**
	 * Returns the model type of the page's model, known without loading it; null when no module provides it.
	 */
	public ModelType getModelType()
	{
		// The first type, in extension order, whose id equals the header's type id wins; an empty
		// extension list gives null.
		for (final ModelExtension extension : modelExtensions)
		{
			for (final ModelType type : extension.getModelTypes())
			{
				if (type.getID().equals(header.getTypeID()))
				{
					return type;
				}
			}
		}
		return null;
	}

	public Selection getCurrentSelection()
	{
		// Null until the page has been built.
		return selectionModel == null ? null : selectionModel.getCurrentSelection();
	}

	@Override
	public MTModelHeader getContent()
	{
		return header;
	}

	@Override
	public Component getComponent()
	{
		return component;
	}

	@Override
	public String getTitle()
	{
		return header.getTitle();
	}

	@Override
	public Icon getIcon(final int size)
	{
		// The icon URL is built from the size and type id: size 16 and type id "t" give
		// "icon:model/16/t".
		return new HiDpiIcon(URLS.createURL("icon:model/" + size + "/" + header.getTypeID()));
	}

	@Override
	public boolean isSaved()
	{
		return saved;
	}

	@Override
	public Callable<Boolean> getSaveCallable()
	{
		// Null tells the caller there is nothing to save: no pending edits, or the model is not
		// loaded.
		if (saved || model == null)
		{
			return null;
		}
		return () ->
		{
			// Blocks the calling thread until the store's save completes; if the save fails, get()
			// throws before the flag is reset, so the page stays unsaved.
			store.whenSaved().get();
			SwingUtilities.invokeLater(() -> setSaved(true));
			return true;
		};
	}

	@Override
	public void setLanguage(final MTLanguage language)
	{
		// Before loading there is no model for the language to reach.
		if (model != null)
		{
			model.setLanguage(language);
		}
	}

	@Override
	public void addChangeListener(final ChangeListener l)
	{
		listeners.add(ChangeListener.class, l);
	}

	@Override
	public void removeChangeListener(final ChangeListener l)
	{
		listeners.remove(ChangeListener.class, l);
	}

	public void setEdgeRouters(final List<EdgeRouter> edgeRouters)
	{
		// This and the following setters share a pattern: keep the value for a later build, and
		// forward it at once if the page is built.
		this.edgeRouters = edgeRouters;
		whenBuilt(() -> controller.setEdgeRouters(edgeRouters));
	}

	public void setDrawableFactories(final List<DrawableFactory> drawableFactories)
	{
		this.drawableFactories = drawableFactories;
		whenBuilt(() -> controller.setDrawableFactories(drawableFactories));
	}

	public void setModelingLookAndFeels(final List<ModelingLookAndFeel> lafs)
	{
		this.lafs = lafs;
		whenBuilt(() -> controller.setModelingLookAndFeels(lafs));
	}

	public void setModelListeners(final List<ModelListener> modelListeners)
	{
		this.modelListeners = modelListeners;
		whenBuilt(() -> controller.setModelListeners(modelListeners));
	}

	public void setActionProviders(final List<ModelingActionProvider> actionProviders)
	{
		this.actionProviders = actionProviders;
		whenBuilt(() -> controller.setActionProviders(actionProviders));
	}

	public void setModelingRules(final List<ModelingRules> modelingRules)
	{
		this.modelingRules = modelingRules;
		whenBuilt(() -> controller.setModelingRules(modelingRules));
	}

	public void setModelDecorators(final List<ModelDecorator> modelDecorators)
	{
		this.modelDecorators = modelDecorators;
		// Decorators go to the view, unlike the other services, which go to the controller.
		whenBuilt(() -> view.setModelDecorators(modelDecorators));
	}

	public void setRendererService(final RendererService rendererService)
	{
		// Read only by build, so it affects only a page built after this call.
		this.rendererService = rendererService;
	}

	public void setWidgetFactory(final WidgetFactory widgets)
	{
		this.widgets = widgets;
		whenBuilt(() -> controller.setWidgetFactory(widgets));
	}

	public void setDrawableIconFactory(final DrawableIconFactory iconFactory)
	{
		this.iconFactory = iconFactory;
		whenBuilt(() -> controller.setDrawableIconFactory(iconFactory));
	}

	public void setModelExtensions(final List<ModelExtension> modelExtensions)
	{
		// Read by build and by getModelType, so the type lookup sees the new list at once, even
		// before loading.
		this.modelExtensions = modelExtensions;
	}

	public void addAttributePresenter(final AttributePresenter<?> presenter)
	{
	}

	public void removeAttributePresenter(final AttributePresenter<?> presenter)
	{
	}

	public void addAttributeEditor(final AttributeEditor editor)
	{
	}

	public void removeAttributeEditor(final AttributeEditor editor)
	{
	}

	public void addAttributeDataType(final AttributeDataType dataType)
	{
	}

	public void removeAttributeDataType(final AttributeDataType dataType)
	{
	}

	public void addAttributeAggregator(final AttributeAggregator aggregator)
	{
	}

	public void removeAttributeAggregator(final AttributeAggregator aggregator)
	{
	}

	public void addSelectionListener(final SelectionListener l)
	{
		// Kept in the list too, so build attaches it when the selection model does not exist yet.
		selectionListeners.add(l);
		if (selectionModel != null)
		{
			selectionModel.addSelectionListener(l);
		}
	}

	public void removeSelectionListener(final SelectionListener l)
	{
		// Removed from both places, so a later build does not attach it again.
		selectionListeners.remove(l);
		if (selectionModel != null)
		{
			selectionModel.removeSelectionListener(l);
		}
	}
}

package se.pelrabex.mt.osgi;

import galvovan.Application;
import galvovan.gui.MainFrame;
import galvovan.util.ExceptionHandler;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.osgi.service.cm.ConfigurationAdmin;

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
import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.event.MTLanguageListener;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.rule.ModelingLookAndFeel;
import se.pelrabex.extensions.type.rule.ModelingRules;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.BinderAdapter;
import se.pelrabex.extensions.ui.BinderEvent;
import se.pelrabex.extensions.ui.ModelingActionProvider;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellNotification;
import se.pelrabex.extensions.ui.editors.EditSupport;
import se.pelrabex.extensions.ui.editors.Editor;
import se.pelrabex.extensions.ui.editors.EditorFactory;
import se.pelrabex.extensions.ui.modeling.ModelListener;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.extensions.ui.modeling.SelectionListener;
import se.pelrabex.extensions.ui.widgets.WidgetFactory;
import se.pelrabex.mt.gui.Grid;
import se.pelrabex.mt.gui.Margin;
import se.pelrabex.mt.gui.shellnotification.NotificationRateLimit;
import se.pelrabex.mt.gui.shellnotification.ShellNotificationStatusIcon;
import se.pelrabex.mt.gui.shellnotification.ShellNotificationStore;
import se.pelrabex.mt.shell.EditorPicker;
import se.pelrabex.mt.shell.EditorPickerModel;
import se.pelrabex.mt.shell.ShellActions;
import se.pelrabex.mt.shell.binder.BinderImpl;
import se.pelrabex.mt.shell.binder.SavePagesDialog;
import se.pelrabex.mt.shell.modeling.impl.AttributeEventHandler;
import se.pelrabex.mt.shell.modeling.impl.AttributeFilter;
import se.pelrabex.mt.shell.modeling.impl.snap.SnapManager;
import se.pelrabex.mt.shell.modeling.selection.SelectionEvent;
import se.pelrabex.mt.tools.concurrent.WorkChain;
import se.pelrabex.mt.ui.UIWorkingGlassPane;

/**
 * The shell provides high-level, composite actions to the "logic layer". As
 * such, it allows more coarse-grained actions, such as opening a model for
 * editing in an extension specific logic. In order to perform its work the
 * shell accesses both the repository and modeling packages.The shell itself
 * does not need to update its UI, but can provide notifications to the compound
 * views created by the modeling package that indirectly causes updates to the
 * UI.
 * <p>
 * A shell is, in this implementation, behaving in different states. In one
 * state, the modeling state, the shell package provides shell access when a
 * modeling frame is present
 * <p>
 * At initialization a JFrame is added to the
 * shell. The frame can be a general JFrame or an extension of JFrame in terms
 * of the main application window (MainFrame).
 */
public class ShellImpl implements Shell {

	private JFrame shellFrame;

	private Grid grid;

	private Margin margin;

	private final ShellActions shellActions;

	private final ResourceBundle langBundle;

	private final boolean isBeta;

	private final BinderImpl binder;

	private RendererService rendererService;

	private List<ModelExtension> extensions = new ArrayList<>();

	private List<EdgeRouter> edgeRouters = new ArrayList<>();

	private List<DrawableFactory> drawableFactories = new ArrayList<>();

	private List<ModelingLookAndFeel> lafs = new ArrayList<>();

	private final SnapManager snapManager = new SnapManager();

	private List<ModelListener> modelListeners = new ArrayList<>();

	private List<ModelingActionProvider> actionProviders = new ArrayList<>();

	private List<ModelingRules> modelingRules = new ArrayList<>();

	private List<ModelDecorator> modelDecorators = new ArrayList<>();

	/**
	 * Maps the registered selection listeners to the wrappers that are added
	 * to the model pages.
	 */
	private final IdentityHashMap<SelectionListener, se.pelrabex.mt.shell.modeling.selection.SelectionListener> selectionMap;

	private WidgetFactory widgets;

	private DrawableIconFactory iconFactory;

	/**
	 * A daemon timer used to hide the busy ticker.
	 */
	private final Timer busyModeTimer = new Timer(true);

	private Set<AttributePresenter<?>> presenters;

	private Set<AttributeEditor> attributeEditors;

	private Set<AttributeDataType> attributeDataTypes;

	private Set<AttributeAggregator> attributeAggregators;

	/**
	 * Attribute filters per model type, cleared when languages are added or
	 * removed.
	 */
	private final Map<ModelType, AttributeFilter> attributeFilters;

	private AttributeEventHandler attributeEventHandler;

	private final EditorPickerModel editors;

	private final Set<ModelType> modelTypes;

	private final Set<SymbolType> symbolTypes;

	private final PropertyChangeSupport pcs;

	private MTStore store;

	private RepositoryLockListener lockListener;

	/**
	 * A special event queue that blocks input events while the shell is busy.
	 */
	private final InputMaskEventQueue inputMask = new InputMaskEventQueue();

	/**
	 * The notification store used by the shell to store incoming
	 * {@link ShellNotification}s.
	 */
	private final ShellNotificationStore notificationStore = new ShellNotificationStore(this);

	/**
	 * The notification icon used by the {@link #notificationStore} to show
	 * info.
	 */
	private final ShellNotificationStatusIcon notificationStatusIcon = new ShellNotificationStatusIcon(
			notificationStore);

	/**
	 * The rate limit used by this shell to restrain the flow of notifications
	 * accepted by
	 * {@link #addNotification(se.pelrabex.extensions.ui.ShellNotification)}.
	 */
	private final NotificationRateLimit rateLimit = new NotificationRateLimit();

	/**
	 * The language listener used to keep attribute filters up-to-date.
	 */
	private final MTLanguageListener languageListener = new MTLanguageListener() {

		@Override
		public void languageAdded(final MTLanguage language) {
			// Filters are rebuilt after a language is added or removed. Edits and language changes
			// keep them.
			attributeFilters.clear();
		}

		@Override
		public void languageRemoved(final MTLanguage language) {
			attributeFilters.clear();
		}

		@Override
		public void languageEdited(final MTLanguage language) {
		}

		@Override
		public void languageChanged(final MTLanguage oldLanguage, final MTLanguage newLanguage) {
		}

	};

	/**
	 * Creates a new shell instance.
	 * 
	 * @param isBeta
	 *            if this is a beta version of the application or not
	 * @param langBundle
	 *            the language resource bundle
	 * @throws IllegalStateException
	 */
	public ShellImpl(final boolean isBeta, final ResourceBundle langBundle) throws IllegalStateException {
		editors = new EditorPickerModel(new ArrayList<>());
		this.langBundle = langBundle;
		this.isBeta = isBeta;
		pcs = new PropertyChangeSupport(this);
		// install the suspended event queue
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(inputMask);
		this.selectionMap = new IdentityHashMap<>();
		// shellActions is assigned inside the argument, so the final field is set before the
		// binder is built with it.
		this.binder = new BinderImpl(ExtensionFramework.getStore(), shellActions = new ShellActions());
		symbolTypes = new HashSet<>();
		modelTypes = new HashSet<>();
		this.presenters = new HashSet<>();
		this.attributeEditors = new HashSet<>();
		this.attributeDataTypes = new HashSet<>();
		this.attributeAggregators = new HashSet<>();
		// The handler holds the same modelTypes and symbolTypes sets that setModelExtensions
		// refills.
		attributeEventHandler = new AttributeEventHandler(this, ExtensionFramework.getStore(), modelTypes,
				symbolTypes);
		attributeFilters = new HashMap<>();
		// register shell and binder as services
		registerServices();
		// add the listener to the binder
		binder.addBinderListener(new BinderAdapter() {

			@Override
			public void pageSelected(final BinderEvent evt) {
				// Listeners get the current selection only for event id 2 on a model page. Any
				// other page or event clears their selection with null.
				if ((evt.getID() == 2) && (evt.getPage() instanceof LazyModelPage)) {
					for (SelectionListener l : selectionMap.keySet()) {
						l.selectionChanged(((LazyModelPage) evt.getPage()).getCurrentSelection());
					}
				} else {
					for (SelectionListener l : selectionMap.keySet()) {
						l.selectionChanged(null);
					}
				}
			}
		});
		// initialize services
		new ModelExtensionTracker(ExtensionFramework.getContext(), langBundle);
		// Opened last, after every field is initialised and the services are registered.
		new ShellInjector(ExtensionFramework.getContext(), this).open();

	}

	public void addPropertyChangeListener(final PropertyChangeListener l) {
		pcs.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(final PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}

	/**
	 * Sets up the shell for modeling. The binder of the shell is added to the
	 * {@link ModelingFrame}.
	 * 
	 * @param frame
	 *            the main frame used by the platform to show models
	 */
	public void initModeling(final ModelingFrame frame) {
		frame.setBinder(binder);
		// put in the notification status icon
		Application.getMainFrame().getStatusBar().showIcon(notificationStatusIcon);
		Logger.getLogger(getClass().getName()).log(Level.INFO, "Shell initialized for modeling...");
	}

	/**
	 * Can be used to perform menu bar setup late, i.e. after the shell has been
	 * initialized and the ui is built. Must be called on EDT.
	 */
	public void setupMenuBar(final boolean switchWorkspace, final boolean singleWorkspace) {
		edt();
		getShellActions().init(this, binder, switchWorkspace, singleWorkspace);
	}

	@Override
	public JFrame getShellFrame() throws IllegalStateException {
		edt();
		return shellFrame;
	}

	/**
	 * A method for setting the shell frame, which will determine the state of
	 * the shell. The shell automatically takes action when this method is
	 * called, because it will perform clean-up in several cases.
	 * <p>
	 * The method accesses several instance fields in order to determine which
	 * clean-up that is to be performed.
	 * 
	 * @param frame
	 *            the frame which determines what state the shell is in
	 * 
	 * @see se.pelrabex.extensions.ui.Shell.ShellState
	 * 
	 * @throws IllegalStateException
	 */
	public void setShellFrame(final JFrame frame) throws IllegalStateException {
		edt();
		// This static flag is set on every frame change, whatever the new state is.
		LazyModelPage.maximizeViewPane = true;
		// Clean-up depends on the state before the frame changes, so this check must come before
		// shellFrame is assigned. Leaving modeling disposes the handler. Any other state gets a
		// fresh one.
		if (getState().equals(ShellState.MODELING)) {
			// will be closed anyways, clean and dispose
			attributeEventHandler.dispose();
			// Cached filters are dropped together with the handler when leaving modeling.
			attributeFilters.clear();
		} else {
			attributeEventHandler = new AttributeEventHandler(this, ExtensionFramework.getStore(), modelTypes,
					symbolTypes);
		}
		// The old state is read after clean-up but before the assignment. A "state" event fires
		// only on a real change, for example MainFrame to a plain JFrame gives MODELING to
		// REPOSITORY_BROWSING.
		final ShellState oldState = getState();
		shellFrame = frame;
		final ShellState newState = getState();
		if (oldState != newState) {
			pcs.firePropertyChange("state", oldState, newState);
		}
	}

	// documented in overridden method
	@Override
	public void showIcon(final StatusIcon icon) {
		edt(() -> {
			final MainFrame frame = Application.getMainFrame();
			// Status bar changes are dropped while the main frame is missing or hidden.
			if ((frame != null) && frame.isVisible()) {
				frame.getStatusBar().showIcon(icon);
			}
		});
	}

	// documented in overridden method
	@Override
	public void removeIcon(final StatusIcon icon) {
		edt(() -> {
			final MainFrame frame = Application.getMainFrame();
			if ((frame != null) && frame.isVisible()) {
				frame.getStatusBar().removeIcon(icon);
			}
		});
	}

	// documented in overridden method
	@Override
	public void showProgress(final StatusProgress progress) {
		edt(() -> {
			final MainFrame frame = Application.getMainFrame();
			if ((frame != null) && frame.isVisible()) {
				frame.getStatusBar().showProgress(progress);
			}
		});
	}

	// documented in overridden method
	@Override
	public void showProgress(final Future<?> f, final String text) {
		edt(() -> {
			final MainFrame frame = Application.getMainFrame();
			if ((frame != null) && frame.isVisible()) {
				frame.getStatusBar().showProgress(f, text);
			}
		});
	}

	// documented in overridden method
	@Override
	public void addNotification(final ShellNotification n) {
		// The rate limit is checked on the caller's thread, so rejected notifications are never
		// posted to the EDT.
		if (!rateLimit.acceptNotification()) {
			return;
		}
		final Runnable r = () -> notificationStore.incomingMessage(n);
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	private class UnsavedPagesWorker extends SwingWorker<Boolean, Void> {

		private Collection<Page> allPages;

		private Collection<Page> unsavedPages;

		private boolean saveChanges;

		private String action;

		private Runnable callback;

		/**
		 * The default lets the action run without saving when no dialog was shown, for example
		 * when every unsaved page opts out of asking.
		 */
		private int userOption = SavePagesDialog.DONT_SAVE;

		public UnsavedPagesWorker(final Collection<Page> allPages, final boolean saveChanges, final Runnable callback,
				final String action) {
			this.allPages = allPages;
			this.saveChanges = saveChanges;
			this.callback = callback;
			this.action = action;
		}

		public boolean shouldExecute() {
			return userOption != SavePagesDialog.CANCEL;
		}

		/**
		 * Called from EDT. Perform an initial scan to see if there are
		 * unsaved changes across the publicly visible pages.
		 */
		public void checkUnsavedChanges() {
			// With saveChanges false, unsavedPages stays null. doInBackground never reads it then,
			// because userOption remains DONT_SAVE.
			if (saveChanges) {
				unsavedPages = new ArrayList<>(allPages);
				for (final Iterator<Page> it = unsavedPages.iterator(); it.hasNext();) {
					final Page page = it.next();
					if (page.isSaved()) {
						it.remove();
					} else if (!page.isAskBeforeClosingUnsaved()) {
						it.remove();
					}
				}
				if (!unsavedPages.isEmpty()) {
					final Window w = SwingUtilities.getWindowAncestor(binder);
					final JFrame frame = (w instanceof JFrame) ? (JFrame) w : null;
					final SavePagesDialog dlg = new SavePagesDialog(frame, true, unsavedPages,
						langBundle.getString("SavePagesDialog.saveBefore") + " " + action + "?");
					dlg.setLocationRelativeTo(frame);
					dlg.setVisible(true);
					// The dialog is modal, so the option is read only after the user has closed
					// it.
					userOption = dlg.getUserOption();
				}
			}
		}

		@Override
		protected Boolean doInBackground() throws Exception {
			// Pages are saved one after another. The first save returning false stops the rest,
			// and the callback is skipped. A page with no save callable is passed over as saved.
			if (userOption == SavePagesDialog.SAVE) {
				for (final Page page : unsavedPages) {
					final Callable<Boolean> saveCode = page.getSaveCallable();
					if ((saveCode != null) && !saveCode.call()) {
						return false;
					}
				}
			}
			return true;
		}

		@Override
		protected void done() {
			try {
				// get() rethrows a failure from doInBackground. That failure is shown and the
				// callback does not run. SwingWorker calls done() on the EDT.
				if (get() && (callback != null)) {
					callback.run();
				}
			} catch (final Exception ex) {
				ExceptionHandler.show(ex);
			}
		}
	}

	// documented in overridden method
	@Override
	public void runWithCheckForUnsavedChanges(final String action, final Runnable r) {
		final Runnable onSwing = () -> {
			// A fresh single-thread executor is made on each call. shutdown() below still lets a
			// submitted worker finish, then the thread ends.
			final ExecutorService executor = Executors.newSingleThreadExecutor();
			// Only pages that report unsaved are passed. The worker narrows this further to pages
			// that ask before closing.
			final List<Page> unsaved = binder.findAllPages().stream().filter(p -> !p.isSaved())
					.collect(Collectors.toList());
			if (!unsaved.isEmpty()) {
				final UnsavedPagesWorker worker = new UnsavedPagesWorker(unsaved, true, r, action);
				// The modal dialog runs here on the EDT. The saving itself happens in
				// doInBackground on the executor thread.
				worker.checkUnsavedChanges();
				// A cancel in the dialog skips both saving and the action.
				if (worker.shouldExecute()) {
					executor.submit(worker);
				}
			} else {
				// With nothing unsaved, the action runs at once on the EDT, with no dialog and no
				// executor.
				r.run();
			}
			executor.shutdown();
		};
		if (SwingUtilities.isEventDispatchThread()) {
			onSwing.run();
		} else {
			SwingUtilities.invokeLater(onSwing);
		}
	}

	// documented in overridden method
	@Override
	public void setBusy(final boolean isBusy) {
		// this method is passed to the edt so that it is performed in the
		// order in which it is called
		edt(() -> {
			// the input mask counts the busy calls and blocks input while the
			// count is non-zero; the ticker is hidden again once the count
			// returns to zero, but not before 800ms have passed
			inputMask.dispatchEvent(new SuspendEvent(this, isBusy));
			// Only busy calls show the ticker. Hiding is left to the timer that the queue
			// schedules when the counter returns to zero.
			if (isBusy) {
				showSuspendTicker();
			}
		});
	}

	public boolean isBusy() {
		return inputMask.isSuspended();
	}

	// Documented in overridden method
	@Override
	public ShellState getState() {
		edt();
		// State comes only from the frame's type. A null frame or a plain JFrame counts as
		// repository browsing.
		if (shellFrame instanceof MainFrame) {
			return ShellState.MODELING;
		} else {
			return ShellState.REPOSITORY_BROWSING;
		}
	}

	/**
	 * Switch workspace.
	 * 
	 * @param workspace
	 *            the new workspace
	 */
	@Override
	public void switchWorkspace(final MTWorkspace workspace) {
		// Switching workspaces is only allowed while modeling.
		if (getState() != ShellState.MODELING) {
			throw new IllegalStateException("Cannot switch workspace in state: " + getState().name());
		}
		Application.closeWorkspace(true, false, workspace);
	}

	public Grid getGrid() {
		edt();
		return grid;
	}

	/**
	 * Sets the {@link #getGrid() grid} used by modeling pages for the shell.
	 * Default is no grid.
	 * 
	 * @param grid
	 *            the new grid
	 */
	public void setGrid(final Grid grid) {
		edt();
		this.grid = grid;
	}

	/**
	 * Margins.
	 */
	public Margin getMargin() {
		edt();
		return margin;
	}

	/**
	 * Update margins.
	 * 
	 * @param margin
	 *            the new margin
	 */
	public void setMargin(final Margin margin) {
		edt();
		this.margin = margin;
	}

	/**
	 * Returns the shell actions.
	 */
	public ShellActions getShellActions() throws IllegalStateException {
		edt();
		return shellActions;
	}

	/**
	 * Sets the edge routers to be used by the modeling environment.
	 * 
	 * @param routers
	 *            the edge routers
	 */
	public void setEdgeRouters(final List<EdgeRouter> routers) {
		edt();
		edgeRouters = routers;
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				((LazyModelPage) page).setEdgeRouters(routers);
			}
		}
	}

	/**
	 * Sets the modeling look and feels.
	 */
	public void setModelingLookAndFeels(final List<ModelingLookAndFeel> lafs) {
		edt();
		this.lafs = lafs;
		snapManager.setLafs(lafs);
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				((LazyModelPage) page).setModelingLookAndFeels(lafs);
			}
		}
	}

	/**
	 * Sets the model listeners.
	 * 
	 * @param listeners
	 *            the new model listeners
	 */
	public void setModelListeners(final List<ModelListener> listeners) {
		edt();
		this.modelListeners = listeners;
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				((LazyModelPage) page).setModelListeners(listeners);
			}
		}
	}

	/**
	 * Returns the snap manager of the shell.
	 * 
	 * @return the snap manager
	 */
	public SnapManager getSnapManager() {
		return snapManager;
	}

	/**
	 * Sets the action providers.
	 * 
	 * @param actionProviders
	 *            the action provider for the shell
	 */
	public void setActionProviders(final List<ModelingActionProvider> actionProviders) {
		edt();
		this.actionProviders = actionProviders;
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				((LazyModelPage) page).setActionProviders(actionProviders);
			}
		}
	}

	/**
	 * 
	 * @param factories
	 *            the factories used by the current engines and extensions
	 */
	public void setDrawableFactories(final List<DrawableFactory> factories) {
		edt();
		// Only this list is copied. The other setters keep the caller's list, and pages get the
		// list as passed.
		drawableFactories = new ArrayList<>(factories);
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				((LazyModelPage) page).setDrawableFactories(factories);
			}
		}
	}

	/**
	 * Sets the modeling rules to use for this shell.
	 * 
	 * @param rules
	 *            the rules of the shell
	 */
	public void setModelingRules(final List<ModelingRules> rules) {
		edt();
		this.modelingRules = rules;
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				((LazyModelPage) page).setModelingRules(rules);
			}
		}
	}

	/**
	 * Sets the model decorators used for this shell.
	 * 
	 * @param decorators
	 *            the decorators used for drawing models in the shell
	 */
	public void setModelDecorators(final List<ModelDecorator> decorators) {
		edt();
		this.modelDecorators = decorators;
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				((LazyModelPage) page).setModelDecorators(decorators);
			}
		}
	}

	/**
	 * Sets the renderer service and passes it to all open model pages. Must be
	 * called on the event dispatching thread.
	 * 
	 * @param renderer
	 *            the renderer of this shell
	 */
	public void setRendererService(final RendererService renderer) {
		edt();
		this.rendererService = renderer;
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				((LazyModelPage) page).setRendererService(renderer);
			}
		}
	}

	/**
	 * Sets the widget factory for the shell.
	 * 
	 * @param widgets
	 *            the widget factory of the shell
	 */
	public void setWidgetFactory(final WidgetFactory widgets) {
		edt();
		this.widgets = widgets;
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				((LazyModelPage) page).setWidgetFactory(widgets);
			}
		}
	}

	/**
	 * Sets the drawable icon factory of the shell.
	 * 
	 * @param factory
	 *            the factory to set
	 */
	public void setDrawableIconFactory(final DrawableIconFactory factory) {
		edt();
		this.iconFactory = factory;
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				((LazyModelPage) page).setDrawableIconFactory(factory);
			}
		}
	}

	public void setModelExtensions(final ModelExtension[] exts) {
		edt();
		// Arrays.asList is a fixed-size view backed by the given array.
		this.extensions = Arrays.asList(exts);
		// These sets are shared with AttributeEventHandler, so they are cleared and refilled in
		// place rather than replaced. A type listed by several extensions is kept once.
		symbolTypes.clear();
		modelTypes.clear();
		for (final ModelExtension ext : exts) {
			modelTypes.addAll(ext.getModelTypes());
			symbolTypes.addAll(ext.getSymbolTypes());
		}
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				((LazyModelPage) page).setModelExtensions(Arrays.asList(exts));
			}
		}
		// The handler is told about the new types after the sets and the pages have been updated.
		attributeEventHandler.typesChanged(symbolTypes, modelTypes);
	}

	/**
	 * Sets the attribute presenters, adding and removing them on all open
	 * model pages.
	 * 
	 * @param presenters
	 *            the set of attribute presenters
	 */
	public void setAttributePresenters(final AttributePresenter<?>[] presenters) {
		edt();
		// The set diff touches only what changed. Old {A,B} and new {B,C} give removed {A} and
		// added {C}, and B stays on every page. Duplicates in the array collapse.
		final Set<AttributePresenter<?>> newSet = new HashSet<>(Arrays.asList(presenters));

		final Set<AttributePresenter<?>> removed = new HashSet<>(this.presenters);
		removed.removeAll(newSet);

		final Set<AttributePresenter<?>> added = new HashSet<>(newSet);
		added.removeAll(this.presenters);

		this.presenters = new HashSet<>(Arrays.asList(presenters));
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				for (final AttributePresenter<?> p : added) {
					((LazyModelPage) page).addAttributePresenter(p);
				}
				for (final AttributePresenter<?> p : removed) {
					((LazyModelPage) page).removeAttributePresenter(p);
				}
			}
		}
	}

	/**
	 * Registers the specified attribute editors with the shell.
	 * 
	 * @param editors
	 *            the set of attribute editors to use
	 */
	public void setAttributeEditors(final AttributeEditor[] editors) {
		edt();
		final Set<AttributeEditor> newSet = new HashSet<>(Arrays.asList(editors));

		final Set<AttributeEditor> removed = new HashSet<>(this.attributeEditors);
		removed.removeAll(newSet);

		final Set<AttributeEditor> added = new HashSet<>(newSet);
		added.removeAll(this.attributeEditors);

		this.attributeEditors = new HashSet<>(Arrays.asList(editors));
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				for (final AttributeEditor p : added) {
					((LazyModelPage) page).addAttributeEditor(p);
				}
				for (final AttributeEditor p : removed) {
					((LazyModelPage) page).removeAttributeEditor(p);
				}
			}
		}
	}

	/**
	 * Registers the specified data types with the shell.
	 * 
	 * @param dataTypes
	 *            the data types to use
	 */
	public void setAttributeDataTypes(final AttributeDataType[] dataTypes) {
		edt();
		final Set<AttributeDataType> newSet = new HashSet<>(Arrays.asList(dataTypes));

		final Set<AttributeDataType> removed = new HashSet<>(this.attributeDataTypes);
		removed.removeAll(newSet);

		final Set<AttributeDataType> added = new HashSet<>(newSet);
		added.removeAll(this.attributeDataTypes);

		this.attributeDataTypes = new HashSet<>(Arrays.asList(dataTypes));
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				for (final AttributeDataType p : added) {
					((LazyModelPage) page).addAttributeDataType(p);
				}
				for (final AttributeDataType p : removed) {
					((LazyModelPage) page).removeAttributeDataType(p);
				}
			}
		}
	}

	/**
	 * Sets the attribute aggregators of this shell.
	 * 
	 * @param aggregators
	 *            the aggregators of this shell
	 */
	public void setAttributeAggregators(final AttributeAggregator[] aggregators) {
		edt();
		final Set<AttributeAggregator> newSet = new HashSet<>(Arrays.asList(aggregators));
		final Set<AttributeAggregator> removed = new HashSet<>(this.attributeAggregators);
		removed.removeAll(newSet);
		final Set<AttributeAggregator> added = new HashSet<>(newSet);
		added.removeAll(this.attributeAggregators);
		this.attributeAggregators = new HashSet<>(Arrays.asList(aggregators));
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				for (final AttributeAggregator p : added) {
					((LazyModelPage) page).addAttributeAggregator(p);
				}
				for (final AttributeAggregator p : removed) {
					((LazyModelPage) page).removeAttributeAggregator(p);
				}
			}
		}
	}

	/**
	 * Sets the configuration of this shell. Here tracked configuration, such as
	 * editor preferences are accessed.
	 * 
	 * @param admin
	 *            the admin to use for looking up configurations
	 */
	public void setConfigurationAdmin(final ConfigurationAdmin admin) {
		edt();
		editors.setConfigurationAdmin(admin);
	}

	/**
	 * Sets the editor factories of this shell.
	 * 
	 * @param factories
	 *            the editor factories for this shell
	 */
	public void setEditorFactories(final Collection<EditorFactory> factories) {
		edt();
		editors.setEditorFactories(factories);
	}

	/**
	 * Called when the user wants to edit the specified object. In case multiple
	 * editors are available the editor picker shows, and the on save callback
	 * will be used.
	 * 
	 * @param toEdit
	 *            the object to edit
	 * @param onSave
	 *            the callback to call after performing changes to the object
	 */
	public void edit(final Object toEdit, final int x, final int y, final String requestedContext,
			final Consumer<?> onSave) {
		edt();
		final Map.Entry<Editor, EditSupport> entry = pickEditor(toEdit, requestedContext);
		if (entry != null) {
			entry.getValue().setOnSave(onSave);
			entry.getKey().startEdit(entry.getValue(), x, y);
		}
	}

	public void edit(final Object toEdit, final String requestedContext, final Consumer<?> onSave) {
		// -1,-1 is passed as the position when the caller gives none.
		edit(toEdit, -1, -1, requestedContext, onSave);
	}

	/**
	 * Edit the properties of the specified model.
	 * 
	 */
	public void editProperties(final MTModelHeader model) throws IllegalStateException {
		edt();
		if (shellFrame instanceof MainFrame) {
			edit(model, 0, 0, null);
		}
	}

	/**
	 * Closes the content specified, if there is a corresponding binder page
	 * currently visible.
	 * 
	 * @param model
	 *            the model to close
	 */
	public void close(final MTModelHeader model) throws IllegalStateException {
		edt();
		final Page<?> toClose = binder.findPageByContent(model);
		if (toClose != null) {
			binder.closePage(toClose, true, null);
		}
	}

	/**
	 * Closes the content specified, if there is a corresponding binder page
	 * currently visible.
	 * 
	 * @param page
	 *            the page to close
	 */
	public void close(final Page<?> page) throws IllegalStateException {
		edt();
		final Page<?> toClose = binder.findPage(page);
		if (toClose != null) {
			binder.closePage(toClose, true, null);
		}
	}

	/**
	 * Opens the specified models in the workspace. The models are loaded in
	 * parallel; pages that fail to load are closed again.
	 * 
	 * @param models
	 *            the list of models to open
	 * 
	 * @return a CompletableFuture that completes when all pages have been
	 *         loaded
	 * @throws IllegalStateException
	 */
	public CompletableFuture<Boolean> openModels(final List<MTModelHeader> models) {
		edt();
		final MainFrame main = Application.getMainFrame();
		// With the main frame hidden, nothing is opened and the future reports success at once.
		if (!main.isVisible()) {
			return CompletableFuture.completedFuture(true);
		}
		final List<CompletableFuture<Void>> futures = new ArrayList<>();
		// New pages are appended after the existing tabs in list order. Only the first one is
		// selected.
		int pos = binder.getTabCount();
		boolean first = true;
		for (final MTModelHeader header : models) {
			// models still need to be opened in the UI
			final LazyModelPage page = createLazyModelPage(header);
			if (first) {
				binder.openPageAt(page, pos);
				first = false;
			} else {
				binder.openPageAtNoSelect(page, pos);
			}
			pos++;
			// A page that fails to load is closed and logged. Returning null turns its future into
			// a normal completion, so one failure does not fail the combined result.
			futures.add(page.load().exceptionally(ex -> {
				binder.closePage(page, false, null, true);
				Logger.getLogger(ShellImpl.this.getClass().getName()).log(Level.SEVERE, "", ex);
				return null;
			}));
		}
		final CompletableFuture<Boolean> result = new CompletableFuture<>();
		// wait for all pages to load in the background
		WorkChain.start().make(() -> {
			CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).get();
			return this;
		}).send((obj, err) -> {
			if (err.isPresent()) {
				result.completeExceptionally(err.get());
			} else {
				result.complete(true);
			}
		}).done();
		return result;
	}

	/**
	 * Open the specified model in a model editor, if possible. An already open
	 * page for the model is selected instead.
	 * <p>
	 * The model is loaded after the page has been opened.
	 * 
	 */
	@Override
	public void open(final MTModelHeader model) throws IllegalStateException {
		edt();
		final MainFrame main = Application.getMainFrame();
		if (!main.isVisible()) {
			return;
		}
		// first check if the page is open
		final Page<?> page = main.getBinder().findPageByContent(model);
		if (page != null) {
			Application.getMainFrame().getBinder().openPage(page);
			return;
		}
		final LazyModelPage newPage = createLazyModelPage(model);
		binder.openPageAt(newPage, binder.getTabCount());
		// The page is opened first so it appears before loading. On load failure it is closed
		// again and logged.
		newPage.load().exceptionally(ex -> {
			binder.closePage(newPage, false, null, true);
			Logger.getLogger(ShellImpl.this.getClass().getName()).log(Level.SEVERE, "", ex);
			return null;
		});
	}

	/**
	 * Creates lazy model pages in the currently active workspace.
	 * 
	 * @param header
	 *            the model header to create a page for
	 *
	 * @return the lazy model page
	 */
	private LazyModelPage createLazyModelPage(final MTModelHeader header) {
		// A new page gets the current value of every service the setters track. Pages opened
		// earlier are updated by those setters instead.
		final LazyModelPage page = new LazyModelPage(header, binder, this, store, attributeFilters, attributeEventHandler,
				widgets, iconFactory, rendererService, langBundle);
		page.setEdgeRouters(edgeRouters);
		page.setDrawableFactories(drawableFactories);
		page.setModelingLookAndFeels(lafs);
		page.setModelListeners(modelListeners);
		page.setActionProviders(actionProviders);
		page.setModelingRules(modelingRules);
		page.setModelDecorators(modelDecorators);
		page.setWidgetFactory(widgets);
		page.setModelExtensions(extensions);
		for (final AttributePresenter<?> p : presenters) {
			page.addAttributePresenter(p);
		}
		for (final AttributeEditor e : attributeEditors) {
			page.addAttributeEditor(e);
		}
		for (final AttributeDataType t : attributeDataTypes) {
			page.addAttributeDataType(t);
		}
		for (final AttributeAggregator agg : attributeAggregators) {
			page.addAttributeAggregator(agg);
		}
		// this page still needs to be loaded by the caller
		for (final se.pelrabex.mt.shell.modeling.selection.SelectionListener selectionListener : selectionMap
				.values()) {
			page.addSelectionListener(selectionListener);
		}
		return page;

	}

	/**
	 * Open the specified page and make it visible to the user if the page is
	 * open in the currently active {@link Binder}.
	 * 
	 */
	public void open(final Page<?> page) throws IllegalStateException {
		edt();
		final MainFrame main = Application.getMainFrame();
		if (!main.isVisible()) {
			return;
		}
		if (page != null) {
			Application.getMainFrame().getBinder().openPage(page);
		}
	}

	/**
	 * Open the specified symbol in a symbol editor, if possible.
	 * 
	 */
	public void open(final MTSymbolHeader symbol) throws IllegalStateException {
		edt();
		final MainFrame main = Application.getMainFrame();
		if (!main.isVisible()) {
			return;
		}
		edit(symbol, 0, 0, null);
	}

	/**
	 * Open the specified document in a proper document viewer.
	 */
	public void open(final MTDocumentHeader document) throws IllegalStateException {
		edt();
		final MainFrame main = Application.getMainFrame();
		if (!main.isVisible()) {
			return;
		}
		edit(document, 0, 0, null);
	}

	/**
	 * The current language used by the modeling tool.
	 */
	public MTLanguage getCurrentLanguage() throws IllegalStateException {
		edt();
		return ExtensionFramework.getStore().getCurrentLanguage();
	}

	/**
	 * Removes the selection listener from any current or future page.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	void removeSelectionListener(final SelectionListener listener) {
		// The wrapper is looked up by identity. It is null for a listener that was never added.
		final se.pelrabex.mt.shell.modeling.selection.SelectionListener wrapper = selectionMap.remove(listener);
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				((LazyModelPage) page).removeSelectionListener(wrapper);
			}
		}
	}

	/**
	 * Add a selection listener to be notified of selections in the model
	 * pages. The listener is wrapped, and the wrapper is added to all current
	 * and future pages.
	 * 
	 * @param listener
	 *            the listener to notify of selection changes
	 * 
	 * @throws NullPointerException
	 *             if <code>listener</code> is null
	 */
	void addSelectionListener(final SelectionListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		// wrap the listener
		final se.pelrabex.mt.shell.modeling.selection.SelectionListener wrapper = (evt) -> {
			if (evt.getID() == SelectionEvent.SELECTION_CHANGED) {
				final Selection sel = evt.getSource().getCurrentSelection();
				listener.selectionChanged(sel);
			}
		};
		// The map uses identity, so two equal but distinct listeners each get their own wrapper.
		selectionMap.put(listener, wrapper);
		for (final Page<?> page : binder.findAllPages()) {
			if (page instanceof LazyModelPage) {
				((LazyModelPage) page).addSelectionListener(wrapper);
			}
		}
	}
	
	private final UIWorkingGlassPane modelingGlassPane = new UIWorkingGlassPane();
	private final UIWorkingGlassPane repositoryGlassPane = new UIWorkingGlassPane();
	
	/**
	 * Shows the busy ticker on the glass pane of the shell frame.
	 */
	private void showSuspendTicker() {
		final ShellState state = getState();
		if (state == ShellState.MODELING) {
			// A frame that already has a UIWorkingGlassPane keeps it. Only another kind of glass
			// pane is replaced.
			if (!(this.shellFrame.getGlassPane() instanceof UIWorkingGlassPane)) {
				this.shellFrame.setGlassPane(modelingGlassPane);
			}
			if (!modelingGlassPane.isVisible()) {
				modelingGlassPane.setVisible(true);
			}
			
		}
		if (getState() == ShellState.REPOSITORY_BROWSING) {
			if (!(this.shellFrame.getGlassPane() instanceof UIWorkingGlassPane)) {
				this.shellFrame.setGlassPane(repositoryGlassPane);
			}
			if (!repositoryGlassPane.isVisible()) {
				repositoryGlassPane.setVisible(true);
			}
		}
	}

	/**
	 * Creates a timer task that hides the busy ticker on the EDT.
	 * 
	 * @return the timer task
	 */
	private TimerTask hideSuspendTicker() {
		return new TimerTask() {

			@Override
			public void run() {
				// TimerTasks run on the timer thread, so the Swing change is handed to the EDT.
				SwingUtilities.invokeLater(() -> {
					// getState returns only these two states, so both glass panes are hidden
					// whichever one was shown.
					if ((getState() == ShellState.MODELING) || (getState() == ShellState.REPOSITORY_BROWSING)) {
						repositoryGlassPane.setVisible(false);
						modelingGlassPane.setVisible(false);
					}
				});
			}
		};
	}

	/**
	 * Called when the specified store has been established. The shell will take
	 * self actions in this method, such as adding listeners to the store.
	 * <p>
	 * When the active store is removed, this method will be called with a
	 * <code>null</code> reference. The reference should then be unregistered
	 * from all shell listeners.
	 * 
	 * @param newStore
	 *            the active store
	 */
	void setStore(final MTStore newStore) {
		// The language listener moves from the old store to the new one. A null store just
		// detaches it.
		if (store != null) {
			store.removeLanguageListener(languageListener);
		}
		store = newStore;
		if (store != null) {
			store.addLanguageListener(languageListener);
		}
	}

	/**
	 * Sets the message service. Any previous repository lock listener is
	 * disposed; with a null argument no new one is created. See
	 * {@link RepositoryLockListener} for details.
	 * 
	 * @param messageService
	 *            the message service
	 */
	void setMessageService(final MessageService messageService) {
		if (lockListener != null) {
			lockListener.dispose();
			lockListener = null;
		}
		if (messageService != null) {
			// The lock listener is built with the store set at this moment. A later setStore does
			// not reach it.
			lockListener = new RepositoryLockListener(store, messageService);
		}
	}

	private void registerServices() {
		ExtensionFramework.registerService(Binder.class.getName(), binder, null);
		ExtensionFramework.registerService(Shell.class.getName(), this, null);
	}

	/**
	 * A special event used to send the suspended calls to.
	 */
	private static class SuspendEvent extends AWTEvent {

		/**
		 * A new event that either increases or decreases the internal shell
		 * counter. When the internal shell counter is non-zero, the shell
		 * suspends all input events.
		 * 
		 * @param shell
		 *            the shell that sends the event
		 * @param suspend
		 *            if the shell should be suspended, otherwise released
		 */
		public SuspendEvent(final ShellImpl shell, final boolean suspend) {
			// The id passed to AWTEvent is the counter delta that InputMaskEventQueue adds. It
			// must stay +1 or -1 for the counter to balance.
			super(shell,
				suspend ? 1
						: -1);
		}

	}

	/**
	 * A special event queue that is pushed onto the system event queue. The
	 * <code>SuspendEvent</code>s sent by the shell manipulate the internal
	 * suspendCounter. A non-zero suspendCounter makes the queue drop all input
	 * events.
	 */
	private class InputMaskEventQueue extends EventQueue {
		/**
		 * Number of outstanding busy calls; input is blocked while non-zero.
		 */
		private int suspendCounter = 0;
		/**
		 * The time at which the counter last went from zero to non-zero.
		 */
		private long timeWhenFirstSuspended;

		/**
		 * The min time for which a ticker WILL be shown.
		 */
		private static final long MIN_TICKER_TIME = 800;

		/**
		 * Handles suspend events from the shell, drops input events while
		 * suspended and dispatches all other events normally.
		 */
		@Override
		protected void dispatchEvent(final AWTEvent event) {
			// Only suspend events sent by this shell are consumed here. Any other event, including
			// one from another source, goes on to the input filter and normal dispatch.
			if (event.getSource() == ShellImpl.this) {
				if (event instanceof SuspendEvent) {
					// Only the step from zero to one records the start time, so nested busy calls
					// keep the time of the first one and the ticker minimum counts from there.
					if ((suspendCounter == 0) && (event.getID() > 0)) {
						// from 0 to 1 we register the first time the ticker can
						// be shown
						timeWhenFirstSuspended = System.currentTimeMillis();
					}
					// The event id carries the delta, +1 for busy and -1 for released, so the
					// counter equals the number of busy calls not yet released.
					suspendCounter += event.getID();
					// A hide is scheduled only on the step from one to zero. An extra release at
					// zero takes the counter to -1, which schedules nothing.
					if ((suspendCounter == 0) && (event.getID() < 0)) {
						// from 1 to 0 we have balance, restart the ticker timer
						long tickerTimeLeft = MIN_TICKER_TIME - (System.currentTimeMillis() - timeWhenFirstSuspended);
						// Timer.schedule rejects a negative delay, hence the clamp to zero.
						busyModeTimer.schedule(hideSuspendTicker(), tickerTimeLeft < 0 ? 0 : tickerTimeLeft);
					}
					// Clamping after the checks above means an unbalanced release resets the
					// counter to zero instead of leaving it negative, so the next busy call starts
					// from zero again.
					if (suspendCounter < 0) {
						suspendCounter = 0;
					}
					return;
				}
			}
			// drop input events while suspended
			if ((event instanceof InputEvent) && (suspendCounter != 0)) {
				return;
			}
			// dispatch by default, it wasn't our event source
			super.dispatchEvent(event);
		}

		/**
		 * Returns if the state of the event queue is suspended or not..
		 * 
		 * @return true if input events are currently blocked
		 */
		public boolean isSuspended() {
			return suspendCounter != 0;
		}
	}

	/**
	 * Picks an {@link EditorFactory} for the object and creates its editor and
	 * edit support.
	 */
	private Map.Entry<Editor, EditSupport> pickEditor(final Object object, final String requestedContext) {
		final EditorPicker picker = new EditorPicker(shellFrame, editors, widgets, langBundle);
		final EditorFactory chosen = picker.pickEditorFactory(object, requestedContext);
		if (chosen != null) {
			final EditSupport chosenSupport = chosen.getSupport(object, requestedContext);
			return new AbstractMap.SimpleEntry<>(chosen.getEditor(chosenSupport), chosenSupport);
		} else if (!editors.hasSupport(object, requestedContext)) {
			JOptionPane.showMessageDialog(shellFrame, "could not find a suitable editor", "no editor",
					JOptionPane.INFORMATION_MESSAGE);
		}
		return null;
	}

	/**
	 * Checks that the method is called on the EDT. If it is beta version, an
	 * exception will be thrown, but otherwise only the exception will be logged
	 * as a SEVERE error.
	 * 
	 * @throws IllegalStateException
	 */
	private void edt() throws IllegalStateException {
		if (!SwingUtilities.isEventDispatchThread()) {
			// Only beta builds fail hard. Otherwise the call is logged as SEVERE and goes on off
			// the EDT.
			if (isBeta) {
				throw new IllegalStateException("Must only be called on the event dispatch thread");
			} else {
				Logger.getLogger(getClass().getName()).log(Level.SEVERE,
					"Must only be called on the event dispatch thread");
			}
		}
	}

	/**
	 * Calls immediately if we are on the EDT, otherwise posts to EDT.
	 * 
	 * @param r
	 *            the runnable to call
	 * @throws IllegalStateException
	 */
	private void edt(final Runnable r) throws IllegalStateException {
		// On the EDT the runnable runs synchronously. Otherwise it is queued behind pending
		// events.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}

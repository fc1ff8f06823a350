/*
 * Builds the context menu for a selection by taking the selection's first vertex and caching, at
 * construction, whether that vertex's symbol is editable and readable by the current store user.
 * createModelingActionsImpl first gathers actions from every registered ModelingActionProvider,
 * then appends fixed groups for breakdowns and properties, relations, copy/paste, appearance and
 * placement, each group enabled by the inherited editable flag. The cached symbol flags decide
 * which entries inside those groups are enabled. The breakdown and relation submenus are lazy
 * groups, so their store and repository queries run only when loadChildren is called. Menu actions
 * delegate their work to the inherited controller.
 */
package se.pelrabex.mt.shell.modeling.menu;

import galvovan.RepositoryConfigurationDudemeister;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.extensions.store.MTIterator;
import se.pelrabex.extensions.store.MTList;
import se.pelrabex.extensions.store.MTListHeader;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.extensions.ui.LazyModelingActionGroup;
import se.pelrabex.extensions.ui.ModelingAction;
import se.pelrabex.extensions.ui.ModelingActionGroup;
import se.pelrabex.extensions.ui.ModelingActionProvider;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

class SingleVertexSelectionContextMenu extends AbstractContextMenu {

	// Maximum number of results loaded from a custom relation list
	private static final int MAX_LIST_RESULTS = 25;

	/**
	 * Vertex every action in this menu acts on; it is assigned once in the constructor.
	 */
	private MTCompleteVertex vertex;

	/**
	 * Captured when the menu is built, so a later change to the symbol's edit state is not seen
	 * until a new menu is created.
	 */
	private boolean symbolEditable;
	/**
	 * Read permission of the current store user on the vertex's symbol, also fixed at
	 * construction.
	 */
	private boolean symbolReadable;

	SingleVertexSelectionContextMenu(Selection s) {
		super(s);
		// Takes the first element of the selection's vertices; an empty collection makes
		// iterator().next() throw NoSuchElementException.
		this.vertex = s.getVertices().iterator().next();
		final MTUser currentUser = ExtensionFramework.getStore().getCurrentUser();
		this.symbolEditable = vertex.getSymbol().getEditState().isEditable();
		this.symbolReadable = vertex.getSymbol().canUserRead(currentUser);
	}

	@Override
	public String getTitle() {
		return langBundle.getString("Object");
	}

	@Override
	protected List<ModelingAction> createModelingActionsImpl(Point location) {
		final ArrayList<ModelingAction> items = new ArrayList<ModelingAction>();
		ModelingActionProvider swimlane = null;
		// Providers are matched by class name string; if more than one instance matched, only the
		// last is kept for the appearance group.
		for (ModelingActionProvider provider : ExtensionFramework.getServices(ModelingActionProvider.class)) {
			// The swimlane provider's actions are placed among the appearance actions
			if ("se.pelrabex.swimlane.ui.ActionProvider".equals(provider.getClass().getName())) {
				swimlane = provider;
			} else {
				for (ModelingAction a : provider.getActionsForCompleteVertex(vertex, controller.getViewComponent(), location)) {
					// Attaches the model's default error handler under the "error-handler" key to
					// each provider action added here; the held-back swimlane actions are added
					// later without this step.
					a.getSwingAction().putValue("error-handler", controller.getModel().getDefaultErrorHandler());
					items.add(a);
				}
			}
		}

		// Groups are appended in fixed order, so the menu shows provider actions first, then
		// breakdowns/properties, relations, copy/paste, appearance and placement.
		items.add(new ModelingActionGroup(buildBreakdownAndPropertiesGroup(location), editable));
		items.add(new ModelingActionGroup(buildRelationsGroup(), editable));
		items.add(new ModelingActionGroup(buildCopyPasteGroup(symbolReadable), editable));

		// The list returned by buildAppearanceActions must be modifiable, because the appearance,
		// image and swimlane entries are appended to it.
		final List<ModelingAction> appearanceActions = buildAppearanceActions();
		// The appearance editor entry is offered only for vertices whose colors can be
		// transformed.
		if (isColorTransformable(vertex)) {
			appearanceActions.add(createAppearanceAction());
		}
		appearanceActions.add(createImageActions());
		if (swimlane != null) {
			appearanceActions.addAll(swimlane.getActionsForCompleteVertex(vertex, controller.getViewComponent(), location));
		}
		items.add(new ModelingActionGroup(appearanceActions, editable));

		final List<ModelingAction> placementActions = buildPlacementActions();
		// Inserting at index 0 puts the order submenu ahead of the other placement actions.
		placementActions.add(0, createOrderActions());
		items.add(new ModelingActionGroup(placementActions, editable));

		return items;
	}

	@Override
	protected boolean isBreakdownEnabled() {
		// Breakdown is disabled when the vertex is itself a breakdown symbol.
		return !vertex.isBreakdownSymbol();
	}

	private ModelingAction createImageActions() {
		Action action = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				controller.showImageEditor();
			}
		};
		// The trailing ellipsis marks an entry that opens an editor; no tooltip is given, and
		// enabling follows the menu's editable flag.
		populateAction(action, langBundle.getString("Image") + "...", null, "photo_landscape.png", null, editable);
		return new ModelingAction(action);
	}

	private ModelingAction createOrderActions() {
		// The four z-order actions appear in this order; both forward actions use front.png and
		// both backward actions use back.png.
		return new ModelingActionGroup(
				langBundle.getString("VertexContextMenu.order"),
				new HiDpiIcon(URLS.createURL("icon:t24/front.png")),
				Arrays.asList(
						createMoveForwardAction(),
						createMoveToFrontAction(),
						createMoveBackwardAction(),
						createMoveToBackAction()),
				editable);
	}

	private ModelingAction createMoveForwardAction() {
		Action action = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				controller.moveForward();
			}
		};
		populateAction(action, langBundle.getString("Move_forward"), langBundle.getString("Move_this_symbol_above_other_symbols"), "front.png", null, editable);
		return new ModelingAction(action);
	}

	private ModelingAction createMoveToFrontAction() {
		Action action = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				controller.moveToFront();
			}
		};
		populateAction(action, langBundle.getString("Move_to_front"), langBundle.getString("Move_this_symbol_above_all_other_symbols"), "front.png", null, editable);
		return new ModelingAction(action);
	}

	private ModelingAction createMoveBackwardAction() {
		Action action = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				controller.moveBackward();
			}
		};
		populateAction(action, langBundle.getString("Move_backward"), langBundle.getString("Move_this_symbol_below_other_symbols"), "back.png", null, editable);
		return new ModelingAction(action);
	}

	private ModelingAction createMoveToBackAction() {
		Action action = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				controller.moveToBack();
			}
		};
		populateAction(action, langBundle.getString("Move_to_back"), langBundle.getString("Move_this_symbol_below_all_other_symbols"), "back.png", null, editable);
		return new ModelingAction(action);
	}

	private ModelingAction createAppearanceAction() {
		Action action = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				controller.editVertexAppearance();
			}
		};
		populateAction(action, langBundle.getString("Appearance") + "...", null, "painters_palette.png", null, editable);
		return new ModelingAction(action);
	}

	/**
	 * Edit label is enabled by symbolEditable, properties by symbolReadable.
	 */
	private List<ModelingAction> buildBreakdownAndPropertiesGroup(Point location) {
		final List<ModelingAction> items = new ArrayList<ModelingAction>();
		items.add(createBreakdownsAction());
		items.add(createEditLabelAction(location, symbolEditable));
		items.add(createPropertiesAction(symbolReadable));
		return items;
	}

	private ModelingAction createBreakdownsAction() {
		final Icon icon = new HiDpiIcon(URLS.createURL("icon:t24/nav_down.png"));
		// findBreakdownHeaders runs only when the submenu is opened; the nested group is left out
		// when the symbol has no breakdowns, leaving just the new-breakdown entry, and both kinds
		// of entry need the symbol to be editable and readable.
		return new LazyModelingActionGroup(langBundle.getString("Breakdowns.title"), icon, true) {

			@Override
			public List<ModelingAction> loadChildren() throws Exception {
				final List<ModelingAction> result = new ArrayList<ModelingAction>();
				final ModelingActionGroup modelsGroup = new ModelingActionGroup(true);
				for (MTModelHeader mh : vertex.getSymbol().findBreakdownHeaders()) {
					modelsGroup.addModelingAction(createModelBreakdownAction(vertex, mh, symbolEditable && symbolReadable));
				}
				if (!modelsGroup.getChildren().isEmpty()) {
					result.add(modelsGroup);
				}
				result.add(createNewBreakdownAction(symbolEditable && symbolReadable));
				return result;
			}
		};
	}

	private List<ModelingAction> buildRelationsGroup() {
		final List<ModelingAction> items = new ArrayList<ModelingAction>();
		items.add(createUsedInAction());
		// Custom relations are offered only when lists are enabled in the repository configuration
		// and the vertex's model type ID is not "WEB_COMPONENT".
		if (RepositoryConfigurationDudemeister.instance().isLists() && !vertex.getModel().getType().getID().equals("WEB_COMPONENT"))
			items.add(createCustomRelationsAction());
		return items;
	}

	private ModelingAction createUsedInAction() {
		return new LazyModelingActionGroup(langBundle.getString("Used_in"), new HiDpiIcon(URLS.createURL("icon:t24/element_selection.png")), true) {

			@Override
			public List<ModelingAction> loadChildren() throws Exception {
				final List<ModelingAction> result = new ArrayList<ModelingAction>();

				// Each participating model comes with a flag; when set, the model gets the
				// composite home icon, otherwise its plain type icon, and entries follow the
				// iteration order of findParticipatesInModels.
				vertex.getSymbol().findParticipatesInModels().forEach((m, home) -> {
					final Icon icon = home
							? createHomeModelIcon(m.getTypeID())
							: new HiDpiIcon(URLS.createURL("icon:model/24/" + m.getTypeID()));
					result.add(createOpenAction(m, m.getTitle(), icon));
				});

				return result;
			}
		};
	}

	private ModelingAction createCustomRelationsAction() {
		// The symbol type is read when the menu is built, not when the submenu is opened.
		final String typeID = vertex.getSymbol().getTypeID();
		return new LazyModelingActionGroup(langBundle.getString("ContextMenu.customRelations"), new HiDpiIcon(URLS.createURL("icon:t24/graph_connection_directed.png")), true) {

			// One icon instance is shared by every list entry created below.
			final Icon iconForCustomRelations = new HiDpiIcon(URLS.createURL("icon:t24/graph_connection_directed.png"));

			@Override
			public List<ModelingAction> loadChildren() throws Exception {
				final List<ModelingAction> result = new ArrayList<ModelingAction>();

				final List<MTList> lists = controller.getRepository().findListsFor(typeID);
				// Collections.sort reorders the returned list in place, so findListsFor must
				// return a modifiable list; titles compare case-insensitively, so "apple" sorts
				// before "Banana".
				Collections.sort(lists, new Comparator<MTList>() {
					@Override
					public int compare(MTList arg0, MTList arg1) {
						return arg0.getTitle().compareToIgnoreCase(arg1.getTitle());
					}
				});
				for (MTList list : lists) {
					result.add(createCustomRelationAction(list, iconForCustomRelations));
				}
				return result;
			}
		};
	}

	private ModelingAction createCustomRelationAction(final MTList list, final Icon listIcon) {
		return new LazyModelingActionGroup(list.getTitle(), listIcon, true) {

			@Override
			public List<ModelingAction> loadChildren() throws Exception {
				final List<ModelingAction> result = new ArrayList<ModelingAction>();
				final MTListHeader.ResultType resultType = list.getResultType();
				// The counter is shared across the switch, but only one case runs, so each run
				// starts from zero.
				int count = 0;
				switch (resultType) {
				case DOCUMENT:
					// The list is executed with the symbol's ID, as a string, as its single
					// parameter.
					final MTIterator<MTDocumentHeader> documentIterator = list.execute(MTDocumentHeader.class, new String[] { Long.toString(vertex.getSymbol().getID()) });
					final List<MTDocumentHeader> documents = new ArrayList<MTDocumentHeader>();
					// Post-increment lets count 0 through 24 pass and stops at 25, so at most 25
					// items are read; once the limit is reached hasNext is not called. Sorting
					// afterwards orders only these fetched items, so which items appear depends on
					// the order the list returns them in.
					while (count++ < MAX_LIST_RESULTS && documentIterator.hasNext()) {
						documents.add(documentIterator.next());
					}
					Collections.sort(documents, new Comparator<MTDocumentHeader>() {
						@Override
						public int compare(MTDocumentHeader arg0, MTDocumentHeader arg1) {
							return arg0.getTitle().compareToIgnoreCase(arg1.getTitle());
						}
					});
					for (MTDocumentHeader document : documents) {
						result.add(createOpenAction(document));
					}
					break;

				case SYMBOL:
					// Same capped fetch and title sort as the document case, for symbol results.
					final MTIterator<MTSymbolHeader> symbolIterator = list.execute(MTSymbolHeader.class, new String[] { Long.toString(vertex.getSymbol().getID()) });
					final List<MTSymbolHeader> symbols = new ArrayList<MTSymbolHeader>();
					while (count++ < MAX_LIST_RESULTS && symbolIterator.hasNext()) {
						symbols.add(symbolIterator.next());
					}
					Collections.sort(symbols, new Comparator<MTSymbolHeader>() {
						@Override
						public int compare(MTSymbolHeader arg0, MTSymbolHeader arg1) {
							return arg0.getTitle().compareToIgnoreCase(arg1.getTitle());
						}
					});
					for (MTSymbolHeader symbol : symbols) {
						result.add(createOpenAction(symbol));
					}
					break;

				case MODEL:
					// Same capped fetch and title sort, for model results.
					final MTIterator<MTModelHeader> modelIterator = list.execute(MTModelHeader.class, new String[] { Long.toString(vertex.getSymbol().getID()) });
					final List<MTModelHeader> models = new ArrayList<MTModelHeader>();
					while (count++ < MAX_LIST_RESULTS && modelIterator.hasNext()) {
						models.add(modelIterator.next());
					}
					Collections.sort(models, new Comparator<MTModelHeader>() {
						@Override
						public int compare(MTModelHeader arg0, MTModelHeader arg1) {
							return arg0.getTitle().compareToIgnoreCase(arg1.getTitle());
						}
					});
					for (MTModelHeader model : models) {
						result.add(createOpenAction(model));
					}
					break;
				// Any other result type yields an empty submenu.
				default:
					break;
				}
				return result;
			}
		};
	}

	private Icon createHomeModelIcon(String typeId) {
		// Draws a 24x24 ARGB image: the model type icon fills it from the origin, and a 16-pixel
		// home badge drawn at (8,8) covers the bottom-right corner, ending exactly at the 24-pixel
		// edge.
		final BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = img.createGraphics();
		new HiDpiIcon(URLS.createURL("icon:model/24/" + typeId)).paintIcon(null, g, 0, 0);
		new HiDpiIcon(URLS.createURL("icon:t16/home.png")).paintIcon(null, g, 8, 8);
		// The graphics context is disposed before the image is wrapped, once drawing is complete.
		g.dispose();
		return new HiDpiIcon(new Image[] { img });
	}
}

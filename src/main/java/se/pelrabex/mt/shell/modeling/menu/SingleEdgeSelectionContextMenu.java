/*
 * Builds the context menu for a selection holding one relation, in three groups: editing
 * (relation, label, properties), copy and paste, and the relation's path and look. Every action
 * and group is enabled by the inherited editable flag. The actions act on the edge taken at
 * construction, through the inherited controller. The path group also offers adding a control
 * point (only when a segment is selected) and a router submenu (only when routers exist).
 */
package se.pelrabex.mt.shell.modeling.menu;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import se.pelrabex.extensions.router.EdgeRouter;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.ui.ModelingAction;
import se.pelrabex.extensions.ui.ModelingActionGroup;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.mt.KeyboardShortcut;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * The context menu of one selected relation.
 */
class SingleEdgeSelectionContextMenu extends AbstractContextMenu
{
	private final MTCompleteEdge edge;

	SingleEdgeSelectionContextMenu(Selection selection)
	{
		super(selection);
		// Takes the first selected edge; an empty edge set makes iterator().next() throw
		// NoSuchElementException, so callers must pass a selection holding at least one edge.
		this.edge = selection.getEdges().iterator().next();
	}

	@Override
	public String getTitle()
	{
		return langBundle.getString("ContextMenu.relation");
	}

	@Override
	protected List<ModelingAction> createModelingActionsImpl(Point location)
	{
		List<ModelingAction> items = new ArrayList<ModelingAction>();
		items.add(new ModelingActionGroup(Arrays.asList(
				createAction("ContextMenu.editRelation", "graph_connection_directed.png", null, editable,
						() -> controller.editEdges(Arrays.asList(edge), location, false)),
				createEditLabelAction(location, true),
				createPropertiesAction(true)),
				editable));
		items.add(new ModelingActionGroup(buildCopyPasteGroup(true), editable));

		List<ModelingAction> routers = new ArrayList<ModelingAction>();
		for (EdgeRouter router : controller.getEdgeRouters())
		{
			// Each router becomes one action labelled with the router's own name, and sets that
			// router on the selected edge when chosen.
			routers.add(createNamedAction(router.getName(), null, null, editable, () -> controller.setEdgeRouterOnSelectedEdge(router)));
		}
		List<ModelingAction> path = new ArrayList<ModelingAction>();
		path.add(createAction("ContextMenu.appearance", "painters_palette.png", null, editable, controller::editEdgeAppearance));
		path.add(createAction("ContextMenu.reverse", "nav_refresh.png", null, editable, controller::reverseEdgeDirection));
		// The selection hands out a copy of the segment's two end points, or null when no segment
		// is selected.
		Point[] segment = selection.getEdgeSegment();
		if (segment != null)
		{
			// Midpoint by integer division, which truncates: ends (10,0) and (15,4) give (12,2).
			Point middle = new Point((segment[0].x + segment[1].x) / 2, (segment[0].y + segment[1].y) / 2);
			path.add(createAction("ContextMenu.addControlPoint", "graph_edge.png", null, editable, () -> controller.newControlPoint(middle)));
		}
		path.add(createAction("ContextMenu.clearControlPoints", "graph_edge.png", KeyboardShortcut.CLEAR_CONTROL_POINTS, editable, controller::clearSelectedEdge));
		// Hide and show are both offered whatever the edge's current arrow state.
		path.add(createAction("ContextMenu.hideArrows", "arrow_right.png", null, editable, () -> controller.setEdgeHideArrows(Arrays.asList(edge), true)));
		path.add(createAction("ContextMenu.showArrows", "arrow_right.png", null, editable, () -> controller.setEdgeHideArrows(Arrays.asList(edge), false)));
		// With no routers the submenu is left out, not shown empty.
		if (!routers.isEmpty())
		{
			path.add(new ModelingActionGroup(langBundle.getString("ContextMenu.router"), new HiDpiIcon(URLS.createURL("icon:t24/graph_edge.png")), routers, editable));
		}
		items.add(new ModelingActionGroup(path, editable));
		return items;
	}
}

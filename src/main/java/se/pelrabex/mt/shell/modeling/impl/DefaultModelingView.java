/*
 * Shows an editable diagram model in a scroll pane below a toolbar, and converts between model
 * units and zoomed pixels. The outer component listens to the modeling model, the selection model,
 * the grid, the margin and the decorator filter. It reacts to their events by pushing model data,
 * visible layers and language into the model renderer, growing the canvas and repainting. The
 * inner painter component draws everything in a fixed order: grid and margins, the rendered model,
 * selection handles, hover and view decorators, drop and blink highlights, the prototype being
 * placed, and finally the workflow badge in screen pixels. Both parts share the scale, canvas
 * size, prototypes and decorator lists held by the outer class, so callers change them through its
 * setters and rely on those setters' repaint calls.
 */
package se.pelrabex.mt.shell.modeling.impl;

import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.RepositoryConfigurationDudemeister;
import galvovan.language.Babel;

import java.awt.AWTKeyStroke;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Paint;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.pelrabex.extender.UnknownVertexDrawable;
import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.drawable.DrawableFactory;
import se.pelrabex.extensions.renderer.DrawableRenderer;
import se.pelrabex.extensions.renderer.ModelDecorator;
import se.pelrabex.extensions.renderer.ModelRenderer;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTRemoteChangeHandler;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.extensions.store.WorkflowState;
import se.pelrabex.extensions.type.SymbolVariant;
import se.pelrabex.extensions.type.rule.ModelingLookAndFeel;
import se.pelrabex.extensions.ui.ModelingAction;
import se.pelrabex.extensions.ui.ModelingActionGroup;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellNotification;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.extensions.ui.widgets.WidgetFactory;
import se.pelrabex.mt.gui.Grid;
import se.pelrabex.mt.gui.Margin;
import se.pelrabex.mt.server.Direction;
import se.pelrabex.mt.shell.DefaultRemoteChangeHandler;
import se.pelrabex.mt.shell.modeling.EdgePrototype;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.shell.modeling.ModelingModelEvent;
import se.pelrabex.mt.shell.modeling.ModelingModelListener;
import se.pelrabex.mt.shell.modeling.ModelingView;
import se.pelrabex.mt.shell.modeling.impl.decorators.ViewDecorator;
import se.pelrabex.mt.shell.modeling.impl.decorators.ViewDecoratorFilter;
import se.pelrabex.mt.shell.modeling.impl.dnd.ModelingTransferHandler;
import se.pelrabex.mt.shell.modeling.impl.snap.Snap;
import se.pelrabex.mt.shell.modeling.impl.snap.SnapManager;
import se.pelrabex.mt.shell.modeling.impl.snap.SnapSupport;
import se.pelrabex.mt.shell.modeling.selection.SelectionEvent;
import se.pelrabex.mt.shell.modeling.selection.SelectionListener;
import se.pelrabex.mt.shell.modeling.selection.impl.DefaultSelectionModel;
import se.pelrabex.mt.tools.geom.ShapeTools;
import se.pelrabex.mt.ui.UIUtil;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.icons.UIBarsLoadIcon;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * Registers itself with the modeling model and the selection model in the constructor; dispose
 * must be called to unregister from both and to release the model lock.
 */
public class DefaultModelingView extends JComponent implements ModelingModelListener, ModelingView, SelectionListener {

    /**
     * Source of the workflow-state titles and the write-permission tooltip; the resources passed
     * to the constructor go only to the toolbar.
     */
    private final ResourceBundle langBundle;

    /**
     * Starting canvas size in model units. updateCanvasSize only ever enlarges the canvas from
     * here, so before scaling it is never smaller than 1600 by 1600.
     */
    private static final int DEFAULT_CANVAS_WIDTH = 1600;
    private static final int DEFAULT_CANVAS_HEIGHT = 1600;

    // space to allocate outside any model in the view
    private static final int SPACE_OUTSIDE_MODEL = 100;

    public static final int SCROLL_OFFSET = 75;

    /**
     * Stroke constants shared by the painting code. The fields are public, static and not final,
     * so reassigning one changes every later paint that uses it.
     */
    public static class Strokes {

        public static BasicStroke THIN_LINE = new BasicStroke(1f);

        public static BasicStroke MEDIUM_LINE = new BasicStroke(1.5f);

        public static BasicStroke THICK_LINE = new BasicStroke(3f);

        /**
         * Dash pattern of 5 units on and 5 off, starting at phase 0.
         */
        public static BasicStroke THIN_DASHED_LINE = new BasicStroke(1f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 1.0f, new float[]{5f, 5f}, 0f);
    }

    /**
     * Black at alpha 80 of 255, so the grid dots blend with whatever lies beneath them.
     */
    private final static Color GRID_COLOR = new Color(0, 0, 0, 80);

    /**
     * Receives the error notifications posted by showErrorMessage.
     */
    private final Shell shell;

    /**
     * Supplies the current color scheme on every paint and every icon transform, so a scheme
     * change shows up on the next repaint.
     */
    private MTRepository currentRepository;

    private MTLanguage currentLanguage;

    /**
     * Draws the whole model; initRenderer and paintComponent keep its model, layers, language,
     * clip and attributes in step with this view.
     */
    private ModelRenderer modelRenderer;

    /**
     * Draws single drawables: the hover decorations and the symbol prototype.
     */
    private DrawableRenderer drawableRenderer;

    private ModelingModel model;

    private DefaultSelectionModel selectionModel;

    private ModelingToolbar toolBar;

    private JScrollPane scrollPane;

    private final ModelPainterComponent painterComponent;

    /**
     * Zoom factor, where 1 means 100 percent; every conversion between view and model multiplies
     * or divides by it and truncates to int.
     */
    private double scale = 1;

    private Grid grid;

    private Snap snap;

    private SnapManager snapManager;

    private final Margin margin;

    private boolean paintGrid = true;

    /**
     * Starts as the paper-layout setting combined with the margin's enabled flag, computed in the
     * constructor; marginChangeListener then updates it.
     */
    private boolean paintMargin = false;

    /**
     * Texture built by adjustGridPaint, or null when the grid is off or absent; paintGrid fills
     * with white while it is null.
     */
    private Paint gridPaint;

    /**
     * Filled in the constructor with one predefined cursor for each of the eight directions;
     * updateCursor looks up the direction that getResizeDirection returns.
     */
    private Map<ModelingModel.Direction, Cursor> resizeCursors;

    /**
     * Symbol variant being placed, or null. renderPrototype draws it only when
     * symbolPrototypeBounds is also set.
     */
    private SymbolVariant symbolPrototype;

    /**
     * Model-unit bounds of the prototype, already locked to the grid when the grid is on.
     */
    private Rectangle symbolPrototypeBounds;

    /**
     * Edge being drawn; renderPrototype consults it only when no symbol prototype is shown.
     */
    private EdgePrototype edgePrototype;

    /**
     * Read in list order by transformSymbolIcon and getPrototypeDrawable, so the order decides
     * which supporting factory's drawable wins.
     */
    private java.util.List<DrawableFactory> drawableFactories = new ArrayList<>();

    /**
     * Custom edge-placing cursor, created the first time setPlacingCursor needs it and reused
     * afterwards. renderPrototype compares the current cursor against it to know when to restore
     * the default.
     */
    private Cursor relationCursor;

    /**
     * Source of context menus; showContextActions does nothing while this is null.
     */
    private WidgetFactory widgets;

    /**
     * Painted in reverse list order but asked for cursors in forward order, so the first entry is
     * both drawn on top and first to claim the cursor.
     */
    private java.util.List<ViewDecorator> viewDecorators = new ArrayList<>();

    private java.util.List<ModelingLookAndFeel> lafs = new ArrayList<>();

    // current size of the component
    private Dimension canvasSize = new Dimension(DEFAULT_CANVAS_WIDTH, DEFAULT_CANVAS_HEIGHT);

    /**
     * Decides which hideable model decorators and which view decorators are active.
     * setViewDecoratorFilter sets it and subscribes filterListener to it.
     */
    private ViewDecoratorFilter decoratorFilter;

    /**
     * Owned by this view: setModelDecorators copies entries into it rather than keeping the
     * caller's list, while getModelDecorators hands out this live list.
     */
    private final List<ModelDecorator> modelDecorators = new ArrayList<>();

    private boolean showingError;

    /**
     * The order of steps matters. The toolbar must exist before initRenderer, which repaints it.
     * painterComponent must exist before updateCanvasSize, which revalidates it.
     */
    public DefaultModelingView(
            Shell shell,
            Grid grid,
            SnapManager snapManager,
            Margin margin,
            ModelRenderer modelRenderer,
            DrawableRenderer drawableRenderer,
            ModelingModel toRender,
            DefaultSelectionModel selectionModel,
            MTRepository currentRepository,
            ResourceBundle resources) {

        langBundle = Babel.getInstance().getLanguageBundle();
        this.shell = shell;
        this.snapManager = snapManager;
        this.currentRepository = currentRepository;
        this.grid = grid;
        this.margin = margin;

        // Language taken from the model at construction; languageChanged replaces it later.
        currentLanguage = toRender.getLanguage();

        this.modelRenderer = modelRenderer;
        this.drawableRenderer = drawableRenderer;

        model = toRender;
        model.addModelingModelListener(this);
        // Default handler for remote-change failures: it shows the error as a shell notification
        // and then reloads the model.
        model.setDefaultErrorHandler(new DefaultRemoteChangeHandler() {
            @Override
            public void showError(String title, String message) {
                DefaultModelingView.this.showErrorMessage(title, message);
                DefaultModelingView.this.model.reload();
            }
        });

        this.selectionModel = selectionModel;
        this.selectionModel.addSelectionListener(this);

        // Created before initRenderer, which calls toolBar.repaint.
        toolBar = new ModelingToolbar(resources);
        initRenderer();

        // Snap helper for this model's data; getSnap and setSymbolPrototype both handle a null
        // result.
        snap = snapManager.getSnap(model.getModelData());

        setLayout(new BorderLayout());

        add(toolBar, BorderLayout.PAGE_START);
        // A one-pixel bottom line separates the toolbar from the canvas, with padding of 3, 3, 5
        // and 0 inside it.
        toolBar.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, UIColorScheme.PELRABEX_TOOLBAR_BORDER_COLOR),
                BorderFactory.createEmptyBorder(3, 3, 5, 0)));

        painterComponent = new ModelPainterComponent();
        // Empty traversal key sets stop Tab and Shift+Tab from moving focus, so they reach the
        // painter as ordinary key events.
        painterComponent.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.<AWTKeyStroke>emptySet());
        painterComponent.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.<AWTKeyStroke>emptySet());

        scrollPane = new JScrollPane();
        scrollPane.setViewportView(painterComponent);

        // A white viewport background shows wherever the painter is smaller than the viewport.
        scrollPane.getViewport().setBackground(Color.WHITE);

        scrollPane.setBorder(null);
        add(scrollPane, BorderLayout.CENTER);

        adjustGridPaint();

        if (grid != null) {
            grid.addPropertyChangeListener(gridChangeListener);
        }

        // Arrow clicks scroll 20 pixels and track clicks scroll 150 pixels.
        scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.getHorizontalScrollBar().setBlockIncrement(150);
        scrollPane.getVerticalScrollBar().setBlockIncrement(150);

        // Clearing all three input maps removes the scroll pane's own key bindings, so it does not
        // scroll on keys meant for the focused canvas.
        scrollPane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, null);
        scrollPane.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);
        scrollPane.setInputMap(JComponent.WHEN_FOCUSED, null);

        // Both listeners move focus to the painter whenever this view is shown or added to a
        // component hierarchy, so key input reaches the canvas without a click first.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                if (painterComponent != null) {
                    painterComponent.requestFocusInWindow();
                }
            }
        });
        addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                if (painterComponent != null) {
                    painterComponent.requestFocusInWindow();
                }
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                // do nothing
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
                // do nothing
            }
        });

        // Drops onto the canvas are handled by ModelingTransferHandler, which is given both this
        // view and the model.
        painterComponent.setTransferHandler(new ModelingTransferHandler(this, model));

        resizeCursors = new EnumMap<ModelingModel.Direction, Cursor>(ModelingModel.Direction.class);
        resizeCursors.put(ModelingModel.Direction.EAST, Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        resizeCursors.put(ModelingModel.Direction.NORTH, Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
        resizeCursors.put(ModelingModel.Direction.NORTH_EAST, Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
        resizeCursors.put(ModelingModel.Direction.NORTH_WEST, Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
        resizeCursors.put(ModelingModel.Direction.SOUTH, Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        resizeCursors.put(ModelingModel.Direction.SOUTH_EAST, Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        resizeCursors.put(ModelingModel.Direction.SOUTH_WEST, Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
        resizeCursors.put(ModelingModel.Direction.WEST, Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));

        // The paper-layout setting comes from the repository configuration. Margin painting starts
        // only when both that setting and the margin's enabled flag are true.
        RepositoryConfigurationDudemeister conf = RepositoryConfigurationDudemeister.instance();
        if (margin != null) {
            paintMargin = conf.isPaperLayout() && margin.isEnabled();
            margin.addPropertyChangeListener(marginChangeListener);
        }

        // Runs last because it revalidates painterComponent; it grows the canvas to fit the loaded
        // model.
        updateCanvasSize();
    }

    /**
     * Flashes the vertex once: the blinker highlights it for one 100 ms timer tick and then clears
     * it.
     */
    void blink(MTCompleteVertex connect) {
        painterComponent.blink(connect, 1);
    }

    /**
     * Keeps the caller's list itself, so later changes to that list appear on the next paint.
     */
    public void setViewDecorators(java.util.List<ViewDecorator> decorators) {
        viewDecorators = decorators;
        repaint();
    }

    public void setModelingLookAndFeels(java.util.List<ModelingLookAndFeel> lafs) {
        this.lafs = lafs;
    }

    /**
     * From the registered decorators, get those that should be active.
     * @return an ordered list of decorators
     */
    public java.util.List<ModelDecorator> getEnabledModelDecorators() {
        // Keeps registration order. A decorator passes when it is enabled for the model type and
        // is either not hideable or switched on in decoratorFilter. The filter is consulted only
        // for hideable decorators, so it has to be set before any hideable decorator is enabled
        // for this model type.
        java.util.List<ModelDecorator> result = new ArrayList<>();
        for (ModelDecorator d : modelDecorators) {
            if (d.isEnabled(model.getModelType())) {
                if (!d.isHideable() || decoratorFilter.isEnabled(d)) {
                    result.add(d);
                }
            }
        }
        return result;
    }

    /**
     * Returns the live internal list. Changes made through it reach the renderer only after
     * updateModelDecorators runs, through setModelDecorators or a filter change.
     */
    public java.util.List<ModelDecorator> getModelDecorators() {
        return modelDecorators;
    }

    /**
     * Replaces the contents but keeps the list object, so references obtained from
     * getModelDecorators stay valid; the enabled subset is then pushed to the renderer.
     */
    public void setModelDecorators(java.util.List<ModelDecorator> decorators) {
        modelDecorators.clear();
        modelDecorators.addAll(decorators);
        updateModelDecorators();
    }

    /**
     * Recomputes the enabled subset on each call, so filter and model-type changes take effect
     * only through this method.
     */
    private void updateModelDecorators() {
        modelRenderer.setDecorators(getEnabledModelDecorators());
        repaint();
    }

    /**
     * Replaces the handler installed by the constructor, so errors trigger showErrorMessage and a
     * reload only if the new handler does so.
     */
    public void setRemoteChangeHandler(MTRemoteChangeHandler handler) {
        model.setDefaultErrorHandler(handler);
    }

    public void setWidgets(WidgetFactory widgets) {
        this.widgets = widgets;
    }

    /**
     * Set the symbol that is in the process of being dnd:ed on the view.
     *
     * @param dropTarget
     */
    @Override
    public void setDropTarget(MTDataObject dropTarget) {
        // Only a symbol header produces highlighted targets; any other object clears them.
        painterComponent.setDropEffectOn(dropTarget);
    }

    /**
     * Set the view in "dnd started" state if a symbol has been dropped in the
     * view.
     *
     * @param started
     */
    @Override
    public void setDropStarted(boolean started) {
        // True starts the loading animation on the painter; false stops it.
        painterComponent.setDropStarted(started);
    }

    /**
     * Get the absolute coordinates (in unscrolled view coordinates) of the
     * actually visible view region.
     *
     * @return the absolute coordinates of the visible view region
     */
    @Override
    public Rectangle getCurrentViewRect() {
        // View position and size in painter coordinates, which are scaled pixels rather than model
        // units.
        return scrollPane.getViewport().getViewRect();
    }

    /**
     * Convert a length in model units to view (pixel) units.
     *
     * @param modelUnits the length in model units
     * @return the length in view units
     */
    @Override
    public int getViewUnits(int modelUnits) {
        // Truncates toward zero: 55 model units at scale 1.5 give 82 pixels, not 82.5.
        return (int) (modelUnits * scale);
    }

    /**
     * Convert a length in view (pixel) units to model units.
     *
     * @param viewUnits the length in view units
     * @return the length in model units
     */
    @Override
    public int getModelUnits(int viewUnits) {
        // Also truncates, so a round trip can lose a unit: 82 pixels at scale 1.5 give 54, not 55.
        return (int) (viewUnits / scale);
    }

    @Override
    public Point getModelPoint(Point viewPoint) {
        // Converts each coordinate separately, with the same truncation as getModelUnits.
        return new Point(getModelUnits(viewPoint.x), getModelUnits(viewPoint.y));
    }

    @Override
    public Point getViewPoint(Point modelPoint) {
        // Uses the same formula as getViewUnits, applied to each coordinate.
        return new Point((int) (modelPoint.x * scale), (int) (modelPoint.y * scale));
    }

    /**
     * Get the visible rectangle of the view port.
     *
     * @return the visible view port
     */
    private Rectangle getVisibleViewport() {
        // Area inside the scroll pane's viewport border, in scroll pane coordinates;
        // renderWorkflowState uses only its width and height.
        return scrollPane.getViewportBorderBounds();
    }

    @Override
    public Rectangle getViewRect(Rectangle modelRect) {
        // Each field is scaled and truncated separately, so the far edge can miss by a pixel: x 3
        // and width 3 at scale 1.5 give x 4 and width 4, ending at 8 although 6 times 1.5 is 9.
        return new Rectangle(
                (int) (modelRect.x * scale),
                (int) (modelRect.y * scale),
                (int) (modelRect.width * scale),
                (int) (modelRect.height * scale));
    }

    @Override
    public Rectangle getModelRect(Rectangle viewRect) {
        // Inverse of getViewRect, with the same truncation; setScale uses it to measure the
        // visible model region.
        return new Rectangle(
                (int) (viewRect.x / scale),
                (int) (viewRect.y / scale),
                (int) (viewRect.width / scale),
                (int) (viewRect.height / scale));
    }

    /**
     * Get the scrollbar values of the scrollpane.
     *
     * @return
     */
    @Override
    public Point getScrollValue() {
        // Raw scroll bar values, which equal the view position in scaled pixels.
        return new Point(scrollPane.getHorizontalScrollBar().getValue(), scrollPane.getVerticalScrollBar().getValue());
    }

    /**
     * Set the scrollbar values of the scrollpane.
     *
     * @param p
     */
    @Override
    public void setScrollValue(Point p) {
        // JScrollBar clamps each value to its range, so an out-of-range point stops at the ends.
        scrollPane.getHorizontalScrollBar().setValue(p.x);
        scrollPane.getVerticalScrollBar().setValue(p.y);
    }

    /**
     * Scroll the scrollpane the number of "units" (pixels)
     *
     * @param horizontal if true, scroll horizontally otherwise vertically
     * @param viewUnits
     */
    @Override
    public void scrollView(boolean horizontal, int viewUnits) {
        // Moves by pixels; a negative count scrolls left or up, and the scroll bar clamps at its
        // ends.
        JScrollBar sb = horizontal ? scrollPane.getHorizontalScrollBar() : scrollPane.getVerticalScrollBar();
        sb.setValue(sb.getValue() + viewUnits);
    }

    @Override
    public void scrollViewInScrollbarUnits(boolean horizontal, int units) {
        // Multiplies by the unit increment set in the constructor: 3 units at 20 pixels scroll 60
        // pixels.
        JScrollBar sb = horizontal ? scrollPane.getHorizontalScrollBar() : scrollPane.getVerticalScrollBar();
        sb.setValue(sb.getValue() + units * sb.getUnitIncrement());
    }

    /**
     * Scrolls to a 10 by 10 pixel target at the chosen edge. For W and N the target is at x or y
     * 0; for E and S it sits 10 pixels inside the model's far edge. Example: model bounds with x
     * 100 and width 500 at scale 1 put the target at x 590.
     */
    public void ensureEdgeVisible(Direction dir) {
        Rectangle visible = painterComponent.getVisibleRect();
        Rectangle modelBounds = model.getModelData().getBounds();
        switch (dir) {
            case W:
                visible.x = 0;
                break;
            case E:
                visible.x = getViewUnits(modelBounds.x + modelBounds.width) - 10;
                break;
            case N:
                visible.y = 0;
                break;
            case S:
                visible.y = getViewUnits(modelBounds.y + modelBounds.height) - 10;
                break;
        }
        visible.width = 10;
        visible.height = 10;
        // Subtracting the current visible origin makes the target relative to the viewport, as
        // JViewport.scrollRectToVisible expects. For W and N the result is negative, which scrolls
        // fully to that edge.
        visible.x -= painterComponent.getVisibleRect().x;
        visible.y -= painterComponent.getVisibleRect().y;

        scrollPane.getViewport().scrollRectToVisible(visible);
    }

    /**
     * The scale is in this case passed in as percent (%), int values. This
     * method converts this to double values too.
     *
     * @param scale the scale in percentage as an integer.
     * @param useMousePosition zoom at the current mouse pointer position. If
     * set to false, zooming is done at current "origo" point (upper left corner
     * of the viewport).
     */
    public void setScale(int scale, boolean useMousePosition) {
        // Example: 150 becomes 1.5. getScale reverses the conversion with truncation.
        setScale(scale / 100., useMousePosition);
    }

    public int getScale() {
        // Truncates, so a scale of 1.255 reports 125.
        return (int) (scale * 100);
    }

    public void setDrawableRenderer(DrawableRenderer<?> renderer) {
        // Takes effect on the next paint; nothing is repainted here.
        drawableRenderer = renderer;
    }

    public void setRenderer(ModelRenderer<?> renderer) {
        // refresh pushes the current model, visible layers and language into the new renderer
        // before repainting.
        modelRenderer = renderer;
        refresh();
    }

    public void setDrawableFactories(java.util.List<DrawableFactory> factories) {
        // Keeps the caller's list; its order decides which factory's drawable wins in
        // getPrototypeDrawable.
        this.drawableFactories = factories;
    }

    /**
     * Picks the painter cursor for point p by precedence. Pan mode gives a hand. Next, an enabled
     * and active view decorator that supplies a cursor wins. Then a decorator click area on the
     * hovered vertex gives a hand, and a read-only model gives the default arrow. Otherwise move,
     * resize or segment cursors are worked out from what lies under p. Each early return skips all
     * the later rules.
     */
    public void updateCursor(Point p, boolean selectLabels, boolean panMode) {
        if (panMode) {
            painterComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            return;
        }

        Cursor c = Cursor.getDefaultCursor();

        for (ViewDecorator decorator : viewDecorators) {
            if (decoratorFilter.isEnabled(decorator) && decorator.isActive()) {
                Cursor decoratorCursor = decorator.getCursor(p);
                if (decoratorCursor != null) {
                    painterComponent.setCursor(decoratorCursor);
                    return;
                }
            }
        }

        //
        // find any item that may be moved
        //
        Point[] segment = model.getSegment(p);
        // All hits under p are gathered first and then tested in the order below.
        MTCompleteVertex vertex = model.getVertex(p, true, Collections.EMPTY_LIST);
        MTCompleteEdge edge = model.getEdge(p, selectLabels, model.getVisibleEdges());
        Selection selection = selectionModel.getCurrentSelection();

        // Zero offset, so canMove and canResize are asked with no displacement.
        Point offset = new Point(0, 0);

        // drop down icon over vertex potentially shown
        if (vertex != null) {
            // Checked only when a vertex is under p; the first enabled decorator whose click
            // bounds contain p wins.
            for (ModelDecorator decorator : getEnabledModelDecorators()) {
                Rectangle bounds = decorator.getClickBounds(vertex);
                if (bounds != null && bounds.contains(p)) {
                    painterComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    return;
                }
            }
        }

        // A read-only edit state shows the plain arrow whatever lies under p.
        if (!model.getEditState().isEditable()) {
            c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

        } // we move or resize symbols
        else if (vertex != null && !vertex.isFrozen() && edge == null) {
            // The move cursor needs both a movable selection and a movable vertex. Resize handles
            // are then tested only on a vertex that is already selected, against its label bounds
            // when labels are being selected.
            if (model.canMove(selection, offset) && model.isMovable(vertex)) {
                c = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

                if (selection.getVertices().contains(vertex) && (!selectLabels || selection.isLabelSelection())) {
                    Rectangle bounds = (selectLabels) ? vertex.getLabelBounds() : vertex.getBounds();
                    ModelingModel.Direction dir = getResizeDirection(bounds, p);

                    // A handle hit switches to that direction's resize cursor, or back to the
                    // default arrow when the selection cannot resize that way.
                    if (dir != null) {
                        c = model.canResize(selection, dir, new Point(0, 0)) ? resizeCursors.get(dir) : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                    }
                }
            }
        } // or we move control points (where reroutable) or labels
        else {

            // Applies only to a selected edge. Without label selection its control points are
            // tested; with label selection its label box is tested for move and resize.
            if (selection.getEdges().contains(edge) && (!selectLabels || selection.isLabelSelection())) {
                if (!selectLabels) {
                    for (Point controlPoint : edge.getPath().getControlPoints()) {
                        if (painterComponent.getControlPointBounds(controlPoint, false).contains(p)) {

                            if (model.canMove(selection, offset) && model.isMovable(edge)) {
                                c = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                            }
                            // Stops at the first control point under p even when moving is not
                            // allowed, which keeps the cursor chosen earlier.
                            break;
                        }
                    }
                } else if (edge.getLabelBounds().contains(p) && model.canMove(selection, offset) && model.isMovable(edge)) {
                    c = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

                    ModelingModel.Direction dir = getResizeDirection(edge.getLabelBounds(), p);
                    if (dir != null) {
                        c = model.canResize(selection, dir, new Point(0, 0)) ? resizeCursors.get(dir) : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                    }
                }
            }

            // draggable segment
            if (segment != null) {
                // The segment cursor overrides anything chosen above. An endpoint gives move, a
                // vertical segment (equal x) gives a left-right resize, and a horizontal segment
                // (equal y) gives an up-down resize. A diagonal segment keeps the earlier cursor.
                if (painterComponent.getControlPointBounds(segment[0], false).contains(p) || painterComponent.getControlPointBounds(segment[1], false).contains(p)) {
                    c = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                } else if (segment[0].x == segment[1].x) {
                    c = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                } else if (segment[0].y == segment[1].y) {
                    c = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                }
            }
        }
        painterComponent.setCursor(c);
    }

    /**
     * Delegates to the painter, which tests the corner handles first; the result is null when p is
     * on no handle.
     */
    public ModelingModel.Direction getResizeDirection(Rectangle bounds, Point p) {
        return painterComponent.getDirection(bounds, p);
    }

    /**
     * Empty when this model has no snap helper or the helper offers no support.
     */
    public Optional<SnapSupport> getSnap() {
        if (snap != null) {
            return snap.getSnapSupport();
        } else {
            return Optional.empty();
        }
    }

    @Override
    public void showErrorMessage(String title, String message) {
        if (!showingError) {
            showingError = true;
            shell.addNotification(ShellNotification.newShellNotification(ShellNotification.Category.ERROR, title, message, false, 16000));
            showingError = false;
        }
    }

    @Override
    public void setSymbolPrototype(SymbolVariant prototype, Rectangle bounds) {

        // Compares references: only a different variant object counts as a type change, and only
        // that reselects the toolbar entry. Moving the same prototype just updates its bounds.
        boolean typeChange = prototype != symbolPrototype;
        symbolPrototype = prototype;
        // Snaps the bounds to the grid when it is on; grid must be non-null whenever bounds are
        // given.
        symbolPrototypeBounds = (bounds == null) ? null
                : grid.isOn() ? grid.lockToGrid(bounds) : bounds;

        if (snap != null) {
            // Snap is recomputed from scratch: it is reset to the new bounds, every vertex in the
            // model is inspected, and then it snaps. Without bounds the snap state is cleared.
            if (symbolPrototypeBounds != null) {
                snap.reset(symbolPrototypeBounds);
                for (MTCompleteVertex otherVertex : model.getModelData().getVertices()) {
                    snap.inspectVertex(otherVertex, false);
                }
                snap.getSnapSupport().ifPresent(support -> support.snap());
            } else {
                snap.clear();
            }
        }

        painterComponent.repaint();

        // A null prototype cancels the toolbar selection; a non-null one may grow the canvas to
        // include its bounds.
        if (symbolPrototype == null) {
            toolBar.cancelSelect();
        } else {
            if (typeChange) {
                toolBar.select(prototype.getID());
            }
            updateCanvasSize();
        }
    }

    @Override
    public void setEdgePrototype(EdgePrototype prototype) {
        // The toolbar shows the relation tool while an edge is being drawn, and no selection once
        // the edge is cleared.
        edgePrototype = prototype;

        if (prototype == null) {
            toolBar.cancelSelect();
        } else {
            toolBar.select("RELATION");
        }

        painterComponent.repaint();
    }

    @Override
    public void refresh() {
        // Re-pushes model data, visible layers and language to the renderer; it runs after loading
        // and after symbol or edge type changes.
        initRenderer();
        painterComponent.repaint();
    }

    @Override
    public void dispose() {
        // Undoes the registrations made by the constructor and by setViewDecoratorFilter, and
        // releases the model's lock. Afterwards the view no longer reacts to model, selection,
        // grid, margin or filter changes.
        model.removeModelingModelListener(this);
        model.releaseLock();

        selectionModel.removeSelectionListener(this);

        if (grid != null) {
            grid.removePropertyChangeListener(gridChangeListener);
        }

        if (margin != null) {
            margin.removePropertyChangeListener(marginChangeListener);
        }

        if (decoratorFilter != null) {
            decoratorFilter.removeChangeListener(filterListener);
        }
    }

    @Override
    public JComponent getViewComponent() {
        // Returns the inner canvas rather than this wrapper; popups and menus are positioned
        // relative to it.
        return painterComponent;
    }

    /**
     * Give the implementation a chance to transform an icon that is going to be
     * used to represent a symbol variant. Drawable factories supporting the
     * variant, and then those supporting vertex transforms for the model type,
     * get a chance to transform the icon.
     *
     * @param variant the variant that is to be shown
     * @param icon the default icon used to represent the variant
     * @return the icon that should be used instead
     */
    @Override
    public Icon transformSymbolIcon(SymbolVariant variant, Icon icon) {

        MTColorScheme colorScheme = currentRepository.getCurrentColorScheme();

        // Factories that already transformed the icon because they support the variant are
        // remembered, so the second pass skips them.
        Set<DrawableFactory> visited = new HashSet<>();

        for (DrawableFactory factory : drawableFactories) {
            if (factory.supportsSymbolVariant(variant)) {
                icon = factory.transformIcon(icon, variant, model.getModelData(), colorScheme);
                visited.add(factory);
            }
        }

        // Second pass in list order, over factories that skip the variant but support vertex
        // transforms for this model type; each one receives the icon left by the previous one.
        for (DrawableFactory factory : drawableFactories) {
            if (!visited.contains(factory)
                    && factory.supportsVertexTransform(model.getModelType())) {
                icon = factory.transformIcon(icon, variant, model.getModelData(), colorScheme);
            }
        }

        return icon;
    }

    /**
     * Subscribes filterListener, so every filter change recomputes the enabled model decorators.
     */
    public void setViewDecoratorFilter(ViewDecoratorFilter decoratorFilter) {
        this.decoratorFilter = decoratorFilter;
        this.decoratorFilter.addChangeListener(filterListener);
    }

    /**
     * *********************************************************
     * SelectionListener *******************************************************
     */
    @Override
    public void selectionChanged(SelectionEvent evt) {
        // Other selection event ids are ignored.
        if (evt.getID() == SelectionEvent.SELECTION_CHANGED) {
            painterComponent.repaint();
        }
    }

    @Override
    public void languageChanged(ModelingModelEvent evt) {
        // The renderer switches to the new language at once, and the view repaints.
        setLanguage(evt.getLanguage());
    }

    @Override
    public void symbolTypesChanged(ModelingModelEvent evt) {
        refresh();
    }

    @Override
    public void edgeTypesChanged(ModelingModelEvent evt) {
        refresh();
    }

    @Override
    public void modelChanged(ModelingModelEvent evt) {
        // Layer events only mark the renderer's layers as stale; the painter reloads them on its
        // next paint.
        if (evt.getID() == DefaultModelingModel.LAYER_VISIBILITY_CHANGED
                || evt.getID() == DefaultModelingModel.LAYER_TYPES_CHANGED
                || evt.getID() == DefaultModelingModel.LAYER_CHANGED) {
            painterComponent.updateLayerVisibilityOnNextRepaint();
        }

        // Vertices moved to a layer that is not visible are dropped from the selection.
        // endMutation runs only when something was removed.
        if (evt.getID() == DefaultModelingModel.VERTICES_MOVED_TO_LAYER) {
            boolean selectionChanged = false;
            for (MTCompleteVertex vertex : evt.getSelection().getVertices()) {
                if (!model.getVisibleLayers().contains(vertex.getLayer())) {
                    selectionChanged = true;
                    selectionModel.startMutation();
                    selectionModel.removeFromSelection(vertex);
                }
            }
            if (selectionChanged) {
                selectionModel.endMutation();
            }
        }

        // Every model change may grow the canvas, for example when a vertex moves past the current
        // edge.
        updateCanvasSize();

        painterComponent.repaint();
    }

    @Override
    public void modelLoaded(ModelingModelEvent evt) {
        refresh();
    }

    @Override
    public void showContextActions(String title, java.util.List<ModelingAction> actions, Point p) {
        // p is in painter coordinates, because the menu is shown on getViewComponent.
        if (widgets != null) {
            widgets.getMenuBuilderWidget().createPopupMenu(title, actions).show(getViewComponent(), p.x, p.y);
        }
    }

    @Override
    public void setToolbarActions(java.util.List<ModelingActionGroup> groups) {
        toolBar.setupToolBar(groups);
    }

    /**
     * See if a particular keystroke is used as a selector for a symbol type.
     *
     * @param ks the keystroke
     * @return true if it is a selector keystroke
     */
    public boolean isSymbolSelector(KeyStroke ks) {
        return toolBar.isKeySelector(ks);
    }

    /**
     * Handle a possible keystroke as a symbol selector.
     *
     * @param ks
     */
    public void selectSymbol(KeyStroke ks) {
        toolBar.selectWithKey(ks);
    }

    /**
     * Show a popup at the given position.
     * @param popup
     * @param location
     */
    public void showPopup(UIPopup popup, Point location) {
        // location is relative to the painter component.
        popup.show(painterComponent, location.x, location.y);
    }

    /**
     * Pair of rectangles compared by content. Copies are taken, so later changes to the arguments
     * do not alter equality or the hash.
     */
    private class Two {

        private Rectangle first, second;

        public Two(Rectangle f, Rectangle s) {
            first = new Rectangle(f);
            second = new Rectangle(s);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Two) {
                Two t = (Two) obj;
                return first.equals(t.first) && second.equals(t.second);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The different weights 7 and 17 make swapped pairs hash differently.
            return first.hashCode() * 7 + second.hashCode() * 17 + 5;
        }
    }

    /**
     * Returns the canvas size. The canvas is the actual paintable part of the
     * component.
     *
     * @return the canvas size in pixels
     */
    private Dimension getCanvasSize() {
        // Canvas size in model units; getPreferredSize multiplies it by the scale.
        return canvasSize;
    }

    /**
     * Update the canvas size depending on what the preferred hight and width
     * would be adequate.
     */
    private void updateCanvasSize() {

        // The union with the prototype bounds lets the canvas grow while a symbol is placed past
        // its current edge.
        Rectangle modelBounds = model.getModelData().getBounds();

        // use prototype as guidance too when extending the size
        if (symbolPrototype != null && symbolPrototypeBounds != null) {
            modelBounds.add(symbolPrototypeBounds);
        }

        Dimension maxSize = model.getMaximumModelSize();
        // Each side is the larger of the current canvas and the model's far edge plus 100, capped
        // by the model's maximum size. Example: a canvas of 1600 and a model at x 1500 with width
        // 200 give max(1600, 1800) = 1800, and then the cap applies.
        Dimension minSize = new Dimension(
                Math.min(maxSize.width, Math.max(canvasSize.width, modelBounds.x + modelBounds.width + SPACE_OUTSIDE_MODEL)),
                Math.min(maxSize.height, Math.max(canvasSize.height, modelBounds.y + modelBounds.height + SPACE_OUTSIDE_MODEL)));

        // Only growth triggers a revalidation, so the canvas never shrinks, even when the model
        // does.
        if (minSize.width > canvasSize.width
                || minSize.height > canvasSize.height) {

            canvasSize = minSize;

            painterComponent.revalidate();
            painterComponent.repaint();
        }
    }

    /**
     * Set a new scale for the view.
     *
     * @param scale a new scale
     * @param useMousePosition if true zoom towards the visible mouse pointer.
     * If false, zoom towards the viewport upper left corner.
     */
    private void setScale(double scale, boolean useMousePosition) {
        // Changes smaller than 0.001 are ignored, so repeated requests for the same zoom do
        // nothing.
        if (Math.abs(scale - this.scale) > .001) {
            // Falls back to the viewport origin when there is no mouse point in the view.
            Point zoomPoint = useMousePosition
                    ? getMousePoint()
                    : getOrigo();
            if (zoomPoint == null) {
                zoomPoint = getOrigo();
            }

            // rX and rY record where the zoom point sits within the visible model region, as
            // fractions of its width and height.
            Point modelPoint = getModelPoint(zoomPoint);
            Rectangle modelRect = getModelRect(scrollPane.getViewport().getViewRect());
            double rX = (double) (modelPoint.x - modelRect.x) / modelRect.width;
            double rY = (double) (modelPoint.y - modelRect.y) / modelRect.height;

            // From here on getModelRect uses the new scale while the viewport still holds the old
            // pixel rectangle, so newModelRect gets the new visible model extent.
            this.scale = scale;

            Rectangle newModelRect = getModelRect(scrollPane.getViewport().getViewRect());
            // Places the region so the zoom point keeps the same fractions, clamped at 0. Example:
            // going from scale 1 to 2 with view rect 0,0,400,300 and the mouse at 200,150 gives
            // fractions of 0.5 and a new 200 by 150 model region at 100,75. The view position
            // becomes 200,150, so model point 200,150 stays under the mouse.
            newModelRect.x = (int) Math.max(0, modelPoint.x - rX * newModelRect.width);
            newModelRect.y = (int) Math.max(0, modelPoint.y - rY * newModelRect.height);

            scrollPane.getViewport().setViewPosition(getViewPoint(new Point(newModelRect.x, newModelRect.y)));

            // Revalidating picks up the new preferred size from the scaled canvas.
            painterComponent.revalidate();
            painterComponent.repaint();
        }
    }

    /**
     * Get the position of the mouse pointer or null if the mouse pointer is not
     * in the visible view port.
     *
     * @return the position of the mouse pointer or null if the mouse pointer is
     * not in the visible view port
     */
    private Point getMousePoint() {
        return UIUtil.getMousePosition(painterComponent);
    }

    private Point getOrigo() {
        // Top-left corner of the visible region, in painter pixels.
        Rectangle viewRect = scrollPane.getViewport().getViewRect();
        return new Point(viewRect.x, viewRect.y);
    }

    /**
     * Builds a texture of one grid row holding a dotted horizontal line, with dashes 1 on and size
     * minus 1 off, so one dot falls in each cell. Tiled by TexturePaint, it gives a dot at every
     * grid crossing.
     */
    private void adjustGridPaint() {

        if (paintGrid && grid != null && grid.isOn()) {

            int gridSize = grid.getSize();
            // Sizes of 0 or 1 become 2, so the texture has height and the dash gap of size minus 1
            // is at least 1.
            if (gridSize <= 1) {
                gridSize = 2;
            }
            // The texture spans 20 grid cells horizontally and one cell vertically.
            int textureWidth = 20 * gridSize;

            //Create image of one band of the grid.
            BufferedImage texture = new BufferedImage(textureWidth, gridSize, BufferedImage.TYPE_INT_ARGB);
            Graphics2D textureGraphics = texture.createGraphics();
            textureGraphics.setStroke(new BasicStroke(
                    1.0f,
                    BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_BEVEL,
                    1.0f,
                    new float[]{1, gridSize - 1},
                    0f));
            textureGraphics.setColor(GRID_COLOR);
            // The line sits at mid-height, and the anchor rectangle below is shifted up by half a
            // cell, so the line lands on y = 0, size, 2 times size and so on. Example: size 10
            // gives a 200 by 10 texture with the line at y 5 and the anchor at y -5, putting dots
            // at multiples of 10 on both axes.
            textureGraphics.drawLine(0, gridSize / 2, textureWidth, gridSize / 2);
            textureGraphics.dispose();

            //Appropriate portions of the image and anchor at the appropriate location.
            gridPaint = new TexturePaint(texture,
                    new Rectangle(0, -gridSize / 2, textureWidth, gridSize));
        } else {
            // With the grid off or absent there is no texture.
            gridPaint = null;
        }
    }

    private void setLanguage(MTLanguage language) {
        currentLanguage = language;
        modelRenderer.setLanguages(Collections.singletonList(currentLanguage));
        repaint();
    }

    private void initRenderer() {
        // Called from the constructor and from refresh to bring the renderer up to date with the
        // model.
        modelRenderer.setModel(this.model.getModelData());
        modelRenderer.setLayers(this.model.getVisibleLayers());
        modelRenderer.setLanguages(Collections.singletonList(currentLanguage));
        toolBar.repaint();
    }

    /**
     * Rebuilds the texture on any grid property change, since the size or the on/off state may
     * have changed.
     */
    private final PropertyChangeListener gridChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            adjustGridPaint();
            painterComponent.repaint();
        }
    };

    private final PropertyChangeListener marginChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (margin != null) {
                // Follows the margin's enabled flag on each of its property changes.
                paintMargin = margin.isEnabled();
                painterComponent.repaint();
            }
        }
    };

    private final ChangeListener filterListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            // Filter changes recompute the enabled model decorators and repaint.
            updateModelDecorators();
        }
    };

    /**
     * Canvas placed inside the scroll pane. Its preferred size is the scaled canvas and it never
     * stretches to the viewport, so scroll bars appear whenever the zoomed canvas is larger than
     * the view.
     */
    private class ModelPainterComponent extends JComponent implements Scrollable {

        /**
         * Width of the selection "control points" in the corner of selected
         * symbols.
         */
        private final int SELECTION_CORNER_WIDTH = 7;

        /**
         * Height of the selection "control points" in the corner of selected
         * symbols.
         */
        private final int SELECTION_CORNER_HEIGHT = 7;

        /**
         * Width of the control points on selected edges.
         */
        private final int CONTROL_POINT_WIDTH = 7;

        /**
         * Height of the control points on selected edges.
         */
        private final int CONTROL_POINT_HEIGHT = 7;

        /**
         * Badge layout in unscaled pixels, measured in from the visible top right: the lock icon
         * sits 72 in and 12 down inside a circle of radius 18, and the workflow icon sits 28 in
         * and 28 down inside a circle of radius 36.
         */
        private static final int LOCK_OFFSET_X = 72;
        private static final int LOCK_OFFSET_Y = 12;
        private static final int LOCK_RADIUS = 18;
        private static final int WF_OFFSET = 28;
        private static final int WF_RADIUS = 36;

        /**
         * One icon per workflow state, all loaded at size 32 in the constructor.
         */
        private final Map<WorkflowState, HiDpiIcon> wfStateImages;

        /**
         * Badge fill color per state; several states share each of the four colors.
         */
        private final Map<WorkflowState, Color> wfStateColors;

        private final HiDpiIcon lockIcon;

        /**
         * When true, paintComponent reloads the visible layers into the renderer. It starts true,
         * so the first paint loads them.
         */
        private boolean updateRenderer = true;

        /**
         * Vertices whose symbol equals the dragged symbol: they are tinted while the drag hovers
         * and carry the loading icon once the drop starts.
         */
        private final Set<MTCompleteVertex> dropTargets = new HashSet<>();

        private boolean dropStarted = false;
        private final UIBarsLoadIcon dropStartIcon = new UIBarsLoadIcon(new Dimension(16, 16), 3);
        private final Color dropTargetColor = new Color(255, 255, 255, 90);

        /**
         * Ticks every 100 ms.
         */
        private final Blinker blinker = new Blinker(100);

        /**
         * Vertices currently drawn with the blink fill; the blinker adds and removes them.
         */
        private final Set<MTCompleteVertex> highlight = new HashSet<>();

        /**
         * Each vertex gets a counter of twice the requested blinks. On each tick a positive even
         * counter adds the vertex to highlight, a positive odd one removes it, and a counter at 0
         * or below drops the entry. Example for 1 blink: 2 shows it, 1 hides it and 0 removes it,
         * three ticks in all.
         */
        private class Blinker {

            private final Timer blinkTimer;

            private final Map<MTCompleteVertex, Integer> toBlink;

            public Blinker(int delay) {
                blinkTimer = new Timer(delay, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        List<MTCompleteVertex> remove = new ArrayList<>();
                        for (Map.Entry<MTCompleteVertex, Integer> entry : toBlink.entrySet()) {
                            if (entry.getValue() <= 0) {
                                remove.add(entry.getKey());
                            } else {
                                if (entry.getValue() % 2 == 0) {
                                    highlight.add(entry.getKey());
                                } else {
                                    highlight.remove(entry.getKey());
                                }
                            }
                            // The decrement runs after the check, even for entries about to be
                            // removed. Removal waits until after the loop so the map is not
                            // changed while its entry set is iterated.
                            entry.setValue(entry.getValue() - 1);
                        }
                        for (MTCompleteVertex toRemove : remove) {
                            toBlink.remove(toRemove);
                        }
                        // The timer stops once no vertex is left, so an idle view has no running
                        // timer.
                        if (toBlink.isEmpty()) {
                            blinkTimer.stop();
                        }

                        // Repaints on every tick, including the last one that removes entries.
                        repaint();
                    }
                });
                // The first tick fires at once, so the highlight appears without a 100 ms wait.
                blinkTimer.setInitialDelay(0);
                toBlink = new HashMap<>();
            }

            public void start(MTCompleteVertex vertex, int times) {
                // Calling this again for a vertex that is already blinking restarts its count
                // rather than adding to it.
                toBlink.put(vertex, times * 2);
                if (!blinkTimer.isRunning()) {
                    blinkTimer.start();
                }
            }
        }

        /**
         * Loads the lock icon at size 16 and one icon per workflow state at size 32, all through
         * getIcon with the same color parameters, then fills the state color table.
         */
        public ModelPainterComponent() {

            // let's try some icons from beneath
            String iconColors = "color1=" + toHex(UIColorScheme.PELRABEX_GRAY_LIGHT) + "&color2=" + toHex(UIColorScheme.PELRABEX_GRAY_LIGHT);
            // Builds each icon's URL string from the size, the color parameters and the file name.
            BiFunction<String, Integer, HiDpiIcon> getIcon = (String filename, Integer size) -> {
                return getIcon("icon:t" + size + "/" + iconColors + "/" + filename);
            };

            // create the wf state images
            lockIcon = getIcon.apply("lock.png", 16);

            wfStateImages = new HashMap<>();
            Stream.of(WorkflowState.values()).forEach((state) -> wfStateImages.put(state, getIcon.apply(state.getSmallIconName(), 32)));

            wfStateColors = new HashMap<>();
            wfStateColors.put(WorkflowState.DRAFT, UIColorScheme.BRAND_TURQUOISE_DARK);
            wfStateColors.put(WorkflowState.NEW, UIColorScheme.BRAND_TURQUOISE_DARK);
            wfStateColors.put(WorkflowState.EDITABLE, UIColorScheme.BRAND_ORANGE);
            wfStateColors.put(WorkflowState.UNDER_REVISION, UIColorScheme.BRAND_ORANGE);
            wfStateColors.put(WorkflowState.UNDER_APPROVAL, UIColorScheme.BRAND_TURQUOISE_MEDIUM);
            wfStateColors.put(WorkflowState.APPROVED, UIColorScheme.BRAND_TURQUOISE_MEDIUM);
            wfStateColors.put(WorkflowState.UNDER_REVIEW, UIColorScheme.BRAND_TURQUOISE_MEDIUM);
            wfStateColors.put(WorkflowState.ARCHIVED, UIColorScheme.PELRABEX_GRAY_MEDIUM);
        }

        /**
         * Logs the error and returns null when the string is not a valid URL; callers store
         * whatever comes back.
         */
        private HiDpiIcon getIcon(String urlStr) {
            URL url;
            try {
                url = new URL(urlStr);
            } catch (MalformedURLException ex) {
                Logger.getLogger(DefaultModelingView.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }

            return new HiDpiIcon(url);
        }

        void blink(MTCompleteVertex toBlink, int times) {
            blinker.start(toBlink, times);
        }

        /**
         * Starts the animation once, tied to this component, and stops it when the drop ends. The
         * flag decides which kind of drop painting paintComponent does.
         */
        public void setDropStarted(boolean dropStarted) {
            if (dropStarted) {
                if (!dropStartIcon.isRunning()) {
                    dropStartIcon.start(new Component[]{this});
                }
            } else {
                dropStartIcon.stop();
            }
            this.dropStarted = dropStarted;
        }

        /**
         * Eight reusable 7 by 7 handle rectangles: four corners plus the top, bottom, left and
         * right midpoints. updateSelectionCorners moves them for each bounds and getDirection and
         * the painting code share them, so every use must reposition them first.
         */
        private final Rectangle p1 = new Rectangle(SELECTION_CORNER_WIDTH, SELECTION_CORNER_HEIGHT);
        private final Rectangle p2 = new Rectangle(SELECTION_CORNER_WIDTH, SELECTION_CORNER_HEIGHT);
        private final Rectangle p3 = new Rectangle(SELECTION_CORNER_WIDTH, SELECTION_CORNER_HEIGHT);
        private final Rectangle p4 = new Rectangle(SELECTION_CORNER_WIDTH, SELECTION_CORNER_HEIGHT);
        private final Rectangle tp = new Rectangle(SELECTION_CORNER_WIDTH, SELECTION_CORNER_HEIGHT);
        private final Rectangle bp = new Rectangle(SELECTION_CORNER_WIDTH, SELECTION_CORNER_HEIGHT);
        private final Rectangle lp = new Rectangle(SELECTION_CORNER_WIDTH, SELECTION_CORNER_HEIGHT);
        private final Rectangle rp = new Rectangle(SELECTION_CORNER_WIDTH, SELECTION_CORNER_HEIGHT);

        /**
         * Corners are tested before edge midpoints, so a corner wins where they overlap on small
         * bounds. Example: bounds 0,0,10,10 put p1 at 0,0 and tp at 2,0; point 3,3 lies in both
         * and gives NORTH_WEST.
         */
        public ModelingModel.Direction getDirection(Rectangle bounds, Point p) {
            updateSelectionCorners(bounds);
            if (p1.contains(p)) {
                return ModelingModel.Direction.NORTH_WEST;
            } else if (p2.contains(p)) {
                return ModelingModel.Direction.NORTH_EAST;
            } else if (p3.contains(p)) {
                return ModelingModel.Direction.SOUTH_WEST;
            } else if (p4.contains(p)) {
                return ModelingModel.Direction.SOUTH_EAST;
            } else if (tp.contains(p)) {
                return ModelingModel.Direction.NORTH;
            } else if (lp.contains(p)) {
                return ModelingModel.Direction.WEST;
            } else if (rp.contains(p)) {
                return ModelingModel.Direction.EAST;
            } else if (bp.contains(p)) {
                return ModelingModel.Direction.SOUTH;
            } else {
                return null;
            }
        }

        /**
         * A 7 by 7 box centered on the point: 7/2 is 3 in integer division, so it spans x-3 to
         * x+3. The handle flag selects an ellipse instead of a rectangle; cursor tests use the
         * rectangle.
         */
        public Shape getControlPointBounds(Point controlPoint, boolean handle) {
            return handle
                    ? new Ellipse2D.Double(
                            controlPoint.x - CONTROL_POINT_WIDTH / 2,
                            controlPoint.y - CONTROL_POINT_HEIGHT / 2,
                            CONTROL_POINT_WIDTH,
                            CONTROL_POINT_HEIGHT)
                    : new Rectangle(
                            controlPoint.x - CONTROL_POINT_WIDTH / 2,
                            controlPoint.y - CONTROL_POINT_HEIGHT / 2,
                            CONTROL_POINT_WIDTH,
                            CONTROL_POINT_HEIGHT);
        }

        @Override
        public Dimension getPreferredSize() {
            // Example: 1600 units at scale 0.5 give 800 pixels.
            Dimension size = getCanvasSize();
            return new Dimension(
                    (int) (size.width * scale),
                    (int) (size.height * scale));
        }

        public void updateLayerVisibilityOnNextRepaint() {
            updateRenderer = true;
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2;
            // Works on a copy of the Graphics, so the transform, clip and hints changed below do
            // not leak into Swing's other painting; the copy is disposed at the end.
            g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            g2.setColor(Color.white);
            // Fills only the region being repainted; the clip is still in pixels here, before
            // scaling.
            Rectangle clip = g2.getClipBounds();
            g2.fill(clip);

            // store for reset
            AffineTransform oldTx = g2.getTransform();
            // scale the graphics
            g2.scale(scale, scale);

            //
            // paint background with grid if tiling off
            //
            paintGrid(g2);
            paintMargins(g2);

            // update modelrenderer clip
            if (g2.getClipBounds() != null) {
                // After the scale the clip is in model units, which lets the renderer skip parts
                // that are out of view.
                modelRenderer.setClip(g2.getClipBounds());
            }

            //
            // set desired hints such as text antialias etc
            //
            if (modelRenderer.getAttribute("text.rendering.hint") == null) {
                // Desktop font hints are looked up once and kept as a renderer attribute that
                // later paints reuse.
                Toolkit tk = Toolkit.getDefaultToolkit();
                Map desktopHints
                        = (Map) tk.getDesktopProperty("awt.font.desktophints");
                modelRenderer.setAttribute("text.rendering.hint", desktopHints);
            }

            // Layer opacity is turned on unless the attribute already has a value.
            if (modelRenderer.getAttribute("use.layer.opacity") == null) {
                modelRenderer.setAttribute("use.layer.opacity", true);
            }

            // These two profile settings are read on every paint, so a profile change shows on the
            // next repaint.
            modelRenderer.setAttribute("use.owning.symbol.rendering", ApplicationProfileDudemeister.instance().isDrawNonownedTransparent());

            modelRenderer.setAttribute("use.shadows", ApplicationProfileDudemeister.instance().isDrawShadows());

            // Visible layers are reloaded only after a layer event has set the flag.
            if (updateRenderer) {
                modelRenderer.setLayers(model.getVisibleLayers());
                updateRenderer = false;
            }

            //
            // Render the model
            //
            modelRenderer.setBackgroundColor(null);
            // The color scheme is read again on every paint.
            modelRenderer.setColorScheme(currentRepository.getCurrentColorScheme());
            modelRenderer.render(g2);

            //
            // paint on top of symbols: selections etc
            //
            renderSelections(g2);
            renderDecorations(g2);

            // During a drop, the loading icon is centered on the bottom-right corner of the first
            // target the set iterates.
            if (dropStarted && !dropTargets.isEmpty()) {
                MTCompleteVertex first = dropTargets.iterator().next();
                Rectangle r = first.getBounds();
                dropStartIcon.paintIcon(this, g2, r.x + r.width - dropStartIcon.getIconWidth() / 2, r.y + r.height - dropStartIcon.getIconHeight() / 2);
            }

            // Before the drop starts, each target is tinted only where no other visible vertex of
            // equal or higher z-order covers it; those outlines are subtracted from the target's
            // outline.
            if (!dropStarted) {
                for (MTCompleteVertex vertex : dropTargets) {
                    Shape outline = vertex.getDrawable().getOutline(vertex.getBounds());
                    Area outlineArea = new Area(outline);
                    for (MTCompleteVertex intersect : model.getVisibleVertices()) {
                        if (!intersect.equals(vertex)) {
                            if (vertex.getZOrder() <= intersect.getZOrder()) {
                                Shape intersectOutline = intersect.getDrawable().getOutline(intersect.getBounds());
                                Area intersectArea = new Area(intersectOutline);
                                outlineArea.subtract(intersectArea);
                            }
                        }
                    }
                    g2.setColor(dropTargetColor);
                    g2.fill(outlineArea);
                }
            }

            // Blinking vertices get a translucent fill over their outline.
            if (!highlight.isEmpty()) {
                for (MTCompleteVertex blink : highlight) {
                    Shape outline = blink.getDrawable().getOutline(blink.getBounds());
                    Area outlineArea = new Area(outline);
                    g2.setColor(new Color(233, 107, 16, 175));
                    g2.fill(outlineArea);
                }
            }

            renderPrototype(g2);
            // Restores the unscaled transform, so the workflow badge is drawn in screen pixels at
            // a fixed size.
            g2.setTransform(oldTx);

            renderWorkflowState(g2);

            g2.dispose();
        }

        /**
         * Draws in model units: dashed lines at the margin width and height running from the
         * origin, then a grey shadow band just outside the paper width and height, then the paper
         * edge itself in grey.
         */
        private void paintMargins(Graphics2D g2) {
            if (paintMargin && margin != null) {
                int verticalMargin = margin.getMarginWidth();
                int horizontalMargin = margin.getMarginHeight();
                int verticalPaperMargin = margin.getPaperSizeWidth();
                int horizontalPaperMargin = margin.getPaperSizeHeight();
                boolean repeat = false;

                Rectangle clipBounds = g2.getClipBounds();
                // A single-element dash array means 9 units on and 9 units off.
                Stroke drawingStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{9f}, 0f);
                g2.setColor(new Color(253, 184, 44));
                g2.setStroke(drawingStroke);

                int[] vm = new int[(int) Math.floor(clipBounds.width / verticalMargin) + 1];
                int[] hm = new int[(int) Math.floor(clipBounds.height / horizontalMargin) + 1];

                if (repeat) {
                    for (int i = 0; i < vm.length; i++) {
                        int l = verticalMargin - clipBounds.x % verticalMargin + i * verticalMargin;
                        if (l < clipBounds.width) {
                            vm[i] = l;
                        } else {
                            vm[i] = -1;
                        }
                    }

                    for (int i = 0; i < hm.length; i++) {
                        int l = horizontalMargin - clipBounds.y % horizontalMargin + i * horizontalMargin;
                        if (l < clipBounds.height) {
                            hm[i] = l;
                        } else {
                            hm[i] = -1;
                        }
                    }

                    for (int i = 0; i < Math.max(vm.length, hm.length); i++) {
                        if (i < vm.length && vm[i] != -1) {
                            Line2D verticalLine = new Line2D.Double(clipBounds.x + vm[i], 0, clipBounds.x + vm[i], g2.getClipBounds().y + g2.getClipBounds().height);
                            g2.draw(verticalLine);
                        }
                        if (i < hm.length && hm[i] != -1) {
                            Line2D horizontalLine = new Line2D.Double(0, clipBounds.y + hm[i], g2.getClipBounds().x + g2.getClipBounds().width, clipBounds.y + hm[i]);
                            g2.draw(horizontalLine);
                        }
                    }
                } else {
                    g2.draw(new Line2D.Double(verticalMargin, 0, verticalMargin, horizontalMargin)); // vert on top
                    g2.draw(new Line2D.Double(0, horizontalMargin, verticalMargin, horizontalMargin)); // horiz to left

                    // paint the same showing gray shadows
                    g2.setColor(new Color(240, 240, 240));
                    g2.setStroke(new BasicStroke(10f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
                    // The shadow lines sit 5 units beyond the paper edge, so with a 10-unit stroke
                    // they cover from the edge to 10 units outside it.
                    g2.draw(new Line2D.Double(verticalPaperMargin + 5, 0, verticalPaperMargin + 5, horizontalPaperMargin + 10)); // vert on top
                    g2.draw(new Line2D.Double(0, horizontalPaperMargin + 5, verticalPaperMargin + 10, horizontalPaperMargin + 5)); // horiz to left

                    g2.setColor(new Color(150, 150, 150));
                    g2.setStroke(new BasicStroke());
                    g2.draw(new Line2D.Double(verticalPaperMargin, 0, verticalPaperMargin, horizontalPaperMargin)); // vert on top
                    g2.draw(new Line2D.Double(0, horizontalPaperMargin, verticalPaperMargin, horizontalPaperMargin)); // horiz to left
                }

                // Leaves white as the current color for the painting steps that follow.
                g2.setColor(Color.WHITE);
            }
        }

        private void paintGrid(Graphics2D g2) {
            // Antialiasing is turned off for the fill so the one-pixel dots stay sharp, then
            // turned back on.
            if (grid.isOn() && paintGrid) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

                Paint p = g2.getPaint();
                // Fills the whole clip with tiled dots; the texture anchor keeps them aligned
                // whichever region is repainted.
                g2.setPaint(gridPaint != null ? gridPaint : Color.WHITE);
                g2.fill(g2.getClipBounds());
                g2.setPaint(p);

                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }

        private void renderWorkflowState(Graphics2D g2) {

            // The badge is drawn only when the model is not editable.
            if (model.getEditState().isEditable()) {
                return;
            }

            Rectangle viewport = getVisibleViewport();
            // Bottom-right corner of the viewport in painter coordinates; right and bottom,
            // adjusted by the painter's own offset, bound the clip for the badge.
            Point p = SwingUtilities.convertPoint(scrollPane.getViewport(), new Point(viewport.width, viewport.height), this);

            int right = p.x - getX();
            int bottom = p.y - getY();

            g2.setClip(getX(), 0, right, bottom);

            // Mirroring x around right makes positions built from r.x plus an offset land that
            // offset in from the visible right edge, so the badge stays at the top right while
            // scrolling.
            g2.translate(right, 0);
            g2.scale(-1, 1);

            Rectangle r = getVisibleRect();

            Color color = wfStateColors.get(model.getModelData().getWorkflowState());

            HiDpiIcon wfImage = wfStateImages.get(model.getModelData().getWorkflowState());
            Point lockImgPos = new Point(r.x + LOCK_OFFSET_X, r.y + LOCK_OFFSET_Y);
            Point wfImgPos = new Point(r.x + WF_OFFSET, r.y + WF_OFFSET);

            // Center of the workflow icon, also used as the center of the filled circle behind it.
            Point wfCenter = new Point(wfImgPos.x + Math.round(wfImage.getIconWidth() / 2.f), wfImgPos.y + Math.round(wfImage.getIconHeight() / 2.f));
            Shape statusShape = new Ellipse2D.Double(wfCenter.x - WF_RADIUS, wfCenter.y - WF_RADIUS, 2 * WF_RADIUS, 2 * WF_RADIUS);

            Shape lockShape = null;

            g2.setPaint(color);
            g2.fill(statusShape);

            // The lock circle and icon are added only when the user lacks write permission.
            // lockShape stays null otherwise, and the tooltip test checks for that.
            if (!model.getEditState().hasWritePermission()) {
                Point lockCenter = new Point(lockImgPos.x + Math.round(lockIcon.getIconWidth() / 2.f), lockImgPos.y + Math.round(lockIcon.getIconHeight() / 2.f));
                lockShape = new Ellipse2D.Double(lockCenter.x - LOCK_RADIUS, lockCenter.y - LOCK_RADIUS, 2 * LOCK_RADIUS, 2 * LOCK_RADIUS);
                g2.fill(lockShape);

                g2.drawImage(lockIcon.getImage(), lockImgPos.x, lockImgPos.y, null);
            }

            // The second mirror cancels the first, so the state icon is drawn unflipped; drawing
            // it at minus its width puts it back over the circle.
            g2.translate(wfImgPos.x, wfImgPos.y);
            g2.scale(-1, 1);

            g2.drawImage(wfImage.getImage(), -wfImage.getIconWidth(), 0, null);

            // The mouse x is mirrored the same way so it can be tested against the circles built
            // in mirrored space. A hit on the status circle shows the state title; a hit on the
            // lock circle shows the no-permission text.
            Point mp = UIUtil.getMousePosition(this);
            if (mp != null) {
                mp = new Point(right - mp.x, mp.y);

                if (statusShape.contains(mp)) {
                    renderTooltip(g2, -wfImage.getIconWidth(), getStateTitle(model.getModelData().getWorkflowState()));
                } else if (lockShape != null && lockShape.contains(mp)) {
                    String text = langBundle.getString("DefaultModelingView.noWritePermission");
                    renderTooltip(g2, -wfImage.getIconWidth(), text);
                }
            }
        }

        /**
         * Paint a tooltip-like box with the given text, ending at x.
         */
        private void renderTooltip(Graphics2D g2, int x, String text) {
            // x is the right end of the box, and the text width is subtracted to find its left
            // end. The height comes from the label font's metrics, and the baseline sits 4 pixels
            // above the box bottom.
            g2.addRenderingHints((Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints"));
            g2.setFont(UIManager.getFont("Label.font"));

            FontMetrics fm = g2.getFontMetrics();
            int width = fm.stringWidth(text);
            x -= width;

            int padding = 3;
            Rectangle bounds = new Rectangle(x, 0, width + 2 * padding, fm.getHeight());

            g2.setColor(UIColorScheme.PELRABEX_TOOLTIP_BACKGROUND);
            g2.fill(bounds);

            g2.setColor(UIColorScheme.PELRABEX_TOOLTIP_BORDER_COLOR);
            g2.setStroke(new BasicStroke(1f));
            g2.draw(bounds);

            g2.setColor(UIColorScheme.PELRABEX_TEXT_COLOR);
            g2.drawString(text, x + padding, fm.getHeight() - 4);
        }

        private String getStateTitle(WorkflowState state) {
            // A state not listed gets an empty title.
            switch (state) {
                case APPROVED:
                    return langBundle.getString("WorkflowState.approved");
                case ARCHIVED:
                    return langBundle.getString("WorkflowState.archived");
                case DRAFT:
                    return langBundle.getString("WorkflowState.draft");
                case EDITABLE:
                    return langBundle.getString("WorkflowState.maintenance");
                case NEW:
                    return langBundle.getString("WorkflowState.new");
                case UNDER_REVIEW:
                    return langBundle.getString("WorkflowState.underReview");
                case UNDER_APPROVAL:
                    return langBundle.getString("WorkflowState.underApproval");
                case UNDER_REVISION:
                    return langBundle.getString("WorkflowState.underRevision");
                default:
                    return "";
            }
        }

        /**
         * Drops the alpha byte before formatting; a result shorter than six digits gets one
         * leading zero.
         */
        private String toHex(Color c) {
            String hex = Integer.toHexString(c.getRGB() & 0xffffff);
            if (hex.length() < 6) {
                hex = "0" + hex;
            }
            return hex;
        }

        /**
         * Hover drawables are painted first, then view decorators. When no pointer information is
         * available, neither is painted.
         */
        private void renderDecorations(Graphics2D g2) {

            PointerInfo test = MouseInfo.getPointerInfo();
            if (test == null) {
                return;
            }

            // we cannot be sure about the state of mouse (up/down) etc
            Point p = UIUtil.getMousePosition(this);
            if (p != null) {
                // check if we have any drawable to render
                MTCompleteVertex vertex = model.getVertex(p, false, new ArrayList<>());
                if (vertex != null) {
                    getEnabledModelDecorators().stream()
                            .map(decorator -> decorator.getHoverDrawable(vertex, p))
                            .filter(d -> d != null)
                            .forEach(d -> drawableRenderer.render(g2, null, d, vertex.getBounds(), model.getLanguage(), null, null, null, null));
                }
            }

            // Reverse order paints the first decorator last, so it ends up on top.
            for (int i = viewDecorators.size() - 1; i >= 0; i--) {
                ViewDecorator decorator = viewDecorators.get(i);
                if (decoratorFilter.isEnabled(decorator) && decorator.isActive()) {
                    decorator.paint(g2);
                }
            }
        }

        /**
         * Uses the selection model's future selection. An item is drawn only when its bounds touch
         * the clip; a vertex counts when either its symbol bounds or its label bounds do.
         */
        public void renderSelections(Graphics2D g2) {
            Selection selection = selectionModel.getFutureSelection();

            for (MTCompleteVertex vertex : selection.getVertices()) {
                if (g2.getClip() == null
                        || (g2.getClip().intersects(vertex.getBounds())
                        || g2.getClip().intersects(vertex.getLabelBounds()))) {
                    // A frozen vertex gets a two-tone outline built from the union of all its
                    // drawable's shapes, and no handles.
                    if (vertex.isFrozen()) {
                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        Drawable vertexDrawer = vertex.getDrawable();
                        Area outline = new Area();

                        for (int i = 0; i < vertexDrawer.getShapeCount(vertex.getBounds()); i++) {
                            outline.add(new Area(vertexDrawer.getShape(i, vertex.getBounds())));
                        }
                        renderFrozenOutline(g2, outline);
                    } else {
                        // Draw label bounds for any visible label
                        if (model.isLabelVisible(vertex) && selection.isLabelSelection()) {
                            // Label handles appear only when labels are the selection target;
                            // otherwise a visible label just gets corner brackets.
                            renderBoundsSelection(g2, vertex.getLabelBounds(), true, true, true);

                            // Draw label outline if the label is visible but not selected
                        } else if (model.isLabelVisible(vertex)) {
                            renderLabelOutline(g2, vertex.getLabelBounds());
                        }

                        // If explicit label selection do not render symbol selection
                        if (!selection.isLabelSelection()) {
                            // Handles are drawn without antialiasing to keep their edges crisp; a
                            // vertex that cannot be resized has them at 70 percent opacity.
                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_OFF);
                            Composite oldComposite = g2.getComposite();
                            if (!model.isResizable(vertex)) {
                                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                        0.7f));
                            }
                            // Whether the mid-edge handles show depends on whether the whole
                            // selection can resize north, not on this vertex alone.
                            renderBoundsSelection(g2, vertex.getBounds(), vertex.equals(selection.getLeadSelection()),
                                    model.canResize(selection, ModelingModel.Direction.NORTH, new Point(0, 0)),
                                    false);
                            g2.setComposite(oldComposite);
                        }
                    }
                }
            }
            for (MTCompleteEdge edge : selection.getEdges()) {
                if (g2.getClip() == null || isEdgeInClip(g2, edge)) {
                    // Edges get control point handles, then either label handles or label
                    // brackets.
                    renderEdgeSelection(g2, edge, selection.getEdgeControlPoint(), selection.getEdgeSegment());
                    if (selection.isLabelSelection()) {
                        renderBoundsSelection(g2, edge.getLabelBounds(), false, true, true);
                    } else {
                        renderLabelOutline(g2, edge.getLabelBounds());
                    }
                }
            }

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            Rectangle selectionRect = selectionModel.getSelectionRect();

            // Drawn only when the selection model currently holds a selection rectangle.
            if (selectionRect != null) {
                renderSelectionRect(g2, selectionRect);
            }
        }

        private boolean isEdgeInClip(Graphics2D g2, MTCompleteEdge edge) {
            Rectangle edgePathBounds = edge.getPath().getPathBounds();
            // One unit is added to each side, so a straight horizontal or vertical path, whose
            // bounds have zero height or width, still intersects the clip.
            return g2.getClip().intersects(edgePathBounds.x, edgePathBounds.y, edgePathBounds.width + 1,
                    edgePathBounds.height + 1);
        }

        private void renderFrozenOutline(Graphics2D g2, Shape outline) {
            // A 3-unit stroke under a 1-unit stroke of a paler color gives a two-tone outline.
            g2.setColor(new Color(144, 210, 254));
            g2.setStroke(new BasicStroke(3));
            g2.draw(outline);

            g2.setColor(new Color(236, 246, 255));
            g2.setStroke(new BasicStroke(1));
            g2.draw(outline);
        }

        /**
         * Handles stay 7 units in size, but the size test uses screen pixels: width and height are
         * multiplied by the transform's scale. Mid-edge handles need more than 20 pixels and a
         * resizable selection. Example: a symbol 30 units wide at scale 0.5 is 15 pixels, so it
         * gets no top and bottom handles.
         */
        private void renderBoundsSelection(Graphics2D g2, Rectangle bounds, boolean isLead, boolean resizable,
                boolean labelSelection) {
            g2.setColor(Color.WHITE);
            updateSelectionCorners(bounds);

            int w = bounds.width;
            int h = bounds.height;

            double xScale = g2.getTransform().getScaleX();
            double yScale = g2.getTransform().getScaleY();

            w = (int) (w * xScale);
            h = (int) (h * yScale);

            // light background
            g2.fill(p1);
            g2.fill(p2);
            g2.fill(p3);
            g2.fill(p4);

            if (w > 20 && resizable) {
                g2.fill(tp);
                g2.fill(bp);
            }
            if (h > 20 && resizable) {
                g2.fill(rp);
                g2.fill(lp);
            }

            // dark border
            g2.setStroke(Strokes.THIN_LINE);
            // Label handles use the control-point border colors and symbol handles use the main or
            // grey color; in both cases the lead item gets the stronger color.
            if (labelSelection) {
                g2.setColor(isLead
                        ? UIColorScheme.PELRABEX_MODELING_VIEW_LEAD_CONTROL_POINTS_BORDER_COLOR
                        : UIColorScheme.PELRABEX_MODELING_VIEW_CONTROL_POINTS_BORDER_COLOR);
            } else {
                g2.setColor(isLead ? UIColorScheme.MAIN_COLOR_MEDIUM : UIColorScheme.PELRABEX_GRAY_MEDIUM);
            }

            g2.draw(p1);
            g2.draw(p2);
            g2.draw(p3);
            g2.draw(p4);

            if (w > 20 && resizable) {
                g2.draw(tp);
                g2.draw(bp);
            }
            if (h > 20 && resizable) {
                g2.draw(rp);
                g2.draw(lp);
            }
        }

        /**
         * Draws 10-unit brackets at each corner instead of a full border.
         */
        private void renderLabelOutline(Graphics2D g2, Rectangle bounds) {
            g2.setColor(UIColorScheme.PELRABEX_MODELING_VIEW_LABEL_BORDER_COLOR);
            g2.setStroke(Strokes.THIN_LINE);

            g2.drawLine(bounds.x, bounds.y, bounds.x + 10, bounds.y);
            g2.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + 10);

            g2.drawLine(bounds.x + bounds.width, bounds.y, bounds.x + bounds.width - 10, bounds.y);
            g2.drawLine(bounds.x + bounds.width, bounds.y, bounds.x + bounds.width, bounds.y + 10);

            g2.drawLine(bounds.x, bounds.y + bounds.height, bounds.x, bounds.y + bounds.height - 10);
            g2.drawLine(bounds.x, bounds.y + bounds.height, bounds.x + 10, bounds.y + bounds.height);

            g2.drawLine(bounds.x + bounds.width, bounds.y + bounds.height, bounds.x + bounds.width - 10,
                    bounds.y + bounds.height);
            g2.drawLine(bounds.x + bounds.width, bounds.y + bounds.height, bounds.x + bounds.width,
                    bounds.y + bounds.height - 10);
        }

        private void renderEdgeSelection(Graphics2D g2, MTCompleteEdge edge, Point cp, Point[] segment) {
            g2.setStroke(Strokes.THIN_LINE);
            for (Point p : edge.getPath().getControlPoints()) {
                Shape handle = getControlPointBounds(p, false);
                // The selected control point and both ends of the selected segment get the
                // selected fill.
                if (cp != null && p.equals(cp)) {
                    g2.setColor(UIColorScheme.PELRABEX_MODELING_VIEW_CONTROL_POINTS_SELECTED_FILL);
                } else if (segment != null && segment.length >= 2
                        && (p.equals(segment[0]) || p.equals(segment[1]))) {
                    g2.setColor(UIColorScheme.PELRABEX_MODELING_VIEW_CONTROL_POINTS_SELECTED_FILL);
                } else {
                    g2.setColor(UIColorScheme.PELRABEX_MODELING_VIEW_CONTROL_POINTS_FILL);
                }
                g2.fill(handle);
                g2.setColor(UIColorScheme.PELRABEX_MODELING_VIEW_CONTROL_POINTS_BORDER_COLOR);
                g2.draw(handle);
            }
        }

        private void renderSelectionRect(Graphics2D g2, java.awt.Rectangle bounds) {

            // The same hue is used at alpha 30 for the fill and alpha 100 for the border.
            Color c = UIColorScheme.PELRABEX_ORANGE_MEDIUM;
            g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 30));
            g2.setStroke(Strokes.THIN_LINE);
            g2.fill(bounds);
            g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 100));
            g2.draw(bounds);
        }

        /**
         * Example for bounds 100,50,40,20: corners at 100,50 / 133,50 / 100,63 / 133,63; top and
         * bottom handles at x 117; left and right handles at y 57.
         */
        private void updateSelectionCorners(Rectangle bounds) {
            p1.setLocation(bounds.x, bounds.y);
            p2.setLocation(bounds.x + bounds.width - SELECTION_CORNER_WIDTH, bounds.y);
            p3.setLocation(bounds.x, bounds.y + bounds.height - SELECTION_CORNER_HEIGHT);
            p4.setLocation(bounds.x + bounds.width - SELECTION_CORNER_WIDTH,
                    bounds.y + bounds.height - SELECTION_CORNER_HEIGHT);
            tp.setLocation(bounds.x + bounds.width / 2 - SELECTION_CORNER_WIDTH / 2, bounds.y);
            bp.setLocation(bounds.x + bounds.width / 2 - SELECTION_CORNER_WIDTH / 2,
                    bounds.y + bounds.height - SELECTION_CORNER_HEIGHT);
            rp.setLocation(bounds.x + bounds.width - SELECTION_CORNER_WIDTH,
                    bounds.y + bounds.height / 2 - SELECTION_CORNER_HEIGHT / 2);
            lp.setLocation(bounds.x, bounds.y + bounds.height / 2 - SELECTION_CORNER_HEIGHT / 2);
        }

        /**
         * A symbol prototype takes precedence over an edge prototype. With neither, the cursor is
         * reset only if it is still the edge cursor, which leaves cursors set by updateCursor
         * alone.
         */
        private void renderPrototype(Graphics2D g2) {

            // render symbol prototype
            if (symbolPrototype != null && symbolPrototypeBounds != null) {
                renderSymbolPrototype(g2);

                // render edge prototype: magic colors, can be taken from constant
            } else if (edgePrototype != null) {
                renderRelationPrototype(g2);
                // Runs on every paint while an edge is being drawn.
                setPlacingCursor();

                // make sure the cursor is set back to default
            } else if (getCursor() == relationCursor) {
                setCursor(Cursor.getDefaultCursor());
            }
        }

        private void renderSymbolPrototype(Graphics2D g2) {

            MTColorScheme colorScheme = currentRepository.getCurrentColorScheme();
            Drawable drawable = getPrototypeDrawable(symbolPrototype, colorScheme);
            MTColorTransformer transf = (colorScheme == null) ? null : colorScheme.getTransformer(symbolPrototype);
            Color borderColor = (colorScheme != null) ? colorScheme.getBorderColor(symbolPrototype) : null;
            Stroke borderStroke = (colorScheme != null) ? colorScheme.getBorderStroke(symbolPrototype) : null;

            // Matched by simple class name: a swimlane prototype is drawn without a color
            // transform, border color or border stroke.
            if (drawable.getClass().getSimpleName().equals("SwimlaneDrawable")) {
                // an empty swimlane prototype is not colored
                transf = null;
                borderColor = null;
                borderStroke = null;
            }

            Composite oldComposite = g2.getComposite();
            // Half opacity distinguishes the prototype from placed symbols.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f));
            drawableRenderer.render(
                    g2,
                    null,
                    drawable,
                    symbolPrototypeBounds,
                    model.getLanguage(),
                    transf, borderColor,
                    borderStroke,
                    null);
            g2.setComposite(oldComposite);
        }

        /**
         * Starts from a placeholder drawable with a random id, which is used when no factory
         * supports the variant. Each supporting factory creates and transforms its own drawable,
         * so the last supporting factory in list order wins.
         */
        private Drawable getPrototypeDrawable(SymbolVariant variant, MTColorScheme colorScheme) {
            Drawable drawable = new UnknownVertexDrawable(UUID.randomUUID().toString());
            Set<DrawableFactory> visited = new HashSet<>();

            for (DrawableFactory factory : drawableFactories) {

                if (factory.supportsSymbolVariant(variant)) {
                    drawable = factory.createDrawable(variant);
                    drawable = factory.transformPrototypeDrawable(drawable, variant,
                            model.getModelData(),
                            drawableRenderer,
                            colorScheme);

                    visited.add(factory);
                }
            }

            // Collects the remaining factories that transform vertices for this model type.
            List<DrawableFactory> transformFactories = new ArrayList<>();
            drawableFactories.stream()
                    .filter((factory) -> (!visited.contains(factory) && factory.supportsVertexTransform(model.getModelType())))
                    .forEach((factory) -> transformFactories.add(factory));

            // Sorted by transform priority, with a missing priority treated as DEFAULT. The sort
            // is stable, so equal priorities keep list order, and factories that sort later apply
            // their transform last.
            Collections.sort(transformFactories, (DrawableFactory o1, DrawableFactory o2) -> {
                DrawableFactory.TransformPriority prio1 = Optional.ofNullable(o1.getTransformPriority(model.getModelData(), variant)).orElse(DrawableFactory.TransformPriority.DEFAULT);
                DrawableFactory.TransformPriority prio2 = Optional.ofNullable(o2.getTransformPriority(model.getModelData(), variant)).orElse(DrawableFactory.TransformPriority.DEFAULT);

                return prio1.compareTo(prio2);
            });

            for (DrawableFactory factory : transformFactories) {
                drawable = factory.transformPrototypeDrawable(drawable, variant,
                        model.getModelData(),
                        drawableRenderer,
                        colorScheme);
            }

            return drawable;
        }

        /**
         * Draws the edge path. When the path runs between two different vertices through at least
         * one point, it also marks the side of the target vertex where the path ends.
         */
        private void renderRelationPrototype(Graphics2D g2) {
            Shape shape = edgePrototype.getShape();
            if (shape != null) {
                g2.setColor(new Color(251, 144, 10));
                g2.setStroke(new BasicStroke(1));
                g2.draw(shape);
            }

            MTCompleteVertex toVertex = edgePrototype.getToVertex();
            MTCompleteVertex fromVertex = edgePrototype.getFromVertex();

            List<Point> points = edgePrototype.getPoints();

            if (toVertex != null && fromVertex != null && toVertex != fromVertex && points != null && points.size() > 0) {

                // Walks the whole path to find its final end point: curves and lines give their
                // last coordinate pair, a close returns to the last move-to, and a move-to alone
                // leaves the end point unchanged.
                PathIterator pi = edgePrototype.getShape().getPathIterator(null);
                Point2D.Double last = new Point2D.Double();
                Point2D.Double lastMoveTo = new Point2D.Double();

                while (!pi.isDone()) {
                    double[] coords = new double[6];
                    int action = pi.currentSegment(coords);
                    pi.next();

                    switch (action) {
                        case PathIterator.SEG_MOVETO:
                            lastMoveTo.x = coords[0];
                            lastMoveTo.y = coords[1];
                            continue;
                        case PathIterator.SEG_CUBICTO:
                            last.x = coords[4];
                            last.y = coords[5];
                            break;
                        case PathIterator.SEG_QUADTO:
                            last.x = coords[2];
                            last.y = coords[3];
                            break;
                        case PathIterator.SEG_LINETO:
                            last.x = coords[0];
                            last.y = coords[1];
                            break;
                        case PathIterator.SEG_CLOSE:
                            last.x = lastMoveTo.x;
                            last.y = lastMoveTo.y;
                            break;
                        default:
                            last = new Point2D.Double();
                    }
                }

                Rectangle outline = toVertex.getBounds();

                // The side of the target bounds nearest the end point picks the triangle.
                ShapeTools.Direction side = ShapeTools.side(outline, last);

                Area outlineArea = new Area(toVertex.getDrawable().getOutline(outline));
                Polygon poly = new Polygon();

                // A triangle from the two corners of that side to the center of the outline's
                // bounds is intersected with the outline, shading the part that faces the path
                // end. Example: BOTTOM on bounds 0,0,100,60 uses 0,60 / 100,60 / 50,30. A side not
                // listed leaves the polygon empty, so nothing is shaded.
                switch (side) {
                    case BOTTOM:
                        poly.addPoint((int) outlineArea.getBounds2D().getX(), (int) (outlineArea.getBounds2D().getY() + outlineArea.getBounds2D().getHeight()));
                        poly.addPoint((int) (outlineArea.getBounds2D().getX() + outlineArea.getBounds2D().getWidth()), (int) (outlineArea.getBounds2D().getY() + outlineArea.getBounds2D().getHeight()));
                        poly.addPoint((int) (outlineArea.getBounds2D().getX() + outlineArea.getBounds2D().getWidth() / 2.), (int) (outlineArea.getBounds2D().getY() + outlineArea.getBounds2D().getHeight() / 2.));
                        break;

                    case LEFT:
                        poly.addPoint((int) outlineArea.getBounds2D().getX(), (int) outlineArea.getBounds2D().getY());
                        poly.addPoint((int) outlineArea.getBounds2D().getX(), (int) (outlineArea.getBounds2D().getY() + outlineArea.getBounds2D().getHeight()));
                        poly.addPoint((int) (outlineArea.getBounds2D().getX() + outlineArea.getBounds2D().getWidth() / 2.), (int) (outlineArea.getBounds2D().getY() + outlineArea.getBounds2D().getHeight() / 2.));
                        break;

                    case RIGHT:
                        poly.addPoint((int) (outlineArea.getBounds2D().getX() + outlineArea.getBounds2D().getWidth()), (int) outlineArea.getBounds2D().getY());
                        poly.addPoint((int) (outlineArea.getBounds2D().getX() + outlineArea.getBounds2D().getWidth()), (int) (outlineArea.getBounds2D().getY() + outlineArea.getBounds2D().getHeight()));
                        poly.addPoint((int) (outlineArea.getBounds2D().getX() + outlineArea.getBounds2D().getWidth() / 2.), (int) (outlineArea.getBounds2D().getY() + outlineArea.getBounds2D().getHeight() / 2.));
                        break;

                    case TOP:
                        poly.addPoint((int) outlineArea.getBounds2D().getX(), (int) outlineArea.getBounds2D().getY());
                        poly.addPoint((int) (outlineArea.getBounds2D().getX() + outlineArea.getBounds2D().getWidth()), (int) outlineArea.getBounds2D().getY());
                        poly.addPoint((int) (outlineArea.getBounds2D().getX() + outlineArea.getBounds2D().getWidth() / 2.), (int) (outlineArea.getBounds2D().getY() + outlineArea.getBounds2D().getHeight() / 2.));
                        break;
                }

                // The composite and color are restored afterwards, so later painting is
                // unaffected.
                Composite oldComposite = g2.getComposite();
                Color oldColor = g2.getColor();
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f));
                g2.setColor(Color.WHITE);

                Area triangle = new Area(poly);
                outlineArea.intersect(triangle);

                g2.fill(outlineArea);

                g2.setComposite(oldComposite);
                g2.setColor(oldColor);
            }
        }

        /**
         * Loads the platform's cursor image on each call but builds the custom cursor only once.
         * An image that does not match the toolkit's best size is first drawn at the top left of a
         * blank image of that size, which pads a smaller image and crops a larger one. A best size
         * of 0 means custom cursors are not supported, so a crosshair is used.
         */
        private void setPlacingCursor() {

            Image img = Application.WINDOWS
                    ? new HiDpiIcon(getClass().getResource("/images/edge_cursor.png")).getImage()
                    : new HiDpiIcon(getClass().getResource("/images/edge_cursor_mac.png")).getImage();

            Dimension dim = Toolkit.getDefaultToolkit().getBestCursorSize(img.getWidth(null), img.getHeight(null));

            if (dim.width > 0 && dim.height > 0) {
                if (relationCursor == null) {
                    if (img.getWidth(null) != dim.width
                            || img.getHeight(null) != dim.height) {
                        BufferedImage correct = new BufferedImage(dim.width, dim.height,
                                BufferedImage.TYPE_INT_ARGB);
                        Graphics2D g2 = correct.createGraphics();
                        g2.drawImage(img, 0, 0, null);
                        g2.dispose();
                        img = correct;
                    }

                    // The hotspot is the image's top-left pixel.
                    relationCursor = Toolkit.getDefaultToolkit().createCustomCursor(
                            img,
                            new Point(0, 0),
                            "Edge cursor");
                }

                setCursor(relationCursor);
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            }
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            // A fixed 500 by 500 request for the viewport; the canvas size itself comes from
            // getPreferredSize.
            return preferredSize;
        }

        /**
         * The constructor set explicit increments of 20 and 150 on the scroll bars, and
         * JScrollPane's scroll bars use Scrollable increments only when none were set.
         */
        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 0;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 10;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // Never stretched to the viewport, so a canvas smaller than the viewport leaves the
            // white viewport background showing.
            return false;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }

        private final Dimension preferredSize = new Dimension(500, 500);

        /**
         * Replaces the targets on each call, keeping only visible vertices whose symbol equals the
         * dropped header; a null or non-header target clears the tint.
         */
        void setDropEffectOn(MTDataObject dropTarget) {
            dropTargets.clear();
            if (dropTarget instanceof MTSymbolHeader) {
                for (MTCompleteVertex v : model.getVisibleVertices()) {
                    if (v.getSymbol().equals(dropTarget)) {
                        dropTargets.add(v);
                    }
                }
            }
            repaint();
        }
    }
}

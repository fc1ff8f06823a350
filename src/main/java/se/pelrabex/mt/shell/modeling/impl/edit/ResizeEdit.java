/*
 * Implements an undoable resize of the selected vertices, or of the selected vertex and edge
 * labels, in a modeling diagram. The constructor snapshots the selection's bounds, label bounds,
 * proportion flags and edge control points, including every edge touching a selected vertex.
 * resize is then called repeatedly during a drag; each call recomputes every rectangle from that
 * snapshot plus the given offset and refits connected edges. save records the result as the redo
 * state and queues persistence, undo and redo copy one of the two UUID-keyed snapshots back onto
 * the elements, and resetOldValues restores the starting snapshot without saving.
 */
package se.pelrabex.mt.shell.modeling.impl.edit;

import galvovan.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTRemoteChangeHandler;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.mt.gui.Grid;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingModel;
import se.pelrabex.mt.shell.modeling.impl.ModelingEdit;

public class ResizeEdit extends ModelingEdit {
    /**
     * Both minimums are 10 by 10; MIN_VERTEX_SIZE is applied inside the private resize to every
     * rectangle it returns, labels included.
     */
    private static final Dimension MIN_VERTEX_SIZE = new Dimension(10, 10);
    private static final Dimension MIN_LABEL_SIZE = new Dimension(10, 10);
    
    private DefaultModelingModel model;
    private Grid grid;
    /**
     * Both flags are set in the constructor but overwritten with shiftDown on every resize call.
     */
    private boolean snapLabels;
    private boolean constrainProportions;
    /**
     * selectedEdges holds only the selected edges, whose labels are resized; edges also holds
     * every edge with a selected end, and all of them are snapshotted, restored and saved.
     */
    private Collection<MTCompleteEdge> selectedEdges;
    private Collection<MTCompleteEdge> edges;
    private Collection<MTCompleteVertex> vertices;
    /**
     * All four maps are keyed by element UUID; the old maps are filled at construction, the new
     * maps at save, with newControlPoints also written by updateEdges.
     */
    private Map<String, BoundsEntry> oldBounds;
    private Map<String, BoundsEntry> newBounds;
    private Map<String, List<Point>> oldControlPoints;
    private Map<String, List<Point>> newControlPoints;
    
    // bounds of the vertices before the latest resize step
    private Map<MTCompleteVertex, Rectangle> previousBounds = new HashMap<MTCompleteVertex, Rectangle>();    

    public ResizeEdit(DefaultModelingModel model, Selection selection, 
            Grid grid, boolean snapLabels, boolean constrainProportions, MTRemoteChangeHandler errorHandler) {
        super(model, selection, errorHandler);
        this.model = model;
        this.grid = grid;
        this.snapLabels = snapLabels;
        this.constrainProportions = constrainProportions;
        oldBounds = new HashMap<String, BoundsEntry>();
        newBounds = new HashMap<String, BoundsEntry>();
        oldControlPoints = new HashMap<String, List<Point>>();
        newControlPoints = new HashMap<String, List<Point>>();
        // New HashSets are built from the selection's collections, so later additions to those
        // collections do not change which elements this edit covers.
        vertices = new HashSet<MTCompleteVertex>(getSelection().getVertices());
        selectedEdges = new HashSet<MTCompleteEdge>(getSelection().getEdges());
        edges = new HashSet<MTCompleteEdge>(getSelection().getEdges());
        for (MTCompleteEdge edge : getSelection().getModel().getEdges()) {
            if (!(vertices.contains(edge.getFrom()) || vertices.contains(edge.getTo()))) {
                continue;
            }
            edges.add(edge);
        }
        // Must run after vertices and edges are filled, because storeValues iterates them to build
        // the undo snapshot.
        storeValues(oldBounds, oldControlPoints);
    }
    
    /**
     * Each call starts from the snapshot bounds taken at construction, so offset must be the total
     * displacement since the drag began and repeated calls replace earlier results rather than
     * adding to them.
     */
    public void resize(Point offset, ModelingModel.Direction direction, Grid grid, boolean shiftDown) {
        snapLabels = shiftDown;
        constrainProportions = shiftDown;
        // Label mode resizes each label in the current language without grid locking or
        // proportions, and vertex bounds stay untouched.
        if (getSelection().isLabelSelection()) {        
            for (MTCompleteVertex vertex : vertices) {                
                Rectangle newRect = new Rectangle(getOldLabelBounds(vertex));
                newRect = resize(newRect, direction, offset, false, false, 0);                
                if (newRect.width < MIN_LABEL_SIZE.width) {
                    newRect.width = MIN_LABEL_SIZE.width;
                }
                if (newRect.height < MIN_LABEL_SIZE.height) {
                    newRect.height = MIN_LABEL_SIZE.height;
                }
                vertex.setLabelBounds(newRect);
            }
            for (MTCompleteEdge edge : selectedEdges) {
                Rectangle newRect = new Rectangle(getOldLabelBounds(edge));
                newRect = resize(newRect, direction, offset, false, false, 0);                 
                if (newRect.width < MIN_LABEL_SIZE.width) {
                    newRect.width = MIN_LABEL_SIZE.width;
                }
                if (newRect.height < MIN_LABEL_SIZE.height) {
                    newRect.height = MIN_LABEL_SIZE.height;
                }                
                edge.setLabelBounds(newRect);                              
                // With shift held the edge label rectangle, already set as the label bounds, is
                // also passed to the path's snapLabelBoundsToPath.
                if (snapLabels) {
                    edge.getPath().snapLabelBoundsToPath(newRect);
                }
            }
        } 
        else {
            // Records the vertices' bounds as they are before this step is applied.
            updatePreviousBounds();
            for (MTCompleteVertex vertex : vertices) {
                // A vertex the model does not allow to resize is set back to its variant's default
                // size on every step instead of following the drag.
                if (!model.isResizable(vertex)) {
                    vertex.setSize(vertex.getVariant().getDefaultSize());
                    continue;
                }

                Rectangle newRect = new Rectangle(getOldBounds(vertex));
                // Vertex rectangles are grid-locked; proportions are kept when the vertex has
                // locked proportions or shift is held.
                newRect = resize(newRect, direction, offset, true,
                        isKeepProportions(vertex), getProportions(vertex));           
                vertex.setBounds(newRect);
                
                // While the label is hidden its bounds in every model language track the vertex
                // bounds, so they match when it is shown again.
                if (!model.isLabelVisible(vertex)) {
                    for (MTLanguage language : model.getLanguages()) {
                        vertex.setLabelBounds(language, newRect);
                    }
                }
            }
            // Edges are refitted only after all vertices have their new bounds, so both ends of an
            // edge between two selected vertices are current.
            updateEdges(getSelection());
        }
    }
    
    /**
     * Resets each selected vertex's label bounds in every model language; edge labels and vertex
     * bounds are not changed.
     */
    public void setDefaultLabelSize() {
        vertices.forEach(vertex -> 
                model.getLanguages().forEach(lang ->
                    vertex.setDefaultLabelBounds(lang)));
    }
    
    public void setDefaultSize() {
        updatePreviousBounds();
        for (MTCompleteVertex vertex : vertices) {
            // Locked proportions are cleared first so the default size is applied as is rather
            // than held to the old ratio.
            if (vertex.isLockedProportions()) {
                vertex.setLockedProportions(false);
            }
            Dimension newSize = null;
            BufferedImage image = null;
            // custom vertex, default size depends on drawn image
            try {
                // A failure while fetching the cached image is logged and treated like no image,
                // so the variant default size from the model is used.
                image = vertex.getCachedImage(true);
            } catch (Exception ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            // use custom image size, if variant default size is "editable" (Custom Vertex)
            if(image != null && vertex.getSymbol().getVariant().isDefaultSizeEditable()) {
                newSize = new Dimension(image.getWidth(), image.getHeight());
            }
            // use variant default size (Note, etc.)
            else {
                newSize = model.getDefaultSize(vertex.getSymbol().getVariant());                
            }               
            vertex.setSize(newSize);
            for (MTLanguage lang : model.getLanguages()) {
                vertex.setDefaultLabelBounds(lang);
            }
        }
        // Connected edges are refitted from their snapshot control points to the new default
        // sizes.
        updateEdges(getSelection());
    }
    
    /**
     * Only the in-memory values are restored; nothing is queued for saving and no change is fired.
     */
    public void resetOldValues() {
        updateValues(oldBounds, oldControlPoints);
    }
    
    @Override
    public void save() {
        // Capturing the redo snapshot here replaces any control points updateEdges wrote into
        // newControlPoints with copies of the current paths.
        storeValues(newBounds, newControlPoints);
        saveImpl();
    }

    @Override
    public void undo() throws CannotUndoException {
        // Undo calls super.undo before restoring the old snapshot; both undo and redo then queue
        // saves and fire a change with the values already applied.
        super.undo();
        updateValues(oldBounds, oldControlPoints);
        saveImpl();
        fireChange();
    }

    @Override
    public void redo() throws CannotRedoException {
        // save must have run before redo, because newBounds only gets entries there and
        // updateValues reads an entry for every vertex and edge.
        updateValues(newBounds, newControlPoints);
        super.redo();
        saveImpl();
        fireChange();
    }

    /**
     * A vertex with locked proportions always keeps them; otherwise the shift flag decides.
     */
    private boolean isKeepProportions(MTCompleteVertex vertex) {
        if (vertex.isLockedProportions()) {
            return true;
        }
        return constrainProportions;
    }
    
    /**
     * Returns height divided by width, e.g. a 60 by 40 snapshot gives about 0.667 when shift is
     * held; the 1 returned in the last case goes unused because isKeepProportions is then false.
     */
    private float getProportions(MTCompleteVertex vertex) {
        if (vertex.isLockedProportions()) {
            return vertex.getSizeRatio();
        }
        if (constrainProportions) {
            Rectangle bounds = oldBounds.get(vertex.getUUID()).bounds;
            return (float) bounds.height / bounds.width;
        }
        
        return 1f;
    }
    
    /**
     * Edges are found from the selection's current vertices; each is refitted starting from its
     * snapshot control points, so repeated drag steps do not compound.
     */
    private void updateEdges(Selection selection) {
        Collection<MTCompleteEdge> affectedEdges = new HashSet<MTCompleteEdge>();
        for (MTCompleteEdge edge : selection.getModel().getEdges()) {
            if (selection.getVertices().contains(edge.getFrom())) {
                affectedEdges.add(edge);
            } else if (selection.getVertices().contains(edge.getTo())) {
                affectedEdges.add(edge);
            }
        }
        
        for (MTCompleteEdge edge : affectedEdges) {
            List<Point> controlPoints = oldControlPoints.get(edge.getUUID());
            Shape oldFrom = null;
            Shape oldTo = null;
            // No entry means this endpoint is not a selected vertex, so its old outline stays null
            // and only the other end is passed as moved.
            BoundsEntry entry = oldBounds.get(edge.getFrom().getUUID());
            if (entry != null) {
                Drawable drawable = edge.getFrom().getDrawable();
                oldFrom = drawable.getOutline(entry.bounds);
            }
            entry = oldBounds.get(edge.getTo().getUUID());
            if (entry != null) {
                Drawable drawable = edge.getTo().getDrawable();
                oldTo = drawable.getOutline(entry.bounds);
            }
            edge.getPath().updateEndpoints(controlPoints, oldFrom, oldTo, null);
            // The refitted control points become the candidate redo values for that edge.
            newControlPoints.put(edge.getUUID(), edge.getPath().getControlPoints());
        }
    }
    
    private void updatePreviousBounds() {   
        for (MTCompleteVertex vertex : vertices) {
            previousBounds.put(vertex,vertex.getBounds());
        }
    }

    /**
     * Vertices get a full entry, while edges get a label-only entry with null bounds; label bounds
     * are collected for each language from getLanguages, and control points are copied point by
     * point so later path edits cannot change the snapshot.
     */
    private void storeValues(Map<String, BoundsEntry> boundsMap,
                         Map<String, List<Point>> pointMap) {
        for (MTCompleteVertex v : vertices) {
            Map<MTLanguage, Rectangle> labelBounds = new HashMap<MTLanguage, Rectangle>();
            for (MTLanguage lang : getLanguages()) {
                labelBounds.put(lang, v.getLabelBounds(lang));
            }
            boundsMap.put(v.getUUID(), new BoundsEntry(v.getBounds(), labelBounds, v.isCenterLabel(), v.isLockedProportions(),
                    v.getSizeRatio()));
        }
        
        for (MTCompleteEdge e : edges) {
            Map<MTLanguage, Rectangle> labelBounds = new HashMap<MTLanguage, Rectangle>();
            for (MTLanguage lang : getLanguages()) {
                labelBounds.put(lang, e.getLabelBounds(lang)); 
            }
            boundsMap.put(e.getUUID(), new BoundsEntry(labelBounds));
            List<Point> points = new ArrayList<Point>();
            for (Point p : e.getPath().getControlPoints()) {
                points.add(new Point(p));
            }
            pointMap.put(e.getUUID(), points);
        }
    }
    
    /**
     * Vertex bounds are set with a false second argument, then the centering, proportion flags,
     * ratio and label bounds are restored; for edges a null label rectangle is skipped, leaving
     * that language's label as it is, and the stored control point list is handed to the path.
     */
    private void updateValues(Map<String, BoundsEntry> boundsMap,
                         Map<String, List<Point>> pointMap) {
        for (MTCompleteVertex v : vertices) {
            BoundsEntry bounds = boundsMap.get(v.getUUID());
            v.setBounds(bounds.bounds, false);            
            v.setCenterLabel(bounds.centerLabel);
            v.setLockedProportions(bounds.lockedProportions);
            v.setSizeRatio(bounds.sizeRatio);
            for (Map.Entry<MTLanguage, Rectangle> entry : bounds.labelBounds.entrySet()) {
                v.setLabelBounds(entry.getKey(), entry.getValue());
            }
        }
        for (MTCompleteEdge e : edges) {
            BoundsEntry bounds = boundsMap.get(e.getUUID());
            for (Map.Entry<MTLanguage, Rectangle> entry : bounds.labelBounds.entrySet()) {
                Rectangle labelBounds = entry.getValue();
                if (labelBounds != null) {
                    e.setLabelBounds(entry.getKey(), labelBounds);
                }
            }
            e.getPath().setControlPoints(pointMap.get(e.getUUID()));
        }
    }
    
    /**
     * Mutates and returns rect; free mode moves the dragged sides by the offset, e.g. NORTH_WEST
     * on (100,100,50,40) with offset (10,-5) gives (110,95,40,45).
     */
    private Rectangle resize(Rectangle rect, ModelingModel.Direction direction, 
                       Point offset, boolean lockToGrid,
                       boolean keepProportions, float proportions) {
        Rectangle old = new Rectangle(rect);
        if (!keepProportions) {
            switch (direction) {
                case EAST:
                    rect.width += offset.x;
                    break;
                case NORTH:
                    rect.height -= offset.y;
                    rect.y += offset.y;
                    break;
                case NORTH_EAST:
                    rect.width += offset.x;
                    rect.y += offset.y;
                    rect.height -= offset.y;
                    break;
                case NORTH_WEST:
                    rect.x += offset.x;
                    rect.width -= offset.x;
                    rect.y += offset.y;
                    rect.height -= offset.y;
                    break;
                case SOUTH:
                    rect.height += offset.y;
                    break;
                case SOUTH_EAST:
                    rect.width += offset.x;
                    rect.height += offset.y;
                    break;
                case SOUTH_WEST:
                    rect.x += offset.x;
                    rect.width -= offset.x;
                    rect.height += offset.y;
                    break;
                case WEST:
                    rect.x += offset.x;
                    rect.width -= offset.x;
                    break;
            }
        } else {
            // In proportional mode diagonal and side directions are driven by offset.x alone,
            // NORTH and SOUTH by offset.y; the float products are truncated to int by the compound
            // assignments, e.g. 60 by 40 at ratio 0.667 dragged east 30 becomes 90 by 60.
            switch (direction) {
                case EAST:
                case NORTH_EAST:
                case SOUTH_EAST:
                    rect.width += offset.x;
                    rect.height += offset.x*proportions;
                    break;
                case NORTH:
                    rect.y += offset.y;
                    rect.height -= offset.y;
                    rect.width -= offset.y/proportions;
                    break;
                case NORTH_WEST:
                case SOUTH_WEST:
                case WEST:
                    rect.x += offset.x;
                    rect.width -= offset.x;
                    rect.height -= offset.x*proportions;
                    break;
                case SOUTH:
                    rect.height += offset.y;
                    rect.width += offset.y/proportions;
                    break;
            }
        }
        // Grid locking passes the moved edge or corner through Grid.instance() and then adjusts
        // the size so the opposite side stays where it was.
        if (lockToGrid) {
            switch (direction) {
            case EAST:
                // The right edge x plus width goes through getX and the width is recomputed,
                // leaving the left edge in place.
                int w = Grid.instance().getX(rect.width + rect.x);
                rect.width = w - rect.x;
                break;
            case NORTH: {
                    // The top goes through getY and the height grows by the distance the top moved
                    // up, so the bottom stays put.
                    int y = Grid.instance().getY(rect.y);
                    rect.height += rect.y - y;
                    rect.y = y;
                }
                break;
            case NORTH_EAST: {
                    // The location is gridded to measure the x shift, x is restored and the shift
                    // added to the gridded width, while the gridded top is kept and the height
                    // reaches down to the old bottom, old.y plus old.height.
                    int tmpX = rect.x;
                    rect.setLocation(Grid.instance().getPoint(rect.getLocation()));
                    int widthDiff = rect.x - tmpX;
                    rect.x = tmpX;

                    rect.setSize(Grid.instance().getDimension(rect.getSize()));
                    rect.height =  old.y + old.height - rect.y;
                    rect.width += widthDiff;
                }
                break;
            case NORTH_WEST: {
                    // The top-left corner is gridded and the size recomputed from the old
                    // rectangle, e.g. old (100,100,50,40) gridded to (90,80) gives 60 by 60,
                    // keeping the bottom-right at (150,140).
                    rect.setLocation(Grid.instance().getPoint(rect.getLocation()));
                    int dw = old.x - rect.x;
                    int dh = old.y - rect.y;
                    rect.setSize(old.width + dw, old.height + dh);                    
                }              
                break;
            case SOUTH: {
                    int h = Grid.instance().getY(rect.height + rect.y);
                    rect.height = h - rect.y;
                }
                break;
            case SOUTH_EAST: {
                    int tmpY = rect.y;
                    int tmpX = rect.x;
                    // The location is gridded only to measure the x and y shifts, then reset to
                    // the old origin, and the shifts are added to the gridded size.
                    rect.setLocation(Grid.instance().getPoint(rect.getLocation()));
                    int heightDiff = rect.y - tmpY;
                    int widthDiff = rect.x - tmpX;
                    rect.setLocation(new Point(old.x, old.y));
 
                    Dimension size = Grid.instance().getDimension(rect.getSize());
                    size.width += widthDiff;
                    size.height += heightDiff;
                    rect.setSize(size);
                }
                break;
            case SOUTH_WEST: {
                    // The gridded x is kept and y restored, the size is gridded, then the width is
                    // recomputed so the right edge stays at old.x plus old.width and the y shift
                    // is added to the height.
                    int tmpY = rect.y;
                    rect.setLocation(Grid.instance().getPoint(rect.getLocation()));
                    int heightDiff = rect.y - tmpY;
                    rect.y = tmpY;
                    rect.setSize(Grid.instance().getDimension(rect.getSize()));
                    rect.width = old.x + old.width - rect.x;
                    rect.height += heightDiff;
                }
                
                break;
            case WEST: {
                    // The left edge goes through getX and the width absorbs the move, so the right
                    // edge stays put.
                    int x = Grid.instance().getX(rect.x);
                    rect.width += rect.x - x;
                    rect.x = x;
                }
                break;
            }
        }
        // The minimum is applied after gridding and only grows width or height with x and y
        // unchanged, so a west or north drag below 10 moves the opposite edge.
        if (rect.width < MIN_VERTEX_SIZE.width) {
            rect.width = MIN_VERTEX_SIZE.width;
        }
        if (rect.height < MIN_VERTEX_SIZE.height) {
            rect.height = MIN_VERTEX_SIZE.height;
        }
        return rect;
    }
    
    /**
     * The vertex must be in vertices, since only those have snapshot entries.
     */
    private Rectangle getOldBounds(MTCompleteVertex vertex) {
        return oldBounds.get(vertex.getUUID()).bounds;
    }
    
    /**
     * Reads the snapshot label for getCurrentLanguage(), which is null when no label bounds were
     * stored for that language.
     */
    private Rectangle getOldLabelBounds(MTCompleteVertex vertex) {
        return oldBounds.get(vertex.getUUID()).labelBounds.get(getCurrentLanguage());
    }
    
    private Rectangle getOldLabelBounds(MTCompleteEdge edge) {
        return oldBounds.get(edge.getUUID()).labelBounds.get(getCurrentLanguage());
    }
    
    /**
     * Queues a save for every snapshotted vertex and edge; an exception stops the remaining
     * queueing and is shown through ExceptionHandler.
     */
    private void saveImpl() {
        try {
            for(MTCompleteVertex vertex : vertices) {
                vertex.queueSave(getExceptionHandler());
            }
            for(MTCompleteEdge edge : edges) {
                edge.queueSave(getExceptionHandler());
            }
        } catch (Exception ex) {
            ExceptionHandler.show(ex);
        }
    }
    
    /**
     * Vertex entries fill every field, while edge entries use the label-only constructor with null
     * bounds, both flags false and a ratio of 1.
     */
    private class BoundsEntry {
        public Rectangle bounds;
        public Map<MTLanguage, Rectangle> labelBounds;
        public boolean centerLabel;
        public boolean lockedProportions;
        public float sizeRatio;

        public BoundsEntry(Rectangle bounds, 
                           Map<MTLanguage, Rectangle> labelBounds,
                           boolean centerLabel,
                           boolean lockedProportions,
                           float sizeRatio) {
            this.bounds = bounds;
            this.labelBounds = labelBounds;
            this.centerLabel = centerLabel;
            this.lockedProportions = lockedProportions;
            this.sizeRatio = sizeRatio;
        }
        
        public BoundsEntry(Map<MTLanguage, Rectangle> labelBounds) {
            this(null, labelBounds, false, false, 1f);
        }
    }
}

/*
 * Defines a loaded edge of a model: its type, end vertices, path, router id, stroke and label
 * styling, and per-language titles, translation flags and label bounds, plus queueSave taking a
 * remote change handler.
 */
package se.pelrabex.extensions.store;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Collection;

import se.pelrabex.extensions.type.EdgeType;

/**
 * An edge of a loaded model between two vertices, with its path and label.
 */
public interface MTCompleteEdge extends MTEdgeHeader
{
	String getUUID();

	MTCompleteModel getModel();

	EdgeType getType();

	void setType(EdgeType type);

	/**
	 * MTCompleteModel.restoreEdge requires both end vertices to be in the model, so ends set here
	 * must belong to it before a restore.
	 */
	MTCompleteVertex getFrom();

	void setFrom(MTCompleteVertex from);

	MTCompleteVertex getTo();

	void setTo(MTCompleteVertex to);

	MTEdgePath getPath();

	String getRouterID();

	void setRouterID(String routerID);

	boolean isHideArrow();

	void setHideArrow(boolean hide);

	Color getStrokeColor();

	void setStrokeColor(Color color);

	/**
	 * getStroke returns any Stroke but setStroke accepts only BasicStroke, so a stroke read here
	 * cannot always be passed back.
	 */
	Stroke getStroke();

	void setStroke(BasicStroke stroke);

	Font getLabelFont();

	void setLabelFont(Font font);

	Color getLabelColor();

	void setLabelColor(Color color);

	String getTitle(MTLanguage language);

	void setTitle(MTLanguage language, String title);

	boolean isTranslated();

	/** The translated flag as stored for the language. */
	boolean isTranslated(MTLanguage language);

	void setTranslated(MTLanguage language, boolean translated);

	Rectangle getLabelBounds();

	Rectangle getLabelBounds(MTLanguage language);

	void setLabelBounds(Rectangle bounds);

	void setLabelBounds(MTLanguage language, Rectangle bounds);

	Collection<MTModelHeader> findBreakdownHeaders();

	void queueSave(MTRemoteChangeHandler handler);
}

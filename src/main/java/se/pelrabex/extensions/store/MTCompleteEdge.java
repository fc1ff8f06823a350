package se.pelrabex.extensions.store;

import java.awt.Rectangle;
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

	MTCompleteVertex getFrom();

	void setFrom(MTCompleteVertex from);

	MTCompleteVertex getTo();

	void setTo(MTCompleteVertex to);

	MTEdgePath getPath();

	String getTitle(MTLanguage language);

	void setTitle(MTLanguage language, String title);

	boolean isTranslated();

	void setTranslated(MTLanguage language, boolean translated);

	Rectangle getLabelBounds();

	Rectangle getLabelBounds(MTLanguage language);

	void setLabelBounds(Rectangle bounds);

	void setLabelBounds(MTLanguage language, Rectangle bounds);

	Collection<MTModelHeader> findBreakdownHeaders();

	void queueSave(MTRemoteChangeHandler handler);
}

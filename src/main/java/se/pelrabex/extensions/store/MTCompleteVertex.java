/*
 * Declares one vertex of a loaded model: its identity (UUID, model, symbol, type, variant, layer),
 * its geometry (bounds, size, z-order), its label bounds per language and label display flags, its
 * appearance overrides (label colour and font, colour transformer, border colour and stroke, image
 * URL) and its incoming and outgoing edges. Setters change the vertex; queueSave hands it over for
 * saving together with a handler that receives errors.
 */
package se.pelrabex.extensions.store;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Collection;

import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * One occurrence of a symbol in a loaded model: bounds, label, appearance and the attached edges.
 */
public interface MTCompleteVertex
{
	String getUUID();

	MTCompleteModel getModel();

	MTCompleteSymbol getSymbol();

	SymbolType getType();

	SymbolVariant getVariant();

	void setVariant(SymbolVariant variant);

	MTLayer getLayer();

	Drawable getDrawable();

	Rectangle getBounds();

	void setBounds(Rectangle bounds);

	void setBounds(Rectangle bounds, boolean moveLabels);

	void setSize(Dimension size);

	int getZOrder();

	void setZOrder(int zOrder);

	Rectangle getLabelBounds();

	Rectangle getLabelBounds(MTLanguage language);

	void setLabelBounds(Rectangle bounds);

	void setLabelBounds(MTLanguage language, Rectangle bounds);

	void setDefaultLabelBounds(MTLanguage language);

	boolean isCenterLabel();

	void setCenterLabel(boolean center);

	boolean isShowLabel();

	void setShowLabel(boolean show);

	boolean isLockedProportions();

	void setLockedProportions(boolean locked);

	float getSizeRatio();

	void setSizeRatio(float ratio);

	boolean isFrozen();

	void setFrozen(boolean frozen);

	boolean isHolder();

	void setHolder(boolean holder);

	/** Whether the vertex's symbol is the one its model is a breakdown of. */
	boolean isBreakdownSymbol();

	boolean isManualLabelColor();

	Color getLabelColor();

	void setLabelColor(Color color);

	Font getLabelFont();

	void setLabelFont(Font font);

	MTColorTransformer getColorTransformer();

	void setColorTransformer(MTColorTransformer transformer);

	Color getBorderColor();

	void setBorderColor(Color color);

	Stroke getBorderStroke();

	/**
	 * The setter takes a BasicStroke while the getter returns the wider Stroke type, so a stroke
	 * read back may need a cast before it can be passed in again.
	 */
	void setBorderStroke(BasicStroke stroke);

	URL getImageURL();

	void setImageURL(URL url);

	/**
	 * Declared to throw Exception, so callers must catch or declare any failure of getting the
	 * image.
	 */
	BufferedImage getCachedImage(boolean load) throws Exception;

	Collection<MTCompleteEdge> getInEdges();

	Collection<MTCompleteEdge> getOutEdges();

	/**
	 * The method declares no checked exception, so failures of the queued save are reported to the
	 * handler rather than thrown; MTStore.whenSaved gives a future for the saves queued so far.
	 */
	void queueSave(MTRemoteChangeHandler handler);
}

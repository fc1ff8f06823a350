/*
 * Defines a colour scheme whose per-type overrides change how symbols and edges are painted: fill
 * transformers, border colours and border strokes are keyed on symbol variants, edge stroke
 * colours and strokes on edge types, and label colours on both.
 */
package se.pelrabex.extensions.store;

import java.awt.BasicStroke;
import java.awt.Color;

import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * A named colour profile of a repository: fill transformers, label colours, borders and edge strokes per type.
 * Setting null is the same as removing.
 */
public interface MTColorScheme extends MTDataObject
{
	String getTitle();

	boolean isDefaultTransformer(SymbolVariant variant);

	/**
	 * The returned transformer replaces the RGB of the drawable's default paints while keeping the
	 * alpha of Color paints.
	 */
	MTColorTransformer getTransformer(SymbolVariant variant);

	void setTransformer(SymbolVariant variant, MTColorTransformer transformer);

	void removeTransformer(SymbolVariant variant);

	boolean isDefaultLabelTransformer(SymbolVariant variant);

	boolean isDefaultLabelTransformer(EdgeType type);

	Color getLabelColor(SymbolVariant variant);

	Color getLabelColor(EdgeType type);

	void setLabelColor(SymbolVariant variant, Color color);

	void setLabelColor(EdgeType type, Color color);

	void removeLabelColor(SymbolVariant variant);

	void removeLabelColor(EdgeType type);

	Color getBorderColor(SymbolVariant variant);

	void setBorderColor(SymbolVariant variant, Color color);

	void removeBorderColor(SymbolVariant variant);

	BasicStroke getBorderStroke(SymbolVariant variant);

	void setBorderStroke(SymbolVariant variant, BasicStroke stroke);

	void removeBorderStroke(SymbolVariant variant);

	Color getStrokeColor(EdgeType type);

	void setStrokeColor(EdgeType type, Color color);

	void removeStrokeColor(EdgeType type);

	BasicStroke getStroke(EdgeType type);

	void setStroke(EdgeType type, BasicStroke stroke);

	void removeStroke(EdgeType type);

	void resetToDefaults();

	/**
	 * Fails with MTAccessException, for example when the user lacks a privilege or the repository
	 * access fails.
	 */
	void save() throws MTAccessException;
}

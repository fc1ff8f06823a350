package se.pelrabex.extensions.drawable;

import javax.swing.Icon;

import se.pelrabex.extensions.renderer.DrawableRenderer;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * Creates the drawables of symbol variants and edge types, and may transform those of other factories; registered as a service.
 */
public interface DrawableFactory
{
	boolean supportsSymbolVariant(SymbolVariant variant);

	Drawable createDrawable(SymbolVariant variant);

	boolean supportsEdgeType(EdgeType type);

	Drawable createDrawable(EdgeType type);

	/**
	 * Off by default. The transform methods below then return their input unchanged.
	 */
	default boolean supportsVertexTransform(ModelType type)
	{
		return false;
	}

	default Icon transformIcon(Icon icon, SymbolVariant variant, MTCompleteModel model, MTColorScheme scheme)
	{
		return icon;
	}

	default Drawable transformPrototypeDrawable(Drawable drawable, SymbolVariant variant, MTCompleteModel model, DrawableRenderer<?> renderer, MTColorScheme scheme)
	{
		return drawable;
	}

	/**
	 * DEFAULT runs after FIRST factories and before LAST ones.
	 */
	default TransformPriority getTransformPriority(MTCompleteModel model, SymbolVariant variant)
	{
		return TransformPriority.DEFAULT;
	}

	/**
	 * The order in which transforming factories are applied, first constant first.
	 */
	enum TransformPriority
	{
		/**
		 * Constant order sets the order of application, so reordering changes transformed results.
		 */
		FIRST, DEFAULT, LAST
	}
}

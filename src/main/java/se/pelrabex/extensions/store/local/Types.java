/*
 * Looks up model, symbol and edge types, symbol variants, drawables and edge routers by id among
 * the services the extension framework returns, taking the first match in service order. A miss
 * gives null, except for edge types, which fall back to an UnknownEdgeType, and drawables, which
 * fall back to an UnknownVertexDrawable, so callers never get null from those two.
 */
package se.pelrabex.extensions.store.local;

import java.util.List;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extender.UnknownEdgeType;
import se.pelrabex.extender.UnknownVertexDrawable;
import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.drawable.DrawableFactory;
import se.pelrabex.extensions.router.EdgeRouter;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * Finds the types that the installed modelling modules provide by their ids; null (or UnknownEdgeType) when no module has the id.
 */
final class Types
{
	private static List<ModelExtension> extensions()
	{
		return ExtensionFramework.getServices(ModelExtension.class);
	}

	static ModelType modelType(String id)
	{
		for (ModelExtension ext : extensions())
		{
			for (ModelType t : ext.getModelTypes())
			{
				if (t.getID().equals(id))
				{
					return t;
				}
			}
		}
		return null;
	}

	static SymbolType symbolType(String id)
	{
		for (ModelExtension ext : extensions())
		{
			for (SymbolType t : ext.getSymbolTypes())
			{
				if (t.getID().equals(id))
				{
					return t;
				}
			}
		}
		return null;
	}

	/** The variant with the id, else the first variant of the symbol type, else null. */
	static SymbolVariant variant(SymbolType type, String variantID)
	{
		// A null type or one without variants gives null; otherwise an unknown or null variantID
		// falls back to the first variant, so id "x" among variants [a, b] gives a.
		if (type == null || type.getVariants().isEmpty())
		{
			return null;
		}
		for (SymbolVariant v : type.getVariants())
		{
			if (v.getID().equals(variantID))
			{
				return v;
			}
		}
		return type.getVariants().get(0);
	}

	static EdgeType edgeType(String id)
	{
		for (ModelExtension ext : extensions())
		{
			for (EdgeType t : ext.getEdgeTypes())
			{
				if (t.getID().equals(id))
				{
					return t;
				}
			}
		}
		return new UnknownEdgeType(id);
	}

	static Drawable drawable(SymbolVariant variant, String fallbackID)
	{
		if (variant != null)
		{
			for (DrawableFactory f : ExtensionFramework.getServices(DrawableFactory.class))
			{
				if (f.supportsSymbolVariant(variant))
				{
					Drawable d = f.createDrawable(variant);
					// A factory that claims support but returns null is skipped and the next
					// factory is tried.
					if (d != null)
					{
						return d;
					}
				}
			}
		}
		return new UnknownVertexDrawable(fallbackID);
	}

	static EdgeRouter router(String id)
	{
		// A null id gives null before any service is fetched; calling equals on the id also
		// tolerates routers whose own id is null.
		if (id == null)
		{
			return null;
		}
		for (EdgeRouter r : ExtensionFramework.getServices(EdgeRouter.class))
		{
			if (id.equals(r.getID()))
			{
				return r;
			}
		}
		return null;
	}
}

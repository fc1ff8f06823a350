/*
 * Holds one vertex of a loaded model: its symbol, an optional variant of its own, bounds, z-order,
 * label options, fill, border and custom image URL. The constructor takes the identity, symbol,
 * variant and bounds; read() fills the remaining fields from the same vertex row. write() saves
 * the vertex, its label rectangles per language and its symbol inside the caller's transaction.
 * The drawable and the image are cached and dropped when the variant or the URL change. Equality
 * and hashing use only the uuid.
 */
package se.pelrabex.extensions.store.local;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLayer;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * A vertex of a loaded local model; edits are kept in memory until queueSave() or the model's save().
 */
class LocalVertex extends LocalItem implements MTCompleteVertex
{
	private final LocalSymbol symbol;
	/**
	 * Null means the symbol's variant applies.
	 */
	private volatile String variantID;
	/**
	 * Always replaced and never mutated in place; getBounds hands out a copy.
	 */
	private volatile Rectangle bounds;
	private volatile int zOrder;
	private volatile boolean centerLabel = true;
	private volatile boolean showLabel = true;
	private volatile boolean lockedProportions;
	private volatile float sizeRatio = 1f;
	private volatile boolean frozen;
	private volatile boolean holder;
	private volatile Color fill;
	private volatile Color borderColor;
	/**
	 * Null means no border stroke; only the width of a stroke is kept.
	 */
	private volatile Float borderWidth;
	private volatile URL imageURL;
	/**
	 * Both caches are guarded by this; setVariant clears drawable and setImageURL clears
	 * cachedImage.
	 */
	private Drawable drawable;
	private BufferedImage cachedImage;

	LocalVertex(LocalModel model, long id, String uuid, LocalSymbol symbol, String variantID, Rectangle bounds)
	{
		super(model, id, uuid);
		this.symbol = symbol;
		this.variantID = variantID;
		this.bounds = bounds;
	}

	/** Reads the columns after the bounds (z_order ... image_url) of a vertex row. */
	void read(ResultSet rs) throws SQLException
	{
		// Column indexes follow the vertex query: the label reader uses columns 16 and 17, so the
		// fill colour starts at 18.
		zOrder = rs.getInt(9);
		centerLabel = rs.getBoolean(10);
		showLabel = rs.getBoolean(11);
		lockedProportions = rs.getBoolean(12);
		sizeRatio = rs.getFloat(13);
		frozen = rs.getBoolean(14);
		holder = rs.getBoolean(15);
		readLabel(rs, 16);
		fill = LocalColorScheme.color(rs.getObject(18));
		borderColor = LocalColorScheme.color(rs.getObject(19));
		Object width = rs.getObject(20);
		// Read as a Number so that any numeric column type works; SQL NULL stays null.
		borderWidth = width == null ? null : ((Number) width).floatValue();
		String url = rs.getString(21);
		try
		{
			// An unparsable URL is treated as no image instead of failing the whole load.
			imageURL = url == null ? null : new URL(url);
		}
		catch (MalformedURLException ex)
		{
			imageURL = null;
		}
	}

	synchronized Rectangle putLabel(long languageID, Rectangle r)
	{
		// Returns the rectangle it replaces for that language, or null.
		return labels.put(languageID, r);
	}

	@Override
	public MTCompleteSymbol getSymbol()
	{
		return symbol;
	}

	@Override
	public SymbolType getType()
	{
		return symbol.getType();
	}

	/** The vertex's variant, else the symbol's, else the first variant of the symbol type. */
	@Override
	public SymbolVariant getVariant()
	{
		return Types.variant(symbol.getType(), variantID != null ? variantID : symbol.getVariantID());
	}

	/** Switches the variant, and with it the symbol's type. */
	@Override
	public synchronized void setVariant(SymbolVariant variant)
	{
		variantID = variant.getID();
		// The symbol's type and variant change as well, and write() saves them through
		// symbol.write. The drawable is cleared so that it is rebuilt for the new variant.
		symbol.setTypeAndVariant(variant.getType().getID(), variant.getID());
		drawable = null;
	}

	@Override
	public MTLayer getLayer()
	{
		return model.layerOf(symbol.getTypeID());
	}

	/** The drawable of the first drawable factory that supports the variant, else an UnknownVertexDrawable. */
	@Override
	public synchronized Drawable getDrawable()
	{
		if (drawable == null)
		{
			// Built once on first use and reused until setVariant clears it.
			drawable = Types.drawable(getVariant(), symbol.getTypeID());
		}
		return drawable;
	}

	@Override
	public Rectangle getBounds()
	{
		return new Rectangle(bounds);
	}

	@Override
	public void setBounds(Rectangle bounds)
	{
		setBounds(bounds, true);
	}

	/** Sets the bounds; with moveLabels the label bounds move by the same offset. */
	@Override
	public synchronized void setBounds(Rectangle newBounds, boolean moveLabels)
	{
		// Example: moving from (10, 10) to (25, 5) shifts every label rectangle by (15, -5) in
		// place; the size change does not affect the labels.
		int dx = newBounds.x - bounds.x;
		int dy = newBounds.y - bounds.y;
		bounds = new Rectangle(newBounds);
		if (moveLabels)
		{
			for (Rectangle r : labels.values())
			{
				r.translate(dx, dy);
			}
		}
	}

	@Override
	public synchronized void setSize(Dimension size)
	{
		// Keeps the position and leaves the label rectangles where they are.
		bounds = new Rectangle(bounds.x, bounds.y, size.width, size.height);
	}

	@Override
	public int getZOrder()
	{
		return zOrder;
	}

	@Override
	public void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
	}

	/** The vertex bounds. */
	@Override
	Rectangle defaultLabelBounds()
	{
		return new Rectangle(bounds);
	}

	@Override
	public void setDefaultLabelBounds(MTLanguage language)
	{
		setLabelBounds(language, null);
	}

	@Override
	public boolean isCenterLabel()
	{
		return centerLabel;
	}

	@Override
	public void setCenterLabel(boolean center)
	{
		centerLabel = center;
	}

	@Override
	public boolean isShowLabel()
	{
		return showLabel;
	}

	@Override
	public void setShowLabel(boolean show)
	{
		showLabel = show;
	}

	@Override
	public boolean isLockedProportions()
	{
		return lockedProportions;
	}

	@Override
	public void setLockedProportions(boolean locked)
	{
		lockedProportions = locked;
	}

	@Override
	public float getSizeRatio()
	{
		return sizeRatio;
	}

	@Override
	public void setSizeRatio(float ratio)
	{
		sizeRatio = ratio;
	}

	@Override
	public boolean isFrozen()
	{
		return frozen;
	}

	@Override
	public void setFrozen(boolean frozen)
	{
		this.frozen = frozen;
	}

	@Override
	public boolean isHolder()
	{
		return holder;
	}

	@Override
	public void setHolder(boolean holder)
	{
		this.holder = holder;
	}

	@Override
	public boolean isBreakdownSymbol()
	{
		// True when this vertex's symbol is the parent symbol of its model, that is, the model is
		// a breakdown of it.
		return symbol.getID() == model.getParentSymbolID();
	}

	@Override
	public boolean isManualLabelColor()
	{
		return labelColor != null;
	}

	@Override
	public MTColorTransformer getColorTransformer()
	{
		Color c = fill;
		// A new transformer wraps the stored fill on each call; only the colour is kept by
		// setColorTransformer.
		return c == null ? null : new MTColorTransformer(c);
	}

	@Override
	public void setColorTransformer(MTColorTransformer transformer)
	{
		fill = transformer == null ? null : transformer.getColor();
	}

	@Override
	public Color getBorderColor()
	{
		return borderColor;
	}

	@Override
	public void setBorderColor(Color color)
	{
		borderColor = color;
	}

	@Override
	public Stroke getBorderStroke()
	{
		Float w = borderWidth;
		// A stroke is rebuilt from the width alone, so the other settings of a stroke passed to
		// setBorderStroke are not kept.
		return w == null ? null : new BasicStroke(w);
	}

	@Override
	public void setBorderStroke(BasicStroke stroke)
	{
		borderWidth = stroke == null ? null : stroke.getLineWidth();
	}

	@Override
	public URL getImageURL()
	{
		return imageURL;
	}

	@Override
	public synchronized void setImageURL(URL url)
	{
		imageURL = url;
		// Cleared so that the next getCachedImage(true) reads the new URL.
		cachedImage = null;
	}

	/** The custom image, read once; null when the vertex has none (or when load is false and it was not read yet). */
	@Override
	public BufferedImage getCachedImage(boolean load) throws Exception
	{
		// The URL is read before locking, and the image is read outside the lock so slow input
		// does not block other synchronized methods; ImageIO.read returns null when no reader
		// fits, and then nothing is cached.
		URL url = imageURL;
		synchronized (this)
		{
			if (cachedImage != null || url == null || !load)
			{
				return cachedImage;
			}
		}
		BufferedImage image = ImageIO.read(url);
		synchronized (this)
		{
			cachedImage = image;
		}
		return image;
	}

	@Override
	public Collection<MTCompleteEdge> getInEdges()
	{
		return edges(true);
	}

	@Override
	public Collection<MTCompleteEdge> getOutEdges()
	{
		return edges(false);
	}

	/** The edges of the model that end (in) or start (out) at the vertex. */
	private Collection<MTCompleteEdge> edges(boolean in)
	{
		List<MTCompleteEdge> result = new ArrayList<>();
		// A linear scan of the model's edges that compares endpoints by identity with this
		// instance.
		for (LocalEdge e : model.getEdgeList())
		{
			if ((in ? e.getTo() : e.getFrom()) == this)
			{
				result.add(e);
			}
		}
		return result;
	}

	/** Writes the vertex, its labels and its symbol; the caller holds a transaction. */
	@Override
	void write(Db db) throws MTAccessException
	{
		Rectangle b;
		Map<Long, Rectangle> l;
		synchronized (this)
		{
			// Snapshots the bounds and labels under the lock; the database calls run without it.
			b = new Rectangle(bounds);
			l = new HashMap<>(labels);
		}
		URL url = imageURL;
		db.update("UPDATE vertex SET variant_id = ?, x = ?, y = ?, w = ?, h = ?, z_order = ?, center_label = ?, show_label = ?, locked_proportions = ?, "
			+ "size_ratio = ?, frozen = ?, holder = ?, label_color = ?, label_font = ?, fill_color = ?, border_color = ?, border_width = ?, image_url = ? "
			+ "WHERE id = ?", variantID, b.x, b.y, b.width, b.height, zOrder, centerLabel, showLabel, lockedProportions, sizeRatio, frozen, holder,
			LocalColorScheme.argb(labelColor), labelFontText(), LocalColorScheme.argb(fill), LocalColorScheme.argb(borderColor),
			borderWidth, url == null ? null : url.toString(), getID());
		// All label rows are replaced from the snapshot.
		db.update("DELETE FROM vertex_label WHERE vertex_id = ?", getID());
		for (Map.Entry<Long, Rectangle> e : l.entrySet())
		{
			Rectangle r = e.getValue();
			db.update("INSERT INTO vertex_label (vertex_id, language_id, x, y, w, h) VALUES (?, ?, ?, ?, ?, ?)", getID(), e.getKey(), r.x, r.y, r.width, r.height);
		}
		// The symbol is written in the same transaction, so a variant switch and title edits are
		// saved together with the vertex.
		symbol.write(db);
	}

	@Override
	public boolean equals(Object o)
	{
		// Two instances loaded for the same stored vertex are equal because only the uuid is
		// compared.
		return o instanceof LocalVertex && ((LocalVertex) o).uuid.equals(uuid);
	}

	@Override
	public int hashCode()
	{
		return uuid.hashCode();
	}

	@Override
	public String toString()
	{
		// Uses the symbol's title, with its fallback to the default language.
		return symbol.getTitle();
	}
}

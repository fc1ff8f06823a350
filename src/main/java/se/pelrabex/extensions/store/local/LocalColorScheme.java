/*
 * Keeps a colour scheme of a local repository as a map of entries in memory, keyed by a kind
 * letter ('V' for a symbol variant, 'E' for an edge type) followed by the type's id. load reads
 * the title and all entry rows; getters read an entry, or an empty one when absent, and setters
 * change one field through edit, which drops entries that become empty. save copies the map under
 * the lock, rewrites all rows of the scheme in one transaction, then notifies the repository.
 * Colours are stored as ARGB integers and strokes as text, and a null field means no customisation
 * for that property.
 */
package se.pelrabex.extensions.store.local;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * A colour scheme of a local repository, edited in memory and written with save().
 */
class LocalColorScheme extends LocalTitled implements MTColorScheme
{
	/** The customisations of one symbol variant ('V') or edge type ('E'). */
	private static final class Entry
	{
		/**
		 * fill, border and borderStroke are set only through the variant methods, strokeColor and
		 * stroke only through the edge-type methods, and label through both.
		 */
		Color fill;
		Color label;
		Color border;
		BasicStroke borderStroke;
		Color strokeColor;
		BasicStroke stroke;

		boolean isEmpty()
		{
			// An entry with no field set carries no customisation; edit removes such entries, so
			// save writes no empty rows.
			return fill == null && label == null && border == null && borderStroke == null && strokeColor == null && stroke == null;
		}
	}

	private final LocalRepository repository;
	/**
	 * Guarded by this object's lock: get, edit, resetToDefaults and the copy in save all
	 * synchronize on it.
	 */
	private final Map<String, Entry> entries = new HashMap<>();

	private LocalColorScheme(LocalRepository repository, long id, String title)
	{
		super(id, title);
		this.repository = repository;
	}

	static LocalColorScheme load(LocalRepository repository, long id) throws MTAccessException
	{
		Db db = repository.getDb();
		// A missing scheme row makes first return null, which is turned into an exception, so no
		// scheme is built for an unknown id.
		LocalColorScheme scheme = db.first("SELECT title FROM color_scheme WHERE id = ?", rs -> new LocalColorScheme(repository, id, rs.getString(1)), id);
		if (scheme == null)
		{
			throw new MTAccessException("No colour scheme " + id);
		}
		// The row reader fills the map as a side effect and the list db.list returns is not used;
		// the scheme is still local to this method, so no lock is taken.
		db.list("SELECT type_kind, type_id, fill, label, border, border_stroke, stroke_color, stroke FROM color_scheme_entry WHERE scheme_id = ?", rs ->
		{
			Entry e = new Entry();
			e.fill = color(rs.getObject(3));
			e.label = color(rs.getObject(4));
			e.border = color(rs.getObject(5));
			e.borderStroke = stroke(rs.getString(6));
			e.strokeColor = color(rs.getObject(7));
			e.stroke = stroke(rs.getString(8));
			// Example: kind V and type id abc give the key Vabc, which save splits back into V and
			// abc.
			scheme.entries.put(rs.getString(1) + rs.getString(2), e);
			return e;
		}, id);
		return scheme;
	}

	static Color color(Object argb)
	{
		// getObject keeps SQL NULL as null; the true flag keeps the alpha byte, so 0x80FF0000
		// reads back as red with alpha 128.
		return argb == null ? null : new Color(((Number) argb).intValue(), true);
	}

	static Integer argb(Color color)
	{
		// getRGB includes the alpha byte, so argb and color give back the same colour.
		return color == null ? null : color.getRGB();
	}

	/** Reads "width" or "width:dash,dash,..." */
	static BasicStroke stroke(String text)
	{
		if (text == null)
		{
			return null;
		}
		// Example: 2.0 gives a solid stroke of width 2; 2.0:4.0,2.0 gives width 2 dashed 4 on and
		// 2 off, with butt caps, mitre joins, mitre limit 10 and dash phase 0. A malformed number
		// throws NumberFormatException.
		String[] parts = text.split(":");
		float width = Float.parseFloat(parts[0]);
		if (parts.length == 1)
		{
			return new BasicStroke(width);
		}
		String[] d = parts[1].split(",");
		float[] dash = new float[d.length];
		for (int i = 0; i < d.length; i++)
		{
			dash[i] = Float.parseFloat(d[i]);
		}
		return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
	}

	static String text(BasicStroke stroke)
	{
		if (stroke == null)
		{
			return null;
		}
		// Writes the format stroke reads: the width, then a colon and the dash lengths joined by
		// commas; cap, join, mitre limit and phase are not kept and come back as the fixed values
		// stroke uses.
		StringBuilder sb = new StringBuilder(Float.toString(stroke.getLineWidth()));
		float[] dash = stroke.getDashArray();
		if (dash != null && dash.length > 0)
		{
			for (int i = 0; i < dash.length; i++)
			{
				sb.append(i == 0 ? ':' : ',').append(dash[i]);
			}
		}
		return sb.toString();
	}

	private synchronized Entry get(String key)
	{
		Entry e = entries.get(key);
		// An absent key gives a fresh empty entry that is not stored, so reads never add to the
		// map and callers see all fields null.
		return e == null ? new Entry() : e;
	}

	private synchronized void edit(String key, Consumer<Entry> change)
	{
		// The entry is created on demand, changed, and removed again if every field is now null;
		// example: clearing the only set label of an entry removes its key.
		Entry e = entries.computeIfAbsent(key, k -> new Entry());
		change.accept(e);
		if (e.isEmpty())
		{
			entries.remove(key);
		}
	}

	private static String key(SymbolVariant variant)
	{
		return "V" + variant.getID();
	}

	private static String key(EdgeType type)
	{
		return "E" + type.getID();
	}

	@Override
	public boolean isDefaultTransformer(SymbolVariant variant)
	{
		// True when no fill override is stored for the variant.
		return get(key(variant)).fill == null;
	}

	/** The transformer of the variant, or null when it keeps its own colours. */
	@Override
	public MTColorTransformer getTransformer(SymbolVariant variant)
	{
		Color fill = get(key(variant)).fill;
		// A stored fill is wrapped in a new transformer on each call.
		return fill == null ? null : new MTColorTransformer(fill);
	}

	@Override
	public void setTransformer(SymbolVariant variant, MTColorTransformer transformer)
	{
		// Only the transformer's colour is stored; a null transformer clears the fill.
		edit(key(variant), e -> e.fill = transformer == null ? null : transformer.getColor());
	}

	@Override
	public void removeTransformer(SymbolVariant variant)
	{
		setTransformer(variant, null);
	}

	@Override
	public boolean isDefaultLabelTransformer(SymbolVariant variant)
	{
		return get(key(variant)).label == null;
	}

	@Override
	public boolean isDefaultLabelTransformer(EdgeType type)
	{
		return get(key(type)).label == null;
	}

	@Override
	public Color getLabelColor(SymbolVariant variant)
	{
		return get(key(variant)).label;
	}

	@Override
	public Color getLabelColor(EdgeType type)
	{
		return get(key(type)).label;
	}

	@Override
	public void setLabelColor(SymbolVariant variant, Color color)
	{
		edit(key(variant), e -> e.label = color);
	}

	@Override
	public void setLabelColor(EdgeType type, Color color)
	{
		edit(key(type), e -> e.label = color);
	}

	@Override
	public void removeLabelColor(SymbolVariant variant)
	{
		setLabelColor(variant, null);
	}

	@Override
	public void removeLabelColor(EdgeType type)
	{
		setLabelColor(type, null);
	}

	@Override
	public Color getBorderColor(SymbolVariant variant)
	{
		return get(key(variant)).border;
	}

	@Override
	public void setBorderColor(SymbolVariant variant, Color color)
	{
		edit(key(variant), e -> e.border = color);
	}

	@Override
	public void removeBorderColor(SymbolVariant variant)
	{
		setBorderColor(variant, null);
	}

	@Override
	public BasicStroke getBorderStroke(SymbolVariant variant)
	{
		return get(key(variant)).borderStroke;
	}

	@Override
	public void setBorderStroke(SymbolVariant variant, BasicStroke stroke)
	{
		edit(key(variant), e -> e.borderStroke = stroke);
	}

	@Override
	public void removeBorderStroke(SymbolVariant variant)
	{
		setBorderStroke(variant, null);
	}

	@Override
	public Color getStrokeColor(EdgeType type)
	{
		return get(key(type)).strokeColor;
	}

	@Override
	public void setStrokeColor(EdgeType type, Color color)
	{
		edit(key(type), e -> e.strokeColor = color);
	}

	@Override
	public void removeStrokeColor(EdgeType type)
	{
		setStrokeColor(type, null);
	}

	@Override
	public BasicStroke getStroke(EdgeType type)
	{
		return get(key(type)).stroke;
	}

	@Override
	public void setStroke(EdgeType type, BasicStroke stroke)
	{
		edit(key(type), e -> e.stroke = stroke);
	}

	@Override
	public void removeStroke(EdgeType type)
	{
		setStroke(type, null);
	}

	@Override
	public synchronized void resetToDefaults()
	{
		// Clears memory only; the stored rows change at the next save.
		entries.clear();
	}

	@Override
	public void save() throws MTAccessException
	{
		Map<String, Entry> copy;
		synchronized (this)
		{
			// The map is copied under this lock so the database work, which takes the Db lock,
			// runs without holding it; the Entry objects in the copy are the same ones the map
			// holds.
			copy = new HashMap<>(entries);
		}
		Db db = repository.getDb();
		db.transaction(() ->
		{
			// Deleting and then inserting every row inside one transaction makes the stored rows
			// match the map; a failure rolls back to the rows there were before.
			db.update("DELETE FROM color_scheme_entry WHERE scheme_id = ?", getID());
			for (Map.Entry<String, Entry> me : copy.entrySet())
			{
				Entry e = me.getValue();
				db.update("INSERT INTO color_scheme_entry (scheme_id, type_kind, type_id, fill, label, border, border_stroke, stroke_color, stroke) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", getID(), me.getKey().substring(0, 1), me.getKey().substring(1), argb(e.fill),
					argb(e.label), argb(e.border), text(e.borderStroke), argb(e.strokeColor), text(e.stroke));
			}
		});
		// Reached only after the transaction committed, since a failed transaction throws first.
		repository.schemeSaved(this);
	}
}

package se.pelrabex.extensions.store.local;

import galvovan.language.Babel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTRemoteChangeHandler;

/**
 * An edge or vertex of a loaded local model with its label; edits are kept in memory until queueSave() or the model's save().
 */
abstract class LocalItem extends LocalObject
{
	final LocalModel model;
	final String uuid;
	volatile Color labelColor;
	volatile Font labelFont;
	/**
	 * Label bounds keyed by the id that repository().languageID gives for a language; read and
	 * written only while holding this item's lock.
	 */
	final Map<Long, Rectangle> labels = new HashMap<>();

	LocalItem(LocalModel model, long id, String uuid)
	{
		super(id);
		this.model = model;
		this.uuid = uuid;
	}

	/** Reads the label colour from the column and the label font from the next one. */
	void readLabel(ResultSet rs, int column) throws SQLException
	{
		labelColor = LocalColorScheme.color(rs.getObject(column));
		String font = rs.getString(column + 1);
		// A null column means no label font is set.
		labelFont = font == null ? null : Font.decode(font);
	}

	/** The Font.decode form of the label font, or null. */
	String labelFontText()
	{
		Font f = labelFont;
		if (f == null)
		{
			return null;
		}
		// Builds the "name-STYLE-size" form that readLabel passes to Font.decode, so a font
		// survives a save and load, for example "Dialog-BOLDITALIC-12".
		String style = f.isBold() ? (f.isItalic() ? "BOLDITALIC" : "BOLD") : (f.isItalic() ? "ITALIC" : "PLAIN");
		return f.getName() + "-" + style + "-" + f.getSize();
	}

	LocalRepository repository()
	{
		return model.getRepository();
	}

	public String getUUID()
	{
		return uuid;
	}

	public MTCompleteModel getModel()
	{
		return model;
	}

	public Color getLabelColor()
	{
		return labelColor;
	}

	public void setLabelColor(Color color)
	{
		labelColor = color;
	}

	public Font getLabelFont()
	{
		return labelFont;
	}

	public void setLabelFont(Font font)
	{
		labelFont = font;
	}

	public Rectangle getLabelBounds()
	{
		return getLabelBounds(null);
	}

	/** The stored label bounds in the language, else the default ones. */
	public synchronized Rectangle getLabelBounds(MTLanguage language)
	{
		Rectangle r = labels.get(repository().languageID(language));
		// Returns a copy, so changing the result leaves the stored bounds as they are.
		return r == null ? defaultLabelBounds() : new Rectangle(r);
	}

	/** The label bounds in a language that has none stored. */
	abstract Rectangle defaultLabelBounds();

	public void setLabelBounds(Rectangle bounds)
	{
		setLabelBounds(null, bounds);
	}

	public synchronized void setLabelBounds(MTLanguage language, Rectangle bounds)
	{
		if (bounds == null)
		{
			// Null drops the stored bounds, so the language falls back to defaultLabelBounds().
			labels.remove(repository().languageID(language));
		}
		else
		{
			labels.put(repository().languageID(language), new Rectangle(bounds));
		}
	}

	/** Writes the item; the caller holds a transaction. */
	abstract void write(Db db) throws MTAccessException;

	/** Saves in the background and reports a failure to the handler on the event thread. */
	public void queueSave(MTRemoteChangeHandler handler)
	{
		// The Db is fetched on the calling thread, before the save is queued.
		Db db = repository().getDb();
		repository().getStore().queueSave(() ->
		{
			try
			{
				db.transaction(() -> write(db));
			}
			catch (MTAccessException | RuntimeException ex)
			{
				// With no handler, a failed save is not reported.
				if (handler != null)
				{
					String title = Babel.getInstance().getLanguageBundle().getString("LocalStore.saveFailed");
					// The handler is called on the Swing event thread, never on the save thread.
					SwingUtilities.invokeLater(() -> handler.showError(title, ex.getMessage()));
				}
			}
		});
	}
}

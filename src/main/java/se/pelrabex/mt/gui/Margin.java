package se.pelrabex.mt.gui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The page margins that the modelling views draw for paper layouts, in model units; shown while enabled (property
 * "enabled").
 */
public class Margin
{
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	private final int marginWidth;

	private final int marginHeight;

	private final int paperSizeWidth;

	private final int paperSizeHeight;

	private boolean enabled;

	/**
	 * @param marginWidth
	 *            the width of the printable area of a page, greater than 0
	 * @param marginHeight
	 *            the height of the printable area of a page, greater than 0
	 * @param paperSizeWidth
	 *            the width of a sheet
	 * @param paperSizeHeight
	 *            the height of a sheet
	 */
	public Margin(final int marginWidth, final int marginHeight, final int paperSizeWidth, final int paperSizeHeight)
	{
		// Only the printable area is checked; the paper size is taken as given.
		if ((marginWidth <= 0) || (marginHeight <= 0))
		{
			throw new IllegalArgumentException("margins must be greater than 0");
		}
		this.marginWidth = marginWidth;
		this.marginHeight = marginHeight;
		this.paperSizeWidth = paperSizeWidth;
		this.paperSizeHeight = paperSizeHeight;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(final boolean enabled)
	{
		final boolean old = this.enabled;
		this.enabled = enabled;
		// Fires only when the value changes.
		pcs.firePropertyChange("enabled", old, enabled);
	}

	public int getMarginWidth()
	{
		return marginWidth;
	}

	public int getMarginHeight()
	{
		return marginHeight;
	}

	public int getPaperSizeWidth()
	{
		return paperSizeWidth;
	}

	public int getPaperSizeHeight()
	{
		return paperSizeHeight;
	}

	public void addPropertyChangeListener(final PropertyChangeListener l)
	{
		pcs.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(final PropertyChangeListener l)
	{
		pcs.removePropertyChangeListener(l);
	}
}

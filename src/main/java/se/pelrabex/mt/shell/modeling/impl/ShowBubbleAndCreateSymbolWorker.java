package se.pelrabex.mt.shell.modeling.impl;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.SwingWorker;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * Asks for the title of a new symbol in a bubble at its place (optionally offering existing symbols of the same name), then
 * yields the symbol to add: a new one, or the existing one the user picked. The caller handles the result in done().
 */
public abstract class ShowBubbleAndCreateSymbolWorker extends SwingWorker<MTSymbol, Void>
{
	private final MTCompleteModel model;
	private final SymbolVariant variant;
	private final Rectangle bounds;
	private final boolean checkForDuplicates;
	private final DefaultModelingView view;
	private boolean createNewSymbol = true;
	private Font font;
	private Color fontColor;

	public ShowBubbleAndCreateSymbolWorker(MTCompleteModel model, SymbolVariant variant, Rectangle bounds, boolean checkForDuplicates,
			DefaultModelingView view)
	{
		this.model = model;
		this.variant = variant;
		this.bounds = bounds;
		this.checkForDuplicates = checkForDuplicates;
		this.view = view;
	}

	/**
	 * Shows the bubble; confirming it runs the worker, cancelling it calls {@link #cancel()}.
	 */
	public void show()
	{
		throw new UnsupportedOperationException("issue 8: the title bubble of a new symbol");
	}

	@Override
	protected MTSymbol doInBackground() throws Exception
	{
		throw new UnsupportedOperationException("issue 8: create the symbol named in the bubble");
	}

	/**
	 * Called when the user cancels the bubble.
	 */
	public void cancel()
	{
	}

	/**
	 * False when the user picked an existing symbol instead of creating a new one.
	 */
	public boolean isCreateNewSymbol()
	{
		return createNewSymbol;
	}

	/**
	 * The label font chosen in the bubble, or null for the default.
	 */
	public Font getFont()
	{
		return font;
	}

	/**
	 * The label colour chosen in the bubble, or null for the default.
	 */
	public Color getFontColor()
	{
		return fontColor;
	}
}

package se.pelrabex.mt.shell.modeling.impl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.util.List;
import java.util.Optional;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JTextField;
import javax.swing.SwingWorker;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.mt.gui.bubble.TextSettingsPanel;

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
	/**
	 * This becomes false only when the user picks an existing symbol in the duplicate dialog.
	 */
	private boolean createNewSymbol = true;
	private Font font;
	private Color fontColor;
	private String title;
	private MTSymbol existing;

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
		JTextField field = new JTextField(20);
		// This is a one-element array because the panel needs the bubble to be built, while the
		// bubble's onConfirm needs the panel.
		TextSettingsPanel[] settings = new TextSettingsPanel[1];
		EditorPopup bubble = new EditorPopup()
		{
			@Override
			protected void onConfirm()
			{
				// These fields are set before execute(), which makes them visible to
				// doInBackground().
				title = field.getText().trim();
				// Font and colour stay null unless edited, which the getters report as the
				// default.
				if (settings[0].isFontEdited())
				{
					font = settings[0].getSelectedFont();
				}
				if (settings[0].isColorEdited())
				{
					fontColor = settings[0].getSelectedColor();
				}
				if (checkForDuplicates)
				{
					List<MTSymbol> duplicates = DuplicateWarningDialog.findDuplicates(title, variant.getType().getID());
					if (!duplicates.isEmpty())
					{
						Optional<MTSymbol> chosen = DuplicateWarningDialog.showDuplicates(view, title, duplicates);
						// Null means the duplicate dialog was cancelled. An empty Optional means a
						// new symbol is created anyway.
						if (chosen == null)
						{
							ShowBubbleAndCreateSymbolWorker.this.cancel();
							return;
						}
						existing = chosen.orElse(null);
						createNewSymbol = existing == null;
					}
				}
				execute();
			}

			@Override
			protected void onCancel()
			{
				ShowBubbleAndCreateSymbolWorker.this.cancel();
			}

			@Override
			protected void onHide()
			{
				// Hiding the bubble any other way also counts as a cancel.
				ShowBubbleAndCreateSymbolWorker.this.cancel();
			}
		};
		settings[0] = new TextSettingsPanel(bubble, field, DefaultModelingModel.DEFAULT_FONT, null, false, true);
		field.addActionListener(e -> bubble.confirm());
		bubble.add(settings[0], BorderLayout.NORTH);
		bubble.add(field, BorderLayout.CENTER);
		Rectangle r = view.getViewRect(bounds);
		// The bubble is shown just below the symbol's rectangle, in view coordinates.
		view.showPopup(bubble, new Point(r.x, r.y + r.height));
		field.requestFocusInWindow();
	}

	@Override
	protected MTSymbol doInBackground() throws Exception
	{
		// A picked existing symbol is returned as it is; nothing is created.
		if (existing != null)
		{
			return existing;
		}
		MTWorkspace workspace = ExtensionFramework.getStore().getCurrentWorkspace();
		// The new symbol is loaded by id as a complete symbol so its variant can be set and saved.
		// This runs off the event thread.
		MTCompleteSymbol symbol = workspace.loadSymbol(workspace.createSymbol(variant.getType(), title).getID());
		symbol.setVariant(variant);
		symbol.save();
		return symbol;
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

/*
 * Builds a rename bubble for a vertex's symbol: a text field with the raw title and a panel for
 * the label font and colour, shown just below the label, or below the vertex when it has no label
 * bounds. On confirm the trimmed text is compared with the raw title, and only a real rename runs
 * the optional checks, first for other models and then for same-named symbols. Each confirm ends
 * in exactly one of onChange, onReplace or onCancel, which subclasses implement.
 */
package se.pelrabex.mt.shell.modeling.impl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.mt.gui.bubble.TextSettingsPanel;

/**
 * The bubble that renames a symbol at its label, with its label font and colour; it may warn about symbols of the same
 * name (offering to use one of them instead) and about occurrences of the symbol in other models.
 */
public abstract class SymbolBubbleEditorForRename extends EditorPopup
{
	private final MTCompleteVertex vertex;
	private final boolean checkForDuplicates;
	private final boolean checkForOccurrencesInOtherModels;
	private final DefaultModelingView view;
	private final JTextField field;
	private final TextSettingsPanel settings;

	public SymbolBubbleEditorForRename(MTCompleteVertex vertex, boolean checkForDuplicates, boolean checkForOccurrencesInOtherModels,
			DefaultModelingView view)
	{
		this.vertex = vertex;
		this.checkForDuplicates = checkForDuplicates;
		this.checkForOccurrencesInOtherModels = checkForOccurrencesInOtherModels;
		this.view = view;
		field = new JTextField(vertex.getSymbol().getRawTitle(), 20);
		Font font = vertex.getLabelFont();
		// Falls back to the default model font when the vertex has none; the label colour is
		// passed as stored.
		settings = new TextSettingsPanel(this, field, font == null ? DefaultModelingModel.DEFAULT_FONT : font, vertex.getLabelColor(), false, true)
		{
			// Hands focus back to the field when the colour settings close, so Enter still
			// confirms.
			@Override
			protected void colorSettingsHidden()
			{
				field.requestFocusInWindow();
			}
		};
		field.addActionListener(e -> confirm());
		field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		field.getActionMap().put("cancel", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		add(settings, BorderLayout.NORTH);
		add(field, BorderLayout.CENTER);
	}

	/**
	 * Shows the bubble at the symbol's label.
	 */
	public void showPopup()
	{
		// The rectangle is converted to view coordinates, and the bubble's top-left corner is
		// placed at its bottom-left corner.
		Rectangle r = view.getViewRect(vertex.getLabelBounds() != null ? vertex.getLabelBounds() : vertex.getBounds());
		view.showPopup(this, new Point(r.x, r.y + r.height));
		field.requestFocusInWindow();
		// With the whole title selected, typing replaces it at once.
		field.selectAll();
	}

	@Override
	protected void onConfirm()
	{
		String text = field.getText().trim();
		// The font is null unless it was edited, while the colour is always passed along with a
		// flag telling whether it was edited.
		Font font = settings.isFontEdited() ? settings.getSelectedFont() : null;
		Color color = settings.getSelectedColor();
		// An exact, case-sensitive comparison: raw title "Order" and input " Order " trim to
		// equal, so renamed is false and both checks are skipped even if the font changed.
		boolean renamed = !text.equals(vertex.getSymbol().getRawTitle());
		if (renamed && checkForOccurrencesInOtherModels)
		{
			// Collects the models the symbol takes part in, leaving out the one this vertex
			// belongs to, matched by id.
			List<MTModelHeader> others = vertex.getSymbol().findParticipatesInModels().keySet().stream()
					.filter(m -> m.getID() != vertex.getModel().getID()).collect(Collectors.toList());
			// Declining the warning cancels the whole edit before the duplicate check runs.
			if (!others.isEmpty() && !ExistInOtherModelsWarningDialog.confirmRename(view, others))
			{
				onCancel();
				return;
			}
		}
		if (renamed && checkForDuplicates)
		{
			List<MTSymbol> duplicates = DuplicateWarningDialog.findDuplicates(text, vertex.getSymbol().getTypeID());
			// Removes the symbol itself so that it is never offered as its own duplicate.
			duplicates.removeIf(s -> s.getID() == vertex.getSymbol().getID());
			if (!duplicates.isEmpty())
			{
				Optional<MTSymbol> chosen = DuplicateWarningDialog.showDuplicates(view, text, duplicates);
				// A null Optional means the dialog was dismissed, so the edit is cancelled. An
				// empty one falls through to onChange, and a present one hands the chosen symbol
				// to onReplace.
				if (chosen == null)
				{
					onCancel();
					return;
				}
				if (chosen.isPresent())
				{
					onReplace(chosen.get().getID(), font, color, settings.isColorEdited());
					return;
				}
			}
		}
		onChange(text, font, color, settings.isColorEdited());
	}

	@Override
	protected void onHide()
	{
		// Hiding the bubble any other way counts as cancelling, so subclasses have a single cancel
		// path.
		onCancel();
	}

	/**
	 * The new title, and the font (null when unchanged) and colour chosen.
	 */
	protected abstract void onChange(String text, Font font, Color fontColor, boolean colorEdited);

	/**
	 * The user chose to use the existing symbol with the id instead.
	 */
	protected abstract void onReplace(long replaceWithId, Font font, Color fontColor, boolean colorEdited);

	/**
	 * Redeclared abstract so that every subclass must handle cancelling.
	 */
	@Override
	protected abstract void onCancel();
}

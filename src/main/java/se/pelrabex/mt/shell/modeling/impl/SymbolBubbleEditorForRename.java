package se.pelrabex.mt.shell.modeling.impl;

import java.awt.Color;
import java.awt.Font;

import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.mt.ui.dialog.UIPopup;

/**
 * The bubble that renames a symbol at its label, with its label font and colour; it may warn about symbols of the same
 * name (offering to use one of them instead) and about occurrences of the symbol in other models.
 */
public abstract class SymbolBubbleEditorForRename extends UIPopup
{
	private final MTCompleteVertex vertex;
	private final boolean checkForDuplicates;
	private final boolean checkForOccurrencesInOtherModels;
	private final DefaultModelingView view;

	public SymbolBubbleEditorForRename(MTCompleteVertex vertex, boolean checkForDuplicates, boolean checkForOccurrencesInOtherModels,
			DefaultModelingView view)
	{
		this.vertex = vertex;
		this.checkForDuplicates = checkForDuplicates;
		this.checkForOccurrencesInOtherModels = checkForOccurrencesInOtherModels;
		this.view = view;
	}

	/**
	 * Shows the bubble at the symbol's label.
	 */
	public void showPopup()
	{
		throw new UnsupportedOperationException("issue 8: the rename bubble of a symbol");
	}

	/**
	 * The new title, and the font (null when unchanged) and colour chosen.
	 */
	protected abstract void onChange(String text, Font font, Color fontColor, boolean colorEdited);

	/**
	 * The user chose to use the existing symbol with the id instead.
	 */
	protected abstract void onReplace(long replaceWithId, Font font, Color fontColor, boolean colorEdited);

	protected abstract void onCancel();
}

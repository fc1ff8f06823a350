package se.pelrabex.mt.shell.modeling.impl;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;

import se.pelrabex.extensions.store.MTModelHeader;

/**
 * Offers to give a new breakdown model the prefix of the symbol it breaks down.
 */
public class PrefixPopup extends EditorPopup
{
	private final JFrame owner;
	private final MTModelHeader model;
	private final String prefix;

	public PrefixPopup(JFrame owner, MTModelHeader model, String prefix)
	{
		this.owner = owner;
		this.model = model;
		this.prefix = prefix;
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		add(new JLabel(String.format(bundle.getString("PrefixPopup.message"), prefix, model.getTitle())), BorderLayout.CENTER);
		addButtons();
	}

	@Override
	protected void onConfirm()
	{
		throw new UnsupportedOperationException("issue 8: give the new breakdown model the symbol's prefix");
	}
}

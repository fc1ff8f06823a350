/*
 * Shows a popup whose message is built from the prefix and the model's title. On confirmation it
 * asks the extension store's current workspace to give the model that prefix, and a store access
 * failure is reported in an error dialog over the owner frame rather than passed on. Each popup
 * carries exactly one model and one prefix, both fixed when it is built.
 */
package se.pelrabex.mt.shell.modeling.impl;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;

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
		// The bundle pattern gets the prefix as its first argument and the model title as its
		// second.
		add(new JLabel(String.format(bundle.getString("PrefixPopup.message"), prefix, model.getTitle())), BorderLayout.CENTER);
		addButtons();
	}

	@Override
	protected void onConfirm()
	{
		try
		{
			ExtensionFramework.getStore().getCurrentWorkspace().setPrefix(model, prefix);
		}
		catch (MTAccessException ex)
		{
			// Shows the exception's own message under a localized title; nothing is retried.
			JOptionPane.showMessageDialog(owner, ex.getMessage(), Babel.getInstance().getLanguageBundle().getString("PrefixPopup.error"), JOptionPane.ERROR_MESSAGE);
		}
	}
}

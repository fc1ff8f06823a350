package se.pelrabex.variables;

import java.awt.Frame;

import javax.swing.JDialog;

import se.pelrabex.extensions.store.MTRepositoryHeader;

/**
 * Lets an administrator edit the variables of a repository.
 */
public class VariablesDialog extends JDialog
{
	public VariablesDialog(final Frame owner, final MTRepositoryHeader repository)
	{
		super(owner, true);
		throw new UnsupportedOperationException("issue 7: edit the variables of a repository");
	}
}

/*
 * Stand-in for the script-actions module, not part of the program: the real module is outside this program; this one
 * only opens a window that says so.
 */
package se.pelrabex.standin.actions;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import se.pelrabex.extensions.actions.Actions;

/**
 * Registers the stand-in Actions service; found by ServiceLoader and started with the ExtensionFramework.
 */
public class StandinActions implements Actions, BundleActivator
{
	@Override
	public void start(final BundleContext context)
	{
		context.registerService(Actions.class, this, null);
	}

	@Override
	public void stop(final BundleContext context)
	{
	}

	@Override
	public void show()
	{
		final JFrame frame = new JFrame("Script actions (stand-in)");
		final JLabel text = new JLabel("<html>This is a stand-in for the script-actions module, which is not part of this "
				+ "program.<br>No scripts can be run here.</html>");
		text.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
		frame.getContentPane().add(text, BorderLayout.CENTER);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}

package se.pelrabex.mt.shell.modeling.impl;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import se.pelrabex.mt.ui.dialog.UIPopup;

/**
 * Base of the popup editors of a modelling page: {@link #confirm()} and {@link #cancel()} close the popup and call
 * onConfirm or onCancel; onHide is called only when the popup closes otherwise (a click elsewhere).
 */
abstract class EditorPopup extends UIPopup
{
	/**
	 * True only while close() hides the popup, so the listener can tell an own close from a click
	 * elsewhere.
	 */
	private boolean closing;

	EditorPopup()
	{
		addPopupMenuListener(new PopupMenuListener()
		{
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				if (!closing)
				{
					onHide();
				}
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}
		});
	}

	protected abstract void onConfirm();

	protected void onCancel()
	{
	}

	protected void onHide()
	{
	}

	protected void confirm()
	{
		// The popup is hidden before the callback runs, and onHide is skipped for this close.
		close();
		onConfirm();
	}

	protected void cancel()
	{
		close();
		onCancel();
	}

	private void close()
	{
		closing = true;
		try
		{
			setVisible(false);
		}
		finally
		{
			// Reset in finally so that an exception from setVisible does not suppress onHide on
			// later closes.
			closing = false;
		}
		if (getInvoker() != null)
		{
			// Returns focus to the component that opened the popup.
			getInvoker().requestFocusInWindow();
		}
	}

	/**
	 * Adds the OK and Cancel buttons at the bottom.
	 */
	protected void addButtons()
	{
		JButton ok = new JButton(Babel.getInstance().getLanguageBundle().getString("Ok"));
		ok.addActionListener(e -> confirm());
		JButton cancel = new JButton(Babel.getInstance().getLanguageBundle().getString("Cancel"));
		cancel.addActionListener(e -> cancel());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);
	}
}

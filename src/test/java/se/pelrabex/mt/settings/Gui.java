package se.pelrabex.mt.settings;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Finds the components and windows of the running dialogs and waits for them, for the tests.
 */
public final class Gui
{
	private Gui()
	{
	}

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
	{
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c) && test.test(type.cast(c)))
			{
				return type.cast(c);
			}
			if (c instanceof Container)
			{
				T found = find((Container) c, type, test);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** The button showing the text or whose action has it as name or tool tip. */
	public static AbstractButton button(Container root, String text)
	{
		return find(root, AbstractButton.class, b -> text.equals(b.getText()) || b.getAction() != null
			&& (text.equals(b.getAction().getValue(Action.NAME)) || text.equals(b.getAction().getValue(Action.SHORT_DESCRIPTION))));
	}

	public static void until(BooleanSupplier condition) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			SwingUtilities.invokeAndWait(() -> { });
			if (condition.getAsBoolean())
			{
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Waits for the showing dialog with the title. */
	public static Dialog dialog(String title) throws Exception
	{
		Dialog[] found = new Dialog[1];
		until(() ->
		{
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
				{
					found[0] = (Dialog) w;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Clicks the button later on the event thread, for buttons that open a modal dialog. */
	public static void clickLater(AbstractButton button)
	{
		SwingUtilities.invokeLater(button::doClick);
	}
}

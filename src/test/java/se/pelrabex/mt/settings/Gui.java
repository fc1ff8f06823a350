package se.pelrabex.mt.settings;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Arrays;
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

	/**
	 * Depth-first in component order, and the root itself is not tested. A component of the type
	 * that fails the test is searched inside; the first match wins, and null means none.
	 */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
	{
		for (Component c : root.getComponents())
		{
			T found = type.isInstance(c) && test.test(type.cast(c)) ? type.cast(c) : c instanceof Container ? find((Container) c, type, test) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** The button showing the text or whose action has it as name. */
	public static AbstractButton button(Container root, String text)
	{
		return find(root, AbstractButton.class, b -> text.equals(b.getText()) || b.getAction() != null && text.equals(b.getAction().getValue(Action.NAME)));
	}

	/**
	 * Must not run on the event thread, where invokeAndWait throws an Error. Each try first
	 * flushes the event queue; after 100 tries, about 5 seconds, the test fails.
	 */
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
		until(() -> showing(title) != null);
		return showing(title);
	}

	private static Dialog showing(String title)
	{
		// The first showing dialog whose title matches exactly, or null.
		return Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
			.map(Dialog.class::cast).findFirst().orElse(null);
	}
}

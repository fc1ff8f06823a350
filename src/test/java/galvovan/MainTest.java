package galvovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.repository.manager.RepositoryManager;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's start: the GUI and the command line, through Main as a user starts it.
 */
class MainTest
{
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("galvovan-home").toString());
	}

	@Test
	void guiStartShowsRepositoryManagerWithItsMenus() throws Exception
	{
		Main.main(new String[0]);

		RepositoryManager manager = null;
		for (int i = 0; i < 100 && manager == null; i++)
		{
			Thread.sleep(100);
			for (Frame frame : Frame.getFrames())
			{
				if (frame instanceof RepositoryManager && frame.isShowing())
				{
					manager = (RepositoryManager) frame;
				}
			}
		}
		assertTrue(manager != null, "the repository manager window is shown");

		List<String> menus = new ArrayList<>();
		JMenuBar bar = manager.getJMenuBar();
		SwingUtilities.invokeAndWait(() ->
		{
			for (int i = 0; i < bar.getMenuCount(); i++)
			{
				menus.add(bar.getMenu(i).getText());
			}
		});
		assertEquals(List.of("File", "Edit", "Tools", "Help"), menus);
	}

	@Test
	void commandLineWithUnknownOptionReportsParseFailure() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try
		{
			Main.main(new String[] { "export", "--no-such-option" });
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(buffer.toString().contains("Failed to parse command line: Unrecognized option: --no-such-option"), buffer.toString());
	}
}

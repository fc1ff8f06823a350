/*
 * Starts the program through Main.main and checks what a user sees. It checks that the GUI shows
 * the repository manager with its four menus, and that an unknown command-line option prints the
 * parse error. It also checks that the extension framework still starts its other modules when a
 * listed module cannot be loaded. user.home points at a new temporary folder, so nothing is
 * written to the real home folder.
 */
package galvovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.repository.manager.RepositoryManager;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleActivator;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.activation.Activation;

/**
 * The program's start: the GUI and the command line, through Main as a user starts it.
 */
class MainTest
{
	/**
	 * Runs once before all tests, so every test in the class uses the same temporary home.
	 */
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("galvovan-home").toString());
	}

	@Test
	void guiStartShowsRepositoryManagerWithItsMenus() throws Exception
	{
		// With no arguments Main starts the GUI. The loop below waits for the window instead of
		// assuming it exists once main returns.
		Main.main(new String[0]);

		RepositoryManager manager = null;
		// Polls up to 100 times at 100 ms, about 10 seconds, and stops at the first
		// RepositoryManager frame that is showing.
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
		// The menu texts are read on the event dispatch thread; invokeAndWait makes the list
		// complete before the assertion.
		SwingUtilities.invokeAndWait(() ->
		{
			for (int i = 0; i < bar.getMenuCount(); i++)
			{
				menus.add(bar.getMenu(i).getText());
			}
		});
		// Both the menu names and their left-to-right order must match exactly.
		assertEquals(List.of("File", "Edit", "Tools", "Help"), menus);
	}

	@Test
	void commandLineWithUnknownOptionReportsParseFailure() throws Exception
	{
		// System.out is replaced by a buffer to capture what Main prints. The finally block
		// restores it even if main throws.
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

	@Test
	void moduleThatCannotBeLoadedLeavesTheOtherModulesStarting() throws Exception
	{
		// Makes a folder that acts as a class path entry. Its services file lists broken.Module as
		// a BundleActivator, and that module's class file holds plain text, so loading it fails.
		Path dir = Files.createTempDirectory("galvovan-modules");
		Files.createDirectories(dir.resolve("META-INF/services"));
		Files.writeString(dir.resolve("META-INF/services/" + BundleActivator.class.getName()), "broken.Module\n");
		Files.createDirectories(dir.resolve("broken"));
		Files.writeString(dir.resolve("broken/Module.class"), "not a class file");
		String name = ExtensionFramework.class.getName();
		ClassLoader parent = MainTest.class.getClassLoader();
		// a class path with the broken module listed before the program's modules, and a fresh ExtensionFramework on it
		ClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, parent)
		{
			// Loads ExtensionFramework child-first and every other class through the parent as
			// usual. The bytes are read from the parent's resources and defined here, so this copy
			// is a separate class with its own static state, and its service lookups go through
			// this loader.
			@Override
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException
			{
				// Takes the per-name lock that ClassLoader uses. The findLoadedClass check then
				// hands back a class already defined, because defining the same name twice throws
				// LinkageError.
				synchronized (getClassLoadingLock(className))
				{
					if (!className.equals(name) || findLoadedClass(className) != null)
					{
						return super.loadClass(className, resolve);
					}
					try (InputStream in = parent.getResourceAsStream(className.replace('.', '/') + ".class"))
					{
						byte[] bytes = in.readAllBytes();
						return defineClass(className, bytes, 0, bytes.length);
					}
					catch (IOException ex)
					{
						throw new ClassNotFoundException(className, ex);
					}
				}
			}

			// Returns this loader's own entries first and then the parent's, so the broken
			// module's services file comes before the program's. The default order would put the
			// parent's entries first.
			@Override
			public Enumeration<URL> getResources(String resource) throws IOException
			{
				List<URL> urls = Collections.list(findResources(resource));
				urls.addAll(Collections.list(parent.getResources(resource)));
				return Collections.enumeration(urls);
			}
		};
		Class<?> framework = loader.loadClass(name);
		try
		{
			// start, getService and stop are called by reflection because this class is a separate
			// copy from the ExtensionFramework the test itself is compiled against.
			framework.getMethod("start").invoke(null);
			// Finding the Activation service shows that the other modules started despite the
			// broken one.
			assertNotNull(framework.getMethod("getService", Class.class).invoke(null, Activation.class));
		}
		finally
		{
			// Stopped in finally, so the separate framework does not keep running when the
			// assertion fails.
			framework.getMethod("stop").invoke(null);
		}
	}
}

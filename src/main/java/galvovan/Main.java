/*
 * Starts the application by setting JVM system properties, initializing logging and proxy setup,
 * and then acting on the first argument. The first argument either opens the GUI, runs a
 * command-line subcommand, or exits for modes that are no longer offered. Logging and proxy setup
 * run before the arguments are read, and run again if a trailing user home override changes the
 * user.home property. Helpers for HiDPI detection and for logging a thread's stack are also
 * provided.
 */
package galvovan;

import galvovan.cli.CommandLineInterface;
import galvovan.logg.LoggZookeeper;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;
import java.security.KeyStoreException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.ParseException;

import se.pelrabex.mt.proxy.ProxySetup;

/**
 * Main application launch class
 *
 */
public class Main
{

	/**
	 * A non-identity default transform means the default screen scales user space to device space.
	 * For example, 200% display scaling gives a scale of 2, and that is reported as HiDPI.
	 */
	public static boolean isHiDPIDisplay()
	{
		GraphicsConfiguration gfxConfig = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();

		AffineTransform transform = gfxConfig.getDefaultTransform();

		return !transform.isIdentity();
	}

	/**
	 * Logs one newline-separated block of frames at INFO. If a security manager denies
	 * getStackTrace, the log still happens, with an empty stack.
	 */
	public static void dumpThreadStack(Thread thread)
	{
		StringBuilder builder = new StringBuilder();

		builder.append('\n');

		try
		{
			StackTraceElement[] stack = thread.getStackTrace();

			for (StackTraceElement elem : stack)
			{
				builder.append(elem.toString()).append('\n');
			}
		}
		catch (SecurityException ignored)
		{
		}

		Logger.getLogger(Main.class.getName()).log(Level.INFO, "Stack of thread {0}:{1}", new Object[] { thread.getName(), builder });
	}

	public static void main(String[] args) throws Exception
	{
		// Registers the Saxon XPath factory for the DOM object model, so XPathFactory lookups for
		// that model return this implementation.
		System.setProperty("javax.xml.xpath.XPathFactory:http://java.sun.com/jaxp/xpath/dom", "net.sf.saxon.xpath.XPathFactoryImpl");

		System.setProperty("sun.security.jgss.native", "true");

		new AppData(Application.getVersion());

		LoggZookeeper.init();

		// Set trust store type before proxy
		if (Application.WINDOWS)
		{
			Logger.getLogger(Main.class.getName()).info("Setting javax.net.ssl.trustStoreType=WINDOWS-ROOT");
			try
			{
				// Probing the keystore first confirms that the Windows root store exists. The
				// property is set only after the probe succeeds, so a failure leaves the default
				// trust store type in place.
				java.security.KeyStore.getInstance("Windows-ROOT");
				System.setProperty("javax.net.ssl.trustStoreType", "Windows-ROOT");
			}
			catch(KeyStoreException ex)
			{
				Logger.getLogger(Main.class.getName()).log(Level.SEVERE, "Failed to set javax.net.ssl.trustStoreType=WINDOWS-ROOT", ex);
			}
		}
		// Enable AIA certificate chains
		Logger.getLogger(Main.class.getName()).info("Setting com.sun.security.enableAIAcaIssuers=true");
		System.setProperty("com.sun.security.enableAIAcaIssuers", "true");
		ProxySetup.initialize();

		Logger.getLogger(Main.class.getName()).log(Level.INFO, "Running with arguments: {0}", Arrays.asList(args));

		System.setProperty("java.locale.providers", "COMPAT,CLDR");

		if(args.length > 0)
		{
			try
			{
				if(args.length > 1)
				{
					// The override is recognized only as the last of at least two arguments, and
					// it is still passed on to a CLI subcommand. For example,
					// "-user.home=%APPDATA%\x" splits into two parts, but a value containing
					// another '=' splits into more and is ignored.
					String last = args[args.length - 1];

					if(last.startsWith("-user.home="))
					{
						String[] vars = last.split("=");

						if(vars.length == 2)
						{
							String home = expandEnv(vars[1]);
							System.setProperty("user.home", home);
							// Logging and proxy setup are repeated because they first ran against
							// the previous user.home.
							LoggZookeeper.init();
							ProxySetup.initialize();
						}
					}
				}

				if("-gui".equals(args[0]))
				{
					Application.runGUI();
				}
				else if("-usb".equals(args[0]))
				{
					Logger.getLogger(Main.class.getName()).log(Level.INFO, "USB start no longer available");
					System.exit(0);
				}
				else if("-jnlp".equals(args[0]))
				{
					Logger.getLogger(Main.class.getName()).log(Level.INFO, "Java WebStart no longer available");
					System.exit(0);
				}
				else
				{
					System.setProperty("se.pelrabex.commandline", Boolean.toString(true));
					// Strip first argument since this is the subcommand
					CommandLineInterface.startCLI(Arrays.copyOfRange(args, 1, args.length));
				}
			}
			catch(ParseException ex)
			{
				System.out.println("Failed to parse command line: " + ex.getMessage());
			}
		}
		else
		{
			Application.runGUI();
		}
	}

	// Expands %NAME% environment variable references
	private static String expandEnv(String s)
	{
		// Matched names are uppercased before lookup, so %appdata% reads APPDATA. Unknown names
		// become empty. For example, "%HOME%/x" with HOME=/u gives "/u/x".
		Pattern expr = Pattern.compile("\\%([A-Za-z0-9_]+)\\%");
		Matcher matcher = expr.matcher(s);

		while(matcher.find())
		{
			String envValue = System.getenv(matcher.group(1).toUpperCase());

			if(envValue == null)
			{
				// Env variable does not exist, replace with empty string
				envValue = "";
			}

			// Quoting the token and the replacement keeps regex metacharacters, backslashes and
			// '$' in a Windows path literal. Each pass replaces every occurrence of that token at
			// once.
			Pattern subexpr = Pattern.compile(Pattern.quote(matcher.group(0)));

			// Replace all occurrences of the env variable name
			s = subexpr.matcher(s).replaceAll(Matcher.quoteReplacement(envValue));
		}

		return s;
	}
}

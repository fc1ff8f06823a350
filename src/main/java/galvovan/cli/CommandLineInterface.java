/*
 * Runs a custom export without a window. startCLI drops a trailing -user.home= argument, parses
 * the rest with Apache Commons CLI and collects -D pairs as export parameters. It then starts the
 * extension framework, finds or restores the repository, picks the workspace, opens both in the
 * store and gives a profile file or profile name to CustomExportCLI, which writes through a
 * CliFileUpload into the output folder. A finally block closes the repository and stops the
 * framework on success and failure.
 */
package galvovan.cli;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspaceHeader;

/**
 * The command line: runs a custom export (publish profile) of a local repository into a folder, without a window.
 * <pre>
 * -r/--repository NAME [--demo]  -w/--workspace NAME  (-f/--profile-file FILE | -p/--profile-name NAME)  -o/--output FOLDER  [-D key=value ...]
 * </pre>
 */
public final class CommandLineInterface
{
	/**
	 * Prefix of the home folder argument.
	 */
	private static final String USER_HOME = "-user.home=";

	private CommandLineInterface()
	{
	}

	public static void startCLI(String[] args) throws ParseException
	{
		List<String> arguments = Arrays.asList(args);
		// Only a last argument with this prefix is dropped; elsewhere it is left to the parser.
		if (!arguments.isEmpty() && arguments.get(arguments.size() - 1).startsWith(USER_HOME))
		{
			// Main has applied the home folder already
			arguments = arguments.subList(0, arguments.size() - 1);
		}
		// Missing -r or -o, no profile option, or both -f and -p make parse throw ParseException.
		CommandLine line = new DefaultParser().parse(createOptions(), arguments.toArray(new String[0]));
		// A word that belongs to no option, e.g. a stray name after -o, is rejected.
		if (!line.getArgList().isEmpty())
		{
			throw new ParseException("Unexpected arguments: " + line.getArgList());
		}
		Map<String, String> parameters = new LinkedHashMap<>();
		// Each -Dkey=value becomes an entry, e.g. -Dlang=en gives lang → en.
		Properties properties = line.getOptionProperties("D");
		for (String key : properties.stringPropertyNames())
		{
			parameters.put(key, properties.getProperty(key));
		}

		// Started only after parsing succeeds, so a bad command line never starts the framework.
		ExtensionFramework.start();
		MTStore store = ExtensionFramework.getStore();
		try
		{
			String name = line.getOptionValue("r");
			// With --demo the demo is restored under the -r name only when no repository has that
			// name; a second run with the same name uses the existing one.
			MTRepositoryHeader repository = line.hasOption("demo") && store.getRepositories().stream().noneMatch(r -> r.getName().equals(name))
				? store.restoreDemoRepository(name) : findRepository(store, name);
			// -w may be absent; findWorkspace then takes the only workspace.
			MTWorkspaceHeader workspace = findWorkspace(store, repository, line.getOptionValue("w"));
			System.out.println("Opening repository " + repository.getName() + ", workspace " + workspace.getName());
			store.openRepository(repository, workspace);

			CustomExportCLI export = new CustomExportCLI(parameters);
			if (line.hasOption("f"))
			{
				System.out.println("Reading profile file " + line.getOptionValue("f"));
				export.setProfileFile(new File(line.getOptionValue("f")));
			}
			else
			{
				System.out.println("Looking up profile " + line.getOptionValue("p"));
				export.setProfileName(line.getOptionValue("p"));
			}
			// Made absolute so the printed path and the upload name the full folder.
			File output = new File(line.getOptionValue("o")).getAbsoluteFile();
			// Fails when the path cannot be made a folder, e.g. it names an existing file.
			if (!output.isDirectory() && !output.mkdirs())
			{
				throw new IllegalStateException("Could not create the output folder " + output);
			}
			System.out.println("Exporting to " + output);
			export.export(new CustomExportCLI.CliFileUpload(output));
			System.out.println();
			System.out.println("Export finished: " + output);
		}
		catch (RuntimeException ex)
		{
			// Runtime exceptions pass unchanged; only checked ones are wrapped below with their
			// message.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Export failed: " + ex.getMessage(), ex);
		}
		finally
		{
			// Runs after success and after failure.
			store.closeRepository();
			ExtensionFramework.stop();
		}
	}

	private static Options createOptions()
	{
		// Exactly one of -f and -p must be given.
		OptionGroup profile = new OptionGroup();
		profile.addOption(Option.builder("f").longOpt("profile-file").hasArg().argName("file").desc("the publish profile file").get());
		profile.addOption(Option.builder("p").longOpt("profile-name").hasArg().argName("name").desc("the title of a known publish profile").get());
		profile.setRequired(true);

		Options options = new Options();
		options.addOption(Option.builder("r").longOpt("repository").hasArg().argName("name").required().desc("the local repository").get());
		options.addOption(Option.builder().longOpt("demo").desc("restore the demo repository under the -r name when none has that name").get());
		options.addOption(Option.builder("w").longOpt("workspace").hasArg().argName("name").desc("the workspace (default: the only one)").get());
		options.addOptionGroup(profile);
		options.addOption(Option.builder("o").longOpt("output").hasArg().argName("folder").required().desc("the output folder").get());
		// Two values split at '=', so -Dkey=value yields key and value.
		options.addOption(Option.builder("D").numberOfArgs(2).valueSeparator('=').argName("key=value").desc("a parameter of the export").get());
		return options;
	}

	/**
	 * Returns the first repository whose name equals the given one exactly, case included;
	 * otherwise the message lists every local repository's name.
	 */
	private static MTRepositoryHeader findRepository(MTStore store, String name) throws Exception
	{
		List<MTRepositoryHeader> repositories = store.getRepositories();
		for (MTRepositoryHeader repository : repositories)
		{
			if (repository.getName().equals(name))
			{
				return repository;
			}
		}
		throw new IllegalArgumentException("No local repository named '" + name + "'; there are: "
			+ repositories.stream().map(MTRepositoryHeader::getName).collect(Collectors.joining(", ")));
	}

	/**
	 * With no name the repository must have exactly one workspace; with zero or several the
	 * message lists their names. A given name must match exactly.
	 */
	private static MTWorkspaceHeader findWorkspace(MTStore store, MTRepositoryHeader repository, String name) throws Exception
	{
		List<MTWorkspaceHeader> workspaces = store.getWorkspaces(repository);
		String names = workspaces.stream().map(MTWorkspaceHeader::getName).collect(Collectors.joining(", "));
		if (name == null)
		{
			if (workspaces.size() == 1)
			{
				return workspaces.get(0);
			}
			throw new IllegalArgumentException("Name the workspace with -w; the repository has: " + names);
		}
		for (MTWorkspaceHeader workspace : workspaces)
		{
			if (workspace.getName().equals(name))
			{
				return workspace;
			}
		}
		throw new IllegalArgumentException("No workspace named '" + name + "'; the repository has: " + names);
	}
}

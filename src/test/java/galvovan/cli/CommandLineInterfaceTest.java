/*
 * Runs CommandLineInterface.startCLI on the demo repository "Demo" with a publishing profile,
 * given either as a file (-f) or by name (-p). It checks the index page, the model page and the
 * model's SVG that are written, and the exception messages for a missing file or name. All tests
 * share one temporary home folder and AppData, set up once.
 */
package galvovan.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.AppData;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.mt.publish.html.SavedProfileLocator;

/**
 * The command-line export of the demo repository, as Main passes the arguments on.
 */
class CommandLineInterfaceTest
{
	/**
	 * Shared by all tests; it is also passed to the command line as the -user.home= argument.
	 */
	private static File home;

	@BeforeAll
	static void setUp() throws Exception
	{
		home = Files.createTempDirectory("galvovan-home").toFile();
		System.setProperty("user.home", home.getPath());
		// Created only for its side effect; the instance is not kept.
		new AppData("test");
	}

	/**
	 * Each call writes into a "site" subfolder of a new temporary folder, so one export never sees
	 * another's files; the folder is returned for reading.
	 */
	private static File export(String profileOption, String profile) throws Exception
	{
		File output = new File(Files.createTempDirectory("export").toFile(), "site");
		// -r names the repository, --demo selects the demo, the profile option and value pick the
		// profile, and -o gives the output folder.
		CommandLineInterface.startCLI(new String[] { "-r", "Demo", "--demo", profileOption, profile, "-o", output.getPath(), "-user.home=" + home });
		return output;
	}

	@Test
	void profileFileWritesIndexAndModelPages() throws Exception
	{
		File profile = new File(home, "site.publishx");
		// Each line is a key=value pair: the profile type and the site title.
		Files.writeString(profile.toPath(), "type=2conciliate_html_profile\ntitle=Demo site\n");
		File output = export("-f", profile.getPath());

		String index = Files.readString(output.toPath().resolve("index.html"));
		// The index must carry the profile's title and a link to model-1.html labelled with the
		// demo's "Order handling" model.
		assertTrue(index.contains("<title>Demo site</title>") && index.contains("<a href=\"model-1.html\">Order handling</a>"), index);
		String page = Files.readString(output.toPath().resolve("model-1.html"));
		assertTrue(page.contains("<img src=\"model-1.svg\"") && page.contains("<li>Check order</li>"), page);
		assertTrue(Files.readString(output.toPath().resolve("model-1.svg")).contains(">Check order</text>"));
	}

	@Test
	void profileNameFindsTheSavedProfile() throws Exception
	{
		// Saved under the title "Saved site", while the name given is "SAVED site"; the export
		// still passing shows that the name lookup ignores case.
		Files.writeString(new File(SavedProfileLocator.getFolder(), "saved.publishx").toPath(), "type=2conciliate_html_profile\ntitle=Saved site\n");
		File output = export("-p", "SAVED site");

		assertTrue(Files.readString(output.toPath().resolve("index.html")).contains("<h1>Saved site</h1>"));
	}

	@Test
	void missingProfileFileOrNameEndsWithTheMessage() throws Exception
	{
		File missing = new File(home, "missing.publishx");
		// A missing file gives an IllegalArgumentException naming its path, while an unknown name
		// gives a RuntimeException naming the profile.
		assertEquals("file does not exist: " + missing, assertThrows(IllegalArgumentException.class, () -> export("-f", missing.getPath())).getMessage());
		assertEquals("Could not find profile with name: Nothing", assertThrows(RuntimeException.class, () -> export("-p", "Nothing")).getMessage());
	}
}

package se.pelrabex.extender;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.mt.publish.html.ReportPublishService;

/**
 * CustomExportCLI's wait for a publish service by its component name.
 */
class ExtensionFrameworkTest
{
	@BeforeAll
	static void start() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("galvovan-ef").toString());
		ExtensionFramework.start();
	}

	@Test
	void waitForServicesFindsAPublishServiceByComponentNameAndTimesOutOnAnUnknownName()
	{
		String cls = PublishService.class.getName();
		long t = System.currentTimeMillis();
		assertTrue(ExtensionFramework.waitForServices(cls, "se.pelrabex.mt.publish.html.report-publish-service", null, 10000)
				.get() instanceof ReportPublishService);
		assertTrue(System.currentTimeMillis() - t < 1000);
		t = System.currentTimeMillis();
		assertFalse(ExtensionFramework.waitForServices(cls, "no.such.component", null, 300).isPresent());
		long waited = System.currentTimeMillis() - t;
		assertTrue(waited >= 300 && waited < 3000, "waited " + waited);
	}
}

/*
 * Publishes a model through the report publish service and reads the produced Word or PDF file
 * back as text to check what it holds. publish() waits for the service by its id, imports the
 * default profile copied out of the test resources, and publishes into a fresh temporary folder,
 * which it returns. The tests open the report in that folder with POI or PDFBox and assert on the
 * extracted text.
 */
package se.pelrabex.mt.publish.html;

import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.cli.CustomExportCLI;

import java.awt.Rectangle;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extender.imageexport.ThreeSymbolModel;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.ui.ProgressCallback;

/**
 * The Word and PDF reports as FileSharer asks for them: the default profile imported, one model as content.
 */
class ReportPublishServiceTest
{
	private static MTCompleteModel model;

	@BeforeAll
	static void setUp() throws Exception
	{
		model = ThreeSymbolModel.create();
	}

	@ParameterizedTest
	@ValueSource(strings = { "application/docx", "application/pdf" })
	void reportHoldsTheModelsTitleAndSymbols(String contentType) throws Exception
	{
		File folder = publish(model, contentType);
		String text;
		if (contentType.endsWith("docx"))
		{
			// The report file is named after the model's title, Three.
			try (XWPFWordExtractor word = new XWPFWordExtractor(new XWPFDocument(Files.newInputStream(folder.toPath().resolve("Three.docx")))))
			{
				text = word.getText();
			}
		}
		else
		{
			text = pdfText(folder.toPath().resolve("Three.pdf").toFile());
		}
		assertTrue(text.contains("Three") && text.contains("Alpha") && text.contains("Gamma"), text);
	}

	@Test
	void pdfReportTakesLineBreaksAndCharactersOutsideTheFont() throws Exception
	{
		MTWorkspace workspace = ExtensionFramework.getStore().getCurrentWorkspace();
		ModelExtension extension = ExtensionFramework.getService(ModelExtension.class);
		SymbolType task = extension.getSymbolTypes().iterator().next();
		// The model title holds a line break and an arrow, and the symbol title below a CR LF pair
		// and an omega.
		MTCompleteModel odd = workspace.loadModel(workspace.createModel(extension.getModelTypes().iterator().next(), "Order\nflow \u2192 end", null));
		odd.addVertex(workspace.createSymbol(task, "Ship\r\ngoods \u03a9"), task.getVariants().iterator().next(), new Rectangle(20, 30, 120, 60));
		odd.save();
		File[] files = publish(odd, "application/pdf").listFiles();
		String text = pdfText(files[0]);
		assertTrue(text.contains("Order flow ? end") && text.contains("goods ?"), text);
	}

	private File publish(MTCompleteModel content, String contentType) throws Exception
	{
		PublishService service = (PublishService) ExtensionFramework.waitForServices(PublishService.class.getName(),
			"se.pelrabex.mt.publish.html.report-publish-service", null, 0).get();
		File profileFile = File.createTempFile("report", ".publishx");
		// importProfile takes a File, so the bundled profile is copied into a temporary file
		// first.
		try (InputStream in = getClass().getResourceAsStream("/default-profile_en.publishx"))
		{
			Files.copy(in, profileFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		PublishProfile profile = service.importProfile(profileFile);
		File folder = Files.createTempDirectory("report").toFile();
		// content lists the IDs of the models to publish; content-type picks Word or PDF.
		Map<String, Object> props = new HashMap<>(Map.of("content", List.of(content.getID()), "content-type", contentType,
			"language", ExtensionFramework.getStore().getCurrentLanguage()));
		// Answers false to every callback method that returns boolean, and null to every other
		// call.
		ProgressCallback progress = (ProgressCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ProgressCallback.class },
			(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		service.publish(profile, new CustomExportCLI.CliFileUpload(folder), progress, props, false, new HashMap<>());
		return folder;
	}

	private static String pdfText(File file) throws Exception
	{
		try (PDDocument pdf = Loader.loadPDF(file))
		{
			return new PDFTextStripper().getText(pdf);
		}
	}
}

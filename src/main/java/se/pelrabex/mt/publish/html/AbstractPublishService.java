/*
 * Shared base of the profile-based publish services: it handles the PublishxProfile files whose
 * type matches the service and runs the publish, while a subclass only turns loaded models into
 * files. publish selects models of the current workspace, loads them with progress reports, lets
 * the subclass write into a new temporary folder, uploads that folder through the target and
 * deletes it again. imageProperties and symbolNames help subclasses export diagrams and list
 * symbols.
 */
package se.pelrabex.mt.publish.html;

import galvovan.language.Babel;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.MutablePublishProfile;
import se.pelrabex.extensions.publish.PublishException;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishProfileException;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadException;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.mt.measurement.Length;
import se.pelrabex.mt.measurement.Unit;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.tools.file.FileUtil;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * A publish service of .publishx profiles: publishes the models of the open workspace that the property "content" names
 * (model ids, a collection or a comma separated text; all models when absent) in the property "language" (or the current
 * one) into a temporary folder, then uploads that folder to the target.
 */
abstract class AbstractPublishService implements PublishService
{
	/**
	 * Type written into new profiles and required of compatible or imported ones.
	 */
	private final String profileType;
	/**
	 * Icon file name, looked up under "icon:t24/".
	 */
	private final String iconName;

	AbstractPublishService(String profileType, String iconName)
	{
		this.profileType = profileType;
		this.iconName = iconName;
	}

	/**
	 * Writes the models into the folder; returns the filter of the names it writes, which removes earlier output at the target.
	 */
	protected abstract BiFunction<Path, String, Boolean> write(PublishxProfile profile, List<MTCompleteModel> models, MTLanguage language,
			Map<String, Object> properties, File folder) throws IOException;

	@Override
	public String getProfileType()
	{
		return profileType;
	}

	@Override
	public String getName()
	{
		// The key comes from the runtime class, so an HtmlPublishService reads
		// "HtmlPublishService.name" from the language bundle.
		return Babel.getInstance().getLanguageBundle().getString(getClass().getSimpleName() + ".name");
	}

	@Override
	public String getDescription()
	{
		return Babel.getInstance().getLanguageBundle().getString(getClass().getSimpleName() + ".description");
	}

	@Override
	public Icon getSmallIcon()
	{
		return new HiDpiIcon(URLS.createURL("icon:t24/" + iconName));
	}

	@Override
	public Icon getSmallIconSelected()
	{
		return getSmallIcon();
	}

	@Override
	public boolean isCreatable()
	{
		return true;
	}

	@Override
	public boolean isEditable()
	{
		return false;
	}

	@Override
	public MutablePublishProfile createProfile(String name)
	{
		return new PublishxProfile(profileType, name);
	}

	@Override
	public void editProfile(Window owner, MutablePublishProfile profile, Runnable onDone)
	{
		// Nothing to edit here, so the callback runs at once and the profile stays unchanged.
		onDone.run();
	}

	@Override
	public boolean isCompatible(PublishProfile profile)
	{
		// Class and stored type must both match, so a profile made by the report service is not
		// compatible with the HTML service.
		return profile instanceof PublishxProfile && profileType.equals(profile.getType());
	}

	@Override
	public boolean isImportCompatible(File file) throws PublishProfileException
	{
		try
		{
			// Read failures become PublishProfileException; a readable file without a type gives
			// "" and answers false.
			return profileType.equals(PublishxProfile.read(file).getType());
		}
		catch (IOException ex)
		{
			throw new PublishProfileException(ex.getMessage(), ex);
		}
	}

	@Override
	public PublishProfile importProfile(File file) throws PublishProfileException, IOException
	{
		PublishxProfile profile = PublishxProfile.read(file);
		// A file that reads but has another or no type is rejected here instead of being returned.
		if (!isCompatible(profile))
		{
			throw new PublishProfileException("Not a profile of type " + profileType + ": " + file);
		}
		return profile;
	}

	/**
	 * The profile must be a PublishxProfile; any other kind fails the cast.
	 */
	@Override
	public void exportProfile(PublishProfile profile, File file) throws IOException
	{
		((PublishxProfile) profile).write(file);
	}

	@Override
	public boolean isAlwaysOverwrite(PublishProfile profile)
	{
		return false;
	}

	@Override
	public boolean validateBeforePublish(PublishProfile profile, InvalidMessage message, Map<String, Object> properties)
	{
		return true;
	}

	@Override
	public JComponent getPublishSettingsEditor(PublishProfile profile, UploadProfile target, Map<String, Object> properties)
	{
		return null;
	}

	@Override
	public void publish(PublishProfile profile, UploadProfile target, ProgressCallback progress, Map<String, Object> properties, boolean flag,
			Map<String, Object> extra) throws PublishException, IOException
	{
		MTStore store = ExtensionFramework.getStore();
		MTWorkspace workspace = store.getCurrentWorkspace();
		Object language = properties.get("language");
		Object content = properties.get("content");
		// content may be a collection of ids or text like "12, 15", which becomes {"12", "15"};
		// each element is trimmed text. Without content, ids stays null and every model is taken.
		Set<String> ids = content == null ? null : (content instanceof Collection ? ((Collection<?>) content).stream() : Arrays.stream(content.toString().split(",")))
				.map(id -> id.toString().trim()).collect(Collectors.toSet());
		// A fresh temporary folder per run; the finally block deletes it whether publishing
		// succeeds or fails.
		File folder = Files.createTempDirectory("publish").toFile();
		try
		{
			List<MTDataObject> headers = new ArrayList<>();
			for (MTDataObject header : workspace.createQuery().models().selectAll().execute())
			{
				// Ids are compared as text, so header id 12 matches "12" from the property.
				if (ids == null || ids.contains(String.valueOf(header.getID())))
				{
					headers.add(header);
				}
			}
			// One step per model load plus one for writing and uploading: three models give four
			// steps, numbered 0 to 3 by startStep.
			progress.startProgress(headers.size() + 1);
			List<MTCompleteModel> models = new ArrayList<>();
			for (MTDataObject header : headers)
			{
				// The cast requires the models query to return only model headers.
				progress.startStep(models.size(), ((MTModelHeader) header).getTitle(), false);
				models.add(workspace.loadModel((MTModelHeader) header));
				progress.stepProgress(100);
			}
			progress.startStep(models.size(), profile.getTitle(), false);
			BiFunction<Path, String, Boolean> written = write((PublishxProfile) profile, models,
					language instanceof MTLanguage ? (MTLanguage) language : store.getCurrentLanguage(), properties, folder);
			target.upload(folder, written, progress);
			progress.stepProgress(100);
			progress.finished();
		}
		catch (MTAccessException | UploadException ex)
		{
			// Store and upload failures are wrapped as PublishException; an IOException from
			// writing passes through unchanged.
			throw new PublishException(ex.getMessage(), ex);
		}
		finally
		{
			FileUtil.deltree(folder);
		}
	}

	/**
	 * The export properties of the model's image: its whole extent, no shadows.
	 */
	static Map<String, Object> imageProperties(MTCompleteModel model)
	{
		Rectangle bounds = model.getBounds();
		Map<String, Object> props = new HashMap<>();
		// Extents reach from the origin to the far edges, as the diagram is exported at its own
		// coordinates: x 40 with width 500 gives 540 px.
		props.put("width", new Length(bounds.getX() + bounds.getWidth(), Unit.PX).toCanonicalString());
		props.put("height", new Length(bounds.getY() + bounds.getHeight(), Unit.PX).toCanonicalString());
		props.put("fillImgDirectory", System.getProperty("java.io.tmpdir"));
		props.put("use.shadows", "false");
		return props;
	}

	/**
	 * The names of the model's symbols in the language (else in the default language), in the model's order.
	 */
	static List<String> symbolNames(MTCompleteModel model, MTLanguage language)
	{
		// Each vertex yields its symbol, so a symbol placed twice is listed twice; an empty name
		// in the language falls back to getTitle, and names still empty are dropped.
		return model.getVertices().stream().map(MTCompleteVertex::getSymbol).map(s -> s.getRawTitle(language).isEmpty() ? s.getTitle() : s.getRawTitle(language))
				.filter(name -> !name.isEmpty()).collect(Collectors.toList());
	}
}

package se.pelrabex.extensions.store;

import java.util.List;
import java.util.Map;

import se.pelrabex.extensions.type.ModelType;

/**
 * The open repository: languages, layer types, colour schemes, lists and counts.
 */
public interface MTRepository extends MTRepositoryHeader
{
	List<MTLanguage> getLanguages();

	List<MTLayerType> getLayerTypes(ModelType modelType) throws MTAccessException;

	MTLayerType createLayerType(ModelType modelType, String title) throws MTAccessException;

	List<MTColorScheme> getColorSchemes() throws MTAccessException;

	MTColorScheme createColorScheme(String title) throws MTAccessException;

	void removeColorScheme(MTColorScheme scheme) throws MTAccessException;

	void renameColorScheme(MTColorScheme scheme, String title) throws MTAccessException;

	MTColorScheme getCurrentColorScheme();

	void setCurrentColorScheme(MTColorScheme scheme) throws MTAccessException;

	List<MTList> findListsFor(String symbolTypeID) throws MTAccessException;

	int findSymbolCount();

	int findModelCount();

	/**
	 * The variables of the repository by name, sorted by name.
	 */
	Map<String, String> getVariables() throws MTAccessException;

	/**
	 * Adds the variable, or changes its value.
	 */
	void setVariable(String name, String value) throws MTAccessException;

	void removeVariable(String name) throws MTAccessException;
}

package se.pelrabex.extensions.type.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.type.ModelType;

/**
 * Model type specific look and feel of the modelling page; registered as a service, the highest priority one that applies wins.
 */
public interface ModelingLookAndFeel
{
	boolean applyTo(ModelType type);

	int getPriority();

	MethodSupport getMethodSupport(MTCompleteModel model);

	/**
	 * Returns the first non-null value of the getter over the look and feels that apply to the type, highest priority first.
	 */
	static <T> Optional<T> findPrio(Collection<? extends ModelingLookAndFeel> lafs, ModelType type, Function<ModelingLookAndFeel, T> getter)
	{
		// Only the look and feels that apply to the type are kept.
		List<ModelingLookAndFeel> sorted = new ArrayList<>();
		for (ModelingLookAndFeel laf : lafs)
		{
			if (laf.applyTo(type))
			{
				sorted.add(laf);
			}
		}
		// Highest priority first; List.sort is stable, so equal priorities keep the collection's
		// order.
		sorted.sort(Comparator.comparingInt(ModelingLookAndFeel::getPriority).reversed());
		for (ModelingLookAndFeel laf : sorted)
		{
			T value = getter.apply(laf);
			// A null lets a lower priority look and feel answer; when none answers or none
			// applies, the result is empty.
			if (value != null)
			{
				return Optional.of(value);
			}
		}
		return Optional.empty();
	}
}

package se.pelrabex.extensions.attribute;

/**
 * Aggregates attribute values over several objects; registered as a service.
 */
public interface AttributeAggregator
{
}

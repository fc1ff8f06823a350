package se.pelrabex.extensions.attribute;

/**
 * A data type that attributes can have; registered as a service.
 */
public interface AttributeDataType
{
}

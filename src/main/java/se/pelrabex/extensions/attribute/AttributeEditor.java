package se.pelrabex.extensions.attribute;

/**
 * Edits attribute values in the attribute views; registered as a service.
 */
public interface AttributeEditor
{
}

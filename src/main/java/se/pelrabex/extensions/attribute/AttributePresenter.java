package se.pelrabex.extensions.attribute;

/**
 * Presents attribute values of type T in the attribute views; registered as a service.
 */
public interface AttributePresenter<T>
{
}

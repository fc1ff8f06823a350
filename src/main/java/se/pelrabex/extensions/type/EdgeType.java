package se.pelrabex.extensions.type;

/**
 * A type of edge (relation) contributed by a modelling module.
 */
public interface EdgeType extends Type
{
}

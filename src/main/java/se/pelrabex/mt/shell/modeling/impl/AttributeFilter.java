package se.pelrabex.mt.shell.modeling.impl;

/**
 * The attribute filter of one model type, kept by the shell per model type and handed to the model pages.
 */
public class AttributeFilter
{
}

package se.pelrabex.extensions.ui.widgets;

/**
 * A service that makes the shared widgets of the modelling tool.
 */
public interface WidgetFactory
{
	MenuBuilderWidget getMenuBuilderWidget();
}

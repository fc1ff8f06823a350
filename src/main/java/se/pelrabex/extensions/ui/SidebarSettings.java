package se.pelrabex.extensions.ui;

/**
 * The settings of a sidebar.
 */
public interface SidebarSettings
{
}
